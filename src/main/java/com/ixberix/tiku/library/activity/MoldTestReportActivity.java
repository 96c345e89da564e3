/*
 * Shows the report for one finished mock-test paper. init binds the summary views, five
 * knowledge-table columns and the answer-sheet grid. It reads paperId from the launching intent
 * and then calls accessNetwork. downloadData posts the student, subject, project, session and
 * paper ids to the report URL on a background thread and parses the JSON into a Report. On the UI
 * thread the result fills the score lines, the table columns and the grid. The two analysis
 * buttons reopen the same paper in AnswerSheetActivity under different application states.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.MyGridView;
import com.ixberix.tiku.library.MyListView;
import com.ixberix.tiku.library.Question;
import com.ixberix.tiku.library.QuestionArray;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.Report;
import com.ixberix.tiku.library.adapter.AnswerSheetCardAdapter;
import com.ixberix.tiku.library.adapter.InspectKnowledgeAdapter;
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

public class MoldTestReportActivity extends BaseActivity {

	/**
	 * Five single-column lists shown side by side as one table. In each list, index 0 holds a
	 * header label and each later row holds one question section.
	 */
	private MyListView lvPoint;
	private MyListView lvRight;
	private MyListView lvMyScore;
	private MyListView lvTotalScore;
	private MyListView lvProbability;
	private ArrayList<String> listPoint;
	private ArrayList<String> listRight;
	private ArrayList<String> listMyScore;
	private ArrayList<String> listTotalScore;
	private ArrayList<String> listProbability;
	private InspectKnowledgeAdapter adapterPoint;
	private InspectKnowledgeAdapter adapterRight;
	private InspectKnowledgeAdapter adapterMyScore;
	private InspectKnowledgeAdapter adapterTotalScore;
	private InspectKnowledgeAdapter adapterProbability;
	private Button mBtnWrongAnalysis, mBtnAllAnalysis;
	private MyGridView mGVAnswerSheet;
	private AnswerSheetCardAdapter mAnswerSheetCardAdapter;

	private TextView mTVYourScore, mTVAvgScore, mTVBeatProbability, mTVAllRanking;

	/**
	 * Id of the paper whose report is shown. It comes from the "paperId" extra, is posted with the
	 * report request, and is passed on by both analysis buttons.
	 */
	private String paperId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mold_test_report);
		init();
	}

	private void init() {

		addTextInTitle(getResources().getString(R.string.reportMoldTest));

		mTVYourScore = (TextView) findViewById(R.id.mTVYourScore);
		mTVAvgScore = (TextView) findViewById(R.id.mTVAvgScore);
		mTVBeatProbability = (TextView) findViewById(R.id.mTVBeatProbability);
		mTVAllRanking = (TextView) findViewById(R.id.mTVAllRanking);

		// For each column, bind the list, attach an empty adapter and seed the data list with its
		// header label, so section rows appended by getListData start at index 1.
		lvPoint = (MyListView) findViewById(R.id.list);
		adapterPoint = new InspectKnowledgeAdapter(this);
		lvPoint.setAdapter(adapterPoint);
		listPoint = new ArrayList<String>();
		listPoint.add(getString(R.string.knowledge_point));

		lvRight = (MyListView) findViewById(R.id.list1);
		adapterRight = new InspectKnowledgeAdapter(this);
		lvRight.setAdapter(adapterRight);
		listRight = new ArrayList<String>();
		listRight.add(getString(R.string.right_num));

		lvMyScore = (MyListView) findViewById(R.id.list2);
		adapterMyScore = new InspectKnowledgeAdapter(this);
		lvMyScore.setAdapter(adapterMyScore);
		listMyScore = new ArrayList<String>();
		listMyScore.add(getString(R.string.my_score));

		lvTotalScore = (MyListView) findViewById(R.id.list3);
		adapterTotalScore = new InspectKnowledgeAdapter(this);
		lvTotalScore.setAdapter(adapterTotalScore);
		listTotalScore = new ArrayList<String>();
		listTotalScore.add(getString(R.string.count_score));

		lvProbability = (MyListView) findViewById(R.id.list4);
		adapterProbability = new InspectKnowledgeAdapter(this);
		lvProbability.setAdapter(adapterProbability);
		listProbability = new ArrayList<String>();
		listProbability.add(getString(R.string.probability));

		mGVAnswerSheet = (MyGridView) findViewById(R.id.mGVAnswerSheet);
		mAnswerSheetCardAdapter = new AnswerSheetCardAdapter(this);
		mGVAnswerSheet.setAdapter(mAnswerSheetCardAdapter);

		mBtnWrongAnalysis = (Button) findViewById(R.id.mBtnWrongAnalysis);
		mBtnWrongAnalysis.setOnClickListener(this);
		mBtnAllAnalysis = (Button) findViewById(R.id.mBtnAllAnalysis);
		mBtnAllAnalysis.setOnClickListener(this);

		// Read before accessNetwork, so the field is set before any request that downloadData
		// builds from it.
		paperId = getIntent().getStringExtra("paperId");
		accessNetwork();
	}

	@Override
	protected void downloadData() {
		// If no student id is stored, the default is null and the map carries null for that key.
		String studentId = getAESSharedPreData(this, "studentId", null);
		// One parameter map wrapped in a list, which is the form doPost takes; it is final so the
		// task below can read it.
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("studentId", studentId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("projectId", projectId);
		map.put("sessionId", sessionId);
		map.put("paperId", paperId);
		postList.add(map);
		new AsyncTask<Void, Void, Report>() {
			private String str;

			@Override
			protected Report doInBackground(Void... params) {

				// The network call runs off the UI thread. A null reply skips parsing, and the
				// method returns null.
				str = DownloadManager.doPost(URLSet.URL_REPORT, postList);
				if (str != null) {
					try {
						JSONObject obj = new JSONObject(str);
						JSONObject paperDataObj = obj.getJSONObject("paperData");

						List<QuestionArray> qrList = new ArrayList<QuestionArray>();
						// paper_data holds one object per question section, and each has its own
						// pdata array of questions.
						JSONArray paperDataArray = paperDataObj.getJSONArray("paper_data");
						for (int i = 0; i < paperDataArray.length(); i++) {
							JSONObject erObj = paperDataArray.getJSONObject(i);
							JSONArray qarr = erObj.getJSONArray("pdata");

							List<Question> qList = new ArrayList<Question>();
							for (int j = 0; j < qarr.length(); j++) {
								JSONObject qObj = qarr.getJSONObject(j);
								// Only the fields the report screen uses are read; the seven
								// trailing constructor arguments stay null.
								Question q = new Question(qObj.getString("ID"), qObj.getString("ExamID"), qObj
										.getString("userAnswer"), qObj.getString("scoreses"), qObj
										.getString("userScore"), qObj.getString("isture"), qObj.getString("type"), null,
										null, null, null, null, null, null);
								qList.add(q);
							}

							QuestionArray qarray = new QuestionArray(erObj.getString("id"),
									erObj.getString("type"), erObj.getString("len"), erObj.getString("lens"), erObj
											.getString("isture"), erObj.getString("examtype"), erObj
											.getString("usertypesocre"), erObj.getString("typesocre"), erObj
											.getString("typepercentum"), qList);
							qrList.add(qarray);
						}
						// The summary numbers come from a separate paperDetail object. jb gets "%"
						// appended here, so a beat rate of "30" is shown and coloured as "30%".
						JSONObject paperDetailObj = obj.getJSONObject("paperDetail");
						return new Report(paperDataObj.getString("id"), paperDataObj.getString("score"),
								paperDataObj.getString("modifydate"), paperDataObj.getString("type"), paperDataObj
										.getString("itemcount"), qrList, paperDetailObj.getString("userScore"),
								paperDetailObj.getString("avgnum"), paperDetailObj.getString("jb") + "%",
								paperDetailObj.getString("pnum"), paperDetailObj.getString("passscore"),
								paperDetailObj.getString("highest"));
					} catch (JSONException e) {
						// A missing key or malformed JSON lands here. Execution then falls through
						// to return null, which onPostExecute handles like a failed request.
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Report result) {
				if (result != null) {
					// Each summary line is a label plus a value, and passing the value's length
					// colours just the value. For example, a 9-character label and avgnum "72"
					// give an 11-character string: blue over 9..11 and gray over 0..9.
					setTextColor(mTVAvgScore,
							getResources().getString(R.string.score_avg) + result.getAvgnum(),
							result.getAvgnum().length());
					setTextColor(mTVBeatProbability,
							getResources().getString(R.string.beat_probability) + result.getJb(),
							result.getJb().length());
					setTextColor(mTVAllRanking,
							getResources().getString(R.string.all_ranking) + result.getPnum(),
							result.getPnum().length());
					mTVYourScore.setText(result.getUserScore());
					getListData(result);
					List<Question> serverList = getServerQuestions(result);
					mAnswerSheetCardAdapter.replaceAll(serverList);
				} else {
					// On failure, the raw response, which may itself be null, goes to
					// getWrongLoginInfo.
					getWrongLoginInfo(str);
				}
				// The progress dialog is dismissed on both branches.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute();
	}

	/**
	 * Appends one row per section to all five columns in the same loop, so row i+1 of every column
	 * describes section i and the columns stay the same length. For example, 8 right out of 10
	 * questions gives "8/10" in the right-count column.
	 */
	private void getListData(Report result) {
		List<QuestionArray> qArrayList = result.getqArray();
		for (int i = 0; i < qArrayList.size(); i++) {
			QuestionArray qArr = qArrayList.get(i);

			listPoint.add(qArr.getExamtype());
			listRight.add(qArr.getRightCount() + "/" + qArr.getLen());
			listMyScore.add(qArr.getUserTypeScore());
			listTotalScore.add(qArr.getTypeScore());
			listProbability.add((qArr.getTypepercentum() + "%"));
		}
		setKnowledgeTable(listPoint, adapterPoint);
		setKnowledgeTable(listRight, adapterRight);
		setKnowledgeTable(listMyScore, adapterMyScore);
		setKnowledgeTable(listTotalScore, adapterTotalScore);
		setKnowledgeTable(listProbability, adapterProbability);
	}

	/**
	 * The adapter receives the whole list, header row included, and then redraws.
	 */
	private void setKnowledgeTable(List<String> serverList, InspectKnowledgeAdapter adapter) {
		adapter.replaceAll(serverList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Flattens every section's questions into one list, in section order, for the answer-sheet
	 * grid. An empty section adds nothing.
	 */
	private List<Question> getServerQuestions(Report result) {
		List<Question> serverList = new ArrayList<Question>();
		List<QuestionArray> qArray = result.getqArray();
		for (int i = 0; i < qArray.size(); i++) {
			List<Question> qList = qArray.get(i).getmQuestionList();
			serverList.addAll(qList);
		}
		return serverList;
	}

	/**
	 * Colours the last `end` characters blue and the characters before them gray. If `end` is
	 * larger than the string, length - end is negative and setSpan throws.
	 */
	private void setTextColor(TextView mText, String str, int end) {
		SpannableString s = new SpannableString(str);
		int length = str.length();
		s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_press_blue)), length - end,
				length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, length - end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
		mText.setText(s);
	}

	@Override
	public void onClick(View v) {
		// Both buttons open AnswerSheetActivity with the same paperId. Only the application state
		// set beforehand differs, so setState has to run before startActivity. Clicks from any
		// other view do nothing.
		int vId = v.getId();
		Intent i = new Intent();
		i.putExtra("paperId", paperId);
		if (vId == R.id.mBtnWrongAnalysis) {
			GdwxQuestionApplication.setState(Const.BTN_MOLD_ERROR);
			startActivity(i, AnswerSheetActivity.class);
		} else if (vId == R.id.mBtnAllAnalysis) {
			GdwxQuestionApplication.setState(Const.BTN_MOLD_ALL);
			startActivity(i, AnswerSheetActivity.class);
		}
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		// Asks BaseActivity to add a back button to this screen.
		ba.mAddBackButton = true;
	}
	
	@Override
	public void onBackPressed() {
		// Only defers to the base class.
		super.onBackPressed();
	}

}
