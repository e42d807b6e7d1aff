/*
 * Builds and configures Android dialogs for the app. The getter methods return an unshown Dialog
 * with its style, cancel behaviour and window size or bottom placement already set. The show
 * methods inflate a layout, size it to a fraction of the display width, show it at once and wire
 * its buttons to caller listeners, dismissing afterwards. The input dialogs hand the EditText
 * itself to the listener, so the caller reads the typed value. No state is kept between calls;
 * each dialog's click handlers close over that dialog's own views.
 */
package com.garmenia.weilianjie.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.views.timepick.JudgeDate;
import com.garmenia.weilianjie.views.timepick.ScreenInfo;
import com.garmenia.weilianjie.views.timepick.WheelMain;
import com.dianxun.linkv.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogUtil {
	/**
	 * Returns an unshown dialog; cancel controls both back-key and outside-touch dismissal. The
	 * width is 75% of the window width reported by DensityUtil, so a 1080 px wide window gives 810
	 * px.
	 */
	public static Dialog getCenterDialog(final Activity context, View view,
			boolean cancel) {
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(cancel);
		dialog.setCancelable(cancel);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int screenW = DensityUtil.getInstance(context).getWindowWidth();
		lp.width = (int) (screenW * 0.75);
		return dialog;
	}

	/**
	 * 获取菜单Dialog
	 * 
	 * @param context
	 * @param view
	 * @return
	 */
	public static Dialog getMenuDialog(final Activity context, View view) {
		// Builds a full-width dialog pinned to the bottom of the screen with the menu animation,
		// cancelable by back key or outside touch; the caller must show it.
		final Dialog dialog = new Dialog(context, R.style.MenuDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	
		int screenW = DensityUtil.getInstance(context).getWindowWidth();
		lp.width = screenW;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.MenuDialogAnimation);
		return dialog;
	}

	/**
	 * 获取拍照Dialog
	 * 
	 * @param context
	 * @param fromAlbumListener
	 * @param fromCameraListener
	 * @return
	 */
	public static Dialog getTakePhotoDialog(final Activity context,
			final View.OnClickListener fromAlbumListener,
			final View.OnClickListener fromCameraListener) {
		// The camera and album buttons only forward the tap to their listener, either of which may
		// be null, and do not dismiss the dialog, so the caller must close it after handling the
		// choice. Only the cancel button dismisses here.
		final Dialog dialog = new Dialog(context, R.style.MenuDialogStyle);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_choice_avatar, null);

		Button sFrom_Take = (Button) view
				.findViewById(R.id.btn_choice_head_icon_takephoto);
		Button sFrom_Album = (Button) view
				.findViewById(R.id.btn_choice_head_icon_album);
		Button sFrom_Cancel = (Button) view
				.findViewById(R.id.btn_choice_head_icon_cancel);

		sFrom_Take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fromCameraListener != null) {
					fromCameraListener.onClick(v);
				}
			}
		});

		sFrom_Album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fromAlbumListener != null) {
					fromAlbumListener.onClick(v);
				}
			}
		});

		sFrom_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Window setup matches getMenuDialog: full width, bottom gravity, menu animation,
		// cancelable by back key or outside touch.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);


		int screenW = DensityUtil.getInstance(context).getWindowWidth();
		lp.width = screenW;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.MenuDialogAnimation);
		return dialog;
	}

	/**
	 * 获取加载等待Dialog
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static Dialog getCenterProgressDialog(final Activity context,
			CharSequence text, boolean isShowTxt) {
		// The back key cancels but an outside touch does not, so a stray tap cannot hide the
		// loading indicator.
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The content view must be set before findViewById, which searches the dialog's content
		// and would find nothing earlier.
		dialog.setContentView(R.layout.custom_progress_dialog);
		int screenW = DensityUtil.getInstance(context).getWindowWidth();
		TextView titleTxtv = (TextView) dialog.findViewById(R.id.dialogText);
		titleTxtv.setText(text);
		// With the text shown the window is a 120 dp square; with the text gone it shrinks to a 90
		// dp square.
		if (isShowTxt) {
			titleTxtv.setVisibility(View.VISIBLE);
			lp.width = DensityUtil.getInstance(context).dip2px(120f);
			lp.height = DensityUtil.getInstance(context).dip2px(120f);
		} else {
			titleTxtv.setVisibility(View.GONE);
			lp.width = DensityUtil.getInstance(context).dip2px(90f);
			lp.height = DensityUtil.getInstance(context).dip2px(90f);
		}

		return dialog;
	}

	/**
	 * Wraps the platform ProgressDialog with the given message, cancelable by back key but not by
	 * outside touch, and returns it unshown.
	 */
	public static Dialog getProgressDialog(final Activity context,
			CharSequence text) {
		final ProgressDialog dialog = new ProgressDialog(context,
				R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		int screenW = DensityUtil.getInstance(context).getWindowWidth();
		dialog.setMessage(text);
		return dialog;
	}

	/**
	 * 获取加载等待Dialog
	 * 
	 * @param context
	 * @param stringOrResid
	 *            String or resid
	 * @return
	 */
	public static Dialog getCenterProgressDialog(final Activity context,
			Object stringOrResid, boolean isShowTxt) {
		// Only a String or an Integer is accepted: null throws NullPointerException and any other
		// type throws IllegalArgumentException, both before any dialog is built.
		if (stringOrResid == null) {
			throw new NullPointerException("stringOrResid is null");
		} else if (!(stringOrResid instanceof String)
				&& !(stringOrResid instanceof Integer)) {
			throw new IllegalArgumentException(
					"stringOrResid must instanceof String or Integer");
		}

		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_progress_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		TextView titleTxtv = (TextView) dialog.findViewById(R.id.dialogText);
		// An Integer is taken as a string resource id and resolved by setText(int); a String is
		// shown as it is.
		if (stringOrResid instanceof Integer) {
			titleTxtv.setText((Integer) stringOrResid);
		} else {
			titleTxtv.setText(stringOrResid.toString());
		}
		// Sizing is the same as in the CharSequence overload: a 120 dp square with text and a 90
		// dp square without it.
		if (isShowTxt) {
			titleTxtv.setVisibility(View.VISIBLE);
			lp.width = DensityUtil.getInstance(context).dip2px(120f);
			lp.height = DensityUtil.getInstance(context).dip2px(120f);
		} else {
			titleTxtv.setVisibility(View.GONE);
			lp.width = DensityUtil.getInstance(context).dip2px(90f);
			lp.height = DensityUtil.getInstance(context).dip2px(90f);
		}
		return dialog;
	}

	/**
	 * Confirm dismisses only after okClickListener has run, so with a null listener a confirm tap
	 * leaves the dialog open. Cancel, an outside touch or the back key always close it.
	 */
	public static void showConfirmDialog(final Context context, String title,
			final View.OnClickListener okClickListener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button btn_confirm = (Button) contentView
				.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) contentView
				.findViewById(com.normelor.base.R.id.btn_cancel);
		TextView textView = (TextView) contentView.findViewById(R.id.content);
		// An empty or null title hides the message view rather than leaving a blank line.
		if (TextUtils.isEmpty(title)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(title);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The content is 80% of the display width, e.g. 864 px on a 1080 px display.
		int width = (int) (metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
					dialog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Two-button variant with custom labels; an empty leftTxt or rightTxt keeps the layout's
	 * default label. The left button dismisses first and then calls its listener. The right button
	 * calls its listener and dismisses only when a listener is given.
	 */
	public static void showConfirmDialog2(final Context context, String title,
			String leftTxt,String rightTxt,
			final View.OnClickListener leftClickListener,
			final View.OnClickListener rightClickListener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button btn_confirm = (Button) contentView
				.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) contentView
				.findViewById(com.normelor.base.R.id.btn_cancel);
		TextView textView = (TextView) contentView.findViewById(R.id.content);
		if (TextUtils.isEmpty(title)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(title);
		}

		if (!TextUtils.isEmpty(leftTxt)) {
			btn_cancel.setText(leftTxt);
		}

		if (!TextUtils.isEmpty(rightTxt)) {
			btn_confirm.setText(rightTxt);
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels * 0.8);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightClickListener != null) {
					rightClickListener.onClick(v);
					dialog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (leftClickListener!=null){
					leftClickListener.onClick(v);
				}
			}
		});
	}
	
	
	/**
	 * Date picker bound to a TextView. The wheel starts at the date in text when that text matches
	 * yyyy-MM-dd, otherwise at the current date, and confirm writes wheelMain.getTime() back into
	 * text. An outside touch does not close it; the back key does.
	 */
	public static void showDateDialog(final Activity context, String title,
			final TextView text) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.dialog_datepick_layout,
				null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Button btn_confirm = (Button) contentView
				.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) contentView.findViewById(com.normelor.base.R.id.btn_cancel);
		TextView titleText = (TextView) contentView.findViewById(R.id.tv_title);
		titleText.setText(title);
		ScreenInfo screenInfo = new ScreenInfo(context);
		final WheelMain wheelMain = new WheelMain(contentView, false, true);
		// The wheel gets the screen height from ScreenInfo before initDateTimePicker runs.
		wheelMain.screenheight = screenInfo.getHeight();
		String time = text.getText().toString();
		Calendar calendar = Calendar.getInstance();

		// The JudgeDate check lets a malformed or empty text fall back to the current date. If
		// parsing still fails, the catch only logs and calendar stays at now.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(formatter.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so a date in March passes month 2 to the wheel.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels * 0.8);
		// The content wraps both dimensions, so the picker layout decides the dialog size.
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Single-field input dialog that only its buttons can close, because the back key and outside
	 * touch are both disabled. Confirm passes the EditText, not the button, to okClickListener so
	 * the caller can read the entry, then dismisses. With a null listener, confirm does nothing.
	 */
	public static void showConfirmInputDialog(final Context context, String title,
			String hint, String text,boolean isNum,
			final View.OnClickListener okClickListener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm_input_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button btn_confirm = (Button) contentView
				.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) contentView.findViewById(com.normelor.base.R.id.btn_cancel);
		TextView titleText = (TextView) contentView.findViewById(R.id.tv_title);
		titleText.setText(title);
		final EditText textView = (EditText) contentView
				.findViewById(R.id.content);
		if (isNum){
			// Limits the keyboard and the input to numbers with an optional decimal point.
			textView.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		if (!TextUtils.isEmpty(hint)){
			textView.setHint(hint);
		}
		// Non-empty text pre-fills the field; the hint shows only while the field is empty.
		if (!TextUtils.isEmpty(text)){
			textView.setText(text);
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The content is 85% of the display width, e.g. 918 px on a 1080 px display.
		int width = (int) (metrics.widthPixels * 0.85);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(textView);
					dialog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Works like showConfirmInputDialog but uses a second layout. Content fills the notify line
	 * above the field, and there is no title text and no numeric mode. On confirm the EditText is
	 * again passed to okClickListener.
	 */
	public static void showConfirmInputDialog2(final Context context,String hint, String content,
										   final View.OnClickListener okClickListener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm_input_layout2, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button btn_confirm = (Button) contentView
				.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) contentView.findViewById(com.normelor.base.R.id.btn_cancel);
		TextView titleText = (TextView) contentView.findViewById(R.id.tv_title);
		TextView notifyText = (TextView) contentView.findViewById(R.id.tv_notify);
		notifyText.setText(content);
		final EditText textView = (EditText) contentView
				.findViewById(R.id.content);
		if (!TextUtils.isEmpty(hint)){
			textView.setHint(hint);
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels * 0.85);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(textView);
					dialog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Two-field dialog sized to 33% of the display width, e.g. 356 px on a 1080 px display.
	 * Confirm trims both fields and calls onResult(name, number) only when both are non-empty.
	 * Otherwise a toast asks for complete input and the dialog stays open.
	 */
	public static void showConfirmTwoInputDialog(final Context context,final TwoInputClickListner okClickListener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm_2input_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button btn_confirm = (Button) contentView
				.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) contentView.findViewById(com.normelor.base.R.id.btn_cancel);
		final EditText nameText = (EditText) contentView
				.findViewById(R.id.name);
		final EditText numText = (EditText) contentView
				.findViewById(R.id.number);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels * 0.33);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					String name = nameText.getText().toString().trim();
					String num = numText.getText().toString().trim();
					if (TextUtils.isEmpty(num) || TextUtils.isEmpty(name)){
						ToastUtil.toastL(context,"请输入完整信息");
					}else{
						okClickListener.onResult(name,num);
						dialog.dismiss();
					}
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Receives the trimmed name and number fields in that order; the second parameter carries the
	 * number field's text.
	 */
	public interface TwoInputClickListner{
		void  onResult(String name,String id);
	}
}
