package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsFourTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.main_tab_near, R.id.main_tab_order, R.id.main_tab_home, R.id.main_tab_my};
        String[] texts = {"附近", "订单", "首页", "我的"};
        for (int i = 0; i < ids.length; i++) {
            RadioButton tab = (RadioButton) activity.findViewById(ids[i]);
            assertEquals(texts[i], tab.getText().toString());
            assertTrue(tab.isShown());
        }
        assertEquals(4, activity.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
    }
}
