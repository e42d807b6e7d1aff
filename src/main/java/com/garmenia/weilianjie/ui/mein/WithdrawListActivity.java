/*
 * Shows the withdrawal history: a header with income totals from addHeaderData and a paged list
 * from addList. The page field is shared state: a pull-to-refresh or the first automatic refresh
 * sets it to 1, and each auto-load at the end of the list increments it before the request. A
 * response for page 1 replaces the list, and later pages append to it. A failed request steps page
 * back so that the next load retries the same page, and onFinish of the list request stops the
 * refresh spinner and the list's loading state.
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
import com.garmenia.weilianjie.adapter.WithdrawListAdapter;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.bean.WithdrawHistory;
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

/**
 * 类描述：提现记录
 */
public class WithdrawListActivity extends BaseCommonAcitivty {

	private TextView tv_count;
	private TextView tv_already;
	private TextView tv_get;
	private LinearLayout ll_empty;// 空view
	private TextView tv_empty;// 空view

	public SwipeRefreshLayout refreshLayout;
	private AutoLoadListView listView;

	private WithdrawListAdapter adapter;
	private List<WithdrawHistory> withdrawHistories = new ArrayList<>();

	/**
	 * Next page to request, starting at 1; it is changed by onRefreshListener, by loadMore and by
	 * the rollback in addList.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowToolBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawlist);
		initTitleView();
		initView();
		// The header request runs once per creation; unlike the list, it is not repeated on
		// pull-to-refresh.
		addHeaderData();
	}

	@Override
	protected void initView() {
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_already = (TextView) findViewById(R.id.tv_already);
		tv_get = (TextView) findViewById(R.id.tv_get);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_empty.setText("您暂无提现记录");

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (AutoLoadListView) findViewById(R.id.listView);

		refreshLayout.setOnRefreshListener(onRefreshListener);
		refreshLayout.setColorSchemeResources(R.color.colorAccent);
		refreshLayout.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT); // 设置下拉刷新箭头大小
		refreshLayout.setBackgroundResource(com.normelor.base.R.color.gray_bg);

		// 8 dp is converted to pixels and used both as the list padding and as the gap between
		// rows, with a transparent divider.
		int padding = DensityUtil.dipToPixels(this, 8);
		listView.setPadding(padding, padding, padding, padding);
		listView.setDivider(getResources().getDrawable(com.normelor.base.R.color.transparent));
		listView.setDividerHeight(padding);
		listView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
			@Override
			public void loadMore() {
				// Incremented before the request; addList decrements it again if the request
				// fails.
				page++;
				addList();
			}
		});

		adapter = new WithdrawListAdapter(this, withdrawHistories);
		listView.setAdapter(adapter);

		// Starts the first load on the first layout pass and shows the spinner as if the user had
		// pulled; the listener removes itself first, so later layout passes do not reload.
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
			toolbar.setTitle("提现记录");
		}
	}

	@Override
	protected void click(View v) {

	}

	// 获取提现数据信息
	private void addHeaderData() {
		List<Param> params = new ArrayList<>();

		BcjmHttp.postAsyn(HttpUrls.withdrawHeaderUrl,
				CommonHttpParams.getSortParams(params),
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						if (response.getResult() == 1) {
							JsonObject jsonObject = response.getData();
							// The three values fill the header: allincome goes to tv_count, income
							// to tv_already and lastincome to tv_get.
							double income = jsonObject.get("income")
									.getAsDouble();
							double allincome = jsonObject.get("allincome")
									.getAsDouble();
							double lastincome = jsonObject.get("lastincome")
									.getAsDouble();
							tv_count.setText(allincome + "");
							tv_already.setText(income + "");
							tv_get.setText(lastincome + "");
						} else {
							String errorMsg = response.getError().getMsg();

							if (TextUtils.isEmpty(errorMsg)) {
								ToastUtil.toasts(getApplicationContext(),
										"获取提现记录失败！");
							} else {
								ToastUtil.toasts(getApplicationContext(),
										errorMsg);
							}
						}
					}

					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void addList() {
		List<Param> params = new ArrayList<>();
		params.add(new Param("page", "" + page));

		BcjmHttp.postAsyn(HttpUrls.withdrawListUrl,
				CommonHttpParams.getSortParams(params),
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						// Rolls back the increment from loadMore so the same page is requested
						// again, e.g. a failure on page 3 returns page to 2 and the next loadMore
						// asks for 3 again; page 1 is never lowered.
						if (page > 1) page--;
						ToastUtil.toasts(getApplicationContext(), "连接服务器失败！");
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						if (response.getResult() == 1) {
							JsonObject jsonObject = response.getData();
							List<WithdrawHistory> list = new Gson()
									.fromJson(
											jsonObject.get("list")
													.getAsJsonArray(),
											new TypeToken<List<WithdrawHistory>>() {
											}.getType());
							// The empty view is hidden whenever rows arrive but shown only when
							// page 1 is empty; an empty later page leaves it as it was.
							if (list != null && list.size() > 0) {
								ll_empty.setVisibility(View.GONE);
							} else if (page == 1) {
								ll_empty.setVisibility(View.VISIBLE);
							}

							// Page 1 replaces the data so that a refresh does not duplicate rows;
							// other pages append.
							if (page == 1) {
								withdrawHistories.clear();
							}
							withdrawHistories.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							if (page > 1) page--;
							String errorMsg = response.getError().getMsg();

							if (TextUtils.isEmpty(errorMsg)) {
								ToastUtil.toasts(getApplicationContext(),
										"获取提现记录失败！");
							} else {
								ToastUtil.toasts(getApplicationContext(),
										errorMsg);
							}
						}
					}

					public void onFinish() {
						super.onFinish();
						// Ends the pull-to-refresh spinner and the list's loading state for this
						// request.
						refreshLayout.setRefreshing(false);
						listView.setLoadComplete();
					}
				});
	}

	/**
	 * Initialized along with the other fields, before onCreate runs, so initView can register it
	 * and call it from the layout listener.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			page = 1;
			addList();
		}
	};
}
