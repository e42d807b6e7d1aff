/*
 * Base fragment that inflates a subclass layout, can wrap it under a shared title bar, and routes
 * clicks through one method. onCreateView inflates getLayoutId into baseView and builds the title
 * bar only when showTitleBar returns true. It then calls initView before returning the root.
 * Registering this fragment as a view's listener sends each click on to click.
 */
package com.garmenia.weilianjie.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.normelor.base.view.TitleBarView;
import com.dianxun.linkv.R;

/**
 * 1、控制titleView的显示
 * 2、点击事件统一交给click处理
 */
public abstract class BaseCommonFragment extends Fragment implements View.OnClickListener {

    /**
     * The getLayoutId() layout, without the title bar.
     */
    protected View baseView;

    /**
     * Null unless showTitleBar returns true.
     */
    protected TitleBarView titleBarView;

    /**
     * The hosting activity, captured on each onCreateView.
     */
    protected Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with no parent, so the layout root's own layout params are dropped. The wrapper
        // below supplies MATCH_PARENT params explicitly.
        baseView = inflater.inflate(getLayoutId(), null);
        View rootView = baseView;
        // Like BaseCommonAcitivty: the title bar on top and the layout under it in a vertical
        // LinearLayout.
        if (showTitleBar()) {
            View titleView = inflater.inflate(R.layout.common_title_bar, null);
            titleBarView = (TitleBarView) titleView.findViewById(R.id.titleBar);
            titleBarView.getCenterTitle().setTextColor(getResources().getColor(com.normelor.base.R.color.white));
            LinearLayout layout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(titleView);
            // Both dimensions match the parent, so in the vertical layout the content fills the
            // height left under the title bar.
            layout.addView(baseView, params);
            rootView = layout;
        }
        // Views exist before onResume, which subclasses use.
        initView();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        click(v);
    }

    /**
     * @return 是否是显示默认的titleBar
     */
    protected boolean showTitleBar() {
        // The default is no title bar, so the root returned is baseView itself.
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void click(View v);
}
