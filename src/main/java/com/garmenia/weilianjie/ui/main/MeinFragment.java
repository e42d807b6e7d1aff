/*
 * Shows the personal center: the user's avatar, name and balance, plus entries that each open
 * another screen. The balance comes from MyApplication's cash field, which InputFragment's home
 * page load fills. It is redrawn whenever the screen returns, either through onResume or by being
 * shown again through onHiddenChanged. Each return also calls addData, which loads the user card
 * from the server, keeps it in userBean and in MyApplication, and draws the avatar and name.
 * Clicks from the registered views are routed by view id in click.
 */
package com.garmenia.weilianjie.ui.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.normelor.base.view.CircleImageView;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.bean.UserBean;
import com.garmenia.weilianjie.ui.base.BaseCommonFragment;
import com.garmenia.weilianjie.ui.mein.BankCardListActivity;
import com.garmenia.weilianjie.ui.mein.BaoDianActivity;
import com.garmenia.weilianjie.ui.mein.FortuneListActivity;
import com.garmenia.weilianjie.ui.mein.FortuneMeasureActivity;
import com.garmenia.weilianjie.ui.mein.NotifyListActivity;
import com.garmenia.weilianjie.ui.mein.PersonInfoActivity;
import com.garmenia.weilianjie.ui.mein.SettingActivity;
import com.garmenia.weilianjie.ui.mein.ShareFragmentActivity;
import com.garmenia.weilianjie.ui.mein.WithdrawListActivity;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.utils.ImageLoadOptions;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.List;

import okhttp3.Request;

/**
 * 个人中心
 * */
public class MeinFragment extends BaseCommonFragment {
    private LinearLayout layout_mine,layout_money,layout_cash,layout_measure,layout_share,layout_baodian;
    private ImageView iv_setting,iv_msg;
    private TextView tv_msg_num;
    private RelativeLayout mineLayout;
    private CircleImageView circle_avatar;
    private TextView tv_name,tv_money;
    private Button btn_cash;
    /**
     * Null until the first successful load. Until then, clicks on the avatar and the name do
     * nothing.
     */
    private UserBean userBean;

    @Override
    protected boolean showTitleBar() {
        // No shared title bar here; the settings and message icons are part of this screen's own
        // layout.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the last income stored by InputFragment before the network reload below finishes.
        tv_money.setText(MyApplication.getApplication().cash+"");
        addData();
    }

    // MainActivity keeps its tabs added and only shows this one: refresh as onResume does
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tv_money.setText(MyApplication.getApplication().cash+"");
            addData();
        }
    }

    @Override
    protected void initView() {
        layout_mine = (LinearLayout)baseView.findViewById(R.id.layout_mine);
        iv_setting = (ImageView)baseView.findViewById(R.id.iv_setting);
        iv_msg = (ImageView)baseView.findViewById(R.id.iv_msg);
        tv_msg_num = (TextView)baseView.findViewById(R.id.tv_msg_num);
        mineLayout = (RelativeLayout)baseView.findViewById(R.id.mineLayout);
        circle_avatar = (CircleImageView)baseView.findViewById(R.id.circle_avatar);
        tv_name = (TextView)baseView.findViewById(R.id.tv_name);
        tv_money = (TextView)baseView.findViewById(R.id.tv_money);
        btn_cash = (Button)baseView.findViewById(R.id.btn_cash);
        layout_money = (LinearLayout)baseView.findViewById(R.id.layout_money);
        layout_cash = (LinearLayout)baseView.findViewById(R.id.layout_cash);
        layout_measure = (LinearLayout)baseView.findViewById(R.id.layout_measure);
        layout_baodian = (LinearLayout)baseView.findViewById(R.id.layout_baodian);
        layout_share = (LinearLayout)baseView.findViewById(R.id.layout_share);
        // Registers this fragment as the click listener for each view; click below switches on the
        // same ids, so a view left out here is never routed there.
        circle_avatar.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        layout_baodian.setOnClickListener(this);
        layout_money.setOnClickListener(this);
        layout_cash.setOnClickListener(this);
        layout_measure.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        btn_cash.setOnClickListener(this);
        iv_msg.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
    }

    @Override
    protected void click(View view) {
        // The switch has no default, so ids without a case are ignored.
        switch (view.getId()){
            case R.id.layout_measure://金融测量
                startActivity(new Intent(getActivity(), FortuneMeasureActivity.class));
                break;
            // The name and the avatar lead to the same PersonInfoActivity and pass the loaded
            // user.
            case R.id.tv_name:
                if (userBean!=null){
                    PersonInfoActivity.startActivity(context, userBean);
                }
                break;
            case R.id.iv_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.iv_msg:
                startActivity(new Intent(getActivity(), NotifyListActivity.class));
                break;
            case R.id.circle_avatar:
                if (userBean!=null){
                    PersonInfoActivity.startActivity(context, userBean);
                }
                break;
            case R.id.layout_money://余额明细
                startActivity(new Intent(getActivity(), FortuneListActivity.class));
                break;
            case R.id.layout_cash://提现记录
                startActivity(new Intent(getActivity(), WithdrawListActivity.class));
                break;
            case R.id.btn_cash://立即提现
                startActivity(new Intent(getActivity(), BankCardListActivity.class));
                break;
            case R.id.layout_baodian://成为保单管家
                startActivity(new Intent(getActivity(), BaoDianActivity.class));
                break;
            case R.id.layout_share://分享
                startActivity(new Intent(getActivity(), ShareFragmentActivity.class));
                break;
        }
    }

    /**
     * Each call is a fresh request, so returning to the screen several times sends several
     * requests, and responses update the views in whatever order they arrive.
     */
    private void addData(){
        List<Param> params = CommonHttpParams.getSortParams(null);
        BcjmHttp.postAsyn(HttpUrls.getVcardUrl, params , new
                ResultCallback<ResultBean<UserBean>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure only shows a toast; the name and avatar keep what they
                        // showed before.
                        ToastUtil.toasts(getActivity(),"连接服务器失败！");
                    }

                    @Override
                    public void onResponse(ResultBean<UserBean> response) {
                        // A result of 1 is success. The loaded user replaces the one held by
                        // MyApplication, so other screens read the latest copy. Then the small
                        // avatar is loaded into the round image view with the avatar display
                        // options.
                        if (response.getResult() == 1) {
                            userBean = response.getData();
                            MyApplication.getApplication().setUserBean(userBean);
                            ImageLoader.getInstance().displayImage(userBean.getSmallavatar(),circle_avatar, ImageLoadOptions.getInstance().getAvatarOption());
                            tv_name.setText(userBean.getName());
                        } else {
                            // On failure, the server's message is shown, or a fixed text when that
                            // message is empty. userBean keeps its previous value.
                            String msg = response.getError().getMsg();
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtil.toasts(getActivity(),"获取个人信息失败！");
                            } else {
                                ToastUtil.toasts(getActivity(),msg);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
