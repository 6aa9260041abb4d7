/*
 * Drives the courier application screen through its checks and a full submission against the test
 * backend. The first test shows that the agreement checkbox is checked before any field, and that
 * each empty field is then refused in the order of FIELDS. It also shows that the agreement link
 * opens ExceptionsActivity. The second test fills every field and answers three photo picks and
 * crops through takePhoto. It then checks the toast, the stored courier status and the courier
 * record the backend now holds.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;

import com.mirafen.TestBackend;
import com.mirafen.util.PreferencesUtil;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyCourierActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The form's fields in the order they are checked, with what each is filled with. */
    private static final Object[][] FIELDS = {{R.id.et_realname, "王五", "真实姓名不能为空"},
            {R.id.et_idcard, "310101199001011234", "身份证号不能为空"}, {R.id.et_phone, "13800138000", "手机号码不能为空"},
            {R.id.et_permanent_address, "上海市黄浦区", "常住地址不能为空"}, {R.id.et_emergency, "赵六", "紧急联系人姓名不能为空"},
            {R.id.et_emergency_contact, "13900000000", "紧急联系人手机不能为空"}};

    @Test
    public void eachRequiredFieldIsAskedForInTurnAndTheAgreementLinkOpens() throws Exception {
        backend.login(context, "13800138000");
        ApplyCourierActivity activity = Robolectric.buildActivity(ApplyCourierActivity.class).setup().get();
        // The phone field is emptied because the screen may show the logged-in number there;
        // cleared, it gets refused in its own turn between the ID card and the address.
        type(activity, R.id.et_phone, "");
        // With every field still empty, the first click is refused for the unchecked agreement, so
        // that check comes before all the field checks.
        activity.findViewById(R.id.btn_apply_courier).performClick();
        assertEquals("必须同意并接受帮友用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.reg_agree_tip)).setChecked(true);
        // Each click is refused for the first field still empty, and filling that field moves the
        // next refusal on; e.g. once the name is typed, the click answers 身份证号不能为空.
        for (Object[] field : FIELDS) {
            activity.findViewById(R.id.btn_apply_courier).performClick();
            assertEquals(field[2], ShadowToast.getTextOfLatestToast());
            type(activity, (Integer) field[0], (String) field[1]);
        }
        activity.findViewById(R.id.reg_agree_info).performClick();
        assertEquals(ExceptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the photo, answers the camera or gallery, then the crop with a bitmap, as the system would. */
    private static void takePhoto(ApplyCourierActivity activity, int id, Intent pickResult) {
        // The tap starts a pick for result, from the camera or the gallery, and answering it makes
        // the screen start the crop for result.
        activity.findViewById(id).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, pickResult);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's answer carries a 30x30 bitmap in the "data" extra, which is where the screen
        // reads the cropped photo.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
    }

    @Test
    public void appliesWithThreePhotosAndMarksTheStatusPending() throws Exception {
        String uid = backend.login(context, "13800138000");
        MediaProvider.install();
        ApplyCourierActivity activity = Robolectric.buildActivity(ApplyCourierActivity.class).setup().get();
        for (Object[] field : FIELDS) {
            type(activity, (Integer) field[0], (String) field[1]);
        }
        ((CheckBox) activity.findViewById(R.id.reg_agree_tip)).setChecked(true);
        // The head photo's pick is answered with no data, and both ID photos are answered with the
        // same gallery uri.
        takePhoto(activity, R.id.iv_head, null);
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        takePhoto(activity, R.id.iv_hand_idcard, picked);
        takePhoto(activity, R.id.iv_idcard, picked);

        activity.findViewById(R.id.btn_apply_courier).performClick();
        // The submission runs off the main thread, so the test waits until the screen finishes
        // before reading the toast.
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("申请会员成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("USER_PARAMS_COURIER_STATUS_DOING", PreferencesUtil.getCourierStatus(activity));
        // The backend's record must hold skill 跑腿 and a stored path for each of the three photos.
        Map<?, ?> courier = (Map<?, ?>) Errands.call("courier/getCourier", uid, Errands.params()).getData();
        assertEquals("跑腿", courier.get("skill"));
        for (String photo : new String[]{"photoImagePath", "idcardImagePath", "holdIdcardImagePath"}) {
            assertNotNull(photo, courier.get(photo));
        }
    }
}
