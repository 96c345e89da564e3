/*
 * Shows the report for one finished practice paper: submission time, question count, right count
 * and an answer-sheet grid of the first question group, plus a grid of recommended courses. init
 * reads paperId and the student id, then calls accessNetwork. downloadData builds one request map
 * and starts two AsyncTasks, one for recommended courses and one for the report. The report fills
 * serverqList, which onClick scans to decide whether the wrong-question review may open; both
 * review buttons set an application-wide state before starting AnswerSheetActivity with the paper
 * id. Tapping a course either opens an installed companion app or offers an APK download.
 */
package com.ixberix.tiku.library.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.imgcache.GetImageUtils;
import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.MyGridView;
import com.ixberix.tiku.library.Question;
import com.ixberix.tiku.library.QuestionArray;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.RecommendCourse;
import com.ixberix.tiku.library.Report;
import com.ixberix.tiku.library.adapter.AnswerSheetCardAdapter;
import com.ixberix.tiku.library.adapter.RecommendCourseAdapter;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.tiku.library.view.MyDialog;
import com.ixberix.update.UpdateManager;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 练习报告界面 */
public class ExamReportActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private MyGridView mAnswerSheetGridView, mRecommendCourseGridView;
	private AnswerSheetCardAdapter mAnswerSheetCardAdapter;
	private RecommendCourseAdapter mRecommendCourseAdapter;
	private TextView mTvReCourseTitle, mTvSubTime, mTvQuestionTotal,
			mTvRightCount;
	private Button mBtnAnalysis, mBtnALLAnalysis;
	private GetImageUtils getImageUtils;

	private String paperId;
	/**
	 * Starts empty, so a review click before the report loads finds no question and shows the
	 * no-wrong-question toast.
	 */
	private List<Question> serverqList = new ArrayList<Question>();
	private String mStudentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exam_report);

		init();
	}

	private void init() {
		addTextInTitle("练习报告");
		getImageUtils = new GetImageUtils(this);
		mAnswerSheetGridView = (MyGridView) findViewById(R.id.mAnswerSheetGridView);
		mAnswerSheetCardAdapter = new AnswerSheetCardAdapter(this);
		mAnswerSheetGridView.setAdapter(mAnswerSheetCardAdapter);

		mRecommendCourseGridView = (MyGridView) findViewById(R.id.mRecommendCourseGridView);
		mRecommendCourseGridView.setOnItemClickListener(this);
		mRecommendCourseAdapter = new RecommendCourseAdapter(this);
		mRecommendCourseGridView.setAdapter(mRecommendCourseAdapter);

		mBtnAnalysis = (Button) findViewById(R.id.mBtnAnalysis);
		mBtnAnalysis.setOnClickListener(this);
		mBtnALLAnalysis = (Button) findViewById(R.id.mBtnALLAnalysis);
		mBtnALLAnalysis.setOnClickListener(this);

		mTvReCourseTitle = (TextView) findViewById(R.id.mTvReCourseTitle);
		mTvSubTime = (TextView) findViewById(R.id.mTvSubTime);
		mTvQuestionTotal = (TextView) findViewById(R.id.mTvQuestionTotal);
		mTvRightCount = (TextView) findViewById(R.id.mTvRightCount);

		// Sets paperId and mStudentId first, since downloadData reads both when it builds the
		// request.
		getIntentData();
		accessNetwork();

	}

	private void getIntentData() {
		paperId = getIntent().getStringExtra("paperId");
		// Null when no student id was saved, and then sent as null.
		mStudentId = getAESSharedPreData(ExamReportActivity.this, "studentId", null);
	}

	@Override
	protected void downloadData() {
		// One map serves both requests, each posting the same project, student, session, subject
		// and paper ids.
		final List<Map<String, String>> postData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		map.put("studentId", mStudentId);
		map.put("sessionId", sessionId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("paperId", paperId);
		postData.add(map);

		// Only getReport dismisses the progress dialog; the course task just updates its own grid
		// or title.
		getRecCourse(postData);
		getReport(postData);
	}

	private void getReport(final List<Map<String, String>> postData) {
		new AsyncTask<Void, Void, Report>() {
			private String str;

			@Override
			protected Report doInBackground(Void... params) {
				// ret is not checked; any missing key in paperData makes the parse throw, the task
				// returns null, and onPostExecute passes str to getWrongLoginInfo.
				str = DownloadManager.doPost(URLSet.URL_REPORT, postData);
				if (str != null) {
					try {
						JSONObject obj = new JSONObject(str);
						JSONObject paperDataObj = obj.getJSONObject("paperData");
						List<QuestionArray> qrList = new ArrayList<QuestionArray>();
						JSONArray paperDataArray = paperDataObj
								.getJSONArray("paper_data");
						// Each paper_data entry is one question group whose pdata holds its
						// questions; each Question gets seven parsed strings and null for the
						// rest.
						for (int i = 0; i < paperDataArray.length(); i++) {
							JSONObject examObj = paperDataArray
									.getJSONObject(i);
							JSONArray qJsonArray = examObj
									.getJSONArray("pdata");
							List<Question> qList = new ArrayList<Question>();
							for (int j = 0; j < qJsonArray.length(); j++) {
								JSONObject qObj = qJsonArray.getJSONObject(j);
								Question q = new Question(qObj.getString("ID"),
										qObj.getString("ExamID"),
										qObj.getString("userAnswer"),
										qObj.getString("scoreses"),
										qObj.getString("userScore"),
										qObj.getString("isture"),
										qObj.getString("type"), null, null,
										null, null, null, null, null);
								qList.add(q);
							}
							// A group keeps id, type, len and isture from the server; its other
							// string fields are empty.
							QuestionArray questionArray = new QuestionArray(
									examObj.getString("id"),
									examObj.getString("type"),
									examObj.getString("len"), "",
									examObj.getString("isture"), "", "", "",
									"", qList);
							qrList.add(questionArray);

						}
						// Report fields after the group list are passed as null.
						return new Report(paperDataObj.getString("id"),
								paperDataObj.getString("score"),
								paperDataObj.getString("modifydate"),
								paperDataObj.getString("type"),
								paperDataObj.getString("itemcount"), qrList,
								null, null, null, null, null, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			protected void onPostExecute(Report result) {

				if (result != null) {
					mTvSubTime.setText(getResources().getString(
							R.string.sub_time)
							+ result.getModifydate());
					mTvQuestionTotal.setText(String.format(
							getString(R.string.question_count),
							result.getItemCount()));
					// Only the first question group supplies the right count and the answer-sheet
					// items.
					mTvRightCount
							.setText(result.getqArray().get(0).getRightCount());

					// Kept for onClick, which scans it for questions to review.
					serverqList = result.getqArray().get(0)
							.getmQuestionList();
					mAnswerSheetCardAdapter.replaceAll(serverqList);
				} else {
					getWrongLoginInfo(str);

				}
				// Closes the progress dialog whatever the report outcome.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			};

		}.execute((Void) null);
	}

	private void getRecCourse(final List<Map<String, String>> postData) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String str = DownloadManager.doPost(URLSet.URL_RECOM_COURSE,
						postData);
				// 课程图片在后台下载到缓存，界面线程只从缓存读取
				try {
					JSONArray jArray = new JSONObject(str).getJSONArray("courseHot");
					for (int i = 0; i < jArray.length(); i++) {
						getImageUtils.getBitmap(jArray.getJSONObject(i).getString("thumb"));
					}
				} catch (Exception e) {
				}

				// Reached even when parsing or an image fetch failed, since that exception is
				// swallowed above; a null response comes back as null.
				return str;
			}

			@Override
			protected void onPostExecute(String result) {

				// A null response leaves the course grid and title unchanged.
				if (result != null) {
					try {
						JSONObject jsonStr = new JSONObject(result);
						int ret = jsonStr.getInt("ret");
						switch (ret) {
						case 100:
							// ret 100 builds one RecommendCourse per entry from id, name, cached
							// thumbnail bitmap and teacher name, then replaces the grid contents.
							JSONArray jArray = jsonStr
									.getJSONArray("courseHot");
							List<RecommendCourse> recList = new ArrayList<RecommendCourse>();
							int jArrayCounts = jArray.length();
							if (jArrayCounts > 0) {
								for (int i = 0; i < jArrayCounts; i++) {
									JSONObject recomCourseObj = jArray
											.getJSONObject(i);
									RecommendCourse recommendCourse = new RecommendCourse(
											recomCourseObj.getString("id"),
											recomCourseObj.getString("name"),
											getImageUtils.getBitmap(recomCourseObj
													.getString("thumb")),
											recomCourseObj
													.getString("teacher_name"));
									recList.add(recommendCourse);
								}
							}
							mRecommendCourseAdapter.replaceAll(recList);
							break;
						// 104 means no courses, so only the section title changes.
						case 104:
							mTvReCourseTitle.setText("暂无推荐课程！");
							break;
						default:
							// Any other code shows the network-error toast.
							mToastManager.show(getString(R.string.no_net_exception));
							break;
						}

					} catch (JSONException e) {
						// A malformed response is only logged; the course section stays as it was.
						e.printStackTrace();
					}

				}
			}

		}.execute((Void) null);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Both review buttons pass the same paperId; they differ only in the state set below.
		intent.putExtra("paperId", paperId);

		int vId = v.getId();
		if (vId == R.id.mBtnAnalysis) {
			boolean isExist = false;
			int size = serverqList.size();
			for (int i = 0; i < size; i++) {
				// A question counts as one to review when its isTrue value is "0", "2" or "3". One
				// such question is enough to open the answer sheet.
				if (serverqList.get(i).getmIsTrue().equals("2")
						|| serverqList.get(i).getmIsTrue().equals("0")
						|| serverqList.get(i).getmIsTrue().equals("3")) {
					isExist = true;
				}
			}

			if (isExist) {
				// The state is stored on the application before the answer sheet starts, recording
				// that only wrong questions were asked for.
				GdwxQuestionApplication.setState(Const.BTN_EXAM_ERROR);
				startActivity(intent, AnswerSheetActivity.class);
			} else {
				mToastManager.show(getString(R.string.no_wrong_question));
			}
		} else if (vId == R.id.mBtnALLAnalysis) {
			// The full review needs no check and always opens the answer sheet.
			GdwxQuestionApplication.setState(Const.BTN_EXAM_ALL);
			startActivity(intent, AnswerSheetActivity.class);
		}
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
		// After asking for the back button, this also passes ba to the base implementation.
		super.onCreateAttribute(ba);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 已安装对应应用时提示跳转，否则弹出下载对话框
		PackageManager pm = this.getPackageManager();
		// Builds a launcher intent to list every launcher activity on the device.
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);

		boolean flag_exist = false;
		for (ResolveInfo resolveInfo : resolveInfos) {
			String nameapp = resolveInfo.activityInfo.name;
			// The app counts as installed only when the package matches and the activity name ends
			// with its welcome activity class.
			if (resolveInfo.activityInfo.packageName.equals("com.xbcx.gdwx")) {
				if (nameapp.endsWith("com.xbcx.gdwx.activity.WelcomeActivity")) {
					flag_exist = true;
				}
			}
		}

		if (flag_exist) {
			MyDialog md = new MyDialog(this, R.style.dialog,
					new MyDialog.OnConfirmClickListener() {

						@Override
						public void confirm() {
							// Confirming opens that welcome activity by explicit component name.
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(
									"com.xbcx.gdwx",
									"com.xbcx.gdwx.activity.WelcomeActivity"));
							startActivity(intent);
						}
					}, getString(R.string.btn_yes),
					getString(R.string.btn_cancel_exam),
					getString(R.string.jump_gdwx), true);
			md.show();
		} else {
			// Otherwise UpdateManager offers the APK at URLSet.DOWN_APK.
			UpdateManager um = new UpdateManager(this);
			um.downloadApkDialog(URLSet.DOWN_APK, "");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
