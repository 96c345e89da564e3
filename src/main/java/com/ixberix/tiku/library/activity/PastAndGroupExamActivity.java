/*
 * Lists mock-test papers of one kind, either past papers or assembled papers, chosen by the int
 * extra "imgContext". Every onResume calls accessNetwork. downloadData posts the ids plus a type
 * code to the mold-test URL, parses moldTestList into MoldTestExam objects and replaces the
 * adapter's contents. Tapping a row sends that paper and the kind to PastExamDetailsActivity.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.MoldTestExam;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.adapter.PastExamAdapter;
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

public class PastAndGroupExamActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mPastExamList;
	private PastExamAdapter mPastExamAdapter;

	/**
	 * Codes sent as the "type" field: "1" for past papers and "2" for assembled papers.
	 */
	private String PASTEXAM_REQUEST_TYPE = "1";
	private String GROUP_REQUEST_TYPE = "2";
	/**
	 * Kind of list shown. Any value other than Const.GROUP_ACTIVITY, including a missing extra, is
	 * treated as past papers.
	 */
	private int type;
	private String studentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_past_exam);

		init();
	}

	private void init() {

		mPastExamList = (ListView) findViewById(R.id.mPastExamList);
		mPastExamList.setOnItemClickListener(this);
		mPastExamAdapter = new PastExamAdapter(this);
		mPastExamList.setAdapter(mPastExamAdapter);

		type = getIntent().getIntExtra("imgContext", Const.PASTEXAM_ACTIVITY); // 判断是真题模拟还是组卷模拟
		if (type == Const.GROUP_ACTIVITY) {
			addTextInTitle("组卷模考");
		} else {
			addTextInTitle("真题模考");
		}
	}

	@Override
	protected void onResume() {

		// Reloads on every resume, so returning from a paper's details screen refreshes the list.
		accessNetwork();

		super.onResume();
	}

	@Override
	protected void downloadData() {
		getMoldTestList();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	/**
	 * 使用map对象获取真题和组卷列表
	 */
	private void getMoldTestList() {
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		studentId = getAESSharedPreData(this, "studentId", null);
		map.put("projectId", projectId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("sessionId", sessionId);
		map.put("studentId", studentId);
		if (type == Const.GROUP_ACTIVITY) { // 判断是真题模拟还是组卷模拟
			map.put("type", GROUP_REQUEST_TYPE);
		} else {
			map.put("type", PASTEXAM_REQUEST_TYPE);
		}

		postList.add(map);
		new AsyncTask<Void, Void, ArrayList<MoldTestExam>>() {

			private String str;

			@Override
			protected ArrayList<MoldTestExam> doInBackground(Void... params) {

				str = DownloadManager.doPost(URLSet.URL_MOLD_TEST, postList);
				if (str != null) {
					try {
						JSONObject jsObj = new JSONObject(str);
						// Only ret 100 counts as success. Any other code, like a null reply or a
						// parse error, ends with null.
						if (jsObj.getInt("ret") == 100) {
							ArrayList<MoldTestExam> list = new ArrayList<MoldTestExam>();

							JSONArray jArr = jsObj.getJSONArray("moldTestList");

							int counts = jArr.length();
							for (int i = 0; i < counts; i++) {
								JSONObject moldObj = jArr.getJSONObject(i);
								MoldTestExam mold = new MoldTestExam(moldObj.getString("moldTestPaperId"),
										moldObj.getString("moldTestTitle"), moldObj.getString("peopleTotal"),
										moldObj.getString("avgScore"), moldObj.getString("paperTotalScore"),
										moldObj.getString("pass"), moldObj.getString("highestScore"), moldObj
												.getString("time"), moldObj.getString("source"));
								list.add(mold);
							}
							return list;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<MoldTestExam> result) {
				// The adapter's contents are replaced, not appended to, so repeated loads on
				// resume do not duplicate rows.
				if (result != null) {
					mPastExamAdapter.replaceAll(result);
				}else{
					// On failure the raw response goes to getWrongLoginInfo, and the screen closes
					// through onBackPressed.
					getWrongLoginInfo(str);
					onBackPressed();	
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// The keys "mold" and "etype" are the ones PastExamDetailsActivity reads.
		MoldTestExam moldTest = (MoldTestExam) adapter.getItemAtPosition(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mold", moldTest);
		intent.putExtras(bundle);
		intent.putExtra("etype", type);
		startActivity(intent, PastExamDetailsActivity.class);
	}
}
