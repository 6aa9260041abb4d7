/*
 * Builds the home page tab shown inside MainActivity's pager and turns its three service tiles and
 * the top-right icon into navigation. onCreateView inflates the layout and registers this fragment
 * as the one click listener for all four views, so every tap arrives in onClick. onClick gates
 * each action in two steps read from PreferencesUtil: with no login flag the user is sent to
 * LoginActivity, and for the tiles a blank stored username sends them to MyProfileActivity first.
 * Only when both checks pass does a tile open its own screen.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

/**
 * HomeFragment 实现了首页的布局和其功能
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    // 声明各个控件变量
    private LinearLayout linearLayoutSend;
    private LinearLayout linearLayoutShopping;
    private LinearLayout linearLayoutAgency;
    private ImageView btnRight;

    /**
     * 在创建 HomeFragment 的时候，进行页面布局和初始化、为控件注册监听器
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载布局，第三个参数attachToRoot为false
        View view = inflater.inflate(R.layout.activity_home, container, false);

        // 实例化控件变量
        linearLayoutSend = (LinearLayout) view.findViewById(R.id.ll_send);
        linearLayoutSend.setOnClickListener(this);
        linearLayoutShopping = (LinearLayout) view.findViewById(R.id.ll_shopping);
        linearLayoutShopping.setOnClickListener(this);
        linearLayoutAgency = (LinearLayout) view.findViewById(R.id.ll_agency);
        linearLayoutAgency.setOnClickListener(this);
        btnRight = (ImageView) view.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);

        return view;
    }

    // 若未登录则到登录页
    private void goLoginActivity() {
        // Shows the notice and opens LoginActivity without finishing the host, so after a
        // successful login the user comes back to this page.
        Toast.makeText(getActivity(), "亲，您还没有登录哦。", Toast.LENGTH_LONG).show();
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * 处理各控件的点击事件
     */
    @Override
    public void onClick(View view) {
        // The login check runs before the id switch, so every control here, the courier icon
        // included, needs a login; this matters because MainActivity lets the home tab open
        // without one.
        if (!PreferencesUtil.isLogin(getActivity())) {
            goLoginActivity();
        }else {
            switch (view.getId()) {
                case R.id.ll_send:
                    // The same username check guards all three tiles; a name that
                    // StringUtil.isBlank rejects redirects to profile completion instead of the
                    // service screen.
                    if (StringUtil.isBlank(PreferencesUtil.getUsername(getActivity()))) {
                        Toast.makeText(getActivity(), "亲，请先完善您的用户信息", Toast.LENGTH_LONG).show();
                        Intent profileIntent = new Intent(getActivity(), MyProfileActivity.class);
                        startActivity(profileIntent);
                    }else {
                        Intent sendIntent = new Intent(getActivity(), SendOrderActivity.class);
                        Bundle bundle = new Bundle();
                        // This tile always passes ispick as false in the extras of
                        // SendOrderActivity.
                        bundle.putBoolean("ispick", false);
                        sendIntent.putExtras(bundle);
                        startActivity(sendIntent);
                    }
                    break;

                case R.id.ll_shopping:
                    if (StringUtil.isBlank(PreferencesUtil.getUsername(getActivity()))) {
                        Toast.makeText(getActivity(), "亲，请先完善您的用户信息", Toast.LENGTH_LONG).show();
                        Intent profileIntent = new Intent(getActivity(), MyProfileActivity.class);
                        startActivity(profileIntent);
                    }else {
                        Intent shoppingIntent = new Intent(getActivity(), ShoppingTypeListActivity.class);
                        startActivity(shoppingIntent);
                    }
                    break;

                case R.id.ll_agency:
                    if (StringUtil.isBlank(PreferencesUtil.getUsername(getActivity()))) {
                        Toast.makeText(getActivity(), "亲，请先完善您的用户信息", Toast.LENGTH_LONG).show();
                        Intent profileIntent = new Intent(getActivity(), MyProfileActivity.class);
                        startActivity(profileIntent);
                    }else {
                        Intent agencyTypeIntent = new Intent(getActivity(), AgencyTypeListActivity.class);
                        startActivity(agencyTypeIntent);
                    }
                    break;

                case R.id.btn_right:
                    // Opens the courier main screen and finishes the hosting activity, so pressing
                    // back from there does not return to this page.
                    Intent intent = new Intent(getActivity(), CourierMainActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                default:
                    break;
            }
        }

    }
}
