/*
 * Home screen for picking a practice mode within the current subject, with a sliding panel that
 * lists the project's subjects. init wires the clicks, starts an update check and loads the
 * subject list, which is cached in shared preferences as a fallback. getSubjectType fills four
 * ExaminationIsExist fields that onClick checks before opening a mode, and getContinueExam fills
 * continueExam for the continue bar. onResume refreshes the login flag and isShowTk each time the
 * screen returns, and the click handlers read both. Picking a subject in the panel updates
 * chooseSubjectId and the application-wide subject id, then refetches both kinds of data.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.ContinueExam;
import com.ixberix.tiku.library.ExaminationIsExist;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.Project;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.Subject;
import com.ixberix.tiku.library.adapter.SubjectListAdapter;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.tiku.library.view.MyDialog;
import com.ixberix.update.UpdateManager;
import com.ixberix.utils.AnimationUtils;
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
 * Handles clicks for every registered view through the inherited onClick override, and handles
 * subject picks through onItemClick.
 */
public class ChooseQuestionTypeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Buttons for the four practice modes, plus the settings button and the button that toggles
	 * the subject panel.
	 */
	private ImageView mKnowledgeImg, mNoopsycheImg, mPastExamPaperImg,
			mGroupPaperImg, mSetImg, mShowSubjectImg;
	/**
	 * Each of these four holds the status of one option id ("1" to "4") from the last
	 * getSubjectType reply, or null until a reply lists that option.
	 */
	private ExaminationIsExist mKnowledgeExam;
	private ExaminationIsExist mNoopsycheExam;
	private ExaminationIsExist mPastExamPaper;
	private ExaminationIsExist mGroupPaper;
	private View mVContinueExam;
	private View mProjectClassification;
	private View mChooseQuestionTypeView;
	private TextView mTVSubjectName;
	/**
	 * Refreshed in onResume; only the exact string "true" counts as logged in.
	 */
	private String logged;
	private ListView mSubjectListView;
	private List<Subject> subjectList;
	private ContinueExam continueExam;
	private Button mAssessmentBtn, mBtnMyExercise, mBtnContinue;
	private TextView mProjectNameTextView;
	private TextView mContinueTextView;
	private SubjectListAdapter subjectAdapter;
	/**
	 * Subject whose mode statuses and continue record are requested; it starts from the
	 * application-wide subject id and changes when a subject is picked.
	 */
	private String chooseSubjectId;
	/**
	 * Time of the last first back press, used to require a second press within 2000 ms to exit.
	 */
	private long exitTime = 0;
    /**
     * Refreshed in onResume; "no" together with project "2" or "3" makes the expiry notice appear
     * instead of navigation.
     */
    private String isShowTk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_question_type_layout);
		init();
	}

	private void init() {
		mAssessmentBtn = (Button) findViewById(R.id.mBtnAssessment);
		mAssessmentBtn.setOnClickListener(this);
		mBtnMyExercise = (Button) findViewById(R.id.mBtnMyExercise);
		mBtnMyExercise.setOnClickListener(this);
		mSetImg = (ImageView) findViewById(R.id.setImg);
		mSetImg.setOnClickListener(this);
		mKnowledgeImg = (ImageView) findViewById(R.id.knowledgeImg);
		mKnowledgeImg.setOnClickListener(this);
		mNoopsycheImg = (ImageView) findViewById(R.id.noopsycheImg);
		mNoopsycheImg.setOnClickListener(this);
		mPastExamPaperImg = (ImageView) findViewById(R.id.pastExamPaperImg);
		mPastExamPaperImg.setOnClickListener(this);
		mGroupPaperImg = (ImageView) findViewById(R.id.groupPaperImg);
		mGroupPaperImg.setOnClickListener(this);

		mProjectClassification = findViewById(R.id.projectClassification);
		mProjectClassification.setOnClickListener(this);
		mProjectNameTextView = (TextView) findViewById(R.id.projectNameTextView);

		mShowSubjectImg = (ImageView) findViewById(R.id.showSubjectImg);
		mShowSubjectImg.setOnClickListener(this);
		mChooseQuestionTypeView = findViewById(R.id.chooseQuestionTypeView);
		// A tap on the content area while the panel is slid in (left edge above 0) closes the
		// panel and slides the content back.
		mChooseQuestionTypeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mProjectClassification.getLeft() > 0){
					AnimationUtils.leftHorizontalHidden(mProjectClassification);
					showThisView();
				}
			}
		});
		// The continue bar stays hidden until getContinueExam returns a record.
		mVContinueExam = findViewById(R.id.continueExam);
		mVContinueExam.setVisibility(View.GONE);
		mContinueTextView = (TextView) findViewById(R.id.continueTextView);
		mBtnContinue = (Button) findViewById(R.id.mBtnContinue);
		mBtnContinue.setOnClickListener(this);

		// The adapter receives the starting subject id as well.
		chooseSubjectId = GdwxQuestionApplication.subjectId;
		mTVSubjectName = (TextView) findViewById(R.id.mTVSubjectName);
		mSubjectListView = (ListView) findViewById(R.id.subjectListView);
		mSubjectListView.setOnItemClickListener(this);
		subjectAdapter = new SubjectListAdapter(this, chooseSubjectId);
		mSubjectListView.setAdapter(subjectAdapter);
		mProjectNameTextView.setText(GdwxQuestionApplication.getInstance().getName());
		SharedPreferenceManager.getSharedPreferences(ChooseQuestionTypeActivity.this).getInt(SharedPreferenceManager.UPDATE_MESSAGE, 0);
		// The check's outcome is read in onResume through UpdateManager.isNewVersion to pick the
		// settings icon.
		new UpdateManager(ChooseQuestionTypeActivity.this).checkUpdateVersion();
		
		// On SDK versions below 10, a low-version dialog is shown; its confirm action does nothing
		// and touches outside it do not close it.
		if(SystemUtils.getSdkVersion() < 10){
			MyDialog md = new MyDialog(ChooseQuestionTypeActivity.this, R.style.dialog,
					new MyDialog.OnConfirmClickListener() {

						@Override
						public void confirm() {
						}
					}, getString(R.string.btn_yes),getString(R.string.btn_cancel_exam), getString(R.string.low_version), false);
			md.setCanceledOnTouchOutside(false);
			md.show();	
		}
		accessNetwork();
        getSubjectList();
	}

	/**
	 * Refetches the mode statuses for the subject currently chosen.
	 */
	@Override
	protected void downloadData() {
		getSubjectType(chooseSubjectId);
	}

	/**
	 * Runs on every return to this screen, so the login flag and isShowTk are current before any
	 * click is handled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		logged = getSharedPreData(this, SharedPreferenceManager.LOGGED, "");
        isShowTk = getSharedPreData(getApplicationContext(), SharedPreferenceManager.IS_SHOW_TK, "");
		// When logged in, projects "2" and "3" with isShowTk "no" get the expiry notice, then the
		// continue record is fetched; when logged out, the continue bar is hidden.
		if (logged.equals("true")) { // 已登录
			if(projectId!=null){
				if((projectId.equals("2")||projectId.equals("3"))&&isShowTk.equals("no")){
					showExpire();
				}
			}
			getContinueExam(chooseSubjectId);
		} else {
			if (mVContinueExam.getVisibility() == View.VISIBLE) {
				mVContinueExam.setVisibility(View.GONE);
			}
		}
		
		// Shows the settings icon variant that marks an available update.
		if (!UpdateManager.isNewVersion) {
			mSetImg.setBackgroundResource(R.drawable.set_button_style);
		}else{
			mSetImg.setBackgroundResource(R.drawable.set_button_style_new);
		}
	}

	/**
	 * 得到题型状态
	 */
	private void getSubjectType(final String subjectId) {
		// Posts student, subject, project and session ids in the background. When ret is "100",
		// each entry of st.chooses is keyed by option_id, so a repeated id keeps the last entry.
		// Only keys "1" to "4" are used; a key missing from the reply leaves that field unchanged.
		// Status "1" after setStatus selects the gray drawable. Parse errors are only logged, and
		// a null reply goes to getWrongLoginInfo. Both paths dismiss the progress dialog.
		final String studentId = getAESSharedPreData(ChooseQuestionTypeActivity.this,
				"studentId", null);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("studentId", studentId);
				map.put("subjectId", subjectId);
				map.put("projectId", projectId);
				map.put("sessionId", sessionId);
				postList.add(map);
				String str = DownloadManager.doPost(URLSet.URL_GET_SUBJECT_TYPE,
						postList);
				Log.i("tiku", "" + str);
				Log.i("tiku", "getSubjectType:" + URLSet.URL_GET_SUBJECT_TYPE+ postList.toString());
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null){
					try {
						HashMap<String, ExaminationIsExist> typeMap = new HashMap<String, ExaminationIsExist>();
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("ret").equals("100")) {
							JSONObject stObject = jsonObject
									.getJSONObject("st");
							JSONArray chooseObject = stObject
									.getJSONArray("chooses");
							for (int i = 0; i < chooseObject.length(); i++) {
								JSONObject o = chooseObject.getJSONObject(i);
								ExaminationIsExist exam = new ExaminationIsExist(
										o.getString("status"),
										o.getString("option_id"));
								typeMap.put(o.getString("option_id"), exam);
							}
						}
						// Example: an entry with option_id "1" and status "1" grays the knowledge
						// button, and a tap on it then shows no_question.
						if (typeMap.containsKey("1")) {
							mKnowledgeExam = typeMap.get("1");
							setStatus(mKnowledgeExam);
							if (mKnowledgeExam.getStatus().equals("1")) {
								mKnowledgeImg.setBackgroundResource(R.drawable.button_knowledge_gray);
							} else {
								mKnowledgeImg.setBackgroundResource(R.drawable.btn_type_knowledge);
							}
						}
						if (typeMap.containsKey("2")) {
							mNoopsycheExam = typeMap.get("2");
							setStatus(mNoopsycheExam);
							if (mNoopsycheExam.getStatus().equals("1")) {
								mNoopsycheImg.setBackgroundResource(R.drawable.button_noopsyche_gray);
							} else {
								mNoopsycheImg
										.setBackgroundResource(R.drawable.btn_type_noopsyche);
							}
						}
						if (typeMap.containsKey("3")) {
							mPastExamPaper = typeMap.get("3");
							setStatus(mPastExamPaper);
							if (mPastExamPaper.getStatus().equals("1")) {
								mPastExamPaperImg.setBackgroundResource(R.drawable.button_past_exam_paper_gray);
							} else {
								mPastExamPaperImg
										.setBackgroundResource(R.drawable.btn_type_exam_paper);
							}
						}
						if (typeMap.containsKey("4")) {
							mGroupPaper = typeMap.get("4");
							setStatus(mGroupPaper);
							if (mGroupPaper.getStatus().equals("1")) {
								mGroupPaperImg.setBackgroundResource(R.drawable.group_paper_gray);
							} else {
								mGroupPaperImg
										.setBackgroundResource(R.drawable.btn_type_group_paper);
							}
						}
					} catch (Exception e) {
						Log.e("aicpa", "" + e);
					}
				}else{
					getWrongLoginInfo(result);
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}
	
	/**
	 * Under project "2", status "2" is rewritten to "1", so that mode is grayed and treated as
	 * having no questions. Example: status "2" with option_id "3" makes the past-paper button
	 * gray.
	 */
	private void setStatus(ExaminationIsExist ex){
		if(projectId.equals("2")&&ex.getStatus().equals("2")){
			ex.setStatus("1");
		}
	}

	/**
	 * 获得项目的专业列表
	 */
	private void getSubjectList() {
		// Loads the project's subjects in the background and builds a Project from
		// courses.projectName and courses.subjectList. On the UI thread it stores the list both
		// here and in the application, shows the name of the subject whose id matches the
		// application-wide id, and refills the adapter.
		new AsyncTask<Void, Void, Project>() {
			private String str;
			private Project project;

			@Override
			protected Project doInBackground(Void... params) {
				final List<Map<String,String>> list=new ArrayList<Map<String,String>>();
				Map<String,String> map=new HashMap<String,String>();
				map.put("projectId",projectId);
				list.add(map);
			    str = DownloadManager.doPost(URLSet.URL_GET_SUBJECT_LIST, list);
				System.out.println(URLSet.URL_GET_SUBJECT_LIST+list);
				// A failed request falls back to the last subject list cached in shared
				// preferences. Only a reply that parses as a subject list replaces that cache.
				if (str == null) {
					str = getSharedPreData(ChooseQuestionTypeActivity.this,
							SharedPreferenceManager.SUBJECT_LIST, null);
				}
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
							// An empty subjectList still yields a Project with an empty list, and
							// that reply is cached too.
							if (mCount > 0) {
								for (int nIndex = 0; nIndex < mCount; nIndex++) {
									JSONObject subjectObject = subjectArray
											.getJSONObject(nIndex);
									subjectObject.getString("itemNum");
									Subject subject = new Subject(
											subjectObject
													.getString("subjectId"),
											subjectObject
													.getString("subjectName"),
											subjectObject.getString("itemNum"));
									subList.add(subject);
								}
							}
							// This is the only place project is set, so a missing reply with no
							// cache, or any ret other than 100, ends in getWrongLoginInfo.
							project = new Project(
									proObject.getString("projectName"), subList);
							setSharedPreData(ChooseQuestionTypeActivity.this,SharedPreferenceManager.SUBJECT_LIST, str);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return project;
			}

			@Override
			protected void onPostExecute(Project result) {
				if (result != null) {
					subjectList = result.getmSubjectList();
					GdwxQuestionApplication.getInstance().setSubjectList(result.getmSubjectList());
					// If no subject matches, the name label keeps its earlier text.
					for (int i = 0; i < subjectList.size(); i++) {
						Subject subject = subjectList.get(i);
						if (subject.getSubjectId().equals(
								GdwxQuestionApplication.subjectId)) {
							mTVSubjectName.setText(subject.getSubjectName());
						}
					}
					subjectAdapter.replaceAll(result.getmSubjectList());
				}else{
					// Receives the reply string, which can be the cached copy or null.
					getWrongLoginInfo(str);
				}
			}
		}.execute((Void) null);
	}

	/**
	 * 进入继续考试
	 * 
	 * @param subjectId
	 */
	private void getContinueExam(final String subjectId) {
		// Builds the request on the calling thread, then posts it in the background. ret 100
		// clears isExpire, and if courses is present, its first element becomes continueExam. Any
		// other outcome hides the continue bar and passes the raw reply to getWrongLoginInfo.
		final String studentId = getAESSharedPreData(this,
				"studentId", null);
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("studenId", studentId);
		map.put("subjectId", subjectId);
		map.put("projectId", projectId);
		map.put("sessionId", sessionId);
		postList.add(map);
		new AsyncTask<Void, Void, ContinueExam>() {
			private String str;

			@Override
			protected ContinueExam doInBackground(Void... params) {
				str = DownloadManager.doPost(URLSet.URL_GET_CONTINUE_EXAM, postList);
				try {
					if (str != null) {
						JSONObject jsonObject = new JSONObject(str);
						// isExpire is only reset here and in setItemList, and onClick reads it to
						// decide whether to show the expiry notice.
						if (jsonObject.getInt("ret") == 100) {
							isExpire = false;
							if (!jsonObject.isNull("courses")) {
								JSONArray coursesJsonArray = jsonObject
										.getJSONArray("courses");
								JSONObject continueObj = coursesJsonArray
										.getJSONObject(0);
								continueExam = new ContinueExam(
										continueObj.getString("id"),
										continueObj.getString("title"),
										continueObj.getString("type"),
										continueObj.getString("status"));
								return continueExam;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ContinueExam result) {
				if (result != null){
					// Status "0" is shown as unfinished, and any other value as finished.
					String statusText = result.getStatus().equals("0") ? "未完成"
							: "完成";
					mContinueTextView.setText("您上次在做 “" + result.getTitle()
							+ "” " + statusText);
					mVContinueExam.setVisibility(View.VISIBLE);
				}else{
					mVContinueExam.setVisibility(View.GONE);
					getWrongLoginInfo(str);
				}
			}
		}.execute((Void) null);
	}

	/**
	 * Opens login only when the stored flag is exactly "false"; an empty or missing value does not
	 * trigger it.
	 */
	private void isLogin() {
		String isLogged = getSharedPreData(this,
				SharedPreferenceManager.LOGGED, "");
		if (isLogged.equals("false")) {
			Intent i = new Intent();
			startActivity(i, LoginActivity.class);
			if (mVContinueExam.getVisibility() == View.VISIBLE) {
				mVContinueExam.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The order matters here. Rapid repeat taps are dropped first. Settings and the panel toggle
	 * act regardless of login. Any other tap while the panel is open only closes it. With the
	 * panel closed, logged-out users are sent to login with CLEAR_TOP before anything else runs.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		Intent i = new Intent();
		if (SystemUtils.isFastDoubleClick()) {
			return;
		}else{
			if (vId == R.id.setImg) {
				startActivity(i, SettingActivity.class);
				return;
			}
			if(vId == R.id.showSubjectImg){
				// A negative left edge means the panel is off-screen to the left.
				if(mProjectClassification.getLeft() < 0){
					AnimationUtils.leftHorizontalShow(mProjectClassification);
					hiddenThisView();
				}else{
					AnimationUtils.leftHorizontalHidden(mProjectClassification);
					showThisView();
				}
				return;
			}
			if(mProjectClassification.getLeft() > 0){
				AnimationUtils.leftHorizontalHidden(mProjectClassification);
				showThisView();
				return;
			}
			if(mProjectClassification.getLeft() < 0 && vId != R.id.chooseQuestionTypeView){
				if (!logged.equals("true")) {
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i, LoginActivity.class);
					return;
				}
				GdwxQuestionApplication.setState(Const.ATV_CHOOSE_QUESTION_TYPE);
			}
		}
		
		// For projects "2" and "3", a logged-in user who is expired or has isShowTk "no" gets the
		// expiry notice instead of any navigation.
		if((projectId.equals("2")||projectId.equals("3"))&&logged.equals("true")&&(isExpire||isShowTk.equals("no"))){
			showExpire();
		}else{
			// mNoopsycheExam stays null until getSubjectType has parsed an option "2". Until then
			// any tap except on the content view triggers a fresh download instead of navigating.
			// This also guards the getStatus calls below for option "2"; an option the reply did not
			// list counts as one without questions.
			if (mNoopsycheExam == null && vId != R.id.chooseQuestionTypeView) {
				accessNetwork();
				return;
			}
			if (logged.equals("true")) {
				if (vId == R.id.knowledgeImg) {
					isLogin();
					if (mKnowledgeExam == null || mKnowledgeExam.getStatus().equals("1"))
						mToastManager.show(R.string.no_question);
					else {
						i.putExtra("imgContext", Const.KNOWLEDGE_POINT_ACTIVITY);
						startActivity(i, ChoosePointNodeActivity.class);
					}
				} else if (vId == R.id.noopsycheImg) {
					isLogin();
					if (mNoopsycheExam.getStatus().equals("1"))
						mToastManager.show(R.string.no_question);
					else {
						i.putExtra("imgContext", Const.NOOPSYCHE_ACTIVITY);
						startActivity(i, ChoosePointNodeActivity.class);
					}
				} else if (vId == R.id.pastExamPaperImg) {
					isLogin();
					if (mPastExamPaper == null || mPastExamPaper.getStatus().equals("1"))
						mToastManager.show(R.string.no_question);
					else {
						i.putExtra("imgContext", Const.PASTEXAM_ACTIVITY);
						startActivity(i, PastAndGroupExamActivity.class);
					}
				} else if (vId == R.id.groupPaperImg) {
					isLogin();
					if (mGroupPaper == null || mGroupPaper.getStatus().equals("1"))
						mToastManager.show(R.string.no_question);
					else {
						i.putExtra("imgContext", Const.GROUP_ACTIVITY);
						startActivity(i, PastAndGroupExamActivity.class);
					}
				} else if (vId == R.id.mBtnMyExercise) {
					isLogin();
					startActivity(i, MyExerciseActivity.class);
				} else if (vId == R.id.mBtnAssessment) {
					isLogin();
					startActivity(i, AbilityAssessActivity.class);
				} else if (vId == R.id.mBtnContinue) {
					isLogin();
					GdwxQuestionApplication.setState(Const.BTN_CONTINUE);
					Intent intent = new Intent();
					// The continue button is only visible after a record was loaded, so
					// continueExam holds the last successful record.
					intent.putExtra("paperId", continueExam.getId());
					intent.putExtra("etype", continueExam.getType());
					startActivity(intent, AnswerSheetActivity.class);
				}
			}
		}
	}
	
	/**
	 * Slides the content right by the panel width over 200 ms and keeps it there; the layout
	 * params are moved too, so taps land where the view is drawn. Example: a 300 px panel shifts
	 * the content 300 px to the right.
	 */
	private void hiddenThisView(){
		int panelWidth = mProjectClassification.getWidth();
		Animation transLateAnimation = new TranslateAnimation(0, panelWidth, 0, 0);
		transLateAnimation.setDuration(200);
		transLateAnimation.setFillAfter(true);
		mChooseQuestionTypeView.startAnimation(transLateAnimation);
		AnimationUtils.setLayoutParams(transLateAnimation, 0, panelWidth, mChooseQuestionTypeView);
	}
	
	/**
	 * Mirror of hiddenThisView: moves the content back left by the panel width.
	 */
	private void showThisView(){
		int panelWidth =  mProjectClassification.getWidth();
		Animation transLateAnimation = new TranslateAnimation(0, -panelWidth, 0, 0);
		transLateAnimation.setDuration(200);
		transLateAnimation.setFillAfter(true);
		mChooseQuestionTypeView.startAnimation(transLateAnimation);
		AnimationUtils.setLayoutParams(transLateAnimation, 0, -panelWidth, mChooseQuestionTypeView);
	}

	/**
	 * Closes the panel immediately, then lets setItemList switch to the picked subject.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
			final Subject subject = (Subject) adapter.getItemAtPosition(position);
			chooseSubjectId = subject.getSubjectId();
			AnimationUtils.leftHorizontalHidden(mProjectClassification);
			showThisView();
			setItemList(subject);
	}

	/**
	 * Shows the progress dialog and waits 500 ms in the background. It clears isExpire and builds
	 * a fresh adapter marked with the new subject. On the UI thread it attaches the adapter,
	 * refills it from subjectList, and stores the subject id application-wide. When logged in, it
	 * also refetches the statuses, saves SUBJECT_ID and reloads the continue record.
	 */
	private void setItemList(final Subject subject) {
		mProgressDialog.show();
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				isExpire = false;
				
				subjectAdapter = new SubjectListAdapter(ChooseQuestionTypeActivity.this,subject.getSubjectId());
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				mSubjectListView.setAdapter(subjectAdapter);
				mTVSubjectName.setText(subject.getSubjectName());
				GdwxQuestionApplication.subjectId = subject.getSubjectId();
				if (subjectList != null) {
					subjectAdapter.replaceAll(subjectList);
				}
				if (logged.equals("true")) { // 已登录
					getSubjectType(chooseSubjectId);
					setSharedPreData(ChooseQuestionTypeActivity.this,
							SharedPreferenceManager.SUBJECT_ID,
							subject.getSubjectId());
					getContinueExam(chooseSubjectId);
				}
				// getSubjectType, when started above, dismisses the dialog again when its reply
				// arrives.
				SystemUtils.dismissProgressDialog(mProgressDialog);
				super.onPostExecute(result);
			}
		}.execute((Void) null);
	}

	//安卓物理按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down action is consumed here; other keys go to the superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a first press at 10000 ms shows the toast. A second press at 11500 ms is
			// within 2000 ms, so the app exits. A second press at 12500 ms shows the toast again
			// and restarts the window.
			if((System.currentTimeMillis() - exitTime) > 2000){
				mToastManager.show("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			}else{
				GdwxQuestionApplication.getInstance().exit();
			}
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
