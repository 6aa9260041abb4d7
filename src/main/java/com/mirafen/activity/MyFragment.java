/*
 * Builds the "my" tab: it shows the stored phone number and avatar and routes each menu row to its
 * own screen. onCreateView inflates the layout, initView binds every control and fills the phone
 * and avatar from PreferencesUtil, and initEvent registers this fragment as the one click
 * listener, so all taps are dispatched by id in onClick. These values are read once when the view
 * is created, so later changes show only after the view is built again. Logout clears stored login
 * and courier state and closes the hosting activity.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mirafen.ui.CircleImageView;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

/**
 * MyFragment 显示我的页面和功能
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    // 布局变量声明，组件声明
    private LinearLayout llHead;
    private CircleImageView avatar;
    private TextView phone;
    private TextView myOrders;
    private TextView myAccount;
    private TextView myCoupon;
    private TextView promat;
    private TextView modifyPwd;
    private TextView aboutUs;
    private TextView exceptions;
    private TextView suggestion;
    private TextView share;
    private Button logout;
    private ImageView rightBtn;

    /**
     * 创建 MyFragment 实例，布局和初始化组件，按钮添加监听器
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.activity_my,container,false);
        initView(view);
        initEvent();
        return view;
    }

    /**
     * 初始化各个组件
     */
    private void initView(View view) {
        llHead = (LinearLayout)view.findViewById(R.id.ll_head);
        logout = (Button)view.findViewById(R.id.logout);
        promat = (TextView)view.findViewById(R.id.promat);
        modifyPwd = (TextView)view.findViewById(R.id.modify_pwd);
        aboutUs = (TextView)view.findViewById(R.id.about_us);
        exceptions = (TextView)view.findViewById(R.id.exceptions);
        suggestion = (TextView)view.findViewById(R.id.suggestion);
        share = (TextView)view.findViewById(R.id.share);
        phone = (TextView)view.findViewById(R.id.tv_phone);
        phone.setText(PreferencesUtil.getPhone(getActivity()));
        myOrders = (TextView)view.findViewById(R.id.my_orders);
        myAccount = (TextView)view.findViewById(R.id.my_account);
        myCoupon = (TextView)view.findViewById(R.id.my_coupon);
        rightBtn = (ImageView)view.findViewById(R.id.right_btn);
        avatar = (CircleImageView)view.findViewById(R.id.avatar);

        String avatarPath = PreferencesUtil.getAvatarPath(getActivity());
        // The avatar is requested only for a non-blank stored path; otherwise the image view keeps
        // what the layout gives it. The path is appended as the query value, so a path a/b.jpg
        // gives a URL ending in getImage?path=a/b.jpg.
        if(StringUtil.isNotBlank(avatarPath)){
            String img_url = "http://www.helper.example/service/service/upload/getImage?path=" + avatarPath;
            // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the
            // fragment goes away.
            Glide.with(this).load(img_url).into(avatar);
        }
    }

    /**
     * 为组件添加点击事件处理
     */
    private void initEvent(){
        llHead.setOnClickListener(this);
        logout.setOnClickListener(this);
        promat.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        exceptions.setOnClickListener(this);
        suggestion.setOnClickListener(this);
        share.setOnClickListener(this);
        myOrders.setOnClickListener(this);
        myAccount.setOnClickListener(this);
        myCoupon.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            // The header and the right title icon share one case, so both open the profile screen.
            case R.id.ll_head: // 点击头像事件
            case R.id.right_btn:
                Intent profileIntent = new Intent(getActivity(),MyProfileActivity.class);
                startActivity(profileIntent);
                break;
            case R.id.share:
                Intent shareIntent = new Intent(getActivity(),ShareActivity.class);
                startActivity(shareIntent);
                break;
            case R.id.my_orders: // 点击我的订单事件
                Intent myOrderIntent = new Intent(getActivity(), MyOrdersActivity.class);
                startActivity( myOrderIntent);
                break;
            case R.id.my_account: // 点击我的账户事件
                Intent myAccountIntent = new Intent(getActivity(),MyAccountActivity.class);
                startActivity(myAccountIntent);
                break;
            case R.id.promat: // 点击升级快递员事件
                // A stored courier status of "1", which MainActivity sets from the server's audit
                // field, means the user already qualifies and only a toast appears; any other
                // value opens the application screen.
                if(PreferencesUtil.getCourierStatus(getActivity()).equals("1")){
                    Toast.makeText(getActivity(),"您已经是会员了",Toast.LENGTH_LONG).show();
                }else {
                    Intent promatIntent = new Intent(getActivity(), ApplyCourierActivity.class);
                    startActivity(promatIntent);
                }
                break;
            case R.id.modify_pwd: // 点击修改密码事件
                Intent pwdIntent = new Intent(getActivity(),ChangePwdActivity.class);
                startActivity(pwdIntent);
                break;
            case R.id.exceptions: // 点击意外赔偿事件
                Intent exceptionsIntent = new Intent(getActivity(), ExceptionsActivity.class);
                startActivity( exceptionsIntent );
                break;
            case R.id.about_us: // 点击关于我们事件
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity( intent );
                break;
            case R.id.suggestion: // 点击意见反馈事件
                startActivity(new Intent(getActivity(), SuggestionActivity.class));
                break;
            case R.id.logout: // 点击退出登录事件
                // The login flag is removed and the courier status set to "" so the next
                // MainActivity launch asks the server again rather than re-enabling courier
                // service from cache; finishing the host closes the tabbed screen.
                PreferencesUtil.removeLoginFlag(getActivity());
                PreferencesUtil.setCourierStatus(getActivity(), "");
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
