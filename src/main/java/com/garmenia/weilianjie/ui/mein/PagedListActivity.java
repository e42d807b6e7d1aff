/*
 * Base for paged lists: a pull-to-refresh list that loads page 1 and appends the next page when
 * AutoLoadListView asks for more. Subclasses give the url, the texts, and an adapter over the
 * shared datas list. Every request posts the current page number and parses the "list" array into
 * the row type taken from the subclass's type argument. page is raised before a load-more request
 * and lowered again if that request fails.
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
import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.util.ToastUtil;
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

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 类描述：分页列表（消息通知、分享），下拉刷新、滑到底部加载下一页
 */
public abstract class PagedListActivity<T> extends BaseCommonAcitivty {

    private LinearLayout ll_empty;
    private TextView tv_empty;

    public SwipeRefreshLayout refreshLayout;
    private AutoLoadListView listView;

    private CommonAdapter<T> adapter;
    /**
     * Shared with the adapter. Page 1 clears it and later pages append to it, always in place.
     */
    private List<T> datas = new ArrayList<>();

    /**
     * 1-based page number of the latest request, set back to 1 by each refresh.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setText(getEmptyText());

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView) findViewById(R.id.listView);

        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setBackgroundResource(com.normelor.base.R.color.gray_bg);

        int dividerHeight = DensityUtil.dipToPixels(this, 8);
        listView.setDivider(getResources().getDrawable(com.normelor.base.R.color.gray_bg));
        listView.setDividerHeight(dividerHeight);
        // Each load-more asks for the page after the current one. From page 2, the next request
        // sends page=3.
        listView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                page++;
                addList();
            }
        });

        // datas is passed in before any load, so the adapter and this class hold the same list.
        adapter = createAdapter(datas);
        listView.setAdapter(adapter);

        // The first load runs once after layout, through the same listener a pull uses, so page
        // starts at 1.
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        refreshLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        refreshLayout.setRefreshing(true);
                        onRefreshListener.onRefresh();
                    }
                });
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle(getTitleText());
        }
    }

    @Override
    protected void click(View v) {

    }

    private void addList() {
        List<Param> params = new ArrayList<>();
        // Sent as text, for example "2" for the second page.
        params.add(new Param("page", "" + page));

        BcjmHttp.postAsyn(getListUrl(), CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Undoes the load-more increment so the next load-more retries the same
                        // page. Page 1 is never lowered to 0.
                        if (page > 1) page--;
                        ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response.getResult() == 1) {
                            // The row-type lookup below reads the generic superclass of the
                            // running class. So that class must directly extend PagedListActivity
                            // with a concrete type argument, as NotifyListActivity does with
                            // NotifyBean.
                            JsonObject jsonObject = response.getData();
                            // the row type is the subclass's type argument
                            List<T> list = new Gson().fromJson(jsonObject.get("list").getAsJsonArray(),
                                    TypeToken.getParameterized(List.class,
                                            ((ParameterizedType) PagedListActivity.this.getClass().getGenericSuperclass())
                                                    .getActualTypeArguments()[0]).getType());
                            // For example, page 3 returning [] leaves the empty hint as it was and
                            // keeps the rows. Only an empty page 1 shows the hint.
                            if (list != null && list.size() > 0) {
                                ll_empty.setVisibility(View.GONE);
                            } else if (page == 1) {
                                ll_empty.setVisibility(View.VISIBLE);
                            }

                            // Page 1 replaces the rows, and later pages append to them.
                            if (page == 1) {
                                datas.clear();
                            }
                            datas.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A failed result steps page back, just as a network error does.
                            if (page > 1) page--;
                            String errorMsg = response.getError().getMsg();
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.toasts(getApplicationContext(), getFailText());
                            } else {
                                ToastUtil.toasts(getApplicationContext(), errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both indicators are reset here because the same request serves both
                        // refresh and load-more.
                        refreshLayout.setRefreshing(false);
                        listView.setLoadComplete();
                    }
                });
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Every refresh starts again from page 1, and its response clears datas before adding
            // rows.
            page = 1;
            addList();
        }
    };

    /**
     * Url posted for every page.
     */
    protected abstract String getListUrl();

    protected abstract String getTitleText();

    protected abstract String getEmptyText();

    protected abstract String getFailText();

    /**
     * Called once in initView with the datas list the adapter must show.
     */
    protected abstract CommonAdapter<T> createAdapter(List<T> datas);
}
