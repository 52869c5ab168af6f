/*
 * Base Activity for the app's screens to extend. It sends the hardware volume keys to the media
 * stream and logs every lifecycle callback at verbose level, tagged with the concrete subclass
 * name. It also calls AndroidSystemUtils.initCustomActivity in both onStart and onResume, so that
 * call repeats each time the screen comes to the foreground.
 */
package jp.co.zalrolin.senrenclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import jp.co.zalrolin.senrenclock.utility.AndroidSystemUtils;

/**
 * アプリ内の Activity を作成する際、common として最初に親となる Activity
 */
public class SupportActivity extends Activity {
	/**
	 * Shared tag for all lifecycle log lines. getSimpleName identifies the subclass, e.g.
	 * "TitleBarSupportActivity : onCreate".
	 */
	private final static String LOG_TAG = "jp.co.zalrolin.senrenclock";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// メディアボリューム設定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Log.v(LOG_TAG, this.getClass().getSimpleName() + " : onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(LOG_TAG, this.getClass().getSimpleName() + " : onStart");
		// onResume makes the same call, so a fresh start runs it twice (onStart, then onResume).
		AndroidSystemUtils.initCustomActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(LOG_TAG, this.getClass().getSimpleName() + " : onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(LOG_TAG, this.getClass().getSimpleName() + " : onResume");
		AndroidSystemUtils.initCustomActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(LOG_TAG, this.getClass().getSimpleName() + " : onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(LOG_TAG, this.getClass().getSimpleName() + " : onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(LOG_TAG, this.getClass().getSimpleName() + " : onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v(LOG_TAG, this.getClass().getSimpleName() + " : onNewIntent");
	}
}
