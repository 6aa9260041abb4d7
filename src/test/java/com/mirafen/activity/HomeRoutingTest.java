package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirafen.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer's entries: home page, agency categories and the two type lists lead to the order forms. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoutingTest {

    private FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private Intent click(Activity activity, int id) {
        return click(activity, activity.findViewById(android.R.id.content), id);
    }

    private Intent click(Activity activity, View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void logIn(String username) {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        PreferencesUtil.setLoginFlag(context, "1");
        PreferencesUtil.setUsername(context, username);
    }

    private Intent pick(Class<? extends Activity> list, int position) {
        Activity activity = Robolectric.buildActivity(list).setup().get();
        ListView types = (ListView) activity.findViewById(R.id.agency_type_list);
        types.performItemClick(types.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeEntriesAndTypeListsOpenTheOrderForms() {
        logIn("张三");
        FragmentActivity home = host(new HomeFragment());
        Intent send = click(home, R.id.ll_send);
        assertEquals(SendOrderActivity.class.getName(), send.getComponent().getClassName());
        assertFalse(send.getBooleanExtra("ispick", true));
        assertEquals(ShoppingTypeListActivity.class.getName(), click(home, R.id.ll_shopping).getComponent().getClassName());
        assertEquals(AgencyTypeListActivity.class.getName(), click(home, R.id.ll_agency).getComponent().getClassName());

        Intent shopping = pick(ShoppingTypeListActivity.class, 2);
        assertEquals(ShoppingOrderActivity.class.getName(), shopping.getComponent().getClassName());
        assertEquals("买药", shopping.getStringExtra("shoppingType"));

        Intent agency = pick(AgencyTypeListActivity.class, 1);
        AgencyOrderActivity form = Robolectric.buildActivity(AgencyOrderActivity.class, agency).setup().get();
        assertEquals("换个灯泡", ((EditText) form.findViewById(R.id.et_agency_type)).getText().toString());
    }

    @Test
    public void agencyCategoriesOpenTheFormWithTheirCategoryAndTheRightButtonOpensTheCourierSide() {
        logIn("张三");
        Intent toPage2 = new Intent(Intent.ACTION_MAIN).putExtra("fragment", 2);
        MainActivity page = Robolectric.buildActivity(MainActivity.class, toPage2).setup().get();
        View categories = ((AgencyTypeListFragment) page.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":2")).getView();
        int[] ids = {R.id.ll_agency1, R.id.ll_agency2, R.id.ll_agency3};
        String[] names = {"居家", "在外", "其他"};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = click(page, categories, ids[i]);
            AgencyOrderActivity form = Robolectric.buildActivity(AgencyOrderActivity.class, intent).setup().get();
            assertEquals(names[i], ((TextView) form.findViewById(R.id.id_agency_tree)).getText().toString());
        }
        assertEquals(CourierMainActivity.class.getName(), click(page, categories, R.id.btn_right).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void blankUsernameOpensTheProfileAndLoggedOutOpensLogin() {
        FragmentActivity home = host(new HomeFragment());
        FragmentActivity agency = host(new AgencyTypeListFragment());
        assertEquals(LoginActivity.class.getName(), click(home, R.id.ll_send).getComponent().getClassName());
        assertEquals("亲，您还没有登录哦。", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), click(agency, R.id.ll_agency1).getComponent().getClassName());

        logIn("");
        for (int id : new int[] {R.id.ll_send, R.id.ll_shopping, R.id.ll_agency}) {
            assertEquals(MyProfileActivity.class.getName(), click(home, id).getComponent().getClassName());
        }
        assertEquals(MyProfileActivity.class.getName(), click(agency, R.id.ll_agency2).getComponent().getClassName());
        assertEquals("亲，请先完善您的用户信息", ShadowToast.getTextOfLatestToast());
    }
}
