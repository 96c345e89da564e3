/*
 * Names one private preferences file and the key strings stored in it. getSharedPreferences opens
 * that file. Several keys are public static but not final, so reassigning one changes the key that
 * every reader and writer of that entry uses.
 */
package com.ixberix.tiku.library;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
	
		/**
		 * Every call to getSharedPreferences opens this one name, so all callers share a single
		 * preferences file.
		 */
		public static final String SP_NAME = "gdwx";

		public static String UID ="uid";
		
		public static String SESSION_ID ="sessionId";
		
		public static String SESSION_ID_MD5 ="sessionIdMd5";
		
		public static String LOGGED ="logged";
		
		public static String USER_NAME ="userName";
		
		public static final String GdwxUid ="gaodunUid";
		
		public static final String USER_MAIL ="mail";
		
		public static final String PWD_STRENGTH ="pwdStrength";
		
		public static String WIFI_STATE ="wifi_STATE";
		
		public static final String STUDENT_ID ="studentId";
		
		public static String USERID_MD5UID ="UserMd5UidMIEI";
		
		public static String UPDATE_MESSAGE ="updateMessage";
		
		public static String SCHOOL_PHONE_NUM = "schoolePhoneNum";
		
		public static String LOGIN_DATE = "login_date";
		
		public static String USER_PHONE = "user_phone";
		
		public static String MY_COURSE_ID = "myCourseIdList";
		
		public static String SUBJECT_ID = "subjectId";
		
		public static String PROJECT_ID = "projectId";
		
		public static String HELP = "help";
		
		public static String SUBJECT_LIST = "subject_list";
		
		public static String IS_SHOW_TK = "ishowtk";
		
		
		/**
		 * Opens the file through the caller's Context in MODE_PRIVATE. This means only this app
		 * can read or write the stored values.
		 */
		public static SharedPreferences getSharedPreferences(Context context){
			return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
}
