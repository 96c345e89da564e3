/*
 * Runs one question-answering or answer-review session: it loads a paper or a wrong/collected
 * question list from the server, shows one ViewPager page per question and submits the answers.
 * onCreate wires the views, then getIntentData reads the intent and builds the create-paper
 * request, and downloadData picks among getWrongOrCollQuestions, createPaper (which passes its new
 * paper id to getPaperInfo) and getPaperInfo. getPaperInfo parses the nested paper, flattens it
 * into serverQuesList and, by contextState, builds either answering pages (initDoQuesViewPage) or
 * review pages (judgeAnalysisView, errorCollectAnalysisView). Submitting goes collectPaperData →
 * getPaperDataJson → commitPaperDataPost → finishPaper → report screen. serverQuesList,
 * serverQues, questionId and the static mPosition are shared state, kept in step by
 * onPageSelected.
 */
package com.ixberix.tiku.library.activity;

import static com.ixberix.tiku.library.Const.QT_COMPREHENSIVE;
import static com.ixberix.tiku.library.Const.QT_JUDGE;
import static com.ixberix.tiku.library.Const.QT_MULTIPLE;
import static com.ixberix.tiku.library.Const.QT_SHORT_ANSWER;
import static com.ixberix.tiku.library.Const.QT_SINGLE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.tiku.library.ConfirmFillBlanks;
import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.Option;
import com.ixberix.tiku.library.Paper;
import com.ixberix.tiku.library.Question;
import com.ixberix.tiku.library.QuestionArray;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.adapter.AnswerSheetCardAdapter;
import com.ixberix.tiku.library.adapter.OptionsAdapter;
import com.ixberix.tiku.library.adapter.ViewAnalysisAdapter;
import com.ixberix.tiku.library.adapter.ViewPagerAdapter;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.tiku.library.view.CountdownChronometer;
import com.ixberix.tiku.library.view.MyDialog;
import com.ixberix.utils.AnimationUtils;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.DownloadManagerTimeLong;
import com.ixberix.utils.SystemUtils;
import com.ixberix.utils.TimerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves both answering and review: in answering mode the pager shows mPagerAdapter
 * over views, in review mode setAnalysisView swaps in analysisAdapter over answerviews. The
 * answer-sheet card is treated as hidden whenever its top is negative, and most handlers branch on
 * that test.
 */
@SuppressLint("UseSparseArrays")
public class AnswerSheetActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Index of the page on screen, written by onPageSelected. Being static it outlives the
	 * instance, so onDestroy resets it to 0, or the next session would start with the old index.
	 */
	public static int mPosition = 0;
	public static ViewPager mTabPager;
	/**
	 * Backs the pager with the views list; it stays the pager's adapter only in answering mode,
	 * but onPageScrolled and itemClickListener still test it for null after review mode swaps
	 * adapters.
	 */
	private ViewPagerAdapter mPagerAdapter;
	/**
	 * Static so the card grid's adapter can be reached without an instance; it is filled through
	 * replaceAll with the current question list.
	 */
	public static AnswerSheetCardAdapter mAnswerSheetCardAdapter;
	private ViewAnalysisAdapter analysisAdapter;
	private GridView mSheetCardGridView;
	/**
	 * Static, like mTabPager; its getTop() sign decides in onClick and onPageScrolled whether the
	 * card is open.
	 */
	public static View mAnswerSheetCardLayout;
	private Button mBtnConfirmAnswerSheet, mCancelAnswerSheet;
	private GridView mOptionsGridView;
	private OptionsAdapter optionAdapter;
	private View mSheetCardBtn, mEnshrineQuestionImg, mEnshrineQuestion,mClockView,mViewCorrect;
	private TextView mTimerTextView,mEnshrineQuestionTextView;
	/**
	 * Count-down clock shown only for past-exam and group exam types; its completion listener
	 * opens the time-up dialog.
	 */
	private CountdownChronometer chronometerClock;
	private String paperTitle;
	private String mStudentId;
	private String questionTypeText;
	/**
	 * Null until the intent supplies "paperId" or createPaper stores the "pdid" of a newly created
	 * paper; sent as "pdid" when submitting.
	 */
	private String mPaperId = null;
	/**
	 * Set on the background thread of getPaperInfo; stays null for wrong/collect lists, so
	 * getPaperDataJson returns null and no answers are posted for them.
	 */
	private Paper mPaper = null;
	/**
	 * Id of the question on screen, kept current by getExamId and passed to the correction screen.
	 */
	private String questionId = null;
	/**
	 * Value sent as "isdel" with the collect request: "1" when a star is removed, "2" when one is
	 * set.
	 */
	private String isdel = null;

	// 用户答案换行显示
	private String mAnswer = "\n 答案 :\n ";
	/**
	 * Answering-mode pages in question order; the pager adapter holds this same list, so after
	 * adding pages notifyDataSetChanged must run.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Review-mode pages, cleared and rebuilt on each review build before a new ViewAnalysisAdapter
	 * wraps them.
	 */
	private ArrayList<View> answerviews = new ArrayList<View>();
	/**
	 * Flat list of questions in page order, so a page index is also an index here. It is
	 * reassigned when only wrong or collected questions are kept, and replaced by the list from
	 * the wrong/collect request.
	 */
	private List<Question> serverQuesList = new ArrayList<Question>();
	/**
	 * Question whose id the star and cancel-wrong requests send.
	 */
	private Question serverQues;
	private TextView tvAnswerSheet;
	private Context mContext;
	/**
	 * Extra server type codes that checkWithType folds into the four Const question types.
	 */
	private final int QT_SINGLE_51 = 51;
	private final int QT_MULTIPLE_7 = 7;
	private final int QT_MULTIPLE_52 = 52;
	private final int QT_MULTIPLE_57 = 57;
	private final int QT_JUDGE_53 = 53;
	private final int QT_SHORT_ANSWER_6 = 6;
	private final int QT_SHORT_ANSWER_54 = 54;
	private final int QT_SHORT_ANSWER_56 = 56;
	private InputMethodManager imm;
	/**
	 * strList holds the chosen ids as one comma-separated string; mQuestionTotal is the requested
	 * count, or the loaded count when a paper id came in.
	 */
	private String strList, mQuestionTotal;
	/**
	 * "2" in wrong-question review, "3" otherwise; sent as "type" and stored as each loaded
	 * question's favorite.
	 */
	private String favorite;
	/**
	 * 提交试卷所需的数据
	 */
	private List<Map<String, String>> postList;
	/**
	 * contextState comes from the application's state; examType is parsed from the "etype" extra
	 * and stays 0 when that extra is absent.
	 */
	private int contextState, examType;
	/**
	 * Starts true, so the first getIntentData triggers loading; opening the correction screen sets
	 * it to false.
	 */
	private boolean errorCorrection = true;
	/**
	 * First-run help overlay.
	 */
	private LinearLayout ll;
	/**
	 * Makes the overlay's slide-out run once even if tapped again during the animation.
	 */
	private boolean isClick = false;
	/**
	 * Last pager scroll state, -1 before any scroll; onPageScrolled needs it to tell a user drag
	 * from a settling scroll.
	 */
	private int scrollState=-1;

	/**
	 * init must run before getIntentData, which shows, hides and starts the clock views that init
	 * looks up; imm is fetched last and used only when the sheet is confirmed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_sheet);
		// Strict-mode policies are applied only on ICE_CREAM_SANDWICH or later.
		if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			strictModeFunction();
		}
		init();
		getIntentData();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * The thread policy only logs disk reads, disk writes and network calls on the main thread,
	 * but the VM policy has penaltyDeath, so a leaked SQLite object ends the process.
	 */
	private void strictModeFunction() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites()
		.detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects()
		.penaltyLog().penaltyDeath().build());
	}

	private void init() {

		// The pager starts with an adapter over the still empty views list; pages are added once
		// the paper arrives.
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(this);
		mPagerAdapter = new ViewPagerAdapter(views);
		mTabPager.setAdapter(mPagerAdapter);

		mContext = this;
		mSheetCardBtn = findViewById(R.id.sheetCardBtn);
		mSheetCardBtn.setOnClickListener(this);

		mTimerTextView = (TextView) findViewById(R.id.timerTextView);
		mClockView=findViewById(R.id.clockView);
		chronometerClock = (CountdownChronometer) findViewById(R.id.chronometer);
		// The base is now plus 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours ahead, and the
		// CountdownChronometer is given that as its base.
		chronometerClock
		.setBase(System.currentTimeMillis() + 2 * 60 * 60 * 1000);
		
		
		chronometerClock
				.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
					public void onChronometerTick(Chronometer cArg) {
						timeUp();
					}

				});
		
		tvAnswerSheet = (TextView) findViewById(R.id.tvAnswerSheet);

		// Tapping the open card hides it and resumes timer updates; a negative top means it is
		// already hidden, so the tap does nothing.
		mAnswerSheetCardLayout = findViewById(R.id.answerSheetCardView);
		mAnswerSheetCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAnswerSheetCardLayout.getTop() >= 0) {
					AnimationUtils.topVerticalHidden(mAnswerSheetCardLayout);
					TimerUtils.isUpdate = true;
				}
			}
		});
		mBtnConfirmAnswerSheet = (Button) mAnswerSheetCardLayout
				.findViewById(R.id.btnConfirmAnswerSheet);
		mBtnConfirmAnswerSheet.setOnClickListener(this);
		mCancelAnswerSheet = (Button) mAnswerSheetCardLayout
				.findViewById(R.id.cancelAnswerSheet);
		mCancelAnswerSheet.setOnClickListener(this);
		mSheetCardGridView = (GridView) mAnswerSheetCardLayout
				.findViewById(R.id.sheetCardGridView);
		mSheetCardGridView.setOnItemClickListener(itemClickListener);
		mAnswerSheetCardAdapter = new AnswerSheetCardAdapter(this);
		mSheetCardGridView.setAdapter(mAnswerSheetCardAdapter);

		mEnshrineQuestionImg = findViewById(R.id.mEnshrineQuestionImg);
		mEnshrineQuestionTextView = (TextView) findViewById(R.id.mEnshrineQuestionTextView);
		mEnshrineQuestion = findViewById(R.id.mEnshrineQuestion);
		mEnshrineQuestion.setOnClickListener(this);
		
		mViewCorrect=findViewById(R.id.mViewCorrect);
		mViewCorrect.setOnClickListener(this);
		
		
		ll=(LinearLayout) findViewById(R.id.ll);
		// With no HELP preference stored, the overlay waits for a tap; otherwise it is hidden and
		// the timer starts at once.
		String help = getSharedPreData(this, SharedPreferenceManager.HELP, null);
		if (help == null) {
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isClick) {
						isClick = true;
						// Slides the overlay one full width to the left over 1000 ms; the view is
						// set GONE at 990 ms, just before the animation ends, so it does not snap
						// back.
						TranslateAnimation ta = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, -1f,
								Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, 0f);
						ta.setDuration(1000);
						ll.startAnimation(ta);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								ll.setVisibility(View.GONE);
							}
						}, 990);
						// The count-up timer starts only after the help is dismissed, and storing
						// "false" makes later launches take the else branch.
						TimerUtils.isUpdate = true;
						TimerUtils.startTimer(mTimerTextView);
						setSharedPreData(AnswerSheetActivity.this,
								SharedPreferenceManager.HELP, "false");
					}

				}
			});
		} else {
			ll.setVisibility(View.GONE);
			TimerUtils.isUpdate = true;
			TimerUtils.startTimer(mTimerTextView);
		}
		
	}

	/**
	 * 考试时间到，自动交卷
	 */
	private void timeUp() {
		// Built with no cancel text and false for the show-cancel flag, and made non-cancelable by
		// back key and outside taps, so submitting is the only way forward.
		MyDialog md = new MyDialog(this, R.style.dialog,
				new MyDialog.OnConfirmClickListener() {
					@Override
					public void confirm() {
						// Time is up: hands the paper in at once, as the submit dialog's confirm does.
						mProgressDialog.show();
						collectPaperData(mTimerTextView.getText().toString(), false);
					}
				}, getString(R.string.submit_paper), null,
				getString(R.string.time_up), false);
		md.setCancelable(false);
		md.setCanceledOnTouchOutside(false);
		md.show();
	}

	/**
	 * Reads the session parameters and, when no paper id was given, assembles the request that
	 * createPaper will post.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		mStudentId = getAESSharedPreData(this, "studentId", null);
		contextState = GdwxQuestionApplication.getState();
		mPaperId = intent.getStringExtra("paperId");

		String contextFlag = intent.getStringExtra("etype");
		// 转化成整型，为了判断是否是模拟考试
		if (contextFlag != null) {
			// parseInt throws on a non-numeric "etype"; without the extra examType stays 0.
			examType = Integer.parseInt(contextFlag);
		}
		paperTitle = intent.getStringExtra("paperTitle");
		// Past-exam and group types use the count-down clock, started here; every other type shows
		// the count-up text timer instead.
		if (examType == Const.PASTEXAM_ACTIVITY || examType == Const.GROUP_ACTIVITY) {
			chronometerClock.setVisibility(View.VISIBLE);
			chronometerClock.start();
			mTimerTextView.setVisibility(View.GONE);
		} else {
			chronometerClock.setVisibility(View.GONE);
			mTimerTextView.setVisibility(View.VISIBLE);
		}

		// No paper id means a new paper must be created: postList gets the filter and session map
		// first and the "icids" map second.
		if (mPaperId == null) {
			mQuestionTotal = intent.getStringExtra("questionTotal");
			// ArrayList.toString gives for example "[12, 34]"; removing the brackets leaves "12,
			// 34", which goes out as "icids" and as "icid" for the wrong/collect request.
			strList = intent.getStringArrayListExtra("chooseList").toString();
			strList = strList.replace("[", "").replace("]", "");
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			String items_type = intent.getStringExtra("items_type");
			String rank = intent.getStringExtra("rank");
			// 创建试卷提交
			postList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			if (type != null) {
				map.put("type", type);
			}
			if (items_type != null) {
				map.put("items_type", items_type);
			}
			if (rank != null) {
				map.put("rank", rank);
			}
			map.put("subjectId", GdwxQuestionApplication.subjectId);
			map.put("projectId", projectId);
			map.put("sessionId", sessionId);
			map.put("studentId", mStudentId);
			map.put("num", mQuestionTotal);
			map.put("etype", "" + examType);
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("icids", strList);
			map.put("from", from);
			postList.add(map);
			postList.add(map1);
		}
		// True on first creation, so loading starts here after the request data is ready.
		if (errorCorrection) {
			contextState = GdwxQuestionApplication.getState();
			accessNetwork();
		}
	}

	/**
	 * Appends each section's questions in section order to serverQuesList, reading the sections
	 * from mPaper, then selects the first question and sets the star to its favorite value.
	 */
	private void getQuestionList(Paper paper) {

		List<QuestionArray> questionList = mPaper.getmQuestionArray();

		for (int i = 0; i < questionList.size(); i++) {
			serverQuesList.addAll(questionList.get(i).getmQuestionList());
		}
		serverQues = serverQuesList.get(0);
		if (serverQues != null) {
			changeFavoriteQues(serverQues);
		}

	}

	/**
	 * Builds one review page per wrong or collected question, with the user-answer area hidden
	 * since these lists carry no user answer. The header and star style depend on contextState,
	 * and setAnalysisView then swaps the pager to these pages.
	 */
	private void errorCollectAnalysisView() {

		getExamId(0);
		answerviews.clear();
		int size = serverQuesList.size();
		for (int i = 0; i < size; i++) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
			Question question = serverQuesList.get(i);
			// Positions are shown 1-based: the question at index 0 gets paperIndex "1".
			question.paperIndex = "" + (i + 1);
			View inflaterView = mLayoutInflater.inflate(
					R.layout.answer_sheet_analysis, null);
			if (contextState == Const.VIEW_ERROR_EXER) {
				tvAnswerSheet.setText("错题卡");
				mEnshrineQuestionImg.setBackgroundResource(R.drawable.pen);
				mEnshrineQuestionTextView.setText("取消错题");
				mEnshrineQuestionTextView
						.setTextColor(getResources().getColor(R.color.text_blue))
						;
			} else {
				mEnshrineQuestionImg
						.setBackgroundResource(R.drawable.title_star_selected);
				tvAnswerSheet.setText("收藏卡");
				mEnshrineQuestionTextView
						.setTextColor(getResources().getColor(R.color.text_blue))
						;
			}

			initAnalysisView(inflaterView, question, size);
			inflaterView.findViewById(R.id.viewUserAnswer).setVisibility(
					View.GONE);
			answerviews.add(inflaterView);
		}

		analysisAdapter = new ViewAnalysisAdapter(answerviews);
		mAnswerSheetCardAdapter.replaceAll(serverQuesList);
		setAnalysisView();

	}

	/**
	 * Picks review pages by contextState: the all-analysis and history states show every question,
	 * the error states keep only answered questions whose isTrue is not "1", and any other state
	 * only shows the clock view.
	 */
	private void judgeAnalysisView(Paper paper) {
		answerviews.clear();
		if (contextState == Const.BTN_EXAM_ALL || contextState == Const.ATV_HISTORY_ANALYSIS || contextState == Const.BTN_MOLD_ALL) {
			int size = serverQuesList.size();
			for (int i = 0; i < size; i++) {
				LayoutInflater mLayoutInflater = LayoutInflater
						.from(mContext);
				Question question = serverQuesList.get(i);
				question.paperIndex = "" + (i + 1);
				View inflaterView = mLayoutInflater.inflate(
						R.layout.answer_sheet_analysis, null);

				initAnalysisView(inflaterView, question, size);
				answerviews.add(inflaterView);
			}
			analysisAdapter = new ViewAnalysisAdapter(answerviews);
			mAnswerSheetCardAdapter.replaceAll(serverQuesList);
			setAnalysisView();
		} else {
			// Example: five questions where #2 has a null answer and #1 and #4 have isTrue "1"
			// leave #3 and #5, renumbered "1" and "2".
			if (contextState == Const.BTN_EXAM_ERROR || contextState == Const.BTN_MOLD_ERROR) {
				List<Question> wrongQuestionList = new ArrayList<Question>();
				int questionCount = serverQuesList.size();
				for (int i = 0; i < questionCount; i++) {
					if (serverQuesList.get(i).getmUserAnswer() != null) {
						if (!serverQuesList.get(i).getmIsTrue().equals("1")) {
							wrongQuestionList.add(serverQuesList.get(i));
						}
					}
				}
				int size = wrongQuestionList.size();
				for (int i = 0; i < size; i++) {
					LayoutInflater mLayoutInflater = LayoutInflater
							.from(mContext);
					Question question = wrongQuestionList.get(i);
					question.paperIndex = "" + (i + 1);
					View inflaterView = mLayoutInflater.inflate(
							R.layout.answer_sheet_analysis, null);
					initAnalysisView(inflaterView,
							question, size);
					answerviews.add(inflaterView);
				}
				mAnswerSheetCardAdapter.replaceAll(wrongQuestionList);
				analysisAdapter = new ViewAnalysisAdapter(answerviews);
				// 页面只有错题，题目ID和收藏也按错题列表取
				serverQuesList = wrongQuestionList;
				setAnalysisView();
			} else {
				mClockView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Review mode has no submitting or timing, so the confirm button and clock are hidden before
	 * the pager switches to the review adapter.
	 */
	private void setAnalysisView() {
		mBtnConfirmAnswerSheet.setVisibility(View.GONE);
		mClockView.setVisibility(View.GONE);
		mTabPager.setAdapter(analysisAdapter);
		mAnswerSheetCardAdapter.notifyDataSetChanged();
		// setAdapter不会触发第一页的onPageSelected
		if (!serverQuesList.isEmpty()) {
			getExamId(0);
			serverQues = serverQuesList.get(0);
		}
	}

	@Override
	protected void downloadData() {

		if (mPaperId == null) {
			if (contextState == Const.VIEW_ERROR_EXER || contextState == Const.VIEW_COLLECT) {
				getWrongOrCollQuestions();
			} else {
				createPaper(postList);
			}
		} else {
			getPaperInfo(mPaperId);
		}
	}

	/**
	 * Loads wrong or collected questions straight from the server instead of from a paper.
	 */
	private void getWrongOrCollQuestions() {
		if (contextState == Const.VIEW_ERROR_EXER) {
			favorite = "2";
		} else {
			favorite = "3";
		}

		final ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("icid", strList);
		map.put("num", mQuestionTotal);
		map.put("studentId", mStudentId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("sessionId", sessionId);
		map.put("type", favorite);

		pList.add(map);

		// Parses on the background thread and returns null on no response, a JSON error or any
		// "ret" other than 100; str is kept so onPostExecute can pass the raw response to
		// getWrongLoginInfo.
		new AsyncTask<Void, Void, List<Question>>() {
			private String str;

			@Override
			protected List<Question> doInBackground(Void... params) {

				str = DownloadManagerTimeLong.doPost(URLSet.URL_ERROR_QUESTION, pList);
				System.out.println(URLSet.URL_ERROR_QUESTION);
				if (str != null) {
					try {
						JSONObject object = new JSONObject(str);
						if (object.getInt("ret") == 100) {
							List<Question> list = new ArrayList<Question>();
							JSONArray jsonArray = object.getJSONArray("desc");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject qObj = jsonArray.getJSONObject(i);
								// Fields this response lacks (paper row id, user answer, scores,
								// correctness) are passed as empty strings or null, and the
								// favorite is the request's type, so in wrong-question review each
								// question starts with "2".
								Question q = new Question("",
										qObj.getString("ExamID"), "", "", "", "",
										qObj.getString("type"),
										qObj.getString("title"),
										qObj.getString("option"), null, null,
										qObj.getString("yanswer"),
										qObj.getString("answerAnalysis"),
										favorite);
								list.add(q);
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
			protected void onPostExecute(List<Question> result) {
				if (result != null) {
					// An empty list leaves the screen and shows the empty-wrong or empty-collect
					// toast, depending on favorite.
					if (result.size() > 0) {
						serverQuesList = result;
						serverQues = serverQuesList.get(0);
						errorCollectAnalysisView();
					} else {
						onBackPressed();
						if (favorite.equals("2")) {
							mToastManager.show("暂无错题！");
						} else {
							mToastManager.show("暂无收藏！");
						}
					}
				} else {
					getWrongLoginInfo(str);
				}
				// Runs on every path, so the progress dialog closes whatever the response was.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (mAnswerSheetCardLayout.getTop() < 0) {
			if (vId == R.id.sheetCardBtn) {
				AnimationUtils.topVerticalShow(mAnswerSheetCardLayout);
				TimerUtils.isUpdate = false;
			} else if (vId == R.id.mEnshrineQuestion) {
				// Rapid repeat taps on the star are dropped.
				if (SystemUtils.isFastDoubleClick()) {
					return;
				} else {
					// In wrong-question review the star cancels the mark, and only for a question
					// whose favorite is "2"; setting "1" keeps onPageSelected from showing the
					// button again for it.
					if (contextState == Const.VIEW_ERROR_EXER) {
						if (serverQues.getFavorite().equals("2")) {
							serverQues.setFavorite("1");
							setWrongViewCancel();
						}
					} else {
						// Toggles the star: favorite "2" or "3" becomes "1" with isdel "1";
						// anything else becomes "2" with isdel "2". Example: a question loaded
						// with "3" turns "1" and posts isdel "1".
						if (serverQuesList != null) {
							Question question = serverQuesList.get(mPosition);
							if (question.getFavorite().equals("2")
									|| question.getFavorite().equals("3")) {
								question.setFavorite("1");
								isdel = "1";
								setCollectViewCancel();
								mToastManager
										.show(getString(R.string.collect_cancel));
							} else {
								question.setFavorite("2");
								setCollectViewSelected();
								isdel = "2";
								mToastManager
										.show(getString(R.string.collect_succeed));
							}
							postCollectTask(isdel);
						}
					}
				}
			} else if (vId == R.id.mViewCorrect) {
				// Opens the correction screen for the question on screen, its id kept current by
				// getExamId.
				Intent i=new Intent();
				errorCorrection =false;
				i.putExtra("examId", questionId);
				startActivity(i,CorrectActivity.class);
				
			}
		} else {
			// Hides the keyboard first so an answer still being typed does not stay on screen over
			// the dialog.
			if (vId == R.id.btnConfirmAnswerSheet) {
				// 收回键盘 PS:当键盘输入时点击交卷提交交卷
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mTabPager.getWindowToken(), 0);
				}
				AnimationUtils.topVerticalHidden(mAnswerSheetCardLayout);
				// Counts questions with a non-null, non-empty answer. Example: 20 questions with
				// 17 answered gives an unfinished message formatted with 20, "17" and "3"; if all
				// 20 are answered the plain confirm text is shown.
				int finishCount = 0;
				int qSize = serverQuesList.size();
				for (int i = 0; i < qSize; i++) {
					Question q = serverQuesList.get(i);
					if (q.getmUserAnswer() != null
							&& !q.getmUserAnswer().equals("")) {
						finishCount = finishCount + 1;
					}
				}
				if (finishCount == qSize) {
					String submitStr = getString(R.string.is_submit_paper);
					showDialog(null, null, submitStr, true);
				} else {
					String submitStr = String
							.format(getString(R.string.is_submit_unfinished_head),
									qSize)
									+ String.format(
											getString(R.string.is_submit_unfinished),
											"" + finishCount)
											+ String.format(
													getString(R.string.is_submit_unfinished_end),
													"" + (qSize - finishCount));
					showDialog(null, getString(R.string.is_submit_go_on),
							submitStr, true);
				}
			} else if (vId == R.id.cancelAnswerSheet) {
				AnimationUtils.topVerticalHidden(mAnswerSheetCardLayout);
			}
			// Any click handled while the card is open resumes timer updates.
			TimerUtils.isUpdate = true;
		}
	}

	/**
	 * Confirm shows the progress dialog and submits with the current timer text; isBack is false,
	 * so a successful submit goes on to finishPaper.
	 */
	private void showDialog(String yesStr, String cancelStr,
			String titleStr, boolean isShowCancelBtn) {
		MyDialog md = new MyDialog(this, R.style.dialog,
				new MyDialog.OnConfirmClickListener() {

					@Override
					public void confirm() {
						mProgressDialog.show();
						collectPaperData(mTimerTextView.getText().toString(), false);
					}
				}, yesStr, cancelStr, titleStr, isShowCancelBtn);
		md.setCancelable(false);
		md.setCanceledOnTouchOutside(false);
		md.show();
	}

	/***
	 * 取消错题
	 */
	private void setWrongViewCancel() {
		mEnshrineQuestion.setVisibility(View.INVISIBLE);

		final ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		map.put("studentId", mStudentId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("sessionId", sessionId);
		map.put("questionId", serverQues.getmQuestionId());
		pList.add(map);

		new AsyncTask<Void, Void, String>() {
			private String str;

			@Override
			protected String doInBackground(Void... params) {

				str = DownloadManagerTimeLong.doPost(URLSet.URL_CANCEL_ERROR, pList);
				if (str != null) {
					try {
						JSONObject o = new JSONObject(str);
						if (o.getInt("ret") == 100) {
							return o.getString("desc");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					mToastManager.show(result);
				} else {
					getWrongLoginInfo(str);
				}
			}
		}.execute((Void) null);
	}

	/**
	 * 设置收藏按钮的样式为选择样式
	 */
	private void setCollectViewSelected() {
		mEnshrineQuestionImg
				.setBackgroundResource(R.drawable.title_star_selected);
		mEnshrineQuestionTextView
				.setTextColor(getResources().getColor(R.color.text_blue))
				;
	}

	/**
	 * 设置收藏按钮的样式为未选择样式
	 */
	private void setCollectViewCancel() {
		mEnshrineQuestionImg.setBackgroundResource(R.drawable.title_star);
		mEnshrineQuestionTextView
				.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * 请求收藏
	 */
	private void postCollectTask(String isdel) {
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		String subjectId = GdwxQuestionApplication.subjectId;
		map.put("projectId", projectId);
		map.put("subjectId", subjectId);
		map.put("studentId", mStudentId);
		map.put("itemId", serverQues.getmQuestionId());
		map.put("isdel", isdel);
		map.put("sessionId", sessionId);
		list.add(map);

		new AsyncTask<Void, Void, Map<String, String>>() {
			String strData = null;

			@Override
			protected Map<String, String> doInBackground(Void... params) {
				String str = DownloadManagerTimeLong.doPost(
						URLSet.URL_COLLECTION_QUESTION, list);
				strData = str;
				if (str != null) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("ret", jsonObject.getString("ret"));
						map.put("desc", jsonObject.getString("desc"));
						return map;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Map<String, String> map) {

				if (strData == null) {
					mToastManager
							.show(getString(R.string.no_net_exception));
				}
			}
		}.execute((Void) null);
	}

	/**
	 * @param position
	 *            获取题目的ID
	 */
	public void getExamId(int position) {
		Question question = serverQuesList.get(position);
		questionId = question.getmQuestionId();
	}

	/**
	 * 请求提交试卷的数据源
	 * 
	 * @param runTime
	 */
	private void collectPaperData(String runTime, boolean isBack) {
		String studentId = getAESSharedPreData(this, "studentId", null);
		String answerStr = getPaperDataJson(mPaper);
		if (answerStr != null) {
			List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
			Map<String, String> userDataMap = new HashMap<String, String>();
			userDataMap.put("studentId", studentId);
			userDataMap.put("sessionId", sessionId);
			userDataMap.put("pdid", mPaperId);
			userDataMap.put("rt", runTime);
			userDataMap.put("ualist", answerStr);
			postList.add(userDataMap);
			commitPaperDataPost(postList, isBack);
		}
	}

	/**
	 * 将多级嵌套的总数据转换为json
	 * 
	 * @param paper
	 * @return
	 */
	private String getPaperDataJson(Paper paper) {
		String s = null;
		StringBuffer allDataSb = new StringBuffer();
		if (mPaper != null) {
			List<QuestionArray> qArrayList = paper.getmQuestionArray();
			for (int i = 0; i < qArrayList.size(); i++) {
				List<Map<String, Object>> jsonPdataList = new ArrayList<Map<String, Object>>();

				QuestionArray questionArray = qArrayList.get(i);

				List<Question> qList = questionArray.getmQuestionList();
				List<Map<String, Object>> jsonQuestionList = new ArrayList<Map<String, Object>>();
				for (int k = 0; k < qList.size(); k++) {
					Question q = qList.get(k);

					Map<String, Object> questionMap = new HashMap<String, Object>();
					questionMap.put("ID", q.getmId());
					questionMap.put("ExamID", q.getmQuestionId());
					questionMap.put("userAnswer", q.getmUserAnswer());
					questionMap.put("scoreses", q.getmScores());
					questionMap.put("userScore", q.getmUserScore());
					questionMap.put("isture", q.getmIsTrue());
					questionMap.put("link_ExamID", "");
					questionMap.put("type", q.getmQuestionType());
					jsonQuestionList.add(questionMap);

				}

				String jsonPdata = listMapToJsonString(jsonQuestionList);
				Map<String, Object> paperDataMap = new HashMap<String, Object>();
				paperDataMap.put("id", questionArray.getmId());
				paperDataMap.put("type", questionArray.getmQuestionArrayType());
				paperDataMap.put("len", questionArray.getLen());
				paperDataMap.put("lens", questionArray.getLens());

				jsonPdataList.add(paperDataMap);
				String paperData = listMapToJsonString(jsonPdataList);
				// The one-section array serializes as "[{...}]"; cutting at the last "}]" leaves
				// room to append ,"pdata":[...] and close it again.
				String paperDataHead = paperData.substring(0,
						paperData.lastIndexOf("}]"));
				StringBuffer paperSb = new StringBuffer();

				paperSb.append(paperDataHead).append(
						",\"pdata\":" + jsonPdata + "}]");
				// Joins sections as text: the accumulated "[{A}]" loses its final "]", the new
				// "[{B}]" loses its leading "[", giving "[{A},{B}]".
				if (i > 0) {
					String firstStr = allDataSb.substring(0,
							allDataSb.lastIndexOf("]"));
					String nextStr = paperSb.substring(1, paperSb.length());
					allDataSb.delete(0, allDataSb.length());
					allDataSb.append(firstStr).append(",").append(nextStr);
				} else {
					allDataSb.append(paperSb);
				}
			}
			s = allDataSb.toString();
		}
		return s;
	}

	/**
	 * list.map.json
	 * 
	 * @param list
	 * @return
	 */
	private String listMapToJsonString(List<Map<String, Object>> list) {
		JSONArray json_arr = new JSONArray();
		for (Map<String, Object> map : list) {
			JSONObject json_obj = new JSONObject();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				try {
					json_obj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json_arr.put(json_obj);
		}
		return json_arr.toString();
	}

	/**
	 * 交卷
	 * 
	 * @param list
	 */
	private void commitPaperDataPost(final List<Map<String, String>> list,
			final boolean isBack) {
		new AsyncTask<Void, Void, String>() {
			private int retNum = 0;
			private String desc;

			@Override
			protected String doInBackground(Void... params) {
				try {
					String str = DownloadManager.doPost(
							URLSet.URL_END_PAPER, list);
					if (str != null) {
						JSONObject o = new JSONObject(str);
						retNum = o.getInt("ret");
						desc = o.getString("desc");
					}
					return desc;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					switch (retNum) {

					// When called from onBackPressed, isBack is true, so the answers are saved but
					// no report opens; the activity is already being closed by the back press.
					case 100:
						if (!isBack) {
							finishPaper();
						}
						break;
					case 105:
						Intent i = new Intent();
						commitLogout();
						startActivity(i, LoginActivity.class);
						mToastManager.show(desc);
						finish();
						break;
					default:
						mToastManager.show(desc);
						break;
					}
				} else {
					mToastManager
							.show(getString(R.string.no_net_exception));

				}
			}
		}.execute((Void) null);
	}

	/**
	 * 完成试卷
	 */
	private void finishPaper() {
		// 做完试卷的POST请求
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> userDataMap = new HashMap<String, String>();
		userDataMap.put("studentId", mStudentId);
		userDataMap.put("sessionId", sessionId);
		userDataMap.put("pdid", mPaperId);
		postList.add(userDataMap);

		new AsyncTask<Void, Void, String>() {
			private String oStr = null;

			@Override
			protected String doInBackground(Void... params) {
				String str = DownloadManagerTimeLong.doPost(
						URLSet.URL_SUBMIT_PAPER, postList);
				oStr = str;
				System.out.println(URLSet.URL_SUBMIT_PAPER);
				if (str != null) {
					try {
						JSONObject o = new JSONObject(str);
						return o.getString("desc");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// The raw response is parsed again for "ret" and "desc"; if that fails, ret stays
				// 0 and the default case does nothing beyond closing the progress dialog.
				if (oStr != null) {
					JSONObject obj;
					int ret = 0;
					String desc = null;
					try {
						obj = new JSONObject(oStr);
						ret = obj.getInt("ret");
						desc = obj.getString("desc");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent i = new Intent();
					switch (ret) {
					// On 100 the screen finishes and opens a report with the paper id: the mold
					// report for past-exam and group types, the exam report otherwise.
					case 100:
						i.putExtra("paperId", mPaperId);
						finish();
						if (examType == Const.PASTEXAM_ACTIVITY || examType == Const.GROUP_ACTIVITY) {
							startActivity(i, MoldTestReportActivity.class);
						} else {
							startActivity(i, ExamReportActivity.class);
						}

						break;
					case 105:
						commitLogout();
						startActivity(i, LoginActivity.class);
						mToastManager.show(desc);
						finish();
						break;
					case 103:
						mToastManager.show(desc);
						onBackPressed();
						break;

					default:
						break;
					}
				} else {
					mToastManager
							.show(getString(R.string.no_net_exception));
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}

	/**
	 * 创建试卷
	 * 
	 * @param list
	 */
	private void createPaper(final List<Map<String, String>> list) {
		new AsyncTask<Void, Void, String>() {
			private String errorStr;
			int status;

			@Override
			protected String doInBackground(Void... params) {

				String str = DownloadManagerTimeLong.doPost(
						URLSet.URL_CREATE_PAPER, list);
				Log.i("Webservice", "\n-------------\n");
				Log.i("Webservice", URLSet.URL_CREATE_PAPER);
				String mapString = "";
				// Logs the request as key=value pairs without sessionId; the last "&" is cut off,
				// so {num=10, etype=2} logs as "num=10&etype=2" in map order.
				for (int i = 0; i < list.size(); i++) {

					for (String s : list.get(i).keySet()) {
						if ("sessionId".equals(s)) {
							continue;
						}
						mapString += s + "=" + list.get(i).get(s) + "&";
					}
				}
				Log.i("Webservice", mapString.substring(0, mapString.length() - 1));
				Log.i("Webservice", String.valueOf(str));
				if (str != null) {
					try {
						JSONObject ob = new JSONObject(str);
						if (!ob.isNull("desc")) {
							errorStr = ob.getString("desc");
						}
						// The status comes from "ret", or from "status" when "ret" is null;
						// mPaperId is set only when "ret" reads "100", and it is what the task
						// returns.
						if (ob.isNull("ret")) {
							status = ob.getInt("status");
						} else {
							status = ob.getInt("ret");
							if (ob.getString("ret").equals("100")) {
								mPaperId = ob.getString("pdid");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return mPaperId;
			}

			protected void onPostExecute(String result) {
				// On success the progress dialog stays open for getPaperInfo to close; failures
				// close it here after the status toast.
				if (result != null) {
					getPaperInfo(result);
				} else {
					switch (status) {
					case 102:
						mToastManager.show(getString(R.string.choose_other_point));
						onBackPressed();
						break;
					case 104:
						mToastManager.show(errorStr);
						onBackPressed();
						break;
					case 105:
						Intent i = new Intent();
						commitLogout();
						startActivity(i, LoginActivity.class);
						mToastManager.show(errorStr);
						finish();
						break;
					default:
						mToastManager.show("暂无此类型题目");
						onBackPressed();
						break;
					}
					SystemUtils.dismissProgressDialog(mProgressDialog);
				}
			}

		}.execute((Void) null);
	}

	/**
	 * 
	 * @param paperId
	 *            获取服务器数据
	 */
	private void getPaperInfo(String paperId) {
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("studentId", mStudentId);
		map.put("sessionId", sessionId);
		map.put("pdid", paperId);
		list.add(map);
		new AsyncTask<Void, Void, Paper>() {
			private String str;

			protected Paper doInBackground(Void... params) {

				str = DownloadManagerTimeLong.doPost(URLSet.URL_GET_PAPER, list);
				Log.d("tiku", URLSet.URL_GET_PAPER);
				try {
					if (str != null) {
						JSONObject ob = new JSONObject(str);
						// Without a "paper" object mPaper is left unchanged.
						if (!ob.isNull("paper")) {
							List<QuestionArray> testQuestionTypeList = new ArrayList<QuestionArray>();
							JSONObject paperObj = ob.getJSONObject("paper");
							if (!paperObj.isNull("paper_data")) {
								JSONArray paperTypeArray = paperObj
										.getJSONArray("paper_data");
								for (int i = 0; i < paperTypeArray.length(); i++) {
									List<Question> questionTypeList = new ArrayList<Question>();

									JSONObject testQuestionObj = paperTypeArray
											.getJSONObject(i);
									if (!testQuestionObj.isNull("pdata")) {
										JSONArray questionArray = testQuestionObj
												.getJSONArray("pdata");
										for (int j = 0; j < questionArray
												.length(); j++) {

											JSONObject questionObj = questionArray
													.getJSONObject(j);
											Question q = new Question(
													questionObj
													.getString("ID"),
													questionObj
													.getString("ExamID"),
													questionObj
													.getString("userAnswer"),
													questionObj
													.getString("scoreses"),
													questionObj
													.getString("userScore"),
													questionObj
													.getString("isture"),
													questionObj
													.getString("type"),
													questionObj
													.getString("title"),
													questionObj
													.getString("option"),
													questionObj
													.getString("partnum"),
													null,
													questionObj
													.getString("yanswer"),
													questionObj
													.getString("answerAnalysis"),
													questionObj
													.getString("favorite"));
											questionTypeList.add(q);
										}
									}
									QuestionArray questionArr;
									// A section without "lens" stores "" for it.
									if (testQuestionObj.isNull("lens")) {
										questionArr = new QuestionArray(
												testQuestionObj
												.getString("id"),
												testQuestionObj
												.getString("type"),
												testQuestionObj
												.getString("len"),
												"", "", "", "", "", "",
												questionTypeList);
									} else {
										questionArr = new QuestionArray(
												testQuestionObj
												.getString("id"),
												testQuestionObj
												.getString("type"),
												testQuestionObj
												.getString("len"),
												testQuestionObj
												.getString("lens"),
												"", "", "", "", "",
												questionTypeList);
									}
									testQuestionTypeList.add(questionArr);
								}
							}

							mPaper = new Paper(paperObj.getString("id"),
									paperObj.getString("student_id"),
									paperObj.getString("paper_id"),
									paperObj.getString("subject_id"),
									paperObj.getString("project_id"),
									paperObj.getString("title"),
									paperObj.getString("runtime"),
									paperObj.getString("score"),
									paperObj.getString("type"),
									paperObj.getString("itemcount"),
									testQuestionTypeList);
						}
						return mPaper;
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				return mPaper;
			}

			protected void onPostExecute(Paper result) {
								if (result != null) {
					getQuestionList(result);

					// The five analysis and history states go to judgeAnalysisView and
					// VIEW_ERROR_EXER and VIEW_COLLECT to errorCollectAnalysisView; every other
					// state builds answering pages.
					if (contextState == Const.VIEW_ERROR_EXER || contextState == Const.VIEW_COLLECT
							|| contextState == Const.BTN_MOLD_ERROR || contextState == Const.BTN_MOLD_ALL
							|| contextState == Const.BTN_EXAM_ALL || contextState == Const.BTN_EXAM_ERROR
							|| contextState == Const.ATV_HISTORY_ANALYSIS) {

						if (contextState == Const.ATV_HISTORY_ANALYSIS || contextState == Const.BTN_MOLD_ERROR
								|| contextState == Const.BTN_MOLD_ALL || contextState == Const.BTN_EXAM_ALL
								|| contextState == Const.BTN_EXAM_ERROR) {

							judgeAnalysisView(result);

						} else {
							errorCollectAnalysisView();
						}

					} else {
						initDoQuesViewPage(result);
						mPagerAdapter.notifyDataSetChanged();
						Log.v("xxxx",mAnswerSheetCardAdapter+"");
						mAnswerSheetCardAdapter.replaceAll(serverQuesList);
						getExamId(0);
						// mQuestionTotal is set only when a paper is created here; for a paper id
						// from the intent it becomes the loaded count, for example "25".
						if (mQuestionTotal == null) {
							mQuestionTotal = serverQuesList.size() + "";
						}

					}

				} else {
					getWrongLoginInfo(str);
					onBackPressed();
				}

				SystemUtils.dismissProgressDialog(mProgressDialog);

			}

		}.execute((Void) null);
	}

	/**
	 * Builds one answering page per question, chosen by its normalized type. checkWithType has to
	 * run before initViewAndSetData, because it sets the questionTypeText label that showTitle
	 * uses.
	 */
	private void initDoQuesViewPage(Paper result) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		if (contextState == Const.VIEW_COLLECT_FIF) {// 如果是收藏题的话,删除掉其余的试题只显示收藏题

			List<Question> collectList = new ArrayList<Question>();
			for (int i = 0; i < serverQuesList.size(); i++) {
				if (serverQuesList.get(i).getFavorite().equals("2")) {
					collectList.add(serverQuesList.get(i));
				}
			}
			// The old list is emptied before serverQuesList is pointed at the favorite-"2" copy.
			serverQuesList.clear();
			serverQuesList = collectList;
			if (!serverQuesList.isEmpty()) {
				serverQues = serverQuesList.get(0);
				changeFavoriteQues(serverQues);
			}
		}
		int size = serverQuesList.size();
		for (int position = 0; position < size; position++) {
				Question question = serverQuesList.get(position);
				// A type read as the text "null" gets no page; a type code checkWithType does not
				// map falls to default and gets none either.
				if(!question.getmQuestionType().equals("null")){
				int questionType = Integer.parseInt(question
						.getmQuestionType());
				int type = checkWithType(questionType);
				// A fresh adapter per question; the optionAdapter and mOptionsGridView fields end
				// up holding the last question's.
				optionAdapter = new OptionsAdapter(mContext, type,
						question, size);

				switch (type) {
				case QT_SINGLE:
					View singleSelectionView = mLayoutInflater.inflate(
							R.layout.answer_sheet_single_selection, null);

					mOptionsGridView = (GridView) singleSelectionView
							.findViewById(R.id.optionsGridView);
					mOptionsGridView.setOnItemClickListener(itemClickListener);
					mOptionsGridView.setAdapter(optionAdapter);
					optionAdapter.replaceAll(getWordList(question));
					optionAdapter.notifyDataSetChanged();
					initViewAndSetData(singleSelectionView, question, result);
					views.add(singleSelectionView);
					break;
				// Unlike single choice, this grid gets no item-click listener.
				case QT_MULTIPLE:
					View multipleChoiceView = mLayoutInflater.inflate(
							R.layout.answer_sheet_multiple_choice, null);
					initViewAndSetData(multipleChoiceView, question, result);
					mOptionsGridView = (GridView) multipleChoiceView
							.findViewById(R.id.optionsGridView);
					mOptionsGridView.setAdapter(optionAdapter);
					optionAdapter.replaceAll(getWordList(question));
					optionAdapter.notifyDataSetChanged();
					views.add(multipleChoiceView);
					break;
				case QT_JUDGE:
					View judgeView = mLayoutInflater.inflate(
							R.layout.answer_sheet_judge, null);
					// The type is rewritten to "3", so codes like 53 are stored as "3" afterwards.
					question.setmQuestionType("3");
					initViewAndSetData(judgeView, question, result);
					mOptionsGridView = (GridView) judgeView
							.findViewById(R.id.optionsGridView);
					mOptionsGridView.setOnItemClickListener(itemClickListener);
					mOptionsGridView.setAdapter(optionAdapter);
					optionAdapter.replaceAll(getJudgeList());
					views.add(judgeView);
					break;
				// Fill-blank pages switch between an editor and a read-only answer through the
				// ConfirmFillBlanks tag. A stored answer is shown with the mAnswer prefix, and
				// saveUserAnswers strips it: editor text mAnswer + "42" saves as "42".
				case QT_SHORT_ANSWER:// 填空
					View shortAnswer = mLayoutInflater.inflate(
							R.layout.answer_sheet_fill_blanks, null);
					EditText mFillBlanksEditText = (EditText) shortAnswer
							.findViewById(R.id.mFillBlanksEditText);
					TextView mFillBlanksTextView = (TextView) shortAnswer
							.findViewById(R.id.mFillBlanksTextView);
					TextView mConfirmTextView = (TextView) shortAnswer
							.findViewById(R.id.mFillBlanksConfirmTextView);

					mConfirmTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ConfirmFillBlanks mBlanks = (ConfirmFillBlanks) v
									.getTag();
							Question q = mBlanks.getQuestion();
							TextView textView = mBlanks
									.getmShowUserAnswerTextView();
							// Saving from edit mode shows the answer as text; the other branch
							// reopens the editor filled with the saved answer. Either way the flag
							// flips and the card refreshes its answered marks.
							if (q.isEditVisible) {
								saveUserAnswers(mBlanks, q);
								textView.setVisibility(View.VISIBLE);
								mBlanks.getmGetUserAnswerEditView().setVisibility(
										View.GONE);
								mBlanks.getConfirmTextView().setText(
										"修改");
								String userAnswer = q.getmUserAnswer();
								textView.setText(mAnswer + userAnswer);
							} else {
								textView.setVisibility(View.GONE);
								mBlanks.getmGetUserAnswerEditView().setVisibility(
										View.VISIBLE);
								saveUserAnswers(mBlanks, q);
								String userAnswer = q.getmUserAnswer();
								mBlanks.getmGetUserAnswerEditView().setText(
										userAnswer);
								mBlanks.getConfirmTextView().setText(
										"确定");
							}
							q.isEditVisible = !q.isEditVisible;
							mAnswerSheetCardAdapter.notifyDataSetChanged();
						}
					});
					mConfirmTextView.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					String userAnswer = question.getmUserAnswer();
					if (userAnswer != null && !userAnswer.equals("")) {
						mFillBlanksTextView.setText(mAnswer + userAnswer);
						mFillBlanksEditText.setText(mAnswer + userAnswer);
						mFillBlanksEditText.setVisibility(View.GONE);
						mFillBlanksTextView.setVisibility(View.VISIBLE);
						mConfirmTextView.setText("修改");
					}
					ConfirmFillBlanks mBlanks = new ConfirmFillBlanks(
							mFillBlanksTextView, mFillBlanksEditText,
							mConfirmTextView, question);
					mConfirmTextView.setTag(mBlanks);
					initViewAndSetData(shortAnswer, question, result);
					views.add(shortAnswer);
					break;
				// Comprehensive questions get the judge layout with only the header and title
				// filled, and no options.
				case QT_COMPREHENSIVE:
					View comprehensiveView = mLayoutInflater.inflate(
							R.layout.answer_sheet_judge, null);
					initViewAndSetData(comprehensiveView, question, result);
					views.add(comprehensiveView);
					break;
				default:
					break;
				}}
		}
	}

	@Override
	protected void onCreateAttribute(BaseAttribute attribute) {
		// Asks the base activity for a back button.
		attribute.mAddBackButton = true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState=state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {		

			if (mPagerAdapter != null) {
				if (mPosition == mPagerAdapter.getCount() - 1) {
					if (positionOffsetPixels == 0&&scrollState==ViewPager.SCROLL_STATE_DRAGGING) {
						if (mAnswerSheetCardLayout.getTop() < 0) {
							AnimationUtils
									.topVerticalShow(mAnswerSheetCardLayout);
							TimerUtils.isUpdate = false;
						}
						
					}
				}
			}
			
	}


	@Override
	public void onPageSelected(int position) {
		mPosition = position;
	if (serverQuesList.size() > 0) {

		getExamId(position);

	}
	// serverQues tracks the page on screen; the favorite and cancel-wrong actions post its id.
	serverQues = serverQuesList.get(mPosition);
		if (contextState == Const.VIEW_ERROR_EXER) {
			if (!serverQues.getFavorite().equals("2")) {
				mEnshrineQuestion.setVisibility(View.INVISIBLE);
			} else {
				mEnshrineQuestion.setVisibility(View.VISIBLE);
			}
		} else {
			changeFavoriteQues(serverQues);
		}
		mAnswerSheetCardAdapter.notifyDataSetChanged();
	}

	/**
	 * Favorite "2" or "3" shows the selected star, any other value the plain one.
	 */
	private void changeFavoriteQues(Question ques) {
		if (ques.getFavorite().equals("2") || ques.getFavorite().equals("3")) {
			setCollectViewSelected();
		} else {
			setCollectViewCancel();
		}
	}

	/**
	 * Fills the answering-page header: "/" plus the question count, the intent title or else the
	 * paper title, the question HTML and the question's row id.
	 */
	private void initViewAndSetData(View inflaterView, Question question,
			Paper result) {
		WebView questionTitle = (WebView) inflaterView
				.findViewById(R.id.questionTitle);
		TextView questionId = (TextView) inflaterView
				.findViewById(R.id.questionId);
		TextView questionCounts = (TextView) inflaterView
				.findViewById(R.id.questionCounts);
		TextView choiceQuestionType = (TextView) inflaterView
				.findViewById(R.id.choiceQuestionType);

		questionCounts.setText("/" + serverQuesList.size());
		if (paperTitle != null) {
			choiceQuestionType.setText(paperTitle);
		} else {
			choiceQuestionType.setText(result.getPaperTitle());
		}
		showTitle(question, questionTitle);
		questionId.setText(question.getmId());

	}

	/**
	 * Wraps the type label, title and any options HTML in one gray div; the fixed base URL is what
	 * relative links in that HTML resolve against.
	 */
	private void showTitle(Question question, WebView questionTitleView) {
		questionTitleView.getSettings().setDefaultTextEncodingName("UTF-8");
		if (question.getOptions() != null) {
			String s = "<div style=\"color:#9C9C9C\">" + questionTypeText
					+ "<br />" + question.getmQuestionTitle()
					+ question.getOptions() + "</div>";
			questionTitleView.loadDataWithBaseURL("http://quizbank.example/",
					s, "text/html", "UTF-8", null);
		} else {
			String s = "<div style=\"color:#9C9C9C\">" + questionTypeText
					+ "<br />" + question.getmQuestionTitle() + "</div>";
			questionTitleView.loadDataWithBaseURL("http://quizbank.example/",
					s, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Normalizes server type codes and sets the label as a side effect. Example: 52 returns
	 * QT_MULTIPLE with the multiple-choice label; an unlisted code returns unchanged and keeps the
	 * label from the previous call.
	 */
	private int checkWithType(int questionType) {

		switch (questionType) {
		case QT_SINGLE:// 51---1
		case QT_SINGLE_51:
			questionType = QT_SINGLE;
			questionTypeText = "单选题：";
			break;
		case QT_MULTIPLE:// 2----57------52-----7
		case QT_MULTIPLE_7:
		case QT_MULTIPLE_52:
		case QT_MULTIPLE_57:
			questionType = QT_MULTIPLE;
			questionTypeText = "多选题:";
			break;
		case QT_JUDGE:// 3-----53
		case QT_JUDGE_53:
			questionType = QT_JUDGE;
			questionTypeText = "判断题:";
			break;
		case QT_SHORT_ANSWER:// 4---56--54-----6
		case QT_SHORT_ANSWER_6:
		case QT_SHORT_ANSWER_54:
		case QT_SHORT_ANSWER_56:
			questionType = QT_SHORT_ANSWER;
			questionTypeText = "简答题:";
			break;
		case QT_COMPREHENSIVE:
			questionTypeText = "综合题:";
			break;
		default:
			break;
		}
		return questionType;
	}

	/**
	 * One lettered option per count: an option total of "4" gives A, B, C, D. parseInt throws if
	 * the total is not numeric.
	 */
	private List<Option> getWordList(Question question) {
		List<Option> listOption = new ArrayList<Option>();
		for (int i = 0; i < Integer.parseInt(question.getOptionTotal()); i++) {
			Option o = new Option(null, String.valueOf((char) ('A' + i)), null);
			listOption.add(o);
		}
		return listOption;
	}

	/**
	 * Always two options, √ first and X second.
	 */
	private List<Option> getJudgeList() {
		List<Option> listOption = new ArrayList<Option>();
		Option rightOption = new Option(null, "√", null);
		listOption.add(rightOption);
		Option wrongOption = new Option(null, "X", null);
		listOption.add(wrongOption);
		return listOption;
	}

	/**
	 * replace strips every occurrence of the mAnswer prefix, not only a leading one.
	 */
	private void saveUserAnswers(ConfirmFillBlanks mBlanks, Question q) {
		String mBlanksUserAnswer = mBlanks.getmGetUserAnswerEditView()
				.getEditableText().toString().replace(mAnswer, "");
		q.setmUserAnswer(mBlanksUserAnswer);
	}

	/**
	 * Fills a review page. A green tick marks isTrue "1"; for type "3" the stored "0" and "1" are
	 * shown as X and √. A correct answer over 30 characters is moved into the analysis HTML and
	 * the answer label reads the see-analysis text; a shorter one has "<br>" removed.
	 */
	private void initAnalysisView(View inflaterView, Question question,
			int size) {
		WebView questionTitle = (WebView) inflaterView
				.findViewById(R.id.questionTitle);
		TextView questionId = (TextView) inflaterView
				.findViewById(R.id.questionId);
		TextView questionCounts = (TextView) inflaterView
				.findViewById(R.id.questionCounts);

		TextView choiceQuestionType = (TextView) inflaterView
				.findViewById(R.id.choiceQuestionType);
		TextView mtvUserAnswer = (TextView) inflaterView
				.findViewById(R.id.mtvUserAnswer);
		TextView mtvRightAnswer = (TextView) inflaterView
				.findViewById(R.id.mtvRightAnswer);
		WebView mWVAnswerAnalysis = (WebView) inflaterView
				.findViewById(R.id.mWVAnswerAnalysis);
		ImageView mImgWrong = (ImageView) inflaterView
				.findViewById(R.id.mImgWrong);
		if (question.getmIsTrue().equals("1")) {
			mImgWrong.setBackgroundResource(R.drawable.right_icon);
			mtvUserAnswer.setTextColor(getResources().getColor(R.color.green));
		}
		String userAnswer = getUserAnswerStr(question);
		String rightAnswer = question.getRightAnswer();
		if (rightAnswer.equals("null") || rightAnswer.equals("")) {
			rightAnswer = "请参照解析";
		}
		if (question.getmQuestionType().equals("3")) {
			if (userAnswer.equals("0")) {
				userAnswer = "X";
			} else if (userAnswer.equals("1")) {
				userAnswer = "√";
			}else{
				userAnswer="未做答";
			}
			if (rightAnswer.equals("0")) {
				rightAnswer = "X";
			} else if (rightAnswer.equals("1")) {
				rightAnswer = "√";
			}else{
				rightAnswer="暂无答案";
			}

		}
		mtvUserAnswer.setText(userAnswer);
		String analysisStr;
		if (rightAnswer.length() > 30) {
			analysisStr = "<div style=\"color:#9C9C9C\">" + rightAnswer
					+"<br>"+ question.getAnswerAnalysis() + "</div>";		
			rightAnswer = "请参照解析";
		} else {
			analysisStr = "<div style=\"color:#9C9C9C\">"
					+ question.getAnswerAnalysis() + "</div>";
			rightAnswer = rightAnswer.replace("<br>", "");
		}
		mtvRightAnswer.setText(rightAnswer);
		if (analysisStr != null) {
			mWVAnswerAnalysis.loadDataWithBaseURL("http://quizbank.example/",
					analysisStr, "text/html", "UTF-8", null);
		}
		// This sets the paperTitle field itself, so the review title stays in place for later
		// pages and headers.
		if (contextState == Const.BTN_EXAM_ERROR || contextState == Const.BTN_MOLD_ERROR) {
			paperTitle = "错题解析";
		} else if (contextState == Const.BTN_EXAM_ALL || contextState == Const.BTN_MOLD_ALL) {
			paperTitle = "所有解析";
		}

		questionCounts.setText("/" + size);
		choiceQuestionType.setText(paperTitle);
		addQuestionTypeAndShowTitle(question, questionTitle);
		questionId.setText(question.paperIndex);
	}

	/**
	 * A null or empty answer becomes the no-answer text, which for type "3" then falls into the
	 * not-answered branch.
	 */
	private String getUserAnswerStr(Question question) {
		String userAnswer = question.getmUserAnswer();
		if (userAnswer == null || userAnswer.length() < 1) {
			userAnswer = "无答案";
		}
		return userAnswer;
	}

	/**
	 * Uses a local label, leaving the questionTypeText field alone; only types "1" to "4" get one,
	 * and there is no line break between label and title, unlike showTitle.
	 */
	private void addQuestionTypeAndShowTitle(Question question,
			WebView questionTitleView) {
		String questionTypeText = "";
		questionTitleView.getSettings().setDefaultTextEncodingName("UTF-8");
		if (question.getmQuestionType().equals("1")) {
			questionTypeText = "单选题：";
		} else if (question.getmQuestionType().equals("2")) {
			questionTypeText = "多选题:";
		} else if (question.getmQuestionType().equals("3")) {
			questionTypeText = "判断题:";
		} else if (question.getmQuestionType().equals("4")) {
			questionTypeText = "填空题:";
		}
		if (question.getOptions() != null) {
			String s = "<div style=\"color:#9C9C9C\">" + questionTypeText
					+ question.getmQuestionTitle() + question.getOptions()
					+ "</div>";
			questionTitleView.loadDataWithBaseURL("http://quizbank.example/",
					s, "text/html", "UTF-8", null);
		} else {
			String s = "<div style=\"color:#9C9C9C\">" + questionTypeText
					+ question.getmQuestionTitle() + "</div>";
			questionTitleView.loadDataWithBaseURL("http://quizbank.example/",
					s, "text/html", "UTF-8", null);
		}

	}

	/**
	 * Shared by the answer-sheet grid and the option grids. A Question item passes both tests, so
	 * the pager jumps and the card hides; an Option item only resumes timer updates.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Object object = parent.getItemAtPosition(position);
			if (object instanceof Question) {
				if (mPagerAdapter != null) {
					mTabPager.setCurrentItem(position);
				}
			}
			if (!(object instanceof Option)) {// 如果点击到 不是选项的地方, 点击了解析页面
				if (mPagerAdapter != null) {
					AnimationUtils.topVerticalHidden(mAnswerSheetCardLayout);
					mTabPager.setCurrentItem(position);
				}
			}
			TimerUtils.isUpdate = true;
		}
	};

	/**
	 * Past-exam, knowledge-point, smart, group types and the again/continue states save answers
	 * with isBack true before leaving. The request runs in the background while
	 * super.onBackPressed closes the screen; with no paper loaded, nothing is posted.
	 */
	@Override
	public void onBackPressed() {
		contextState = GdwxQuestionApplication.getState();
		if (serverQuesList != null) {
			if (examType == Const.NOOPSYCHE_ACTIVITY || examType == Const.KNOWLEDGE_POINT_ACTIVITY || examType == Const.PASTEXAM_ACTIVITY
					|| contextState == Const.BTN_AGAIN || contextState == Const.BTN_CONTINUE || examType==Const.GROUP_ACTIVITY) {
				collectPaperData(mTimerTextView.getText().toString(), true);
			}
		}

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Resets the static page index so the next session starts at page 0.
		mPosition=0;
		super.onDestroy();
	}
}
