/*
 * Shows a splash image animated from a resource. When the animation ends, it opens MainActivity
 * and finishes itself so the user can't go back to the splash. The search key is always swallowed,
 * and so is the back key on key-down.
 */
package jp.co.zalrolin.senrenclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.zalrolin.senrenclock.R;

/**
 * スプラッシュ画面.
 * 
 */
public class SplashActivity extends SupportActivity implements Animation.AnimationListener {

	/** イントントキー(アニメ終了フラグ). */
	public static final String INTENT_KEY_END_FLAG = "intent_key_end_flag";

	/** ログタグ. */
	private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

	/** イメージビュー. */
	private ImageView imageView;

	/**
	 * 生成メソッド.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "SplashTypeAnimationActivity : onCreate");

		super.onCreate(savedInstanceState);

		//レイアウトを読み込む
		setContentView(R.layout.activity_splash);

		imageView = (ImageView)findViewById(R.id.splash);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash);
		animation.setAnimationListener(this);
		animation.setFillAfter(true);

		// setAnimation attaches the animation so it starts when the view is next drawn, and
		// fillAfter holds the last frame until the activity moves on.
		imageView.setAnimation(animation);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isCancel = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the back key's key-down is consumed; its key-up still goes to the default
			// dispatch.
			isCancel = (event.getAction() == KeyEvent.ACTION_DOWN);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			isCancel = true;
		}

		return (isCancel) ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		imageView.getAnimation().setAnimationListener(null);
		imageView.setAnimation(null);
		imageView.setVisibility(View.GONE);

		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with NEW_TASK removes any activities above an existing MainActivity in its
		// task, and finish() drops the splash from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
