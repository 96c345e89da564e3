/*
 * Drives knowledge-point and smart practice from home through the answer sheet to the practice
 * report, along with collecting, continuing, correcting, and the error paths for an ended session
 * and a double tap. practise opens home, picks both chapters and 15 questions, and returns the
 * loaded sheet. choose, page and q act on AnswerSheetActivity's static pager and card adapter, so
 * they always act on the sheet opened last. handIn goes from the answer card to confirm to the
 * report, and waits for both its answer grid and its recommended courses. Results are checked
 * against the test server's store.
 */
package com.ixberix.tiku.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixberix.tiku.library.PointNode;
import com.ixberix.tiku.library.Question;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.RecommendCourse;
import com.ixberix.tiku.library.adapter.ViewAnalysisAdapter;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quizserver.Store;

/** Home, knowledge-point and smart practice, answer sheet, practice report, collecting and correcting. */
public class PracticeTest extends AppTestBase {

	/**
	 * The account every test here logs in with.
	 */
	private static final String PHONE = "13800000001";

	// ------------------------------------------------------------------ jobs

	@Test
	public void practiseByKnowledgePointFromHomeToReport() throws Exception {
		AnswerSheetActivity sheet = practise();
		assertEquals(12, AnswerSheetActivity.mTabPager.getAdapter().getCount());
		// Maps question id to the isTrue the server must record: even indexes get the right answer
		// ("1"), odd ones a wrong answer ("2").
		Map<String, String> given = new HashMap<String, String>();
		for (int i = 0; i < 4; i++) {
			given.put(q(i).getmQuestionId(), i % 2 == 0 ? "1" : "2");
			choose(i, i % 2 == 0 ? q(i).getRightAnswer() : wrong(q(i)));
		}
		// Question 4 is answered by tapping each option of its comma-separated right answer, which
		// builds the full multiple answer.
		for (String option : q(4).getRightAnswer().split(",")) {
			choose(4, option);
		}
		given.put(q(4).getmQuestionId(), "1");
		choose(7, q(7).getRightAnswer());
		given.put(q(7).getmQuestionId(), "1");
		// Question 9 is a fill-in: the right answer is typed, then confirmed.
		View fill = page(9);
		((EditText) fill.findViewById(R.id.mFillBlanksEditText)).setText(q(9).getRightAnswer());
		fill.findViewById(R.id.mFillBlanksConfirmTextView).performClick();
		given.put(q(9).getmQuestionId(), "1");
		ExamReportActivity report = handIn(sheet);

		Store.Paper paper = server.handedIn(PHONE).get(0);
		Set<String> notRight = new HashSet<String>();
		int right = 0;
		for (Store.Item it : paper.items()) {
			// Only questions answered here are checked against given; the assertion message is the
			// question id. Every item is counted as right or not right.
			if (given.containsKey(it.q.id)) {
				assertEquals(it.q.id, given.get(it.q.id), it.isTrue);
			}
			if (it.isTrue.equals("1")) {
				right++;
			} else {
				notRight.add(it.q.id);
			}
		}
		// The report's right count must match the server's count of isTrue "1".
		assertEquals(String.valueOf(right), text(report, R.id.mTvRightCount));
		assertEquals("共12题", text(report, R.id.mTvQuestionTotal));
		ListAdapter courses = ((GridView) report.findViewById(R.id.mRecommendCourseGridView)).getAdapter();
		assertEquals(1, courses.getCount());
		RecommendCourse course = (RecommendCourse) courses.getItem(0);
		assertEquals("会计基础精讲班", course.getmName());
		assertNotNull(course.getmImg());

		report.findViewById(R.id.mBtnAnalysis).performClick();
		// The analysis opened from the report shows exactly the questions that were not right.
		openSheet(awaitStarted(report));
		assertEquals(notRight.size(), AnswerSheetActivity.mTabPager.getAdapter().getCount());
		assertEquals(notRight, cardIds());
	}

	@Test
	public void smartTestOfOneTypeAndDifficultyGetsOnlyThose() throws Exception {
		ChooseQuestionTypeActivity home = home();
		// Opens the smart-test mode of the point chooser.
		tap(home.findViewById(R.id.noopsycheImg));
		final ChoosePointNodeActivity points = follow(awaitStarted(home));
		final View panel = points.findViewById(R.id.noopsycheView);
		// The smart panel is usable only once its top is at or below 0, that is, once it is on
		// screen.
		await(() -> panel.getTop() >= 0);
		points.findViewById(R.id.multipleChoiceBox).performClick();
		// By the checks below, these two boxes make the server pick type "2" and rank "2" only.
		points.findViewById(R.id.hardBox).performClick();
		tap(points.findViewById(R.id.confirmNoopsycheBtn));
		// opening the panel again and cancelling keeps the choice
		tap(points.findViewById(R.id.editNoopsycheBtn));
		tap(points.findViewById(R.id.cancelNoopsycheBtn));
		// Picks both chapters and 15 questions as practise does, but with the smart choice in
		// force.
		pickBothChaptersAnd15(points);
		assertTrue(AnswerSheetActivity.mAnswerSheetCardAdapter.getCount() > 0);
		for (String id : cardIds()) {
			// Each question on the card is looked up in the server store by id; the message names
			// the question.
			assertEquals(id, "2", server.store().questions.get(id).type);
			assertEquals(id, "2", server.store().questions.get(id).rank);
		}
	}

	@Test
	public void collectAndUncollectAQuestion() throws Exception {
		AnswerSheetActivity sheet = practise();
		String id = q(0).getmQuestionId();
		// The same button collects, then uncollects; each tap is confirmed by a toast and on the
		// server.
		tap(sheet.findViewById(R.id.mEnshrineQuestion));
		awaitToast("收藏成功");
		await(() -> server.favorites(PHONE).contains(id));
		tap(sheet.findViewById(R.id.mEnshrineQuestion));
		awaitToast("已取消收藏");
		await(() -> server.favorites(PHONE).isEmpty());
	}

	@Test
	public void homeContinuesAHalfDonePaper() throws Exception {
		AnswerSheetActivity sheet = practise();
		String answer = q(0).getRightAnswer();
		choose(0, answer);
		String[] multiple = q(4).getRightAnswer().split(",");
		// Only the first option of the multiple answer is chosen before leaving.
		choose(4, multiple[0]);
		// Back must save both answers on the server; each is awaited, since the save completes
		// after the press.
		sheet.onBackPressed();
		final Store.Paper paper = unfinishedPaper();
		await(() -> paper.items().get(0).userAnswer.equals(answer));
		await(() -> paper.items().get(4).userAnswer.equals(multiple[0]));

		// No new login, so the session whose paper was left unfinished is kept.
		ChooseQuestionTypeActivity home = home(false);
		final View bar = home.findViewById(R.id.continueExam);
		await(() -> bar.getVisibility() == View.VISIBLE);
		// The continue bar names the mode of the unfinished paper.
		assertEquals("您上次在做 “知识点练习” 未完成", text(home, R.id.continueTextView));
		tap(home.findViewById(R.id.mBtnContinue));
		Intent next = awaitStarted(home);
		assertEquals(paper.id, next.getStringExtra("paperId"));
		openSheet(next);
		assertEquals(answer, q(0).getmUserAnswer());
		// a further option of the multiple-choice question joins the saved one
		choose(4, multiple[1]);
		// The saved option and the new one are joined with "," in that order.
		assertEquals(multiple[0] + "," + multiple[1], q(4).getmUserAnswer());
	}

	@Test
	public void tappingARowBesideItsCheckboxTogglesIt() throws Exception {
		ChooseQuestionTypeActivity home = home();
		tap(home.findViewById(R.id.knowledgeImg));
		ChoosePointNodeActivity points = follow(awaitStarted(home));
		// Returns once the tree shows exactly two chapter rows.
		final ExpandableListView tree = awaitTree(points);
		PointNode chapter = ChoosePointNodeActivity.listPointNode.get(0);
		// A tap on the row area rl, not on the checkbox, selects the chapter.
		tree.getChildAt(0).findViewById(R.id.rl).performClick();
		assertTrue(chapter.bSelected);

		tree.expandGroup(0);
		// Expanding chapter 0 puts a nested list between the two chapter rows, making three
		// children.
		await(() -> tree.getChildCount() == 3);
		final ExpandableListView sections = (ExpandableListView) tree.getChildAt(1);
		await(() -> sections.getChildCount() > 0);
		// The first tap on a section row leaves the section and its first child unselected.
		sections.getChildAt(0).findViewById(R.id.rl).performClick();
		// The first tap does not select the section, although the row was tapped.
		assertFalse(chapter.getmNodeList().get(0).bmNodeSelected);
		assertFalse(chapter.getmNodeList().get(0).getmNodeList().get(0).bmNodeSelected);

		// the tapped section opens in the nested list that the tap rebuilt
		final int shown = sections.getChildCount();
		await(() -> ((ExpandableListView) tree.getChildAt(1)).getChildCount() > shown);
		((ExpandableListView) tree.getChildAt(1)).getChildAt(1).findViewById(R.id.rl).performClick();
		assertTrue(chapter.getmNodeList().get(0).getmNodeList().get(0).bmNodeSelected);
	}

	@Test
	public void sendACorrectionOfTheQuestionOnScreen() throws Exception {
		AnswerSheetActivity sheet = practise();
		// One right and one wrong answer, so the analysis has at least one page.
		choose(0, q(0).getRightAnswer());
		choose(1, wrong(q(1)));
		ExamReportActivity report = handIn(sheet);
		report.findViewById(R.id.mBtnAnalysis).performClick();
		AnswerSheetActivity analysis = openSheet(awaitStarted(report));
		// The analysis opens on its first card, so q(0) is the question on screen that the
		// correction must name.
		String id = q(0).getmQuestionId();

		analysis.findViewById(R.id.mViewCorrect).performClick();
		Intent next = awaitStarted(analysis);
		// The correction screen receives the question id as examId.
		assertEquals(id, next.getStringExtra("examId"));
		CorrectActivity correct = follow(next);
		correct.findViewById(R.id.mBoxWrongAnswer).performClick();
		// Submitting with a type but no description is refused, and nothing reaches the server.
		correct.findViewById(R.id.mBtnSubmit).performClick();
		awaitToast("请填写错误描述");
		assertTrue(server.store().corrections.isEmpty());

		type(correct, R.id.mEdtTxUser, "答案应为A");
		correct.findViewById(R.id.mBtnSubmit).performClick();
		awaitToast("提交成功！");
		Store.Correction c = server.store().corrections.get(0);
		assertEquals(id, c.questionId);
		// The mBoxWrongAnswer box is stored as error type "2".
		assertEquals("2", c.errorType);
		assertEquals("答案应为A", c.errorString);
	}

	// ------------------------------------------------------------------ faults and error paths

	/** A mock paper continued from home keeps its type, so it gets its countdown. */
	@Test
	public void continuedMockPaperKeepsItsCountdown() throws Exception {
		login(PHONE, "123456");
		// Creates mock paper "501" directly through the server API with etype "3", using the
		// session that login stored on the server.
		Map<String, String> req = new HashMap<String, String>();
		req.put("studentId", "10001");
		req.put("sessionId", server.account(PHONE).sessionId);
		req.put("pid", "501");
		req.put("etype", "3");
		String pdid = new JSONObject(DownloadManager.doPost(URLSet.URL_CREATE_PAPER, Collections.singletonList(req))).getString("pdid");

		// No new login, so the session that created the paper stays live.
		ChooseQuestionTypeActivity home = home(false);
		final View bar = home.findViewById(R.id.continueExam);
		await(() -> bar.getVisibility() == View.VISIBLE);
		tap(home.findViewById(R.id.mBtnContinue));
		Intent next = awaitStarted(home);
		assertEquals(pdid, next.getStringExtra("paperId"));
		AnswerSheetActivity sheet = openSheet(next);
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.chronometer).getVisibility());
		// A mock paper shows the chronometer and hides timerTextView.
		assertEquals(View.GONE, sheet.findViewById(R.id.timerTextView).getVisibility());
	}

	/** A paper request refused for an ended session shows the server's message and opens login. */
	@Test
	public void expiredSessionWhenCreatingAPaperShowsTheServersMessage() throws Exception {
		ChooseQuestionTypeActivity home = home();
		tap(home.findViewById(R.id.knowledgeImg));
		ChoosePointNodeActivity points = follow(awaitStarted(home));
		ExpandableListView tree = awaitTree(points);
		// Ends every session on the server while holding the store's lock.
		synchronized (server.store()) {
			server.store().sessions.clear();
		}
		// Selects only the first chapter, which is enough to request a paper.
		tree.getChildAt(0).findViewById(R.id.sectionCheckBox).performClick();
		tap(points.findViewById(R.id.fifteenQuestionView));
		AnswerSheetActivity sheet = follow(awaitStarted(points));
		// The refused paper request sends the sheet to login and finishes it.
		assertEquals(LoginActivity.class.getName(), awaitStarted(sheet).getComponent().getClassName());
		awaitToast("登录已过期，请重新登录");
		assertTrue(sheet.isFinishing());

		// the knowledge tree, asked for without a live session, sends to login as well
		ShadowToast.reset();
		// A fresh chooser built from the same intent asks for the tree with no live session.
		ChoosePointNodeActivity again = Robolectric.buildActivity(ChoosePointNodeActivity.class, points.getIntent()).setup().get();
		assertEquals(LoginActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
		awaitToast("登录已过期，请重新登录");
	}

	@Test
	public void aDoubleTapOnAModeOpensItOnce() throws Exception {
		ChooseQuestionTypeActivity home = home();
		tap(home.findViewById(R.id.knowledgeImg));
		// The second click is made without waiting, right after the first.
		home.findViewById(R.id.knowledgeImg).performClick();
		assertEquals(ChoosePointNodeActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
		// Once the first start has been taken, no second start is left queued.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ helpers

	private ChooseQuestionTypeActivity home() throws Exception {
		return home(true);
	}

	/** The home screen (after logging in when asked), once its modes have loaded. */
	private ChooseQuestionTypeActivity home(boolean login) throws Exception {
		if (login) {
			login(PHONE, "123456");
		}
		final ChooseQuestionTypeActivity home = Robolectric.buildActivity(ChooseQuestionTypeActivity.class).setup().get();
		// Returns only after home's loading dialog has closed, so its modes are loaded.
		await(() -> !home.mProgressDialog.isShowing());
		return home;
	}

	/** From home: knowledge-point practice of both chapters of subject "11", 15 questions. */
	private AnswerSheetActivity practise() throws Exception {
		ChooseQuestionTypeActivity home = home();
		tap(home.findViewById(R.id.knowledgeImg));
		return pickBothChaptersAnd15(follow(awaitStarted(home)));
	}

	private AnswerSheetActivity pickBothChaptersAnd15(ChoosePointNodeActivity points) throws Exception {
		ExpandableListView tree = awaitTree(points);
		// Rows 0 and 1 are the two chapters; awaitTree has made sure there are exactly two.
		tree.getChildAt(0).findViewById(R.id.sectionCheckBox).performClick();
		tree.getChildAt(1).findViewById(R.id.sectionCheckBox).performClick();
		tap(points.findViewById(R.id.fifteenQuestionView));
		// Opens the sheet that the 15-question button started and waits for its questions.
		return openSheet(awaitStarted(points));
	}

	private static ExpandableListView awaitTree(ChoosePointNodeActivity points) throws Exception {
		final ExpandableListView tree = (ExpandableListView) points.findViewById(R.id.knowledgeList);
		// Exactly two rows means the two chapters are shown and none is expanded.
		await(() -> tree.getChildCount() == 2);
		return tree;
	}

	/** Opens the answer sheet the intent names and waits for its questions. */
	private static AnswerSheetActivity openSheet(Intent intent) throws Exception {
		AnswerSheetActivity sheet = follow(intent);
		// The card adapter is static and filled after the sheet starts, so a count above 0 marks
		// the loaded sheet.
		await(() -> AnswerSheetActivity.mAnswerSheetCardAdapter.getCount() > 0);
		return sheet;
	}

	private static Question q(int i) {
		// i is the card order, which is also the pager's page order in these tests.
		return (Question) AnswerSheetActivity.mAnswerSheetCardAdapter.getItem(i);
	}

	private static Set<String> cardIds() {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < AnswerSheetActivity.mAnswerSheetCardAdapter.getCount(); i++) {
			ids.add(q(i).getmQuestionId());
		}
		return ids;
	}

	private static String wrong(Question q) {
		// Meant for single-letter answers: it returns "B" when the right answer is "A" and "A" for
		// anything else.
		return q.getRightAnswer().equals("A") ? "B" : "A";
	}

	/** Shows the page of question i. */
	private static View page(int i) {
		// Moves the pager to page i first, so that the page returned is the one on screen.
		AnswerSheetActivity.mTabPager.setCurrentItem(i);
		return ((ViewAnalysisAdapter) AnswerSheetActivity.mTabPager.getAdapter()).views.get(i);
	}

	/** Taps an option on the page of question i: a letter, or "1"/"0" for √/X. */
	private static void choose(int i, String option) throws Exception {
		final GridView options = (GridView) page(i).findViewById(R.id.optionsGridView);
		// The option grid fills after the page is shown, so taps wait for its children.
		await(() -> options.getChildCount() > 0);
		// "1" maps to 0 and "0" to 1 for true or false questions; a letter maps to its offset from
		// 'A', for example "C" gives 2. The digits are checked first.
		int k = option.equals("1") ? 0 : option.equals("0") ? 1 : option.charAt(0) - 'A';
		options.getChildAt(k).findViewById(R.id.optionsView).performClick();
	}

	/** Opens the answer card, hands in, confirms, and waits for the report to load. */
	private static ExamReportActivity handIn(AnswerSheetActivity sheet) throws Exception {
		final View card = sheet.findViewById(R.id.answerSheetCardView);
		sheet.findViewById(R.id.sheetCardBtn).performClick();
		// The card is confirmed only once its top is at or below 0, that is, once it has moved
		// into view.
		await(() -> card.getTop() >= 0);
		sheet.findViewById(R.id.btnConfirmAnswerSheet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		final ExamReportActivity report = follow(awaitStarted(sheet));
		final GridView answers = (GridView) report.findViewById(R.id.mAnswerSheetGridView);
		final GridView courses = (GridView) report.findViewById(R.id.mRecommendCourseGridView);
		// The report fills both grids after it starts; both must be non-empty before it is
		// returned.
		await(() -> answers.getAdapter().getCount() > 0 && courses.getAdapter().getCount() > 0);
		return report;
	}

	private static Store.Paper unfinishedPaper() {
		// The scan runs under the store's lock, and exactly one unfinished paper must exist.
		synchronized (server.store()) {
			List<Store.Paper> open = new ArrayList<Store.Paper>();
			for (Store.Paper p : server.store().papers.values()) {
				if (!p.finished) {
					open.add(p);
				}
			}
			assertEquals(1, open.size());
			return open.get(0);
		}
	}

	private static String text(android.app.Activity a, int id) {
		// The view must be a TextView, otherwise the cast throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
