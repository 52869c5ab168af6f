/*
 * Shows the date as a default-locale "M月d日" and weekday line, followed by the US-English weekday
 * in parentheses. It is updated when the view is attached and then at each local midnight through
 * a Handler. Detaching sets a stop flag and removes the pending update.
 */
package jp.co.zalrolin.senrenclock.component;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DigitalCalendar extends TextView {  

    private String mFormatJp = " M月d日 \n E ";
    private String mFormatUs = "(E)";
    private Calendar mCalendar;  
    private Runnable mTicker;  
    private Handler mHandler;  
    private boolean mTickerStopped = false;  
    private SimpleDateFormat sdfJp;
    private SimpleDateFormat sdfUS;
  	
	public DigitalCalendar(Context context) {
		super(context);
		initClock(context);
	}

	public DigitalCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	private void initClock(Context context){
      sdfJp = new SimpleDateFormat(mFormatJp);
      sdfUS = new SimpleDateFormat(mFormatUs, Locale.US);
	    
	  if (mCalendar == null) {
	    mCalendar = Calendar.getInstance();
	  }
	}
  
	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();

		// A new Handler and ticker are made on each attach, so detach must cancel the old one
		// first.
		mHandler = new Handler();

		mTicker = new Runnable() {
			@Override
			public void run() {
				if (mTickerStopped){
					return;
				}
				
				mCalendar.setTimeInMillis(System.currentTimeMillis());	
				String string = sdfJp.format(mCalendar.getTime()) + sdfUS.format(mCalendar.getTime());

				setText(string);
				invalidate();

				long now = SystemClock.uptimeMillis();	
				// One day in milliseconds.
				long delayMilliseconds = 86400000L;
				// 端末の時刻帯で次の日付変更時刻に再更新する(日付もその時刻帯で表示する)
				TimeZone tz = mCalendar.getTimeZone();
				// The time left until the next local midnight is computed with the zone's current
				// offset, then added to uptime because postAtTime uses the uptime clock.
				long next = now + (delayMilliseconds - ((System.currentTimeMillis()+ tz.getOffset(System.currentTimeMillis())) % delayMilliseconds));
				// Example: at 23:00 local time, (wall clock + offset) mod one day is 82,800,000,
				// so the ticker runs again 3,600,000 ms of uptime later.
				mHandler.postAtTime(mTicker,next);
			}
		};
		// Runs once at once, so the date appears without waiting for midnight and the first update
		// gets scheduled.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		mHandler.removeCallbacks(mTicker);
	}

	/**
	 * The formatter is built again, so the next update shows the new pattern.
	 */
	public void setFormat(String fmt) {
		mFormatJp = fmt;
		sdfJp = new SimpleDateFormat(mFormatJp);
	}

}
