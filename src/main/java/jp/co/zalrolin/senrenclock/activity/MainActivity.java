/*
 * Runs the main clock screen: it shows a character, speaks the time or touch lines through the
 * mediaPlayer field, and sends taps, flings and button presses to other screens. The
 * isVoicePlaying flag and voiceType work together: handlers set both before starting a clip, and
 * onCompletion reads voiceType to pick the next step, which is the next time clip, a reset of the
 * touch image, or the end clip. onResume reloads the character and reading interval from
 * preferences and registers a battery receiver that onPause removes. DigitalClock calls
 * timeUpdate, which decides whether to start a reading and rechecks the omikuji limit. A
 * background thread fetches information text and posts its display to the UI thread through a
 * Handler.
 */
package jp.co.zalrolin.senrenclock.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.menu.BackgroundSelectActivity;
import jp.co.zalrolin.senrenclock.activity.menu.SettingListActivity;
import jp.co.zalrolin.senrenclock.character.Character;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.component.CharacterSurfaceView;
import jp.co.zalrolin.senrenclock.component.DigitalClock;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.AndroidSystemUtils;

public class MainActivity extends OptionsMenuSupportActivity implements MediaPlayer.OnCompletionListener,
		DigitalClock.OnTimeUpdateListener {
	/** ロガーのタグ */
	private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

	/** 時計のイメージを保持するファイル名 */
	private static final String CLOCK_IMAGE_FILE = "clock_view_image.png";

	/** 各種部品 */
	private MediaPlayer mediaPlayer;
	private CharacterSurfaceView surfaceView;
	private DigitalClock digitalClock;
	/**
	 * Replaced on every onResume from CharacterFactory and null before that, so the voice and
	 * touch handlers depend on onResume having run.
	 */
	private Character character = null; // NOTE:
										// 毎回CharacterFactoryからインスタンスを取得する
	private Calendar calendar;

	/** 各種状態管理 */
	// 音声に関して
	private int[] rawIdsVoiceClock;
	/**
	 * Index of the clip now playing in rawIdsVoiceClock. Readings start at this index, and
	 * onCompletion sets it back to 0 only after the last clip finishes.
	 */
	private int rawIdsVoiceClockIndex = 0;
	/**
	 * One of the VoiceType values, set just before a clip starts, so that onCompletion knows what
	 * the finished clip was.
	 */
	private int voiceType = 0;
	// 今キャラが示す読み上げ間隔タイプ
	private int readingTimeType = 0;
	/**
	 * Set true when a reading or touch line starts. While it is set, new voices, flings, touch
	 * lines and the navigation buttons are all ignored.
	 */
	private boolean isVoicePlaying = false;

	public static final class VoiceType {
		public static final int NON = 0;
		public static final int CURRENT_TIME = 1;
		public static final int TOUCH = 2;
		public static final int APP_END = 3;
	}

	/**
	 * Compared with readingTimeType, which is loaded from preferences. Any value outside 1 to 5
	 * falls through the switch in timeUpdate, so nothing is read aloud.
	 */
	public static final class ReadingTimeType {
		public static final int NOT_READ = 0;
		public static final int READ_EVERY_1_MINUTES = 1;
		public static final int READ_EVERY_5_MINUTES = 2;
		public static final int READ_EVERY_10_MINUTES = 3;
		public static final int READ_EVERY_15_MINUTES = 4;
		public static final int READ_EVERY_30_MINUTES = 5;
		public static final int MAX = 6;
	}

	public static final class CharacterTouchPosition {
		public static final int TOP = 0;
		public static final int CENTER = 1;
		public static final int BOTTOM = 2;
		public static final int MAX = 3;
	}

	/**
	 * Indexes passed both to findVoiceTouchRawIdByIndex and to touchCharacterImage by the five
	 * onTouch handlers, so each index picks a clip and an image together.
	 */
	public static final class _CharacterTouchPosition {
		public static final int HEAD = 0;
		public static final int ARM = 1;
		public static final int CHEST = 2;
		public static final int LOWER = 3;
		public static final int FOOT = 4;
		public static final int MAX = 5;
	}

	/**
	 * Compared with getCharacterName in setTouchLayout to choose which pair of touch layouts to
	 * show.
	 */
	public static final class CharacterType {
		public static final String YOS = "Yoshino";
		public static final String MAK = "Mako";
		public static final String MUR = "Murasame";
		public static final String REN = "Rena";
	};

	/*****************************************************************************************************************************************
	 * オーバーライドのライフサイクルアクセッサ
	 *****************************************************************************************************************************************/
	/**
	 * 生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 画面を常時点灯
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// ビューを設定
		setContentView(R.layout.activity_main);
		// カメラチェック
		if (!AndroidSystemUtils.checkCameraDevice(this)) {
			// The camera button is removed from the layout when the device reports no camera.
			findViewById(R.id.imgbtn_id1).setVisibility(View.GONE);
		}
		// 各種コンポーネントの初期化
		surfaceView = (CharacterSurfaceView) findViewById(R.id.character_surface_view);
		digitalClock = (DigitalClock) findViewById(R.id.digital_clock);
		digitalClock.setOnTimeUpdateListener(this);
		// The detector is fed every touch on the gesture view, and the onTouch result is returned
		// so the view keeps receiving the rest of the gesture.
		gestureDetector = new GestureDetector(this, this.onGestureListener);
		gestureDetectioView = findViewById(R.id.gesture_detectio_view);
		gestureDetectioView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		// その他設定
		this.calendar = Calendar.getInstance();

		// おみくじ情報
		omikuji = (ImageView) findViewById(R.id.omikuji_view);
		initTouchLayout();
		// 初回起動チェック
		boolean flg = AppPrefernce.getFirstStartFlag(this);
		// On first start the information panel is only hidden and the settings screen opens. Later
		// starts go through setupInformation, which starts the background information fetch.
		if (flg != true) {
			firstStartInitSetInformation();
			Intent intent = new Intent(this, SettingListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
		} else {
			setupInformation();
		}
	}

	@Override
	public void onRestart() {
		// カスタムアクティビティ側を再読み込み指定（画面に戻るアニメーションを有効化するために必要）
		AndroidSystemUtils.initCustomActivity(this);
		// 次へ
		super.onRestart();
	}

	/**
	 * 再開
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 通知をクリア
		NotificationManager notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification posted by this app whenever the screen comes back.
		notifiManager.cancelAll();
		// 最新の状態に保つよう設定
		character = CharacterFactory.createCharacter(this, AppPrefernce.getCharacterType(this));
		// Reloaded on each resume so that a change made on the settings screen takes effect when
		// the user returns.
		readingTimeType = AppPrefernce.getReadingTimeType(this);
		// システム状態イベントハンドラの登録
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Registered here and unregistered in onPause so the two calls stay paired across each
		// resume and pause.
		registerReceiver(myReceiver, filter);

		/*****************************************************************
		 * タッチレイアウトを反映 Resumeで変えることがあるから ここに書くことにする。
		 *****************************************************************/
		setTouchLayout();

		// おみくじの描画設定
		resetOmikuji();
		// resetOmikuji runs first, so a limit that has expired is cleared before the button alpha
		// is chosen.
		showOmikuji();

	}

	/**
	 * 一時停止
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// システム状態イベントハンドラの解除
		unregisterReceiver(myReceiver);
	}

	/**
	 * 終了
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the clock callback and the touch listener so neither calls back into this
		// finished activity.
		digitalClock.removeOnTimeUpdateListener();
		digitalClock = null;
		gestureDetectioView.setOnTouchListener(null);
		gestureDetectioView = null;
		gestureDetector = null;
	}

	@Override
	protected void onOptionsItemPressed(int itemId) {
		// Any options item saves the screen image, because itemId is not checked.
		saveToFile(MainActivity.CLOCK_IMAGE_FILE);
	}

	/**
	 * ハードキーイベントハンドラ
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// result stays true for the search key, so that key is consumed and never reaches super.
		boolean result = true;
		// 後退/検索キーの制御
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// 押されたときだけ扱う
				// 終了音声再生
				voiceType = VoiceType.APP_END;
				// The end clip is started and finish() is called only when nothing is playing and
				// the screen is not already finishing. Otherwise the key goes to the default
				// handling with voiceType already set to APP_END.
				if (this.isVoicePlaying == false && !isFinishing()) {
					voicePlayback(character.getRawIdOfVoiceAppEnd(), this);
					finish();
					return result;
				}
			}
			// Reached on key up, or on key down while a clip plays or the activity is finishing.
			// In those cases voiceType is already APP_END, and onCompletion plays the end clip
			// after the current clip.
			result = super.dispatchKeyEvent(event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			// 押させるだけ押させる
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * イベントハンドラ：メディア再生完了時
	 * 
	 * @param mp
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished player is released before branching, and each later voicePlayback creates a
		// new one.
		releaseMediaPlayer();
		// 現在再生中の音声タイプによって動作変更
		switch (voiceType) {
		// Reached with NON or any other value, and it only logs.
		default:
			Log.v(LOG_TAG, "Haunted house.");
			break;
		case VoiceType.CURRENT_TIME:
			// Example with three clips: completion of clip 0 moves the index to 1 and plays it;
			// after clip 2 the index becomes 3, equal to the length, so the flags reset and the
			// index returns to 0 for the next reading.
			rawIdsVoiceClockIndex++;
			if (rawIdsVoiceClockIndex < rawIdsVoiceClock.length) {
				voicePlayback(rawIdsVoiceClock[rawIdsVoiceClockIndex], this);
			} else {
				isVoicePlaying = false;
				voiceType = VoiceType.NON;
				rawIdsVoiceClockIndex = 0;
			}
			break;
		case VoiceType.TOUCH:
			isVoicePlaying = false;
			voiceType = VoiceType.NON;
			// After a touch line ends, the character image returns to its base form.
			surfaceView.baseCharacterImage();
			break;
		case VoiceType.APP_END:
			// Back pressed during a reading or touch line leaves isVoicePlaying true, so when that
			// clip ends the flag is cleared and the end clip plays. When the end clip itself
			// finishes the flag is false, so nothing more happens.
			if (isVoicePlaying == true) {
				// まだ終了音声が再生中なら再生させる
				isVoicePlaying = false;
				voicePlayback(character.getRawIdOfVoiceAppEnd(), this);
			}
			break;
		}
	}

	/*****************************************************************************************************************************************
	 * カスタムイベントハンドラ
	 *****************************************************************************************************************************************/
	/**
	 * イベントハンドラ：時刻更新時
	 */
	@Override
	public void timeUpdate(final int noon, final int hour, final int minute) {
		boolean readingFlag = false;
		// Example: with READ_EVERY_15_MINUTES, minute 45 gives 45 % 15 == 0 and is read aloud,
		// while minute 50 is not.
		switch (readingTimeType) {
		case ReadingTimeType.NOT_READ:
			break;
		case ReadingTimeType.READ_EVERY_1_MINUTES:
			readingFlag = true;
			break;
		case ReadingTimeType.READ_EVERY_5_MINUTES:
			if (minute % 5 == 0) {
				readingFlag = true;
			}
			break;
		case ReadingTimeType.READ_EVERY_10_MINUTES:
			if (minute % 10 == 0) {
				readingFlag = true;
			}
			break;
		case ReadingTimeType.READ_EVERY_15_MINUTES:
			if (minute % 15 == 0) {
				readingFlag = true;
			}
			break;
		case ReadingTimeType.READ_EVERY_30_MINUTES:
			if (minute % 30 == 0) {
				readingFlag = true;
			}
			break;
		}
		// A reading is skipped if any clip is playing. The hour and minute come from the clock
		// callback, and only AM_PM is taken from the current time.
		if (readingFlag == true && this.isVoicePlaying == false) {
			isVoicePlaying = true;
			voiceType = VoiceType.CURRENT_TIME;
			// 時刻読み上げ開始
			calendar.setTimeInMillis(System.currentTimeMillis());
			int am_pm = calendar.get(Calendar.AM_PM);
			rawIdsVoiceClock = character.generateRawArrayIdsOfVoiceClock(am_pm, hour, minute);
			// Starts at rawIdsVoiceClockIndex, which onCompletion has reset to 0 after the
			// previous reading.
			voicePlayback(rawIdsVoiceClock[rawIdsVoiceClockIndex], this);
		}

		// おみくじの制限解除を確認
		resetOmikuji();
	}

	/**
	 * イベントハンドラ：時計タッチ時
	 * 
	 * @param view
	 */
	public void pushClockArea(View view) {
		// Also ignored while the surface view is fading.
		if (this.isVoicePlaying == false && this.surfaceView.isFade() == false) {
			isVoicePlaying = true;
			voiceType = VoiceType.CURRENT_TIME;
			// 時刻読み上げ開始
			calendar.setTimeInMillis(System.currentTimeMillis());
			int am_pm = calendar.get(Calendar.AM_PM);
			// Calendar.HOUR is the 12-hour value from 0 to 11, so AM_PM is passed separately to
			// tell morning from afternoon.
			int hour = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			rawIdsVoiceClock = character.generateRawArrayIdsOfVoiceClock(am_pm, hour, minute);
			voicePlayback(rawIdsVoiceClock[rawIdsVoiceClockIndex], this);
		}
	}

	/*****************************************************************************************************************************************
	 * タッチ制御
	 *****************************************************************************************************************************************/
	/**
	 * ジェスチャー検出
	 */
	private GestureDetector gestureDetector;
	private View gestureDetectioView;

	/**
	 * ジェスチャー判定用のリスナー
	 */
	private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.v(LOG_TAG, "onFling");
			characterFlingAction(velocityX, velocityY);
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector track the rest of the gesture, so that
			// onFling and onSingleTapUp can be reported.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.v(LOG_TAG, "onSingleTapUp");
			Log.v(LOG_TAG, "x = " + e.getX() + " y = " + e.getY());
			characterSingleTapAction(e);
			return super.onSingleTapUp(e);
		}

	};

	/**
	 * イベントハンドラ：フリック時
	 * 
	 * @param velocityX
	 *            X軸方向
	 * @param velocityY
	 *            Y軸方向
	 */
	private void characterFlingAction(float velocityX, float velocityY) {
		if (this.isVoicePlaying == false && this.surfaceView.isFade() == false) {
			// A negative X velocity, a right-to-left swipe, moves to the next character. Zero or a
			// positive velocity moves to the previous one.
			if (velocityX < 0) {
				this.surfaceView.flingNextCharacter();
			} else {
				this.surfaceView.flingPrevCharacter();
			}
			// Re-runs the choice of visible touch layout after the surface view changes character.
			setTouchLayout();
		}
	}

	/**
	 * イベントハンドラ：タッチ時
	 * 
	 * @param e
	 *            タッチ位置
	 */
	private void characterSingleTapAction(MotionEvent e) {
	}

	/**
	 * タッチレイアウト
	 * 
	 * 基本色、恥ずかしい色だけだと、とってもつまらないので タッチテクスチャをキャラ毎に複数持ち、それを表示することにした。
	 * 1人5部位で表情が変化するものとする。
	 */
	private View yoshino1 = null;
	/**
	 * Two touch-area layouts per character. setTouchLayout makes at most one of these eight
	 * visible.
	 */
	private View yoshino2 = null;
	private View mako1 = null;
	private View mako2 = null;
	private View murasame1 = null;
	private View murasame2 = null;
	private View rena1 = null;
	private View rena2 = null;

	/**
	 * TouchLayout初期化
	 */
	public void initTouchLayout() {
		yoshino1 = findViewById(R.id.yos1);
		yoshino2 = findViewById(R.id.yos2);
		mako1 = findViewById(R.id.mak1);
		mako2 = findViewById(R.id.mak2);
		murasame1 = findViewById(R.id.mur1);
		murasame2 = findViewById(R.id.mur2);
		rena1 = findViewById(R.id.ren1);
		rena2 = findViewById(R.id.ren2);
	}

	/**
	 * TouchLayoutリセット
	 */
	public void resetTouchLayout() {
		// Hides all eight layouts first, so any earlier choice never stays on screen next to the
		// new one.
		yoshino1.setVisibility(View.GONE);
		yoshino2.setVisibility(View.GONE);
		mako1.setVisibility(View.GONE);
		mako2.setVisibility(View.GONE);
		murasame1.setVisibility(View.GONE);
		murasame2.setVisibility(View.GONE);
		rena1.setVisibility(View.GONE);
		rena2.setVisibility(View.GONE);
	}

	/**
	 * TouchLayoutセット
	 */

	public static String charName = null;

	/**
	 * The character name picks the pair of layouts, and the stored expression type picks one of
	 * the two. Example: expression 13 shows the first layout where the limit is 14 and the second
	 * where it is 12. A name matching no CharacterType leaves every layout hidden.
	 */
	public void setTouchLayout() {

		charName = character.getCharacterName();
		Context c = this.surfaceView.getContext();
		int expressionType = AppPrefernce.getExpressionType(c);

		resetTouchLayout();
		switch (charName) {
		case CharacterType.YOS:
			if (expressionType < 14) {
				yoshino1.setVisibility(View.VISIBLE);
			} else {
				yoshino2.setVisibility(View.VISIBLE);
			}
			break;
		case CharacterType.MAK:
			if (expressionType < 12) {
				mako1.setVisibility(View.VISIBLE);
			} else {
				mako2.setVisibility(View.VISIBLE);
			}
			break;
		case CharacterType.MUR:
			if (expressionType < 12) {
				murasame1.setVisibility(View.VISIBLE);
			} else {
				murasame2.setVisibility(View.VISIBLE);
			}
			break;
		case CharacterType.REN:
			if (expressionType < 14) {
				rena1.setVisibility(View.VISIBLE);
			} else {
				rena2.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * 以下イベントリスナー OnTouchListenerは固定の場合実装してXmlに記載するだけでいいので こっちの方が圧倒的にいい。
	 * 
	 * 位置による区別
	 */

	/**
	 * Touchイベントリスナー
	 * 
	 * @param v
	 */
	public void onTouchHead(View v) {
		// voiceType and the flag are set before playback starts, so the completion of this clip
		// goes to the TOUCH branch and restores the base image.
		if (this.isVoicePlaying == false && this.surfaceView.isFade() == false) {
			voiceType = VoiceType.TOUCH;
			isVoicePlaying = true;
			int touchPosition = _CharacterTouchPosition.HEAD;
			voicePlayback(character.findVoiceTouchRawIdByIndex(touchPosition), this);
			surfaceView.touchCharacterImage(touchPosition);
		}
	}

	/**
	 * Touchイベントリスナー
	 * 
	 * @param v
	 */
	public void onTouchArm(View v) {
		// Same flow as onTouchHead, with the ARM index.
		if (this.isVoicePlaying == false && this.surfaceView.isFade() == false) {
			voiceType = VoiceType.TOUCH;
			isVoicePlaying = true;
			int touchPosition = _CharacterTouchPosition.ARM;
			voicePlayback(character.findVoiceTouchRawIdByIndex(touchPosition), this);
			surfaceView.touchCharacterImage(touchPosition);
		}
	}

	/**
	 * Touchイベントリスナー
	 * 
	 * @param v
	 */
	public void onTouchChest(View v) {
		// Same flow as onTouchHead, with the CHEST index.
		if (this.isVoicePlaying == false && this.surfaceView.isFade() == false) {
			voiceType = VoiceType.TOUCH;
			isVoicePlaying = true;
			int touchPosition = _CharacterTouchPosition.CHEST;
			voicePlayback(character.findVoiceTouchRawIdByIndex(touchPosition), this);
			surfaceView.touchCharacterImage(touchPosition);
		}
	}

	/**
	 * Touchイベントリスナー
	 * 
	 * @param v
	 */
	public void onTouchLower(View v) {
		// Same flow as onTouchHead, with the LOWER index.
		if (this.isVoicePlaying == false && this.surfaceView.isFade() == false) {
			voiceType = VoiceType.TOUCH;
			isVoicePlaying = true;
			int touchPosition = _CharacterTouchPosition.LOWER;
			voicePlayback(character.findVoiceTouchRawIdByIndex(touchPosition), this);
			surfaceView.touchCharacterImage(touchPosition);
		}
	}

	/**
	 * Touchイベントリスナー
	 * 
	 * @param v
	 */
	public void onTouchFoot(View v) {
		// Same flow as onTouchHead, with the FOOT index.
		if (this.isVoicePlaying == false && this.surfaceView.isFade() == false) {
			voiceType = VoiceType.TOUCH;
			isVoicePlaying = true;
			int touchPosition = _CharacterTouchPosition.FOOT;
			voicePlayback(character.findVoiceTouchRawIdByIndex(touchPosition), this);
			surfaceView.touchCharacterImage(touchPosition);
		}
	}

	/**
	 * 音声再生
	 * 
	 * @param rawId
	 * @param completionListener
	 */
	private void voicePlayback(final int rawId, MediaPlayer.OnCompletionListener completionListener) {
		// Builds a player for the raw resource and starts it. The listener argument is only
		// checked for null, and this activity is the one registered.
		mediaPlayer = MediaPlayer.create(this, rawId);
		if (completionListener != null) {
			mediaPlayer.setOnCompletionListener(this);
		}
		mediaPlayer.start();
	}

	/**
	 * メディアプレイヤーの解放
	 */
	private void releaseMediaPlayer() {
		// Called from onCompletion, where the player that just finished is the one held in the
		// field.
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/*****************************************************************************************************************************************
	 * システム状態イベントハンドラ
	 *****************************************************************************************************************************************/
	/**
	 * 状態の監視
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		// Kept between broadcasts, so the last known values are logged even for an intent without
		// battery extras.
		private int max = 100;
		private int now = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				now = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			}
			Log.v(LOG_TAG, "バッテリー now=" + now + "/max=" + max);
			int finalProgress = 0;
			// A scale of 0, which is the default when the extra is missing, skips the icon and
			// text update.
			if (max > 0) {
				if (now > max) {
					now = max;
				}
				final int PROGRESS_MAP_MAX = 9;
				final int MAX = 10;
				// Integer math: level 57 of 100 gives 570 / 100 = 5, minus 1 gives icon 4. Level 5
				// gives -1, which is clamped to 0. Level 100 gives 9. The text shows the raw level
				// followed by %.
				finalProgress = (now * MAX / max) - 1;
				if (finalProgress < 0) {
					finalProgress = 0;
				} else if (finalProgress > PROGRESS_MAP_MAX) {
					finalProgress = PROGRESS_MAP_MAX;
				}

				ImageView imv = (ImageView) findViewById(R.id.battery_view);
				TextView tv = (TextView) findViewById(R.id.battery_text);
				int[] progressMap = { R.drawable.icon_batt00, R.drawable.icon_batt01, R.drawable.icon_batt02,
						R.drawable.icon_batt03, R.drawable.icon_batt04, R.drawable.icon_batt05, R.drawable.icon_batt06,
						R.drawable.icon_batt07, R.drawable.icon_batt08, R.drawable.icon_batt09, };
				imv.setImageResource(progressMap[finalProgress]);
				tv.setText("" + now + "%");
			}
		}
	};

	/*****************************************************************************************************************************************
	 * スクリーンショット
	 *****************************************************************************************************************************************/

	/**
	 * ファイルへの保存
	 * 
	 * @param filename
	 *            作成するファイル名
	 */
	private void saveToFile(final String filename) {
		FileOutputStream fos; // ファイル出力
		// カスタムレイアウトの設定
		LinearLayout layout = (LinearLayout) findViewById(R.id.screen_layout);
		try {
			// A private file in app storage, opened in MODE_PRIVATE, which replaces any earlier
			// image of the same name.
			fos = openFileOutput(filename, MODE_PRIVATE);
			// Turning the cache off and then on makes getDrawingCache rebuild from the current
			// layout instead of returning an older capture.
			layout.setDrawingCacheEnabled(false);
			layout.setDrawingCacheEnabled(true);
			Bitmap bmp = Bitmap.createBitmap(layout.getDrawingCache());
			// 保存
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// The cache is switched off again after the PNG is written. If an exception is thrown
			// first, this line is skipped.
			layout.setDrawingCacheEnabled(false);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*****************************************************************************************************************************************
	 * おみくじ
	 *****************************************************************************************************************************************/
	public void showOmikuji() {

		boolean uff = AppPrefernce.getOmikujiLimitFlag(this);
		if (uff == true) {
			// setAlpha takes 0 to 255, so 50 dims the omikuji button while the limit is set and
			// 255 shows it fully opaque.
			omikuji.setAlpha(50);
		} else {
			omikuji.setAlpha(255);
		}

	}

	/**
	 * おみくじを再び引けるようにする処理
	 */
	public void resetOmikuji() {
		boolean LimitFlag = AppPrefernce.getOmikujiLimitFlag(this);
		// Example: stored day 28, month 0. On January 29, 29 > 28 lifts the limit. On February 1
		// the day test fails, but month 1 differs from 0, so the limit also lifts. Calendar.MONTH
		// counts from 0.
		if (LimitFlag == true) {
			calendar.setTimeInMillis(System.currentTimeMillis());
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);

			/**
			 * たとえば、1月28日にアレした場合
			 * preDAYには 28 preMONTHには 0 がセットされる。
			 * 
			 * 2月28日に時刻更新が走った場合 monthは1で dayは28
			 */
			if (day > AppPrefernce.getOmikujiLimitDay(this)) {
				AppPrefernce.setOmikujiLimitFlag(this, false);
			} else if (month != AppPrefernce.getOmikujiLimitMonth(this)) {
				AppPrefernce.setOmikujiLimitFlag(this, false);
			}

		}

	}

	public ImageView omikuji = null;
	public static boolean omikujiFrage = false;

	// おみくじ表示
	public void puchOmkjArea(View view) {
		// Opens only when no clip plays and the daily limit flag is not set.
		if (isVoicePlaying == false) {
			// 回数制限を越えたかどうかの確認
			if (AppPrefernce.getOmikujiLimitFlag(this) != true) {
				animatePushutton(view);
				Intent intent = new Intent(this, OmikujiActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
			}
		}
	}

	/**
	 * 画面の切り替えとカメラアクティビティの有効化呼び出し アニメーションとってつけてみた。
	 * 
	 * @param view
	 */
	public void pushCameraButton(View view) {
		if (isVoicePlaying == false) {
			animatePushutton(view);
			Intent intent = new Intent(this, CameraActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
		}
	}

	/**
	 * 画面の切り替えと背景選択アクティビティの有効化呼び出し アニメーションとってつけてみた。
	 * 
	 * @param view
	 */
	public void pushImageButton(View view) {
		if (isVoicePlaying == false) {
			animatePushutton(view);
			// This static flag is set before BackgroundSelectActivity starts.
			BackgroundSelectActivity.OpenGalleryMode = true;

			Intent intent = new Intent(this, BackgroundSelectActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
		}
	}

	/**
	 * 画面の切り替えと設定アクティビティの有効化呼び出し アニメーションとってつけてみた。
	 * 
	 * @param view
	 */
	public void pushMenuButton(View view) {
		if (isVoicePlaying == false) {
			// The screen image is saved before the settings screen opens.
			saveToFile(MainActivity.CLOCK_IMAGE_FILE);
			animatePushutton(view);
			Intent intent = new Intent(this, SettingListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
		}
	}

	/**
	 * ボタン用のアニメーションを書いてみる
	 * 
	 * @param view
	 */
	private void animatePushutton(View view) {
		// Animation settings
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, view.getWidth() / 2,
				view.getHeight() / 2);
		scaleAnimation.setDuration(100);
		scaleAnimation.setFillAfter(false);

		view.startAnimation(scaleAnimation);

	}

	/*****************************************************************************************************************************************
	 * インフォメーション
	 *****************************************************************************************************************************************/
	/** ハンドラ */
	private Handler mHandler = null;
	// 表示部分
	private View infoView = null;
	private View infoTitle = null;
	private View infoText = null;
	private Context infoContext = null;

	/**
	 * インフォメーション表示の初期化（初回起動時）
	 */
	public void firstStartInitSetInformation() {
		infoView = findViewById(R.id.information_layout); // Frameレイアウト
		infoView.setVisibility(View.GONE);
		infoTitle = findViewById(R.id.information_title); // テキストレイアウト
		infoTitle.setVisibility(View.GONE);
	}

	/**
	 * インフォメーション表示取得
	 */
	public void setupInformation() {
		// Created once, on the UI thread in onCreate, so the runnable posted by the loading thread
		// runs on that thread.
		if (mHandler == null) {
			mHandler = new Handler();
		}

		infoView = findViewById(R.id.information_layout); // Frameレイアウト
		infoView.setVisibility(View.GONE);
		infoTitle = findViewById(R.id.information_title); // テキストレイアウト
		infoTitle.setVisibility(View.GONE);
		infoText = findViewById(R.id.information_text);
		infoContext = this;
		// The thread only reads and writes shared static text and uses mHandler to reach the
		// views.
		InformationLoadingThread thread = new InformationLoadingThread();
		thread.start();

	}

	/**
	 * スレッド: インフォメーションの確認
	 */
	class InformationLoadingThread extends Thread {
		@Override
		public void run() {
			// Waits 800 ms and then fetches. An interrupted sleep skips the fetch, but the text
			// check below still runs.
			try {
				sleep(800); // この時間だけwaitする
				// 情報の取得
				AndroidSystemUtils
						.yuzuInformationCheck("http://info.example/clock/info.txt");
			} catch (InterruptedException e) {
			}

			// Non-empty text is shown unless display mode is off and its date equals the stored
			// read date. After it is shown, that date is stored, so the next start skips the same
			// text unless display mode is on.
			if (!"".equals(AndroidSystemUtils.InfomationText)) {
				mHandler.post(new Runnable() {
					public void run() {
						boolean mode = AppPrefernce.getInformationDisplayMode(

						infoContext);
						int date = AppPrefernce
								.getAlreadyReadInformationDate(infoContext);

						if (!mode
								&& date == AndroidSystemUtils.InfomationDate) {
							Log.v(LOG_TAG, date + " は既読です");
						} else {
							((TextView) infoText)
									.setText(AndroidSystemUtils.InfomationText);

							infoView.setVisibility(View.VISIBLE);
							infoTitle.setVisibility(View.VISIBLE);
							infoText.setVisibility(View.VISIBLE);
							// そしてフラグをさしかえる。
							AppPrefernce.setAlreadyReadInformationDate(
									infoContext,
									AndroidSystemUtils.InfomationDate);
						}
					}
				}); // handler
			}
		}
	}

	/**
	 * Hides the tapped view together with the title and text views, so the panel stays closed
	 * until it is shown again.
	 */
	public void pushInfoArea(View view) {
		view.setVisibility(View.GONE);
		infoTitle.setVisibility(View.GONE);
		infoText.setVisibility(View.GONE);
	}
}
