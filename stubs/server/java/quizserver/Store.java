// Small working replacement of the quiz-bank server for local runs and tests:
// the in-memory state (content seeded from seed.json, accounts, sessions, papers, per-student sets) and grading.
package quizserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Store {

    public static class Account {
        public int userId;
        public String uid, nickname, phone, email, password;
        /** Last day of validity, yyyy-MM-dd; after it session-carrying requests answer 108. */
        public String validUntil;
        /** The live session of this account (a new login ends the older one). */
        public String sessionId, sesstr;

        public boolean expired() {
            return validUntil != null && LocalDate.now().isAfter(LocalDate.parse(validUntil));
        }
    }

    public static class Point {
        public String id, title, parentId, subjectId;
        public final List<Point> children = new ArrayList<Point>();
    }

    public static class Subject {
        public String id, name;
        public final List<Point> roots = new ArrayList<Point>();
    }

    public static class Question {
        public String id, subjectId, pointId, type, rank, title, answer, analysis;
        public final List<String> options = new ArrayList<String>();
        public final List<String> accept = new ArrayList<String>();

        /** Options as the HTML fragment the app appends after the title. */
        public String optionHtml() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < options.size(); i++) {
                sb.append("<br/>").append((char) ('A' + i)).append(". ").append(options.get(i));
            }
            return sb.toString();
        }
    }

    public static class Section {
        public String title, type;
        public int score;
        public final List<String> items = new ArrayList<String>();
    }

    /** A mock-paper template: kind "1" past paper (etype 3), "2" assembled paper (etype 4). */
    public static class Mold {
        public String id, subjectId, kind, title, pass, time, source;
        public final List<Section> sections = new ArrayList<Section>();

        public int total() {
            int t = 0;
            for (Section s : sections) t += s.score * s.items.size();
            return t;
        }
    }

    public static class Item {
        public int seq;
        public Question q;
        public int score;
        public String userAnswer = "", isTrue = "0";
        public int userScore;
    }

    public static class Group {
        public String id, type, title;
        public final List<Item> items = new ArrayList<Item>();
    }

    /** One paper instance of one student. */
    public static class Paper {
        public String id, subjectId, projectId, title, moldId = "";
        public int studentId, etype;
        public boolean finished;
        public String runtime = "00:00:00", created, saved, subTime = "";
        public long touched, finishOrder;
        public final List<Group> groups = new ArrayList<Group>();

        public List<Item> items() {
            List<Item> l = new ArrayList<Item>();
            for (Group g : groups) l.addAll(g.items);
            return l;
        }

        public int score() {
            int s = 0;
            for (Item it : items()) s += it.userScore;
            return s;
        }

        public int total() {
            int s = 0;
            for (Item it : items()) s += it.score;
            return s;
        }

        /** Score as a percentage of the full marks, 0..100. */
        public int percent() {
            int t = total();
            return t == 0 ? 0 : Math.round(100f * score() / t);
        }
    }

    public static class SmsCode {
        public String phone, key, code, day;
        public long expires;
        public boolean used, verified;
    }

    public static class Reset {
        public String sessid, sesstr, phone;
        public long expires;
    }

    public static class Correction {
        public int studentId;
        public String questionId, errorType, errorString, time;
    }

    public static class Course {
        public String id, subjectId, name, teacher;
    }

    static final long TEN_MINUTES = 10 * 60 * 1000L;
    private static final String SECRET = "quizserver-local";
    private final SecureRandom random = new SecureRandom();

    public String projectId, projectName, servicePhone;
    public Map<String, Object> app, partnerApp;
    public final Map<String, Subject> subjects = new LinkedHashMap<String, Subject>();
    public final Map<String, Point> points = new LinkedHashMap<String, Point>();
    public final Map<String, Question> questions = new LinkedHashMap<String, Question>();
    public final Map<String, Mold> molds = new LinkedHashMap<String, Mold>();
    public final List<Course> courses = new ArrayList<Course>();
    public final List<Account> accounts = new ArrayList<Account>();
    public final Map<String, Account> sessions = new HashMap<String, Account>();
    /** "platform|openid" to user id. */
    public final Map<String, Integer> bindings = new HashMap<String, Integer>();
    public final Map<String, Paper> papers = new LinkedHashMap<String, Paper>();
    public final Map<Integer, Set<String>> favorites = new HashMap<Integer, Set<String>>();
    public final Map<Integer, Set<String>> errorBook = new HashMap<Integer, Set<String>>();
    public final Map<Integer, Set<String>> done = new HashMap<Integer, Set<String>>();
    public final List<SmsCode> sms = new ArrayList<SmsCode>();
    public final Map<String, Reset> resets = new HashMap<String, Reset>();
    public final List<Correction> corrections = new ArrayList<Correction>();
    /** SMS codes a phone may receive per day (sendmsg answers 101 past it). */
    public int smsDailyLimit = 3;
    private int nextPaper = 1001;
    private long clock;

    // ------------------------------------------------------------------ seed

    @SuppressWarnings("unchecked")
    public static Store load(String seedPath) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seedPath, e);
        }
        Map<String, Object> root = (Map<String, Object>) Json.parse(text);
        Store st = new Store();
        st.servicePhone = str(root.get("servicePhone"));
        st.app = (Map<String, Object>) root.get("app");
        st.partnerApp = (Map<String, Object>) root.get("partnerApp");
        Map<String, Object> project = (Map<String, Object>) root.get("project");
        st.projectId = str(project.get("id"));
        st.projectName = str(project.get("name"));
        for (Map<String, Object> sm : list(project.get("subjects"))) {
            Subject s = new Subject();
            s.id = str(sm.get("id"));
            s.name = str(sm.get("name"));
            st.subjects.put(s.id, s);
            for (Map<String, Object> pm : list(sm.get("points"))) s.roots.add(st.point(pm, s.id, "0"));
        }
        for (Map<String, Object> qm : list(root.get("questions"))) {
            Question q = new Question();
            q.id = str(qm.get("id"));
            q.subjectId = str(qm.get("subject"));
            q.pointId = str(qm.get("point"));
            q.type = str(qm.get("type"));
            q.rank = str(qm.get("rank"));
            q.title = str(qm.get("title"));
            q.answer = str(qm.get("answer"));
            q.analysis = str(qm.get("analysis"));
            for (Object o : (List<Object>) orEmpty(qm.get("options"))) q.options.add(str(o));
            for (Object o : (List<Object>) orEmpty(qm.get("accept"))) q.accept.add(str(o));
            st.questions.put(q.id, q);
        }
        for (Map<String, Object> mm : list(root.get("molds"))) {
            Mold m = new Mold();
            m.id = str(mm.get("id"));
            m.subjectId = str(mm.get("subject"));
            m.kind = str(mm.get("kind"));
            m.title = str(mm.get("title"));
            m.pass = str(mm.get("pass"));
            m.time = str(mm.get("time"));
            m.source = str(mm.get("source"));
            for (Map<String, Object> secm : list(mm.get("sections"))) {
                Section sec = new Section();
                sec.title = str(secm.get("title"));
                sec.score = Integer.parseInt(str(secm.get("score")));
                Set<String> types = new TreeSet<String>();
                for (Object o : (List<Object>) secm.get("items")) {
                    sec.items.add(str(o));
                    types.add(st.questions.get(str(o)).type);
                }
                sec.type = secm.get("type") != null ? str(secm.get("type")) : types.size() == 1 ? types.iterator().next() : "0";
                m.sections.add(sec);
            }
            st.molds.put(m.id, m);
        }
        for (Map<String, Object> am : list(root.get("accounts"))) {
            Account a = new Account();
            a.userId = Integer.parseInt(str(am.get("userid")));
            a.uid = str(am.get("uid"));
            a.nickname = str(am.get("nickname"));
            a.phone = str(am.get("phone"));
            a.email = str(am.get("email"));
            a.password = str(am.get("password"));
            a.validUntil = str(am.get("validUntil"));
            st.accounts.add(a);
        }
        for (Map<String, Object> bm : list(root.get("bindings"))) {
            st.bindings.put(str(bm.get("platform")) + "|" + str(bm.get("openid")), Integer.parseInt(str(bm.get("userid"))));
        }
        for (Map<String, Object> cm : list(root.get("courses"))) {
            Course c = new Course();
            c.id = str(cm.get("id"));
            c.subjectId = str(cm.get("subject"));
            c.name = str(cm.get("name"));
            c.teacher = str(cm.get("teacher"));
            st.courses.add(c);
        }
        return st;
    }

    @SuppressWarnings("unchecked")
    private Point point(Map<String, Object> m, String subjectId, String parentId) {
        Point p = new Point();
        p.id = str(m.get("id"));
        p.title = str(m.get("title"));
        p.parentId = parentId;
        p.subjectId = subjectId;
        points.put(p.id, p);
        for (Map<String, Object> c : list(m.get("children"))) p.children.add(point(c, subjectId, p.id));
        return p;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return (List<Map<String, Object>>) orEmpty(o);
    }

    private static Object orEmpty(Object o) {
        return o == null ? Collections.emptyList() : o;
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    // ------------------------------------------------------------------ accessors for tests and handlers

    public Account accountByPhone(String phone) {
        for (Account a : accounts) if (a.phone.equals(phone)) return a;
        return null;
    }

    public Account accountById(int userId) {
        for (Account a : accounts) if (a.userId == userId) return a;
        return null;
    }

    /** Account by phone or (case-insensitive) e-mail, the way login's "email" field names it. */
    public Account accountByLogin(String name) {
        if (name == null) return null;
        for (Account a : accounts) {
            if (a.phone.equals(name) || (!a.email.isEmpty() && a.email.equalsIgnoreCase(name))) return a;
        }
        return null;
    }

    public Set<String> favoritesOf(int userId) {
        return set(favorites, userId);
    }

    public Set<String> errorBookOf(int userId) {
        return set(errorBook, userId);
    }

    public Set<String> doneOf(int userId) {
        return set(done, userId);
    }

    private static Set<String> set(Map<Integer, Set<String>> m, int userId) {
        Set<String> s = m.get(userId);
        if (s == null) {
            s = new LinkedHashSet<String>();
            m.put(userId, s);
        }
        return s;
    }

    /** Finished papers of a student, in hand-in order. */
    public List<Paper> handedIn(int userId) {
        List<Paper> l = new ArrayList<Paper>();
        for (Paper p : papers.values()) if (p.studentId == userId && p.finished) l.add(p);
        Collections.sort(l, (a, b) -> Long.compare(a.finishOrder, b.finishOrder));
        return l;
    }

    /** The code most recently sent to that phone, or null. */
    public String lastSmsCode(String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) if (sms.get(i).phone.equals(phone)) return sms.get(i).code;
        return null;
    }

    // ------------------------------------------------------------------ sessions, tokens, time

    public Account newSession(Account a) {
        if (a.sessionId != null) sessions.remove(a.sessionId);
        a.sessionId = token(24);
        a.sesstr = md5(a.sessionId + a.userId + SECRET);
        sessions.put(a.sessionId, a);
        return a;
    }

    String token(int len) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    String smsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    long tick() {
        return ++clock;
    }

    String nextPaperId() {
        return String.valueOf(nextPaper++);
    }

    // ------------------------------------------------------------------ knowledge tree

    /** The id of the node and of all its descendants. */
    public Set<String> subtree(String pointId) {
        Set<String> ids = new LinkedHashSet<String>();
        Point p = points.get(pointId);
        if (p != null) collect(p, ids);
        return ids;
    }

    private static void collect(Point p, Set<String> ids) {
        ids.add(p.id);
        for (Point c : p.children) collect(c, ids);
    }

    /** Top-level chapter of a point. */
    public Point chapterOf(String pointId) {
        Point p = points.get(pointId);
        while (p != null && !"0".equals(p.parentId)) p = points.get(p.parentId);
        return p;
    }

    public List<Question> questionsOf(String subjectId) {
        List<Question> l = new ArrayList<Question>();
        for (Question q : questions.values()) if (q.subjectId.equals(subjectId)) l.add(q);
        return l;
    }

    // ------------------------------------------------------------------ mock statistics

    /** Best handed-in score of every student who finished the mock template, by user id. */
    public Map<Integer, Integer> moldScores(String moldId) {
        Map<Integer, Integer> best = new LinkedHashMap<Integer, Integer>();
        for (Paper p : papers.values()) {
            if (p.finished && moldId.equals(p.moldId)) {
                Integer b = best.get(p.studentId);
                if (b == null || p.score() > b) best.put(p.studentId, p.score());
            }
        }
        return best;
    }

    /** Mean as a plain decimal string: "72" or "65.5"; "0" for none. */
    static String mean(java.util.Collection<Integer> values) {
        if (values.isEmpty()) return "0";
        double sum = 0;
        for (int v : values) sum += v;
        double m = Math.round(sum * 10 / values.size()) / 10.0;
        return m == Math.floor(m) ? String.valueOf((long) m) : String.valueOf(m);
    }

    // ------------------------------------------------------------------ grading

    /** Brings a user answer into the stored form for its question type. */
    public static String normalize(Question q, String raw) {
        String a = raw == null ? "" : raw.replace("\n 答案 :\n ", "").trim();
        if (a.equals("null")) a = "";
        switch (q.type) {
            case "1": {
                for (char c : a.toUpperCase().toCharArray()) if (c >= 'A' && c <= 'Z') return String.valueOf(c);
                return "";
            }
            case "2": {
                TreeSet<Character> set = new TreeSet<Character>();
                for (char c : a.toUpperCase().toCharArray()) if (c >= 'A' && c <= 'Z') set.add(c);
                StringBuilder sb = new StringBuilder();
                for (char c : set) sb.append(sb.length() > 0 ? "," : "").append(c);
                return sb.toString();
            }
            case "3": {
                String l = a.toLowerCase();
                if (l.equals("1") || l.equals("√") || l.equals("对") || l.equals("正确") || l.equals("true") || l.equals("t")) return "1";
                if (l.equals("0") || l.equals("x") || l.equals("×") || l.equals("错") || l.equals("错误") || l.equals("false") || l.equals("f")) return "0";
                return a;
            }
            default:
                return a;
        }
    }

    /** Const codes: "0" not answered, "1" right, "2" wrong, "3" subjective (type 5, never auto-graded). */
    public static String grade(Question q, String answer) {
        if ("5".equals(q.type)) return "3";
        if (answer == null || answer.isEmpty()) return "0";
        if ("4".equals(q.type)) {
            String a = canon(answer);
            if (a.equals(canon(q.answer))) return "1";
            for (String alt : q.accept) if (a.equals(canon(alt))) return "1";
            return "2";
        }
        return answer.equals(normalize(q, q.answer)) ? "1" : "2";
    }

    private static String canon(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toLowerCase().toCharArray()) if (Character.isLetterOrDigit(c)) sb.append(c);
        return sb.toString();
    }

    public static void setAnswer(Item it, String raw) {
        it.userAnswer = normalize(it.q, raw);
        it.isTrue = grade(it.q, it.userAnswer);
        it.userScore = "1".equals(it.isTrue) ? it.score : 0;
    }
}
