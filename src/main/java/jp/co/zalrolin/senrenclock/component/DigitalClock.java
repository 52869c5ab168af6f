/*
 * Shows the time in the pattern "H:mm", updated each second by a Handler ticker that starts on
 * attach and stops on detach. When a listener is set, it is told about each change of minute. The
 * am/pm flag, 12-hour hour and minute are taken from the same Calendar reading that is shown.
 */
package jp.co.zalrolin.senrenclock.component;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventListener;

public class DigitalClock extends TextView { 
  
  /**
   * Receives Calendar.AM_PM, Calendar.HOUR (0–11) and Calendar.MINUTE.
   */
  public static interface OnTimeUpdateListener extends EventListener {
    void timeUpdate(int ampm, int hour, int minute);
  }

  private String mFormat = "H:mm";
  private Calendar mCalendar;  
  private Runnable mTicker;  
  private Handler mHandler;  
  /**
   * Starts at -1, which no minute equals, so the first tick always notifies the listener.
   */
  private int preMinute = -1;
  private SimpleDateFormat sdf;
  private OnTimeUpdateListener timeUpdateListener;
  
  public void setOnTimeUpdateListener(OnTimeUpdateListener l) {
    timeUpdateListener = l;
  }
  public void removeOnTimeUpdateListener() {
    timeUpdateListener = null;
  }

  // 止まってるかどうか
  private boolean mTickerStopped = false;  
  
  public DigitalClock(Context context) {
    super(context);
    initClock(context);
  }

  public DigitalClock(Context context, AttributeSet attrs) {
    super(context, attrs);
    initClock(context);
  }
  
  private void initClock(Context context){
    sdf = new SimpleDateFormat(mFormat);
    if (mCalendar == null) {
      mCalendar = Calendar.getInstance();
    }	  
  }

  @Override
  protected void onAttachedToWindow() {
    mTickerStopped = false;
    super.onAttachedToWindow();

    mHandler = new Handler();

    mTicker = new Runnable() {
        @Override
		public void run() {
          if (mTickerStopped){
          	mHandler.removeCallbacks(mTicker);
          	return;
          }
          
          mCalendar.setTimeInMillis(System.currentTimeMillis());

          //分が変わったら変更を通知する
          if(preMinute != mCalendar.get(Calendar.MINUTE) && timeUpdateListener != null){
            int ampm = mCalendar.get(Calendar.AM_PM);
            // A 12-hour value, so 13:05 gives ampm PM, hour 1, minute 5, and noon gives hour 0.
            int hour = mCalendar.get(Calendar.HOUR);
            int minute = mCalendar.get(Calendar.MINUTE);
            preMinute = minute;

            timeUpdateListener.timeUpdate(ampm, hour, minute);
          }

          setText(sdf.format(mCalendar.getTime()));
          invalidate();

          long now = SystemClock.uptimeMillis();
          // Lines up with the next whole uptime second: at uptime 12,345 ms the next run is at
          // 13,000.
          long next = now + (1000 - now % 1000);
          mHandler.postAtTime(mTicker, next);
        }
    };
    mTicker.run();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mTickerStopped = true;
    mHandler.removeCallbacks(mTicker);
  }

  public void setFormat(String fmt) {
    // The formatter is built again, so the next tick shows the new pattern.
    mFormat = fmt;
    sdf = new SimpleDateFormat(mFormat);
  }

}
