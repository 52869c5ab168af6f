/*
 * Runs the whole app under Robolectric. It resolves the launcher activity from the package, starts
 * it, and then follows each screen the previous one started: the main screen, then settings, then
 * three grid screens where entry 0 is tapped, ending on the clock screen. It prints the visible
 * view tree at each step. An InformationServerStub serving stubs/data/information.json is started
 * first, and the JVM's HTTP proxy properties are pointed at its port. It is stopped in finally
 * even if a step throws.
 */
package jp.co.zalrolin.senrenclock.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.TestSupport;
import jp.co.zalrolin.senrenclock.component.CharacterSurfaceView;
import jp.co.zalrolin.senrenclock.stubs.InformationServerStub;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app from its launcher activity in Robolectric, as a phone would, and prints each
 * screen that opens and what it shows. The information server stand-in answers on the port given
 * as http.proxyPort. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.BitmapSurfaceView.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Moves Robolectric's clock to the real wall-clock time, so code that reads SystemClock
        // starts from the present.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TestSupport.clipsLast(800);
        // The requested port comes from http.proxyPort, with "0" when the property is unset. The
        // property is then overwritten with the port the server reports.
        InformationServerStub information = new InformationServerStub(
                Integer.parseInt(System.getProperty("http.proxyPort", "0")), new File("stubs/data/information.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(information.port()));
        try {
            // The launcher activity is looked up through the package manager instead of being
            // named in code. The first match is used.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            launcher.setClassName(launcher.getPackage(), found.get(0).activityInfo.name);
            ActivityController<?> starting = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
            // The lifecycle is stepped by hand up to resume, and the first printout is taken
            // before the window is made visible.
            Activity splash = starting.create().start().postCreate(null).resume().get();
            show(splash);
            // the window shows and its frames run the splash animation to its end
            starting.visible();
            TestSupport.idle();

            // Each next screen is built from the intent the current one started.
            Activity main = TestSupport.launch(TestSupport.nextStarted(splash));
            show(main);
            Activity settings = TestSupport.launch(TestSupport.nextStarted(main));
            show(settings);
            Activity characters = TestSupport.launch(TestSupport.nextStarted(settings));
            Activity costumes = choose(characters, 0);
            Activity expressions = choose(costumes, 0);
            Activity clock = choose(expressions, 0);
            // The character surface is shown at the full display size, system bars included.
            Point size = TerminalUtils.getDisplayRealSize(clock);
            TestSupport.showSurface((CharacterSurfaceView) clock.findViewById(R.id.character_surface_view), size.x, size.y);
            // Printing waits for the information layout to turn visible, so the final printout
            // includes it.
            TestSupport.waitFor(() -> clock.findViewById(R.id.information_layout).getVisibility() == View.VISIBLE);
            show(clock);
        } finally {
            information.stop();
        }
    }

    /** Waits for the grid's thumbnails, prints the screen, and taps one entry. */
    private static Activity choose(Activity activity, int position) {
        // A progress bar that has gone GONE is taken to mean the grid is filled. The tap passes
        // the position as both position and id, and the activity the tap started is returned.
        TestSupport.waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        show(activity);
        AdapterView<?> grid = activity.findViewById(R.id.grid_view);
        System.out.println("  -> tap entry " + position);
        grid.performItemClick(null, position, position);
        return TestSupport.launch(TestSupport.nextStarted(activity));
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), activity);
    }

    private static void print(View view, Activity activity) {
        // Hidden views are skipped together with all their children. The decor view is printed
        // regardless of its visibility.
        if (view.getVisibility() != View.VISIBLE && view != activity.getWindow().getDecorView()) {
            return;
        }
        // An ID whose top byte is 0x7f belongs to the app's own resources and prints by entry
        // name; for example, 0x7f0a0012 >>> 24 is 0x7f. Framework and unset IDs fall back to the
        // class name.
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? activity.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + name + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A drawable created from a resource prints as @drawable/name. A non-positive id means
            // it was not, and its intrinsic size is printed instead.
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("  " + name + ": " + (id > 0 ? "@drawable/" + activity.getResources().getResourceEntryName(id)
                    : "picture " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                            + ((ImageView) view).getDrawable().getIntrinsicHeight()));
        } else if (view instanceof CharacterSurfaceView) {
            System.out.println("  " + name + ": character @drawable/" + activity.getResources()
                    .getResourceEntryName(((CharacterSurfaceView) view).getSelectedCharacterDrawId()));
        }
        // Children are visited depth-first in child order, so the output follows the layout from
        // top to bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
