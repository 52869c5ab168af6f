/*
 * Tests the notice check against a local HTTP stub that serves a JSON file the test writes; JVM
 * proxy settings send plain HTTP requests to the stub, so the fixed address is answered without a
 * real server. Two tests start the clock and look at its notice panel and stored read marker. The
 * third calls the check directly and reads the static text it leaves. The clock is set to one
 * fixed day so each notice's start and end can be placed before, on or after it.
 */
package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.setTime;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.stubs.InformationServerStub;
import jp.co.zalrolin.senrenclock.utility.AndroidSystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.BitmapSurfaceView.class)
public class InformationTest {

    private static final String URL = "http://info.example/clock/info.txt";

    private Context context;
    private File notices;
    private InformationServerStub server;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        AppPrefernce.setFirstStartFlag(context, true);
        // Notice bounds in every test are placed around this day.
        setTime(2026, 12, 12, 9, 0);
        notices = File.createTempFile("info", ".json");
        // The stub is asked for port 0 and its actual port is read back for the proxy setting.
        server = new InformationServerStub(0, notices);
        // The JVM sends plain HTTP requests through this proxy, so every fetch reaches the stub
        // whatever host the address names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        // Proxy properties are JVM-wide, so they are cleared to keep them from reaching later
        // tests.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        notices.delete();
    }

    private void serve(String entries) throws IOException {
        // Each call overwrites the whole served file, so a test can change the answer between
        // checks.
        Files.write(notices.toPath(), ("{\"informations\":[" + entries + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static String entry(String start, String end, String title, String message) {
        // Values are pasted in without JSON escaping, so they must not contain quotes or
        // backslashes; empty strings are allowed.
        return "{\"start\":\"" + start + "\",\"end\":\"" + end + "\",\"title\":\"" + title + "\",\"message\":\""
                + message + "\"}";
    }

    /** Starts the clock and lets its notice check, which waits and fetches on its own thread, finish. */
    private MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs on its own thread, found by its class name and joined for up to 20
        // seconds; idling afterwards runs the queued main-thread work that updates the panel.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("InformationLoadingThread")) {
                thread.join(20000);
            }
        }
        TestSupport.idle();
        return main;
    }

    private static int panel(MainActivity main) {
        return main.findViewById(R.id.information_layout).getVisibility();
    }

    @Test
    public void lastCurrentNoticeIsShownOnceThenSkippedUnlessTheSettingAsksEveryTime() throws Exception {
        // Both notices cover the set day; the one listed last is the one shown.
        serve(entry("2026/12/01", "2026/12/31", "", "first") + "," + entry("2026/12/10", "", "", "second"));

        MainActivity main = startMain();
        assertEquals(View.VISIBLE, panel(main));
        // With an empty title, a fixed heading line is shown above the message.
        assertEquals("みかん工房からのお知らせ\nsecond",
                ((TextView) main.findViewById(R.id.information_text)).getText().toString());
        // The read marker holds the shown notice's start day as a yyyyMMdd number.
        assertEquals(20261210, AppPrefernce.getAlreadyReadInformationDate(context));
        main.findViewById(R.id.information_layout).performClick();
        assertEquals(View.GONE, panel(main));

        // A new start skips a notice already marked read.
        assertEquals(View.GONE, panel(startMain()));

        AppPrefernce.setInformationDisplayMode(context, true);
        // With the every-time display setting on, the already read notice is shown again.
        assertEquals(View.VISIBLE, panel(startMain()));
    }

    @Test
    public void noPanelForANoticeOutOfRangeOrAnUnreachableServer() throws Exception {
        // One notice ended the day before and one starts the day after, so neither is current.
        serve(entry("2026/12/01", "2026/12/11", "old", "over") + "," + entry("2026/12/13", "", "new", "not yet"));
        assertEquals(View.GONE, panel(startMain()));

        serve(entry("2026/12/01", "2026/12/31", "now", "current"));
        // With the stub stopped the fetch fails and no panel appears, though a current notice
        // would have been served.
        server.stop();
        assertEquals(View.GONE, panel(startMain()));
    }

    @Test
    public void noticeDatesAreInclusiveAnEmptyEndIsOpenAndAnEmptyOrMalformedBoundNeverMatches() throws Exception {
        // Each row is start, end and the text expected afterwards: title and message joined by a
        // newline when the notice matches, empty when it does not.
        String[][] cases = {
                { "2026/12/12", "2026/12/12", "title\ntoday" },
                { "2026/1/2", "", "title\ntoday" },
                { "", "2027/01/01", "" },
                { "2026/12/01", "2026/12/x", "" },
                { "2026/12/13", "", "" },
                { "2020/01/01", "2026/12/11", "" } };
        for (String[] c : cases) {
            serve(entry(c[0], c[1], "title", "today"));
            AndroidSystemUtils.yuzuInformationCheck(URL);
            // InfomationText is static and read right after the call returns, so each case sees
            // the result of its own fetch.
            assertEquals(c[0] + ".." + c[1], c[2], AndroidSystemUtils.InfomationText);
        }
    }
}
