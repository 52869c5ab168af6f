/*
 * Tests the clock screen under Robolectric: what its surface draws, the spoken time, touches and
 * flings on the character, the digital clock, the back key, the battery readout and the menu
 * button. As these tests use TestSupport, played lists the clips started so far and each clip
 * lasts clipsLast milliseconds of the clock that advance moves, so a sequence can be stepped one
 * clip at a time. Character and background are checked by comparing pixels of the drawn frame with
 * pixels decoded from the same drawables.
 */
package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.advance;
import static jp.co.zalrolin.senrenclock.TestSupport.clipsLast;
import static jp.co.zalrolin.senrenclock.TestSupport.nextStarted;
import static jp.co.zalrolin.senrenclock.TestSupport.played;
import static jp.co.zalrolin.senrenclock.TestSupport.setTime;
import static jp.co.zalrolin.senrenclock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.menu.SettingListActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.component.CharacterSurfaceView;
import jp.co.zalrolin.senrenclock.component.DigitalClock;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.BitmapSurfaceView.class)
public class MainActivityTest {

    /**
     * Clip length in ms of the advanced clock; tests step through voice sequences in multiples of
     * it.
     */
    private static final int CLIP = 500;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPrefernce.setFirstStartFlag(context, true);
        // Set before each test so every sequence steps in 500 ms clips unless a test changes it.
        clipsLast(CLIP);
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Gives the character surface the display's real size and returns the bitmap it draws into;
     * tests sample the same bitmap again after later drawing.
     */
    private Bitmap showSurface(MainActivity main) {
        CharacterSurfaceView view = main.findViewById(R.id.character_surface_view);
        android.graphics.Point size = TerminalUtils.getDisplayRealSize(main);
        return TestSupport.showSurface(view, size.x, size.y);
    }

    /** The colour a character image shows in the middle of the screen. */
    private static int characterColor(Bitmap frame) {
        // Sampled 100 pixels below the centre, a point inside the character image.
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2 + 100);
    }

    private int colorOf(int drawableId, int x, int y) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId).getPixel(x, y);
    }

    /**
     * Returns pixel (416, 560) of the drawable for this character, costume and expression, the
     * image point the tests compare with characterColor.
     */
    private int expressionColor(int character, int costume, int expression) {
        return colorOf(CharacterFactory.createCharacter(context, character)
                .findDrawableIdByTypeAndIndex(costume, expression), 416, 560);
    }

    @Test
    public void surfaceShowsSavedCharacterOverSavedBackgroundAndClockShowsTime() {
        setTime(2026, 12, 12, 15, 47);
        // Character, costume, expression and background are stored before the activity is built,
        // so the first frame must come from storage.
        AppPrefernce.setCharacterImageType(context, CharacterFactory.CharacterType.MAKO, 2, 3);
        AppPrefernce.setBackgroundType(context, 4);

        MainActivity main = startMain();
        Bitmap frame = showSurface(main);

        assertEquals(expressionColor(CharacterFactory.CharacterType.MAKO, 2, 3), characterColor(frame));
        // Four pixels from the left edge lies outside the character, so it shows the background.
        assertEquals(colorOf(R.drawable.haikei04_ryokan, 0, 0), frame.getPixel(4, frame.getHeight() / 2));
        assertEquals("15:47", ((TextView) main.findViewById(R.id.digital_clock)).getText().toString());
        // The calendar line is the clock layout's second child; only its day part is checked.
        TextView calendar = (TextView) ((ViewGroup) main.findViewById(R.id.clock_linear_layout)).getChildAt(1);
        assertTrue(calendar.getText().toString().contains("12月12日"));
        // The touch-part views follow the stored character: MAKO's are shown and the default
        // character's hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mak1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.yos1).getVisibility());
    }

    /**
     * Raw resource id for a clip name, 0 when there is none.
     */
    private static int raw(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "raw", RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void clockTapReadsTheTimeClipByClipAndIgnoresTapsMeanwhile() {
        setTime(2026, 12, 12, 15, 47);
        MainActivity main = startMain();
        View clock = main.findViewById(R.id.clock_linear_layout);

        clock.performClick();
        // The second click comes while the first clip plays and is ignored, so only one clip has
        // started.
        clock.performClick();
        assertEquals(Arrays.asList(raw("yos_watch_02")), played);
        // Four more clip lengths let the other four clips play one after another.
        for (int i = 0; i < 4; i++) {
            advance(CLIP);
        }
        // PM, 3 o'clock, forty, seven, closing word
        assertEquals(Arrays.asList(raw("yos_watch_02"), raw("yos_watch_06"), raw("yos_watch_19"),
                raw("yos_watch_28"), raw("yos_watch_03")), played);
        // Once the last clip has ended a new click starts another reading, giving six clips in
        // all.
        advance(CLIP);
        clock.performClick();
        assertEquals(6, played.size());
    }

    @Test
    public void minuteChangeReadsTheTimeOnTheSavedIntervalButNeverOverAPlayingClip() {
        AppPrefernce.setReadingTimeType(context, MainActivity.ReadingTimeType.READ_EVERY_5_MINUTES);
        setTime(2026, 12, 12, 10, 44);
        MainActivity main = startMain();
        showSurface(main);
        // Reading every five minutes, nothing is played on start at 10:44.
        assertTrue(played.isEmpty());

        // One minute on it is 10:45, a multiple of five, so the reading begins.
        advance(60_000);
        assertEquals(Arrays.asList(raw("yos_watch_01")), played);
        advance(10 * CLIP);
        // 10:45 AM: AM, 10 o'clock, forty, five, closing word
        assertEquals(Arrays.asList(raw("yos_watch_01"), raw("yos_watch_13"), raw("yos_watch_19"),
                raw("yos_watch_26"), raw("yos_watch_03")), played);

        // Clips now last ten minutes; the head touch starts one, and the 10:50 change that falls
        // inside it reads nothing.
        clipsLast(10 * 60_000);
        main.onTouchHead(null);
        advance(5 * 60_000);
        assertEquals(Arrays.asList(raw("yos_touch_1")), played);
    }

    @Test
    public void readingIntervalsFollowTheMinute() {
        setTime(2026, 12, 12, 10, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Index is the stored reading type, value its interval in minutes; 0 means never read.
        int[] everyMinutes = { 0, 1, 5, 10, 15, 30 };
        for (int type = 0; type < everyMinutes.length; type++) {
            AppPrefernce.setReadingTimeType(context, type);
            // Pause and resume so the activity picks up the newly stored type.
            controller.pause().resume();
            for (int minute = 0; minute < 60; minute++) {
                clipsLast(10);
                // timeUpdate is called directly for AM, hour 10 and each minute; with 10 ms clips
                // every clip ends within the 100 ms advance before the next minute.
                controller.get().timeUpdate(0, 10, minute);
                // Expected only when an interval is set and divides the minute: with ten minutes,
                // minute 20 reads and minute 25 does not.
                boolean read = everyMinutes[type] != 0 && minute % everyMinutes[type] == 0;
                assertEquals("type " + type + " minute " + minute, read, !played.isEmpty());
                advance(100);
            }
        }
    }

    @Test
    public void touchPlaysThatPartsVoiceAndShowsTheTouchImageUntilItEnds() {
        MainActivity main = startMain();
        Bitmap frame = showSurface(main);

        // The chest part plays touch clip 3 and shows touch image 2 of costume 0 until the clip
        // ends.
        main.findViewById(R.id.yos1_chest).performClick();

        assertEquals(Arrays.asList(raw("yos_touch_3")), played);
        int touchImage = CharacterFactory.createCharacter(context, 0).findTouchDrawableIdByTypeAndIndex(0, 2);
        assertEquals(colorOf(touchImage, 416, 560), characterColor(frame));
        advance(CLIP);
        // After one clip length the normal first expression is back.
        assertEquals(expressionColor(0, 0, 0), characterColor(frame));
    }

    private static void fling(View view, float fromX, float toX) {
        // DOWN, a MOVE halfway and UP 20 ms apart along y 900, quick enough for the gesture view
        // to take it as a fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 900, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 900, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 900, 0));
    }

    /** Runs the display clock until the cross-fade thread has drawn its last frame and ended. */
    private static void fadeOut(CharacterSurfaceView surface) throws InterruptedException {
        // The clock is advanced in 50 ms steps until the surface reports no fade; then each thread
        // with CharacterSurfaceView in its stack is joined, so its last frame is in the bitmap
        // before sampling.
        waitFor(() -> {
            advance(50);
            return !surface.isFade();
        });
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(CharacterSurfaceView.class.getName())) {
                    thread.getKey().join(5000);
                }
            }
        }
    }

    @Test
    public void flingCrossFadesToTheNextOrPreviousExpressionWithinBounds() throws InterruptedException {
        MainActivity main = startMain();
        Bitmap frame = showSurface(main);
        CharacterSurfaceView surface = main.findViewById(R.id.character_surface_view);
        View gestures = main.findViewById(R.id.gesture_detectio_view);

        // A right-to-left fling moves from expression 0 to 1, stored at once while the fade is
        // still running.
        fling(gestures, 900, 100);
        assertTrue(surface.isFade());
        assertEquals(1, AppPrefernce.getExpressionType(context));
        fadeOut(surface);
        assertEquals(expressionColor(0, 0, 1), characterColor(frame));

        // A left-to-right fling goes back to 0; another from 0 starts no fade and keeps 0, so 0 is
        // the lower bound.
        fling(gestures, 100, 900);
        fadeOut(surface);
        assertEquals(0, AppPrefernce.getExpressionType(context));
        fling(gestures, 100, 900);
        assertFalse(surface.isFade());
        assertEquals(0, AppPrefernce.getExpressionType(context));
        assertEquals(expressionColor(0, 0, 0), characterColor(frame));
    }

    @Test
    public void surfaceLostMidFadeEndsTheFadeAndFlingsCrossFadeWhenItReturns() throws InterruptedException {
        MainActivity main = startMain();
        showSurface(main);
        CharacterSurfaceView surface = main.findViewById(R.id.character_surface_view);
        View gestures = main.findViewById(R.id.gesture_detectio_view);
        fling(gestures, 900, 100);
        assertTrue(surface.isFade());
        // Destroying the surface mid-fade ends the fade at once.
        surface.surfaceDestroyed(surface.getHolder());
        assertFalse(surface.isFade());

        Bitmap frame = showSurface(main);
        fling(gestures, 900, 100);
        assertTrue(surface.isFade());
        fadeOut(surface);
        // Expression 2: the cut-off fade had already stored 1, and the next fling moves on from
        // there.
        assertEquals(expressionColor(0, 0, 2), characterColor(frame));
    }

    @Test
    public void clockShowsANewFormatFromTheNextTick() {
        setTime(2026, 12, 12, 15, 47);
        DigitalClock clock = startMain().findViewById(R.id.digital_clock);
        clock.setFormat("HH:mm:ss");
        // The new format shows from the next one-second tick; only the tens digit of the seconds
        // is checked.
        advance(1000);
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("15:47:0\\d"));
    }

    @Test
    public void backPlaysTheEndVoiceAndFinishes() {
        MainActivity main = startMain();
        // Only a DOWN event is sent; it alone plays the end clip and finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(raw("yos_end")), played);
        assertTrue(main.isFinishing());
    }

    private static void battery(MainActivity main, int level, int scale) {
        // Sends a battery change with level and scale, then idles so the receiver has run before
        // the caller checks the views.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        main.sendBroadcast(intent);
        TestSupport.idle();
    }

    @Test
    public void batteryBroadcastSetsTheIconAndPercentWithinBounds() {
        MainActivity main = startMain();
        ImageView icon = main.findViewById(R.id.battery_view);
        TextView text = main.findViewById(R.id.battery_text);
        // Each row is level, scale and expected icon: 47/100 shows 47% with icon 03, 5/100 icon
        // 00, and 120/100 is held to 100% with icon 09.
        int[][] cases = { { 47, 100, R.drawable.icon_batt03 }, { 5, 100, R.drawable.icon_batt00 },
                { 120, 100, R.drawable.icon_batt09 } };
        String[] shown = { "47%", "5%", "100%" };
        for (int i = 0; i < cases.length; i++) {
            battery(main, cases[i][0], cases[i][1]);
            assertEquals(cases[i][2], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(shown[i], text.getText().toString());
        }
    }

    @Test
    public void batteryIsFollowedOnlyWhileTheClockIsInFront() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView text = main.findViewById(R.id.battery_text);
        battery(main, 47, 100);
        // While paused a 30% broadcast leaves 47% shown; after resume the readout follows again.
        controller.pause();
        battery(main, 30, 100);
        assertEquals("47%", text.getText().toString());
        controller.resume();
        battery(main, 20, 100);
        assertEquals("20%", text.getText().toString());
    }

    @Test
    public void menuButtonSavesTheClockSnapshotAndOpensSettings() {
        MainActivity main = startMain();
        main.pushMenuButton(main.findViewById(R.id.imgbtn_id));

        File snapshot = new File(context.getFilesDir(), "clock_view_image.png");
        // Pushing the menu button writes the snapshot before settings open, and it is as wide as
        // the screen layout.
        Bitmap saved = BitmapFactory.decodeFile(snapshot.getPath());
        assertNotNull(saved);
        assertEquals(main.findViewById(R.id.screen_layout).getWidth(), saved.getWidth());
        assertEquals(SettingListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
