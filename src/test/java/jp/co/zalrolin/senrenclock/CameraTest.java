/*
 * Drives the camera screen under Robolectric with a shadow camera whose shot is a JPEG the test
 * builds. The tests follow a tap on the preview through autofocus, saving and media registration
 * to the clock drawing the photo as its background. Pictures are solid blue with a green quarter
 * and red bands on the sides the crop should remove, so results are checked by sampling a few
 * pixels with assertNear's JPEG tolerance. Other tests cover a failed focus, reopening after a
 * pause, an unwritable photo folder, the gallery button, a device without a camera, and the crop
 * and EXIF turn of saveToFile called directly. PictureCamera.picture is static state shared
 * between a test and the shadow, so each test that takes a shot sets it first.
 */
package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.launch;
import static jp.co.zalrolin.senrenclock.TestSupport.nextStarted;
import static jp.co.zalrolin.senrenclock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.zalrolin.senrenclock.activity.CameraActivity;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.menu.BackgroundSelectActivity;
import jp.co.zalrolin.senrenclock.component.CharacterImageView;
import jp.co.zalrolin.senrenclock.component.CharacterSurfaceView;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestSupport.BitmapSurfaceView.class, CameraTest.PictureCamera.class })
public class CameraTest {

    // Each pair of these colours differs by far more than assertNear's tolerance of 24 in at least
    // one channel, so JPEG loss cannot make one pass for another.
    private static final int BLUE = 0xFF2050E0;
    private static final int GREEN = 0xFF20C040;
    private static final int RED = 0xFFE02020;

    /** The device camera: its shot is a JPEG the test made. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static because Robolectric, not the test, creates the shadow instance; it is read at the
         * moment the shutter fires.
         */
        static byte[] picture;

        /**
         * The Camera this shadow is attached to, handed back to the JPEG callback as its camera
         * argument.
         */
        @RealObject
        private Camera camera;

        /**
         * Fires the shutter callback if one was given, skips the raw callback, and hands picture
         * to the JPEG callback at once on the calling thread.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            // The JPEG callback is called without a null check, so the code under test has to pass
            // one.
            jpeg.onPictureTaken(picture, camera);
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set to the same value before every test so each activity is built from the same stored
        // flag.
        AppPrefernce.setFirstStartFlag(context, true);
        TestSupport.linkDeviceFiles(context);
        // Registers camera id 0 with default info so that opening a camera finds one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The camera feature is reported as present here; noCameraButtonWithoutACamera turns it
        // off again.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** A width x height picture: red bands of {@code band} pixels on the cropped sides, green first quarter. */
    private static Bitmap picture(int width, int height, int band, boolean bandsLeftRight) {
        // Blue is laid down first, then green, then red, so red covers green where they overlap;
        // for 2400x3000 with band 340 and bands at left and right, columns 0..339 and 2060..2399
        // are red and rows 0..749 green between them.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(GREEN);
        if (bandsLeftRight) {
            canvas.drawRect(0, 0, width, height / 4, paint);
            paint.setColor(RED);
            canvas.drawRect(0, 0, band, height, paint);
            canvas.drawRect(width - band, 0, width, height, paint);
        } else {
            canvas.drawRect(0, 0, width / 4, height, paint);
            paint.setColor(RED);
            canvas.drawRect(0, 0, width, band, paint);
            canvas.drawRect(0, height - band, width, height, paint);
        }
        return bitmap;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps colour loss small; assertNear still allows for what is left.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare the blue, green and red bytes, each within 24, and alpha is
        // ignored; for GREEN against 0xFF28B84A the differences are 8, 8 and 10, so it passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 24);
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (10, 10) with no DOWN before it; the tests rely on this alone making
        // the preview ask for autofocus.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void photoTakenOverTheCharacterBecomesTheClockBackground() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Visible because setUp reports a camera feature.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgbtn_id1).getVisibility());
        main.pushCameraButton(main.findViewById(R.id.imgbtn_id1));
        // Pushing the button starts the camera screen, which is launched from the started intent.
        CameraActivity camera = launch(nextStarted(main));

        SurfaceView preview = (SurfaceView) ((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildAt(0);
        // Giving the preview a portrait 1080x1920 surface starts the preview, which the next two
        // lines check.
        TestSupport.showSurface(preview, 1080, 1920);
        assertTrue(shadowOf(camera.camera).isPreviewing());
        assertEquals(90, shadowOf(camera.camera).getDisplayOrientation());
        // CharacterImageView drops its XML attributes, id included, so it is found by its place
        ViewGroup screen = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        CharacterImageView character = (CharacterImageView) screen.getChildAt(1);
        Bitmap overlay = ((BitmapDrawable) character.getDrawable()).getBitmap();
        // Pixel (416, 560) of this drawable is the same point MainActivityTest samples; matching
        // it at the overlay's centre shows the camera overlays that image.
        int yoshino = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch00_ba_ha_00).getPixel(416, 560);
        assertEquals(yoshino, overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2));

        // A landscape 1600x1200 shot with a green left quarter and no red bands.
        PictureCamera.picture = jpeg(picture(1600, 1200, 0, false));
        // The tap only asks for focus; the shot is taken once the focus callback reports success,
        // and waitFor then polls until the camera has started its next activity.
        tap(preview);
        assertTrue(shadowOf(camera.camera).hasRequestedAutoFocus());
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);

        File[] photos = new File(android.os.Environment.getExternalStorageDirectory(), "SenrenDokei").listFiles();
        // Exactly one photo is kept, and it is 1200 wide by 1600 high: the landscape shot was
        // stored turned to portrait.
        assertEquals(1, photos.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos[0].getPath(), bounds);
        assertEquals(1200, bounds.outWidth);
        assertEquals(1600, bounds.outHeight);
        // The saved file is registered in the external image store with its path in the _data
        // column.
        ShadowContentResolver.InsertStatement registered = shadowOf(context.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, registered.getUri());
        assertEquals(photos[0].getPath(), registered.getContentValues().getAsString("_data"));
        // Taking a photo switches the clock to gallery background mode and closes the camera.
        assertTrue(AppPrefernce.getBackgroundGalleryModeFlag(context));
        assertTrue(camera.isFinishing());

        MainActivity shown = launch(nextStarted(camera));
        Point size = TerminalUtils.getDisplayRealSize(shown);
        // The clock's surface is drawn at the display's real size, and its left column is sampled
        // near the top and bottom.
        Bitmap frame = TestSupport.showSurface(
                (CharacterSurfaceView) shown.findViewById(R.id.character_surface_view), size.x, size.y);
        // the photo was turned upright: its green left quarter is now at the top
        assertNear(GREEN, frame.getPixel(2, 10));
        // Blue at the bottom left shows green lies only along the top, not down the whole left
        // side.
        assertNear(BLUE, frame.getPixel(2, size.y - 10));
    }

    @Test
    public void failedFocusShowsItsToastAndAllowsAnotherTap() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        View preview = ((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildAt(0);
        tap(preview);
        // A failed focus shows its toast and clears the pending request, so no focus is asked for
        // until the next tap.
        shadowOf(camera.camera).invokeAutoFocusCallback(false, camera.camera);
        assertEquals("オートフォーカス失敗", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(camera.camera).hasRequestedAutoFocus());

        tap(preview);
        assertTrue(shadowOf(camera.camera).hasRequestedAutoFocus());
    }

    @Test
    public void cameraIsOpenedAgainAfterThePauseThatReleasedIt() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        SurfaceView preview = (SurfaceView) ((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildAt(0);
        TestSupport.showSurface(preview, 1080, 1920);
        // The activity goes through pause, stop, restart and resume; after the surface is shown
        // again the camera must preview and answer a tap, so it has to be usable again after the
        // pause.
        controller.pause().stop();

        controller.restart().resume();
        TestSupport.showSurface(preview, 1080, 1920);
        assertTrue(shadowOf(camera.camera).isPreviewing());
        tap(preview);
        assertTrue(shadowOf(camera.camera).hasRequestedAutoFocus());
    }

    @Test
    public void photoThatCannotBeSavedLeavesTheBackgroundAsItWas() throws IOException {
        // a file where the photo folder should be: neither the folder nor the photo can be written
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "SenrenDokei");
        // A plain file takes the folder's name, so neither the folder nor a photo inside it can be
        // created.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // AsyncTask work runs inline on the thread that executes it, so saving is done without
        // waiting on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        PictureCamera.picture = jpeg(picture(1600, 1200, 0, false));
        tap(((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildAt(0));
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);

        TestSupport.idle();
        // The failed save still returns to the clock, but gallery mode stays off and no gallery
        // background file is written.
        assertEquals(MainActivity.class.getName(), nextStarted(camera).getComponent().getClassName());
        assertFalse(AppPrefernce.getBackgroundGalleryModeFlag(context));
        assertFalse(new File(context.getFilesDir(), "gallery_background.png").exists());
    }

    @Test
    public void galleryButtonClosesTheCameraAndOpensGalleryMode() {
        // OpenGalleryMode is static and outlives a test, so it is cleared before checking that the
        // gallery button sets it.
        BackgroundSelectActivity.OpenGalleryMode = false;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.pushGallery(camera.findViewById(R.id.imageButton1));
        assertTrue(camera.isFinishing());
        assertTrue(BackgroundSelectActivity.OpenGalleryMode);
        assertEquals(BackgroundSelectActivity.class.getName(), nextStarted(camera).getComponent().getClassName());
    }

    @Test
    public void noCameraButtonWithoutACamera() {
        // Overrides setUp so the device reports no camera feature before the clock is built.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.imgbtn_id1).getVisibility());
    }

    // Writes picture as a JPEG in the cache folder, tags its EXIF orientation unless it is normal,
    // runs saveToFile on it and decodes the PNG it writes into the files folder.
    private Bitmap saved(Bitmap picture, int orientation) throws IOException {
        File file = new File(context.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(picture));
        }
        // A JPEG from Bitmap.compress carries no orientation tag, so the normal case also covers a
        // file without one.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        CameraActivity.saveToFile(context, file.getPath(), "cropped.png");
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), "cropped.png").getPath());
    }

    @Test
    public void saveToFileCropsTheSidesTheDisplayCannotShowAndScalesToIt() throws IOException {
        Point display = TerminalUtils.getDisplayRealSize(context);
        // 1080x1920 display: 2400x3000 keeps the middle 1687 columns, decoded at a sample size of 2
        Bitmap upright = saved(picture(2400, 3000, 340, true), ExifInterface.ORIENTATION_NORMAL);
        // The output is exactly the display size whatever the size of the source.
        assertEquals(display.x, upright.getWidth());
        assertEquals(display.y, upright.getHeight());
        // The green top quarter survives the crop and lands at the top middle.
        assertNear(GREEN, upright.getPixel(display.x / 2, 10));
        // Blue four pixels in from each edge shows the 340-column red bands were inside the (2400
        // - 1687) / 2 = 356 columns cut from each side.
        assertNear(BLUE, upright.getPixel(4, display.y / 2));
        assertNear(BLUE, upright.getPixel(display.x - 4, display.y / 2));

        // stored on its side (EXIF 90): rows are cropped, then the picture is turned upright
        Bitmap turned = saved(picture(3000, 2400, 340, false), ExifInterface.ORIENTATION_ROTATE_90);
        // Turned 90 degrees, the red bands at top and bottom end up on the sides and the green
        // left quarter at the top, so the same samples as the upright case apply.
        assertEquals(display.x, turned.getWidth());
        assertEquals(display.y, turned.getHeight());
        assertNear(GREEN, turned.getPixel(display.x / 2, 10));
        assertNear(BLUE, turned.getPixel(4, display.y / 2));
        assertNear(BLUE, turned.getPixel(display.x - 4, display.y / 2));
    }
}
