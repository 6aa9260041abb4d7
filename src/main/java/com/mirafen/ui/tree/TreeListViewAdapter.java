/*
 * Builds Node objects from the data by reflection, links them by parent id into a forest, and
 * stores them in pre-order with their levels and starting expand flags set. The list rows are the
 * visible subset, recomputed from the full list after every expand or collapse. The click listener
 * this adapter puts on the ListView maps a row position back to its node. Subclasses supply only
 * getConvertView, and rows, items and ids all come from mVisibleNodes.
 */
package com.mirafen.ui.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表的 Adapter：根据数据中带 @TreeNodeId、@TreeNodePid、@TreeNodeLabel 的字段建立结点，
 * 只显示根结点和已展开结点的子结点。点击有子结点的行时展开或收起，每次点击都通知 OnTreeNodeClickListener。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;

    /**
     * 全部结点，按树的先序排列
     */
    protected List<Node> mAllNodes;

    /**
     * 可见的结点，即列表中的行
     */
    protected List<Node> mVisibleNodes;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    /**
     * @param mTree              显示树的 ListView，本 Adapter 接管它的行点击
     * @param context
     * @param datas              结点数据
     * @param defaultExpandLevel 层级小于它的结点初始为展开（根结点层级为 0）
     * @throws IllegalAccessException 读取带注解的字段失败
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
            int defaultExpandLevel) throws IllegalAccessException {
        mContext = context;
        mAllNodes = buildNodes(datas, defaultExpandLevel);
        mVisibleNodes = filterVisibleNodes(mAllNodes);

        // This replaces any item click listener already set on the ListView.
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mVisibleNodes, which matches what getView showed before the
                // click.
                Node node = mVisibleNodes.get(position);
                // The toggle runs first, so the listener sees the node's new expand state, but the
                // position it gets is the row from before the list was rebuilt.
                expandOrCollapse(node);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * 展开或收起有子结点的结点，叶子结点不变
     */
    private void expandOrCollapse(Node node) {
        // A leaf has nothing to show or hide, so both the flag and the list stay as they are.
        if (node.isLeaf()) {
            return;
        }
        node.setExpand(!node.isExpand());
        // Recomputing from mAllNodes keeps pre-order, so children appear directly under their
        // parent.
        mVisibleNodes = filterVisibleNodes(mAllNodes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when rows above are folded or unfolded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(mVisibleNodes.get(position), position, convertView, parent);
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /**
     * 由数据生成结点，连接父子关系，按先序排列并设置层级和初始展开状态
     */
    private List<Node> buildNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException {
        Map<Integer, Node> nodeMap = new LinkedHashMap<Integer, Node>();
        for (T t : datas) {
            Integer id = null;
            Integer pId = null;
            String label = null;
            // Only fields declared on the object's own class are read, not inherited ones.
            for (Field field : t.getClass().getDeclaredFields()) {
                if (field.getAnnotation(TreeNodeId.class) != null) {
                    field.setAccessible(true);
                    // A field that is not a Number fails with ClassCastException and a null one
                    // with NullPointerException. Neither is caught here.
                    id = ((Number) field.get(t)).intValue();
                }
                if (field.getAnnotation(TreeNodePid.class) != null) {
                    field.setAccessible(true);
                    pId = ((Number) field.get(t)).intValue();
                }
                if (field.getAnnotation(TreeNodeLabel.class) != null) {
                    field.setAccessible(true);
                    Object value = field.get(t);
                    // A missing or null label leaves the node's name null.
                    label = value == null ? null : value.toString();
                }
            }
            if (id == null || pId == null) {
                throw new IllegalAccessException(t.getClass().getName()
                        + " has no @TreeNodeId or @TreeNodePid field");
            }
            // A repeated id replaces the earlier node but keeps the first one's place in the map's
            // order.
            nodeMap.put(id, new Node(id, pId, label));
        }

        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodeMap.values()) {
            // A node becomes a root when its parent id equals its own id or names no node in the
            // data. Example: ids 1 (pId 0), 2 and 3 (both pId 1) give root 1 with children 2 and 3
            // in data order.
            Node parent = node.getpId() == node.getId() ? null : nodeMap.get(node.getpId());
            if (parent == null) {
                roots.add(node);
            } else {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }

        List<Node> sorted = new ArrayList<Node>();
        for (Node root : roots) {
            // With defaultExpandLevel 1, the example gives 1, 2, 3 at levels 0, 1, 1 with only
            // node 1 expanded, so all three are visible. With 0, only node 1 is visible.
            addNode(sorted, root, 0, defaultExpandLevel);
        }
        return sorted;
    }

    private void addNode(List<Node> sorted, Node node, int level, int defaultExpandLevel) {
        node.setLevel(level);
        node.setExpand(level < defaultExpandLevel);
        sorted.add(node);
        for (Node child : node.getChildren()) {
            addNode(sorted, child, level + 1, defaultExpandLevel);
        }
    }

    private List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            // Each isVisible call walks the ancestors, so one rebuild costs about the number of
            // nodes times the depth.
            if (node.isVisible()) {
                result.add(node);
            }
        }
        return result;
    }
}
