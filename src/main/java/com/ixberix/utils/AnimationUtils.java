package com.ixberix.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
	 	/**
	     * 水平近侧隐藏式按钮组动画
	     * @param controlBar
	     */
	    public static void LeftHorizontalHiddent(final View controlBar)
	    {
	        int left = 0;
	        // The offset is read when the call is made, so a view that has not been laid out yet
	        // has width 0 and does not move.
	        final int offset = -controlBar.getWidth();
	      
	        // The 200 ms slide and fill-after only move the drawing; the listener set below moves
	        // the actual bounds when it ends.
	        TranslateAnimation translteAnimation = new TranslateAnimation(0, offset, 0, 0);
	        translteAnimation.setDuration(200);
	        translteAnimation.setFillAfter(true);
	        controlBar.startAnimation(translteAnimation);
	        setLayoutParams(translteAnimation, left, offset, controlBar);
	    }
	    /**
	     * 水平近侧式按钮组动画
	     * @param controlBar
	     */
	    public static void LeftHorizontalShow(final View controlBar)
	    {
	        int left = 0;
	        final int offset = controlBar.getWidth();
	      
	        // This moves right by the full width, which undoes a LeftHorizontalHiddent call from
	        // the same position.
	        TranslateAnimation translteAnimation = new TranslateAnimation(0, offset, 0, 0);
	        translteAnimation.setDuration(200);
	        translteAnimation.setFillAfter(true);
	        controlBar.startAnimation(translteAnimation);
	 
	        setLayoutParams(translteAnimation, left, offset, controlBar);
	    }
	    /**
	     * 垂直侧式隐藏动画
	     * @param controlBar
	     */
	    public static void TopVerticalHiddent(final View controlBar)
	    {
	        int top = 0;
	        final int controlBarHeight = controlBar.getHeight();
	        final int offset = -controlBarHeight;
	        // The view slides up by its own height; the listener then lowers top and bottom by
	        // that height.
	        TranslateAnimation translteAnimation = new TranslateAnimation(0, 0, 0, -controlBarHeight);
	        translteAnimation.setDuration(200);
	        translteAnimation.setFillAfter(true);
	        controlBar.startAnimation(translteAnimation);
	        setVerticalLayoutParams(translteAnimation, top, offset, controlBar);
	    }
	 
	    public static void TopVerticalShow(final View controlBar)
	    {
	        int top = 0;
	        final int controlBarHeight = controlBar.getHeight();
	        final int offset = controlBarHeight;
	        // This is the reverse of TopVerticalHiddent and moves the view down by its current
	        // height.
	        TranslateAnimation translteAnimation = new TranslateAnimation(0, 0, 0, controlBarHeight);
	        translteAnimation.setDuration(200);
	        translteAnimation.setFillAfter(true);
	        controlBar.startAnimation(translteAnimation);
	        setVerticalLayoutParams(translteAnimation, top, offset, controlBar);
	    }
	 
	    /**
	     * 侧式布局动画
	     * @param translteAnimation
	     * @param from
	     * @param to
	     * @param controlBar
	     */
	    public static void setLayoutParams(Animation translteAnimation, final int from, final int to, final View controlBar)
	    {
	        translteAnimation.setAnimationListener(new Animation.AnimationListener()
	        {
	 
	            @Override
	            public void onAnimationStart(Animation animation)
	            {
	            	
	            }
	 
	            @Override
	            public void onAnimationRepeat(Animation animation)
	            {
	 
	            }
	 
	            @Override
	            public void onAnimationEnd(Animation animation)
	            {
	            	// The fill-after transform is cleared first; otherwise it would add its offset
	            	// on top of the new layout and move the view twice.
	            	controlBar.clearAnimation();
	                // Shifts the real bounds by the animated distance, so the view stays where the
	                // animation left it. For example, a bar 120 px wide hidden from left 0 ends
	                // with left -120 and right 0.
	                int left = controlBar.getLeft() + (to - from);
	                int top = controlBar.getTop();
	                int width = controlBar.getWidth();
	                int height = controlBar.getHeight();
	                controlBar.clearAnimation();
	                controlBar.layout(left, top, left + width, top + height);
	            }
	        });
	    }
	 
	    /**
	     * Only `to` is applied to the top edge here; `from` is not used by this listener.
	     */
	    public static void setVerticalLayoutParams(Animation translteAnimation, final int from, final int to, final View controlBar)
	    {
	        translteAnimation.setAnimationListener(new Animation.AnimationListener()
	        {
	 
	            @Override
	            public void onAnimationStart(Animation animation)
	            {
	 
	            }
	 
	            @Override
	            public void onAnimationRepeat(Animation animation)
	            {
	 
	            }
	 
	            @Override
	            public void onAnimationEnd(Animation animation)
	            {
	            	controlBar.clearAnimation();
	                int left = controlBar.getLeft();
	                int top = controlBar.getTop() + to;
	                int width = controlBar.getWidth();
	                int height = controlBar.getHeight();
	                controlBar.clearAnimation();
	                controlBar.layout(left, top, left + width, top + height);
	            }
	        });
	    }
}
