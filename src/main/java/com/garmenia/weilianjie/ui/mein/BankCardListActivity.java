/*
 * Lists the user's bank cards in a pull-to-refresh list and opens WithdrawActivity for the tapped
 * card. After the first layout pass it shows the spinner and calls the same listener a pull would.
 * That listener posts to the card list url, and a successful response replaces bankCards wholesale
 * and toggles the empty view. One request covers the whole list with no paging, and onFinish stops
 * the spinner.
 */
package com.garmenia.weilianjie.ui.mein;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.adapter.BankCardListAdapter;
import com.garmenia.weilianjie.bean.BankCard;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.views.AutoLoadListView;
import com.dianxun.linkv.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 类描述：我的银行卡，点击卡片去提现
 */
public class BankCardListActivity extends BaseCommonAcitivty {

    private LinearLayout ll_empty;
    private TextView tv_empty;

    public SwipeRefreshLayout refreshLayout;
    private AutoLoadListView listView;

    private BankCardListAdapter adapter;
    /**
     * Shared with the adapter. addList edits this list in place and then notifies, so the field
     * must not be reassigned.
     */
    private List<BankCard> bankCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the toolbar flag is set before super.onCreate, and the content view is
        // set before initTitleView and initView, which look up views in it.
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
        tv_empty.setText("您暂无银行卡");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView) findViewById(R.id.listView);

        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The pull must travel 200 pixels before a refresh fires.
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setBackgroundResource(com.normelor.base.R.color.gray_bg);

        // 8 dp converted to pixels for the screen density, used both as padding and as the gap
        // between cards.
        int padding = DensityUtil.dipToPixels(this, 8);
        listView.setPadding(padding, padding, padding, padding);
        // A transparent divider, so only the dividerHeight gap shows between cards.
        listView.setDivider(getResources().getDrawable(com.normelor.base.R.color.transparent));
        listView.setDividerHeight(padding);
        // 银行卡不分页
        listView.setCanAutoLoading(false);

        adapter = new BankCardListAdapter(this, bankCards);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row has no card.
                if (position < bankCards.size()) {
                    WithdrawActivity.startActivity(BankCardListActivity.this, bankCards.get(position));
                }
            }
        });

        // Waiting for layout lets the spinner draw. The listener removes itself first, so the load
        // runs once and not on every later layout.
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        refreshLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        refreshLayout.setRefreshing(true);
                        // setRefreshing(true) alone does not call the refresh listener, so the
                        // load is started by hand.
                        onRefreshListener.onRefresh();
                    }
                });
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("我的银行卡");
        }
    }

    @Override
    protected void click(View v) {

    }

    private void addList() {
        // No extra parameters are sent, and the whole list comes back in one call.
        BcjmHttp.postAsyn(HttpUrls.getCardListUrl, CommonHttpParams.getSortParams(null),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On network failure, the cards already shown stay on screen.
                        ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response.getResult() == 1) {
                            JsonObject jsonObject = response.getData();
                            // Expects data to hold a "list" array. The TypeToken gives Gson the
                            // BankCard element type that List<BankCard> loses at run time.
                            List<BankCard> list = new Gson().fromJson(jsonObject.get("list").getAsJsonArray(),
                                    new TypeToken<List<BankCard>>() {
                                    }.getType());
                            // For example, an empty array gives size 0, so ll_empty shows and the
                            // list below is cleared.
                            if (list != null && list.size() > 0) {
                                ll_empty.setVisibility(View.GONE);
                            } else {
                                ll_empty.setVisibility(View.VISIBLE);
                            }
                            // Clearing and then adding replaces the old cards, so a refresh does
                            // not duplicate them.
                            bankCards.clear();
                            bankCards.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A failed result is expected to carry an error object. Its msg is
                            // shown when not empty, otherwise a fixed message is shown.
                            String errorMsg = response.getError().getMsg();
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.toasts(getApplicationContext(), "获取银行卡失败！");
                            } else {
                                ToastUtil.toasts(getApplicationContext(), errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the spinner, whether it was started by a pull or by the
                        // first-layout load.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Held in a field so the pull gesture and the first-layout load share one listener.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            addList();
        }
    };
}
