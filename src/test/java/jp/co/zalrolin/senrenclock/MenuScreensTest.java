/*
 * Robolectric tests for three menu screens: background selection, birthday setting and the about
 * page. They check what each screen saves and what the clock then shows. setUp runs before each
 * test and gets the application context, sets the first-start flag and links device files through
 * TestSupport. A screen is built with Robolectric. The intent it starts next is taken with
 * nextStarted and launched with launch, so a screen's hand-off to the clock can be checked on the
 * pixels its surface view draws. Both gallery tests go through pickFromGallery, which follows the
 * clock's image button to the picker intent and feeds back a gallery result.
 */
package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.launch;
import static jp.co.zalrolin.senrenclock.TestSupport.nextStarted;
import static jp.co.zalrolin.senrenclock.TestSupport.setTime;
import static jp.co.zalrolin.senrenclock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.menu.AboutActivity;
import jp.co.zalrolin.senrenclock.activity.menu.BackgroundSelectActivity;
import jp.co.zalrolin.senrenclock.activity.menu.BirthdaySettingActivity;
import jp.co.zalrolin.senrenclock.component.CharacterSurfaceView;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.receiver.VoiceBirthdayNotificationReceiver;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow is installed for every test here. backgroundShownBy depends on
 * TestSupport.showSurface returning a frame as a Bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.BitmapSurfaceView.class)
public class MenuScreensTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // SettingsTest shows that with this flag false, the settings list starts character
        // selection at once. Setting it true keeps the screens built here on their normal path.
        AppPrefernce.setFirstStartFlag(context, true);
        TestSupport.linkDeviceFiles(context);
    }

    /** The clock's background colour at the left edge of the screen. */
    private static int backgroundShownBy(MainActivity main) {
        // The frame is rendered at the device's real display size, so the sample point scales with
        // it.
        Point size = TerminalUtils.getDisplayRealSize(main);
        Bitmap frame = TestSupport.showSurface((CharacterSurfaceView) main.findViewById(R.id.character_surface_view),
                size.x, size.y);
        // The sample is taken at x = 2 on the middle row, for example (2, 960) on a 1080x1920
        // display. The callers compare it with a background's own colour.
        return frame.getPixel(2, size.y / 2);
    }

    @Test
    public void builtInBackgroundIsSavedAndShownByTheClock() {
        // Gallery mode is set first so the test can prove that picking a built-in background
        // clears it.
        AppPrefernce.setBackgroundGalleryModeFlag(context, true);
        // This flag is static, so it is reset here. With it false, the screen shows its built-in
        // grid instead of starting the gallery pick that pickFromGallery's route triggers.
        BackgroundSelectActivity.OpenGalleryMode = false;
        BackgroundSelectActivity select = Robolectric.buildActivity(BackgroundSelectActivity.class).setup().get();
        // The grid fills asynchronously. waitFor polls until the progress bar is gone, because
        // counting earlier would see an empty adapter.
        waitFor(() -> select.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        AdapterView<?> grid = select.findViewById(R.id.grid_view);
        assertEquals(6, grid.getCount());

        // Clicking position 3 must store background type 3: the position becomes the type
        // unchanged.
        grid.performItemClick(null, 3, 3);

        assertEquals(3, AppPrefernce.getBackgroundType(context));
        assertFalse(AppPrefernce.getBackgroundGalleryModeFlag(context));
        Intent toMain = nextStarted(select);
        // Comparing the whole flag word means no other flag may be set besides NEW_TASK and
        // CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, toMain.getFlags());
        // The expected colour is the top-left pixel of haikei03_keidai. It is compared with the
        // clock's left-edge sample after the launch.
        int haikei03 = BitmapFactory.decodeResource(context.getResources(), R.drawable.haikei03_keidai).getPixel(0, 0);
        assertEquals(haikei03, backgroundShownBy(launch(toMain)));
    }

    private File picture(String name, int color) throws IOException {
        // The picture is 900x1200 and filled with one colour, so any crop or scale the screen
        // applies still leaves that colour. Only JPEG rounding can shift it, which the colour
        // checks allow for.
        Bitmap photo = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG colour as close to the original as the format allows.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Opens background selection from the clock's image button and plays the gallery's answer. */
    private BackgroundSelectActivity pickFromGallery(int resultCode, Uri picked) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clock's image button starts background selection. That screen in turn starts a
        // gallery pick straight away, which is the next intent read below.
        main.pushImageButton(main.findViewById(R.id.imgbtn_id2));
        BackgroundSelectActivity select = launch(nextStarted(main));
        Intent pick = nextStarted(select);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A null Uri sends a null result intent, which the cancel test uses. Otherwise the chosen
        // file comes back as the intent's data.
        shadowOf(select).receiveResult(pick, resultCode, picked == null ? null : new Intent().setData(picked));
        return select;
    }

    @Test
    public void galleryPictureBecomesTheBackgroundCroppedToTheDisplay() throws IOException {
        // In 0xFF3366CC the red channel is 0x33, green 0x66 and blue 0xCC. The checks at the end
        // read red and blue.
        BackgroundSelectActivity select = pickFromGallery(Activity.RESULT_OK, Uri.fromFile(picture("pick.jpg", 0xFF3366CC)));

        // The saved picture must match the real display size exactly. The 3:4 source is therefore
        // resized or cropped to the display before it is written.
        Bitmap saved = BitmapFactory.decodeFile(new File(context.getFilesDir(), "gallery_background.png").getPath());
        Point display = TerminalUtils.getDisplayRealSize(context);
        assertEquals(display.x, saved.getWidth());
        assertEquals(display.y, saved.getHeight());
        assertTrue(AppPrefernce.getBackgroundGalleryModeFlag(context));
        MainActivity main = launch(nextStarted(select));
        int shown = backgroundShownBy(main);
        // (shown >> 16) & 0xff extracts red, so 0xFF3366CC gives 0x33. The delta of 3 absorbs JPEG
        // and scaling drift.
        assertEquals(0x33, (shown >> 16) & 0xff, 3);
        assertEquals(0xCC, shown & 0xff, 3);
    }

    @Test
    public void unreadableGalleryPictureIsRefusedAndACancelledPickCloses() throws IOException {
        File text = new File(context.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // Text bytes under a file Uri make a pick that the screen cannot decode as a picture.
            out.write("not a picture".getBytes());
        }
        BackgroundSelectActivity select = pickFromGallery(Activity.RESULT_OK, Uri.fromFile(text));
        // The refusal is seen only through the toast. Gallery mode stays off, no background file
        // is written, and the screen stays open.
        assertEquals(context.getString(R.string.toast_gallery_invalid_image), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefernce.getBackgroundGalleryModeFlag(context));
        assertFalse(new File(context.getFilesDir(), "gallery_background.png").exists());
        assertFalse(select.isFinishing());

        // A cancelled pick closes the selection screen.
        assertTrue(pickFromGallery(Activity.RESULT_CANCELED, null).isFinishing());
    }

    @Test
    public void birthdayIsSavedWithItsOneBasedMonthAndItsDailyAlarmFollowsTheToggle() {
        // setTime takes a one-based month, so 12 here is the December that DatePicker reports as
        // 11.
        setTime(2026, 12, 12, 15, 0);
        BirthdaySettingActivity birthday = Robolectric.buildActivity(BirthdaySettingActivity.class).setup().get();
        DatePicker picker = birthday.findViewById(R.id.date_picker);
        assertEquals(2026, picker.getYear());
        assertEquals(11, picker.getMonth());
        assertEquals(12, picker.getDayOfMonth());

        // Calendar.APRIL is 3, and the screen must save it as 4.
        picker.updateDate(1990, Calendar.APRIL, 5);
        ((ToggleButton) birthday.findViewById(R.id.birthday_setting_button)).performClick();

        // The toggle click both turns the alarm flag on and stores the date from the picker.
        assertTrue(AppPrefernce.getBirthdayAlarmFlag(context));
        assertEquals(1990, AppPrefernce.getBirthdayYear(context));
        assertEquals(4, AppPrefernce.getBirthdayMonth(context));
        assertEquals(5, AppPrefernce.getBirthdayDay(context));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // A cleared Calendar set to 13 December gives 00:00:00.000 in the default zone. That is
        // the first midnight after the 15:00 set above, where the daily repeat starts.
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(2026, Calendar.DECEMBER, 13);
        assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime);
        // The alarm's PendingIntent must target the birthday voice receiver by class name.
        assertEquals(VoiceBirthdayNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The back key saves the changed date as well: May, Calendar value 4, is stored as 5.
        picker.updateDate(1990, Calendar.MAY, 6);
        birthday.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(birthday.isFinishing());
        assertEquals(5, AppPrefernce.getBirthdayMonth(context));

        // A fresh screen reads the saved date back into the picker, turning the stored 5 into
        // Calendar.MAY.
        BirthdaySettingActivity reopened = Robolectric.buildActivity(BirthdaySettingActivity.class).setup().get();
        picker = reopened.findViewById(R.id.date_picker);
        assertEquals(Calendar.MAY, picker.getMonth());
        assertEquals(6, picker.getDayOfMonth());
        ((ToggleButton) reopened.findViewById(R.id.birthday_setting_button)).performClick();
        // A second toggle click turns the flag off and cancels the alarm, so none is left
        // scheduled.
        assertFalse(AppPrefernce.getBirthdayAlarmFlag(context));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aboutPageLoadsFromTheAssets() throws IOException {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The WebView's shadow records the last URL it was asked to load.
        String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/about.html", url);
        try (InputStream page = context.getAssets().open("about.html")) {
            // The page is read as UTF-8 so the app-name string is matched in its own characters.
            String html = new String(page.readAllBytes(), "UTF-8");
            assertTrue(html.contains(context.getString(R.string.app_name)));
        }
    }
}
