/*
 * Lets the user withdraw balance to the bank card passed in the "bank" extra. Each time the screen
 * resumes, getIncome fetches the withdrawable income from the server, stores it in MyApplication's
 * cash field, shows it and prefills the amount box. The confirm button checks the typed amount
 * against that stored value and then calls withdraw. withdraw posts the amount and card details;
 * on success it opens WithdrawFinishedActivity with the same card and amount and closes this
 * screen.
 */
package com.garmenia.weilianjie.ui.mein;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.bean.BankCard;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.dianxun.linkv.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 类描述：提现申请
 */
public class WithdrawActivity extends BaseCommonAcitivty {

	private TextView tv_bank;
	private TextView tv_max;
	private EditText et_money;
	private Button btn_confirm;

	/**
	 * Card supplied by whoever starts this screen; initView and withdraw both dereference it, so
	 * the activity must be started with the "bank" extra, as startActivity does.
	 */
	private BankCard bankCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowToolBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		bankCard = (BankCard) getIntent()
				.getSerializableExtra("bank");
		initTitleView();
		initView();
	}

	public static void startActivity(Context context, BankCard bankCard) {
		Intent intent = new Intent(context, WithdrawActivity.class);
		intent.putExtra("bank", bankCard);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the card list, so the stored cash and
		// the prefilled amount are refreshed, replacing whatever the user had typed.
		getIncome();
	}

	@Override
	protected void initView() {
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_max = (TextView) findViewById(R.id.tv_max);
		et_money = (EditText) findViewById(R.id.et_money);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		String card = bankCard.getCard();
		// Cards longer than four characters show only their last four, e.g. "6222001234" becomes
		// "(尾号1234)"; shorter or empty cards are shown whole, and a null card prints as "(null)".
		if (!TextUtils.isEmpty(card) && card.length() > 4) {
			tv_bank.setText(bankCard.getBank() + "(尾号"
					+ card.substring(card.length() - 4, card.length()) + ")");
		} else {
			tv_bank.setText(bankCard.getBank() + "(" + card + ")");
		}

		tv_bank.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("提现申请");
		}
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.tv_bank:
			// The card list is opened with a plain start, not for a result, so the card shown here
			// stays the same when the user comes back.
			startActivity(new Intent(this, BankCardListActivity.class));
			break;
		case R.id.btn_confirm:
			String moneyText = et_money.getText().toString().trim();
			if (!TextUtils.isEmpty(moneyText)) {
				double money;
				try {
					// A lone "." or any other non-numeric text lands in the catch and becomes 0,
					// which the range check below rejects.
					money = Double.parseDouble(moneyText);
				} catch (NumberFormatException e) {
					money = 0;// 如单独的小数点
				}
				// The upper bound is the cash stored by the last getIncome; e.g. with cash 100, an
				// amount of 100 passes and 100.5 is refused.
				if (money > 0 && money <= MyApplication.getApplication().cash) {
					withdraw(money);
				} else {
					ToastUtil.toasts(this, "提现金额必须大于0，小于可提现金额");
				}
			} else {
				ToastUtil.toasts(this, "请输入提现金额");
			}
		}
	}

	private void getIncome() {
		List<Param> params = CommonHttpParams.getSortParams(null);

		BcjmHttp.postAsyn(HttpUrls.homePageDataUrl, params,
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(WithdrawActivity.this, "连接服务器失败！");
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						if (response.getResult() == 1) {
							JsonObject resultObj = response.getData();
							MyApplication.getApplication().cash = resultObj.get(
									"income").getAsDouble();
							tv_max.setText("可提现金额"
									+ MyApplication.getApplication().cash
									+ "元");
							et_money.setText(""
									+ MyApplication.getApplication().cash);
						} else {
							String errorMsg = response.getError().getMsg();

							if (TextUtils.isEmpty(errorMsg)) {
								ToastUtil.toasts(WithdrawActivity.this,
										"获取数据失败！");
							} else {
								ToastUtil.toasts(WithdrawActivity.this,
										errorMsg);
							}
						}
					}

					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void withdraw(final double money) {
		// The dialog is dismissed only in onFinish of this request's callback.
		showLoadingDialog("稍等..");

		List<Param> params = new ArrayList<Param>();
		// The amount is sent as Java's double text, e.g. 50 becomes "50.0".
		params.add(new Param("amount", "" + money));
		params.add(new Param("card", bankCard.getCard()));
		params.add(new Param("bank", bankCard.getBank()));
		params.add(new Param("name", bankCard.getName()));
		params.add(new Param("phone", bankCard.getPhone()));
		params.add(new Param("branch", bankCard.getBranch()));

		BcjmHttp.postAsyn(HttpUrls.withdrawUrl,
				CommonHttpParams.getSortParams(params),
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(WithdrawActivity.this, "连接服务器失败！");
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						if (response.getResult() == 1) {
							// The finished screen receives the checked amount, and finish removes
							// this form so that pressing back does not return to it.
							WithdrawFinishedActivity.startActivity(
									WithdrawActivity.this, bankCard, money);
							finish();
						} else {
							String errorMsg = response.getError().getMsg();

							if (TextUtils.isEmpty(errorMsg)) {
								ToastUtil.toasts(WithdrawActivity.this,
										"申请失败！");
							} else {
								ToastUtil.toasts(WithdrawActivity.this,
										errorMsg);
							}
						}
					}

					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}
				});
	}
}
