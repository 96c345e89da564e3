/*
 * Lets the user pick a subject for the current project, or skips straight to
 * ChooseQuestionTypeActivity when a subject id is already saved in shared preferences. onCreate
 * records the screen size and wires the grid, and onResume calls accessNetwork. downloadData
 * fetches the subject list on a background thread, then fills the adapter and the application's
 * subject list on the UI thread. Choosing a subject saves its id both in preferences and in the
 * static GdwxQuestionApplication.subjectId, which the other two screens here put into their
 * requests.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.Project;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.Subject;
import com.ixberix.tiku.library.adapter.ChooseSubjectAdapter;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择科目页面
 */
public class ChooseSubjectActivity extends BaseActivity implements 
		AdapterView.OnItemClickListener {

	/** 显示科目的GridView */
	private GridView subjectGridView;
	/**
	 * Written on the download thread; the UI thread only reads it through the AsyncTask result.
	 */
	private Project project = null;
	private TextView titleView;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
	 * press.
	 */
	private long exitTime = 0;
	private ChooseSubjectAdapter mChooseSubjectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_subject);
		getScreenDisplay();
		init();

		// A saved id means a subject was chosen on an earlier run, so the screen closes itself and
		// forwards.
		String subjectId = getAESSharedPreData(ChooseSubjectActivity.this, SharedPreferenceManager.SUBJECT_ID,null);

		if (subjectId != null) {

			// finish() only marks this activity to close, so the startActivity call below still
			// runs and this screen is not left under the next one.
			finish();
			GdwxQuestionApplication.subjectId = subjectId;
			Intent i = new Intent();
			startActivity(i, ChooseQuestionTypeActivity.class);
		}

	}

	@Override
	protected void onResume() {
		accessNetwork();
		super.onResume();
	}

	protected void downloadData() {
		new AsyncTask<Void, Void, Project>() {

			// Raw response kept so onPostExecute can hand it to getWrongLoginInfo when no project
			// was built.
			private String str;

			@Override
			protected Project doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", projectId);
				list.add(map);
				// A null response or a ret other than 100 leaves project null.
				project = null;
				str = DownloadManager.doPost(URLSet.URL_GET_SUBJECT_LIST, list);
				try {
					if (str != null) {
						JSONObject subJson = new JSONObject(str);
						if (subJson.getInt("ret") == 100) {
							JSONObject proObject = subJson
									.getJSONObject("courses");
							JSONArray subjectArray = proObject
									.getJSONArray("subjectList");
							int mCount = subjectArray.length();
							List<Subject> subList = new ArrayList<Subject>();
							if (mCount > 0) {
								for (int i = 0; i < mCount; i++) {
									JSONObject subjectObject = subjectArray
											.getJSONObject(i);
									subjectObject.getString("itemNum");

									// Each Subject takes its id, name and itemNum as strings, in
									// that order.
									Subject subject = new Subject(
											subjectObject.getString("subjectId"),
											subjectObject
													.getString("subjectName"),
											subjectObject.getString("itemNum"));
									subList.add(subject);

								}
							}
							project = new Project(
									proObject.getString("projectName"), subList);
						}
					}
				} catch (JSONException e) {
					// A JSONException, such as a missing subjectName key, also leaves project
					// null, because it is only assigned after every subject has parsed.
					e.printStackTrace();
				}
				return project;
			}

			@Override
			protected void onPostExecute(Project result) {
				if (result != null) {
					// The list is stored on the application object as well as shown in the grid.
					GdwxQuestionApplication.getInstance().setSubjectList(result.getmSubjectList());
					mChooseSubjectAdapter.replaceAll(result.getmSubjectList());
				} else {
					getWrongLoginInfo(str);
					
				}
				// Runs on success and failure alike, so the progress dialog closes whatever the
				// outcome.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}

		}.execute((Void) null);
	}

	private void init() {

		subjectGridView = (GridView) findViewById(R.id.subjectView);
		// Color 0 is fully transparent ARGB, which hides the default highlight on pressed cells.
		subjectGridView.setSelector(new ColorDrawable(0));
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(GdwxQuestionApplication.getInstance().getName());

		subjectGridView.setOnItemClickListener(this);

		mChooseSubjectAdapter = new ChooseSubjectAdapter(this);
		try {
			subjectGridView.setAdapter(mChooseSubjectAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Subject subject = (Subject) adapterView.getItemAtPosition(position);
		// Saving the id here is what makes onCreate skip this screen on the next launch.
		setSharedPreData(ChooseSubjectActivity.this, SharedPreferenceManager.SUBJECT_ID,subject.getSubjectId());
		GdwxQuestionApplication.subjectId = subject.getSubjectId();
		Intent i = new Intent();
		i.putExtra("subjectId", subject.getSubjectId());
		i.putExtra("subjectName", subject.getSubjectName());
		startActivity(i, ChooseQuestionTypeActivity.class);
		finish();
	}

	private void getScreenDisplay() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();
		GdwxQuestionApplication.getInstance().setHeight(screenHeight);
		GdwxQuestionApplication.getInstance().setWidth(screenWidth);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two presses within 2000 ms exit. A press at t=10000 with exitTime 0 shows the hint
			// and sets exitTime=10000; a second at 11500 (diff 1500) finishes and calls exit(),
			// while one at 12500 (diff 2500) only shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				mToastManager.show("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				GdwxQuestionApplication.getInstance().exit();
			}
			// The back key is consumed on both branches, so the default back action never runs
			// here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
