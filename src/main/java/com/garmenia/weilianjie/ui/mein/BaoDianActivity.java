/*
 * Shows a list of articles under an auto-rotating ad banner, and fetches both with asynchronous
 * POSTs. initHeaderView builds the banner header, and initView attaches it to the list before the
 * adapter is set. getAds fills mBanners and initBanner binds it; a Handler-driven runnable then
 * advances the banner every 4000 ms unless a touch has set isSlide. The list is paged through
 * addList using the shared page counter: pull-to-refresh resets it to 1, the list's load-more
 * callback increments it, and failed requests on later pages roll it back. The first refresh
 * starts once the first layout pass completes.
 */
package com.garmenia.weilianjie.ui.mein;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.adapter.AdViewPageAdapter;
import com.garmenia.weilianjie.adapter.BaoDianListAdapter;
import com.garmenia.weilianjie.bean.Advertise;
import com.garmenia.weilianjie.bean.BaoDian;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.views.AutoLoadListView;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class BaoDianActivity extends BaseCommonAcitivty {
    private volatile boolean isSlide = false;    //是否拖拽轮播图

    /**
     * Replaced whole by the parsed ad list in getAds; initBanner and the auto-scroll runnable read
     * its size.
     */
    private List<Advertise> mBanners = new ArrayList();
    private LoopViewPager mBannerPager;
    private CirclePageIndicator mIndicator;
    private AdViewPageAdapter imageAdapter;
    /**
     * Created on the thread that constructs the activity; carries both the banner setup post and
     * the self-repeating auto-scroll runnable, and is cleared before each banner rebuild and in
     * onDestroy.
     */
    private Handler mHandler = new Handler();
    private View headerView;
    private LinearLayout ll_empty;
    private TextView tv_empty;

    private List<BaoDian> list = new ArrayList<>();
    /**
     * 1-based page number sent to the server; refresh sets it to 1, load-more increments it before
     * requesting, and failed later pages step it back.
     */
    private int page = 1;

    public SwipeRefreshLayout refreshLayout;
    private AutoLoadListView listView;
    private BaoDianListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baodian_list);

        initTitleView();
        initView();
        // The ad request runs alongside the first list refresh, which the layout listener set up
        // in initView starts.
        getAds();
    }

    @Override
    protected void initView() {
        // The header view must exist before addHeaderView below.
        initHeaderView();
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setText("暂无赚钱宝典信息");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView) findViewById(R.id.listView);
        //下拉刷新框架
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setBackgroundResource(com.normelor.base.R.color.gray_bg);

        listView.setDivider(getResources().getDrawable(com.normelor.base.R.color.gray));
        listView.setDividerHeight(2);
        listView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // The page is advanced before the request; addList's failure paths step it back,
                // so a failed page is requested again on the next load-more.
                page++;
                addList();
            }
        });
        // Added before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(headerView);
        adapter = new BaoDianListAdapter(this, list);
        listView.setAdapter(adapter);

        // 下拉刷新必须已在页面显示后调用，才能触发
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                /**加载视图树完成回调
                 * OnglobalLayoutListener
                 */
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        /**移除视图树监听
                         * removeGlobalOnLayoutListener
                         */
                        refreshLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // setRefreshing(true) only shows the spinner and does not call the
                        // listener, so onRefresh is invoked directly to load page 1; removing the
                        // listener first keeps later layout passes from starting more loads.
                        refreshLayout.setRefreshing(true);
                        onRefreshListener.onRefresh();
                    }
                });
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_ad_headerview, null);
        mBannerPager = (LoopViewPager)headerView.findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator)headerView.findViewById(R.id.indicator);
        // Touches on the banner pause and resume auto-scroll.
        mBannerPager.setOnTouchListener(onTouchListener);
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("赚钱宝典");
        }
    }

    @Override
    protected void click(View v) {

    }

    private void addList(){
        List<Param> params = new ArrayList<>();
        params.add(new Param("page", page+""));

        BcjmHttp.postAsyn(HttpUrls.baodianListUrl,CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Undoes the increment made by loadMore so the same page is retried; page 1 stays
                // at 1.
                if (page > 1) page--;
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    // Expects data to hold a "list" array whose elements each carry all six keys
                    // read below.
                    JsonArray jsonArray = response.getData().get("list").getAsJsonArray();
                    if (jsonArray!=null&&jsonArray.size()>0){
                        // Page 1 replaces the existing rows only once non-empty data arrives, so a
                        // refresh keeps the old rows until then.
                        if(page == 1) list.clear();
                        ll_empty.setVisibility(View.GONE);
                        for(int i = 0;i<jsonArray.size();i++){
                            BaoDian baoDian = new BaoDian();
                            JsonObject object = jsonArray.get(i).getAsJsonObject();
                            baoDian.setId(object.get("id").getAsString());
                            baoDian.setTitle(object.get("title").getAsString());
                            // The server key "abstract" fills the summary field.
                            baoDian.setSummary(object.get("abstract").getAsString());
                            baoDian.setPicture(object.get("picture").getAsString());
                            baoDian.setCommentcount(object.get("commentcount").getAsInt());
                            baoDian.setUrl(object.get("url").getAsString());
                            list.add(baoDian);
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        // An empty later page leaves the rows and the empty view as they are; an
                        // empty first page clears the list and shows the empty view.
                        if (page==1){
                            list.clear();
                            adapter.notifyDataSetChanged();
                            ll_empty.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Same rollback as onError, for when the server reports a failure.
                    if (page > 1) page--;
                    String msg = response.getError().getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.toasts(getApplicationContext(), "获取资料失败！");
                    } else {
                        ToastUtil.toasts(getApplicationContext(), msg);
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, ending the pull-to-refresh spinner and the
                // load-more state so that another load can start.
                refreshLayout.setRefreshing(false);
                listView.setLoadComplete();
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Restarts from the first page; addList clears the old rows once it gets results.
            page = 1;
            addList();
        }
    };

    private void getAds(){
        List<Param> params = new ArrayList<>();

        BcjmHttp.postAsyn(HttpUrls.baodianAdUrl,CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    JsonArray jsonArray = response.getData().get("list").getAsJsonArray();
                    if (jsonArray!=null&&jsonArray.size()>0) {
                        // Gson maps each array element to an Advertise; the result replaces
                        // mBanners entirely.
                        mBanners = new Gson().fromJson(jsonArray,new TypeToken<List<Advertise>>(){}.getType());
                        initBanner();
                    }
                } else {
                    String msg = response.getError().getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.toasts(getApplicationContext(), "获取资料失败！");
                    } else {
                        ToastUtil.toasts(getApplicationContext(), msg);
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    private void initBanner() {
        if (mBanners != null && mBanners.size() > 0) {
            // Drops any earlier setup post and running auto-scroll chain so that a second call
            // does not leave two loops posting.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageAdapter = new AdViewPageAdapter(BaoDianActivity.this,mBanners);
                    mBannerPager.setAdapter(imageAdapter);
                    // Keeps every banner page alive offscreen.
                    mBannerPager.setOffscreenPageLimit(mBanners.size());
                    mIndicator.setViewPager(mBannerPager);
                    mIndicator.setFillColor(getResources().getColor(R.color.colorAccent));
                    mIndicator.setCurrentItem(0);
                    // A single banner gets no speed change and no auto-scroll.
                    if (mBanners.size() > 1) {
                        controlViewPagerSpeed(mBannerPager);     //控制viewpager的速度
                        mHandler.postDelayed(runnable, 4000);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the auto-scroll loop, which would otherwise keep reposting itself.
        mHandler.removeCallbacksAndMessages(null);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // While a drag is in progress the tick skips advancing but still reschedules.
            if (!isSlide) {
                if (imageAdapter != null) {
                    // 获取当前的item
                    int currentItem = mBannerPager.getCurrentItem();
                    // Example with 3 banners: currentItem 2 moves with animation to 3; currentItem
                    // 3 gives 4 > 3, so the pager jumps to item 1 without animation.
                    if (currentItem + 1 > mBanners.size()) {
                        // 如果大于幻灯片个数,切换到第一个。
                        mBannerPager.setCurrentItem(1, false);
                    } else {
                        mBannerPager.setCurrentItem(currentItem + 1, true);
                    }
                }
            }
            // Reschedules itself after 4000 ms whichever branch ran.
            mHandler.postDelayed(runnable, 4000);
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // DOWN and MOVE pause and UP resumes; other actions change nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onSlideStart();
                    break;
                case MotionEvent.ACTION_UP:
                    onSlideEnd();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onSlideStart();
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the pager, so swiping still works.
            return false;
        }
    };

    public void onSlideStart() {
        isSlide = true;
        // Cancels the pending tick so that no page change fires during the drag.
        mHandler.removeCallbacks(runnable);
    }

    public void onSlideEnd() {
        isSlide = false;
        // Resumes with a full 4000 ms delay after release.
        mHandler.postDelayed(runnable, 4000);
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller with a SpeedScroller that scrolls
     * linearly over 300 ms. If the field cannot be found or set, the exception is printed and the
     * pager keeps its default scroller.
     */
    private void controlViewPagerSpeed(ViewPager viewpager) {
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            SpeedScroller mScroller = new SpeedScroller(this, new LinearInterpolator());
            mScroller.setmDuration(300);
            mField.set(viewpager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
