/*
 * Describes one node of a selectable tree by its number, its parent's number and its label.
 */
package com.mirafen.dto;

import com.mirafen.ui.tree.TreeNodeId;
import com.mirafen.ui.tree.TreeNodeLabel;
import com.mirafen.ui.tree.TreeNodePid;

/**
 * 树形选择列表的一个结点：id 为结点编号，pid 为父结点编号（无父结点时不对应任何结点），name 为显示的名称。
 * TreeListViewAdapter 通过注解读取这三个字段。
 * 
 */
public class TreeNodeDTO {

	@TreeNodeId
	private int id;

	@TreeNodePid
	private int pid;

	@TreeNodeLabel
	private String name;

	/**
	 * With no getters, these values are fixed once built and can be read only by reflection.
	 */
	public TreeNodeDTO(int id, int pid, String name) {
		this.id = id;
		this.pid = pid;
		this.name = name;
	}

}
