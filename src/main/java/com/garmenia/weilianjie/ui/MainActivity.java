/*
 * Hosts the three main tabs in one content container and switches between them from a radio group.
 * Each tab fragment is added once and afterwards only hidden or shown through switchToFrag, with
 * currFragment tracking the visible one. Home is handed to the base class through
 * getDefaultFragment and the "home" tag. A static instance lets other code call gotoHome, which
 * checks the home button at once or defers that until onResume while paused. Creation also starts
 * BackgroundService and uploads app info.
 */
package com.garmenia.weilianjie.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.garmenia.weilianjie.service.BackgroundService;
import com.garmenia.weilianjie.ui.base.BaseCommonFragment;
import com.garmenia.weilianjie.ui.base.BaseCommonFragmentActivity;
import com.garmenia.weilianjie.ui.main.HomeFragment;
import com.garmenia.weilianjie.ui.main.InputFragment;
import com.garmenia.weilianjie.ui.main.MeinFragment;
import com.garmenia.weilianjie.utils.LoginUtils;
import com.dianxun.linkv.R;

/**
 * 主页：项目进度、项目提交、个人中心三个tab
 */
public class MainActivity extends BaseCommonFragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so a
     * newer instance created before the old one is destroyed keeps its reference.
     */
    public static MainActivity instance;

    private RadioGroup rg_tab;

    /**
     * Fresh fragments are built with every activity. On restore, onCreate replaces them with the
     * ones the fragment manager kept.
     */
    private BaseCommonFragment homeFragment = new HomeFragment();
    private BaseCommonFragment inputFragment = new InputFragment();
    private BaseCommonFragment meinFragment = new MeinFragment();
    /**
     * The tab shown now. switchTab passes it to switchToFrag as the one to hide.
     */
    private BaseCommonFragment currFragment = homeFragment;

    /**
     * True between onResume and onPause.
     */
    private boolean isActive = false;
    // gotoHome while paused waits for onResume: a commit after the state is saved would throw.
    private boolean gotoHomePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setContentView(R.layout.activity_main);
        instance = this;
        // Every tab is added once (hidden), so switchToFrag(from, to) only hides and shows: no tab
        // is detached while its requests are still running. A restored activity has its tabs back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, inputFragment, "input").hide(inputFragment)
                    .add(R.id.fl_content, meinFragment, "mein").hide(meinFragment)
                    .commit();
        } else {
            // Restored fragments are found by the same tags used when adding them, and the visible
            // tab is reset to home.
            homeFragment = currFragment = (BaseCommonFragment) getSupportFragmentManager().findFragmentByTag(getDefaultFragmentTag());
            inputFragment = (BaseCommonFragment) getSupportFragmentManager().findFragmentByTag("input");
            meinFragment = (BaseCommonFragment) getSupportFragmentManager().findFragmentByTag("mein");
        }
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        // Checking a radio button, by touch or through rg_tab.check, drives every tab switch.
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the three buttons are ignored.
                switch (checkedId) {
                    case R.id.rb_home:
                        switchTab(homeFragment);
                        break;
                    case R.id.rb_input:
                        switchTab(inputFragment);
                        break;
                    case R.id.rb_mine:
                        switchTab(meinFragment);
                        break;
                }
            }
        });
        // Runs on every onCreate, including after a restore.
        startService(new Intent(this, BackgroundService.class));
        LoginUtils.upLoadAppInfo(this);
    }

    /**
     * switchToFrag must get the fragment shown at the moment, so currFragment is updated only
     * after the call.
     */
    private void switchTab(BaseCommonFragment to) {
        switchToFrag(currFragment, to);
        currFragment = to;
    }

    public void gotoHome() {
        if (isActive) {
            // If home is already checked, check fires no change and nothing switches.
            rg_tab.check(R.id.rb_home);
        } else {
            gotoHomePending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (gotoHomePending) {
            // The flag is cleared first so that one deferred request is replayed once, not on
            // every resume.
            gotoHomePending = false;
            rg_tab.check(R.id.rb_home);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume, gotoHome only records a pending switch.
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public int getFragContainerId() {
        return R.id.fl_content;
    }

    @Override
    public BaseCommonFragment getDefaultFragment() {
        return homeFragment;
    }

    @Override
    public String getDefaultFragmentTag() {
        return "home";
    }
}
