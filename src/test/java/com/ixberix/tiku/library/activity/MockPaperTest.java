/*
 * Drives the mock-paper screens end to end under Robolectric against the test server that
 * AppTestBase provides, then checks both what the screens show and what the server stored. The
 * helpers chain together: start logs in, opens the past-paper list, taps its first paper and
 * presses Start. open follows the resulting intent to the countdown answer sheet. choose taps an
 * option of the first question. handIn answers, hands in from the answer card and returns the
 * loaded report. The sheet is read through AnswerSheetActivity's static fields (mTabPager,
 * mAnswerSheetCardAdapter, mPosition), so every check sees whichever sheet was opened last.
 */
package com.ixberix.tiku.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.library.MoldTestExam;
import com.ixberix.tiku.library.Question;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.adapter.ViewAnalysisAdapter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quizserver.Store;

/** Past and assembled mock papers: list, details, the countdown paper, the mock report and its analysis. */
public class MockPaperTest extends AppTestBase {

	/**
	 * Two accounts, so that two students can hand in the same paper and be ranked; both log in
	 * with PWD.
	 */
	private static final String A = "13800000001", B = "13800000003", PWD = "123456";

	@Test
	public void homeOpensPastAndAssembledPaperLists() throws Exception {
		login(A, PWD);
		final ChooseQuestionTypeActivity home = Robolectric.buildActivity(ChooseQuestionTypeActivity.class).setup().get();
		// The mode images are tapped only after home's loading dialog has closed.
		await(() -> !home.mProgressDialog.isShowing());

		tap(home.findViewById(R.id.pastExamPaperImg));
		// titles joins row titles with "|", so a single expected title means the list holds
		// exactly one paper.
		assertEquals("2013年会计从业资格《会计基础》真题", titles(follow(awaitStarted(home))));
		tap(home.findViewById(R.id.groupPaperImg));
		assertEquals("《会计基础》组卷模考（一）", titles(follow(awaitStarted(home))));
	}

	@Test
	public void pastPaperAnsweredInPartIsHandedInAndReported() throws Exception {
		// Option 0 is A, and only the first question is answered; every other item stays
		// unanswered.
		MoldTestReportActivity report = handIn(A, 0);

		Store.Paper paper = server.handedIn(A).get(0);
		assertEquals("501", paper.moldId);
		assertEquals("A", paper.items().get(0).userAnswer);
		// An unanswered item is stored with an empty user answer.
		assertEquals("", paper.items().get(1).userAnswer);
		// Together with the ranking test, where option 1 scores 0, this shows that option A is
		// right for the first question and worth 10 points.
		assertEquals(10, paper.score());
		assertEquals("10", text(report, R.id.mTVYourScore));
		ListView right = (ListView) report.findViewById(R.id.list1);
		assertEquals(5, right.getAdapter().getCount());
		assertEquals("1/4", right.getAdapter().getItem(1));
		assertEquals(10, ((GridView) report.findViewById(R.id.mGVAnswerSheet)).getAdapter().getCount());
	}

	@Test
	public void reportRanksEveryStudentWhoHandedInThePaper() throws Exception {
		handIn(A, 0);
		// B hands in the same paper second, choosing option 1, and scores 0. With two papers, 10
		// and 0, B ranks 2 and beats 0% of the others.
		MoldTestReportActivity second = handIn(B, 1);
		assertEquals("0", text(second, R.id.mTVYourScore));
		assertEquals(second.getString(R.string.all_ranking) + "2", text(second, R.id.mTVAllRanking));
		assertEquals(second.getString(R.string.beat_probability) + "0%", text(second, R.id.mTVBeatProbability));

		login(A, PWD);
		// A's report is opened directly by paper id after B's hand-in, so its ranking and average
		// cover both papers.
		Intent i = new Intent().putExtra("paperId", server.handedIn(A).get(0).id);
		final MoldTestReportActivity first = Robolectric.buildActivity(MoldTestReportActivity.class, i).setup().get();
		// The report fills its fields after it starts, so an empty score means it has not loaded
		// yet.
		await(() -> text(first, R.id.mTVYourScore).length() > 0);
		assertEquals(first.getString(R.string.all_ranking) + "1", text(first, R.id.mTVAllRanking));
		assertEquals(first.getString(R.string.beat_probability) + "100%", text(first, R.id.mTVBeatProbability));
		// The average is 5, that is (10 + 0) / 2 over the two handed-in papers.
		assertEquals(first.getString(R.string.score_avg) + "5", text(first, R.id.mTVAvgScore));
	}

	@Test
	public void wrongOnlyAnalysisShowsTheQuestionsNotAnsweredRight() throws Exception {
		MoldTestReportActivity report = handIn(A, 0);
		report.findViewById(R.id.mBtnWrongAnalysis).performClick();
		follow(awaitStarted(report));
		// The analysis sheet loads its pages after it starts, so the counts are read only once the
		// pager has any.
		await(() -> AnswerSheetActivity.mTabPager.getAdapter().getCount() > 0);

		// Counts every item whose isTrue is not "1", so unanswered items count as not right too.
		int notRight = 0;
		for (Store.Item it : server.handedIn(A).get(0).items()) {
			notRight += it.isTrue.equals("1") ? 0 : 1;
		}
		// The wrong-only analysis must show exactly one page and one card for each of these items.
		assertEquals(notRight, AnswerSheetActivity.mTabPager.getAdapter().getCount());
		assertEquals(notRight, AnswerSheetActivity.mAnswerSheetCardAdapter.getCount());
		for (int k = 0; k < notRight; k++) {
			assertFalse("9001".equals(((Question) AnswerSheetActivity.mAnswerSheetCardAdapter.getItem(k)).getmQuestionId()));
		}
	}

	/** When the countdown reaches zero, the dialog's confirm hands the paper in. */
	@Test
	public void timeUpHandsThePaperIn() throws Exception {
		// The sheet comes from start and open, so it is the countdown variant of mock paper 501
		// for account A.
		AnswerSheetActivity sheet = sheet(A);
		// Robolectric leaves the window GONE, which holds the countdown; on a device it runs. Then the end time comes.
		sheet.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		((Chronometer) sheet.findViewById(R.id.chronometer)).setBase(System.currentTimeMillis());
		// Running one second of main-looper time lets the chronometer tick past its end, which
		// shows the time-up dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(sheet.getString(R.string.time_up), dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

		// Confirming the time-up dialog moves on to the mock report and hands in exactly one
		// paper.
		assertEquals(MoldTestReportActivity.class.getName(), awaitStarted(sheet).getComponent().getClassName());
		assertEquals(1, server.handedIn(A).size());
	}

	@Test
	public void startingAHandedInPaperOffersItsReportInMyExercises() throws Exception {
		handIn(A, 0);
		final PastExamDetailsActivity details = start(A);
		// Starting a paper that was already handed in asks whether to go to the report; the dialog
		// is recognised by its title string.
		await(() -> details.getString(R.string.is_go_on_report).equals(dialogTitle()));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

		Intent next = awaitStarted(details);
		assertEquals(MyExerciseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2013年会计从业资格《会计基础》真题", next.getStringExtra("title"));
		// Going to the report does not hand in a second paper.
		assertEquals(1, server.handedIn(A).size());
	}

	@Test
	public void backSavesTheAnswersAndStartResumesTheSamePaper() throws Exception {
		PastExamDetailsActivity details = start(A);
		AnswerSheetActivity sheet = open(details);
		// Option 1 (B) on the first question; pressing back must save it on the server without
		// handing in.
		choose(1);
		sheet.onBackPressed();
		final Store store = server.store();
		await(() -> {
			// The store is read while holding its lock, the same lock the tests take around server
			// state.
			synchronized (store) {
				// The first value is the only paper, as the size check below confirms.
				return store.papers.values().iterator().next().items().get(0).userAnswer.equals("B");
			}
		});

		// Start again must reopen the same paper: one paper in the store, B still selected on its
		// first card, and nothing handed in.
		details.findViewById(R.id.mBtnStartAnswer).performClick();
		open(details);
		assertEquals(1, store.papers.size());
		assertEquals("B", ((Question) AnswerSheetActivity.mAnswerSheetCardAdapter.getItem(0)).getmUserAnswer());
		assertTrue(server.handedIn(A).isEmpty());
	}

	@Test
	public void anExpiredAccountGetsNoPaperListAndIsSentHome() throws Exception {
		// This account is the one the expiry case uses; the list sends it home instead of showing
		// papers.
		login("13800000002", PWD);
		PastAndGroupExamActivity list = Robolectric.buildActivity(PastAndGroupExamActivity.class,
				new Intent().putExtra("imgContext", 3)).setup().get();
		Intent toHome = awaitStarted(list);
		assertEquals(ChooseQuestionTypeActivity.class.getName(), toHome.getComponent().getClassName());
		assertTrue(list.isFinishing());
		// No rows were loaded, and no dialog is left showing over the list that finishes.
		assertEquals(0, ((ListView) list.findViewById(R.id.mPastExamList)).getAdapter().getCount());
		// the expiry notice shows on home, not on the list that closes
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		follow(toHome);
		// Following the intent to home is what brings up the expiry dialog there.
		awaitExpiryDialog();
	}

	/** The mock-paper list's rows (titles joined by "|") once it has loaded. */
	private static String titles(PastAndGroupExamActivity list) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.mPastExamList);
		// Rows are read only after the adapter reports at least one, so a list that never loads
		// does not yield an empty string here.
		await(() -> lv.getAdapter().getCount() > 0);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			// Each row item is a MoldTestExam; rows after the first are preceded by "|".
			sb.append(k > 0 ? "|" : "").append(((MoldTestExam) lv.getAdapter().getItem(k)).getMoldTestTitle());
		}
		return sb.toString();
	}

	/** Logs in, opens the past-paper list as home does, taps its first paper, then Start. */
	private static PastExamDetailsActivity start(String phone) throws Exception {
		login(phone, PWD);
		PastAndGroupExamActivity list = Robolectric.buildActivity(PastAndGroupExamActivity.class,
				new Intent().putExtra("imgContext", 3)).setup().get();
		// Called for its wait, so that the list has rows before the click.
		titles(list);
		ListView lv = (ListView) list.findViewById(R.id.mPastExamList);
		// Clicks position 0 with a null view and id 0, which selects the first paper without a
		// rendered row.
		lv.performItemClick(null, 0, 0);
		PastExamDetailsActivity details = follow(awaitStarted(list));
		details.findViewById(R.id.mBtnStartAnswer).performClick();
		return details;
	}

	/** The countdown answer sheet that Start opened, loaded. */
	private static AnswerSheetActivity open(PastExamDetailsActivity details) throws Exception {
		Intent i = awaitStarted(details);
		// The mock sheet is opened with etype "3", the same value PracticeTest passes when it
		// creates a mock paper directly.
		assertEquals("3", i.getStringExtra("etype"));
		AnswerSheetActivity.mPosition = 0; // as the previous sheet's onDestroy would
		AnswerSheetActivity sheet = follow(i);
		await(() -> AnswerSheetActivity.mAnswerSheetCardAdapter.getCount() > 0);
		// A visible chronometer shows that this is the countdown variant of the sheet.
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.chronometer).getVisibility());
		return sheet;
	}

	private static AnswerSheetActivity sheet(String phone) throws Exception {
		// Logs in, presses Start on the first past paper, and returns the loaded countdown sheet.
		return open(start(phone));
	}

	/** Taps the given option of the first question. */
	private static void choose(int option) {
		// Reaches into the pager's first page, so only the first question can be answered this
		// way; option is the child index in its grid.
		GridView options = (GridView) ((ViewAnalysisAdapter) AnswerSheetActivity.mTabPager.getAdapter()).views.get(0)
				.findViewById(R.id.optionsGridView);
		options.getChildAt(option).findViewById(R.id.optionsView).performClick();
	}

	/** Answers the first question with the given option, hands the paper in from the answer card, and returns the report. */
	private static MoldTestReportActivity handIn(String phone, int option) throws Exception {
		AnswerSheetActivity sheet = sheet(phone);
		choose(option);
		sheet.findViewById(R.id.sheetCardBtn).performClick();
		// Lets one second of main-looper time pass before confirming, so the answer card has time
		// to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sheet.findViewById(R.id.btnConfirmAnswerSheet).performClick();
		// Confirms the hand-in dialog that the card's confirm button raises.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

		final MoldTestReportActivity report = follow(awaitStarted(sheet));
		// Returns only once the report has a score, so callers can read it directly.
		await(() -> text(report, R.id.mTVYourScore).length() > 0);
		return report;
	}

	/** The title of the dialog on screen, if it is one of the app's MyDialogs. */
	private static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Yields null when there is no dialog, when it is hidden, or when it has no mTvTitleDia
		// view.
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.mTvTitleDia);
		return t == null ? null : t.getText().toString();
	}

	private static String text(Activity a, int id) {
		// The view must be a TextView, otherwise the cast throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
