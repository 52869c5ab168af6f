/*
 * The screen is filled from the saved preferences: a date picker and an on/off toggle. The left
 * button, the complete button, the back key and each toggle change all call saveBirthday.
 * saveBirthday writes the preferences and then registers or cancels one repeating alarm through a
 * PendingIntent built the same way each time.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ToggleButton;

import java.util.Calendar;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.receiver.VoiceBirthdayNotificationReceiver;

/**
 * Birthday greeting settings. The flag and date are saved on every toggle and whenever the screen
 * is left; while the greeting is on, a daily alarm from the next midnight wakes
 * VoiceBirthdayNotificationReceiver, which compares the saved 1-based month with today's.
 */
public class BirthdaySettingActivity extends TitleBarSupportActivity {

    /**
     * お祝いのON/OFFボタン
     */
    private ToggleButton birthdayToggleButton;

    /**
     * 誕生日の指定エリア
     */
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_setting);

        enableCustomTitleBar(R.string.activity_title_alarm_birthday_setting);
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBirthday();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        enableTitleBerRightButton(R.string.title_bar_button_complete_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBirthday();
                // Unlike the left button and the back key, which only finish back to the menu, the
                // complete button also starts MainActivity.
                startActivity(new Intent(BirthdaySettingActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
        });

        // 誕生日の指定 (未設定なら今日)
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        // A stored year of 0 leaves the picker at its default. The stored month is 1-based and the
        // picker's is 0-based, so a saved 12 is passed as 11.
        if (AppPrefernce.getBirthdayYear(this) != 0) {
            datePicker.updateDate(AppPrefernce.getBirthdayYear(this), AppPrefernce.getBirthdayMonth(this) - 1,
                    AppPrefernce.getBirthdayDay(this));
        }

        // お祝いの有効・無効
        birthdayToggleButton = (ToggleButton) findViewById(R.id.birthday_setting_button);
        birthdayToggleButton.setChecked(AppPrefernce.getBirthdayAlarmFlag(this));
        // The listener is attached after setChecked, so restoring the saved state does not trigger
        // a save.
        birthdayToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBirthday();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                saveBirthday();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 誕生日を保存し、お祝いのアラームを登録または解除する
     */
    private void saveBirthday() {
        boolean flag = birthdayToggleButton.isChecked();
        // The month is saved 1-based, as the receiver compares it.
        AppPrefernce.setBirthdayParam(this, flag, datePicker.getYear(), datePicker.getMonth() + 1,
                datePicker.getDayOfMonth());

        // The preferences are written before the alarm changes, so any later broadcast reads the
        // new date and flag.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (flag) {
            // 次の0時から毎日確認する
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Example: at 08:00 the fields are zeroed to today's 00:00 and one day is added,
            // giving the coming midnight. Even at exactly 00:00:00 the first run is the next day.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            // AlarmManager cancels an earlier alarm with an equal PendingIntent before setting
            // this one, so repeated saves leave a single alarm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    getAlarmSender());
        } else {
            // cancel matches on an equal PendingIntent, so it has to be built with the same
            // receiver and request code as when the alarm was set.
            alarmManager.cancel(getAlarmSender());
        }
    }

    /**
     * PendingIntent の生成
     */
    private PendingIntent getAlarmSender() {
        // Request code 0, no flags, and an intent that names only the receiver class. Every call
        // therefore produces a matching PendingIntent for both setRepeating and cancel.
        Intent intent = new Intent(this, VoiceBirthdayNotificationReceiver.class);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }
}
