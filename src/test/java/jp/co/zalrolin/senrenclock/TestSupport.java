package jp.co.zalrolin.senrenclock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** What a phone gives the app and Robolectric does not: clip durations, a drawable surface, frames, the device path. */
public final class TestSupport {

    /** Raw ids of the clips the app created, in order. */
    public static final List<Integer> played = Collections.synchronizedList(new ArrayList<Integer>());

    private TestSupport() {
    }

    /** Every clip lasts {@code durationMs}; advancing the looper past it completes the clip. */
    public static void clipsLast(int durationMs) {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(rawIdOf(dataSource));
            return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        });
    }

    private static int rawIdOf(Object dataSource) {
        try {
            java.lang.reflect.Field field = dataSource.getClass().getDeclaredField("dataSource");
            field.setAccessible(true);
            String uri = (String) field.get(dataSource);
            return Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the phone's clock (app code reads it through System.currentTimeMillis). */
    public static void setTime(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, for work done on other threads. The wait is
     * counted in sleeps, because the clock this class reads is the phone's, which stands still.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int waited = 0; !condition.getAsBoolean(); waited += 10) {
            if (waited > 20000) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives a list room for three rows only, so that the others scroll out of it. */
    public static void shortenList(ListView list) {
        list.getLayoutParams().height = list.getChildAt(0).getHeight() * 3;
        list.requestLayout();
        advance(20);
    }

    /** Scrolls a list so that {@code position} is its first row, as a finger would. */
    public static void scrollList(ListView list, int position) {
        list.setSelection(position);
        advance(20);
    }

    /** Drives a view animation to its end as the display's frames would. */
    public static void finishAnimation(Animation animation) {
        assertNotNull(animation);
        long now = AnimationUtils.currentAnimationTimeMillis();
        Transformation transformation = new Transformation();
        animation.getTransformation(now, transformation);
        animation.getTransformation(now + animation.computeDurationHint() + 1, transformation);
    }

    /** The app reads /data/data/&lt;package&gt;/files/ as a device would; point it at this run's files dir. */
    public static void linkDeviceFiles(Context context) {
        File dir = new File("/data/data/" + context.getPackageName());
        File link = new File(dir, "files");
        try {
            dir.mkdirs();
            Files.deleteIfExists(link.toPath());
            Files.createSymbolicLink(link.toPath(), context.getFilesDir().toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the surface of a SurfaceView be created and drawn, as the window system does. */
    public static Bitmap showSurface(SurfaceView view, int width, int height) {
        BitmapSurfaceView shadow = Shadow.extract(view);
        shadow.holder.frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadow.holder.getCallbacks())) {
            callback.surfaceCreated(shadow.holder);
            callback.surfaceChanged(shadow.holder, PixelFormat.RGBA_8888, width, height);
        }
        return shadow.holder.frame;
    }

    /** A SurfaceView whose holder locks a bitmap-backed canvas. */
    @Implements(SurfaceView.class)
    public static class BitmapSurfaceView extends ShadowSurfaceView {
        final BitmapHolder holder = new BitmapHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        volatile Bitmap frame;

        @Override
        public synchronized Canvas lockCanvas() {
            return frame == null ? null : new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
