/*
 * Robolectric tests that build each account screen through its lifecycle and check what it shows,
 * the toast it raises or the intent it starts. The update check depends on UmengUpdateAgent's
 * latest version, which one test sets. The version is cleared after every test so the other tests
 * keep the no-update answer.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account side's smaller screens: 关于我们, 建议与反馈, 我的账户, 分享 and the text screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @After
    public void noUpdateOffered() {
        UmengUpdateAgent.setLatestVersion(null);
    }

    @Test
    public void aboutUsShowsTheVersionAndTheUpdateAnswer() {
        // The version check runs when the screen starts, and idling the looper delivers its answer
        // before the toast is read.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("1.0", text(activity, R.id.tv_check_version));
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());

        // A second screen is built after the version is set to 1.1, so the check now finds an
        // update and raises a dialog instead of a toast.
        UmengUpdateAgent.setLatestVersion("1.1");
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("最新版本：1.1", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void suggestionRefusesEmptyTextAndThanksOtherwise() {
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // An empty form is refused with a toast and the screen stays open.
        activity.findViewById(R.id.suggest_submit).performClick();
        assertEquals("请填写您的反馈!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.suggestion)).setText("希望增加夜间配送");
        activity.findViewById(R.id.suggest_submit).performClick();
        assertEquals("感谢您的反馈!", ShadowToast.getTextOfLatestToast());
        // Submitting text thanks the user and closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myAccountOpensMyMoneyAndTheTextScreensShow() {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("我的账户", text(account, R.id.center_title));
        account.findViewById(R.id.monery_info).performClick();
        // The click only records the intent, so the next screen is built from it by hand to check
        // its title.
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(MyMoneyActivity.class.getName(), next.getComponent().getClassName());
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class, next).setup().get();
        assertEquals("账户金额", text(money, R.id.center_title));

        ExceptionsActivity exceptions = Robolectric.buildActivity(ExceptionsActivity.class).setup().get();
        assertEquals("帮友用户协议", text(exceptions, R.id.center_title));
        assertTrue(text(exceptions, R.id.exception_info).contains("帮友用户协议"));
        // The left title button closes the screen.
        exceptions.findViewById(R.id.left_btn).performClick();
        assertTrue(exceptions.isFinishing());

        DeliveryDetailActivity detail = Robolectric.buildActivity(DeliveryDetailActivity.class).setup().get();
        // Only checks that the detail screen builds and its window is shown.
        assertTrue(detail.getWindow().getDecorView().isShown());
    }

    @Test
    public void shareSharesTheAppThroughTheChooser() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The share screen starts the chooser during setup, without any click, and finishes at
        // once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent travels inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("帮友"));
        assertTrue(activity.isFinishing());
    }
}
