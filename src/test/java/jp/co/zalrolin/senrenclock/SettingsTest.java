/*
 * Robolectric tests for the settings list and the screens it opens. They check row order and
 * labels, and that the Twitter row is hidden for some costumes. They follow the first-start path
 * through character, costume and expression selection to the clock's drawing, the reading-time
 * list and its use by the clock's tick, and two toggles that save at once. Small helpers build a
 * screen, read a row label, wait for a grid to load, and read a row's check mark. setUp sets the
 * first-start flag, and tests that need the first-start path clear it again.
 */
package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.clipsLast;
import static jp.co.zalrolin.senrenclock.TestSupport.launch;
import static jp.co.zalrolin.senrenclock.TestSupport.nextStarted;
import static jp.co.zalrolin.senrenclock.TestSupport.played;
import static jp.co.zalrolin.senrenclock.TestSupport.setTime;
import static jp.co.zalrolin.senrenclock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TwitterOAuthWithBrowserActivity;
import jp.co.zalrolin.senrenclock.activity.menu.AboutActivity;
import jp.co.zalrolin.senrenclock.activity.menu.AlarmSettingActivity;
import jp.co.zalrolin.senrenclock.activity.menu.BackgroundSelectActivity;
import jp.co.zalrolin.senrenclock.activity.menu.BirthdaySettingActivity;
import jp.co.zalrolin.senrenclock.activity.menu.CharacterSelectActivity;
import jp.co.zalrolin.senrenclock.activity.menu.CostumeSelectActivity;
import jp.co.zalrolin.senrenclock.activity.menu.ExpressionSelectActivity;
import jp.co.zalrolin.senrenclock.activity.menu.InformationSettingActivity;
import jp.co.zalrolin.senrenclock.activity.menu.OmikujiRandomSettingActivity;
import jp.co.zalrolin.senrenclock.activity.menu.ReadingTimeSettingActivity;
import jp.co.zalrolin.senrenclock.activity.menu.SettingListActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.component.CharacterSurfaceView;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.BitmapSurfaceView.class)
public class SettingsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPrefernce.setFirstStartFlag(context, true);
    }

    /**
     * setup drives the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String rowLabel(ListView list, int position) {
        // The adapter's items are SettingListRow objects, and their label is what the row shows.
        return ((SettingListActivity.SettingListRow) list.getItemAtPosition(position)).label;
    }

    @Test
    public void settingListOpensEachScreenInRowOrderAndCloses() {
        // The screens are listed in row order, so row i opens screens[i] and shows labels[i].
        Class<?>[] screens = { CharacterSelectActivity.class, BackgroundSelectActivity.class,
                AlarmSettingActivity.class, BirthdaySettingActivity.class, ReadingTimeSettingActivity.class,
                TwitterOAuthWithBrowserActivity.class, OmikujiRandomSettingActivity.class,
                InformationSettingActivity.class, AboutActivity.class };
        String[] labels = context.getResources().getStringArray(R.array.setting_list_row_labels);
        SettingListActivity settings = open(SettingListActivity.class);
        ListView list = settings.findViewById(R.id.list_view);
        assertEquals(screens.length, list.getCount());

        for (int i = 0; i < screens.length; i++) {
            // With nine rows, i = 0 to 2 visits rows 6, 7 and 8, and i = 3 to 8 visits rows 0 to
            // 5. Row 5 is therefore clicked last.
            int row = (i + 6) % screens.length; // the Twitter row, which closes the list, last
            assertEquals(labels[row], rowLabel(list, row));
            // The click passes no view and id 0, so the screen decides only by position.
            list.performItemClick(null, row, 0);
            Intent started = nextStarted(settings);
            assertEquals(screens[row].getName(), started.getComponent().getClassName());
            if (screens[row] == TwitterOAuthWithBrowserActivity.class) {
                // TWEET_MODE must be sent as 0. The default of -1 shows whether the extra was
                // missing.
                assertEquals(0, started.getIntExtra(TwitterOAuthWithBrowserActivity.TWEET_MODE, -1));
                assertTrue(settings.isFinishing());
            } else {
                assertFalse(settings.isFinishing());
            }
        }

        SettingListActivity completed = open(SettingListActivity.class);
        // The title bar's right button and the back key below both close the list.
        completed.findViewById(R.id.title_bar_right_button).performClick();
        assertTrue(completed.isFinishing());
        SettingListActivity back = open(SettingListActivity.class);
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
    }

    @Test
    public void twitterRowIsHiddenForCostumeFourAndMurasamesThirdCostumeOnly() {
        String[] labels = context.getResources().getStringArray(R.array.setting_list_row_labels);
        // Each case is a character, a costume index and the expected row count. Mako's costume 2
        // keeps all nine rows. Rena's costume 3 and Murasame's costume 2 drop the Twitter row,
        // leaving eight.
        int[][] cases = { { CharacterFactory.CharacterType.MAKO, 2, 9 }, { CharacterFactory.CharacterType.RENA, 3, 8 },
                { CharacterFactory.CharacterType.MURASAME, 2, 8 } };
        for (int[] c : cases) {
            AppPrefernce.setCharacterImageType(context, c[0], c[1], 0);
            ListView list = open(SettingListActivity.class).findViewById(R.id.list_view);
            assertEquals(c[2], list.getCount());
            // Row 5 is the Twitter row only when it is shown. When it is hidden, the next label,
            // labels[6], moves up into row 5.
            assertEquals(labels[c[2] == 9 ? 5 : 6], rowLabel(list, 5));
            // The last row is labels[8] in both layouts, so a hidden row shifts only the rows
            // after it.
            assertEquals(labels[8], rowLabel(list, c[2] - 1));
        }
    }

    @Test
    public void firstStartOpensCharacterSelectionWithItsTitleButtonsHidden() {
        // With first start not done, the settings list starts character selection on its own, and
        // that screen hides both title buttons.
        AppPrefernce.setFirstStartFlag(context, false);
        SettingListActivity settings = open(SettingListActivity.class);
        CharacterSelectActivity select = launch(nextStarted(settings));
        assertEquals(View.GONE, select.findViewById(R.id.title_bar_left_button).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.title_bar_right_button).getVisibility());

        AppPrefernce.setFirstStartFlag(context, true);
        // Opened directly after first start, the same screen shows both buttons again.
        CharacterSelectActivity later = open(CharacterSelectActivity.class);
        assertEquals(View.VISIBLE, later.findViewById(R.id.title_bar_left_button).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.title_bar_right_button).getVisibility());
    }

    private static AdapterView<?> loadedGrid(Activity activity) {
        // Grids load asynchronously. Without this wait the count and click would meet an empty
        // grid.
        waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        AdapterView<?> grid = activity.findViewById(R.id.grid_view);
        assertNotNull(grid.getAdapter());
        return grid;
    }

    @Test
    public void characterCostumeAndExpressionChoiceIsSavedAndShownOnTheClock() {
        // First-start mode makes each choice go on to the next screen and, in the end, to the
        // clock.
        AppPrefernce.setFirstStartFlag(context, false);
        CharacterSelectActivity characters = open(CharacterSelectActivity.class);
        AdapterView<?> grid = loadedGrid(characters);
        assertEquals(4, grid.getCount());
        // The click position is the character type constant itself.
        grid.performItemClick(null, CharacterFactory.CharacterType.MAKO, 0);

        CostumeSelectActivity costumes = launch(nextStarted(characters));
        grid = loadedGrid(costumes);
        assertEquals(4, grid.getCount());
        grid.performItemClick(null, 2, 0);

        ExpressionSelectActivity expressions = launch(nextStarted(costumes));
        grid = loadedGrid(expressions);
        assertEquals(12, grid.getCount());
        grid.performItemClick(null, 5, 0);

        assertEquals(CharacterFactory.CharacterType.MAKO, AppPrefernce.getCharacterType(context));
        assertEquals(2, AppPrefernce.getCostumeType(context));
        assertEquals(5, AppPrefernce.getExpressionType(context));
        // Choosing an expression is what marks first start as done.
        assertTrue(AppPrefernce.getFirstStartFlag(context));
        Intent toMain = nextStarted(expressions);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = launch(toMain);
        Point size = TerminalUtils.getDisplayRealSize(main);
        Bitmap frame = TestSupport.showSurface((CharacterSurfaceView) main.findViewById(R.id.character_surface_view),
                size.x, size.y);
        // Character type 1 with index pair (2, 5) gives the drawable for costume 2, expression 5.
        int chosen = CharacterFactory.createCharacter(context, 1).findDrawableIdByTypeAndIndex(2, 5);
        // The pixel at (416, 560) of the chosen drawable must match the frame 100 pixels below the
        // display centre. This shows the clock draws that picture.
        assertEquals(android.graphics.BitmapFactory.decodeResource(context.getResources(), chosen).getPixel(416, 560),
                frame.getPixel(size.x / 2, size.y / 2 + 100));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mak1).getVisibility());
    }

    private static int checkLevel(ListView list, int row) {
        // The check image's level is 1 for the chosen row and 0 for the others.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.check_image_view)).getDrawable().getLevel();
    }

    @Test
    public void readingTimeIsPickedFromSixIntervalsAndUsedByTheClock() {
        AppPrefernce.setReadingTimeType(context, 2);
        ReadingTimeSettingActivity reading = open(ReadingTimeSettingActivity.class);
        ListView list = reading.findViewById(R.id.list_view);
        // The six child views are counted, which means all six rows are laid out without
        // scrolling.
        assertEquals(6, list.getChildCount());
        assertEquals(context.getString(R.string.reading_time_not_read_time),
                ((TextView) list.getChildAt(0).findViewById(R.id.row_title_label)).getText().toString());
        // Row 4 is the 15-minute interval, formatted from text_format_reading_time.
        assertEquals(context.getString(R.string.text_format_reading_time, 15),
                ((TextView) list.getChildAt(4).findViewById(R.id.row_title_label)).getText().toString());
        for (int row = 0; row < 6; row++) {
            // The stored type 2 marks row 2 when the screen opens.
            assertEquals(row == 2 ? 1 : 0, checkLevel(list, row));
        }

        // The click moves the check from row 2 to row 4 at once, before anything is saved.
        list.performItemClick(list.getChildAt(4), 4, 4);
        for (int row = 0; row < 6; row++) {
            assertEquals(row == 4 ? 1 : 0, checkLevel(list, row));
        }
        reading.findViewById(R.id.title_bar_right_button).performClick();
        // The choice is saved only by the title bar's right button, and it saves row 4 as the
        // 15-minute interval.
        assertEquals(MainActivity.ReadingTimeType.READ_EVERY_15_MINUTES, AppPrefernce.getReadingTimeType(context));

        // the clock opens at a minute that is not read, as the first tick tells it the time
        setTime(2026, 12, 12, 10, 7);
        MainActivity main = launch(nextStarted(reading));
        // From here on, clips last 100 as set through clipsLast, and played records the reading
        // voice.
        clipsLast(100);
        // At 10:10, which is not a quarter hour, nothing is read.
        main.timeUpdate(0, 10, 10);
        assertTrue(played.isEmpty());
        // At 10:15, which is a quarter hour, exactly one clip plays.
        main.timeUpdate(0, 10, 15);
        assertEquals(1, played.size());
    }

    @Test
    public void readingTimeTappedInAScrolledListIsShownAndSavedWhenScrolledOff() {
        AppPrefernce.setReadingTimeType(context, 2);
        ReadingTimeSettingActivity reading = open(ReadingTimeSettingActivity.class);
        ListView list = reading.findViewById(R.id.list_view);
        // The list is shortened so that scrolling leaves some rows off screen.
        TestSupport.shortenList(list);
        TestSupport.scrollList(list, 3);

        // With position 3 at the top, child 2 shows position 5, which is the position clicked
        // here.
        list.performItemClick(list.getChildAt(2), 5, 5);
        assertEquals(1, checkLevel(list, 2));
        // After scrolling back, no visible row is checked. The old check on position 2 was
        // cleared, and position 5 is off screen.
        TestSupport.scrollList(list, 0);
        for (int row = 0; row < list.getChildCount(); row++) {
            assertEquals(0, checkLevel(list, row));
        }

        reading.findViewById(R.id.title_bar_right_button).performClick();
        // Position 5 is saved as the 30-minute interval even though its row has scrolled out of
        // view.
        assertEquals(MainActivity.ReadingTimeType.READ_EVERY_30_MINUTES, AppPrefernce.getReadingTimeType(context));
    }

    @Test
    public void omikujiRandomAndInformationTogglesSaveAtOnceAndReopenAsSaved() {
        OmikujiRandomSettingActivity random = open(OmikujiRandomSettingActivity.class);
        ((ToggleButton) random.findViewById(R.id.alarm_toggle_button)).performClick();
        // The toggle saves on the click itself, with no confirm button.
        assertTrue(AppPrefernce.getOmikujiRandomSDCharacterMode(context));
        // A freshly opened screen shows the saved state on its toggle.
        assertTrue(((ToggleButton) open(OmikujiRandomSettingActivity.class).findViewById(R.id.alarm_toggle_button))
                .isChecked());

        InformationSettingActivity information = open(InformationSettingActivity.class);
        ((ToggleButton) information.findViewById(R.id.alarm_toggle_button)).performClick();
        assertTrue(AppPrefernce.getInformationDisplayMode(context));
        ToggleButton reopened = open(InformationSettingActivity.class).findViewById(R.id.alarm_toggle_button);
        assertTrue(reopened.isChecked());
        // Clicking again on the reopened screen saves the setting back to off.
        reopened.performClick();
        assertFalse(AppPrefernce.getInformationDisplayMode(context));
    }
}
