/*
 * Shows the project submission home screen: figures from the server, a looping ad banner that
 * turns by itself, and a button that opens ProjectAddActivity. Every onResume calls addData. It
 * posts to the home page data URL and, on success, fills the three text views and stores income in
 * MyApplication's cash field. If ads came back, it hands them to initBanner, which rebuilds the
 * pager and starts runnable to advance the banner every 4000 ms through mHandler. A touch on the
 * banner pauses that loop through onSlideStart and resumes it through onSlideEnd, and onPause
 * stops it.
 */
package com.garmenia.weilianjie.ui.main;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.adapter.AdViewPageAdapter;
import com.garmenia.weilianjie.bean.Advertise;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonFragment;
import com.garmenia.weilianjie.ui.project.ProjectAddActivity;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.views.looppager.CirclePageIndicator;
import com.garmenia.weilianjie.views.looppager.LoopViewPager;
import com.garmenia.weilianjie.views.looppager.SpeedScroller;
import com.dianxun.linkv.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Request;

/**
 * 项目提交
 * */
public class InputFragment extends BaseCommonFragment {
    private Button btn_confirm;
    private LoopViewPager mBannerPager;
    private CirclePageIndicator mIndicator;
    private RelativeLayout banner_layout;
    private AdViewPageAdapter imageAdapter;
    /**
     * Bound to the thread that creates the fragment. Every delayed task here goes through this one
     * handler, so clearing it stops them all.
     */
    private Handler mHandler=new Handler();
    private List<Advertise> mBanners;
    private LinearLayout layout_cash,layout_shangji,layout_measure;
    private TextView tv_money,tv_shangji,tv_measure;

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input;
    }

    @Override
    public void onResume() {
        super.onResume();
        addData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner stops turning while the screen is away; onResume loads it again, and
        // initBanner starts it again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initView() {
        titleBarView.getLeftBtn().setVisibility(View.GONE);
        titleBarView.setTitleText(getResources().getString(com.normelor.base.R.string.app_name));
        banner_layout = (RelativeLayout) baseView.findViewById(R.id.banner_layout);
        mBannerPager = (LoopViewPager) baseView.findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator) baseView.findViewById(R.id.indicator);
        layout_cash = (LinearLayout)baseView.findViewById(R.id.layout_cash);
        tv_money = (TextView)baseView.findViewById(R.id.tv_money);
        layout_shangji = (LinearLayout)baseView.findViewById(R.id.layout_shangji);
        tv_shangji = (TextView)baseView.findViewById(R.id.tv_shangji);
        layout_measure = (LinearLayout)baseView.findViewById(R.id.layout_measure);
        tv_measure = (TextView)baseView.findViewById(R.id.tv_measure);
        btn_confirm = (Button) baseView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        mBannerPager.setOnTouchListener(onTouchListener);
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            case R.id.btn_confirm:
                startActivity(new Intent(getActivity(),ProjectAddActivity.class));
                break;
            default:
                break;
        }
    }

    private void addData(){
        List<Param> params = CommonHttpParams.getSortParams(null);
        BcjmHttp.postAsyn(HttpUrls.homePageDataUrl, params , new
                ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A screen already left has nothing to show.
                        if (getActivity() == null) {
                            return;
                        }
                        ToastUtil.toasts(getActivity(),"连接服务器失败！");
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A result of 1 is success. Anything else shows the server's error
                        // message, or a fixed text when that message is empty.
                        if (response.getResult() == 1) {
                            JsonObject resultObj = response.getData();
                            JsonArray arr = resultObj.getAsJsonArray("advertise");
                            tv_shangji.setText(resultObj.get("business").getAsString());
                            // The doubles are turned into text by string concatenation, so 100
                            // reads "100.0" and 12.5 reads "12.5".
                            tv_measure.setText(""+resultObj.get("preincome").getAsDouble());
                            tv_money.setText(""+resultObj.get("income").getAsDouble());
                            // Shared with MeinFragment, which shows this value as the balance in
                            // its own onResume.
                            MyApplication.getApplication().cash = resultObj.get("income").getAsDouble();
                            // With no ads, the banner keeps what it last showed and no new turning
                            // is started.
                            if (arr != null&&arr.size()>0){
                                mBanners =  new Gson().fromJson(arr,new TypeToken<List<Advertise>>(){}.getType());
                                initBanner();
                            }
                        } else {
                            String msg = response.getError().getMsg();
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtil.toasts(getActivity(),"获取数据失败！");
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

    /**
     * Does nothing for a null or empty list. It clears any pending turn first, so repeated loads
     * on each onResume never leave two loops posting runnable. The setup itself runs as a posted
     * task and returns early if the fragment has lost its activity by then.
     */
    private void initBanner(){
        if (mBanners!=null&&mBanners.size()>0) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    imageAdapter = new AdViewPageAdapter(getActivity(), mBanners);
                    mBannerPager.setAdapter(imageAdapter);
                    // Keeps every banner page alive instead of rebuilding pages while looping.
                    mBannerPager.setOffscreenPageLimit(mBanners.size());
                    mIndicator.setViewPager(mBannerPager);
                    mIndicator.setFillColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mIndicator.setCurrentItem(0);
                    // A single banner neither gets the slower scroller nor turns by itself.
                    if (mBanners.size() > 1) {
                        controlViewPagerSpeed(mBannerPager);
                        mHandler.postDelayed(runnable, 4000);
                    }
                }
            });
        }
    }

    /**
     * True while a finger is on the banner; runnable skips the turn while it is set.
     */
    private volatile boolean isSlide = false;

    /**
     * Moves one page forward and reschedules itself 4000 ms later, even when it skips because of a
     * touch or a missing adapter. With three banners, item 2 moves to 3 with animation. Item 3
     * fails the bound, since 4 > 3, and jumps to item 1 without animation.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isSlide&&imageAdapter!=null) {
                int currentItem = mBannerPager.getCurrentItem();
                if ((currentItem + 1) > mBanners.size()) {
                    mBannerPager.setCurrentItem(1, false);
                } else {
                    mBannerPager.setCurrentItem(currentItem + 1, true);
                }
            }
            mHandler.postDelayed(runnable, 4000);
        }
    };


    /**
     * Returns false so the pager still receives every event and can be swiped by hand. Both
     * ACTION_DOWN and ACTION_MOVE pause the loop, and lifting or cancelling the touch restarts it.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onSlideStart();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onSlideEnd();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onSlideStart();
                    break;
            }
            return false;
        }
    };

    public void onSlideStart(){
        isSlide = true;
        mHandler.removeCallbacks(runnable);
    }
    /**
     * The first turn after a touch comes a full 4000 ms after the finger lifts.
     */
    public void onSlideEnd(){
        isSlide = false;
        mHandler.postDelayed(runnable,4000);
    }

    // Swaps the pager's internal scroller to control the page switch duration
    private void controlViewPagerSpeed(ViewPager viewPager) {
        // The field is private, so it is reached by reflection and given a SpeedScroller set to
        // 300 with a linear interpolator. If lookup or assignment fails, the error is only printed
        // and the pager keeps its own scroller.
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            SpeedScroller mScroller = new SpeedScroller(getActivity(),new LinearInterpolator());
            mScroller.setmDuration(300);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
