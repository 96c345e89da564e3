/*
 * Slides a view off or back onto an edge of its parent by its own width or height, over 200 ms.
 * Each public method builds a TranslateAnimation, starts it on the view and hands it to one of the
 * two listener helpers. When the animation ends, the helper drops the drawn transform and calls
 * layout() to move the view's real bounds by the same offset. That way the touchable position
 * matches where the animation left the view.
 */
package com.ixberix.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
	 	/**
	     * 水平近侧隐藏式按钮组动画
	     * @param controlBar
	     */
	    public static void leftHorizontalHidden(final View controlBar)
	    {
	        // left is always 0 and goes in as from, so the horizontal shift applied at the end
	        // equals offset alone.
	        int left = 0;
	        // The width is read when the call is made; if the view has not been laid out yet,
	        // getWidth() returns 0 and nothing moves. Example: a width of 120 gives an offset of
	        // -120, which slides the bar fully past its left edge.
	        final int offset = -controlBar.getWidth();
	      
	        TranslateAnimation translateAnimation = new TranslateAnimation(0, offset, 0, 0);
	        translateAnimation.setDuration(200);
	        // fillAfter keeps the view drawn at the end position until onAnimationEnd clears the
	        // transform and moves the real bounds.
	        translateAnimation.setFillAfter(true);
	        controlBar.startAnimation(translateAnimation);
	        // Each call creates its own animation, so the listener set here belongs only to this
	        // slide.
	        setLayoutParams(translateAnimation, left, offset, controlBar);
	    }
	    /**
	     * 水平近侧式按钮组动画
	     * @param controlBar
	     */
	    public static void leftHorizontalShow(final View controlBar)
	    {
	        int left = 0;
	        final int offset = controlBar.getWidth();
	      
	        // This moves right by the full width, which undoes a leftHorizontalHidden call from
	        // the same position.
	        TranslateAnimation translateAnimation = new TranslateAnimation(0, offset, 0, 0);
	        translateAnimation.setDuration(200);
	        translateAnimation.setFillAfter(true);
	        controlBar.startAnimation(translateAnimation);
	 
	        setLayoutParams(translateAnimation, left, offset, controlBar);
	    }
	    /**
	     * 垂直侧式隐藏动画
	     * @param controlBar
	     */
	    public static void topVerticalHidden(final View controlBar)
	    {
	        // top is 0 and is passed as from, but setVerticalLayoutParams reads only to.
	        int top = 0;
	        final int controlBarHeight = controlBar.getHeight();
	        // Example: a height of 60 gives an offset of -60, so the end-of-animation layout moves
	        // top from 0 to -60.
	        final int offset = -controlBarHeight;
	        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -controlBarHeight);
	        translateAnimation.setDuration(200);
	        translateAnimation.setFillAfter(true);
	        controlBar.startAnimation(translateAnimation);
	        setVerticalLayoutParams(translateAnimation, top, offset, controlBar);
	    }
	 
	    public static void topVerticalShow(final View controlBar)
	    {
	        int top = 0;
	        final int controlBarHeight = controlBar.getHeight();
	        final int offset = controlBarHeight;
	        // This is the reverse of topVerticalHidden and moves the view down by its current
	        // height.
	        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, controlBarHeight);
	        translateAnimation.setDuration(200);
	        translateAnimation.setFillAfter(true);
	        controlBar.startAnimation(translateAnimation);
	        setVerticalLayoutParams(translateAnimation, top, offset, controlBar);
	    }
	 
	    /**
	     * 侧式布局动画
	     * @param translateAnimation
	     * @param from
	     * @param to
	     * @param controlBar
	     */
	    public static void setLayoutParams(Animation translateAnimation, final int from, final int to, final View controlBar)
	    {
	        translateAnimation.setAnimationListener(new Animation.AnimationListener()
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
	            	// This clears the fillAfter transform first. If it stayed in place, it would
	            	// be drawn on top of the moved bounds and the view would look shifted twice.
	            	controlBar.clearAnimation();
	                // Example: from 0, to -120 and getLeft() 40 give a new left of -80. Width and
	                // height are kept, so the view only moves.
	                int left = controlBar.getLeft() + (to - from);
	                int top = controlBar.getTop();
	                int width = controlBar.getWidth();
	                int height = controlBar.getHeight();
	                controlBar.clearAnimation();
	                // layout() sets the bounds directly without changing LayoutParams, so a later
	                // layout pass of the parent can put the view back where its LayoutParams place
	                // it.
	                controlBar.layout(left, top, left + width, top + height);
	            }
	        });
	    }
	 
	    public static void setVerticalLayoutParams(Animation translateAnimation, final int from, final int to, final View controlBar)
	    {
	        translateAnimation.setAnimationListener(new Animation.AnimationListener()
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
	                // Only to is added here. Example: a getTop() of 0 with a to of -60 gives top
	                // -60 and bottom 0.
	                int top = controlBar.getTop() + to;
	                int width = controlBar.getWidth();
	                int height = controlBar.getHeight();
	                controlBar.clearAnimation();
	                controlBar.layout(left, top, left + width, top + height);
	            }
	        });
	    }
}
