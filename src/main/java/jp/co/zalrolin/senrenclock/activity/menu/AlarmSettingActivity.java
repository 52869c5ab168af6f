/*
 * Lets the user set a daily alarm time, turn the alarm on or off, and choose between automatic and
 * manual alarm voice, storing every choice through AppPrefernce. Turning the toggle on schedules a
 * repeating daily wake-up broadcast to VoiceAlarmNotificationReceiver at the time in the picker,
 * and turning it off cancels it. Leaving the screen by either title bar button or the back key
 * schedules the alarm again and saves the picker's hour and minute when the stored alarm flag is
 * on, so a time edited after switching the alarm on still takes effect. Scheduling and cancelling
 * both build their PendingIntent through one helper, so they refer to the same alarm.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.Calendar;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.receiver.VoiceAlarmNotificationReceiver;

public class AlarmSettingActivity extends TitleBarSupportActivity {

    /**
     * ログ出力用のタグ
     */
    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    /**
     * 音声アラーム選択ボタン
     */
    private Button vioceAlarmSelectionButton;

    /**
     * 自動アラームボタン
     */
    private ToggleButton alarmToggleButton;

    /**
     * 音声アラーム自動切り替えボタン
     */
    private ToggleButton automaticVoiceToggleButton;

    /**
     * 時間の指定エリア
     */
    private TimePicker timePicker;

    /**
     * ライフサイクルイベント「onCreate」
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        enableCustomTitleBar(R.string.activity_title_alarm_setting);
        // The left button returns to the previous screen with a slide-back animation. The complete
        // button instead opens MainActivity and closes with a push-down animation.
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // アラーム登録する
                if (AppPrefernce.getAlarmFlag(AlarmSettingActivity.this) == true) {
                    // Registering again replaces any alarm set earlier with the same
                    // PendingIntent, so only the picker's current time stays scheduled.
                    registerAlarm();
                    AppPrefernce.setAlarmHourAndMinute(
                            AlarmSettingActivity.this,
                            timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute()
                    );
                }
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        enableTitleBerRightButton(R.string.title_bar_button_complete_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // アラーム登録する
                if (AppPrefernce.getAlarmFlag(AlarmSettingActivity.this) == true) {
                    registerAlarm();
                    AppPrefernce.setAlarmHourAndMinute(
                            AlarmSettingActivity.this,
                            timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute()
                    );
                }

                startActivity(new Intent(AlarmSettingActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
        });

        {
            // 自動アラーム有効
            alarmToggleButton = (ToggleButton)findViewById(R.id.alarm_toggle_button);
            // The state is set before the listener is attached, so setup does not run the
            // listener. The listener reads timePicker, which is only assigned further down.
            alarmToggleButton.setChecked(AppPrefernce.getAlarmFlag(this));
            alarmToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is saved first because the exit paths read it back from
                    // preferences, not from the toggle.
                    AppPrefernce.setAlarmFlag(AlarmSettingActivity.this, isChecked);
                    buttonView.setChecked(isChecked);

                    // アラームの登録及び解除
                    if (isChecked == true) {
                        registerAlarm();
                        AppPrefernce.setAlarmHourAndMinute(
                                AlarmSettingActivity.this,
                                timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute()
                        );
                    } else {
                        // Cancelling leaves the saved hour and minute untouched.
                        unregisterAlarm();
                    }
                }
            });
        }

        {
            // 音声アラーム自動切り替え
            automaticVoiceToggleButton = (ToggleButton)findViewById(R.id.automatic_voice_toggle_button);
            automaticVoiceToggleButton.setChecked(AppPrefernce.getAlarmAutomaticVoiceFlag(this));
            automaticVoiceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPrefernce.setAlarmAutomaticVoiceFlag(AlarmSettingActivity.this, isChecked);
                    buttonView.setChecked(isChecked);
                    // The selection button is usable only while automatic switching is off. An
                    // alpha of 122 out of 255 dims it to about half opacity as a visual cue.
                    vioceAlarmSelectionButton.setEnabled(!isChecked);
                    if (isChecked == true) {
                        vioceAlarmSelectionButton.getBackground().setAlpha(122);
                    } else {
                        vioceAlarmSelectionButton.getBackground().setAlpha(255);
                    }
                }
            });
        }

        {
            // 音声アラーム選択ボタン
            vioceAlarmSelectionButton = (Button)findViewById(R.id.vioce_alarm_selection_button);
            // Applies the same enabled state and alpha as the automatic-voice listener, taken from
            // the stored flag so the screen opens consistent with it.
            boolean flag = AppPrefernce.getAlarmAutomaticVoiceFlag(this);
            if (flag == true) {
                vioceAlarmSelectionButton.getBackground().setAlpha(122);
            } else {
                vioceAlarmSelectionButton.getBackground().setAlpha(255);
            }
            vioceAlarmSelectionButton.setEnabled(!flag);
        }

        {
            // 時間の指定
            timePicker = (TimePicker)findViewById(R.id.time_picker);
            // In 24-hour mode the picker's hour runs from 0 to 23, matching the
            // Calendar.HOUR_OF_DAY field used when scheduling.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(AppPrefernce.getAlarmHour(this));
            timePicker.setCurrentMinute(AppPrefernce.getAlarmMinute(this));
        }
    }

    /**
     * バックキーイベントの処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled. The matching ACTION_UP and other keys go to the default
        // handling.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
            if ( event.getAction() == KeyEvent.ACTION_DOWN ){

                // アラーム登録する
                if (AppPrefernce.getAlarmFlag(this) == true) {
                    registerAlarm();
                    AppPrefernce.setAlarmHourAndMinute(
                            this,
                            timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute()
                    );
                }

                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            }
        }else if ( event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ) {
            // The search key is consumed and ignored.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 音声アラーム選択ボタン押下
     * @param view
     */
    public void pushVoiceAlarmSelection(View view) {
        // The voice selection screen is opened without finishing this one, so this screen is
        // returned to when that one closes.
        startActivity(new Intent(this, AlarmVoiceSelectionActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * アラームの登録
     */
    private void registerAlarm() {

        // Builds today's date at the picked hour and minute, with seconds and milliseconds zeroed
        // so the alarm fires on the minute.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // 今日の指定時刻を過ぎていれば翌日から開始する
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            // Example: at 07:30 with 07:00 picked, 07:00 today is not in the future, so the first
            // alarm is 07:00 tomorrow. With 08:00 picked it stays at 08:00 today. Because the test
            // is <=, a time exactly equal to now also moves to tomorrow.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        Log.d("Calendar", cal.toString());
        Log.d("Calendar", "hour = " + timePicker.getCurrentHour() + "  minute" + timePicker.getCurrentMinute());

        PendingIntent sender = getAlarmSender();
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device. INTERVAL_DAY repeats the alarm
        // every 24 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }

    /**
     * アラームの解除
     */
    private void unregisterAlarm() {
        PendingIntent sender = getAlarmSender();
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // The PendingIntent from getAlarmSender matches the one that was registered, so cancel
        // removes that alarm.
        alarmManager.cancel(sender);
    }

    /**
     * PendingIntent の生成
     * @return PendingIntent の生成
     */
    private PendingIntent getAlarmSender() {
        Intent intent = new Intent(this, VoiceAlarmNotificationReceiver.class);
        // Request code 0, no flags and an intent naming only the receiver class give a matching
        // PendingIntent on every call. This is what lets unregisterAlarm cancel what registerAlarm
        // set, and lets a new registration replace the old one.
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }
}
