/*
 * Searches projects by a keyword typed into a toolbar SearchView and shows the hits as a paged
 * list with pull-to-refresh and load-more. Submitting or editing the query stores it in searchKey
 * and restarts at page 1, and load-more raises page; each path calls addData, which posts page and
 * key and fills the list behind the adapter. No request is made on layout: the first one comes
 * from the SearchView or a pull. Each callback keeps the page and key it was sent with, drops
 * answers to a key that has since changed, and replaces the list on page 1 while appending later
 * pages.
 */
package com.garmenia.weilianjie.ui.project;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.adapter.ProjectListAdapter;
import com.garmenia.weilianjie.bean.Project;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.views.AutoLoadListView;
import com.dianxun.linkv.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 项目搜索Activity
 */
public class ProjectSearchActivity extends BaseCommonAcitivty {

    public SwipeRefreshLayout refreshLayout;
    private AutoLoadListView listView;
    private LinearLayout ll_empty;
    private List<Project> list;
    private ProjectListAdapter adapter;
    private SearchView.SearchAutoComplete searchAutoComplete;
    private SearchView searchView;
    /**
     * 1-based number of the latest requested page, reset by a refresh, raised by load-more and
     * stepped back when that load-more fails.
     */
    private int page = 1;
    /**
     * Latest text from the SearchView, sent as "key"; null until the first query callback.
     */
    private String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns on the toolbar that initTitleView titles.
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proj_search);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        list = new ArrayList<>();
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView) findViewById(R.id.listView);
        //刷新
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setDistanceToTriggerSync(200);//设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setBackgroundResource(com.normelor.base.R.color.gray_bg);
        // 8 dp in pixels, used as padding on all four sides and as the gap between rows.
        int padding = DensityUtil.dipToPixels(this, 8);
        listView.setPadding(padding, padding, padding, padding);
        listView.setDivider(getResources().getDrawable(com.normelor.base.R.color.transparent));
        listView.setDividerHeight(padding);
        listView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                page++;
                addData();
            }
        });
        //Adapter
        adapter = new ProjectListAdapter(this, list, ProjectFragment.TYPE_ALL);
        listView.setAdapter(adapter);
        // This listener only removes itself, so nothing loads until a query or a pull arrives.
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate搜索Menu
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        // Opens the search box expanded as soon as the menu is built.
        searchView.setIconified(false);//设置SearchView处于展开状态，该属性和：android:iconifiedByDefault相反
        searchView.setIconifiedByDefault(true);
        //设置搜索输入框样式
        int editViewId = getResources().getIdentifier("search_src_text", "id", this.getPackageName());
        SearchView.SearchAutoComplete mEdit = (SearchView.SearchAutoComplete) searchView.findViewById(editViewId);
        if (mEdit != null) {
            mEdit.setBackgroundResource(R.drawable.select_search_edit_text_bg);
            mEdit.setHintTextColor(getResources().getColor(com.normelor.base.R.color.gray));
            mEdit.setTextColor(getResources().getColor(com.normelor.base.R.color.black));
            mEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mEdit.setHint("搜索关键字");
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting stores the query and reloads from page 1.
                searchKey = query;
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change also reloads page 1, so each keystroke sends a request; addData
                // drops answers for keys typed over.
                searchKey = newText;
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.toasts(ProjectSearchActivity.this, "=================");
            }
        });
        // Returning true has the menu displayed.
        return true;
    }

    /**
     * Menu选择操作
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置标题
     */
    @Override
    protected void initTitleView() {
        // The title is set only when the toolbar is on, which onCreate arranges before calling
        // this.
        if (isShowToolBar()) {
            toolbar.setTitle("搜索");
        }
    }

    @Override
    protected void click(View v) {

    }

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Page 1 makes the answer clear the list before adding rows.
            page = 1;
            addData();
        }
    };


    /**
     * Posts the current page and searchKey. Page 1 replaces the results and later pages are
     * appended. An answer for a key that is no longer the search box's is dropped.
     */
    private void addData() {
        // Page and key are captured because typing, a refresh or a load-more may change both
        // before the callback runs.
        final int reqPage = page;
        final String reqKey = searchKey;
        List<Param> param = new ArrayList<>();
        param.add(new Param("page", page + ""));
        // searchKey is still null here when a pull comes before any query.
        param.add(new Param("key", searchKey));
        List<Param> params = CommonHttpParams.getSortParams(param);
        BcjmHttp.postAsyn(HttpUrls.businessSearchUrl, params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed load-more leaves the page where it was, so the next one asks for it again.
                if (reqPage > 1 && reqPage == page) {
                    // E.g. load-more raised page to 3 and failed: page returns to 2 and the next
                    // load-more asks for 3 again; a page already reset to 1 is left alone.
                    page--;
                }
                ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // TextUtils.equals counts two nulls as equal, so a pull before any query is still
                // shown. E.g. typing "ab" then "abc" sends two requests, and the "ab" answer is
                // discarded whenever it arrives.
                if (!TextUtils.equals(reqKey, searchKey)) {
                    return;
                }
                if (response.getResult() == 1) {
                    // The page is the one this request asked for: the page field may have moved on.
                    if (reqPage == 1) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    JsonArray arr = response.getData().getAsJsonArray("list");
                    // A non-empty page hides the placeholder and appends its rows.
                    if (arr != null && arr.size() > 0) {
                        ll_empty.setVisibility(View.GONE);
                        List<Project> projects = new Gson().fromJson(arr, new TypeToken<List<Project>>() {
                        }.getType());
                        list.addAll(projects);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows ll_empty, and an empty later page only tells
                        // the user there is no more.
                        if (reqPage == 1) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.toasts(getApplicationContext(), "没有更多数据");
                        }
                    }
                } else {
                    String errorMsg = response.getError().getMsg();
                    // Falls back to a generic message when the server sends no text.
                    if (TextUtils.isEmpty(errorMsg)) {
                        ToastUtil.toasts(getApplicationContext(), "获取数据失败！");
                    } else {
                        ToastUtil.toasts(getApplicationContext(), errorMsg);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                stopRefresh();
            }
        });
    }

    private void stopRefresh() {
        // The Handler is bound to the calling thread's looper and resets the list's load state and
        // the spinner one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setLoadComplete();
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }
}
