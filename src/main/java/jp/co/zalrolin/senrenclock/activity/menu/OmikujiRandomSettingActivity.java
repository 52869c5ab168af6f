/*
 * Settings screen with one toggle for the omikuji random SD character mode stored in AppPrefernce.
 * The toggle shows the saved value on entry, and each change is saved immediately, so both title
 * buttons only have to navigate away.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;

/**
 * <p>
 * おみくじのランダムSDキャラクター設定をする画面
 */
public class OmikujiRandomSettingActivity extends TitleBarSupportActivity {

    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    /** ランダムSDキャラクターのON/OFFをするトグルボタン */
    private ToggleButton toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omikuji_random_setting);

        // タイトルバーをカスタム
        enableCustomTitleBar(R.string.activity_title_omikuji_setting);
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        // Complete opens MainActivity rather than returning to the menu screen below.
        enableTitleBerRightButton(R.string.title_bar_button_complete_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メイン画面に戻る
                startActivity(new Intent(OmikujiRandomSettingActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
        });

        /** トグルボタンの初期状態を設定し、変更時に保存する */
        toggleButton = (ToggleButton) findViewById(R.id.alarm_toggle_button);
        // The stored value is applied before the listener exists, so the initial check does not
        // write the preference back.
        toggleButton.setChecked(AppPrefernce.getOmikujiRandomSDCharacterMode(this));
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The write happens on every toggle, so the setting holds however the screen is
                // left.
                AppPrefernce.setOmikujiRandomSDCharacterMode(OmikujiRandomSettingActivity.this, isChecked);
                buttonView.setChecked(isChecked);
            }
        });
    }
}
