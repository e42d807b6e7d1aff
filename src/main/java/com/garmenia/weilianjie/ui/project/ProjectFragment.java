/*
 * Shows one category of the user's projects, chosen by the "type" argument, as a paged list with
 * pull-to-refresh and load-more. The first layout pass, each pull, each resume after the first and
 * each load-more set page and call addData, which posts page and type and fills the list behind
 * the adapter. An answer for page 1 clears the list and rewrites the yellow total count, and later
 * pages are appended. Since requests can overlap on the shared page field, each callback works
 * from the page it was sent with. stopRefresh resets both progress indicators a second after a
 * request finishes.
 */
package com.garmenia.weilianjie.ui.project;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.adapter.ProjectListAdapter;
import com.garmenia.weilianjie.bean.Project;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonFragment;
import com.garmenia.weilianjie.ui.mein.NewsDetailWebActivity;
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
 * 项目Fragment
 */
public class ProjectFragment extends BaseCommonFragment {

    private TextView tv_projnum;
    private Button btn_regist;
    private TextView tv_empty_other;
    private LinearLayout ll_empty;
    private TextView tv_more;
    public SwipeRefreshLayout refreshLayout;
    private AutoLoadListView listView;
    private ProjectListAdapter adapter;
    /**
     * Turned false by the first onResume, so only later resumes reload; the first load comes from
     * the layout listener in initView.
     */
    private boolean isFirst = true;
    private List<Project> list;
    /**
     * 1-based number of the latest requested page: reset to 1 by a refresh, raised by load-more
     * and stepped back when that load-more fails.
     */
    private int page = 1;
    /**
     * One of the TYPE_ values below; read from the arguments, sent as the "type" parameter and
     * handed to the adapter.
     */
    private int type = TYPE_ALL;
    /**
     * Besides being sent to the server, TYPE_ALL selects the ll_empty placeholder where the other
     * types use tv_empty_other.
     */
    public final static int TYPE_ALL = 0;
    public final static int TYPE_SH = 1;
    public final static int TYPE_PF = 2;
    public final static int TYPE_RZ = 3;
    public final static int TYPE_END = 4;
    /**
     * Prefix of the total line; its length marks where the yellow span over the number begins.
     */
    private String projString;
    /**
     * Stays null for TYPE_ALL, which never shows tv_empty_other.
     */
    private String emptyString;

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project;
    }

    @Override
    protected void initView() {
        // Arguments must be set before the view is built; a Bundle without "type" gives 0, which
        // is TYPE_ALL.
        type = getArguments().getInt("type");
        if (type == TYPE_ALL) {//全部的项目
            projString = "您的项目总数: ";
        } else if (type == TYPE_SH) {//审核中
            projString = "您审核中的项目总数: ";
            emptyString = "暂无审核中的项目哦!";
        } else if (type == TYPE_PF) {//批复
            projString = "您批复中的项目总数: ";
            emptyString = "暂无批复中的项目哦!";
        } else if (type == TYPE_RZ) {//融资
            projString = "您融资中的项目总数: ";
            emptyString = "暂无融资中的项目哦!";
        } else if (type == TYPE_END) {//结束
            projString = "您终止的项目总数: ";
            emptyString = "暂无已终止的项目哦!";
        }
        // The same list object goes to the adapter below and is only cleared and appended to
        // afterwards, never reassigned.
        list = new ArrayList<>();
        tv_projnum = (TextView) baseView.findViewById(R.id.tv_proj_num);
        ll_empty = (LinearLayout) baseView.findViewById(R.id.ll_empty);
        tv_empty_other = (TextView) baseView.findViewById(R.id.tv_empty_other);
        tv_empty_other.setText(emptyString);
        tv_more = (TextView) baseView.findViewById(R.id.tv_more);
        btn_regist = (Button) baseView.findViewById(R.id.btn_regist);
        tv_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_more.getPaint().setAntiAlias(true);//抗锯齿
        refreshLayout = (SwipeRefreshLayout) baseView.findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView) baseView.findViewById(R.id.listView);
        //刷新
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setDistanceToTriggerSync(200);//设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setBackgroundResource(com.normelor.base.R.color.gray_bg);
        // 8 dp in pixels, used as the row gap through a transparent divider.
        final int dividerHeight = DensityUtil.dipToPixels(getActivity(), 8);
        listView.setPadding(0, 0, 0, 0);
        listView.setDivider(getResources().getDrawable(com.normelor.base.R.color.transparent));
        listView.setDividerHeight(dividerHeight);
        listView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // The page is raised before the request; onError steps it back if this page fails.
                page++;
                addData();
            }
        });
        //Adapter
        adapter = new ProjectListAdapter(getActivity(), list, type);
        listView.setAdapter(adapter);
        // Fires once after the first layout pass, since the listener removes itself, and starts
        // the initial page-1 load with the spinner showing.
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        });
        btn_regist.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because the layout listener already starts that load; every
        // later return to the fragment reloads from page 1.
        if (!isFirst) {
            refreshLayout.setRefreshing(true);
            onRefreshListener.onRefresh();
        }
        isFirst = false;
    }

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Page 1 makes the answer replace the list and the total rather than append.
            page = 1;
            addData();
        }
    };

    private void addData() {
        // Captured because a refresh or load-more may change page before this request's callback
        // runs.
        final int reqPage = page;
        List<Param> param = new ArrayList<>();
        param.add(new Param("page", page + ""));
        param.add(new Param("type", type + ""));
        // What gets posted is the list returned by CommonHttpParams.getSortParams.
        List<Param> params = CommonHttpParams.getSortParams(param);
        BcjmHttp.postAsyn(HttpUrls.businessListUrl, params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A screen already left has nothing to show.
                if (getActivity() == null) {
                    return;
                }
                // A failed load-more leaves the page where it was, so the next one asks for it again.
                if (reqPage > 1 && reqPage == page) {
                    // E.g. load-more raised page to 3 and the request failed: page goes back to 2
                    // and the next load-more asks for 3 again. If a refresh has meanwhile reset
                    // page to 1, it is left alone.
                    page--;
                }
                ToastUtil.toasts(getActivity(), "连接服务器失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // Callbacks that arrive after the fragment has lost its activity are dropped;
                // getResources and the toasts below need it attached.
                if (getActivity() == null) {
                    return;
                }
                // A result of 1 counts as success; any other value shows the server's message.
                if (response.getResult() == 1) {
                    JsonObject resultObj = response.getData();
                    // The page is the one this request asked for: a refresh or load-more may have
                    // moved the page field on.
                    if (reqPage == 1) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        // num is the server's total for this category, not the row count of this
                        // page. E.g. for the 8-character TYPE_ALL prefix and num 12, the span
                        // covers 8 to 10, so only "12" turns yellow.
                        int num = resultObj.get("num").getAsInt();
                        SpannableString spannableString = new SpannableString(projString + "" + num);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(com.normelor.base.R.color.yellow));
                        spannableString.setSpan(colorSpan, projString.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_projnum.setText(spannableString);
                    }
                    JsonArray arr = resultObj.getAsJsonArray("list");
                    // Any non-empty page hides both placeholders and appends its rows.
                    if (arr != null && arr.size() > 0) {
                        ll_empty.setVisibility(View.GONE);
                        tv_empty_other.setVisibility(View.GONE);
                        List<Project> projects = new Gson().fromJson(arr, new TypeToken<List<Project>>() {
                        }.getType());
                        list.addAll(projects);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page means the category has no projects: TYPE_ALL shows
                        // ll_empty, the others show their emptyString text.
                        if (reqPage == 1) {
                            if (type == TYPE_ALL) {
                                ll_empty.setVisibility(View.VISIBLE);
                                tv_empty_other.setVisibility(View.GONE);
                            } else {
                                ll_empty.setVisibility(View.GONE);
                                tv_empty_other.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty later page ends the list; page keeps that page's number.
                            ToastUtil.toasts(getActivity(), "没有更多数据");
                        }
                    }
                } else {
                    String errorMsg = response.getError().getMsg();
                    // Falls back to a generic message when the server sends no text.
                    if (TextUtils.isEmpty(errorMsg)) {
                        ToastUtil.toasts(getActivity(), "获取数据失败！");
                    } else {
                        ToastUtil.toasts(getActivity(), errorMsg);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Resets the spinner and the list's load state once the request is done.
                stopRefresh();
            }
        });
    }

    private void stopRefresh() {
        // The Handler is bound to the calling thread's looper and runs the reset one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setLoadComplete();
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    protected void click(View view) {
        // btn_regist opens ProjectAddActivity, tv_more opens NewsDetailWebActivity with
        // HttpUrls.getKnowUrl and 2; other ids do nothing.
        switch (view.getId()) {
            case R.id.btn_regist://注册
                Intent intent = new Intent(getActivity(), ProjectAddActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more://更多详情
                NewsDetailWebActivity.startActivity(getActivity(), HttpUrls.getKnowUrl, 2);
                break;
        }
    }
}
