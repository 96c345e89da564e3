/*
 * Screen that shows a student's ability assessment. init binds the views with the chart hidden.
 * The downloadData hook then runs getAssessData, which posts the subject, project, student and
 * session ids in the background and parses the JSON reply into an AbilityAssess holding a list of
 * TrendAnalysis points. Back on the UI thread, the texts are filled in and the chart is built from
 * the points whose scores parse as numbers, then shown. The continue link goes back. The
 * recommended-course link either offers to open another installed app or offers an APK download.
 */
package com.ixberix.tiku.library.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixberix.chart.LineEntity;
import com.ixberix.chart.MAChart;
import com.ixberix.tiku.library.AbilityAssess;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;
import com.ixberix.tiku.library.TrendAnalysis;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.tiku.library.view.MyDialog;
import com.ixberix.update.UpdateManager;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 能力评估Activity
 * 
 */
public class AbilityAssessActivity extends BaseActivity {

	/**更新管理*/
	private UpdateManager um;
	/**
	 * Set to GONE in init and made visible only after a successful load has given it line data.
	 */
	private MAChart machart;

	/**Y轴*/
	private List<Float> ohlc;
	/**X轴*/
	private List<String> xtitle;
	
	
	/**统计试卷导出时间*/
	private TextView mTVExporeTime;
	/**统计我的成绩*/
	private TextView mTVMyScore;
	/**测评建议*/
	private TextView mTVAssessSuggest;
	/**练习题总数*/
	private TextView mTVQuestionTotal;
	
	
	/**继续练习*/
	private TextView mTVContinueExam;
	/**跳转网校应用*/
	private TextView mTVJumpGdwx;
	/**推荐课程提示文字*/
	private TextView mTVRecStr;
	/**学习建议*/
	private TextView mTVStudySuggest;
	

	/**
	 * init must run before accessNetwork, because the load's callback writes into the views that
	 * init binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_competent_assessment);
		init();	
		accessNetwork();
	}
	
	private void init(){
		
		addTextInTitle("能力评估");
		
		machart = (MAChart) findViewById(R.id.maChart);
		machart.setVisibility(View.GONE);
		
		mTVExporeTime = (TextView) findViewById(R.id.mTVExporeTime);
		mTVMyScore = (TextView) findViewById(R.id.mTVMyScore);
		mTVAssessSuggest = (TextView) findViewById(R.id.mTVAssessSuggest);
		mTVQuestionTotal = (TextView) findViewById(R.id.mTVQuestionTotal);
		
		mTVContinueExam = (TextView) findViewById(R.id.mTVContinueExam);
		// Paint.setFlags replaces the whole flag set, so the text paint ends up with the underline
		// flag alone. The same is done for the jump link below.
		mTVContinueExam.getPaint().setFlags (Paint.UNDERLINE_TEXT_FLAG );
		mTVContinueExam.setOnClickListener(this);
		
		mTVJumpGdwx = (TextView) findViewById(R.id.mTVJumpGdwx);
		mTVJumpGdwx.getPaint().setFlags (Paint.UNDERLINE_TEXT_FLAG );
		mTVJumpGdwx.setOnClickListener(this);
		mTVRecStr = (TextView) findViewById(R.id.mtv_rec_str);
		mTVStudySuggest = (TextView) findViewById(R.id.mTVStudySuggest);
	}
	@Override
	protected void downloadData() {
		getAssessData();
	}
	/**
	 * 获取能力评估数据
	 */	
	private void getAssessData(){
	    
	    // Defaults to null when nothing is stored, in which case the request carries a null
	    // studentId value.
	    final String studentId = getAESSharedPreData(this, SharedPreferenceManager.STUDENT_ID, null);
	    
	    // All four parameters go in one map, wrapped in a list, which is the shape doPost takes.
	    // projectId and sessionId are fields inherited from the base activity.
	    final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();  
        final Map<String, String>map = new HashMap<String, String>();  
        map.put("subjectId", GdwxQuestionApplication.subjectId);
        map.put("projectId", projectId);
        map.put("studentId", studentId);
        map.put("sessionId", sessionId); 
        postList.add(map); 
	    
        new AsyncTask<Void, Void, AbilityAssess>() {
            
            // Kept as a field so that onPostExecute can hand the raw response, possibly null, to
            // getWrongLoginInfo when parsing fails.
            private String str;
            @Override
            protected AbilityAssess doInBackground(Void... params) {
                str = DownloadManager.doPost(URLSet.URL_ABILITY_ASSESS, postList); 
                try {
                    if(str != null){
                        JSONObject jObj = new JSONObject(str);
                        // Only ret 100 counts as success. Any other code, a null response or a
                        // JSONException ends in the return null below.
                        if(jObj.getInt("ret") == 100){
                            
                            JSONObject assessmentObj = jObj.getJSONObject("assessment");
                            
                            JSONArray trendArray;
                            
                            List<TrendAnalysis> tList = new ArrayList<TrendAnalysis>();
                            // isNull is true both for a missing key and for a JSON null. In either
                            // case tList stays empty rather than null, and the chart later gets
                            // zero points.
                            if(!assessmentObj.isNull("trendAnalysis")){
                                trendArray = assessmentObj.getJSONArray("trendAnalysis");
                                int trendArrayCount = trendArray.length();
                                for (int i = 0; i < trendArrayCount; i++) {
                                    TrendAnalysis t;
                                    JSONObject tObj  = trendArray.getJSONObject(i);
                                    // Each entry must have id, title and score keys, or getString
                                    // throws and the whole load yields null.
                                    t = new TrendAnalysis(tObj.getString("id"), tObj.getString("title"), tObj.getString("score"));
                                    tList.add(t);
                                }
                            }
                            
                            
                            String recName;
                            // When no course is given, recName becomes the placeholder string
                            // resource. onPostExecute compares against that same resource to hide
                            // the link, so both places must use one string.
                            if(!assessmentObj.isNull("recommendCourse")){
                                recName = assessmentObj.getJSONObject("recommendCourse").getString("name");
                            }else{
                                recName = getResources().getString(R.string.recName);
                            }
                            
                            // Any of reportTime, score, questionTotal, assessSuggest or
                            // studySuggest missing throws, which also turns the result into null.
                            return new AbilityAssess(assessmentObj.getString("reportTime"), assessmentObj.getString("score"),
                                    assessmentObj.getString("questionTotal"), assessmentObj.getString("assessSuggest"),
                                    assessmentObj.getString("studySuggest"),recName, tList);
                        }
                        
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(AbilityAssess result) {
                // A null result means any failure: no response, a non-100 ret, or a parse error.
                if(result != null){
                    // Fresh lists on each load, so a repeated load replaces the chart points
                    // instead of adding to them.
                    ohlc = new ArrayList<Float>();
                    xtitle = new ArrayList<String>();  
                    mTVExporeTime.setText(getResources().getString(R.string.export_time) + result.getReportTime());
                    mTVMyScore.setText(result.getScore());
                    // getString turns a JSON null into the text "null", which is shown as "?".
                    if(result.getQuestionTotal().equals("null")){
                        mTVQuestionTotal.setText("?");
                    }else{
                        // A total longer than three characters, for example "1200", gets font size
                        // 35. Shorter totals keep the size set by the layout.
                        if(result.getQuestionTotal().length()>3){
                            mTVQuestionTotal.setTextSize(35);
                        }
                        mTVQuestionTotal.setText(result.getQuestionTotal());
                    }
                    
                    mTVAssessSuggest.setText(result.getAssessSuggest());
                    mTVStudySuggest.setText(result.getStudySuggest());
                    // The placeholder name hides both the link and its caption. Any other name
                    // becomes the link text.
                    if(result.getRecomCourseName().equals(getString(R.string.recName))){
                        mTVJumpGdwx.setVisibility(View.GONE);
                        mTVRecStr.setVisibility(View.GONE);
                    }else{
                        mTVJumpGdwx.setText(result.getRecomCourseName());
                    }
                    List<TrendAnalysis> trendList = result.getTrendList();
                    TrendAnalysis trend; 
                    Float f;
                    int size = trendList.size();
                    // Example: scores "80", "null", "65" with titles A, B, C give two points, (A,
                    // 80) and (C, 65). Title and value are added only after the parse succeeds, so
                    // the two lists stay paired.
                    for (int j = 0; j < size; j++) {
                        trend = trendList.get(j);
                        // A point whose score is not a number (JSON null) is left out of the chart.
                        try {
                            f = Float.valueOf(trend.getScore());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        xtitle.add(trend.getTitle());
                        ohlc.add(f);
                    }
                    initMAChart(ohlc, xtitle);
                    machart.setVisibility(View.VISIBLE);
                    
                }else{
                    // Reached for every failure. str may be null here if the request returned
                    // nothing.
                    getWrongLoginInfo(str); 
                }
                
                // Runs on both branches, so the inherited progress dialog is always dismissed.
                SystemUtils.dismissProgressDialog(mProgressDialog);
            }
            
        }.execute();
	}
	@Override
	protected void onCreateAttribute(BaseAttribute attribute) {
		// Asks the base screen for a back button, then leaves the rest to super.
		attribute.mAddBackButton = true;
		super.onCreateAttribute(attribute);
	}
	/**折线图
	 * @param scoreList Y轴
	 * @param xtitle X轴
	 */
	private void initMAChart(List<Float> scoreList,List<String> xtitle) {

		// A single grey line whose data is the same filtered score list passed in.
		List<LineEntity> lines = new ArrayList<LineEntity>();
		LineEntity MA5 = new LineEntity();
		MA5.setLineColor(Color.GRAY);
		
		lines.add(MA5);
	
		MA5.setLineData(scoreList);

		
		// Fixed labels in steps of 25 that match the 0 to 100 range set below. The trailing spaces
		// are part of the label text.
		List<String> ytitle = new ArrayList<String>();
		ytitle.add("0 ");
		ytitle.add("25 ");
		ytitle.add("50 ");
		ytitle.add("75 ");
		ytitle.add("100  ");
		
		
		// A colour of 0 is fully transparent, so the X axis, the border and the longitude lines
		// are drawn invisibly.
		machart.setAxisXColor(0);
		machart.setAxisYColor(Color.LTGRAY);
		machart.setBorderColor(0);
		machart.setAxisMarginTop(10);
		machart.setAxisMarginLeft(20);
		machart.setAxisYTitles(ytitle);
		machart.setAxisXTitles(xtitle);
		
		// The screen width picks font sizes and the bottom margin. For example, a width of 720
		// falls in the 800 branch and gives size 18 with a margin of 40, while 1080 gives 22 with
		// 50.
		int w= GdwxQuestionApplication.getInstance().getWidth();
		
		if (w<=320) {
		    machart.setLongitudeFontSize(10);
	        machart.setLatitudeFontSize(10);
	        machart.setAxisMarginBottom(25);
		}else if(w<=480){
		    machart.setLongitudeFontSize(12);
            machart.setLatitudeFontSize(12);
            machart.setAxisMarginBottom(30);
		}else if (w<=600) {
		    machart.setLongitudeFontSize(15);
		    machart.setLatitudeFontSize(15);
		    machart.setAxisMarginBottom(36);
		}else if (w<=800) {
		    machart.setLongitudeFontSize(18);
            machart.setLatitudeFontSize(18);
            machart.setAxisMarginBottom(40);
		}else{
		    machart.setLongitudeFontSize(22);
		    machart.setLatitudeFontSize(22);
		    machart.setAxisMarginBottom(50);
		}
		machart.setLongitudeFontColor(Color.GRAY);
		machart.setLatitudeColor(Color.LTGRAY);
		machart.setLatitudeFontColor(Color.BLACK);
		machart.setLongitudeColor(0);
		machart.setMaxValue(100);
		machart.setMinValue(0);
		// Equals the number of plotted scores, so the chart spaces exactly the points that
		// survived filtering.
		machart.setMaxPointNum(scoreList.size()); // 设置个数
		machart.setDisplayAxisXTitle(true);
		machart.setDisplayAxisYTitle(true);
		machart.setDisplayLatitude(true);
		machart.setDisplayLongitude(true);

		machart.setLineData(lines);
	}
	
	@Override
	public void onClick(View v) {
		
		int vId = v.getId();
		// The continue link just leaves this screen through onBackPressed.
		if (vId == R.id.mTVContinueExam) {
			onBackPressed();
		} else if (vId == R.id.mTVJumpGdwx) {
			um = new UpdateManager(this);
			PackageManager pm = getPackageManager();
            Intent mainIntent=new Intent();
            mainIntent.setAction("android.intent.action.MAIN");
            mainIntent.addCategory("android.intent.category.LAUNCHER");           
            // Scans every launcher activity. flag_exist becomes true only when one of them belongs
            // to the hard-coded package and its class name ends with the expected welcome
            // activity.
            List<ResolveInfo>resolveInfos = pm.queryIntentActivities(mainIntent, 0);
            String nameapp;
            boolean flag_exist = false;
            for (ResolveInfo resolveInfo : resolveInfos) {
                    nameapp =resolveInfo.activityInfo.name;
                    if(resolveInfo.activityInfo.packageName.equals("com.xbcx.gdwx")){
                       if(nameapp.endsWith("com.xbcx.gdwx.activity.WelcomeActivity"))
                    	   flag_exist = true;
                    } 
            }
            
            // If the app was found, a confirm dialog starts that exact component. Otherwise the
            // UpdateManager created on this click shows the APK download dialog.
            if(flag_exist){
            	MyDialog md = new MyDialog(this, R.style.dialog,new MyDialog.OnConfirmClickListener() {
    				
    				@Override
    				public void confirm() {
    					
    					Intent intent = new Intent();
    					// This component must match what the scan above checked for, or the launch
    					// can target an activity that was never found.
    					intent.setComponent(new ComponentName("com.xbcx.gdwx","com.xbcx.gdwx.activity.WelcomeActivity"));
    					AbilityAssessActivity.this.startActivity(intent);
    				}
    			},getString(R.string.btn_yes),getString(R.string.btn_cancel_exam),getString(R.string.jump_gdwx) , true);
    			md.show();
            }else{
            	um.downloadApkDialog(URLSet.DOWN_APK,"");

            }
		}
		
		
	}
	
	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
