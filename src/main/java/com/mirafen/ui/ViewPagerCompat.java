/*
 * Lets a MapView inside a page keep horizontal drags. ViewPager asks canScroll before taking a
 * drag, and answering true for any MapView, whatever dx is, makes the pager leave the gesture to
 * the map.
 */
package com.mirafen.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.map.MapView;

/**
 * 主页面的 ViewPager：页面中的地图（MapView）自己处理横向拖动，不会被当成翻页。
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof MapView) {
            return true;
        }
        // For every other view the usual scroll check decides.
        return super.canScroll(v, checkV, dx, x, y);
    }
}
