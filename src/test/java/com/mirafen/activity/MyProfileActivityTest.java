/*
 * Tests the profile editor. It prefills fields from PreferencesUtil, refuses a blank user name,
 * and on save writes preferences, updates the backend user and uploads an avatar. The avatar is
 * either the bundled default drawable or a photo taken through the pick-then-crop result chain.
 * Uploaded bytes are checked by reading them back from the server through served, and the stored
 * avatar path must match the server record.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.text;
import static com.mirafen.activity.Forms.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.mirafen.TestBackend;
import com.mirafen.util.PreferencesUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context app = RuntimeEnvironment.getApplication();

    /** The bytes the replacement serves for a stored upload. */
    private static byte[] served(String path) throws Exception {
        // The path is appended without URL encoding, so it must already be usable as a query
        // value; try-with-resources closes the stream even if reading fails.
        try (InputStream in = new URL("http://www.app-server.example/service/service/upload/getImage?path=" + path)
                .openStream()) {
            return IOUtils.toByteArray(in);
        }
    }

    @Test
    public void prefillsRefusesABlankNameAndSavesWithThePlaceholderThenTheStoredAvatar() throws Exception {
        String uid = backend.login(app, "13800138000");
        // Entries line up index by index with the ids array below; gender is not a text field, so
        // it is checked through the radio button instead.
        String[] stored = {"小王", "王五", "上海市", "人民大道200号", "学生", "跑腿"};
        PreferencesUtil.setUsername(app, "小王");
        PreferencesUtil.setRealname(app, "王五");
        PreferencesUtil.setGender(app, "女");
        PreferencesUtil.setCity(app, "上海市");
        PreferencesUtil.setAddress(app, "人民大道200号");
        PreferencesUtil.setCareer(app, "学生");
        PreferencesUtil.setSkill(app, "跑腿");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        int[] ids = {R.id.et_user_name, R.id.et_real_name, R.id.tv_city, R.id.et_address, R.id.et_courier_career,
                R.id.et_courier_skill};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(stored[i], text(activity, ids[i]));
        }
        // The phone shown comes from the login, not from any preference set in this test.
        assertEquals("13800138000", text(activity, R.id.tv_phone));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_female)).isChecked());

        // A blank name must be refused before anything is written: the toast appears, the screen
        // stays open and the stored name is unchanged.
        type(activity, R.id.et_user_name, "");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("小王", PreferencesUtil.getUsername(app));

        type(activity, R.id.et_user_name, "小李");
        type(activity, R.id.et_courier_skill, "搬家");
        ((RadioButton) activity.findViewById(R.id.radio_male)).setChecked(true);
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("小李", PreferencesUtil.getUsername(app));
        assertEquals("男", PreferencesUtil.getGender(app));
        assertEquals("搬家", PreferencesUtil.getSkill(app));
        // The avatar path is set only once the asynchronous upload has answered, so a non-empty
        // path is the signal that the server record can be read.
        TestBackend.waitFor(() -> !PreferencesUtil.getAvatarPath(app).isEmpty());
        Map<String, Object> user = backend.server.user(uid);
        assertEquals("小李", user.get("username"));
        assertEquals("男", user.get("gender"));
        assertEquals("上海市", user.get("city"));
        String avatarPath = PreferencesUtil.getAvatarPath(app);
        assertEquals(user.get("avatar"), avatarPath);
        // No photo was chosen, so the bytes sent must equal the raw default avatar drawable.
        assertArrayEquals(IOUtils.toByteArray(app.getResources().openRawResource(R.drawable.avatar)),
                served(avatarPath));

        // saving again without a new photo keeps the stored avatar
        MyProfileActivity again = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        type(again, R.id.et_user_name, "小张");
        again.findViewById(R.id.btn_save).performClick();
        TestBackend.waitFor(() -> "小张".equals(backend.server.user(uid).get("username")));
        assertEquals(avatarPath, backend.server.user(uid).get("avatar"));
        TestBackend.waitFor(() -> avatarPath.equals(PreferencesUtil.getAvatarPath(app)));
    }

    @Test
    public void aCroppedPhotoIsTheAvatarSent() throws Exception {
        String uid = backend.login(app, "13800138000");
        PreferencesUtil.setUsername(app, "小王");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        activity.findViewById(R.id.iv_head).performClick();
        // Item 0 of the photo dialog chooses a local image, which must start an ACTION_PICK for a
        // result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 选择本地图片
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // The URI returned by the pick becomes the data of the crop intent, which is checked next.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // A 150 by 150 red bitmap stands in the data extra the crop screen returns.
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        activity.findViewById(R.id.btn_save).performClick();
        TestBackend.waitFor(() -> !PreferencesUtil.getAvatarPath(app).isEmpty());
        byte[] sent = served(PreferencesUtil.getAvatarPath(app));
        // The cropped bitmap is expected in avatar.png under the app's files directory, and the
        // upload must carry exactly that file rather than the default drawable.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "avatar.png").toPath()), sent);
        assertFalse(Arrays.equals(
                IOUtils.toByteArray(app.getResources().openRawResource(R.drawable.avatar)), sent));
        assertEquals(PreferencesUtil.getAvatarPath(app), backend.server.user(uid).get("avatar"));
    }
}
