/*
 * Sets up process-wide services when the app starts and holds the signed-in user's profile.
 * onCreate prepares the cache directories, starts the JPush push SDK, then configures the global
 * Universal Image Loader, whose disk cache is the picture directory made just before. User fields
 * live in shared preferences through PreferenceUtils. getUserBean builds one cached UserBean
 * lazily and re-reads its display fields from preferences on each call, while setUserBean writes
 * them back. sendNotification posts a notification that opens MainActivity.
 */
package com.garmenia.weilianjie;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.normelor.base.BaseApplication;
import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.FileHelper;
import com.normelor.base.util.PreferenceUtils;
import com.garmenia.weilianjie.bean.UserBean;
import com.garmenia.weilianjie.ui.MainActivity;
import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends BaseApplication {

	public static HashMap<String, String> offlineGroup_map = new HashMap<String, String>();
	/**
	 * Null until the first getUserBean call, and null again after setUserBean(null), which makes
	 * the next getUserBean rebuild it from preferences.
	 */
	private UserBean userBean;

	public double cash;


	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters: FileCacheUtil.init must run before any getInstance call, and
		// initImageLoader reads getPicCacheDir for its disk cache, so initCache has to come first.
		initCache();
		JPushInit();
		initImageLoader();
	}

	/**
	 * 初始化缓存
	 */
	private void initCache(){
		FileCacheUtil.init("WeiLianJie");
		FileHelper.CreateDir(FileCacheUtil.getInstance().getFileCacheDir());
		FileHelper.CreateDir(FileCacheUtil.getInstance().getPicCacheDir());
		FileHelper.CreateDir(FileCacheUtil.getInstance().getVideoCacheDir());
		FileHelper.CreateDir(FileCacheUtil.getInstance().getVoiceCacheDir());
	}

	@Override
	public int getBackgroundColor() {
			// Returns a resource id, not a resolved color value.
			return R.color.colorPrimary;
	}

	public static MyApplication getApplication() {
		// The cast holds only while this class is the process's application class.
		return (MyApplication) application;
	}

	public String getUid() {
		// Empty string when nobody is signed in, the same value clearUserPref writes.
		return PreferenceUtils.getPrefString(application, "uid", "");
	}

	public UserBean getUserBean() {

		// The uid is copied only when the bean is created, so a later change to the "uid"
		// preference is not picked up until the bean is rebuilt.
		if (userBean == null) {
			userBean = new UserBean();
			PreferenceUtils.getPrefString(application, "nickname", "");
			String uid = PreferenceUtils.getPrefString(application, "uid", "");
			userBean.setUid(uid);
		}
		// Name, avatar and sex are reloaded on every call, so preference edits made elsewhere show
		// up in the returned bean.
		String smallhead = PreferenceUtils.getPrefString(application, "small_avatar", "");
		String sex = PreferenceUtils.getPrefString(application, "user_sex", "");
		String nickname = PreferenceUtils.getPrefString(application, "nickname", "");

		userBean.setName(nickname);

		userBean.setSmallavatar(smallhead);

		userBean.setSex(sex);
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
		// Passing null only drops the cached bean and leaves preferences as they are; the uid is
		// never written here.
		if (userBean != null) {
			PreferenceUtils.setPrefString(application, "small_avatar", userBean.getSmallavatar());
			PreferenceUtils.setPrefString(application, "nickname", userBean.getName());
			PreferenceUtils.setPrefString(application, "user_sex", userBean.getSex());
		}

	}

	/**
	 * Leaves nickname, avatar, sex and the cached userBean in place; only the login keys are
	 * blanked.
	 */
	public void clearUserPref() {
		PreferenceUtils.setPrefString(application, "username", "");
		PreferenceUtils.setPrefString(application, "uid", "");
		PreferenceUtils.setPrefString(application, "password", "");
	}

	private void JPushInit() {
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader(){
		// Images are shown after a 1000 ms delay, decoded at power-of-two subsampling and kept as
		// ARGB_8888 (4 bytes per pixel). The Handler binds to the thread running onCreate, the
		// main thread.
		DisplayImageOptions defalutOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).delayBeforeLoading(1000)
				  .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
				  .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
				  .handler(new Handler()).build();
		//初始化ImageLoader
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
				  .threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1)
				  .memoryCache(new LRULimitedMemoryCache(10*1024*1024)) //setting memory cache max size to 10MB
				  .denyCacheImageMultipleSizesInMemory() //forbidding cache multi sizes of per image on 'memory'
				  .discCacheFileNameGenerator(new Md5FileNameGenerator())
				  .tasksProcessingOrder(QueueProcessingType.LIFO)
				  .writeDebugLogs() // Remove for release app
				  .discCache(new UnlimitedDiskCache(new File(FileCacheUtil.getInstance().getPicCacheDir())))
				  .defaultDisplayImageOptions(defalutOptions)
				  .build();

		ImageLoader.getInstance().init(configuration);
	}



	public void sendNotification(String text) {
		NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setTicker(text);

		builder.setContentTitle("通知");
		builder.setContentText(text);
		builder.setAutoCancel(true);// 设置点击之后消失
		builder.setSmallIcon(R.drawable.logo);
		// The logo is decoded again on every call.
		Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		builder.setLargeIcon(btm);
		// 点击之后要开启的页面
		Intent mIntent = new Intent(this, MainActivity.class);
		// Request code and flags of 0 mean a later call with the same Intent target reuses this
		// PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_FLAG, mIntent, 0);
		builder.setContentIntent(pIntent);
		// 使用默认的声音、振动和灯光
		builder.setDefaults(Notification.DEFAULT_ALL);
		Notification notification = builder.build();// 将builder对象转换为普通的notification
		// Because the id is always NOTIFICATION_FLAG, each new call replaces the previous
		// notification instead of adding another.
		manger.notify(NOTIFICATION_FLAG, notification);

	}

	NotificationManager manager;
	Notification notification;
	/**
	 * Used both as the notification id and as the PendingIntent request code.
	 */
	private static final int NOTIFICATION_FLAG = 1;
}
