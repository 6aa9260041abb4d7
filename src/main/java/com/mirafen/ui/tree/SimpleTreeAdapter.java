/*
 * Shows each visible node as a plain TextView whose left padding grows with the node's level. A
 * recycled row is reused when it is a TextView.
 */
package com.mirafen.ui.tree;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 每行一个 TextView 显示结点名称，按层级缩进
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
            int defaultExpandLevel) throws IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled view of any other type is ignored and a new TextView is built.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setMinHeight(dp(48));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        textView.setText(node.getName());
        // Padding is set on every bind because a reused row may have shown a node at another
        // level. Level 2 gives 16 + 2 x 24 = 64 dp.
        textView.setPadding(dp(16 + node.getLevel() * 24), 0, dp(16), 0);
        return textView;
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates it. For example, 16 dp at density
        // 1.5 is exactly 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
