/*
 * Entry screen that records launch data and shows a four-page welcome pager only on the first run.
 * onCreate copies the intent extras into the application object and stores the project ID. A
 * counter under UPDATE_MESSAGE then decides whether to build the pager or go straight to
 * ChooseSubjectActivity through startbutton, and it is incremented on both paths.
 * MyOnPageChangeListener keeps the four indicator dots in step with the selected page, using
 * currIndex to tell which side the user came from.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.SharedPreferenceManager;

import java.util.ArrayList;

/**
 * 第一次进来启动的小页面
 * 
 */
public class ViewPagerActivity extends BaseActivity {
	
	private ViewPager mViewPager;
	private ImageView mPage0,mPage1,mPage2,mPage3;
	/**
	 * The last selected page; it starts at 0 to match the first page, and onPageSelected compares
	 * it with the new position.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		// name, the ID for one extra and the weibo key extra go into the application object's
		// setters, and ID goes to preferences under PROJECT_ID.
		String id = getIntent().getStringExtra("ID");
		String name = getIntent().getStringExtra("Name");
		String qqid = getIntent().getStringExtra("QQId");
		String weibokey = getIntent().getStringExtra("WeiboKey");
		String apkName = getIntent().getStringExtra("apkName");
		GdwxQuestionApplication.getInstance().setApkName(apkName);
		GdwxQuestionApplication.getInstance().setName(name);
		GdwxQuestionApplication.getInstance().setQQId(qqid);
		GdwxQuestionApplication.getInstance().setWeiboKey(weibokey);
		setAESSharedPreData(this, SharedPreferenceManager.PROJECT_ID, id);
		// The counter defaults to 0. The first launch reads 0, stores 1 and shows the pager; the
		// second reads 1, stores 2 and skips it.
		int launchCount = SharedPreferenceManager.getSharedPreferences(ViewPagerActivity.this).getInt(SharedPreferenceManager.UPDATE_MESSAGE, 0);
		if(launchCount != 0){
			// Passes null because startbutton never reads its view argument.
			startbutton(null);
			SharedPreferenceManager.getSharedPreferences(ViewPagerActivity.this).edit()
			.putInt(SharedPreferenceManager.UPDATE_MESSAGE, launchCount + 1).commit();
		}else{
			SharedPreferenceManager.getSharedPreferences(ViewPagerActivity.this).edit()
			.putInt(SharedPreferenceManager.UPDATE_MESSAGE, launchCount + 1).commit();
			init();
		}
		
	}

	private void init() {    
        
        // The page listener is attached before the adapter is set.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);     
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());  
 
        mPage0 = (ImageView) findViewById(R.id.page0);     
        mPage1 = (ImageView) findViewById(R.id.page1);     
        mPage2 = (ImageView) findViewById(R.id.page2);     
        mPage3 = (ImageView) findViewById(R.id.page3);    
   
        // Four pages are inflated from the same layout, each given its own background, and kept in
        // views so the adapter reuses them instead of inflating again.
        final ArrayList<View> views = new ArrayList<View>();  
        LayoutInflater inflater = LayoutInflater.from(this); 
        // Background order matches the dots mPage0 to mPage3.
        int [] background= {R.drawable.page0,R.drawable.page1,R.drawable.page2,R.drawable.page3};
        for (int i = 0; i < 4; i++) {  
           View view = inflater.inflate(R.layout.welcome_page, null);
           RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
           rl.setBackgroundResource(background[i]);
           views.add(view);
        }  
        
        
        // One circled-digit title per page, returned by getPageTitle at the same index.
        final ArrayList<String> titles = new ArrayList<String>();  
        titles.add("①");  
        titles.add("②");  
        titles.add("③");  
        titles.add("④");  
           
        PagerAdapter adapter = new PagerAdapter() {    
            
            @Override  
            public boolean isViewFromObject(View view, Object obj) {  
                // Identity comparison works because instantiateItem returns the page view itself
                // as its key.
                return view == obj;  
            }     
            @Override  
            public int getCount() {  
                return views.size();  
                  
            }     
            @Override  
            public CharSequence getPageTitle(int position) {   
                return titles.get(position);  
            }     
            // Removes the page from the pager but keeps it in views, so instantiateItem can add
            // the same object back later.
            @Override  
            public void destroyItem(View view, int position, Object obj) {
                ((ViewPager) view).removeView(views.get(position));  
            }     
            // Adds the cached view for this position and returns it as the key that
            // isViewFromObject checks.
            @Override  
            public Object instantiateItem(View view, int position) {  
                ((ViewPager) view).addView(views.get(position));  
                return views.get(position);  
            }  
        };     
        mViewPager.setAdapter(adapter); 
        
       
    }
	
	/**
	 * Takes a View to fit the click-handler signature. It calls onBackPressed to close this
	 * screen, then starts ChooseSubjectActivity through the base helper.
	 */
	public void startbutton(View v) {
		onBackPressed();
		Intent intent = new Intent() ;
    	this.startActivity(intent, ChooseSubjectActivity.class);
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  

		@Override  
		public void onPageSelected(int position) {  
			Animation animation = null; 
		    switch (position) {  
		        case 0:  
			            mPage0.setImageDrawable(getResources()  
			                    .getDrawable(R.drawable.page_now));  
			            mPage1.setImageDrawable(getResources()  
			                    .getDrawable(R.drawable.page));  
			            if (currIndex == position + 1) {  
			                animation = new TranslateAnimation((position + 1) * 20, position * 20, 0,  
			                        0);  
			            }    
			            break;    
			    case 1:  
				            mPage1.setImageDrawable(getResources()  
				                    .getDrawable(R.drawable.page_now));  
				            mPage0.setImageDrawable(getResources()  
				                    .getDrawable(R.drawable.page));  
				            mPage2.setImageDrawable(getResources()  
				                    .getDrawable(R.drawable.page));  
				            if (currIndex == position - 1) {  
				                animation = new TranslateAnimation((position - 1) * 20, position * 20,0,      
				                        0);  
				            } else if (currIndex == position + 1) {  
				                animation = new TranslateAnimation((position + 1) * 20, position * 20,  
				                        0, 0);  
				            }  
				            break;  
			     case 2:  
				            mPage2.setImageDrawable(getResources()  
				                    .getDrawable(R.drawable.page_now));  
				            mPage1.setImageDrawable(getResources()  
				                    .getDrawable(R.drawable.page));  
				            mPage3.setImageDrawable(getResources()  
				                    .getDrawable(R.drawable.page));  
				            if (currIndex == position - 1) {  
				                animation = new TranslateAnimation((position - 1) * 20, position * 20,      
				                        0, 0);  
				            } else if (currIndex == position + 1) {  
				                animation = new TranslateAnimation((position + 1) * 20, position * 20,  
				                        0, 0);  
				            }  
				            break;  
		    case 3:  
				            mPage3.setImageDrawable(getResources()  
				                    .getDrawable(R.drawable.page_now));  
				            mPage2.setImageDrawable(getResources()  
				                    .getDrawable(R.drawable.page));    
				            if (currIndex == position - 1) {  
			                    animation = new TranslateAnimation((position - 1) * 20, position * 20,      
		                            0, 0);  
				            }  
				            break;  
		    }
		    // Updated after the switch so the comparisons above still see the previous page.
		    currIndex = position;  
			// Gives the animation built above its fill and 300 ms duration settings.
			animation.setFillAfter(true);// True:图片停在动画结束位置  
		    animation.setDuration(300);  
		}    
		@Override  
		public void onPageScrollStateChanged(int state) {  
		          
		}  
		@Override  
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
		}  
	}
}
