/*
 * Shows the student's practice record as three swipeable tabs: exam history, wrong questions and
 * collected questions. Each tab is filled by its own background POST. The history loader parses a
 * flat list into a list adapter. The error and collect loaders share one parser, which builds a
 * three-level tree of knowledge points and drops nodes whose relevant count is "0". Button taps
 * inside the lists build an Intent and set a global state in GdwxQuestionApplication before
 * opening the answer, report or redo screens. The per-tab loaded flags stop repeat fetches when
 * the user switches tabs.
 */
package com.ixberix.tiku.library.activity;

import static com.ixberix.tiku.library.Const.MY_EXER_COLLECT;
import static com.ixberix.tiku.library.Const.MY_EXER_ERROR;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.TextView;

import com.ixberix.tiku.library.CollectionAndErrorExercises;
import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.ExerciseHistory;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.adapter.CETreeViewAdapter;
import com.ixberix.tiku.library.adapter.MyExerciseHistoryAdapter;
import com.ixberix.tiku.library.adapter.MyExerciseViewPagerAdapter;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;
import com.ixberix.utils.XExpandableListView;
import com.ixberix.utils.XListView;
import com.ixberix.utils.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, page-change, pull-to-refresh and expandable-list listener for all three tabs.
 * The XListView and XExpandableListView listener interfaces both declare onRefresh and onLoadMore,
 * so one pair of methods serves every list, and they dispatch on the ViewPager's current item.
 */
public class MyExerciseActivity extends BaseActivity implements OnClickListener,
		OnPageChangeListener,OnGroupClickListener,OnChildClickListener,IXListViewListener,XExpandableListView.IXListViewListener{

	private TextView mTextViewHistory;
	private TextView mTextViewErrorQuestion;
	private TextView mTextViewCollectQuestion;
	private TextView mHistoryTotalTV;
	private View mViewHistory;
	private View mViewErrorQuestion;
	private View mViewCollectQuestion;
	private View mViewTitle;
	
	private XListView mListViewHistory;
	private XExpandableListView mExListViewError;
	private XExpandableListView mExListViewCollect;
	private ViewPager mViewPagerMyExercise;
	private MyExerciseHistoryAdapter mMyExerciseHistoryAdapter;
	
	private TextView mTextViewQuestionTotal;
	private TextView mTvErrorQuesTitle;
	private TextView mTvCollectQuesTitle;
	private TextView mTvCollectTotal;

	/**
	 * Read in init from the AES shared preferences with a null default, and sent with every
	 * request.
	 */
	private String mStudentId;
	/**
	 * Posts the delayed refresh and load-more callbacks on the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Each flag becomes true only after its tab receives a non-empty list, and nothing here resets
	 * it to false.
	 */
	private boolean historyLoaded = false;
	private boolean errorLoaded = false;
	private boolean collectLoaded = false;
	/**
	 * Index of the history row whose title matched examTitle, or -1. It is static, so the history
	 * adapter can read it without holding this activity, and onResume resets it.
	 */
	public static int selected = -1;
	
	/**
	 * Taken from the "title" extra. When it is non-null, the history loader scrolls to the entry
	 * with the same title.
	 */
	private String examTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_exercise);
		init();
	}
	
	/**
	 * Builds the three pages and reads the student id. The order in which pages are added to views
	 * fixes the indices used by downloadData, onPageSelected, stopRefresh and exAdapterClickEvent:
	 * 0 is history, 1 is errors, 2 is collect.
	 */
	private void init() {
		addTextInTitle("我的练习");
		mViewPagerMyExercise=(ViewPager)findViewById(R.id.viewPagerMyExercise);
		mViewPagerMyExercise.setOnPageChangeListener(this);
		mViewHistory=findViewById(R.id.viewHistory);
		mTextViewHistory=(TextView) findViewById(R.id.textViewHistory);
		mViewHistory.setOnClickListener(this);
		mViewErrorQuestion=findViewById(R.id.viewErrorQuestion);
		mTextViewErrorQuestion=(TextView) findViewById(R.id.textViewErrorQuestion);
		mViewErrorQuestion.setOnClickListener(this);
		mViewCollectQuestion=findViewById(R.id.viewCollectQuestion);
		mTextViewCollectQuestion=(TextView) findViewById(R.id.textViewCollectQuestion);
		mViewCollectQuestion.setOnClickListener(this);
		
		ArrayList<View> views=new ArrayList<View>();
		LayoutInflater layout = LayoutInflater.from(this);
		// --历史记录
		View inflaterViewHistory = layout.inflate(R.layout.layout_myexercise_list_views, null);
		mHistoryTotalTV = (TextView) inflaterViewHistory.findViewById(R.id.mQuestionTotal);
		mListViewHistory = (XListView) inflaterViewHistory.findViewById(R.id.mListView);
		// Enables the pull-up footer, but onLoadMore only stops the indicator after a delay and
		// fetches nothing.
		mListViewHistory.setPullLoadEnable(true);
		mListViewHistory.setXListViewListener(this);
		mViewTitle = inflaterViewHistory.findViewById(R.id.mViewTitle);
		// mViewTitle is the history page's empty-state view. It stays hidden until a load returns
		// no entries or ret 104.
		mViewTitle.setVisibility(View.GONE);
		
		// --错题完结
		View inflaterViewError = layout.inflate(R.layout.layout_myexercise_ex_views, null);
		mExListViewError = (XExpandableListView) inflaterViewError.findViewById(R.id.mExListView);
		mExListViewError.setPullLoadEnable(true);
		mExListViewError.setXListViewListener(this);
		mTextViewQuestionTotal = (TextView) inflaterViewError.findViewById(R.id.mQuestionTotal);
		mTvErrorQuesTitle = (TextView)inflaterViewError.findViewById(R.id.mTvQuesTitle);
		// The error tab's title is set here, but the collect tab's title is set only when its data
		// arrives in setMyExerciseExListAdapter.
		mTvErrorQuesTitle.setText(getString(R.string.error_end));
		mExListViewError.setOnChildClickListener(this);
		mExListViewError.setOnGroupClickListener(this);
		
		// --收藏完结
		View inflaterViewCollect = layout.inflate(R.layout.layout_myexercise_ex_views, null);
		mExListViewCollect = (XExpandableListView) inflaterViewCollect.findViewById(R.id.mExListView);
		mExListViewCollect.setPullLoadEnable(true);
		mExListViewCollect.setXListViewListener(this);
		mTvCollectTotal = (TextView) inflaterViewCollect.findViewById(R.id.mQuestionTotal);
		mTvCollectQuesTitle = (TextView)inflaterViewCollect.findViewById(R.id.mTvQuesTitle);
		mExListViewCollect.setOnChildClickListener(this);
		mExListViewCollect.setOnGroupClickListener(this);
		
		// The error and collect pages are inflated from the same layout, so each one's widgets are
		// looked up from its own inflated root and not from the activity.
		views.add(inflaterViewHistory);
		views.add(inflaterViewError);
		views.add(inflaterViewCollect);
		MyExerciseViewPagerAdapter adapter=new MyExerciseViewPagerAdapter(views);
		mViewPagerMyExercise.setAdapter(adapter);
		
		mStudentId = getAESSharedPreData(this, "studentId", null);
		getIntentData();
	}
	
	private void getIntentData() {
		examTitle = getIntent().getStringExtra("title");
	}
	
	/**
	 * Starts a fetch on every resume, even when the current tab is already loaded, so returning
	 * from an answer screen picks up new counts.
	 */
	@Override
	protected void onResume() {
		accessNetwork();
		// Clears the history highlight and the expanded-group marker shared with
		// CETreeViewAdapter, so stale positions are not reapplied to reloaded data.
		selected = -1;
		CETreeViewAdapter.expandedGroup = -1;
		super.onResume();
	}
	
	/**
	 * Fetches only the tab currently on screen. Any other page index does nothing.
	 */
	@Override
	protected void downloadData() {
		int page = mViewPagerMyExercise.getCurrentItem();
		switch (page) {
		case 0:
			getMyExerciseHistoryData();    					//---历史记录
			break;
		case 1:
			getExListViewCollectAndErrorData(MY_EXER_ERROR); 			//---错题完结  [ 参数  -- 错题 （3）
			break;
		case 2:
			getExListViewCollectAndErrorData(MY_EXER_COLLECT);			//---收藏完结  [ 参数 -- 收藏（2）
			break;
		}
	}
	
	/**
	 * 获取错题、收藏列表数据
	 * @param flag ：表示（收藏、错题）的标识，3表示错题，2表示收藏。
	 * */
	private void getExListViewCollectAndErrorData(final String flag){
		// The request body is a single map; the flag goes in "type" and selects the wrong or
		// collected set on the server.
		final List<Map<String,String>> postData=new ArrayList<Map<String,String>>();  
		Map<String,String> map=new HashMap<String, String>();
		map.put("projectId",projectId);
		map.put("studentId", mStudentId);
		map.put("type", flag);
		map.put("sessionId",sessionId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		postData.add(map);
		new AsyncTask<Void, Void, List<CollectionAndErrorExercises>>(){
			// Both fields are written on the background thread and read in onPostExecute.
			// exceptionStr stays null on a missing response or a JSON error, which makes
			// getEXListWrongRet show the no-network toast.
			private int exceptionRet;
			private String exceptionStr = null;
			@Override
			protected List<CollectionAndErrorExercises> doInBackground(Void... params) {
				final String str =DownloadManager.doPost(URLSet.URL_COLLECTION_EXERCISES,postData);
				if(str!=null){
					try {
						JSONObject jsob = new JSONObject(str); 
						int ret = jsob.getInt("ret");
						if(ret == 100){
							JSONArray jArray = jsob.getJSONArray("errorlist");
							// An empty "errorlist" with ret 100 is shown as the server's 104 (none).
							if(jArray.length()>0){
								List<CollectionAndErrorExercises> list = new ArrayList<CollectionAndErrorExercises>();
								// -第一次遍历,收藏父列表的标题 参数
								int jArrayCounts = jArray.length();
								// 第一次遍历
								for(int i = 0;i < jArrayCounts;i++){
									JSONObject jo = jArray.getJSONObject(i);
									List<CollectionAndErrorExercises> childCEList = new ArrayList<CollectionAndErrorExercises>();
									
									// A missing or null "childlist" leaves the child list empty.
									// The parent node is still built and is judged only by its own
									// count.
									if(!jo.isNull("childlist")){
										JSONArray childJsonArray = jo.getJSONArray("childlist");
										int childCounts = childJsonArray.length();
										if(childCounts>0){
											// 第二次遍历
											for(int j= 0;j < childCounts;j++){
												JSONObject firstChildObj = childJsonArray.getJSONObject(j);
												List<CollectionAndErrorExercises> secondChildCEList = new ArrayList<CollectionAndErrorExercises>();
												if(!firstChildObj.isNull("childlist")){
													JSONArray secondChildJsonArray = firstChildObj.getJSONArray("childlist");
													int secondChildCounts = secondChildJsonArray.length();
													if(secondChildCounts>0){
														// 第三次遍历
														for(int k = 0;k<secondChildCounts;k++){
															JSONObject secondChildListObj = secondChildJsonArray.getJSONObject(k);
															// Leaf nodes get a null child list and an empty
															// flag. Only top-level nodes carry the flag.
															final CollectionAndErrorExercises secondChildCE = new CollectionAndErrorExercises(
																	secondChildListObj.getString("id"), 
																	secondChildListObj.getString("title"), 
																	secondChildListObj.getString("pid"), 
																	secondChildListObj.getString("num"), 
																	secondChildListObj.getString("fanum"), 
																	secondChildListObj.getString("wrnum"), 
																	null,"");
															filtrateList(flag, secondChildCE, secondChildCEList);
														}
													}
												}
												// Fetches the same child object again at index j,
												// and then builds the middle node over the filtered
												// leaves gathered above.
												JSONObject childlistObj = childJsonArray.getJSONObject(j);
												final CollectionAndErrorExercises childCE = new CollectionAndErrorExercises(
														childlistObj.getString("id"), 
														childlistObj.getString("title"), 
														childlistObj.getString("pid"), 
														childlistObj.getString("num"), 
														childlistObj.getString("fanum"), 
														childlistObj.getString("wrnum"), 
														secondChildCEList,"");
												filtrateList(flag, childCE, childCEList);
											}
										}
									}
									// Every key read with getString is required. A missing key
									// throws JSONException, which discards the whole list and
									// leaves exceptionStr null.
									final CollectionAndErrorExercises ce = new CollectionAndErrorExercises(
											jo.getString("id"), 
											jo.getString("title"), 
											jo.getString("pid"), 
											jo.getString("num"), 
											jo.getString("fanum"), 
											jo.getString("wrnum"), 
											childCEList,
											flag);
									filtrateList(flag, ce, list);
								}
								return list;
							}
							// optString does not return null, so the 104 case in getEXListWrongRet
							// runs and clears the tab, and the no-network toast does not appear.
							exceptionRet = 104;
							exceptionStr = jsob.optString("desc");
						}else{
							// getString("desc") throws when "desc" is absent, so a non-100 reply
							// without a description falls through to the toast path.
							exceptionRet = jsob.getInt("ret");
							exceptionStr = jsob.getString("desc");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(List<CollectionAndErrorExercises> result) {
				// errorLoaded and collectLoaded are set only when a non-empty list arrives. On an empty or
				// failed result the page is fetched again each time it is selected.
				if(result!=null && result.size()>0){
					if(flag.equals(MY_EXER_COLLECT)){
						collectLoaded=true;
						setMyExerciseExListAdapter(result, flag);
					}else{
						errorLoaded=true;
						setMyExerciseExListAdapter(result, flag);
					}
				}else{
					getEXListWrongRet(exceptionRet, exceptionStr, flag);
				}
				// The dialog is dismissed on every outcome, including a logout redirect.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void)null);
	}
	
	/**
	 * Keeps a node only if the count matching the flag is not exactly the string "0": the
	 * collection total for the collect flag, the wrong total otherwise. A count such as "00" or an
	 * empty string is kept.
	 */
	private void filtrateList(String flag, final CollectionAndErrorExercises c,
			List<CollectionAndErrorExercises> cList) {
		if(flag.equals(MY_EXER_COLLECT)){
			if(!c.getmCollectionTotal().equals("0")){
				 cList.add(c);
			}
		}else{
			if(!c.getmWrongTotal().equals("0")){
				 cList.add(c);
			}
		}
	}
	
	/**
	 * Shared by both tree tabs through CETreeViewAdapter. The clicked view's tag must be the node
	 * it belongs to, and the node's point id becomes the single entry in "chooseList".
	 */
	private OnClickListener exAdapterClickEvent = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			int vId = v.getId();
			CollectionAndErrorExercises c = (CollectionAndErrorExercises) v.getTag();
			String questionType = null;
			// The question type comes from the tab the list sits in: the collect tab (page 2)
			// opens the collected set, the error tab the wrong set.
			boolean collect = mViewPagerMyExercise.getCurrentItem() == 2;
			if(!collect){
				questionType = MY_EXER_ERROR;
			}else{
				questionType = MY_EXER_COLLECT;
			}
			
			ArrayList<String> stringList = new ArrayList<String>();
			stringList.add(c.getmPointId());
			Intent i = new Intent();
			i.putStringArrayListExtra("chooseList", stringList);
			
			// The fifteen-question button always asks for 15 questions with etype "1". Only
			// "type", "from", the title and the global state differ between the two tabs.
			if(vId == R.id.mBtnFifteen){
				if (questionType.equals(MY_EXER_ERROR)) {
					i.putExtra("paperTitle", "错题15道");
					GdwxQuestionApplication.setState(Const.VIEW_ERROR_FIF);
					i.putExtra("type", "2");
					i.putExtra("from", "2");
				}else{
					i.putExtra("from","1");
					i.putExtra("paperTitle", "收藏15道");
					i.putExtra("type", "3");
					GdwxQuestionApplication.setState(Const.VIEW_COLLECT_FIF);
				}
				i.putExtra("questionTotal", "15");
				i.putExtra("etype", "1");
				startActivity(i,AnswerSheetActivity.class);
			}else if(vId == R.id.mBtnCheck){
				if(!collect){
					GdwxQuestionApplication.setState(Const.VIEW_ERROR_EXER);
					i.putExtra("paperTitle", getString(R.string.error_analysis));
					i.putExtra("questionTotal", c.getmWrongTotal());
				}else{
					GdwxQuestionApplication.setState(Const.VIEW_COLLECT);
					i.putExtra("paperTitle", getString(R.string.collect_exam));
					i.putExtra("questionTotal",c.getmCollectionTotal());
				}
				startActivity(i,AnswerSheetActivity.class);
			}
		}
	};
	
	
	/**
	 * Sums the top-level totals with Integer.parseInt, shows the sum in the tab header, then
	 * installs a fresh adapter and listeners. For example, two groups with wrong totals "3" and
	 * "5" show 8. An empty list, passed from getEXListWrongRet, shows 0 and an empty tree.
	 */
	private void setMyExerciseExListAdapter(List<CollectionAndErrorExercises> list,
			String flag) {
		int i=0;
		int questionTotal = 0;
		//--- 收藏
		if(flag.equals(MY_EXER_COLLECT)){
			for(i = 0; i < list.size(); i++){
				CollectionAndErrorExercises c = list.get(i);
				String t = c.getmCollectionTotal();
				int total = Integer.parseInt(t);
				questionTotal += total;
			}
			mTvCollectTotal.setText(""+ questionTotal);
			mTvCollectQuesTitle.setText(getString(R.string.collect_end));
		}else{
			// --错题
			for(i = 0; i < list.size(); i++){
				CollectionAndErrorExercises c = list.get(i);
				String t = c.getmWrongTotal();
				int total = Integer.parseInt(t);
				questionTotal += total;
			}
			mTvErrorQuesTitle.setText(getString(R.string.error_end));
			mTextViewQuestionTotal.setText(""+ questionTotal);
		}
		// A new adapter is made on every load, so the expand listeners below are re-registered
		// each time and capture this adapter's group count.
		final CETreeViewAdapter superAdapter = new CETreeViewAdapter(MyExerciseActivity.this, list,exAdapterClickEvent,flag);
		if (flag.equals(MY_EXER_COLLECT)) {
			mExListViewCollect.setAdapter(superAdapter);
			// Expanding one group collapses every other group, so at most one is open.
			// CETreeViewAdapter.expandedGroup records which one.
			mExListViewCollect.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {		// --只展开一项
				@Override
				public void onGroupExpand(int groupPosition) {
					for (int i = 0; i < superAdapter.getGroupCount(); i++) {
						if (groupPosition != i) {// 闭合其他选项
							mExListViewCollect.collapseGroup(i);
						}
					}
					CETreeViewAdapter.expandedGroup = groupPosition;
				}
			});
			// Collapsing clears both static markers in CETreeViewAdapter, so no row stays marked
			// as chosen once its group closes.
			mExListViewCollect.setOnGroupCollapseListener(new OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					CETreeViewAdapter.expandedGroup = -1;
					CETreeViewAdapter.selected=-1;
				}
			});
			//--		显示视图收缩
			for(i = 0; i < list.size(); i++){
				// Starts the reloaded tree fully collapsed. The collapse listener runs for these
				// calls, so the markers are reset as well.
				mExListViewCollect.collapseGroup(i);
			}
		}else{
			// A flag other than the two constants updates neither list.
			if(flag.equals(MY_EXER_ERROR)){
				mExListViewError.setAdapter(superAdapter);
				mExListViewError.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						for (int i = 0; i < superAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {// 闭合其他选项
								mExListViewError.collapseGroup(i);
							}
						}
						CETreeViewAdapter.expandedGroup = groupPosition;
					}
				});
				mExListViewError.setOnGroupCollapseListener(new OnGroupCollapseListener() {
					
					@Override
					public void onGroupCollapse(int groupPosition) {
						CETreeViewAdapter.expandedGroup = -1;
						CETreeViewAdapter.selected=-1;
					}
				});
				for(i = 0; i < list.size(); i++){
					mExListViewError.collapseGroup(i);
				}
			}
		}
	}
	
	/**
	 * Loads the exam history. The adapter is replaced before the request starts, so the list is
	 * empty while the load runs and any earlier rows disappear.
	 */
	private void getMyExerciseHistoryData(){
		final List<Map<String,String>> postData=new ArrayList<Map<String,String>>();  
		Map<String,String> map=new HashMap<String, String>();
		map.put("projectId",projectId);
		map.put("studentId", mStudentId);
		map.put("sessionId",sessionId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		postData.add(map);
		// Hides the empty view so it does not show while the request is running.
		mViewTitle.setVisibility(View.GONE);
		mMyExerciseHistoryAdapter = new MyExerciseHistoryAdapter(this,mAdapterClick);
		mListViewHistory.setAdapter(mMyExerciseHistoryAdapter);
		new AsyncTask<Void, Void, List<ExerciseHistory>>(){
			private int errorRet;
			private String errorStr;

			@Override
			protected List<ExerciseHistory> doInBackground(Void... params) {
				final String str =DownloadManager.doPost(URLSet.URL_EXER_HISTORYLIST,postData);
				if(str!=null){
					try {
						JSONObject strObject=new JSONObject(str);					
						int ret=strObject.getInt("ret");
						if(ret==100){
							List<ExerciseHistory> list=new ArrayList<ExerciseHistory>();
							JSONArray listArray=strObject.getJSONArray("list");
							// With ret 100 and an empty "list", an empty non-null list is
							// returned. onPostExecute then clears the count and list and shows the
							// empty view.
							if(listArray.length()>0){
								// Every field is read with getString, so one entry missing a key
								// throws JSONException and the whole load counts as a failure.
								for (int i=0;i<listArray.length();i++) {
									JSONObject exObj=listArray.getJSONObject(i);
									ExerciseHistory exHistory=new ExerciseHistory(						//-----历史记录(列表)
											exObj.getString("id"), 
											exObj.getString("title"),
											exObj.getString("status"),
											exObj.getString("subject_id"), 
											exObj.getString("project_id"), 
											exObj.getString("subTime"),
											exObj.getString("type"));
									list.add(exHistory);
								}
							}
							return list;
						}else{
							errorRet=strObject.getInt("ret");
							if(!strObject.isNull("desc")){
								errorStr=strObject.getString("desc");
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			// Three outcomes. A non-empty list fills the adapter and marks history as loaded. A
			// null list goes to the error handler. An empty list shows a count of 0 and the empty
			// view.
			protected void onPostExecute(List<ExerciseHistory> result) {
				if(result!=null && result.size()>0){
					historyLoaded=true;
					mHistoryTotalTV.setText(""+result.size());
					mMyExerciseHistoryAdapter.replaceAll(result);
					// The loop does not stop at the first match, so when several entries share
					// examTitle, the last one becomes selected and the list scrolls to it.
					if(examTitle != null){
						int size = result.size();
						for(int i=0;i<size;i++){
							ExerciseHistory exHistory = result.get(i);
							String title = exHistory.getTitle();
							if(examTitle.equals(title)){
								selected = i;
								mMyExerciseHistoryAdapter.notifyDataSetChanged();
								mListViewHistory.setSelection(i);
							}
						}
					} 
				}else if(result==null){
					// A null result can mean no response, a JSON error or a non-100 ret. Only the
					// last of these sets errorStr.
					getHistoryWrongRet(errorRet, errorStr);
				}else{
					mHistoryTotalTV.setText("0");
					mMyExerciseHistoryAdapter.replaceAll(result);
					mViewTitle.setVisibility(View.VISIBLE);
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void)null);
	}
	
	/**
	 * Reached only with a null history result. When desc is null (no response, a parse failure, or
	 * a non-100 reply without "desc"), the no-network toast is shown even when ret is 104 or 105.
	 */
	private void getHistoryWrongRet(int ret, String desc) {
		if(desc!=null){
			switch (ret) {
			case 104:
				mViewTitle.setVisibility(View.VISIBLE);	//--空的处理
				break;
			// Ret 105 logs the user out, opens LoginActivity, shows the server's message and
			// closes this screen.
			case 105:
				Intent i=new Intent();
				commitLogout();
				startActivity(i, LoginActivity.class);
				mToastManager.show(desc);
				finish();
				break;
			default:
				break;
			}
		}else{
			mToastManager.show(getString(R.string.no_net_exception));
		}
	}

	/**
	 * Same handling as getHistoryWrongRet, except that ret 104 clears the current tab's tree and
	 * sets its total to 0 through setMyExerciseExListAdapter.
	 */
	private void getEXListWrongRet(int ret, String desc, String flag) {
		if(desc!=null){
			switch (ret) {
			case 104:
				if(flag.equals(MY_EXER_COLLECT)){
					List<CollectionAndErrorExercises> result=new ArrayList<CollectionAndErrorExercises>();
					setMyExerciseExListAdapter(result, flag);
					mTvCollectTotal.setText("0");
				}else{
					List<CollectionAndErrorExercises> result=new ArrayList<CollectionAndErrorExercises>();
					setMyExerciseExListAdapter(result, flag);
					mTextViewQuestionTotal.setText("0");
				}
				break;
			case 105:
				Intent i=new Intent();
				commitLogout();
				startActivity(i, LoginActivity.class);
				mToastManager.show(desc);
				finish();
				break;
			default:
				break;
			}
		}else{
			mToastManager.show(getString(R.string.no_net_exception));
		}
	}

	/**
	 * The back-button flag is set before super receives the same attribute object.
	 */
	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
		super.onCreateAttribute(ba);
	}
	
	/**
	 * Selecting a tab header moves the pager, and the pager's onPageSelected then recolours the
	 * headers and fetches the page if needed.
	 */
	@Override
	public void onClick(View v) {
		int vId=v.getId();
		if(vId == R.id.viewHistory){
			mViewPagerMyExercise.setCurrentItem(0);
		}
		if(vId == R.id.viewErrorQuestion){
			mViewPagerMyExercise.setCurrentItem(1);
		}
		if(vId == R.id.viewCollectQuestion){
			mViewPagerMyExercise.setCurrentItem(2);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Highlights the chosen tab's header in blue and greys the others, then fetches the page only
	 * if its loaded flag is still false.
	 */
	@Override
	public void onPageSelected(int pos) {
		switch (pos) {
		case 0:
			mTextViewHistory.setTextColor(getResources().getColor(R.color.button_normal_blue));
			mTextViewErrorQuestion.setTextColor(Color.GRAY);
			mTextViewCollectQuestion.setTextColor(Color.GRAY);
			// The history page's empty view is hidden here; on pages 1 and 2 it is made visible.
			mViewTitle.setVisibility(View.GONE);
			// Each page fetches only until its loaded flag is set by a non-empty result.
			if(!historyLoaded){
				accessNetwork();
			}
			break;
		case 1:
			mTextViewErrorQuestion.setTextColor(getResources().getColor(R.color.button_normal_blue));
			mTextViewHistory.setTextColor(Color.GRAY);
			mTextViewCollectQuestion.setTextColor(Color.GRAY);
			mViewTitle.setVisibility(View.VISIBLE);
			if(!errorLoaded){
				accessNetwork();
			}
			break;
		case 2:
			mTextViewCollectQuestion.setTextColor(getResources().getColor(R.color.button_normal_blue));
			mTextViewErrorQuestion.setTextColor(Color.GRAY);
			mTextViewHistory.setTextColor(Color.GRAY);
			mViewTitle.setVisibility(View.VISIBLE);
			if(!collectLoaded){
				accessNetwork();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the buttons on each history row. The row's tag must be an ExerciseHistory, and any
	 * other tag is ignored. Every branch passes the paper id and etype.
	 */
	private OnClickListener mAdapterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			Object ob = v.getTag();
			Intent intent = new Intent();
			
			if(ob instanceof ExerciseHistory){
				ExerciseHistory eh = (ExerciseHistory) ob;
				
				String paperId = eh.getId();
				intent.putExtra("paperId", paperId);
				intent.putExtra("etype", eh.getType());
				
				if(vId == R.id.mBtnCheckAnalysis){ // 查看解析
					intent.putExtra("paperTitle", eh.getTitle());
					GdwxQuestionApplication.setState(Const.ATV_HISTORY_ANALYSIS);
					startActivity(intent, AnswerSheetActivity.class);
				}else if(vId == R.id.mBtnCheckReport){ // 查看报告
					GdwxQuestionApplication.setState(Const.VIEW_EXERCISE_HISTORY);
					String type = eh.getType();
					// Types "1" and "2" open the exam report, and every other type opens the
					// practice report.
					if(type.equals("2") || type.equals("1")){ // 考试卷
						startActivity(intent, ExamReportActivity.class);
					}else{ // 专项练习卷
						startActivity(intent, MoldTestReportActivity.class);
					}
				}else if(vId == R.id.mBtnOnceAgain){ // 再做一次
					GdwxQuestionApplication.setState(Const.BTN_AGAIN);
					redo(paperId, intent);
				}else if(vId == R.id.mBtnContinue){ // 继续答题
					GdwxQuestionApplication.setState(Const.BTN_CONTINUE);
					startActivity(intent, AnswerSheetActivity.class);
				}
			}
		}
	};

	/**
	 * Returning false leaves the ExpandableListView's default handling in place, so taps still
	 * expand and collapse groups. The buttons are handled through exAdapterClickEvent.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		return false;
	}
	
	/**
	 * 再做一次
	 * @param paperId
	 * @param i
	 */
	private void redo(final String paperId,final Intent i) {
		// The dialog is shown before the request and dismissed in onPostExecute.
		mProgressDialog.show();
		final List<Map<String,String>> postData=new ArrayList<Map<String,String>>();  
		Map<String,String> map=new HashMap<String, String>();
		map.put("studentId", mStudentId);
		map.put("sessionId", sessionId);
		map.put("pdid", paperId);
		postData.add(map);
		new AsyncTask<Void, Void, Map<String, String>>() {
			
			@Override
			protected Map<String, String> doInBackground(Void... params) {
				final String str =DownloadManager.doPost(URLSet.URL_RE_DO,postData);
				if(str!=null){
					try {
						JSONObject o = new JSONObject(str);
						// All three keys are required. If any is missing, the JSONException yields
						// null, and the user sees no message, only the closing dialog.
						Map<String,String> map=new HashMap<String, String>();
						map.put("ret", o.getString("ret"));
						map.put("desc", o.getString("desc"));
						map.put("paperId", o.getString("pdid"));
						return map;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			protected void onPostExecute(Map<String, String> result) {
				if(result!=null && result.size()>0){
					// ret is compared as a string here, unlike the integer checks in the other
					// loaders.
					if(result.get("ret").equals("100")){
						// Replaces the paperId that mAdapterClick put in the Intent with the one
						// the server returned.
						i.putExtra("paperId", result.get("paperId"));
						startActivity(i, AnswerSheetActivity.class);
					}else{
						mToastManager.show(getString(R.string.no_net_exception));
					}
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void)null);
	}

	/**
	 * The one-second delay leaves the pull header visible briefly before stopRefresh reloads the
	 * current tab.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				stopRefresh();
			}
		}, 1000);

	}

	/**
	 * Load-more only stops the footer after one second. No further page of data is requested.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				stopLoadMore();
			}
		}, 1000);
	}
	
	/**
	 * Starts a fresh fetch for the visible tab and resets its header and footer at once, without
	 * waiting for the fetch to finish. The time is stamped as "k:mm:ss", so 2 p.m. and 5 seconds
	 * past the minute shows as 14:00:05.
	 */
	private void stopRefresh() {
		int page = mViewPagerMyExercise.getCurrentItem();
		switch (page) {
		case 0:
			getMyExerciseHistoryData();
			mListViewHistory.stopRefresh();
			mListViewHistory.stopLoadMore();
			mListViewHistory.setRefreshTime(DateFormat.format("k:mm:ss", Calendar.getInstance())+"");
			break;
		case 1:
			getExListViewCollectAndErrorData(MY_EXER_ERROR);
			mExListViewError.stopRefresh();
			mExListViewError.stopLoadMore();
			mExListViewError.setRefreshTime(DateFormat.format("k:mm:ss", Calendar.getInstance())+"");
			break;
		case 2:
			getExListViewCollectAndErrorData(MY_EXER_COLLECT);
			mExListViewCollect.stopRefresh();
			mExListViewCollect.stopLoadMore();
			mExListViewCollect.setRefreshTime(DateFormat.format("k:mm:ss", Calendar.getInstance())+"");
			break;
		}
	}
	
	/**
	 * Same reset as stopRefresh but without any fetch, so the list keeps its current data.
	 */
	private void stopLoadMore() {
		int page = mViewPagerMyExercise.getCurrentItem();
		switch (page) {
		case 0:
			
			mListViewHistory.stopRefresh();
			mListViewHistory.stopLoadMore();
			mListViewHistory.setRefreshTime(DateFormat.format("k:mm:ss", Calendar.getInstance())+"");
			break;
		case 1:
			mExListViewError.stopRefresh();
			mExListViewError.stopLoadMore();
			mExListViewError.setRefreshTime(DateFormat.format("k:mm:ss", Calendar.getInstance())+"");
			break;
		case 2:
			mExListViewCollect.stopRefresh();
			mExListViewCollect.stopLoadMore();
			mExListViewCollect.setRefreshTime(DateFormat.format("k:mm:ss", Calendar.getInstance())+"");
			break;
		}
	}
}
