// Small working replacement of the quiz-bank server for local runs and tests:
// subjects, home buttons, knowledge trees with per-student counts, mock lists, history, assessment,
// recommended courses, corrections and the "continue" bar.
package quizserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quizserver.QuizServer.Handler;
import quizserver.QuizServer.Req;
import quizserver.Store.Account;
import quizserver.Store.Item;
import quizserver.Store.Mold;
import quizserver.Store.Paper;
import quizserver.Store.Point;
import quizserver.Store.Question;
import quizserver.Store.Subject;

import static quizserver.Json.obj;
import static quizserver.QuizServer.fail;

class CatalogApi {
    private final QuizServer server;
    private final Store st;

    CatalogApi(QuizServer server) {
        this.server = server;
        this.st = server.store;
    }

    void register(Map<String, Handler> routes) {
        routes.put("getAllSByProid", this::subjects);
        routes.put("getSubjectType", this::subjectType);
        routes.put("itemCategoryList", this::categoryList);
        routes.put("myItemList", this::myItemList);
        routes.put("moldTestExam", this::moldTestExam);
        routes.put("recomCourse", this::recomCourse);
        routes.put("exerciesHistoryList", this::history);
        routes.put("continueExam", this::continueExam);
        routes.put("abilityAssess", this::abilityAssess);
        routes.put("correct", this::correct);
    }

    private Subject subject(Req r) {
        Subject s = st.subjects.get(r.get("subjectId", ""));
        if (s == null) throw fail(104, "科目不存在");
        return s;
    }

    /** Req: projectId. No session. */
    private Map<String, Object> subjects(Req r) {
        String pid = r.get("projectId");
        if (pid != null && !pid.equals(st.projectId)) throw fail(104, "项目不存在");
        List<Object> list = new ArrayList<Object>();
        for (Subject s : st.subjects.values()) {
            list.add(obj("subjectId", s.id, "subjectName", s.name, "itemNum", String.valueOf(st.questionsOf(s.id).size())));
        }
        return obj("ret", 100, "courses", obj("projectId", st.projectId, "projectName", st.projectName, "subjectList", list));
    }

    /**
     * Req: subjectId (studentId, sessionId optional). Availability depends on content only, but a
     * live session of an expired account answers 108.
     */
    private Map<String, Object> subjectType(Req r) {
        Account live = r.get("sessionId") == null ? null : st.sessions.get(r.get("sessionId"));
        if (live != null) server.auth(r);
        Subject s = st.subjects.get(r.get("subjectId", ""));
        boolean questions = false, past = false, group = false;
        if (s != null) {
            for (Question q : st.questionsOf(s.id)) questions |= st.points.containsKey(q.pointId);
            for (Mold m : st.molds.values()) {
                if (m.subjectId.equals(s.id)) {
                    past |= m.kind.equals("1");
                    group |= m.kind.equals("2");
                }
            }
        }
        List<Object> chooses = new ArrayList<Object>();
        boolean[] on = {questions, questions, past, group};
        for (int i = 0; i < 4; i++) chooses.add(obj("option_id", String.valueOf(i + 1), "status", on[i] ? "0" : "1"));
        return obj("ret", 100, "st", obj("chooses", chooses));
    }

    /** A knowledge node with counts for the student; only = "wr"/"fa" keeps nodes with such questions. */
    private Map<String, Object> node(Point p, int userId, String only) {
        Set<String> ids = st.subtree(p.id);
        Set<String> done = st.doneOf(userId), fav = st.favoritesOf(userId), wrong = st.errorBookOf(userId);
        int num = 0, fi = 0, fa = 0, wr = 0;
        for (Question q : st.questions.values()) {
            if (!ids.contains(q.pointId)) continue;
            num++;
            if (done.contains(q.id)) fi++;
            if (fav.contains(q.id)) fa++;
            if (wrong.contains(q.id)) wr++;
        }
        if (("wr".equals(only) && wr == 0) || ("fa".equals(only) && fa == 0)) return null;
        Map<String, Object> m = obj("id", p.id, "title", p.title, "pid", p.parentId, "num", String.valueOf(num),
                "finum", String.valueOf(fi), "fanum", String.valueOf(fa), "wrnum", String.valueOf(wr));
        List<Object> children = new ArrayList<Object>();
        for (Point c : p.children) {
            Map<String, Object> cm = node(c, userId, only);
            if (cm != null) children.add(cm);
        }
        if (!children.isEmpty()) m.put("childlist", children);
        return m;
    }

    /** Req: projectId, subjectId, studentId, sessionId. Chapters, sections, points with num/finum/fanum/wrnum. */
    private Map<String, Object> categoryList(Req r) {
        Account a = server.auth(r);
        List<Object> list = new ArrayList<Object>();
        for (Point p : subject(r).roots) list.add(node(p, a.userId, null));
        return obj("ret", 100, "courses", list);
    }

    /** Req: type ("3" wrong book, "2" collected), subjectId. Only nodes holding such questions; 104 when none. */
    private Map<String, Object> myItemList(Req r) {
        Account a = server.auth(r);
        String type = r.get("type", "3");
        String only = type.equals("2") ? "fa" : "wr";
        List<Object> list = new ArrayList<Object>();
        for (Point p : subject(r).roots) {
            Map<String, Object> m = node(p, a.userId, only);
            if (m != null) list.add(m);
        }
        if (list.isEmpty()) throw fail(104, type.equals("2") ? "暂无收藏试题" : "暂无错题");
        return obj("ret", 100, "desc", "ok", "errorlist", list);
    }

    /** Req: subjectId, type ("1" past papers, "2" assembled papers). */
    private Map<String, Object> moldTestExam(Req r) {
        Account a = server.auth(r);
        Subject s = subject(r);
        String kind = r.get("type", "1");
        List<Object> list = new ArrayList<Object>();
        for (Mold m : st.molds.values()) {
            if (!m.subjectId.equals(s.id) || !m.kind.equals(kind)) continue;
            Map<Integer, Integer> best = st.moldScores(m.id);
            list.add(obj("moldTestPaperId", m.id, "moldTestTitle", m.title, "peopleTotal", String.valueOf(best.size()),
                    "avgScore", Store.mean(best.values()), "paperTotalScore", String.valueOf(m.total()), "pass", m.pass,
                    "highestScore", best.isEmpty() ? "0" : String.valueOf(Collections.max(best.values())),
                    "time", m.time, "source", m.source, "isfinish", best.containsKey(a.userId) ? "1" : "0",
                    "etype", m.kind.equals("2") ? "4" : "3"));
        }
        return obj("ret", 100, "desc", "ok", "moldTestList", list);
    }

    /** Req: subjectId (or the paperId's subject). 104 when the subject has no course. */
    private Map<String, Object> recomCourse(Req r) {
        server.auth(r);
        String subjectId = r.get("subjectId");
        Paper p = st.papers.get(r.get("paperId", ""));
        if (subjectId == null && p != null) subjectId = p.subjectId;
        List<Object> list = new ArrayList<Object>();
        for (Store.Course c : st.courses) {
            if (c.subjectId.equals(subjectId)) {
                list.add(obj("id", c.id, "name", c.name, "thumb", r.url("AppConfig/course/" + c.id + ".png"), "teacher_name", c.teacher));
            }
        }
        if (list.isEmpty()) throw fail(104, "暂无推荐课程");
        return obj("ret", 100, "desc", "ok", "courseHot", list);
    }

    private List<Paper> papersOf(int userId, String subjectId) {
        List<Paper> l = new ArrayList<Paper>();
        for (Paper p : st.papers.values()) {
            if (p.studentId == userId && (subjectId == null || p.subjectId.equals(subjectId))) l.add(p);
        }
        Collections.sort(l, (x, y) -> Long.compare(y.touched, x.touched));
        return l;
    }

    /** Req: subjectId (optional filter), page (1-based; none = the whole list), pagesize (default 20). Newest first. */
    private Map<String, Object> history(Req r) {
        Account a = server.auth(r);
        List<Paper> all = papersOf(a.userId, r.get("subjectId"));
        int size = r.get("page") == null ? Math.max(1, all.size())
                : Math.max(1, r.getInt("pagesize", r.getInt("pageSize", r.getInt("rows", 20))));
        int page = Math.max(1, r.getInt("page", 1));
        List<Object> list = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Paper p = all.get(i);
            list.add(obj("id", p.id, "title", p.title, "status", p.finished ? "1" : "0", "subject_id", p.subjectId,
                    "project_id", p.projectId, "subTime", p.finished ? p.subTime : p.saved, "type", String.valueOf(p.etype),
                    "score", String.valueOf(p.score())));
        }
        if (list.isEmpty()) throw fail(104, "暂无练习记录");
        return obj("ret", 100, "desc", "ok", "total", String.valueOf(all.size()), "page", String.valueOf(page), "list", list);
    }

    /** Req: studenId (sic) or studentId, sessionId, subjectId. The last unfinished paper, or 106. */
    private Map<String, Object> continueExam(Req r) {
        Account a = server.auth(r);
        for (Paper p : papersOf(a.userId, r.get("subjectId"))) {
            if (!p.finished) {
                return obj("ret", 100, "desc", "ok", "courses", Collections.singletonList(
                        obj("id", p.id, "title", p.title, "type", String.valueOf(p.etype), "status", "0")));
            }
        }
        throw fail(106, "无未完成试卷");
    }

    /** Req: subjectId. Forecast score, questions done, trend of handed-in papers, suggestions. */
    private Map<String, Object> abilityAssess(Req r) {
        Account a = server.auth(r);
        Subject s = subject(r);
        List<Paper> finished = new ArrayList<Paper>();
        for (Paper p : st.handedIn(a.userId)) if (p.subjectId.equals(s.id)) finished.add(p);
        List<Paper> last = finished.subList(Math.max(0, finished.size() - 10), finished.size());
        List<Object> trend = new ArrayList<Object>();
        double sum = 0, weights = 0;
        for (Paper p : last) {
            trend.add(obj("id", p.id, "title", "第" + (trend.size() + 1) + "次", "score", String.valueOf(p.percent())));
            double w = p.moldId.isEmpty() ? 1 : 2;
            sum += w * p.percent();
            weights += w;
        }
        int score = weights == 0 ? 0 : (int) Math.round(sum / weights);
        int doneCount = 0;
        for (Question q : st.questionsOf(s.id)) if (st.doneOf(a.userId).contains(q.id)) doneCount++;
        // Right rate per chapter over every handed-in item of the subject; the lowest names the weak spot.
        Map<String, int[]> rate = new LinkedHashMap<String, int[]>();
        for (Paper p : finished) {
            for (Item it : p.items()) {
                Point ch = st.chapterOf(it.q.pointId);
                if (ch == null || it.isTrue.equals("3")) continue;
                if (!rate.containsKey(ch.title)) rate.put(ch.title, new int[2]);
                rate.get(ch.title)[0] += it.isTrue.equals("1") ? 1 : 0;
                rate.get(ch.title)[1]++;
            }
        }
        String weak = null;
        double worst = 2;
        for (Map.Entry<String, int[]> e : rate.entrySet()) {
            double v = (double) e.getValue()[0] / e.getValue()[1];
            if (v < worst) {
                worst = v;
                weak = e.getKey();
            }
        }
        String assess, study;
        if (finished.isEmpty()) {
            assess = "暂无交卷记录，无法评估。";
            study = "请先完成一次练习或模考。";
        } else {
            assess = (score >= 85 ? "知识掌握扎实，预计可以顺利通过考试。" : score >= 60 ? "基本掌握考试内容，但仍有薄弱环节。"
                    : "基础较为薄弱，通过考试仍需努力。") + "最薄弱的是「" + weak + "」，正确率" + Math.round(worst * 100) + "%。";
            study = "建议重点复习「" + weak + "」，并利用错题本巩固错题" + st.errorBookOf(a.userId).size() + "道。";
        }
        Map<String, Object> m = obj("reportTime", Store.now(), "score", String.valueOf(score),
                "questionTotal", String.valueOf(doneCount), "assessSuggest", assess, "studySuggest", study, "trendAnalysis", trend);
        for (Store.Course c : st.courses) {
            if (c.subjectId.equals(s.id) && !m.containsKey("recommendCourse")) m.put("recommendCourse", obj("id", c.id, "name", c.name));
        }
        return obj("ret", 100, "desc", "ok", "assessment", m);
    }

    /** Req: questionId, errorType (1-6), errorString. */
    private Map<String, Object> correct(Req r) {
        Account a = server.auth(r);
        String qid = r.any("questionId", "examId");
        if (qid == null) throw fail(104, "缺少试题编号");
        if (!st.questions.containsKey(qid)) throw fail(104, "试题不存在");
        if (r.get("errorString") == null) throw fail(104, "请填写纠错内容");
        Store.Correction c = new Store.Correction();
        c.studentId = a.userId;
        c.questionId = qid;
        c.errorType = r.get("errorType", "6");
        c.errorString = r.get("errorString");
        c.time = Store.now();
        st.corrections.add(c);
        return obj("ret", 100, "desc", "提交成功");
    }
}
