// Small working replacement of the quiz-bank server for local runs and tests:
// accounts, log-in, third-party binding, SMS codes, registration and password/phone changes.
package quizserver;

import java.time.LocalDate;
import java.util.Map;

import quizserver.QuizServer.Handler;
import quizserver.QuizServer.Req;
import quizserver.Store.Account;
import quizserver.Store.SmsCode;

import static quizserver.Json.obj;
import static quizserver.QuizServer.fail;

class AccountApi {
    private final QuizServer server;
    private final Store st;

    AccountApi(QuizServer server) {
        this.server = server;
        this.st = server.store;
    }

    void register(Map<String, Handler> routes) {
        routes.put("login", this::login);
        routes.put("otherlogin", this::otherLogin);
        routes.put("accountbound", this::accountBound);
        routes.put("reg_one", this::regOne);
        routes.put("checkPwd", this::checkPwd);
        routes.put("sendmsg", this::sendMsg);
        routes.put("checkSession", this::checkSession);
        routes.put("reg", this::reg);
        routes.put("forgetPwd", this::forgetPwd);
        routes.put("updateInfo", this::updateInfo);
    }

    /** The body BaseActivity.login() and BindAccountActivity read, for a fresh session. */
    private Map<String, Object> loginBody(Account a, String desc) {
        st.newSession(a);
        return obj("ret", 100, "desc", desc, "username", a.nickname, "userid", a.userId,
                "sessionid", a.sessionId, "uid", a.uid, "useremail", a.email, "sesstr", a.sesstr,
                "phone", a.phone, "ishowtk", a.expired() ? "no" : "yes");
    }

    private Account checkPassword(String name, String pwd) {
        Account a = st.accountByLogin(name);
        if (a == null || pwd == null || !a.password.equals(pwd)) throw fail(101, "用户名或密码错误");
        return a;
    }

    private static boolean validPassword(String p) {
        return p != null && p.length() >= 6 && p.length() <= 20;
    }

    /** Req: email (phone or e-mail), pwd, projectId (optional). */
    private Map<String, Object> login(Req r) {
        return loginBody(checkPassword(r.any("email", "phone"), r.get("pwd")), "登录成功");
    }

    private static String openKey(Req r) {
        String openid = r.get("openid");
        if (openid == null) throw fail(102, "缺少第三方账号信息");
        String platform = r.any("platfrom", "platform");
        return (platform == null ? "qq" : platform.toLowerCase()) + "|" + openid;
    }

    /** Req: platform, openid, accesstoken. 100 + login fields when bound, 101 when not. */
    private Map<String, Object> otherLogin(Req r) {
        Integer userId = st.bindings.get(openKey(r));
        Account a = userId == null ? null : st.accountById(userId);
        if (a == null) return obj("ret", 101, "desc", "该第三方账号尚未绑定", "openid", r.get("openid"));
        return loginBody(a, "登录成功");
    }

    /** Req: email, pwd, openid, accesstoken, platform, registered. Success desc is exactly "success". */
    private Map<String, Object> accountBound(Req r) {
        String key = openKey(r);
        Account a = checkPassword(r.any("email", "phone"), r.get("pwd"));
        Integer bound = st.bindings.get(key);
        if (bound != null && bound != a.userId) throw fail(103, "该第三方账号已绑定其他账号");
        st.bindings.put(key, a.userId);
        return loginBody(a, "success");
    }

    /** Req: phone. 101 = registered ("账号已被注册"), 100 = free. */
    private Map<String, Object> regOne(Req r) {
        String phone = r.get("phone");
        if (phone == null) throw fail(102, "请填写手机号");
        if (st.accountByPhone(phone) != null) return obj("ret", 101, "desc", "账号已被注册");
        return obj("ret", 100, "desc", "可以注册");
    }

    /** Req: userId (or uid), oldPwd. */
    private Map<String, Object> checkPwd(Req r) {
        Account a = null;
        String userId = r.any("userId", "studentId");
        if (userId != null && userId.matches("\\d+")) a = st.accountById(Integer.parseInt(userId));
        if (a == null && r.get("uid") != null) {
            for (Account x : st.accounts) if (x.uid.equals(r.get("uid"))) a = x;
        }
        if (a == null || !a.password.equals(r.get("oldPwd"))) return obj("ret", 101, "desc", "密码错误");
        return obj("ret", 100, "desc", "密码正确");
    }

    /** Req: phone. Makes a 6-digit code kept under a new key; the code goes to the console. */
    private Map<String, Object> sendMsg(Req r) {
        String phone = r.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return obj("ret", 102, "key", "", "desc", "手机号格式不正确");
        String today = LocalDate.now().toString();
        int sent = 0;
        for (SmsCode c : st.sms) if (c.phone.equals(phone) && c.day.equals(today)) sent++;
        if (sent >= st.smsDailyLimit) return obj("ret", 101, "key", "", "desc", "发送短信已超过三次，明天再来！");
        SmsCode c = new SmsCode();
        c.phone = phone;
        c.key = st.token(16);
        c.code = st.smsCode();
        c.day = today;
        c.expires = System.currentTimeMillis() + Store.TEN_MINUTES;
        st.sms.add(c);
        System.out.println("[quizserver] SMS to " + phone + ": code " + c.code + " (key " + c.key + ")");
        return obj("ret", 100, "key", c.key, "desc", "发送成功");
    }

    /** The unused, unexpired code sent to phone under key (any key when key is absent), or null. */
    private SmsCode findCode(String phone, String key, String code) {
        if (phone == null || code == null) return null;
        for (int i = st.sms.size() - 1; i >= 0; i--) {
            SmsCode c = st.sms.get(i);
            if (c.phone.equals(phone) && !c.used && c.expires > System.currentTimeMillis()
                    && (key == null || c.key.equals(key)) && c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** Req: phone, key, code. 105 = wrong code; 100 gives sessid/sesstr for forgetPwd. */
    private Map<String, Object> checkSession(Req r) {
        String phone = r.get("phone");
        SmsCode c = findCode(phone, r.get("key"), r.get("code"));
        if (c == null) return obj("ret", 105, "desc", "验证码错误或已过期");
        c.used = true;
        c.verified = true;
        Store.Reset reset = new Store.Reset();
        reset.phone = phone;
        reset.sessid = st.token(24);
        reset.sesstr = Store.md5(reset.sessid + phone + "quizserver-reset");
        reset.expires = System.currentTimeMillis() + Store.TEN_MINUTES;
        st.resets.put(reset.sessid, reset);
        return obj("ret", 100, "desc", "验证成功", "sessid", reset.sessid, "sesstr", reset.sesstr);
    }

    /** Req: phone, username, pwd, key, code. Success iff desc is "注册成功". */
    private Map<String, Object> reg(Req r) {
        String phone = r.get("phone");
        String pwd = r.get("pwd");
        if (phone == null || pwd == null) return obj("ret", 102, "desc", "请填写手机号和密码");
        if (st.accountByPhone(phone) != null) return obj("ret", 101, "desc", "账号已被注册");
        if (!validPassword(pwd)) return obj("ret", 102, "desc", "密码长度应为6-20位");
        SmsCode c = findCode(phone, r.get("key"), r.get("code"));
        if (c == null) return obj("ret", 105, "desc", "验证码错误或已过期");
        c.used = true;
        Account a = new Account();
        a.userId = 10001;
        for (Account x : st.accounts) a.userId = Math.max(a.userId, x.userId + 1);
        a.uid = "u" + a.userId;
        a.nickname = r.get("username", phone);
        a.phone = phone;
        a.email = "";
        a.password = pwd;
        a.validUntil = LocalDate.now().plusYears(1).toString();
        st.accounts.add(a);
        return obj("ret", 100, "desc", "注册成功", "userid", a.userId);
    }

    /** Req: phone, pwdnew, sessid, sesstr (from checkSession). ret, desc and status always. */
    private Map<String, Object> forgetPwd(Req r) {
        String phone = r.get("phone");
        Store.Reset reset = st.resets.get(r.get("sessid", ""));
        if (reset == null || !reset.sesstr.equals(r.get("sesstr")) || !reset.phone.equals(phone)
                || reset.expires < System.currentTimeMillis()) {
            return obj("ret", 101, "desc", "验证已过期，请重新获取验证码", "status", 0);
        }
        Account a = st.accountByPhone(phone);
        if (a == null) return obj("ret", 102, "desc", "帐号未注册", "status", 0);
        String pwd = r.get("pwdnew");
        if (!validPassword(pwd)) return obj("ret", 101, "desc", "密码长度应为6-20位", "status", 0);
        a.password = pwd;
        st.resets.remove(reset.sessid);
        if (a.sessionId != null) st.sessions.remove(a.sessionId);
        a.sessionId = null;
        return obj("ret", 100, "desc", "密码修改成功", "status", 1);
    }

    /**
     * Req: userId, sessionId, uid, oldPwd, sessionMd5, type ("1" newPwd, "2" phone). A new phone
     * must have passed checkSession in the last ten minutes.
     */
    private Map<String, Object> updateInfo(Req r) {
        Account a = server.auth(r);
        String md5 = r.get("sessionMd5");
        if (md5 != null && !md5.equals(a.sesstr)) throw fail(105, "登录已过期，请重新登录");
        if (!a.password.equals(r.get("oldPwd"))) return obj("ret", 101, "desc", "原密码错误");
        String type = r.get("type", "");
        if (type.equals("1")) {
            String pwd = r.get("newPwd");
            if (!validPassword(pwd)) return obj("ret", 201, "desc", "新密码长度应为6-20位");
            if (pwd.equals(a.password)) return obj("ret", 201, "desc", "新密码不能与原密码相同");
            a.password = pwd;
            return obj("ret", 100, "desc", "修改密码成功");
        }
        if (type.equals("2")) {
            String phone = r.get("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return obj("ret", 202, "desc", "手机号格式不正确");
            if (phone.equals(a.phone)) return obj("ret", 202, "desc", "新手机号与原手机号相同");
            if (st.accountByPhone(phone) != null) return obj("ret", 202, "desc", "账号已被注册");
            SmsCode proof = null;
            for (SmsCode c : st.sms) {
                if (c.phone.equals(phone) && c.verified && c.expires + Store.TEN_MINUTES > System.currentTimeMillis()) proof = c;
            }
            if (proof == null) return obj("ret", 202, "desc", "请先验证新手机号");
            proof.verified = false;
            a.phone = phone;
            return obj("ret", 100, "desc", "修改手机号成功");
        }
        return obj("ret", 201, "desc", "修改类型不正确");
    }
}
