/*
 * Plays a character's birthday greeting when the broadcast arrives on the month and day saved as
 * the birthday, unless the birthday settings screen is the top activity. onReceive stores the
 * context and compares today against the preferences. On a match it posts a notification that
 * opens MainActivity. Then readingTime fetches the character's birthday voice, and
 * audioPlaybackFromRawId starts a MediaPlayer with this receiver as completion listener.
 * onCompletion releases the player. A 20-second screen-bright wake lock follows the start of
 * playback.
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

import java.util.Calendar;
import java.util.List;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.menu.BirthdaySettingActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * お誕生日の適当なあいさつを音声で通知するクラス.
 *
 */
public class VoiceBirthdayNotificationReceiver extends BroadcastReceiver
												implements MediaPlayer.OnCompletionListener {

    
    /** コンテキスト. */
    private Context context;

    /** キャラクター */
    private jp.co.zalrolin.senrenclock.character.Character character = null;

    /** メディアプレイヤー.*/
     private MediaPlayer mediaPlayer;

	/**
	 * 
	 * コンストラクタ.
	 */
	public VoiceBirthdayNotificationReceiver () {

	}

	/**
	 * 
	 * {@inheritDoc}.
	 */
	public void onReceive (final Context context, final Intent intent) {
	  
        // Kept in a field because readingTime and audioPlaybackFromRawId take no context
        // parameter.
        this.context = context;
        
        boolean doneVoice = false;

        // お誕生日設定画面が起動しているか
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(3);
        // Only the first task's top activity is checked. An empty list gives a null name, which
        // does not match, so the greeting proceeds.
        String className = tasks.isEmpty() ? null : tasks.get(0).topActivity.getClassName();
        if (StringUtils.equals(className, BirthdaySettingActivity.class.getName())) {
            doneVoice = true; // お誕生日設定画面が出ている場合は、鳴らさない
        }

        if (!doneVoice) {
            // 本日の日付を取得
            Calendar cal = Calendar.getInstance();
            // The saved month is 1-based and Calendar.MONTH is 0-based, hence the subtraction
            // below. A saved birthday of month 3, day 15 matches when MONTH is 2 and DAY_OF_MONTH
            // is 15. The year is never compared.
            cal.setTimeInMillis(System.currentTimeMillis());

            // 本人設定のお誕生日と本日の月日チェック
            if (AppPrefernce.getBirthdayMonth(context) - 1 == cal.get(Calendar.MONTH)
                 && AppPrefernce.getBirthdayDay(context) == cal.get(Calendar.DAY_OF_MONTH)){
                // 通知用のNotificationオブジェクトを設定する
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                notificationIntent.setAction(Intent.ACTION_VIEW);
                // CLEAR_TOP brings back an existing MainActivity by closing the activities above
                // it, rather than adding a new instance.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 and no flags, the same as in VoiceAlarmNotificationReceiver. Both
                // therefore describe the same intent to MainActivity.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon)
                    .setTicker("ringing")
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("千恋時計")
                    .setContentText("お誕生日おめでとうございます")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
                    .build();

                // 通知をキャンセルする(全て)
                notificationManager.cancelAll();    // 一応すべてのキャンセル

                // cancelAll just above removes the app's other notifications. The app_name string
                // ID serves as the notification ID, which is the same ID the alarm receiver posts
                // under.
                notificationManager.notify(R.string.app_name, notification);

                readingTime();
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
                // The timed acquire releases the lock on its own after 20000 ms.
                wakeLock.acquire(20000);
            }
        }
	}

	/**
	 * 
	 * {@inheritDoc}.
	 */
    @Override
	public void onCompletion (final MediaPlayer mp) {
        // Unlike the alarm receiver's onCompletion, this one leaves the context field set and only
        // drops the player.
        mediaPlayer.release();
        mediaPlayer = null;
	}

    /**
     * お誕生日を祝う声を出す.
     */
    private void readingTime () {

        character = CharacterFactory.createCharacter(context, AppPrefernce.getCharacterType(context));
        // Each character supplies a single birthday voice, so there is no random or index-based
        // choice here.
        int rawId = character.getRawIdOfVoiceBirthday();
        audioPlaybackFromRawId(rawId);
    }

    /**
	 * 
	 * リソースを指定して音声ファイルの再生を行う.
	 * @param rawId 音声ファイルのリソースID
	 */
	private void audioPlaybackFromRawId (final int rawId) {
	     
		 // create prepares the player from the raw resource. Setting this receiver as the listener
		 // lets onCompletion release the player once the greeting ends.
		 mediaPlayer = MediaPlayer.create(context, rawId);
		 mediaPlayer.setOnCompletionListener(this);
		 mediaPlayer.start();
	}

}
