/*
 * Walks a first launch of the app under Robolectric: the splash screen ends, starts the clock and
 * finishes itself, the clock opens the settings list, and the settings list opens character
 * selection. Each step takes the intent the previous activity started and launches it. The test
 * gives no input between screens, so each screen on this path must start the next one by itself.
 */
package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.launch;
import static jp.co.zalrolin.senrenclock.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.SplashActivity;
import jp.co.zalrolin.senrenclock.activity.menu.CharacterSelectActivity;
import jp.co.zalrolin.senrenclock.activity.menu.SettingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.BitmapSurfaceView.class)
public class AppStartTest {

    @Test
    public void firstStartGoesFromSplashToMainThenSettingsAndCharacterSelection() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the splash animation has run to its end on the first frames
        assertEquals(View.GONE, splash.findViewById(R.id.splash).getVisibility());

        Intent toMain = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The flags are compared as an exact value, so any further flag the splash adds makes this
        // fail.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, toMain.getFlags());
        assertTrue(splash.isFinishing());

        MainActivity main = launch(toMain);
        SettingListActivity settings = launch(nextStarted(main));
        ListView list = settings.findViewById(R.id.list_view);
        // The settings list has nine rows; adding or removing a setting changes this count.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(settings.getString(R.string.activity_title_setting_list),
                ((TextView) settings.findViewById(R.id.title_bar_label)).getText().toString());

        Intent toCharacters = nextStarted(settings);
        // Only the class is checked here; launching it shows the character screen can be built
        // from the intent as it was sent.
        assertEquals(CharacterSelectActivity.class.getName(), toCharacters.getComponent().getClassName());
        launch(toCharacters);
    }
}
