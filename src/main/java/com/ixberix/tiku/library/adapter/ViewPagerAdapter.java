/*
 * Pager adapter that passes its views to ViewAnalysisAdapter unchanged and adds no behaviour.
 */
package com.ixberix.tiku.library.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 做题页面的ViewPager适配器，与解析页面相同
 */
public class ViewPagerAdapter extends ViewAnalysisAdapter {

	public ViewPagerAdapter(ArrayList<View> views) {
		super(views);
	}
}
