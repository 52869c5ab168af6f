package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.launch;
import static jp.co.zalrolin.senrenclock.TestSupport.nextStarted;
import static jp.co.zalrolin.senrenclock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.OmikujiActivity;
import jp.co.zalrolin.senrenclock.activity.TwitterOAuthWithBrowserActivity;
import jp.co.zalrolin.senrenclock.activity.menu.SettingListActivity;
import jp.co.zalrolin.senrenclock.activity.menu.TweetActivity;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.stubs.TwitterApiStub;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.BitmapSurfaceView.class)
public class TwitterTest {

    /** One stand-in per run: twitter4j reads its addresses once. */
    private static TwitterApiStub stub;

    private final List<Runnable> background = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws IOException {
        if (stub == null) {
            stub = new TwitterApiStub();
            stub.useProperties();
        }
        stub.posts.clear();
        context = RuntimeEnvironment.getApplication();
        AppPrefernce.setFirstStartFlag(context, true);
        TestSupport.linkDeviceFiles(context);
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the AsyncTasks' background work, then their results on the main thread. */
    private void runBackground() {
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        TestSupport.idle();
    }

    private ActivityController<TwitterOAuthWithBrowserActivity> signIn(int tweetMode) {
        Intent intent = new Intent(context, TwitterOAuthWithBrowserActivity.class)
                .putExtra(TwitterOAuthWithBrowserActivity.TWEET_MODE, tweetMode);
        return Robolectric.buildActivity(TwitterOAuthWithBrowserActivity.class, intent).setup();
    }

    /** The browser: opens the authorization page and comes back through the callback it is sent to. */
    private static Intent browse(Intent view) throws IOException {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
    }

    /** The sign-in screen comes back to the front with the browser's callback. */
    private static void returnFromBrowser(ActivityController<TwitterOAuthWithBrowserActivity> controller, Intent callback) {
        controller.pause().stop();
        controller.newIntent(callback).restart().resume();
    }

    @Test
    public void settingsRowSignsInThroughTheBrowserAndOpensTheTweetScreen() throws IOException {
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.list_view)).performItemClick(null, 5, 0);
        ActivityController<TwitterOAuthWithBrowserActivity> controller = Robolectric
                .buildActivity(TwitterOAuthWithBrowserActivity.class, nextStarted(settings)).setup();
        TwitterOAuthWithBrowserActivity oauth = controller.get();
        runBackground();
        Intent callback = browse(nextStarted(oauth));
        assertTrue(callback.getData().toString().startsWith(TwitterOAuthWithBrowserActivity.CALLBACK));

        returnFromBrowser(controller, callback);
        assertFalse("closed before the access token arrived", oauth.isFinishing());
        runBackground();

        String token = AppPrefernce.getTwitterAccessToken(context);
        assertTrue(stub.isAccessToken(token, AppPrefernce.getTwitterAccessTokenSecret(context)));
        Intent tweet = nextStarted(oauth);
        assertEquals(TweetActivity.class.getName(), tweet.getComponent().getClassName());
        assertEquals(0, tweet.getIntExtra(TweetActivity.TWEET_MODE, -1));
        assertTrue(oauth.isFinishing());

        TwitterOAuthWithBrowserActivity again = signIn(TweetActivity.TWEET_MODE_CLOCK).get();
        assertTrue(background.isEmpty());
        assertEquals(TweetActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void callbackWithoutVerifierOrARefusedAccessTokenLeavesEmptyTokens() throws IOException {
        ActivityController<TwitterOAuthWithBrowserActivity> controller = signIn(TweetActivity.TWEET_MODE_CLOCK);
        runBackground();
        Uri callback = browse(nextStarted(controller.get())).getData();
        returnFromBrowser(controller, new Intent(Intent.ACTION_VIEW,
                Uri.parse(TwitterOAuthWithBrowserActivity.CALLBACK + "?oauth_token=" + callback.getQueryParameter("oauth_token"))));
        assertTrue(controller.get().isFinishing());
        assertTrue(background.isEmpty());
        assertEquals("", AppPrefernce.getTwitterAccessToken(context));

        controller = signIn(TweetActivity.TWEET_MODE_CLOCK);
        runBackground();
        callback = browse(nextStarted(controller.get())).getData();
        returnFromBrowser(controller, new Intent(Intent.ACTION_VIEW, Uri.parse(TwitterOAuthWithBrowserActivity.CALLBACK
                + "?oauth_token=" + callback.getQueryParameter("oauth_token") + "&oauth_verifier=forged")));
        runBackground();
        assertEquals("", AppPrefernce.getTwitterAccessToken(context));
        assertEquals("", AppPrefernce.getTwitterAccessTokenSecret(context));
    }

    private void signedIn() {
        AppPrefernce.setTwitterAccessToken(context, "token");
        AppPrefernce.setTwitterAccessTokenSecret(context, "secret");
    }

    private static TweetActivity tweetScreen(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TweetActivity.class)
                .putExtra(TweetActivity.TWEET_MODE, mode);
        return launch(intent);
    }

    private TwitterApiStub.Post post(TweetActivity tweet) {
        tweet.findViewById(R.id.title_bar_right_button).performClick();
        assertTrue(tweet.isFinishing());
        waitFor(() -> !stub.posts.isEmpty());
        return stub.posts.get(0);
    }

    @Test
    public void clockTweetComposesBackgroundCharacterAndClockAndPostsItWithTheText() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.pushMenuButton(main.findViewById(R.id.imgbtn_id));

        TweetActivity tweet = tweetScreen(TweetActivity.TWEET_MODE_CLOCK);
        EditText text = tweet.findViewById(R.id.edit_text);
        assertEquals(context.getString(R.string.tweet_tag), text.getText().toString());
        text.setText("いま何時？" + text.getText());
        TextView counter = tweet.findViewById(R.id.text_view);
        assertEquals(text.length() + "/94", counter.getText().toString());

        TwitterApiStub.Post posted = post(tweet);

        assertEquals(text.getText().toString(), posted.text);
        Bitmap image = BitmapFactory.decodeByteArray(posted.image, 0, posted.image.length);
        Point display = TerminalUtils.getDisplaySize(context);
        assertEquals(display.x, image.getWidth());
        assertEquals(display.y, image.getHeight());
        assertTrue(new File(context.getFilesDir(), "tweet_image.png").isFile());
        int background = BitmapFactory.decodeResource(context.getResources(), R.drawable.haikei00_washitu).getPixel(0, 0);
        assertEquals(background, image.getPixel(2, display.y / 2));
    }

    @Test
    public void galleryBackgroundWarnsFirstAndCancelCloses() {
        signedIn();
        AppPrefernce.setBackgroundGalleryModeFlag(context, true);
        TweetActivity tweet = tweetScreen(TweetActivity.TWEET_MODE_CLOCK);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dialog_message_warning),
                shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(tweet.isFinishing());
    }

    @Test
    public void omikujiResultIsTweetedAsItsSnapshot() {
        signedIn();
        MainActivity.charName = "Rena";
        OmikujiActivity omikuji = Robolectric.buildActivity(OmikujiActivity.class).setup().get();
        omikuji.viewState = OmikujiActivity.ViewState.RESULT;
        omikuji.pushTweet(omikuji.tweetResult);
        TwitterOAuthWithBrowserActivity oauth = launch(nextStarted(omikuji));
        TweetActivity tweet = launch(nextStarted(oauth));

        TwitterApiStub.Post posted = post(tweet);

        Bitmap snapshot = BitmapFactory.decodeFile(new File(context.getFilesDir(), "omikuji_image.png").getPath());
        Bitmap image = BitmapFactory.decodeByteArray(posted.image, 0, posted.image.length);
        assertEquals(snapshot.getPixel(snapshot.getWidth() / 2, 10), image.getPixel(snapshot.getWidth() / 2, 10));
    }

    @Test
    public void omikujiTweetWithoutItsSnapshotStillPostsTheText() {
        signedIn();
        new File(context.getFilesDir(), "omikuji_image.png").delete();
        TweetActivity tweet = tweetScreen(TweetActivity.TWEET_MODE_OMIKUJI);

        TwitterApiStub.Post posted = post(tweet);

        assertEquals(context.getString(R.string.tweet_tag), posted.text);
    }

    @Test
    public void logoutClearsBothTokens() {
        signedIn();
        TweetActivity tweet = tweetScreen(TweetActivity.TWEET_MODE_CLOCK);
        tweet.findViewById(R.id.title_bar_left_button).performClick();
        assertEquals("", AppPrefernce.getTwitterAccessToken(context));
        assertEquals("", AppPrefernce.getTwitterAccessTokenSecret(context));
        assertTrue(tweet.isFinishing());
    }

    @Test
    public void withoutANetworkTheNoConnectionDialogShows() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TwitterOAuthWithBrowserActivity oauth = signIn(TweetActivity.TWEET_MODE_CLOCK).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(context.getString(R.string.dialog_title_no_connect), shadowOf(dialog).getTitle().toString());
        assertTrue(background.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(oauth.isFinishing());
        assertNull(nextStarted(oauth));
    }
}
