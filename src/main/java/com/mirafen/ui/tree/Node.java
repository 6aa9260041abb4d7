/*
 * Holds one tree row: its id, parent id, label, depth and expand flag, plus links to its parent
 * and children that TreeListViewAdapter fills in while it builds the tree. isVisible walks up the
 * parent links, so whether a row shows depends on the expand flags of all its ancestors.
 */
package com.mirafen.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的一个结点，由 TreeListViewAdapter 根据带 @TreeNodeId、@TreeNodePid、@TreeNodeLabel 的字段生成
 */
public class Node {

    private int id;

    /**
     * 父结点的 id；没有这个 id 的结点时本结点为根结点
     */
    private int pId;

    private String name;

    /**
     * 层级，根结点为 0
     */
    private int level;

    /**
     * 是否展开
     */
    private boolean isExpand;

    /**
     * Null for roots, and set only by the adapter in this package.
     */
    private Node parent;

    /**
     * getChildren returns this list itself, so adding to the returned list changes the tree.
     */
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * 根结点，或者各级父结点都已展开时可见
     */
    boolean isVisible() {
        // The walk starts at the parent, so the node's own expand flag does not affect whether it
        // is shown.
        for (Node p = parent; p != null; p = p.parent) {
            if (!p.isExpand) {
                return false;
            }
        }
        return true;
    }
}
