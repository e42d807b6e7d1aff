/*
 * Base screen that wraps each subclass layout with a title bar or a toolbar, tints the status bar,
 * and ties push and analytics calls to the lifecycle. setContentView picks the wrapper from
 * showTitleBar() first and isShowToolBar second, so subclasses must settle both before calling it.
 * It then calls setStatusBar when tinting is on. All subclasses share a lazily built loading
 * dialog, a popup window dropped on every pause, and a slide animation on back.
 */
package com.garmenia.weilianjie.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.normelor.base.BaseActivity;
import com.normelor.base.view.TitleBarView;
import com.garmenia.weilianjie.utils.DialogUtil;
import com.garmenia.weilianjie.views.statusbar.StatusBarUtil;
import com.dianxun.linkv.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 1、控制toolbar或者titleView的显示作用
 * 2、友盟统计
 */
public abstract class BaseCommonAcitivty extends BaseActivity {

    /**
     * Set only when showTitleBar() returns true, and null otherwise.
     */
    protected TitleBarView titleBarView;

    /**
     * Set only on the toolbar path of setContentView. It is null when the title bar takes
     * precedence or both are off.
     */
    protected Toolbar toolbar;

    /**
     * When true, onResume and onPause report page start, page end and session resume and pause to
     * the analytics library.
     */
    private boolean uMengEnabled = true;
    private boolean isShowToolBar = true;// toolbar
    protected int mAlpha = 20;// 状态栏透明值
    /**
     * Read by setContentView, so it must be set before that call to take effect.
     */
    protected boolean tintStatusBar = true;// 是否全局使用沉浸式状态栏样式

    /**
     * Subclasses may keep a popup here. onPause dismisses it and drops the reference, so it must
     * be rebuilt after each pause.
     */
    protected PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStatusBarTintEnabled(false);
        super.onCreate(savedInstanceState);
        // Filled after super.onCreate. setStatusBar here reads the color resource directly rather
        // than this field.
        mStatusBarColor = getResources().getColor(R.color.colorPrimary);
    }

    protected int mStatusBarColor; //状态栏颜色

    @Override
    public void setContentView(int layoutResID) {
        // A title bar takes precedence over a toolbar. With neither, the layout is set unwrapped.
        if (showTitleBar()) {
            View titleView = getLayoutInflater().inflate(R.layout.common_title_bar, null);
            getLayoutInflater().inflate(R.layout.common_line, null);
            titleBarView = (TitleBarView) titleView.findViewById(R.id.titleBar);
            titleBarView.getCenterTitle().setTextColor(getResources().getColor(com.normelor.base.R.color.white));
            titleBarView.setBtnLeft(R.drawable.btn_back_white);
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 默认返回事件
                    BaseCommonAcitivty.this.finish();
                }
            });
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 0, 0, 0);
            layout.addView(titleView);
            // The subclass layout goes below the bar in a vertical LinearLayout, with MATCH_PARENT
            // in both directions.
            layout.addView(getLayoutInflater().inflate(layoutResID, null), params);
            super.setContentView(layout);
        } else if (isShowToolBar()) {
            View layoutView = getLayoutInflater().inflate(R.layout.toolbar, null);
            getLayoutInflater().inflate(R.layout.common_line, null);
            toolbar = (Toolbar) layoutView.findViewById(R.id.toolbar);
            // Default title, which subclasses overwrite after setContentView. The up arrow enabled
            // below is handled by onOptionsItemSelected, which finishes the screen.
            toolbar.setTitle("设置");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 0, 0, 0);
            layout.addView(layoutView);
            layout.addView(getLayoutInflater().inflate(layoutResID, null), params);
            super.setContentView(layout);
        } else {
            super.setContentView(layoutResID);
        }
        // 沉浸式状态栏
        if (isTintStatusBar()) {
            // Runs after the content is set, so an override can look up views from the layout.
            setStatusBar();
        }

    }

    // 设置状态栏样式
    protected void setStatusBar() {
        // Fills the status bar with the primary color and passes mAlpha (20 by default) as its
        // alpha value.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), mAlpha);

    }

    /**
     * 显示Loading对话框
     */
    protected void showLoadingDialog(String msg) {
        // The dialog is built once and msg is used only then, so a later call with another message
        // shows the first one again.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.getCenterProgressDialog(this, msg, true);

        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏Loading对话框
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private Dialog loadingDialog;

    @Override
    protected void showToast(int strId) {
        showToast(getString(strId));
    }

    /**
     * @return 是否是显示默认的titleBar
     */
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and gives the exit a slide-in-left, slide-out-right
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
    }

    public boolean isShowToolBar() {
        return isShowToolBar;
    }

    public void setShowToolBar(boolean isShowToolBar) {
        this.isShowToolBar = isShowToolBar;
    }

    public boolean isuMengEnabled() {
        return uMengEnabled;
    }

    public void setuMengEnabled(boolean uMengEnabled) {
        this.uMengEnabled = uMengEnabled;
    }

    public boolean isTintStatusBar() {
        return tintStatusBar;
    }

    public void setTintStatusBar(boolean tintStatusBar) {
        this.tintStatusBar = tintStatusBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        if (isuMengEnabled()) {
            // Page start here pairs with page end in onPause. Both use the same simple class name,
            // so the two reports match.
            MobclickAgent.onPageStart(getClass().getSimpleName());
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (isuMengEnabled()) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
            MobclickAgent.onPause(this);

        }

        // Dismissed on every pause if showing, then set to null either way.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes the screen for the up arrow enabled on the toolbar path.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
