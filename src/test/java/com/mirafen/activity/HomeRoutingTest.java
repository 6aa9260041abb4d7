/*
 * Checks the customer's routes from MainActivity's home page. Each entry starts its form or type
 * list, the login screen or the profile screen, depending on the login state kept in preferences,
 * and picking a row in a type list opens the order form with that type filled in. Login state is
 * written straight into preferences by logIn, with no backend. Each start is read with
 * getNextStartedActivity, which consumes it, so every click is checked before the next one.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.homePage;
import static com.mirafen.activity.Forms.pickType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mirafen.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer's entries: MainActivity's 首页 and the two type lists lead to the order forms. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoutingTest {

    private Intent click(Activity activity, View root, int id) {
        root.findViewById(id).performClick();
        // Returns null if the click started nothing; an unread intent left by an earlier click
        // would be returned first.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void logIn(String username) {
        // The bare Activity is only a Context for the preferences and is never set up.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // Login flag "1" marks the user logged in; the username then decides between the forms and
        // the profile, as the blank-name test shows.
        PreferencesUtil.setLoginFlag(context, "1");
        PreferencesUtil.setUsername(context, username);
    }

    @Test
    public void homeEntriesAndTypeListsOpenTheOrderFormsAndTheRightButtonOpensTheCourierSide() {
        logIn("张三");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = homePage(main);
        Intent send = click(main, home, R.id.ll_send);
        assertEquals(SendOrderActivity.class.getName(), send.getComponent().getClassName());
        // The send entry must pass ispick false; the default of true makes a missing extra fail.
        assertFalse(send.getBooleanExtra("ispick", true));
        Intent shoppingList = click(main, home, R.id.ll_shopping);
        assertEquals(ShoppingTypeListActivity.class.getName(), shoppingList.getComponent().getClassName());
        Intent agencyList = click(main, home, R.id.ll_agency);
        assertEquals(AgencyTypeListActivity.class.getName(), agencyList.getComponent().getClassName());

        ShoppingOrderActivity shopping = pickType(Robolectric.buildActivity(ShoppingTypeListActivity.class, shoppingList)
                .setup().get(), 2, ShoppingOrderActivity.class);
        // Row 2 of the shopping list passes its type to the form as the shoppingType extra.
        assertEquals("买药", shopping.getIntent().getStringExtra("shoppingType"));

        AgencyOrderActivity form = pickType(Robolectric.buildActivity(AgencyTypeListActivity.class, agencyList)
                .setup().get(), 1, AgencyOrderActivity.class);
        // Row 1 of the agency list writes its type into the form's editable type field.
        assertEquals("换个灯泡", ((EditText) form.findViewById(R.id.et_agency_type)).getText().toString());

        assertEquals(CourierMainActivity.class.getName(), click(main, home, R.id.btn_right).getComponent().getClassName());
        // The right button leaves for the courier side and finishes MainActivity as well.
        assertTrue(main.isFinishing());
    }

    @Test
    public void blankUsernameOpensTheProfileAndLoggedOutOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = homePage(main);
        assertNull(shadowOf(main).getNextStartedActivity()); // the home page needs no login
        // The home tab switches the pager to page 2 even without a login.
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals(LoginActivity.class.getName(), click(main, home, R.id.ll_send).getComponent().getClassName());
        assertEquals("亲，您还没有登录哦。", ShadowToast.getTextOfLatestToast());

        // Logged in now, but with an empty username, so all three entries lead to the profile and
        // the last toast asks the user to complete it.
        logIn("");
        for (int id : new int[] {R.id.ll_send, R.id.ll_shopping, R.id.ll_agency}) {
            assertEquals(MyProfileActivity.class.getName(), click(main, home, id).getComponent().getClassName());
        }
        assertEquals("亲，请先完善您的用户信息", ShadowToast.getTextOfLatestToast());
    }
}
