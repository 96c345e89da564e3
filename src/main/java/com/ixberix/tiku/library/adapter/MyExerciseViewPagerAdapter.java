/*
 * Pager adapter that passes its page views to ViewAnalysisAdapter and adds nothing of its own.
 */
package com.ixberix.tiku.library.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 我的练习三个页面（历史、错题、收藏）的适配器
 */
public class MyExerciseViewPagerAdapter extends ViewAnalysisAdapter {

	public MyExerciseViewPagerAdapter(ArrayList<View> views) {
		super(views);
	}
}
