/*
 * Provides a title bar as a LinearLayout that inflates view_titilebar into itself and exposes its
 * left button, right button and center title through setters. Both constructors go through
 * initView. In the layout editor (isInEditMode) nothing is inflated, so the three view fields stay
 * null there. The icon-only setters size a button to a BTN_HEIGHT dp square; the text setters
 * clear the button background so only text shows.
 */
package com.normelor.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.R;
import com.normelor.base.util.DensityUtil;

public class TitleBarView extends LinearLayout{

	/**
	 * In dp, converted to pixels with DensityUtil each time it is used.
	 */
	private static final int BTN_HEIGHT = 40;

	Button LeftBtn;
	Button RightBtn;
	TextView CenterTitle;

	private Context mContext;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TitleBarView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		if(!isInEditMode()) {
			mContext = context;
			// Passing this as the root attaches the inflated children directly to the title bar.
			LayoutInflater.from(mContext).inflate(R.layout.view_titilebar, this);

			LeftBtn = (Button) findViewById(R.id.btn_left);
			RightBtn = (Button) findViewById(R.id.btn_right);
			CenterTitle = (TextView) findViewById(R.id.tv_center);
		}
	}

	/**
	 *
	 * @param LeftVisibility
	 *            left button visibility
	 * @param centerTextVisibility
	 *            center title visibility
	 * @param rightVisibility
	 *            right button visibility
	 */
	public void setCommonTitle(int LeftVisibility, int centerTextVisibility, int rightVisibility) {
        LeftBtn.setVisibility(LeftVisibility);
        RightBtn.setVisibility(rightVisibility);
        CenterTitle.setVisibility(centerTextVisibility);
	}


	public void setBtnLeft(int icon,int txtRes) {
		 Drawable img = mContext.getResources().getDrawable(icon);
		 // The icon is scaled to 30 dp tall with its aspect ratio kept. For example, at density 2
		 // a 100x50 icon gets 60 px height and 60*100/50 = 120 px width. An intrinsic height of 0
		 // would throw ArithmeticException. Bounds must be set first because setCompoundDrawables
		 // uses them as they are.
		 img.setBounds(0, 0, DensityUtil.dipToPixels(mContext, 30)* img.getIntrinsicWidth() /img.getIntrinsicHeight(), DensityUtil.dipToPixels(mContext, 30));
        LeftBtn.setText(txtRes);
        LeftBtn.setCompoundDrawables(img, null, null, null);
	}

	public void setBtnLeft(int icon){
		LeftBtn.setBackgroundResource(icon);
		// For example, at density 3 this gives a 120 px square.
		int n = DensityUtil.dipToPixels(getContext(), BTN_HEIGHT);
		// Depends on the params the inflated layout gave the button; they are changed in place and
		// applied again.
		ViewGroup.LayoutParams layoutParams = LeftBtn.getLayoutParams();
		layoutParams.width = n;
		layoutParams.height = n;
		LeftBtn.setLayoutParams(layoutParams);
	}

	public void setBtnLeftText(int res) {
		LeftBtn.setText(res);
		// Clearing the background removes any icon set earlier with setBtnLeft(int).
		LeftBtn.setBackgroundDrawable(null);
	}

	public void setBtnLeftText(String text) {
		LeftBtn.setText(text);
		LeftBtn.setBackgroundDrawable(null);
	}

	public void setBtnRight(int iconRes,int txtRes) {
		// Unlike the left variant, the icon becomes the background and the button keeps its layout
		// size.
		RightBtn.setBackgroundResource(iconRes);
		RightBtn.setText(txtRes);
	}

	public void setBtnRight(int iconRes){
		RightBtn.setBackgroundResource(iconRes);
		int n = DensityUtil.dipToPixels(getContext(), BTN_HEIGHT);
		ViewGroup.LayoutParams layoutParams = RightBtn.getLayoutParams();
		layoutParams.width = n;
		layoutParams.height = n;
		RightBtn.setLayoutParams(layoutParams);
	}


	/**
	 * The size is in sp.
	 */
	public void setTextSize(float size){
		// All three views get the same size.
		RightBtn.setTextSize(size);
		CenterTitle.setTextSize(size);
		LeftBtn.setTextSize(size);
	}

	public void setBtnRightText(int txtRes){
		RightBtn.setText(txtRes);
        RightBtn.setBackgroundDrawable(null);
	}

	public void setBtnRightText(String txt){
		RightBtn.setText(txt);
		RightBtn.setBackgroundDrawable(null);
	}

	public void setTitleText(int txtRes){
		CenterTitle.setText(txtRes);
	}

	public void setTitleText(String title){
		CenterTitle.setText(title);
	}

	public void setBtnLeftOnclickListener(View.OnClickListener onClickListener){
		LeftBtn.setOnClickListener(onClickListener);
	}

	public void setBtnRightOnclickListener(View.OnClickListener onClickListener){
		RightBtn.setOnClickListener(onClickListener);
	}

	public Button getLeftBtn() {
		return LeftBtn;
	}

	public void setLeftBtn(Button leftBtn) {
		// Only the field is replaced: the new button is not added to the layout, but later setters
		// act on it.
		LeftBtn = leftBtn;
	}

	public Button getRightBtn() {
		return RightBtn;
	}

	public void setRightBtn(Button rightBtn) {
		RightBtn = rightBtn;
	}

	public TextView getCenterTitle() {
		return CenterTitle;
	}

	public void setCenterTitle(TextView centerTitle) {
		CenterTitle = centerTitle;
	}

	public void hideRightBtn() {
		RightBtn.setVisibility(View.GONE);
	}
}
