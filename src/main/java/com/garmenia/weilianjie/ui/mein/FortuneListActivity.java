/*
 * Shows the user's fortune history as a summary header of income totals and record count above a
 * paged list, each loaded by an asynchronous POST. addHeaderData runs once from onCreate. The list
 * loads through addList, driven by a shared page counter: pull-to-refresh resets it to 1, the
 * list's load-more callback increments it, and failures on later pages roll it back. The first
 * refresh fires after the first layout pass.
 */
package com.garmenia.weilianjie.ui.mein;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.adapter.FortuneListAdapter;
import com.garmenia.weilianjie.bean.FortuneHistory;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.views.AutoLoadListView;
import com.dianxun.linkv.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class FortuneListActivity extends BaseCommonAcitivty {

    /**
     * Summary fields filled by addHeaderData from allincome, income and lastincome, in that order.
     */
    private TextView tv_count;
    private TextView tv_already;
    private TextView tv_get;

    /**
     * Shows the count of income records.
     */
    private TextView tv_num;

    private LinearLayout ll_empty;
    private TextView tv_empty;

    private List<FortuneHistory> fortuneHistories = new ArrayList<>();
    /**
     * 1-based page sent to the server; refresh sets it to 1, load-more increments it, and failed
     * later pages step it back.
     */
    private int page = 1;

    public SwipeRefreshLayout refreshLayout;
    private AutoLoadListView listView;
    private FortuneListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortunelist);

        initTitleView();
        initView();
        // The header totals load alongside the first list page, which the layout listener starts.
        addHeaderData();

    }

    @Override
    protected void initView() {
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_already = (TextView) findViewById(R.id.tv_already);
        tv_get = (TextView) findViewById(R.id.tv_get);
        tv_num = (TextView) findViewById(R.id.tv_num);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setText("您暂无财富记录");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView) findViewById(R.id.listView);
        //下拉刷新框架
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setBackgroundResource(com.normelor.base.R.color.gray_bg);

        int padding = DensityUtil.dipToPixels(this,8);
        listView.setDivider(getResources().getDrawable(com.normelor.base.R.color.gray_bg));
        listView.setDividerHeight(2);
        listView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // Advances the page before the request; addList steps it back if the request
                // fails.
                page++;
                addList();
            }
        });
        adapter = new FortuneListAdapter(this, fortuneHistories);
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
                        // listener, so onRefresh is called directly; removing the listener first
                        // makes this run once.
                        refreshLayout.setRefreshing(true);
                        onRefreshListener.onRefresh();
                    }
                });
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("财富记录");
        }
    }

    @Override
    protected void click(View v) {

    }

    private void addHeaderData(){
        List<Param> params = new ArrayList<>();
        BcjmHttp.postAsyn(HttpUrls.fortuneHeaderUrl,CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    JsonObject jsonObject = response.getData();
                    // Each of these keys must be present in data, as must "count" below.
                    double income = jsonObject.get("income").getAsDouble();
                    double allincome = jsonObject.get("allincome").getAsDouble();
                    double lastincome = jsonObject.get("lastincome").getAsDouble();
                    // Values are shown by string concatenation, so a whole amount such as 10
                    // appears as "10.0".
                    tv_count.setText(""+allincome);
                    tv_already.setText(""+income);
                    tv_get.setText(""+lastincome);
                    int num = jsonObject.get("count").getAsInt();
                    // For example, a count of 3 shows 获得收益3笔.
                    tv_num.setText("获得收益"+num+"笔");

                } else {
                    String msg = response.getError().getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.toasts(getApplicationContext(), "获取财富记录失败！");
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

    private void addList(){
        List<Param> params = new ArrayList<>();
        params.add(new Param("page", page+""));

        BcjmHttp.postAsyn(HttpUrls.fortuneListUrl,CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Undoes the load-more increment so the same page is retried; page 1 stays at 1.
                if (page > 1) page--;
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    JsonObject jsonObject = response.getData();
                    // Gson maps the "list" array directly to FortuneHistory objects.
                    List<FortuneHistory> list = new Gson().fromJson(jsonObject.get("list").getAsJsonArray(),new TypeToken<List<FortuneHistory>>(){}.getType());
                    if(list!=null&&list.size()>0){
                        ll_empty.setVisibility(View.GONE);
                    }else{
                        // An empty page after the first leaves the empty view hidden, since
                        // earlier rows remain.
                        if(page == 1){
                            ll_empty.setVisibility(View.VISIBLE);
                        }
                    }
                    // Page 1 replaces all rows, so a refresh resets the list even when it comes
                    // back empty; later pages append.
                    if(page == 1) fortuneHistories.clear();
                    fortuneHistories.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    // Same rollback as onError, for when the server reports a failure.
                    if (page > 1) page--;
                    String msg = response.getError().getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.toasts(getApplicationContext(), "获取财富记录失败！");
                    } else {
                        ToastUtil.toasts(getApplicationContext(), msg);
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, ending the spinner and the load-more state
                // so that another load can start.
                refreshLayout.setRefreshing(false);
                listView.setLoadComplete();
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Restarts from the first page; addList clears the old rows when page 1 returns.
            page = 1;
            addList();
        }
    };
}
