/*
 * Confirmation screen shown after a successful withdrawal. onCreate reads the card and amount
 * extras that startActivity puts in. initView shows the card label and the amount, e.g. 50.0 as
 * "50.0元", and the button only closes the screen.
 */
package com.garmenia.weilianjie.ui.mein;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmenia.weilianjie.bean.BankCard;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.dianxun.linkv.R;

/**
 * 类描述：提现完成申请
 */
public class WithdrawFinishedActivity extends BaseCommonAcitivty {

	private TextView tv_bank;
	private TextView tv_money;
	private Button btn_confirm;

	private BankCard bankCard;
	private double money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowToolBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_finished);
		bankCard = (BankCard) getIntent()
				.getSerializableExtra("bank");
		// A missing "money" extra shows as 0.0元.
		money = getIntent().getDoubleExtra("money", 0);
		initTitleView();
		initView();
	}

	public static void startActivity(Context context, BankCard bankCard, double money) {
		Intent intent = new Intent(context, WithdrawFinishedActivity.class);
		intent.putExtra("bank", bankCard);
		intent.putExtra("money", money);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		String card = bankCard.getCard();
		// Uses the same label rule as the withdraw form: the last four characters when the card is
		// longer than four, otherwise the whole card.
		if (!TextUtils.isEmpty(card) && card.length() > 4) {
			tv_bank.setText(bankCard.getBank() + "(尾号"
					+ card.substring(card.length() - 4, card.length()) + ")");
		} else {
			tv_bank.setText(bankCard.getBank() + "(" + card + ")");
		}
		tv_money.setText(money + "元");

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("申请成功");
		}
	}

	/**
	 * Left empty because the only button gets its own listener in initView.
	 */
	@Override
	protected void click(View v) {

	}
}
