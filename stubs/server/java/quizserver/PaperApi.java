// Small working replacement of the quiz-bank server for local runs and tests:
// paper instances (create, export, save, hand in, redo, report) and the wrong-book / favourites actions.
package quizserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quizserver.QuizServer.Handler;
import quizserver.QuizServer.Reply;
import quizserver.QuizServer.Req;
import quizserver.Store.Account;
import quizserver.Store.Group;
import quizserver.Store.Item;
import quizserver.Store.Mold;
import quizserver.Store.Paper;
import quizserver.Store.Question;
import quizserver.Store.Section;

import static quizserver.Json.obj;
import static quizserver.QuizServer.fail;

class PaperApi {
    private final QuizServer server;
    private final Store st;

    PaperApi(QuizServer server) {
        this.server = server;
        this.st = server.store;
    }

    void register(Map<String, Handler> routes) {
        routes.put("createpaper", this::createPaper);
        routes.put("export", this::export);
        routes.put("endPaperData", this::endPaperData);
        routes.put("subPaperData", this::subPaperData);
        routes.put("repeatExam", this::repeatExam);
        routes.put("moldTestReport", this::moldTestReport);
        routes.put("favoriteExam", this::favoriteExam);
        routes.put("itemlist", this::itemList);
        routes.put("cancelErrorItem", this::cancelErrorItem);
    }

    /** The student's paper named by pdid (or paperId); otherwise the given error. */
    private Paper paper(Req r, Account a, int ret, String desc) {
        Paper p = st.papers.get(String.valueOf(r.any("pdid", "paperId", "id")));
        if (p == null || p.studentId != a.userId) throw fail(ret, desc);
        return p;
    }

    private Paper newPaper(Account a, String subjectId, int etype, String title, String moldId) {
        Paper p = new Paper();
        p.id = st.nextPaperId();
        p.studentId = a.userId;
        p.subjectId = subjectId;
        p.projectId = st.projectId;
        p.etype = etype;
        p.title = title;
        p.moldId = moldId;
        p.created = p.saved = Store.now();
        p.touched = st.tick();
        st.papers.put(p.id, p);
        return p;
    }

    private static Item item(Group g, int seq, Question q, int score) {
        Item it = new Item();
        it.seq = seq;
        it.q = q;
        it.score = score;
        g.items.add(it);
        return it;
    }

    /** The questions of a subject under any of the comma-separated point ids (descendants included). */
    private List<Question> under(String subjectId, String ids) {
        Set<String> points = new LinkedHashSet<String>();
        if (ids == null) {
            for (Store.Point p : st.points.values()) points.add(p.id);
        } else {
            for (String id : ids.split(",")) if (!id.trim().isEmpty()) points.addAll(st.subtree(id.trim()));
        }
        List<Question> l = new ArrayList<Question>();
        for (Question q : st.questions.values()) {
            if ((subjectId == null || q.subjectId.equals(subjectId)) && points.contains(q.pointId)) l.add(q);
        }
        return l;
    }

    // ------------------------------------------------------------------ createpaper

    /**
     * Practice: subjectId, num, etype (1 smart / 2 points), icids "a, b", items_type (0 all, 1-5),
     * type (0 new, 1 done, 2 wrong book, 3 collected), rank (0-2, optional), from.
     * Mock: pid (template id) and etype 3/4.
     */
    private Map<String, Object> createPaper(Req r) {
        Account a = server.auth(r);
        if (r.get("pid") != null) return createMock(r, a);
        Store.Subject subject = st.subjects.get(r.get("subjectId", ""));
        if (subject == null) throw fail(104, "科目不存在");
        if (r.any("icids", "icid") == null) throw fail(104, "请先选择章节");
        int num = Math.max(1, Math.min(100, r.getInt("num", 15)));
        int etype = r.getInt("etype", 2) == 1 ? 1 : 2;
        String itemsType = r.get("items_type", "0");
        String type = r.get("type", "0");
        String rank = r.get("rank");
        Set<String> done = st.doneOf(a.userId), wrong = st.errorBookOf(a.userId), fav = st.favoritesOf(a.userId);
        List<Question> pool = new ArrayList<Question>();
        for (Question q : under(subject.id, r.any("icids", "icid"))) {
            if (!itemsType.equals("0") && !itemsType.equals(q.type)) continue;
            if (rank != null && !rank.equals(q.rank)) continue;
            boolean keep = type.equals("1") ? done.contains(q.id) : type.equals("2") ? wrong.contains(q.id)
                    : type.equals("3") ? fav.contains(q.id) : !done.contains(q.id);
            if (keep) pool.add(q);
        }
        if (pool.isEmpty()) throw fail(102, "所选知识点下暂无符合条件的试题，请选择其他知识点");
        Collections.shuffle(pool);
        if (etype == 1) {
            // Smart practice: questions of the wrong book first.
            Collections.sort(pool, (x, y) -> Boolean.compare(!wrong.contains(x.id), !wrong.contains(y.id)));
        }
        List<Question> chosen = new ArrayList<Question>(pool.subList(0, Math.min(num, pool.size())));
        Collections.sort(chosen, (x, y) -> x.type.compareTo(y.type));
        String title = type.equals("2") ? "错题" + chosen.size() + "道" : type.equals("3") ? "收藏" + chosen.size() + "道"
                : etype == 1 ? "智能练习" : "知识点练习";
        Paper p = newPaper(a, subject.id, etype, title, "");
        Group g = new Group();
        g.id = "1";
        g.title = title;
        Set<String> types = new LinkedHashSet<String>();
        for (Question q : chosen) {
            item(g, g.items.size() + 1, q, 1);
            types.add(q.type);
        }
        g.type = types.size() == 1 ? types.iterator().next() : "0";
        p.groups.add(g);
        return obj("ret", 100, "desc", "ok", "pdid", p.id);
    }

    private Map<String, Object> createMock(Req r, Account a) {
        Mold m = st.molds.get(r.get("pid"));
        if (m == null) throw fail(107, "试卷不存在");
        Paper latest = null;
        for (Paper p : st.papers.values()) {
            if (p.studentId == a.userId && m.id.equals(p.moldId) && (latest == null || p.touched > latest.touched)) latest = p;
        }
        if (latest != null && !latest.finished) return obj("ret", 100, "desc", "继续作答", "pdid", latest.id);
        if (latest != null) return obj("ret", 100, "isfinish", "1", "desc", "您已交卷，是否查看报告？", "pdid", latest.id);
        Paper p = newPaper(a, m.subjectId, m.kind.equals("2") ? 4 : 3, m.title, m.id);
        int seq = 0;
        for (Section s : m.sections) {
            Group g = new Group();
            g.id = String.valueOf(p.groups.size() + 1);
            g.type = s.type;
            g.title = s.title;
            for (String qid : s.items) item(g, ++seq, st.questions.get(qid), s.score);
            p.groups.add(g);
        }
        return obj("ret", 100, "desc", "ok", "pdid", p.id);
    }

    // ------------------------------------------------------------------ export / save / hand in

    private Map<String, Object> itemJson(Item it, Set<String> fav, boolean content) {
        Map<String, Object> m = obj("ID", String.valueOf(it.seq), "ExamID", it.q.id, "userAnswer", it.userAnswer,
                "scoreses", String.valueOf(it.score), "userScore", String.valueOf(it.userScore), "isture", it.isTrue,
                "type", it.q.type);
        if (content) {
            m.put("title", it.q.title);
            m.put("option", it.q.optionHtml());
            m.put("partnum", String.valueOf(it.q.options.size()));
            m.put("yanswer", it.q.answer);
            m.put("answerAnalysis", it.q.analysis);
            m.put("favorite", fav.contains(it.q.id) ? "2" : "1");
        }
        return m;
    }

    /** Req: studentId, sessionId, pdid. The paper with the student's saved answers. */
    private Map<String, Object> export(Req r) {
        Account a = server.auth(r);
        Paper p = paper(r, a, 107, "试卷不存在");
        Set<String> fav = st.favoritesOf(a.userId);
        List<Object> groups = new ArrayList<Object>();
        for (Group g : p.groups) {
            List<Object> items = new ArrayList<Object>();
            int total = 0;
            for (Item it : g.items) {
                items.add(itemJson(it, fav, true));
                total += it.score;
            }
            groups.add(obj("id", g.id, "type", g.type, "title", g.title, "len", String.valueOf(g.items.size()),
                    "lens", String.valueOf(total), "pdata", items));
        }
        Map<String, Object> paper = obj("id", p.id, "student_id", String.valueOf(p.studentId), "paper_id", p.moldId,
                "subject_id", p.subjectId, "project_id", p.projectId, "title", p.title, "runtime", p.runtime,
                "score", String.valueOf(p.score()), "type", String.valueOf(p.etype),
                "itemcount", String.valueOf(p.items().size()), "status", p.finished ? "1" : "0", "paper_data", groups);
        return obj("ret", 100, "desc", "ok", "paper", paper);
    }

    /** Req: studentId, sessionId, pdid, rt (elapsed time), ualist (JSON groups with pdata ID/ExamID/userAnswer). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> endPaperData(Req r) {
        Account a = server.auth(r);
        Paper p = paper(r, a, 107, "试卷不存在");
        if (p.finished) return obj("ret", 100, "desc", "已交卷");
        String ualist = r.get("ualist");
        if (ualist != null) {
            List<Object> groups;
            try {
                groups = (List<Object>) Json.parse(ualist);
            } catch (RuntimeException e) {
                throw fail(104, "答案数据格式错误");
            }
            List<Item> items = p.items();
            for (Object go : groups) {
                if (!(go instanceof Map) || !(((Map<String, Object>) go).get("pdata") instanceof List)) continue;
                for (Object io : (List<Object>) ((Map<String, Object>) go).get("pdata")) {
                    if (!(io instanceof Map)) continue;
                    Map<String, Object> m = (Map<String, Object>) io;
                    Item target = null;
                    for (Item it : items) if (String.valueOf(it.seq).equals(Store.str(m.get("ID")))) target = it;
                    for (Item it : items) if (target == null && it.q.id.equals(Store.str(m.get("ExamID")))) target = it;
                    if (target != null) Store.setAnswer(target, Store.str(m.get("userAnswer")));
                }
            }
        }
        if (r.get("rt") != null) p.runtime = r.get("rt");
        p.saved = Store.now();
        p.touched = st.tick();
        return obj("ret", 100, "desc", "保存成功");
    }

    /** Req: studentId, sessionId, pdid. Grades, finishes, and fills the wrong book. */
    private Map<String, Object> subPaperData(Req r) {
        Account a = server.auth(r);
        Paper p = paper(r, a, 103, "试卷不存在");
        if (p.finished) throw fail(103, "试卷已提交");
        Set<String> done = st.doneOf(a.userId), wrong = st.errorBookOf(a.userId);
        for (Item it : p.items()) {
            Store.setAnswer(it, it.userAnswer);
            if (!it.userAnswer.isEmpty() || it.q.type.equals("5")) done.add(it.q.id);
            if (it.isTrue.equals("2") || it.isTrue.equals("0")) wrong.add(it.q.id);
        }
        p.finished = true;
        p.subTime = p.saved = Store.now();
        p.touched = st.tick();
        p.finishOrder = p.touched;
        return obj("ret", 100, "desc", "交卷成功", "score", String.valueOf(p.score()));
    }

    /** Req: studentId, sessionId, pdid. A new unanswered instance with the same questions. */
    private Map<String, Object> repeatExam(Req r) {
        try {
            Account a = server.auth(r);
            Paper old = paper(r, a, 107, "试卷不存在");
            Paper p = newPaper(a, old.subjectId, old.etype, old.title, old.moldId);
            for (Group og : old.groups) {
                Group g = new Group();
                g.id = og.id;
                g.type = og.type;
                g.title = og.title;
                for (Item it : og.items) item(g, it.seq, it.q, it.score);
                p.groups.add(g);
            }
            return obj("ret", 100, "desc", "ok", "pdid", p.id);
        } catch (Reply e) {
            e.body.put("pdid", "");
            throw e;
        }
    }

    // ------------------------------------------------------------------ report

    /** Req: studentId, sessionId, subjectId, paperId. Counts, time, answer card, and mock ranking. */
    private Map<String, Object> moldTestReport(Req r) {
        Account a = server.auth(r);
        Paper p = paper(r, a, 107, "试卷不存在");
        if (!p.finished) throw fail(107, "试卷尚未交卷");
        int right = 0, wrongN = 0, undone = 0, subjective = 0;
        List<Object> groups = new ArrayList<Object>();
        for (Group g : p.groups) {
            int gRight = 0, gScore = 0, gTotal = 0;
            List<Object> items = new ArrayList<Object>();
            for (Item it : g.items) {
                items.add(itemJson(it, null, false));
                gScore += it.userScore;
                gTotal += it.score;
                if (it.isTrue.equals("1")) gRight++;
                else if (it.isTrue.equals("2")) wrongN++;
                else if (it.isTrue.equals("3")) subjective++;
                else undone++;
            }
            right += gRight;
            int len = g.items.size();
            groups.add(obj("id", g.id, "type", g.type, "len", String.valueOf(len), "lens", String.valueOf(gTotal),
                    "isture", String.valueOf(gRight), "examtype", g.title, "usertypesocre", String.valueOf(gScore),
                    "typesocre", String.valueOf(gTotal), "typepercentum", String.valueOf(len == 0 ? 0 : Math.round(100f * gRight / len)),
                    "pdata", items));
        }
        Map<String, Object> data = obj("id", p.id, "title", p.title, "score", String.valueOf(p.score()),
                "totalscore", String.valueOf(p.total()), "modifydate", p.subTime, "type", String.valueOf(p.etype),
                "itemcount", String.valueOf(p.items().size()), "runtime", p.runtime, "rightnum", String.valueOf(right),
                "wrongnum", String.valueOf(wrongN), "undonenum", String.valueOf(undone),
                "subjectivenum", String.valueOf(subjective), "paper_data", groups);
        Map<String, Object> detail;
        Mold m = st.molds.get(p.moldId);
        if (m != null) {
            Map<Integer, Integer> best = st.moldScores(m.id);
            int mine = p.score(), higher = 0, lower = 0, others = 0, highest = mine;
            for (Map.Entry<Integer, Integer> e : best.entrySet()) {
                highest = Math.max(highest, e.getValue());
                if (e.getKey() == a.userId) continue;
                others++;
                if (e.getValue() > mine) higher++;
                if (e.getValue() < mine) lower++;
            }
            detail = obj("userScore", String.valueOf(mine), "avgnum", Store.mean(best.values()),
                    "jb", String.valueOf(others == 0 ? 0 : Math.round(100f * lower / others)),
                    "pnum", String.valueOf(higher + 1), "participants", String.valueOf(best.size()),
                    "passscore", m.pass, "highest", String.valueOf(highest));
        } else {
            // Practice paper: compared with the student's own handed-in practice papers of the subject.
            List<Integer> scores = new ArrayList<Integer>();
            int higher = 0, lower = 0;
            for (Paper o : st.handedIn(a.userId)) {
                if (o.moldId.isEmpty() && o.subjectId.equals(p.subjectId)) {
                    scores.add(o.score());
                    if (o != p && o.score() > p.score()) higher++;
                    if (o != p && o.score() < p.score()) lower++;
                }
            }
            int others = scores.size() - 1;
            detail = obj("userScore", String.valueOf(p.score()), "avgnum", Store.mean(scores),
                    "jb", String.valueOf(others <= 0 ? 0 : Math.round(100f * lower / others)),
                    "pnum", String.valueOf(higher + 1), "participants", "1",
                    "passscore", String.valueOf((p.total() * 6 + 9) / 10), "highest", String.valueOf(Collections.max(scores)));
        }
        return obj("ret", 100, "desc", "ok", "paperData", data, "paperDetail", detail);
    }

    // ------------------------------------------------------------------ favourites and wrong book

    /** Req: itemId (question id), isdel ("2" add, "1" remove, absent toggles). */
    private Map<String, Object> favoriteExam(Req r) {
        Account a = server.auth(r);
        Question q = st.questions.get(String.valueOf(r.any("itemId", "questionId")));
        if (q == null) throw fail(104, "试题不存在");
        Set<String> fav = st.favoritesOf(a.userId);
        String isdel = r.get("isdel", fav.contains(q.id) ? "1" : "2");
        if (isdel.equals("1")) {
            fav.remove(q.id);
            return obj("ret", 100, "desc", "取消收藏", "favorite", "1");
        }
        fav.add(q.id);
        return obj("ret", 100, "desc", "收藏成功", "favorite", "2");
    }

    /** Req: icid, num, type ("2" wrong book, "3" collected), subjectId. desc is the question array. */
    private Map<String, Object> itemList(Req r) {
        Account a = server.auth(r);
        Set<String> set = r.get("type", "2").equals("3") ? st.favoritesOf(a.userId) : st.errorBookOf(a.userId);
        int num = r.getInt("num", 0);
        List<Object> list = new ArrayList<Object>();
        for (Question q : under(r.get("subjectId"), r.any("icid", "icids"))) {
            if (!set.contains(q.id) || (num > 0 && list.size() >= num)) continue;
            list.add(obj("ExamID", q.id, "type", q.type, "title", q.title, "option", q.optionHtml(),
                    "partnum", String.valueOf(q.options.size()), "yanswer", q.answer, "answerAnalysis", q.analysis));
        }
        return obj("ret", 100, "desc", list);
    }

    /** Req: questionId. Removes it from the student's wrong book. */
    private Map<String, Object> cancelErrorItem(Req r) {
        Account a = server.auth(r);
        String id = r.any("questionId", "itemId");
        if (id == null) throw fail(104, "缺少试题编号");
        st.errorBookOf(a.userId).remove(id);
        return obj("ret", 100, "desc", "已移出错题本");
    }
}
