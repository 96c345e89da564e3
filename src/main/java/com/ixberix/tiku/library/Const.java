/*
 * Shared constants for the question bank app. They include string codes for answer results,
 * question validity, wrong-question actions, list kinds and favorite state, and int codes for
 * paper-page actions, exam kinds, download state and question types. There are also string keys
 * for click events and two storage paths. Many groups reuse the same digits, so a value has
 * meaning only together with the constant it is compared against.
 */
package com.ixberix.tiku.library;

/**
 * 常量
 */
public class Const {

	/**********
	 * 练习历史 交卷或者已完成答卷标识
	 **********/
    public static final String FINISH_EXAM = "1";
	/**
	 *  No 未做
	 */
	public static final String NO_DOES = "0";
	
	/**
	 *  Right 做对了
	 */
	public static final String RIGHT= "1";
	/**
	 * Wrong 做错了
	 */
	public static final String WRONG= "2";
	/**
	 * Subjective 主观题
	 */
	public static final String SUBJECTIVE= "3";

	/**
	 *  我的练习
	 *  0 试题是有效的
	 *  1 问题不存在
	 *  2 此问题属于没有课程
	 */
	public static final String TYPE_IS_EXIST="0";
	/**
	 * Validity codes "0" to "2" reuse the digits of NO_DOES, RIGHT and WRONG, so a bare status
	 * string does not tell which group it belongs to.
	 */
	public static final String TYPE_INEXISTENCE="1";
    public static final String TYPE_NONE_CLASS="2";
	/**
	 *  我的练习
	 *  1 取消错题集
	 *  2 添加到错题集
	 */
	public static final String WRONG_QUESTION_CANCEL="1";
	/**
	 * Has the same "2" as MY_EXER_COLLECT and EDIT_PHONE_NUMBER; the action and the list kind are
	 * separate groups and must not be mixed.
	 */
	public static final String WRONG_QUESTION="2";
	/**
	 *  我的练习
	 *  2 我的收藏
	 *  3 我的错题
	 */
	public static final String MY_EXER_ERROR="3";
	/**
	 * List-kind codes are not collect states: "3" here means errors, but COLLECT "3" means collected.
	 */
	public static final String MY_EXER_COLLECT="2";
	
	/**
	 *  收藏状态
	 *  3 收藏
	 *  1 未收藏
	 */
	public static final String COLLECT="3";
	/**
	 * Favorite state is "3" or "1", while the list kind MY_EXER_COLLECT is "2", so a list selector
	 * is not a valid favorite state.
	 */
	public static final String COLLECT_DO_NOT="1";
	
	/**
	 * 个人中心
	 * 1 修改密码
	 * 2 换绑手机
	 */
	public static final String EDIT_PWD="1";
	public static final String EDIT_PHONE_NUMBER="2";
	
    /**********
     * 试卷页面操作标识
     **********/
    public static final int VIEW_EXERCISE_HISTORY = 9;
    /**
     * Page-action codes in this group run from 7 to 19 and no two are equal, so each can serve as
     * its own switch case.
     */
    public static final int BTN_EXAM_ERROR= 7;
    public static final int BTN_MOLD_ERROR= 15;
    public static final int BTN_EXAM_ALL= 8;
    public static final int BTN_MOLD_ALL= 16;
    public static final int VIEW_ERROR_EXER = 14;
    public static final int VIEW_ERROR_FIF = 18;
    public static final int VIEW_COLLECT_FIF = 19;
    public static final int VIEW_COLLECT = 17;
    public static final int BTN_AGAIN= 12;
    public static final int BTN_CONTINUE= 11;
    public static final int ATV_HISTORY_ANALYSIS = 10;
    public static final int ATV_EX_REPORT= 13;
  /**********
   * 
   * ChooseExamType
   **********/
    public static final int KNOWLEDGE_POINT_ACTIVITY = 2;
    /**
     * Exam-kind ints 1 to 4 overlap IS_DOWNLOAD, DOWNLOADING and the QT_ codes by value.
     */
    public static final int NOOPSYCHE_ACTIVITY = 1;
    public static final int PASTEXAM_ACTIVITY = 3;
    public static final int GROUP_ACTIVITY = 4;
    public static final int IS_DOWNLOAD = 1;
    public static final int DOWNLOADING = 0;
    /**
     * Question-type codes run from 1 for single choice to 5 for comprehensive.
     */
    public static final int QT_SINGLE = 1;
    public static final int QT_MULTIPLE= 2;
    public static final int QT_JUDGE= 3;
    public static final int QT_SHORT_ANSWER= 4;
    public static final int QT_COMPREHENSIVE= 5;
    /**
     * Equals QT_COMPREHENSIVE (5), so these two cannot be told apart in one switch.
     */
    public static final int ATV_CHOOSE_QUESTION_TYPE= 5;
    public static final int ATV_CORRECT= 6;
	/**********
	 * 意见反馈
	 **********/
    public static final String FEED_BACK = "feedBack";
    /**
     * 试听课程
     * test Listen Course
     */
    public static final String TEST_COURSE = "testListenCourse";

    /**
     * 当前课程不支持该考试类型
     * current Course Nonsupport Exam Type
     */
    public static final String NONSUPPORT_TESTING = "nonsupportTesting";

    /**
     * 登录
     * login
     */
    public static final String LOGIN = "login";    
    
    /**
     * 其他方式登录
     * other login
     */
    public static final String OTHER_LOGIN = "OtherLogin";    
    
    /**
     * 注册
     * Registration
     */
    public static final String REG_BTN = "register";
    
    /**
     * 注册成功
     * register succeed
     */
    public static final String REG_SUCCEED = "registerSucceed";
    /**
     * 编辑个人信息确认button
     */
    public static final String EDIT_BTN = "editBtn";
    
    /**
     * 点击Exit
     */
    public static final String EXIT = "exitApp";
    
    /**
     * 点击继续课程
     */
    public static final String CONTINUE_COURSE = "continueCourse";
    
    /**
     * 点击课程系列
     */
    public static final String COURSE_SERIES = "courseSeries";
    
    /**
     * 点击课程评价
     */
    public static final String COURSE_COMMENT = "courseComment";
    
    /**
     * 更新新版本
     */
    public static final String UPDATE_NEW_VERSION = "updateNewVersion";
    
    /**
     * 点击数据库下载
     */
    public static final String DOWNLOAD_BUTTON = "downloadButton";
    
    /**
     * 添加数据库下载的常量，表示下载情况
     */
	public static final String DOWNLOAD_CONDITION = "downloadCondition";

	/**
	 * 点击客服电话
	 */
	public static final String MAKING_A_CALL = "call";
    
	/**
	 * sd卡中FILE_URL地址
	 */
	public static final String FILE_URL = "/Android/data/"+"Gdwx"+"/";
	/**
	 * Has neither a leading nor a trailing slash, while FILE_URL has both, so code joining either
	 * onto a storage root must add separators differently.
	 */
	public static final String IMG_CACHE_URL = "Android/data/"+"com.ixberix.tiku"+"/ImgCache";
}
