/*
 * Shared base for the app's screens: it builds the title bar and waiting dialog, handles server
 * error codes, and logs the user in. It also keeps login and session data in SharedPreferences,
 * some of it AES-encrypted. Subclasses must call onCreate first, which runs onCreateAttribute and
 * then reads the stored phone number, project id and session id. After that they call
 * setContentView(int), which creates the progress dialog and, when requested, the back button.
 * Network work runs through AsyncTask: login posts the credentials, keepLoginAnswer parses the
 * reply into user, and saveLoginData stores it before ChooseQuestionTypeActivity is opened. Server
 * replies elsewhere are passed to getWrongLoginInfo, whose ret codes decide whether to toast, go
 * back, log out or show the expiry dialog.
 */
package com.ixberix.tiku.library.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.User;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.tiku.library.view.MyDialog;
import com.ixberix.tiku.library.view.MyWaitingDialog;
import com.ixberix.tiku.library.view.ToastManager;
import com.ixberix.utils.AESEncryptor;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.Md5Encrypt;
import com.ixberix.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener with an empty onClick so the clear icons wired in setEditTextClear
 * report to this activity; subclasses override onClick to act on them.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Null until keepLoginAnswer parses a successful login reply; saveLoginData reads it.
     */
    protected User user;
    /**
     * 窗口初始化属性
     */
    private BaseAttribute mBaseAttribute;

    /**
     * 返回按钮
     */
    protected ImageButton mBackButton;

    /**
     * 标题布局
     */
    protected RelativeLayout mRelativeLayoutTitle;

    /**
     * 进度框
     */
    protected MyWaitingDialog mProgressDialog;

    protected ToastManager mToastManager;

    /**
     * Set to true only by the 108 branch of getWrongLoginInfo; nothing in this class resets it.
     */
    protected boolean isExpire;
    /**
     * First read in onCreate with a null default, then re-read in onResume with an empty-string
     * default.
     */
    protected String sessionId;

    /**
     * Falls back to the default passed to getString when no number is stored; that default also
     * triggers a fresh fetch in onCreate.
     */
    protected String gdwxPhoneNumber;

    /**
     * Decrypted from preferences in onCreate and onResume; login adds it to the request only when
     * it equals "2" or "3".
     */
    protected String projectId;
    protected String desc;

    /**
     * Written by keepLoginAnswer from the reply's "sesstr" and saved by saveLoginData, so both
     * must run on the same instance, in that order.
     */
    private String md5SessionId = null;

    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // 将该Activity加入存储列表中
        GdwxQuestionApplication.getInstance().addActivity(BaseActivity.this);
        // requestWindowFeature has to run before any content is set, which is why it sits in
        // onCreate ahead of the subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBaseAttribute = new BaseAttribute();
        // Subclasses fill the attributes here, before they call setContentView, because
        // setContentView reads mAddBackButton.
        onCreateAttribute(mBaseAttribute);

        // 非xml界面显示提示层
        mToastManager = new ToastManager(getApplicationContext());

        // 得到学校在库里面设置的客服电话
        gdwxPhoneNumber = SharedPreferenceManager.getSharedPreferences(this).getString(SharedPreferenceManager.SCHOOL_PHONE_NUM, "4000000000");

        // 得到学校项目id
        projectId = getAESSharedPreData(this, SharedPreferenceManager.PROJECT_ID, "");

        // 如果得到的电话是默认值则重新请求一次
        if (gdwxPhoneNumber.equals("4000000000")) {
            // The fetch only updates preferences, so this screen keeps the default number; screens
            // created afterwards read the fetched or fallback value.
            getSchoolPhoneNum();
        }

        // 得到sessionId
        sessionId = getAESSharedPreData(this,SharedPreferenceManager.SESSION_ID, null);

        // 提示对话框
        mExpireDialog = new MyDialog(this, R.style.dialog, new MyDialog.OnConfirmClickListener() {
            // The dialog text is formatted with the phone number read above, so a number fetched
            // later does not change this dialog.
            @Override
            public void confirm() {
                callPhone();
                // After opening the dialer, the screen is closed through onBackPressed, which also
                // dismisses the progress dialog.
                onBackPressed();
            }
        }, getString(R.string.btn_call), getString(R.string.btn_cancel), String.format(getString(R.string.show_sorry), gdwxPhoneNumber), true);

    }

    /**
     * Only this int overload creates mProgressDialog and finds the title bar, so onBackPressed,
     * onDestroy, accessNetwork and login rely on it having been called.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 配置进度条
        mProgressDialog = new MyWaitingDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // 自定义标题
        mRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.viewTitle);

        // 是否配置窗口返回按钮
        if (mBaseAttribute.mAddBackButton) {
            // With mAddBackButton set, the layout must contain R.id.viewTitle, or addView fails on
            // a null title layout.
            ImageButton btn = (ImageButton) LayoutInflater.from(this).inflate(R.layout.title_backbutton, null);
            btn.setOnClickListener(backButtonClickListener);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_LEFT);
            mRelativeLayoutTitle.addView(btn, lp);
            mBackButton = btn;
        }
    }

    /**
     * 返回键监听
     */
    private android.view.View.OnClickListener backButtonClickListener = new android.view.View.OnClickListener() {
        // Routes the title back button through onBackPressed so it gets the same dialog dismissal
        // and exit animation as the hardware key.
        @Override
        public void onClick(View v) {
            BaseActivity.this.onBackPressed();
        }
    };

    /**
     * 获得错误登录信息
     *
     * @param strRet
     */
    protected void getWrongLoginInfo(String strRet) {

        // Maps a server reply's "ret" code to an action. A null reply shows the generic network
        // error, and a reply without "ret" ends in the JSONException catch with no toast.
        try {
            if (strRet != null) {
                JSONObject jsonObject = new JSONObject(strRet);
                int ret = jsonObject.getInt("ret");

                // This local desc hides the protected field desc, so the field is left untouched
                // here.
                String desc = null;
                if (!jsonObject.isNull("desc"))
                    desc = jsonObject.getString("desc");

                switch (ret) {

                    // 已失效
                    case 108:
                        // For code 108, isExpire is set. The expiry dialog shows on
                        // ChooseQuestionTypeActivity; any other screen closes and opens it, and
                        // there the next request answers 108 again.
                        isExpire = true;
                        if (!(this instanceof ChooseQuestionTypeActivity)) {
                            BaseActivity.this.finish();
                            Intent intent = new Intent();
                            startActivity(intent, ChooseQuestionTypeActivity.class);
                        } else {
                            // 有效期到了，弹出
                            showExpire();
                        }
                        break;

                    // 请求过期，重新登录
                    case 105:
                        // On 105 the stored login is cleared and the login screen is opened over
                        // this one; this screen is not finished, and the toast uses the reply's
                        // desc.
                        Intent intent = new Intent();
                        // 清除登录信息
                        commitLogout();
                        startActivity(intent, LoginActivity.class);
                        // 直接登陆界面提示信息
                        mToastManager.show(desc);
                        break;

                    // Code 106 is deliberately a no-op here.
                    case 106:

                        break;

                    // On 107 the reply's desc is shown and the screen closes. If desc was absent,
                    // null is passed to the toast manager.
                    case 107:
                        mToastManager.show(desc);
                        onBackPressed();
                        break;

                    // Any other code, for example 101, shows the generic network-error string
                    // rather than the server's desc.
                    default:
                        mToastManager.show(getString(R.string.no_net_exception));
                        break;
                }
            } else {
                mToastManager.show(getString(R.string.no_net_exception));
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    // 显示有效期到了
    protected void showExpire() {

        // The check keeps repeated 108 replies from opening the dialog a second time.
        if (!mExpireDialog.isShowing())
            mExpireDialog.show();
    }

    // 提示对话框
    private MyDialog mExpireDialog;

    /**
     * MobclickAgent.onResume here pairs with MobclickAgent.onPause in onPause, so the analytics
     * session spans each visible period.
     */
    protected void onResume() {

        MobclickAgent.onResume(this);

        // 每次回来都重新取值
        projectId = getAESSharedPreData(this, SharedPreferenceManager.PROJECT_ID, "");
        // Values are re-read on every return because another screen, such as login or logout, may
        // have rewritten them in the meantime.
        sessionId = getAESSharedPreData(this,SharedPreferenceManager.SESSION_ID, "");
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Options a subclass sets in onCreateAttribute; setContentView reads them when it builds the
     * title bar.
     */
    protected static class BaseAttribute {
        /**
         * 是否添加返回按钮
         */
        boolean mAddBackButton = false;
    }

    /**
     * Dismisses a visible progress dialog before finishing, then plays the push_right animations,
     * which reverse the push_left ones used by the startActivity helper.
     */
    public void onBackPressed() {
        // 退出的时候，判断对话框是否有正在旋转
        if (mProgressDialog.isShowing()) {
            SystemUtils.dismissProgressDialog(mProgressDialog);
        }
        // 关闭该ACTIVITY
        BaseActivity.this.finish();
        // 消除加载过度
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    /**
     * Empty hook, called from onCreate before setContentView; override it to set BaseAttribute
     * flags such as mAddBackButton.
     */
    protected void onCreateAttribute(BaseAttribute ba) {

    }

    /**
     * 取的指定URL的数据
     */
    protected void downloadData() {

    }

    /**
     * 渲染界面
     */
    protected void showData() {

    }

    /**
     * Dismissing here keeps the waiting dialog's window from outliving the destroyed activity.
     */
    protected void onDestroy() {
        // 取消进度层
        SystemUtils.dismissProgressDialog(mProgressDialog);
        super.onDestroy();
    }

    /**
     * 访问网络
     */
    protected void accessNetwork() {
        // 检查网络可用
        if (DownloadManager.isNetworkAvailable(getApplicationContext())) {
            // 显示进度层
            mProgressDialog.show();
            // 取的指定URL的数据
            downloadData();
        } else {
            // When a network is available, accessNetwork instead shows the progress dialog and
            // calls downloadData on the UI thread; downloadData is then responsible for starting
            // its own background work and dismissing the dialog.
            mToastManager.show(R.string.no_net);
        }
    }

    /**
     * 用户登录
     *
     * @param userMail
     * @param userPwd
     * @param subjectId
     * @param con
     */
    public void login(final String userMail, final String userPwd, final String subjectId, final Context con) {

        // The task posts the credentials off the UI thread. It keeps the reply's code and desc in
        // its own fields, and onPostExecute branches on those fields rather than on the returned
        // string.
        new AsyncTask<Void, Void, String>() {

            // Stays 0 when the POST returns null or the reply fails to parse, which sends
            // onPostExecute to its default branch.
            private int ret;
            private String loginDesc;

            protected String doInBackground(Void... params) {

                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                Map<String, String> eMap = new HashMap<String, String>();
                eMap.put("email", userMail);
                // 项目id为2或3时才加该字段
                if (BaseActivity.this.projectId != null && (BaseActivity.this.projectId.equals("2") || BaseActivity.this.projectId.equals("3")))
                    eMap.put("projectId", BaseActivity.this.projectId);
                eMap.put("pwd", userPwd);
                list.add(eMap);

                // The body is one map of email, optional projectId and pwd, passed to
                // DownloadManager.doPost.
                String strRet = DownloadManager.doPost(URLSet.URL_LOGIN, list);
                String result = "";
                if (strRet != null) {
                    try {

                        JSONObject jsonObject = new JSONObject(strRet);
                        ret = jsonObject.getInt("ret");
                        loginDesc = jsonObject.getString("desc");
                        switch (ret) {
                            // Only code 100 parses the user fields. A reply missing any of them
                            // throws inside keepLoginAnswer and is handled by the catch below.
                            case 100:
                                keepLoginAnswer(con, jsonObject);
                                break;
                        }
                        // The returned result is the server desc, or an empty string when the POST
                        // returned null; onPostExecute does not read it.
                        result = loginDesc;

                    } catch (Exception e) {
                        // an answer that can't be read whole counts as none
                        ret = 0;
                        loginDesc = null;
                    }
                }

                return result;
            }

            protected void onPostExecute(String result) {

                // Dismissed on both branches; the second dismissal at the end runs after the toast
                // and the screen switch.
                SystemUtils.dismissProgressDialog(mProgressDialog);
                switch (ret) {

                    // 登录成功
                    case 100:

                        // The keyboard is closed before the next screen opens over this one.
                        hideInputMethod();
                        mToastManager.show(getString(R.string.login_success));
                        // 更新登录信息
                        if (user != null) {
                            // saveLoginData writes session, user name and ids into preferences so
                            // later screens find them on their next onResume.
                            saveLoginData();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("subjectId", subjectId);
                        intent.setClass(con, ChooseQuestionTypeActivity.class);
                        BaseActivity.this.startActivity(intent);
                        // 消除加载过度
                        BaseActivity.this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                        // login success
                        GdwxQuestionApplication.setState(Const.ATV_CHOOSE_QUESTION_TYPE);
                        // 保存邮箱信息
                        setAESSharedPreData(con, "mail", user.getmMail());
                        // 返回判断密码强度
                        String pwdStrength = checkPassword(userPwd);
                        // Stores "弱", "中" or "强" from checkPassword, unencrypted, under
                        // "pwdStrength".
                        setSharedPreData(con, "pwdStrength", pwdStrength);
                        break;

                    default:
                        // A null loginDesc means no usable reply, so the generic network error is
                        // shown; otherwise the server's own message is shown.
                        if (loginDesc == null) {
                            mToastManager.show(getString(R.string.no_net_exception));
                        } else {
                            mToastManager.show(loginDesc);
                        }
                        break;
                }
                // 清空进度层
                SystemUtils.dismissProgressDialog(mProgressDialog);
            }

        }.execute((Void) null);
    }

    /**
     * Grades a password with the first pattern that matches the whole string, in order. "123456"
     * matches regexZ and gives "弱". "abc!" matches regexZT (no digits) and gives "中". "abc123"
     * fails every earlier test but matches regexZS and gives "中". "a1!" reaches regexZST and gives
     * "强". An empty string matches regexZ and gives "弱".
     */
    public String checkPassword(String pwdStr) {

        String regexZ = "\\d*";
        String regexS = "[a-zA-Z]+";
        // Here \W+ means one or more non-word characters and nothing else, so "!!" is weak but
        // "a!" falls through to the later tests.
        String regexT = "\\W+$";
        String regexZT = "\\D*";
        String regexST = "[\\d\\W]*";
        String regexZS = "\\w*";
        String regexZST = "[\\w\\W]*";

        if (pwdStr.matches(regexZ)) {
            pwdStr = "弱";
        } else if (pwdStr.matches(regexS)) {
            pwdStr = "弱";
        } else if (pwdStr.matches(regexT)) {
            pwdStr = "弱";
        } else if (pwdStr.matches(regexZT)) {
            pwdStr = "中";
        } else if (pwdStr.matches(regexST)) {
            pwdStr = "中";
        } else if (pwdStr.matches(regexZS)) {
            pwdStr = "中";
        } else if (pwdStr.matches(regexZST)) {
            pwdStr = "强";
        }
        // regexZST matches every string, so the original text is never returned; the result is
        // always one of the three grades.
        return pwdStr;
    }

    /**
     * 登录成功的返回：账号密码登录和第三方登录共用
     */
    protected void keepLoginAnswer(Context con, JSONObject jsonObject) throws JSONException {
        // 获得登录信息

        user = new User(jsonObject.getString("username"), jsonObject.getInt("userid"), jsonObject.getString("sessionid"), jsonObject.getString("uid"), jsonObject.getString("useremail"));
        // Each get call throws JSONException when its key is missing, so callers must be ready to
        // lose the login on a partial reply.
        md5SessionId = jsonObject.getString("sesstr");
        // 保存 ishowtk 标志
        if (!jsonObject.isNull("ishowtk")) {
            // "ishowtk" is optional and is saved unencrypted only when present and not JSON null.
            String ishowtk = jsonObject.getString("ishowtk");
            setSharedPreData(con, SharedPreferenceManager.IS_SHOW_TK, ishowtk);
        }
    }

    /**
     * 保存登录信息
     */
    protected void saveLoginData() {

        // LOGGED and SESSION_ID_MD5 are stored in plain text, while the ids, session and user name
        // go through the AES helper; readers must use the matching getter.
        setSharedPreData(this, SharedPreferenceManager.LOGGED, "true");
        String sessionId = user.getmSessionId();
        String userName = user.getmUserName();
        String uid = user.getmUid();
        int userId = user.getmUserId();

        setAESSharedPreData(this, "studentId", userId + "");
        setAESSharedPreData(this,SharedPreferenceManager.UID, uid + "");
        setAESSharedPreData(this, SharedPreferenceManager.SESSION_ID, sessionId);
        setAESSharedPreData(this, SharedPreferenceManager.USER_NAME, userName);
        setSharedPreData(this, SharedPreferenceManager.SESSION_ID_MD5, md5SessionId);

        // The hash input is the decimal userId followed directly by the device id string; userId
        // 42 gives MD5 of "42" plus that id.
        String userMd5 = Md5Encrypt.getMD5Str(userId + getIMEI());
        // 得到userMd5
        GdwxQuestionApplication.setUserMd5UidIMEI(userMd5);
        // 保存userMd5
        SharedPreferenceManager.getSharedPreferences(this).edit().putString(SharedPreferenceManager.USERID_MD5UID, userMd5).commit();
    }

    /**
     * 窗口启动
     *
     * @param intent
     * @param activityType
     */
    protected void startActivity(Intent intent, Class<?> activityType) {

        // Fills in the target class on the caller's intent, so any extras already added are kept,
        // and plays the push_left opening animation.
        intent.setClass(this, activityType);
        startActivity(intent);
        // 渐渐展开
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 清空登录时候的输入框
     *
     * @param userAccounts
     * @param userPassword
     */
    protected void setEditTextClear(final EditText userAccounts, final EditText userPassword) {

        // 监听输入框，设置显示清空按钮
        userAccounts.addTextChangedListener(new TextWatcher() {
            // Shows the account clear icon while the field has text and hides it when empty. The
            // layout must contain R.id.image_clear, and R.id.pwd_clear when a password field is
            // passed.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {

                    findViewById(R.id.image_clear).setVisibility(View.INVISIBLE);
                } else {

                    findViewById(R.id.image_clear).setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // 监听输入框，设置显示清空按钮
        if (userPassword != null) {
            userPassword.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {

                        findViewById(R.id.pwd_clear).setVisibility(View.INVISIBLE);
                    } else {

                        findViewById(R.id.pwd_clear).setVisibility(View.VISIBLE);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void afterTextChanged(Editable s) {

                }
            });

            // Only the clear icon of the focused field can be visible: gaining focus shows its own
            // icon when it has text and hides the other field's icon.
            userPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // 如果失去焦点
                    if (!hasFocus) {

                        findViewById(R.id.pwd_clear).setVisibility(View.INVISIBLE);
                    } else {
                        if (((EditText) v).getText().length() > 0) {
                            findViewById(R.id.pwd_clear).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.image_clear).setVisibility(View.INVISIBLE);
                    }

                }
            });
            // 密码输入框的清空按钮点击事件
            ((ImageView) findViewById(R.id.pwd_clear)).setOnClickListener(this);
        }

        // When userPassword is null, the else branch runs right after the visible check, so the
        // account icon ends up hidden on focus.
        userAccounts.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // 如果失去焦点
                if (!hasFocus) {

                    findViewById(R.id.image_clear).setVisibility(View.INVISIBLE);
                } else {
                    if (((EditText) v).getText().length() > 0) {
                        findViewById(R.id.image_clear).setVisibility(View.VISIBLE);
                    }
                    if (userPassword != null)
                        findViewById(R.id.pwd_clear).setVisibility(View.INVISIBLE);
                    else
                        findViewById(R.id.image_clear).setVisibility(View.INVISIBLE);
                }

            }
        });

        // 用户名输入框的清空按钮点击事件
        ((ImageView) findViewById(R.id.image_clear)).setOnClickListener(this);
    }

    /**
     * 隐藏键盘
     */
    protected void hideInputMethod() {

        // With no focused view, getCurrentFocus returns null and the resulting exception is caught
        // and printed, so the call does nothing.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        try {
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取学校的电话，去掉引号
     */
    protected void getSchoolPhoneNum() {

        new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... params) {
                // The URL is used as-is; format is called with no arguments.
                String URL = String.format(URLSet.URL_GET_PHONE);

                // 网络交互获取学校的电话号码
                String strRet = DownloadManager.doGet(URL, null);
                // 不为null，去掉引号
                if (strRet != null) {
                    // All double quotes are stripped, so a reply of "123" wrapped in quotes is
                    // stored as 123.
                    String phone = strRet.replace("\"", "");
                    // 保存得到的电话号码
                    SharedPreferenceManager.getSharedPreferences(getApplicationContext()).edit().putString(SharedPreferenceManager.SCHOOL_PHONE_NUM, phone).commit();
                } else {
                    // 为空时保存备用电话
                    SharedPreferenceManager.getSharedPreferences(getApplicationContext()).edit().putString(SharedPreferenceManager.SCHOOL_PHONE_NUM, "4000000001").commit();
                }
                // The returned value is unused because onPostExecute is empty; the result reaches
                // other screens only through preferences.
                return strRet;
            }

            protected void onPostExecute(String result) {

            }

        }.execute((Void) null);
    }

    /**
     * 获取当前系统时间
     *
     * @return
     */
    protected String getLocalSystemDate() {

        // Formats the current time with formatDate's pattern; commitLogout uses it to stamp
        // LOGIN_DATE.
        return formatDate(System.currentTimeMillis());

    }

    /**
     * 格式化时间
     *
     * @param date
     * @return
     */
    protected String formatDate(long date) {

        // Produces year-month-day plus 24-hour time to the second, in the device's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date(date);
        return dateFormat.format(d);

    }

    /**
     * 拨打电话之前询问
     */
    protected void callPhone(Context context, final String phoneNumber) {

        // Asks for confirmation first; only the positive button opens the dialer, and the dialog
        // cannot be dismissed with the back key.
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setMessage(R.string.callPhone).setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                // placed without the user pressing call.
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel: " + phoneNumber)));
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        build.show();
    }

    /**
     * Opens the dialer with the stored school number without asking; the expiry dialog's confirm
     * button calls this.
     */
    protected void callPhone() {
        // 打开拨号界面
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel: " + gdwxPhoneNumber));
        startActivity(phoneIntent);
    }

    /**
     * Inflates title_textview with the string resource and fills the whole title bar, so
     * mRelativeLayoutTitle must already be set by setContentView.
     */
    protected TextView addTextInTitle(int nResId) {
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.title_textview, null);
        textView.setText(nResId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayoutTitle.addView(textView, lp);
        return textView;
    }

    /**
     * Same as the resource-id version but with a ready string.
     */
    protected TextView addTextInTitle(String name) {
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.title_textview, null);
        textView.setText(name);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayoutTitle.addView(textView, lp);
        return textView;
    }

    /**
     * 在右上角添加按钮
     *
     * @param imgbutton
     * @param nWidth
     * @param nHeight
     * @param nTopMargin
     * @param nRightMargin
     * @return
     */
    protected ImageButton addImgButtonInTitleRight(ImageButton imgbutton, int nWidth, int nHeight, int nTopMargin, int nRightMargin) {
        // Width, height and margins are taken as pixels and the button is pinned to the right edge
        // of the title bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nWidth, nHeight);
        lp.topMargin = nTopMargin;
        lp.rightMargin = nRightMargin;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeLayoutTitle.addView(imgbutton, lp);
        return imgbutton;
    }

    /**
     * 判断是否为以1开头的11位手机号，是则返回true
     *
     * @param str
     * @return */

    protected boolean isCellphone(String str) {

        // matches() needs the whole string to be "1" plus ten digits: "13800138000" passes, and a
        // leading "+86" or any space fails.
        Pattern pattern = Pattern.compile("1[0-9]{10}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();

    }

    /**
     * Empty by default; subclasses override this to handle the image_clear and pwd_clear clicks
     * and their own views.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 默认登陆数据，AES加密存储
     *
     * @param context 上下文环境，
     * @param saveObj 存储对象
     * @param value   存储对象的值
     */
    protected void setAESSharedPreData(Context context, String saveObj, String value) {

        // If encryption throws, str stays null and null is written under the key.
        String str = null;
        try {
            str = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferenceManager.getSharedPreferences(context).edit().putString(saveObj, str).commit();
    }

    /**
     * 默认登陆数据，AES解密拿取（保存使用setAESSharedPreData（）方法）
     *
     * @param context
     * @param getObj       根据返回的键值对，键来得到值
     * @param defaultValue 默认的值
     * @return
     */
    protected String getAESSharedPreData(Context context, String getObj, String defaultValue) {

        // Non-null stored or default values are decrypted. If decryption throws, the text is
        // returned as stored, and a null default with no entry returns null.
        String str = SharedPreferenceManager.getSharedPreferences(context).getString(getObj, defaultValue);

        if (str != null) {
            try {
                str = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 设置应用中SharedPreferences的数据保存
     *
     * @param context 上下文环境
     * @param saveObj 存储对象
     * @param value   对象对应的值
     */
    protected void setSharedPreData(Context context, String saveObj, String value) {
        // Every write uses commit, which saves synchronously on the calling thread.
        SharedPreferenceManager.getSharedPreferences(context).edit().putString(saveObj, value).commit();
    }

    /**
     * 应用中SharedPreferences数据的拿取
     *
     * @param context      上下文环境
     * @param getObj       根据返回的键值对，键来得到值（也就是对象）
     * @param defaultValue 默认的值
     * @return 返回对象对应的值
     */
    protected String getSharedPreData(Context context, String getObj, String defaultValue) {

        return SharedPreferenceManager.getSharedPreferences(context).getString(getObj, defaultValue);

    }

    /**
     * 退出登录
     */
    protected void commitLogout() {
        // SESSION_ID and studentId are overwritten with a single space through the plain setter,
        // and only the logout time goes through the AES setter.
        setSharedPreData(this, SharedPreferenceManager.LOGGED, "false");
        setSharedPreData(this, SharedPreferenceManager.SESSION_ID, " ");
        setSharedPreData(this, "studentId", " ");
        setAESSharedPreData(this, SharedPreferenceManager.LOGIN_DATE, getLocalSystemDate());
    }

    /**
     * 获取设备ID号码，需要读取手机状态权限
     *
     * @return
     */
    protected String getIMEI() {
        // The telephony service is reached through the window's context and the device id is
        // returned as given.
        TelephonyManager telephonyManager = (TelephonyManager) this.getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * 获取正在运行的服务信息
     */
    protected String getRunningServicesInfo(Context context) {
        StringBuffer serviceInfo = new StringBuffer();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 100 running services; each one becomes five labelled lines followed by
        // a blank line.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);
        for (Iterator<ActivityManager.RunningServiceInfo> l = services.iterator(); l.hasNext(); ) {
            ActivityManager.RunningServiceInfo si = l.next();
            serviceInfo.append("pid: ").append(si.pid);
            serviceInfo.append("\nprocess: ").append(si.process);
            serviceInfo.append("\nservice: ").append(si.service);
            serviceInfo.append("\ncrashCount: ").append(si.crashCount);
            serviceInfo.append("\nclientCount: ").append(si.clientCount);
            serviceInfo.append("\n\n");
        }
        return serviceInfo.toString();
    }

    /**
     * Builds a fresh intent, lets setParameterView add the extras, then opens the target with the
     * push_left animation.
     */
    protected void setSingleView(String exerciseId, Class<?> activityType) {
        Intent intent = new Intent();
        setParameterView(intent, exerciseId);
        startActivity(intent, activityType);
    }

    /**
     * Delegates unchanged to setSingleView; subclasses can override either one.
     */
    protected void setView(String exerciseId, Class<?> activityType) {
        setSingleView(exerciseId, activityType);
    }

    /**
     * @param intent
     * @param exerciseId
     */
    protected void setParameterView(Intent intent, String exerciseId) {
        // The exercise id travels under the "paperId" extra, so the receiving screen must read
        // that key.
        intent.putExtra("paperId", exerciseId);
    }

}
