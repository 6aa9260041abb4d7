/*
 * Collects a help order and hands it to AgencyOrderConfirmActivity. The saved location,
 * coordinates, name and phone from preferences prefill the form. Popup selectors set the category,
 * the start and end times and the address, and an optional photo comes from a camera-then-crop
 * chain in onActivityResult. The fee button validates the fields in order, builds an AgencyDTO
 * that wraps a new OrderDTO, and starts the confirm screen with it and the image path. deliveryDTO
 * is the shared origin record: initView seeds it, the address popup receives it, and submission
 * reads it. A close receiver is registered in initEvent and unregistered in onDestroy.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.dto.UserDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;
import com.mirafen.ui.DateSelector;
import com.mirafen.ui.NewLocationSelector;
import com.mirafen.ui.TreeSelector;
import com.mirafen.util.BitmapUtil;
import com.mirafen.util.Constant;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;
import com.mirafen.util.ValidateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AgencyOrderActivity extends ActionBarActivity implements
        View.OnClickListener {

    /**
     * Request code for the camera shot. A successful result immediately launches the crop step
     * with ZOOM_AGENCY_IMG.
     */
    private final int AGENCY_IMG = 1;
    private final int ZOOM_AGENCY_IMG = 2;

    private TextView startTime;
    private TextView endTime;
    private TextView agencyTree;
    private TextView tvSendAddress;
    private EditText etSpecialReq;
    private EditText etReceiver;
    private EditText etReceiverContact;
    private EditText agencyType;
    private ImageView agencyImg;
    private Button btnCalculateFee;
    private CloseOrderBroadcastReceiver broadcastReceiver;
    /**
     * Set only when a crop returns a bitmap. While null, an empty path is sent to the confirm
     * screen.
     */
    private File agencyImgFile;

    /**
     * A time such as 14:05 is formatted as "14点-05分". With the "今天-" prefix this becomes the text
     * that is later passed to DateSelector.toDate on submit.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH点-mm分");
    private final DateSelector dateSelector = new DateSelector();
    private final TreeSelector treeSelector = new TreeSelector();
    private final NewLocationSelector locationSelector = new NewLocationSelector();
    private static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Holds the origin address and longitude/latitude used as the order's place and coordinates.
     */
    private final DeliveryDTO deliveryDTO = new DeliveryDTO();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView for the no-title request to take effect.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agency_order);
        // initView has to run first, because initEvent attaches listeners to the views it looks
        // up.
        initView();
        initEvent();
    }

    private void initView() {
        TextView centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("找帮忙");
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AgencyOrderActivity.this.finish();

            }
        });

        agencyType = (EditText) findViewById(R.id.et_agency_type);
        // Both times start at the same current-minute text, so an unchanged form fails the
        // end-after-start check on submit.
        String defaultTime = "今天-" + dateFormat.format(new Date());
        startTime = (TextView) findViewById(R.id.tv_start_time);
        startTime.setText(defaultTime);
        endTime = (TextView) findViewById(R.id.tv_end_time);
        endTime.setText(defaultTime);

        tvSendAddress = (TextView) findViewById(R.id.tv_sender_address);
        // The saved location fills both the visible field and deliveryDTO, so the blank-address
        // check on submit passes without the user opening the address popup.
        tvSendAddress.setText(PreferencesUtil.getLocation(this));
        deliveryDTO.setShipperAddress(PreferencesUtil.getLocation(this));
        deliveryDTO.setFromLongitude(PreferencesUtil.getLongitude(this));
        deliveryDTO.setFromLatitude(PreferencesUtil.getLatitude(this));
        etReceiver = (EditText) findViewById(R.id.et_receiver);
        etReceiver.setText(PreferencesUtil.getUsername(this));
        etReceiverContact = (EditText) findViewById(R.id.et_receiver_contact);
        etReceiverContact.setText(PreferencesUtil.getPhone(this));// 获取本人电话
        etSpecialReq = (EditText) findViewById(R.id.et_special_req);
        agencyImg = (ImageView) findViewById(R.id.iv_agency_pic);
        btnCalculateFee = (Button) findViewById(R.id.btn_calculate_fee);

        agencyTree = (TextView) findViewById(R.id.id_agency_tree);

        Intent intent = getIntent();
        // getExtras() must not be null here. The id is compared with the three category entry ids;
        // any other value, including the default 0, leaves the category text as laid out.
        int agencyTypeId = intent.getExtras().getInt("agencyTypeId", 0);
        switch (agencyTypeId) {
        case R.id.ll_agency1:
            agencyTree.setText("居家");
            break;
        case R.id.ll_agency2:
            agencyTree.setText("在外");
            break;
        case R.id.ll_agency3:
            agencyTree.setText("其他");
            break;
        default:
            break;
        }
        agencyType.setText(intent.getExtras().getString("agencyType"));
    }

    private void initEvent() {
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        tvSendAddress.setOnClickListener(this);
        agencyImg.setOnClickListener(this);
        btnCalculateFee.setOnClickListener(this);
        agencyTree.setOnClickListener(this);
        // The receiver gets this activity and listens only for "CLOSE_ACTION_AGENCY_ORDER".
        // Registration here is paired with the unregister call in onDestroy.
        broadcastReceiver = new CloseOrderBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ACTION_AGENCY_ORDER");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    public void onClick(View view) {

        // Screen size is passed to each selector, and the height is also used as the popup's
        // vertical offset.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        LinearLayout agencyLayout = (LinearLayout) findViewById(R.id.agency_order_layout);
        int[] xy = { 0, 0 };
        agencyLayout.getLocationOnScreen(xy);
        // Forcing the keyboard open and then hiding it from this view's window leaves the soft
        // keyboard hidden before any popup opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        PopupWindow popWin;

        switch (view.getId()) {

        case R.id.id_agency_tree:
            popWin = treeSelector.makePopupWindow(this, agencyTree, width,
                    height);
            // Each popup is anchored to the bottom centre of the order layout, with a y offset of
            // minus the screen height.
            popWin.showAtLocation(agencyLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
            break;

        case R.id.tv_start_time:
            popWin = dateSelector.makePopupWindow(this, startTime, width,
                    height);
            popWin.showAtLocation(agencyLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
            break;

        case R.id.tv_end_time:
            popWin = dateSelector.makePopupWindow(this, endTime, width, height);
            popWin.showAtLocation(agencyLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
            break;

        case R.id.tv_sender_address:
            popWin = locationSelector.makePopupWindow(this, width, height,
                    deliveryDTO, Constant.LOCATION_FROM,
                    tvSendAddress);
            popWin.showAtLocation(agencyLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
            break;

        case R.id.iv_agency_pic:
            // The camera writes the full photo to temp.jpg in external storage; onActivityResult
            // reads the same path to crop it.
            Intent cameraIntent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("output", Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), "temp.jpg")));
            startActivityForResult(cameraIntent, AGENCY_IMG);
            break;

        case R.id.btn_calculate_fee:
            // Checks run in a fixed order. Each failure shows a toast and breaks, so only the
            // first bad field is reported.
            if (StringUtil.isBlank(deliveryDTO.getShipperAddress())) {
                Toast.makeText(this, "代劳地址不能为空哦。", Toast.LENGTH_SHORT).show();
                break;
            }

            // The type passes if either the category or the free-text type is non-empty.
            if (TextUtils.isEmpty(agencyType.getText())
                    && TextUtils.isEmpty(agencyTree.getText())) {
                Toast.makeText(this, "代劳类型不能为空哦。", Toast.LENGTH_SHORT).show();
                break;
            }
            if (etReceiver.getText().length() == 0) {
                Toast.makeText(this, "下单人不能为空哦。", Toast.LENGTH_SHORT).show();
                break;
            } else {
                // A non-empty name must also pass isLetterOrChinese.
                if (!ValidateUtil.isLetterOrChinese(etReceiver.getText()
                        .toString())) {
                    Toast.makeText(this, "请输入下单人的正确名称。", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }
            if (etReceiverContact.getText().length() == 0) {
                Toast.makeText(this, "下单人联系方式不能为空哦。", Toast.LENGTH_SHORT).show();
                break;
            } else if (!ValidateUtil.isMobile(etReceiverContact.getText()
                    .toString())) {
                Toast.makeText(this, "下单人联系方式格式不对。", Toast.LENGTH_SHORT).show();
                break;
            }

            AgencyDTO agencyDTO = new AgencyDTO();

            // Category and detail are joined with a space, for example "居家" and "保洁" give "居家 保洁".
            agencyDTO
                    .setAgencyType(agencyTree.getText() + " "
                            + agencyType.getText());

            agencyDTO.setStartTime(DateSelector.toDate(startTime.getText()
                    .toString()));

            agencyDTO.setEndTime(DateSelector.toDate(endTime.getText()
                    .toString()));

            // The end must be strictly after the start. Equal times, such as the two untouched
            // defaults, are rejected.
            if (agencyDTO.getEndTime().getTime() <= agencyDTO.getStartTime()
                    .getTime()) {
                Toast.makeText(this, "开始时间不能大于结束时间",
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // The button is disabled while the order is built and enabled again once startActivity
            // returns.
            btnCalculateFee.setClickable(false);
            agencyDTO.setAgencyAddress(deliveryDTO.getShipperAddress());
            agencyDTO.setReceiverName(etReceiver.getText().toString());
            agencyDTO.setReceiverContact(etReceiverContact.getText().toString());
            agencyDTO.setRequirement(etSpecialReq.getText().toString());

            OrderDTO orderDTO = new OrderDTO();
            UserDTO customer = new UserDTO();
            // The uid is stored as a string and parsed to the customer's numeric id.
            customer.setId(Long.parseLong(PreferencesUtil.getUid(this)));
            orderDTO.setCustomer(customer);
            // The order's coordinates come from deliveryDTO's origin, not from the address text.
            orderDTO.setOrderType("3"); // 3 代劳
            orderDTO.setOrderStatus("NEW");
            orderDTO.setLongitude(deliveryDTO.getFromLongitude());
            orderDTO.setLatitude(deliveryDTO.getFromLatitude());

            agencyDTO.setOrder(orderDTO);

            Bundle bundle = new Bundle();
            bundle.putSerializable("agencyDTO", agencyDTO);
            // An empty string stands for no photo.
            bundle.putString("agencyImgPath", agencyImgFile != null ? agencyImgFile
                    .getAbsolutePath() : "");
            Intent intent = new Intent();

            intent.setClass(this, AgencyOrderConfirmActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

            btnCalculateFee.setClickable(true);
            break;

        default:
            break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case AGENCY_IMG:
            // a cancelled camera wrote no picture to crop
            if (resultCode != RESULT_OK) {
                break;
            }
            // Same file the camera intent was told to write.
            File picture = new File(Environment.getExternalStorageDirectory()
                    + "/temp.jpg");
            // Asks for a 1:1 crop scaled to 300x300, with return-data true so the bitmap comes
            // back in the result extras under "data".
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(picture), IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);// 输出图片大小
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, ZOOM_AGENCY_IMG);
            break;

        case ZOOM_AGENCY_IMG:
            // a cancelled crop returns no data
            if (data == null) {
                break;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The cropped bitmap is saved to "agency_pic.png" through BitmapUtil and shown in
                // the image view. Each new crop replaces agencyImgFile.
                Bitmap photo = bundle.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                agencyImgFile = BitmapUtil.bitmapToFile(AgencyOrderActivity.this,
                        "agency_pic.png", photo);
                agencyImg.setImageBitmap(photo);
            }
            break;

        default:
            break;
        }
    }
    
    
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initEvent.
        unregisterReceiver(broadcastReceiver);
    }

}
