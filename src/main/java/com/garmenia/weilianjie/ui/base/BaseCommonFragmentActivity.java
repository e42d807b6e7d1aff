/*
 * Base screen for fragment hosts. It wraps the subclass layout with a title bar or toolbar and
 * manages fragments inside the container the subclass names. On a fresh create, onCreate places
 * the subclass's default fragment. The switch methods cover three cases: a replace pushed onto the
 * back stack, a tagged replace without back stack, and a hide of one fragment while another is
 * shown or put in. Push and analytics sessions follow onResume and onPause, but no page start or
 * end is reported. Status bar tinting is off by default.
 */
package com.garmenia.weilianjie.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.normelor.base.BaseFragmentActivity;
import com.normelor.base.view.TitleBarView;
import com.garmenia.weilianjie.views.statusbar.StatusBarUtil;
import com.dianxun.linkv.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 1、控制toolbar或者titleView的显示及Fragment切换
 * 2、友盟统计
 */
public abstract class BaseCommonFragmentActivity extends BaseFragmentActivity implements IFragmentSwitcher {

    /**
     * @return 返回FragmentContainer 的布局ID
     */
    public abstract int getFragContainerId();

    /**
     * @return 返回默认的Fragment
     */
    public abstract BaseCommonFragment getDefaultFragment();

    /**
     * @return 返回默认Fragment的Tag
     */
    public abstract String getDefaultFragmentTag();

    /**
     * Set only when showTitleBar() returns true, and null otherwise.
     */
    protected TitleBarView titleBarView;

    /**
     * Set only on the toolbar path of setContentView.
     */
    protected Toolbar toolbar;

    private boolean uMengEnabled = true;
    /**
     * Read by setContentView, so it must be set before that call to drop the toolbar.
     */
    private boolean isShowToolBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTintEnabled(false);
        mStatusBarColor = getResources().getColor(R.color.colorPrimary);
        // With a tag, the default fragment replaces the container contents. Without one, it is
        // added. Neither path puts it on the back stack. A restored activity (after a rotation)
        // gets its fragments back from the fragment manager, so none is committed then.
        if (savedInstanceState == null) {
            if (getDefaultFragmentTag() != null) {
                switchToFrag(getDefaultFragment(), getDefaultFragmentTag());
            } else {
                addFrag(getDefaultFragment());
            }
        }
    }

    /**
     * Off by default, so setStatusBar runs only if a subclass turns this on before setContentView.
     */
    protected boolean tintStatusBar = false;// 是否设置状态栏样式

    @Override
    public void setContentView(int layoutResID) {
        // A title bar takes precedence over the toolbar. This one uses the black back arrow.
        if (showTitleBar()) {
            View layoutView = getLayoutInflater().inflate(R.layout.common_title_bar, null);
            titleBarView = (TitleBarView) layoutView.findViewById(R.id.titleBar);
            getLayoutInflater().inflate(R.layout.common_line, null);
            titleBarView.getCenterTitle().setTextColor(getResources().getColor(com.normelor.base.R.color.white));
            titleBarView.setBtnLeft(R.drawable.btn_back_black);
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseCommonFragmentActivity.this.finish();
                }
            });
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 0, 0, 0);
            layout.addView(layoutView);
            layout.addView(getLayoutInflater().inflate(layoutResID, null), params);
            super.setContentView(layout);
        } else if (isShowToolBar()) {
            View layoutView = getLayoutInflater().inflate(R.layout.toolbar, null);
            getLayoutInflater().inflate(R.layout.common_line, null);
            toolbar = (Toolbar) layoutView.findViewById(R.id.toolbar);
            // Default title. The up arrow enabled next is handled by onOptionsItemSelected, which
            // finishes the screen.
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

        //在setcontent view之后
        if (isTintStatusBar()) {
            setStatusBar();
        }

    }

    protected void setStatusBar() {
        // Fills the status bar with the primary color, without passing mAlpha.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
    }

    protected int mAlpha = 20;//透明值
    protected int mStatusBarColor; //状态栏颜色

    /**
     * 第一次添加Fragment
     */
    @Override
    public void addFrag(BaseCommonFragment frag) {
        // A null fragment is ignored. The fragment is added without a tag and without a back-stack
        // entry, so back does not remove it.
        if (frag != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(getFragContainerId(), frag);
            transaction.commit();
        }
    }

    /**
     * fragment切换，互相替换，非隐藏显示 。最后一个Fragment不保留
     */
    @Override
    public void switchToFrag(BaseCommonFragment frag) {

        if (frag != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Whether or not the fragment is already added, it replaces everything in the
            // container and the change is pushed on the back stack, so back brings the previous
            // fragment back.
            if (!frag.isAdded()) {
                transaction.replace(getFragContainerId(), frag);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss commits even after the activity state is saved, where
                // commit would throw. Such a change may be lost if the activity is later restored.
                transaction.commitAllowingStateLoss();
            } else {
                transaction.replace(getFragContainerId(), frag);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * fragment切换，指定Tag。最后一个Fragment不保留
     */
    @Override
    public void switchToFrag(BaseCommonFragment frag, String tag) {

        if (frag != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Replaces the container contents under the tag, so the fragment can later be found by
            // it. No back-stack entry is made, and commit throws if the state has already been
            // saved.
            transaction.replace(getFragContainerId(), frag, tag);
            transaction.commit();
        }
    }

    /**
     * fragment切换，隐藏显示，不是互相替换。最后一个Fragment保留
     */
    @Override
    public void switchToFrag(BaseCommonFragment from, BaseCommonFragment to) {
        // Passing the same fragment as both arguments does nothing.
        if (from != to) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // When to is not yet added, replace takes every fragment out of the container, from
            // included. When to is already added, from is only hidden and to shown, and both stay
            // attached. Neither path uses the back stack.
            if (!to.isAdded()) {
                transaction.hide(from).replace(getFragContainerId(), to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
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

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        if (isuMengEnabled()) {

            // Only the session calls are made here, with no page start or end.
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (isuMengEnabled()) {
            MobclickAgent.onPause(this);

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and gives the exit a slide-in-left, slide-out-right
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes the screen for the up arrow enabled on the toolbar path.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return 是否是显示默认的titleBar
     */
    protected boolean showTitleBar() {
        return false;
    }

    public boolean isTintStatusBar() {
        return tintStatusBar;
    }

    public void setTintStatusBar(boolean tintStatusBar) {
        this.tintStatusBar = tintStatusBar;
    }
}
