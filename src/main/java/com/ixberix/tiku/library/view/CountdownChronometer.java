package com.ixberix.tiku.library.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Chronometer;

import com.ixberix.utils.TimerUtils;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Counts down to mBase, an absolute end time in System.currentTimeMillis() terms. It ticks once a
 * second only while it is both started and visible.
 */
public class CountdownChronometer extends Chronometer {
	private static final String TAG = "CountdownChronometer";
    
	  private static final int TICK_WHAT = 3;
	
	private static final char TIME_SEPARATOR = ':';
	private static final char TIME_PADDING = '0';
	
	  private long mBase; // this is 基数  
	  private boolean mVisible;  
	  private boolean mStarted;  
	  private boolean mRunning;  
	  private boolean mLogged;
	  
	  private Locale mFormatterLocale;
	  private Formatter mFormatter;
	  private Object[] mFormatterArgs = new Object[1];
	  private StringBuilder mFormatBuilder;
	
	  private String mFormat;//字符格式化
	  
	  /**
	   * Recycle the StringBuilder instance used to format the output across multiple calls
	   * to updateText. This can be done since this is the only thread that can ever modify
	   * this StringBuilder.
	   */
	  private StringBuilder mRecycle = new StringBuilder(8);

	  private String mChronoFormat; //自定义的天时分秒文本格式化
	  private OnChronometerTickListener mOnChronometerTickListener;  //事件监听
	  private OnChronometerTickListener mOnCountdownCompleteListener; //事件监听
	  //自定义格式化字符
	  private static final String FAST_FORMAT_DHHMMSS = "%1$02d:%2$02d:%3$02d:%4$02d"; //带天的格式化
	  private static final String FAST_FORMAT_HMMSS = "%1$02d:%2$02d:%3$02d";  //不带天的
	  private static final String FAST_FORMAT_MMSS = "%1$02d:%2$02d"; //mm ss情况
  
  /**
   * A Handler made with no Looper is bound to the thread that builds the view, so ticks and
   * setText run on that thread.
   */
  private Handler mHandler = new Handler() {
	        /**
	         * Refreshes the text once per second until the countdown is complete.
	         */
	        @Override
	        public void handleMessage(Message m) {
	            // Skips a tick that was already queued when running was turned off.
	            if (mRunning) {
	                if (updateText(System.currentTimeMillis())) {
	                    dispatchChronometerTick();
	                    sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000);
	                }else {
	                	// This is the only place the complete listener fires, and it fires before
	                	// stop() clears mStarted.
	                	dispatchCountdownCompleteEvent();
	                	stop();
	                }
	            }
	        }
	    };
	    
	/**
	 * The short constructors pass base 0, an end time long past, so the view shows "00:00" until
	 * setBase is called.
	 */
	private void init(long base) {
	         mBase = base;  
	         updateText(System.currentTimeMillis());
	     }	    
	
	  /**
	   * Initialize this CountdownChronometer object with a base of 0.
	   */
	  public CountdownChronometer(Context context) {
	      this(context, null, 0, 0);           
	  }
	
	  public CountdownChronometer(Context context, long base) {
	      this(context, null, 0, base);
	  }

	  public CountdownChronometer(Context context, AttributeSet attrs) {
	      this(context, attrs, 0, 0);           
	  }

  public CountdownChronometer(Context context, AttributeSet attrs, int defStyle, long base) {
      super(context, attrs, defStyle);
      init(base);
  }
  
  /**
   * Set the time that the count-down timer is relative to.
   * 
   * @param base the end time, in {@link System#currentTimeMillis()} terms.
   */
  @Override
  public void setBase(long base) {
      // The tick listener is called before the text is refreshed, so it still sees the old text.
      // This does not restart a countdown that has already completed; start() must be called again
      // for that.
      mBase = base;
      dispatchChronometerTick();
      updateText(System.currentTimeMillis());
  }
  
  @Override  
  public long getBase() {
      return mBase;
  }  
  /**
   * Sets the format string used for display.  The CountdownChronometer will display
   * this string, with the first "%s" replaced by the current timer value
   * in "MM:SS", "H:MM:SS" or "D:HH:MM:SS" form.
   * 
   * If the format string is null, the CountdownChronometer will use its
   * default format of "%s".
   *
   * @param format the format string.
   *
   * @see #getFormat
   */
  @Override  
  public void setFormat(String format) {
      mFormat = format;
      if (format != null && mFormatBuilder == null) {
          // The builder is created once, on the first non-null format, and sized from that format.
          // Later formats reuse it.
          mFormatBuilder = new StringBuilder(format.length() * 2);
      }
  }
  
  /**
   * Returns the current format string as set by {@link #setFormat}
   *
   * @return The current format string
   *
   * @see #setFormat
   */
  @Override  
  public String getFormat() {
      return mFormat;
  }

  /**
   * Set a custom {@link String#format} pattern for the remaining time.
   * It receives days, hours, minutes and seconds as arguments.
   * @param format
   */
  public void setCustomChronoFormat(String format){    
        // When set, this replaces the automatic choice of layout. String.format then always
        // receives days, hours, minutes and seconds, in that order.
        mChronoFormat = format;
  }  
  /**
   * Returns the current format string as set by {@link #setCustomChronoFormat}
   *
   * @return The current format string
   *
   * @see #setCustomChronoFormat(String)
   */  
  public String getCustomChronoFormat(){
      return mChronoFormat;      
  }  
  
  /**
   * Sets the listener to be called when the chronometer changes.
   *
   * @param listener The listener.
   */
  @Override  
  public void setOnChronometerTickListener(OnChronometerTickListener listener) {
      mOnChronometerTickListener = listener;
  }
  
  /**
   * @return The listener (may be null) that is listening for chronometer change
   *         events.
   */
  @Override  
  public OnChronometerTickListener getOnChronometerTickListener() {
      return mOnChronometerTickListener;
  }  
  /**
   * Sets the listener to be called when the CountdownChronometer is complete.
   *
   * @param listener The on count-down-complete listener.
   */
  public void setOnCompleteListener(OnChronometerTickListener listener) {
	  mOnCountdownCompleteListener = listener;
  }  
  /**
   * @return The listener (may be null) that is listening for count-down complete
   *         events.
   */
  public OnChronometerTickListener getOnCompleteListener() {
      return mOnCountdownCompleteListener;
  }
  
  /**
   * Start counting down.  Called after the CountdownChronometer has been
   * stopped or reset.
   */
  @Override
  public void start() {
      mStarted = true;
      updateRunning();
  }
  /**
   * Stop timer from counting down. This does not affect the tick count.
   */
  @Override
  public void stop() {
      mStarted = false;
      updateRunning();
  }

  /**
   * The same as calling {@link #start} or {@link #stop}.
   * @param running If true, the count-down timer is started.  If false,
   *        the timer is stopped.
   */
  @Override
  public void setStarted(boolean running) {
      mStarted = running;
      updateRunning();
  }
  
  @Override
  protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      mVisible = false;
      updateRunning();
  }
  
  @Override
  protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      mVisible = visibility == VISIBLE;
      updateRunning();
  }
  /*
   * Shows the time left until mBase; returns false once it has reached zero.
   */
  private synchronized boolean updateText(long now) {
    	// Integer division truncates. With 1999 ms left it shows 1 second, and with 999 ms left it
    	// shows 0 and the countdown ends.
    	long seconds = (mBase - now) / 1000;
      String text;
      boolean bContinue = true;
      if (seconds <= 0) {
      	bContinue = false;
      	seconds = 0;
  		}
      text = formatRemainingTime(mRecycle, seconds);

      if (mFormat != null) {
          Locale loc = Locale.getDefault();
          // The Formatter is rebuilt whenever the default locale changes, so output follows the
          // current locale.
          if (mFormatter == null || !loc.equals(mFormatterLocale)) {
              mFormatterLocale = loc;
              mFormatter = new Formatter(mFormatBuilder, loc);
          }
          mFormatBuilder.setLength(0);
          mFormatterArgs[0] = text;
          try {
              mFormatter.format(mFormat, mFormatterArgs);
              text = mFormatBuilder.toString();
          } catch (IllegalFormatException ex) {
              // A bad format is logged only once per instance. The unformatted time is shown
              // instead.
              if (!mLogged) {
                  Log.w(TAG, "Illegal format string: " + mFormat);
                  mLogged = true;
              }
          }
      }
      // Only the displayed text depends on TimerUtils.isUpdate. Ticking and the return value go on
      // either way.
      if(TimerUtils.isUpdate)
	      setText(text);
      return bContinue;
  }

  
  private void updateRunning() {
      // mBase is absolute, so a timer that was hidden shows the correct remaining time again once
      // it is visible.
      boolean running = mVisible && mStarted;
      if (running != mRunning) {
          if (running) {
            	//保证界面显示是最新的
              if (updateText(System.currentTimeMillis())) {
                  dispatchChronometerTick();
                  mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 1000);                  
              }else {
              	// Starting after the end time leaves it not running, and no complete event is
              	// sent. mStarted stays true.
              	running = false;
                mHandler.removeMessages(TICK_WHAT);
              }
          } else {
              mHandler.removeMessages(TICK_WHAT);
          }
          mRunning = running;
      }
  }
  
  void dispatchChronometerTick() {
      if (mOnChronometerTickListener != null) {
          mOnChronometerTickListener.onChronometerTick(this);
      }
  }
  
  
  void dispatchCountdownCompleteEvent(){
      if (mOnCountdownCompleteListener != null) {
          mOnCountdownCompleteListener.onChronometerTick(this);
      }  	
  }
  
  /*
   * Splits the remaining seconds into days, hours, minutes and seconds and formats them.
   */
  private String formatRemainingTime(StringBuilder recycle, long remainingSeconds) {
      long days = 0, hours = 0, minutes = 0, seconds = 0;

      // For example, 90061 s splits into 1 day, 1 h, 1 min and 1 s, which shows as "1:01:01:01".
      if (remainingSeconds >= 86400) {
          days = remainingSeconds / 86400;
          remainingSeconds -= days * 86400;
      }
      if (remainingSeconds >= 3600) {
          hours = remainingSeconds / 3600;
          remainingSeconds -= hours * 3600;
      }
      if (remainingSeconds >= 60) {
          minutes = remainingSeconds / 60;
          remainingSeconds -= minutes * 60;
      }
      seconds = remainingSeconds;

      if(mChronoFormat != null ) {
          return formatRemainingTime(recycle, mChronoFormat, days, hours, minutes, seconds);
      }    	
      
      // With days > 0 the hours field is shown even when it is 0. 3661 s gives "1:01:01" and 59 s
      // gives "00:59".
      if (days > 0) {
          return formatRemainingTime(recycle, FAST_FORMAT_DHHMMSS, days, hours, minutes, seconds);
      }

      if (hours > 0) {
          return formatRemainingTime(recycle, FAST_FORMAT_HMMSS, hours, minutes, seconds);
      }

      return formatRemainingTime(recycle, FAST_FORMAT_MMSS, minutes, seconds);
  }
 
  private static String formatRemainingTime(
          StringBuilder recycle, String fastFormat, long days, long hours, long minutes, long seconds) {

      // The hand-built path is taken only for the exact default pattern. Any other pattern goes
      // through String.format.
      if (FAST_FORMAT_DHHMMSS.equals(fastFormat)) { //带天的情况
          if (recycle == null) {
              recycle = new StringBuilder(8);
          } else {
              recycle.setLength(0);
          }
          recycle.append(days);
          recycle.append(TIME_SEPARATOR);
          // This tens/units split needs values below 100. Here hours < 24, and minutes and seconds
          // < 60.
          if (hours < 10) {
              recycle.append(TIME_PADDING);
          } else {
              recycle.append(toDigitChar(hours / 10));
          }
          recycle.append(toDigitChar(hours % 10));
          recycle.append(TIME_SEPARATOR);
          if (minutes < 10) {
              recycle.append(TIME_PADDING);
          } else {
              recycle.append(toDigitChar(minutes / 10));
          }
          recycle.append(toDigitChar(minutes % 10));
          recycle.append(TIME_SEPARATOR);
          if (seconds < 10) {
              recycle.append(TIME_PADDING);
          } else {
              recycle.append(toDigitChar(seconds / 10));
          }

          recycle.append(toDigitChar(seconds % 10));
          return recycle.toString();
      }
      
      // A custom pattern is passed to String.format with the default locale.
      return String.format(fastFormat, days, hours, minutes, seconds);
  }

  private static String formatRemainingTime(
          StringBuilder recycle, String fastFormat, long hours, long minutes, long seconds) {

      if (FAST_FORMAT_HMMSS.equals(fastFormat)) { //不带天的情况
          if (recycle == null) {
              recycle = new StringBuilder(8);
          } else {
              recycle.setLength(0);
          }
          // Hours are not padded here and are at most 23.
          recycle.append(hours);
          recycle.append(TIME_SEPARATOR);
          if (minutes < 10) {
              recycle.append(TIME_PADDING);
          } else {
              recycle.append(toDigitChar(minutes / 10));
          }
          recycle.append(toDigitChar(minutes % 10));
          recycle.append(TIME_SEPARATOR);
          if (seconds < 10) {
              recycle.append(TIME_PADDING);
          } else {
              recycle.append(toDigitChar(seconds / 10));
          }

          recycle.append(toDigitChar(seconds % 10));
          return recycle.toString();
      }
      return String.format(fastFormat, hours, minutes, seconds);
  }

  private static String formatRemainingTime(
          StringBuilder recycle, String fastFormat, long minutes, long seconds) {

      if (FAST_FORMAT_MMSS.equals(fastFormat)) { //mm ss情况
          if (recycle == null) {
              recycle = new StringBuilder(8);
          } else {
              recycle.setLength(0);
          }
          // Minutes stay below 60 on this path because the hour layout takes over from 3600 s.
          if (minutes < 10) {
              recycle.append(TIME_PADDING);
          } else {
              recycle.append(toDigitChar(minutes / 10));
          }
          recycle.append(toDigitChar(minutes % 10));
          recycle.append(TIME_SEPARATOR);
          if (seconds < 10) {
              recycle.append(TIME_PADDING);
          } else {
              recycle.append(toDigitChar(seconds / 10));
          }

          recycle.append(toDigitChar(seconds % 10));
          return recycle.toString();
      }
      return String.format(fastFormat, minutes, seconds);
  }

  /**
   * Valid only for 0–9. A larger value gives a character that is not a digit.
   */
  private static char toDigitChar(long digit) {
      return (char) (digit + '0');
  }  
  
}
