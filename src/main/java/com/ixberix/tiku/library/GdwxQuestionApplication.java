/*
 * Holds process-wide state: a static reference to the application set in onCreate, the static
 * practice state, subject id and login platform, and the title and URL used when opening the web
 * view screen. Instance fields hold the app name, QQ and Weibo keys and screen size set by
 * callers. Activities registered with addActivity are held through weak references, so exit can
 * finish those still alive without the list keeping them in memory. getInstance returns null until
 * onCreate has run.
 */
package com.ixberix.tiku.library;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存打开的Activity、启动参数和做题状态
 */
public class GdwxQuestionApplication extends Application {

	private static GdwxQuestionApplication instance;

	/** 当前做题状态，见Const */
	private static int state;
	private static String userMd5UidIMEI;

	/** 当前专业id */
	public static String subjectId;
	/** 第三方登录平台 */
	public static String platform;
	/**
	 * Static, so the last title and URL stay until the next screen sets them; SettingActivity sets
	 * both just before starting the web view screen.
	 */
	public static String webviewTitle;
	public static String webviewUrl;

	/**
	 * Entries are only removed by exit, so the list grows with each addActivity until then,
	 * including references whose activity is gone.
	 */
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();
	private List<Subject> subjectList;
	private String apkName;
	private String name;
	private String qqId;
	private String weiboKey;
	private int width;
	private int height;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GdwxQuestionApplication getInstance() {
		return instance;
	}

	public static void setState(int s) {
		state = s;
	}

	public static int getState() {
		return state;
	}

	public static void setUserMd5UidIMEI(String md5) {
		userMd5UidIMEI = md5;
	}

	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有Activity
	 */
	public void exit() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			// Activities already collected or already finishing are skipped.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing after the loop drops every reference, dead ones included.
		activityList.clear();
	}

	public void setSubjectList(List<Subject> subjectList) {
		this.subjectList = subjectList;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQQId() {
		return qqId;
	}

	public void setQQId(String qqId) {
		this.qqId = qqId;
	}

	public String getWeiboKey() {
		return weiboKey;
	}

	public void setWeiboKey(String weiboKey) {
		this.weiboKey = weiboKey;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
