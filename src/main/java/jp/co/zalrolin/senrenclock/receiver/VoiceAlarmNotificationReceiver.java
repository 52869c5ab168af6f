/*
 * Plays a character's alarm voice when the broadcast arrives, unless the alarm settings screen is
 * the top activity of the first running task. onReceive stores the context in a field, posts a
 * notification that opens MainActivity, then calls readingTime, which picks a voice resource ID
 * and passes it to audioPlaybackFromRawId to create and start a MediaPlayer. When playback ends,
 * onCompletion releases the player and clears the context. The context and player fields are the
 * state shared across these calls. A screen-bright wake lock is held for 20 seconds after playback
 * starts.
 */
package jp.co.zalrolin.senrenclock.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.menu.AlarmSettingActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * アラームのあいさつ通知を音声で行うReceiverクラス.
 *
 */
public class VoiceAlarmNotificationReceiver extends BroadcastReceiver
											implements MediaPlayer.OnCompletionListener {


	/** ログタグ */
    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    /** コンテキスト. */
    private Context context;

    /** キャラクター */
    private jp.co.zalrolin.senrenclock.character.Character character = null;

    /** メディアプレイヤー. */
     private MediaPlayer mediaPlayer;

    /** 現在の日時. */
    private Calendar calendar;

    /** rawIdsVoiceClockの割り振り */
    private int rawIdsVoiceClockIndex = 0;

     /** 時刻を読み上げる対応表 */
     private int[] rawIdsVoiceClock;

	/**
	 *
	 * コンストラクタ.
	 */
	public VoiceAlarmNotificationReceiver () {

	}

	/**
	 *
	 * {@inheritDoc}.
	 */
	public void onReceive (final Context context, final Intent intent) {

        // Must be set first because readingTime and audioPlaybackFromRawId read this field and
        // take no context parameter; onCompletion sets it back to null.
        this.context = context;

        boolean skipVoice = false;  // 本来は鳴る判定だが

        // アラーム設定画面起動しているか
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of the first returned task is compared. With no tasks the class
        // name is null, StringUtils.equals treats that as no match, and the voice still plays.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(3);
        String className = tasks.isEmpty() ? null : tasks.get(0).topActivity.getClassName();
        if (StringUtils.equals(className, AlarmSettingActivity.class.getName())) {
            skipVoice = true; // アラームセットしているのに勝手に鳴らない
        }

        if (!skipVoice) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_VIEW);
            // CLEAR_TOP closes activities above an existing MainActivity instead of stacking
            // another copy on top of them.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon)
                    .setTicker("ringing")
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("千恋時計")
                    .setContentText("Alarm is ringing")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
                    .build();

            // 通知をキャンセルする(全て)
            notificationManager.cancelAll();    // 一応すべてのキャンセル

            // cancelAll just above clears every notification the app has posted, so only this one
            // remains. The app_name string ID is used as the notification ID.
            notificationManager.notify(R.string.app_name, notification);
            // Playback starts before the wake lock is taken. It depends on the context field set
            // at the top of onReceive.
            readingTime();

            // スリープ解除
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
            // This is a timed acquire: the lock releases itself after 20000 ms, so no explicit
            // release call follows.
            wakeLock.acquire(20000);
        }

		Log.v(LOG_TAG, "VoiceAlarmNotificationReceiver : onCreate");

	}

	/**
	 *
	 * {@inheritDoc}.
	 */
    @Override
	public void onCompletion (final MediaPlayer mp) {

        // Called for the player created in audioPlaybackFromRawId. Releasing frees the player, and
        // nulling both fields drops the receiver's references to the player and the context.
        mediaPlayer.release();
        mediaPlayer = null;
        context = null;

	}

    /**
     * アラーム音声を再生する処理.
     */
    private void readingTime () {

        int rawId;
        // The character is rebuilt from the saved character type on every broadcast, so a changed
        // setting applies from the next alarm.
        character = CharacterFactory.createCharacter(context, AppPrefernce.getCharacterType(context));
        // With automatic voice on, one entry of the character's alarm voice array is chosen at
        // random; with 4 entries, nextInt(4) returns 0 to 3. Otherwise the saved voice type is
        // passed as an index to findVoiceAlarmRawIdByIndex.
        if (AppPrefernce.getAlarmAutomaticVoiceFlag(context) == true) {
            Random r = new Random();
            int index = r.nextInt(character.getRawIdsOfVoiceAlarm().length);
            rawId = character.getRawIdsOfVoiceAlarm()[index];
        } else {
            rawId = character.findVoiceAlarmRawIdByIndex(AppPrefernce.getAlarmVoiceType(context));
        }

        audioPlaybackFromRawId(rawId);

    }

	/**
	 *
	 * リソースを指定して音声ファイルの再生を行う.
	 * @param rawId 音声ファイルのリソースID
	 */
	private void audioPlaybackFromRawId (final int rawId) {

		 // create returns a player already prepared from the raw resource, so start can follow at
		 // once. Registering this receiver as the listener is what lets onCompletion release it.
		 mediaPlayer = MediaPlayer.create(context, rawId);
		 mediaPlayer.setOnCompletionListener(this);
		 mediaPlayer.start();

	}


}
