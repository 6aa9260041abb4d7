/*
 * Shows a popup listing a fixed category tree up to three levels deep and writes the name of the
 * tapped leaf into a TextView. initDatas rebuilds the node list, and SimpleTreeAdapter turns it
 * into rows of the ListView. Only leaf taps write text and close the popup.
 */
package com.mirafen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirafen.activity.R;
import com.mirafen.dto.TreeNodeDTO;
import com.mirafen.ui.tree.Node;
import com.mirafen.ui.tree.SimpleTreeAdapter;
import com.mirafen.ui.tree.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class TreeSelector {

    private ListView mTree;
    private TreeListViewAdapter mAdapter;
    private List<TreeNodeDTO> mDatas = new ArrayList<TreeNodeDTO>();

    public PopupWindow makePopupWindow(Context context, final TextView textView, int width, int height) {
        final PopupWindow window = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_tree, null);
        window.setContentView(contentView);
        // Must run before the adapter is built, because the adapter takes mDatas as its source.
        initDatas();
        mTree = (ListView) contentView.findViewById(R.id.id_tree);
        try {
            // If this throws IllegalAccessException, the trace is printed and the list gets no
            // adapter, but the window is still returned.
            mAdapter = new SimpleTreeAdapter<>(mTree, context, mDatas, 10);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Taps on nodes that have children are ignored here and leave the popup open.
                    if (node.isLeaf())
                    {
                        textView.setText(node.getName());
                        window.dismiss();
                    }
                }

            });
            mTree.setAdapter(mAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        window.setWidth(width);
        window.setHeight(height);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    private void initDatas() {
        // Clearing first keeps repeated opens from duplicating nodes.
        mDatas.clear();
        // In each entry the first number is the node's own and the second its parent's, with 0
        // marking a root. That gives roots 1, 9 and 15. Node 3 is the parent of 6 to 8, so it is
        // not a leaf and a tap on it selects nothing.
        mDatas.add(new TreeNodeDTO(1, 0, "居家"));

        mDatas.add(new TreeNodeDTO(2, 1, "保洁"));
        mDatas.add(new TreeNodeDTO(3, 1, "家电清洗"));

        mDatas.add(new TreeNodeDTO(4, 1, "辅导作业"));
        mDatas.add(new TreeNodeDTO(5, 1, "帮烧饭"));
        mDatas.add(new TreeNodeDTO(6, 3, "挂壁空调"));

        mDatas.add(new TreeNodeDTO(7, 3, "立式空调"));
        mDatas.add(new TreeNodeDTO(8, 3, "油烟机"));

        mDatas.add(new TreeNodeDTO(9, 0, "在外"));
        mDatas.add(new TreeNodeDTO(10, 9, "排队"));

        mDatas.add(new TreeNodeDTO(11, 9, "挂号"));
        mDatas.add(new TreeNodeDTO(12, 9, "缴费"));
        mDatas.add(new TreeNodeDTO(13, 9, "干洗"));
        mDatas.add(new TreeNodeDTO(14, 9, "买药"));

        mDatas.add(new TreeNodeDTO(15, 0, "其他"));
        mDatas.add(new TreeNodeDTO(16, 15, "搬家"));
        mDatas.add(new TreeNodeDTO(17, 15, "快送"));
        mDatas.add(new TreeNodeDTO(18, 15, "代购"));
    }
}
