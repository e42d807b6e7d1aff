/*
 * Settings screen that links to the profile, bank cards, feedback and about pages, clears the
 * external cache, logs out, and keeps a push-notification switch in step with the server. The
 * switch state is also stored under the open_notify preference: it is read when the screen is
 * built, refreshed from the server on every onResume, and written again after a successful change.
 * The isPushDone flag lets the switch be set from the server's value without that change being
 * sent back as a new setting. Logout calls the server and then clears the stored login data before
 * opening the login screen.
 */
package com.garmenia.weilianjie.ui.mein;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.bean.ResultBean;
import com.garmenia.weilianjie.ui.LoginActivity;
import com.garmenia.weilianjie.ui.MainActivity;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.CommonHttpParams;
import com.garmenia.weilianjie.utils.DialogUtil;
import com.dianxun.linkv.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SettingActivity extends BaseCommonAcitivty {

	private TextView tv_card, tv_person, tv_feedback, tv_about, tv_clearcache;
	private SwitchCompat sw_notify;
	private Button btn_confirm;
	private boolean isPushDone=false;//为false时开关变化不提交到服务器
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView and initTitleView, so the toolbar check in initTitleView sees
		// it as enabled.
		setShowToolBar(true);
		setContentView(R.layout.activity_settings);
		initTitleView();
		initView();	
		
	}
	
	@Override
	protected boolean showTitleBar() {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the switch shows the server's value even if it
		// changed elsewhere.
		getPushState();
	}

	
	@Override
	protected void initView() {
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_feedback = (TextView) findViewById(R.id.tv_feedback);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_clearcache = (TextView) findViewById(R.id.tv_clearcache);
		sw_notify = (SwitchCompat) findViewById(R.id.sw_notify);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		tv_person.setOnClickListener(this);
		tv_card.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_clearcache.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		// The switch is set from the stored value before the listener is attached, so this first
		// setChecked never reaches pushChangeListener.
		sw_notify.setChecked(PreferenceUtils.getPrefInt(this, "open_notify", 0)==1);
		sw_notify.setOnCheckedChangeListener(pushChangeListener);
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("设置");
		}
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Logout starts only after the user confirms; dismissing the dialog leaves the session
			// as it is.
			DialogUtil.showConfirmDialog(this, "确定退出登录?", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					logout();
				}
			});

			break;
		case R.id.tv_person:
			PersonInfoActivity.startActivity(this, MyApplication.getApplication().getUserBean());
			break;
		case R.id.tv_card:
			Intent intent = new Intent(this, BankCardListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_feedback:
			SendSuggestionActivity.enterActivity(this);
			break;
		case R.id.tv_about:
			NewsDetailWebActivity.startActivity(this, HttpUrls.getAboutUrl,0);
			break;

		case R.id.tv_clearcache:
			DialogUtil.showConfirmDialog(this, "缓存能让应用体验更好，确定清除缓存？", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FileCacheUtil.getInstance().deleteExternalAllCache(SettingActivity.this);
				}
			});
			break;

		}
	}

	private CompoundButton.OnCheckedChangeListener pushChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The first change after creation is consumed without a request. Example: stored 0 and
			// server 1, so getPushState's setChecked(true) lands here with the flag false, nothing
			// is posted, and the flag becomes true.
			if(isPushDone){
				setPushState();
			}
			isPushDone=true;
		}

	};
	
	private void getPushState(){
		// Sends only the common sorted parameters and expects a data object with an integer push
		// field.
		BcjmHttp.postAsyn(HttpUrls.getPushState, CommonHttpParams.getSortParams(null), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(SettingActivity.this, "操作失败！");
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				if(response.getResult()==1){
					JsonObject object=response.getData();
					// A value of 1 turns the switch on; any other value turns it off.
					int pushState=object.get("push").getAsInt();
					object.get("sex").getAsString();
					if(pushState==1){
						sw_notify.setChecked(true);
					}else{
						sw_notify.setChecked(false);
					}
					// If the server agrees with the stored value, setChecked does not change the
					// switch and the listener never runs, so the flag is set here to allow the
					// user's next change through.
					if(PreferenceUtils.getPrefInt(SettingActivity.this, "open_notify", 0)==pushState){
						isPushDone=true;
					}
					// Whatever the server returned is stored, so the next initView starts from it.
					PreferenceUtils.setPrefInt(SettingActivity.this, "open_notify", pushState);
				}else{
					String errMsg=response.getError().getMsg();
					ToastUtil.toasts(SettingActivity.this, errMsg);
				}
			}
		});
	}
	
	private void setPushState(){
		// Read after the toggle, so it is the state the user has just chosen, sent as the string 1
		// or 0.
		final int pushState=sw_notify.isChecked()?1:0;
		List<Param> list=new ArrayList<Param>();
		list.add(new Param("push", pushState+""));
		BcjmHttp.postAsyn(HttpUrls.setPushState, CommonHttpParams.getSortParams(list), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(SettingActivity.this, "操作失败！");
			}	
			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				if(response.getResult()==1){
					ToastUtil.toasts(SettingActivity.this, "设置成功！");
					// The stored value changes only after the server confirms; on an error the
					// switch stays toggled but the preference keeps the old value.
					PreferenceUtils.setPrefInt(SettingActivity.this, "open_notify", pushState);
				}else{
					String errMsg=response.getError().getMsg();
					ToastUtil.toasts(SettingActivity.this, errMsg);
				}
			}
		});
	}
	
	// 注销
	private void logout() {
		// Uses a GET with the full common parameters, unlike the sorted POST calls above.
		showLoadingDialog("注销中..");
		List<Param> params = new ArrayList<Param>();
		params.addAll(CommonHttpParams.getParams(this));
		BcjmHttp.getAsyn(HttpUrls.loginOutUrl, params, new ResultCallback<ResultBean<String>>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(SettingActivity.this, e.getLocalizedMessage());
				dismissLoadingDialog();
			}

			@Override
			public void onResponse(ResultBean<String> response) {
				/*
				 * 关闭主界面
				 */
				if(MainActivity.instance!=null){
					// MainActivity is reached through its static instance, which may be null, so
					// it is finished only when one exists.
					MainActivity.instance.finish();
				}
				// These steps run for any response, whatever its result code; only a network error
				// leaves the stored login data in place.
				PreferenceUtils.setPrefString(SettingActivity.this, "uid", "");
				PreferenceUtils.setPrefString(SettingActivity.this, "username", "");
				PreferenceUtils.setPrefString(SettingActivity.this, "password", "");
				PreferenceUtils.setPrefString(SettingActivity.this, "unionid", "");
				MyApplication.getApplication().setUserBean(null);
				dismissLoadingDialog();
				// The login screen is opened before this screen finishes, so the app still has a
				// screen to show.
				LoginActivity.startActivity(SettingActivity.this);
				finish();
			}
		});
	}

}
