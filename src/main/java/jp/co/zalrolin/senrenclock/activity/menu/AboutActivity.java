/*
 * Loads the bundled about page into the WebView under a custom title bar. The left title button
 * and the back key both close the screen with the same slide-to-the-right transition.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;

/**
 * <p>
 * アプリの情報を表示する画面
 */
public class AboutActivity extends TitleBarSupportActivity {

    /** 表示するページ */
    private static final String ABOUT_PAGE_URL = "file:///android_asset/about.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // タイトルバーをカスタム
        enableCustomTitleBar(R.string.activity_title_about);
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // overridePendingTransition comes right after finish() so this pair of animations
                // replaces the default exit animation.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(ABOUT_PAGE_URL);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN closes the screen, so the ACTION_UP that follows goes to the
        // superclass. The search key is consumed and does nothing here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
