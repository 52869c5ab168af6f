/*
 * Robolectric tests for the fortune-drawing screen. They cover opening it from the clock, running
 * the draw animation to a result, and checking that the result image, voice and background follow
 * the drawn luck. They also cover the daily limit that the result sets, the tweet hand-off, and
 * the release of each media player. setUp sets the first-start flag, passes 1000 to
 * TestSupport.clipsLast, and fixes the time at 12 December 2026, 09:00. That is why a draw stores
 * limit month 11 and day 12. runDraw stands in for the display: it finishes animations until the
 * screen reaches RESULT. TestSupport.played records the clips that are started, in order.
 */
package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.clipsLast;
import static jp.co.zalrolin.senrenclock.TestSupport.finishAnimation;
import static jp.co.zalrolin.senrenclock.TestSupport.launch;
import static jp.co.zalrolin.senrenclock.TestSupport.nextStarted;
import static jp.co.zalrolin.senrenclock.TestSupport.played;
import static jp.co.zalrolin.senrenclock.TestSupport.setTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.OmikujiActivity;
import jp.co.zalrolin.senrenclock.activity.TwitterOAuthWithBrowserActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.BitmapSurfaceView.class)
public class OmikujiTest {

    /**
     * The order of this array follows luckResult, so luckResult indexes it directly.
     */
    private static final int[] RESULT_IMAGES = { R.drawable.omikuzi_r_daiki, R.drawable.omikuzi_r_kiti,
            R.drawable.omikuzi_r_cyuuki, R.drawable.omikuzi_r_syoki, R.drawable.omikuzi_r_sueki,
            R.drawable.omikuzi_r_kyo };

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPrefernce.setFirstStartFlag(context, true);
        clipsLast(1000);
        setTime(2026, 12, 12, 9, 0);
    }

    private static int drawableOf(ImageView view) {
        // The shadow reports which drawable resource the image was created from, so views can be
        // compared by resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Advances the running view animations frame by frame, as the display would, until the result shows. */
    private static void runDraw(OmikujiActivity omikuji) {
        // Finishing one animation can start the next, so rounds repeat until viewState is RESULT.
        // The cap of 10 rounds ends a draw that never gets there.
        for (int i = 0; i < 10 && omikuji.viewState != OmikujiActivity.ViewState.RESULT; i++) {
            for (View view : new View[] { omikuji.omkj, omikuji.sdCharacter }) {
                Animation animation = view.getAnimation();
                // Only animations still running are finished. Finishing an ended one again could
                // fire its end handling twice.
                if (animation != null && !animation.hasEnded()) {
                    finishAnimation(animation);
                }
            }
        }
    }

    @Test
    public void drawEndsInAResultWhoseImageAndVoiceMatchTheLuckAndSetsTheDailyLimit() {
        // In the random test below, omikuzi_char02 and omikuzi_char03 sit at list positions 2 and
        // 3, which map to character type 1. MAKO's screen must show one of those two images.
        AppPrefernce.setCharacterType(context, CharacterFactory.CharacterType.MAKO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a limit set, tapping the fortune area starts the fortune screen.
        main.puchOmkjArea(main.omikuji);
        OmikujiActivity omikuji = launch(nextStarted(main));
        assertTrue(Arrays.asList(R.drawable.omikuzi_char02, R.drawable.omikuzi_char03)
                .contains(drawableOf(omikuji.sdCharacter)));

        omikuji.clickOmikuji(omikuji.omikujiClick);
        assertEquals(OmikujiActivity.ViewState.ANIMATION, omikuji.viewState);
        assertEquals(Arrays.asList(R.raw.omikuzi00), played);
        // Back is pressed while the animation runs, and the screen must stay open.
        omikuji.pushBackButton(omikuji.backButton);
        assertFalse(omikuji.isFinishing());

        runDraw(omikuji);

        assertEquals(OmikujiActivity.ViewState.RESULT, omikuji.viewState);
        int luck = omikuji.luckResult;
        assertEquals(RESULT_IMAGES[luck], drawableOf(omikuji.omkjResult));
        int[] makoVoices = { R.raw.mak_omkj_1, R.raw.mak_omkj_2, R.raw.mak_omkj_3, R.raw.mak_omkj_4,
                R.raw.mak_omkj_5, R.raw.mak_omkj_6 };
        // The music clip comes first, then Mako's voice for the drawn luck. For example, luck 2
        // plays mak_omkj_3.
        assertEquals(Arrays.asList(R.raw.omikuzi00, makoVoices[luck]), played);
        boolean kyo = luck == OmikujiActivity.LuckType.KYO;
        // Only the kyo result switches the background to omikuzi_back01.
        assertEquals(kyo ? R.drawable.omikuzi_back01 : R.drawable.omikuzi_back00, drawableOf(omikuji.background));
        // the halo turns again (holoAnimation's set) except for kyo, where it keeps the start screen's fade-out
        assertEquals(!kyo, omikuji.holo.getAnimation() instanceof AnimationSet);
        assertEquals(View.VISIBLE, omikuji.tweetResult.getVisibility());
        assertTrue(AppPrefernce.getOmikujiLimitFlag(context));
        // The limit stores the month zero-based: 12 December is saved as month 11 and day 12.
        assertEquals(11, AppPrefernce.getOmikujiLimitMonth(context));
        assertEquals(12, AppPrefernce.getOmikujiLimitDay(context));

        omikuji.pushTweet(omikuji.tweetResult);
        // Tweeting first writes the result picture to omikuji_image.png, and the file must decode
        // as a bitmap.
        assertNotNull(BitmapFactory.decodeFile(new File(context.getFilesDir(), "omikuji_image.png").getPath()));
        Intent tweet = nextStarted(omikuji);
        assertEquals(TwitterOAuthWithBrowserActivity.class.getName(), tweet.getComponent().getClassName());
        // The Twitter screen is told by an int extra that it is posting a fortune.
        assertEquals(TwitterOAuthWithBrowserActivity.TWEET_MODE_OMIKUJI,
                tweet.getIntExtra(TwitterOAuthWithBrowserActivity.TWEET_MODE, -1));
    }

    @Test
    public void eachClipIsReleasedWhenItEndsAndTheLastOneWhenTheScreenCloses() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order: the music first, then the result voice.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The static name is set here because this screen is built without the clock.
        MainActivity.charName = "Yoshino";
        ActivityController<OmikujiActivity> controller = Robolectric.buildActivity(OmikujiActivity.class).setup();
        OmikujiActivity omikuji = controller.get();
        omikuji.clickOmikuji(omikuji.omikujiClick);
        runDraw(omikuji);
        assertEquals(2, players.size());
        // the music ends while the result voice still plays
        players.get(0).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

        // Destroying the screen releases the player that was still running.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void limitHoldsTheSameDayAndLiftsOnALaterDayOrInAnotherMonth() {
        // Month 11, day 12 is the current day, 12 December, so the limit is in force.
        AppPrefernce.setOmikujiLimitFlag(context, true, 11, 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An alpha of 50 marks the fortune button as used for the day, and a tap starts nothing.
        assertEquals(50, main.omikuji.getImageAlpha());
        main.puchOmkjArea(main.omikuji);
        assertNull(nextStarted(main));

        // At 00:01 on 13 December the clock's tick clears a limit set on the 12th.
        setTime(2026, 12, 13, 0, 1);
        main.timeUpdate(0, 0, 1);
        assertFalse(AppPrefernce.getOmikujiLimitFlag(context));

        // Month 10 is an earlier month than the current month 11, so reset lifts the limit even
        // though day 28 is later than 13.
        AppPrefernce.setOmikujiLimitFlag(context, true, 10, 28);
        main.resetOmikuji();
        assertFalse(AppPrefernce.getOmikujiLimitFlag(context));

        // A limit set for today, month 11 and day 13, survives both resetOmikuji and showOmikuji,
        // and the button stays dimmed.
        AppPrefernce.setOmikujiLimitFlag(context, true, 11, 13);
        main.resetOmikuji();
        main.showOmikuji();
        assertTrue(AppPrefernce.getOmikujiLimitFlag(context));
        assertEquals(50, main.omikuji.getImageAlpha());
    }

    @Test
    public void randomSettingPicksFromAllFourCharacters() {
        AppPrefernce.setOmikujiRandomSDCharacterMode(context, true);
        MainActivity.charName = "Yoshino";
        OmikujiActivity omikuji = Robolectric.buildActivity(OmikujiActivity.class).setup().get();
        List<Integer> images = Arrays.asList(R.drawable.omikuzi_char, R.drawable.omikuzi_char01,
                R.drawable.omikuzi_char02, R.drawable.omikuzi_char03, R.drawable.omikuzi_char04,
                R.drawable.omikuzi_char05, R.drawable.omikuzi_char06, R.drawable.omikuzi_char07);
        Set<Integer> characters = new HashSet<>();
        // Two hundred calls to initView give the random choice many tries to reach all four
        // characters.
        for (int i = 0; i < 200; i++) {
            omikuji.initView();
            characters.add(omikuji.charType);
            // Each character owns two adjacent images, so half the list index is the character
            // type. For example, omikuzi_char05 at index 5 gives 5 / 2 = 2.
            assertEquals(omikuji.charType, images.indexOf(drawableOf(omikuji.sdCharacter)) / 2);
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), characters);
    }
}
