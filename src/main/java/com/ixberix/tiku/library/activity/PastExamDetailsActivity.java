/*
 * Shows one paper's details and starts an attempt at it. init reads the MoldTestExam and kind
 * passed by PastAndGroupExamActivity and fills the title, score and time fields. The start button
 * sets an application state and calls accessNetwork. downloadData runs createPaper and then the
 * base implementation. createPaper posts the paper id and kind to the create-paper URL; an
 * isfinish of "1" in the reply brings up a dialog, and otherwise the returned paper id opens
 * AnswerSheetActivity.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.MoldTestExam;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.tiku.library.view.MyDialog;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PastExamDetailsActivity extends BaseActivity {

	private TextView mTVPastExamTitle; // 标题
	private TextView mTVPaperTotalScore; // 试卷总分
	private TextView mTVPassScore; // 及格分
	private TextView mTVHighestScore; // 最高分
	private TextView mTVTime; // 时间
	private Button mBtnStartAnswer; // 开始答题

	/**
	 * The isfinish value that brings up the dialog instead of opening the answer sheet.
	 */
	private String SUBMIT_IS_READY = "1";

	private MoldTestExam mold;
	private int etype; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_past_exam_details);

		init();
	}

	private void init() {

		// 获取传递来的列表对象
		Intent intent = getIntent();
		// mold is dereferenced right below without a check, so this screen needs the "mold" extra.
		mold = (MoldTestExam) intent.getSerializableExtra("mold");
		etype = intent.getIntExtra("etype",Const.PASTEXAM_ACTIVITY);
		if(etype==Const.GROUP_ACTIVITY)
			addTextInTitle("组卷模考");
		else
			addTextInTitle("真题模考");
		mTVPastExamTitle = (TextView) findViewById(R.id.mTVPastExamTitle);
		mTVPastExamTitle.setText(mold.getMoldTestTitle());

		mTVPaperTotalScore = (TextView) findViewById(R.id.mTVPaperTotalScore);
		mTVPaperTotalScore.setText(mold.getPaperTotalScore());

		mTVPassScore = (TextView) findViewById(R.id.mTVPassScore);
		mTVPassScore.setText(mold.getPass());

		mTVHighestScore = (TextView) findViewById(R.id.mTVHighestScore);
		mTVHighestScore.setText(mold.getHighestScore());

		mTVTime = (TextView) findViewById(R.id.mTVTime);
		mTVTime.setText(mold.getTime());

		mBtnStartAnswer = (Button) findViewById(R.id.mBtnStartAnswer);
		mBtnStartAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GdwxQuestionApplication.setState(3);
				accessNetwork();
			}
		});

	}
	@Override
	protected void downloadData() {
		// etype is sent as its decimal string, so 2 becomes "2".
		createPaper(mold,etype+"");
		super.downloadData();
	}
	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	private void createPaper(MoldTestExam mold,String etype) {
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		final String mStudentId = getAESSharedPreData(this, "studentId", null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("projectId", projectId);
		map.put("studentId", mStudentId);
		map.put("sessionId", sessionId);
		map.put("pid", mold.getMoldTestPaperId());
		map.put("etype", etype);
		postList.add(map);
		new AsyncTask<Void, Void, Map<String, String>>() {
			private String str;
			// Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
			// the UI thread.
			String paperId = null;

			@Override
			protected Map<String, String> doInBackground(Void... params) {
				str = DownloadManager.doPost(URLSet.URL_CREATE_PAPER, postList);

				try {
					if (str != null) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject ob = new JSONObject(str);
						// When isfinish is absent or JSON null, only pdid is returned; otherwise
						// isfinish, desc and pdid are returned. A missing pdid makes either branch
						// throw and return null.
						if (ob.isNull("isfinish")) {
							paperId = ob.getString("pdid");
							map.put("paperId", paperId);
							return map;
						} else {
							String isfinish = ob.getString("isfinish");
							String desc = ob.getString("desc");
							paperId = ob.getString("pdid");
							map.put("isfinish", isfinish);
							map.put("desc", desc);
							map.put("paperId", paperId);
							return map;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				if (result != null) {
					String isfinish = result.get("isfinish");
					// The dialog appears only when isfinish is exactly "1". A missing or different
					// value opens the answer sheet.
					if (isfinish != null && isfinish.equals(SUBMIT_IS_READY)) {
						MyDialog md = new MyDialog(PastExamDetailsActivity.this, R.style.dialog,
								new MyDialog.OnConfirmClickListener() {
									@Override
									public void confirm() {
										// On confirm, this screen is left and MyExerciseActivity
										// opens with the paper's title.
										onBackPressed();
										Intent intent = new Intent();
										intent.putExtra("title", mold.getMoldTestTitle());
										startActivity(intent, MyExerciseActivity.class);
									}
								},getString(R.string.confirm),getString(R.string.btn_cancel_exam),
								getString(R.string.is_go_on_report),true);
						md.show();
					} else {
						// The answer sheet gets the paper id from the server reply, and etype as a
						// String rather than the int extra this screen received.
						Intent intent = new Intent();
						intent.putExtra("paperId", paperId);
						intent.putExtra("etype", etype+"");
						startActivity(intent, AnswerSheetActivity.class);
					}
				}else{
					// A null result, from a failed request or a parse error, hands the raw
					// response to getWrongLoginInfo.
					getWrongLoginInfo(str);
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute();
	}
}
