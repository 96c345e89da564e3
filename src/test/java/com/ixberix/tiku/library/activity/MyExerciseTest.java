/*
 * Exercises the My exercises screen's history, error-book and collections tabs and the ability
 * chart. It builds papers through the app's own knowledge-point practice, then checks the screens
 * against the test server's store. home logs in and builds the home screen. open retries a home
 * button until an activity start is queued. startPaper and handIn produce finished papers, and
 * page and firstPoint reach tab views by index: 0 for history, 1 for error book, 2 for
 * collections. After each list button, GdwxQuestionApplication.getState() is compared to a fixed
 * number to check the mode the next screen is started in.
 */
package com.ixberix.tiku.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.chart.MAChart;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.adapter.ViewAnalysisAdapter;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quizserver.Store;

/** My exercises (history, error book, collections) and the ability assessment. */
public class MyExerciseTest extends AppTestBase {

	/**
	 * The account every test here logs in with and whose papers, error book and favorites are
	 * checked.
	 */
	private static final String PHONE = "13800000001";

	@Test
	public void historyListsTheHandedInPapersWithAnalysisReportAndRedo() throws Exception {
		ChooseQuestionTypeActivity home = home();
		// The first paper has its first question answered right; the second has nothing answered.
		handIn(home, true);
		handIn(home, false);
		List<Store.Paper> papers = server.handedIn(PHONE);
		MyExerciseActivity my = open(home, R.id.mBtnMyExercise);
		final ListView history = (ListView) page(my, 0).findViewById(R.id.mListView);
		await(() -> history.getAdapter().getCount() == 2 + 2); // rows, pull header and footer
		// The tab's total counts only the two papers, not the header and footer rows.
		assertEquals("2", text(page(my, 0), R.id.mQuestionTotal));
		// Position 1 is the first data row after the pull header; it must show the second paper
		// that handedIn returns.
		View newest = history.getAdapter().getView(1, null, history);
		assertEquals(papers.get(1).title, text(newest, R.id.mTvTitle));
		// A finished paper has no Continue button.
		assertEquals(View.GONE, newest.findViewById(R.id.mBtnContinue).getVisibility());

		newest.findViewById(R.id.mBtnCheckAnalysis).performClick();
		Intent analysis = awaitStarted(my);
		// Tapping a row button sets the application state before the next screen starts, so the
		// state is checked right after the start.
		assertEquals(10, GdwxQuestionApplication.getState());
		assertEquals(papers.get(1).id, analysis.getStringExtra("paperId"));
		final ViewPager pager = (ViewPager) follow(analysis).findViewById(R.id.tabpager);
		// The analysis shows one page for each item of the paper.
		await(() -> pager.getAdapter().getCount() == papers.get(1).items().size());

		newest.findViewById(R.id.mBtnCheckReport).performClick();
		Intent report = awaitStarted(my);
		assertEquals(ExamReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(papers.get(1).id, report.getStringExtra("paperId"));

		newest.findViewById(R.id.mBtnOnceAgain).performClick();
		Intent redo = awaitStarted(my);
		assertEquals(12, GdwxQuestionApplication.getState());
		// Once again creates a new paper on the server; its id arrives in the intent.
		Store.Paper again = server.store().papers.get(redo.getStringExtra("paperId"));
		assertFalse(again.finished);
		// List equality is order-sensitive, so the redo must keep the same questions in the same
		// order.
		assertEquals(questions(papers.get(1)), questions(again));
	}

	@Test
	public void pullToRefreshShowsAStartedPaperThatContinueOpens() throws Exception {
		ChooseQuestionTypeActivity home = home();
		MyExerciseActivity my = open(home, R.id.mBtnMyExercise);
		final View empty = page(my, 0).findViewById(R.id.mViewTitle);
		// mViewTitle shows while the history is empty; the refresh must hide it.
		await(() -> empty.getVisibility() == View.VISIBLE);

		startPaper(home); // the student starts a paper meanwhile
		final ListView history = (ListView) page(my, 0).findViewById(R.id.mListView);
		// A downward drag of about 300 pixels from near the top of the list, sent as separate
		// touch events, performs pull-to-refresh.
		history.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 50; y <= 300; y += 50) {
			history.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		history.dispatchTouchEvent(MotionEvent.obtain(0, 350, MotionEvent.ACTION_UP, 100, 300, 0));
		// Runs a second of main-looper time, so delayed work posted by the gesture executes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// One started paper, plus the pull header and footer.
		await(() -> history.getAdapter().getCount() == 1 + 2);
		assertEquals(View.GONE, empty.getVisibility());

		View row = history.getAdapter().getView(1, null, history);
		row.findViewById(R.id.mBtnContinue).performClick();
		Intent resume = awaitStarted(my);
		assertEquals(11, GdwxQuestionApplication.getState());
		Store.Paper started = server.store().papers.get(resume.getStringExtra("paperId"));
		assertFalse(started.finished);
		// The resumed sheet gets the paper's etype as a string extra.
		assertEquals("" + started.etype, resume.getStringExtra("etype"));
	}

	@Test
	public void errorBookListsWrongQuestionsByPointAndViewingRemovesOne() throws Exception {
		ChooseQuestionTypeActivity home = home();
		handIn(home, false);
		MyExerciseActivity my = open(home, R.id.mBtnMyExercise);
		// Tab viewErrorQuestion shows page 1, whose tree lists wrong questions by knowledge point.
		View chapter = firstPoint(my, R.id.viewErrorQuestion, 1);
		int wrong = server.errorBook(PHONE).size();
		// The tab total equals the whole error book on the server.
		assertEquals("" + wrong, text(page(my, 1), R.id.mQuestionTotal));
		assertEquals("第一章 总论", text(chapter, R.id.mTextViewTitle));
		assertEquals("共6道错题", text(chapter, R.id.mTextViewQuestionTotal));

		chapter.findViewById(R.id.mBtnCheck).performClick();
		Intent view = awaitStarted(my);
		assertEquals(14, GdwxQuestionApplication.getState());
		AnswerSheetActivity sheet = follow(view);
		final ViewPager pager = (ViewPager) sheet.findViewById(R.id.tabpager);
		await(() -> pager.getAdapter().getCount() == 6);
		// In the error-book view, the collect button removes the question from the error book, as
		// its toast says.
		tap(sheet.findViewById(R.id.mEnshrineQuestion));
		awaitToast("已移出错题本");
		assertEquals(wrong - 1, server.errorBook(PHONE).size());
		assertFalse(server.errorBook(PHONE).contains("9001"));

		// The fifteen drill is taken from the error book after the removal, so the chapter's 6
		// wrong questions minus the 1 removed leave 5.
		chapter.findViewById(R.id.mBtnFifteen).performClick();
		Intent fifteen = awaitStarted(my);
		assertEquals(18, GdwxQuestionApplication.getState());
		final ViewPager drill = (ViewPager) follow(fifteen).findViewById(R.id.tabpager);
		await(() -> drill.getAdapter().getCount() == 5);
		assertEquals(5, newestPaper().items().size());
		// Every question of the drill paper must still be in the error book.
		assertTrue(server.errorBook(PHONE).containsAll(questions(newestPaper())));
	}

	@Test
	public void collectedQuestionShowsInCollectionsAndFifteenMakeAPaperOfThem() throws Exception {
		ChooseQuestionTypeActivity home = home();
		AnswerSheetActivity sheet = startPaper(home);
		// Collects the first question of a fresh paper, then hands the paper in with nothing
		// answered.
		tap(sheet.findViewById(R.id.mEnshrineQuestion));
		await(() -> server.favorites(PHONE).size() == 1);
		handIn(sheet);
		String collected = server.favorites(PHONE).iterator().next();
		// The collected question, left unanswered, is also in the error book.
		assertTrue(server.errorBook(PHONE).contains(collected));

		MyExerciseActivity my = open(home, R.id.mBtnMyExercise);
		// Tab viewCollectQuestion shows page 2, the collections tree.
		View chapter = firstPoint(my, R.id.viewCollectQuestion, 2);
		assertEquals("1", text(page(my, 2), R.id.mQuestionTotal));
		assertEquals("共1道收藏", text(chapter, R.id.mTextViewQuestionTotal));

		chapter.findViewById(R.id.mBtnCheck).performClick();
		Intent view = awaitStarted(my);
		assertEquals(17, GdwxQuestionApplication.getState());
		// The view intent carries the chapter's collection count as a string.
		assertEquals("1", view.getStringExtra("questionTotal"));
		final ViewPager pager = (ViewPager) follow(view).findViewById(R.id.tabpager);
		await(() -> pager.getAdapter().getCount() == 1);

		chapter.findViewById(R.id.mBtnFifteen).performClick();
		Intent fifteen = awaitStarted(my);
		assertEquals(19, GdwxQuestionApplication.getState());
		final ViewPager drill = (ViewPager) follow(fifteen).findViewById(R.id.tabpager);
		await(() -> drill.getAdapter().getCount() == 1);
		// The collections drill is a paper of exactly the one collected question.
		assertEquals(Collections.singletonList(collected), questions(newestPaper()));
	}

	@Test
	public void emptiedErrorBookShowsItsEmptyMessage() throws Exception {
		ChooseQuestionTypeActivity home = home();
		handIn(home, false);
		// The controller is kept so that the screen can later be paused and resumed.
		ActivityController<MyExerciseActivity> c = Robolectric.buildActivity(MyExerciseActivity.class).setup();
		MyExerciseActivity my = c.get();
		View chapter = firstPoint(my, R.id.viewErrorQuestion, 1);
		// The questions leave the error book meanwhile, e.g. from another device.
		for (String id : server.errorBook(PHONE)) {
			// Cancels each question through the server API with the app's own session, not through
			// the screens.
			post(my, URLSet.URL_CANCEL_ERROR, "questionId", id);
		}

		chapter.findViewById(R.id.mBtnCheck).performClick();
		AnswerSheetActivity sheet = follow(awaitStarted(my));
		awaitToast("暂无错题！");
		// With the error book emptied, the sheet opened from the old row shows a toast and
		// finishes.
		assertTrue(sheet.isFinishing());

		// Pausing and resuming My exercises makes it load again, which shows 0 and an empty tree.
		c.pause().resume();
		final TextView total = (TextView) page(my, 1).findViewById(R.id.mQuestionTotal);
		await(() -> "0".equals(total.getText().toString()));
		ExpandableListView tree = (ExpandableListView) page(my, 1).findViewById(R.id.mExListView);
		assertEquals(0, tree.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void abilityChartDrawsTheTrendOfTheRecordedScores() throws Exception {
		ChooseQuestionTypeActivity home = home();
		// The first paper has one right answer and the second none, so the first has the higher
		// percent.
		handIn(home, true);
		handIn(home, false);
		AbilityAssessActivity ability = open(home, R.id.mBtnAssessment);
		final MAChart chart = (MAChart) ability.findViewById(R.id.maChart);
		await(() -> chart.getVisibility() == View.VISIBLE);
		List<Float> scores = new ArrayList<Float>();
		for (Store.Paper p : server.handedIn(PHONE)) {
			scores.add((float) p.percent());
		}
		assertTrue(scores.get(0) > scores.get(1));
		// The chart's first line holds the percents in the order handedIn returns the papers.
		assertEquals(scores, chart.getLineData().get(0).getLineData());
		// Drawn: one point per score, the better score higher up.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		// Two circles, one for each recorded score.
		assertEquals(2, drawn.getCirclePaintHistoryCount());
		// A smaller centerY is higher on the canvas, so the first, better score is drawn above the
		// second.
		assertTrue(drawn.getDrawnCircle(0).centerY < drawn.getDrawnCircle(1).centerY);
	}

	// ------------------------------------------------------------------ helpers

	private ChooseQuestionTypeActivity home() throws Exception {
		login(PHONE, "123456");
		return Robolectric.buildActivity(ChooseQuestionTypeActivity.class).setup().get();
	}

	/** Taps a home button (once the home modes have loaded) and shows the screen it opens. */
	private <T extends Activity> T open(final ChooseQuestionTypeActivity home, final int button) throws Exception {
		// The tap is repeated inside the wait, because it counts as done only once it has queued
		// an activity start, which happens once the home modes are loaded.
		await(() -> {
			tap(home.findViewById(button));
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		return follow(awaitStarted(home));
	}

	/** Practises 15 questions of all knowledge points from home, and shows the answer sheet. */
	private AnswerSheetActivity startPaper(ChooseQuestionTypeActivity home) throws Exception {
		final ChoosePointNodeActivity points = open(home, R.id.knowledgeImg);
		// The tree is filled after the screen starts, so Select all is pressed only once it has
		// rows.
		await(() -> ((ExpandableListView) points.findViewById(R.id.knowledgeList)).getCount() > 0);
		points.findViewById(R.id.chooseAll).performClick();
		tap(points.findViewById(R.id.fifteenQuestionView));
		AnswerSheetActivity sheet = follow(awaitStarted(points));
		final ViewPager pager = (ViewPager) sheet.findViewById(R.id.tabpager);
		// Returns only once the pager has questions.
		await(() -> pager.getAdapter().getCount() > 0);
		return sheet;
	}

	/** Hands a paper in, first answering its first (single-choice) question right if asked. */
	private void handIn(ChooseQuestionTypeActivity home, boolean answerFirst) throws Exception {
		AnswerSheetActivity sheet = startPaper(home);
		if (answerFirst) {
			View first = ((ViewAnalysisAdapter) ((ViewPager) sheet.findViewById(R.id.tabpager)).getAdapter()).views.get(0);
			GridView options = (GridView) first.findViewById(R.id.optionsGridView);
			// The option index comes from the first letter of the stored answer, for example "C"
			// gives 2; this holds for single-choice questions.
			int right = newestPaper().items().get(0).q.answer.charAt(0) - 'A';
			// getView with no view to reuse builds a new option view from the adapter, and the
			// click on it is what records the answer.
			options.getAdapter().getView(right, null, options).findViewById(R.id.optionsView).performClick();
		}
		handIn(sheet);
	}

	private void handIn(AnswerSheetActivity sheet) throws Exception {
		// The count before hand-in, so the check below proves exactly one more paper was handed
		// in.
		int before = server.handedIn(PHONE).size();
		sheet.findViewById(R.id.sheetCardBtn).performClick();
		final View card = sheet.findViewById(R.id.answerSheetCardView);
		// The card is confirmed only once its top is at or below 0, that is, once it has moved
		// into view.
		await(() -> card.getTop() >= 0);
		sheet.findViewById(R.id.btnConfirmAnswerSheet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Waits for the report to start but does not open it.
		awaitStarted(sheet);
		assertEquals(before + 1, server.handedIn(PHONE).size());
	}

	/** Opens a tab of My exercises and returns the first knowledge point row once the tree has loaded. */
	private View firstPoint(MyExerciseActivity my, int tab, int page) throws Exception {
		my.findViewById(tab).performClick();
		final ExpandableListView tree = (ExpandableListView) page(my, page).findViewById(R.id.mExListView);
		// The adapter may still be unset right after the tab click, so it is checked for null
		// before its groups are counted.
		await(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() > 0);
		// Builds a new view for group 0 from the adapter; clicks on its buttons go to the
		// adapter's listeners.
		return tree.getExpandableListAdapter().getGroupView(0, false, null, tree);
	}

	private static View page(MyExerciseActivity my, int i) {
		// Each tab's content is a view held in the ViewPager adapter's views list, by tab index.
		return ((ViewAnalysisAdapter) ((ViewPager) my.findViewById(R.id.viewPagerMyExercise)).getAdapter()).views.get(i);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private Store.Paper newestPaper() {
		// Stays null when the store has no papers.
		Store.Paper newest = null;
		for (Store.Paper p : server.store().papers.values()) {
			// Keeps the last paper the map's iteration yields.
			newest = p;
		}
		return newest;
	}

	private static List<String> questions(Store.Paper p) {
		List<String> ids = new ArrayList<String>();
		for (Store.Item it : p.items()) {
			// Collects question ids in item order, so lists from two papers can be compared
			// position by position.
			ids.add(it.q.id);
		}
		return ids;
	}

	/** A request to the server with the app's logged-in session. */
	private static void post(BaseActivity app, String url, String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		// Uses the student id and session id stored by login, so the request acts as the logged-in
		// student.
		map.put("studentId", app.getAESSharedPreData(app, "studentId", null));
		map.put("sessionId", app.getAESSharedPreData(app, SharedPreferenceManager.SESSION_ID, null));
		map.put(key, value);
		// The response is not read; a single parameter map is sent.
		DownloadManager.doPost(url, Arrays.asList(map));
	}
}
