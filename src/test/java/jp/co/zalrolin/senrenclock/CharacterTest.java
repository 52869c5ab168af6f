/*
 * Checks the raw voice clip ids the RENA character lists to read out a time, against ids looked up
 * by clip name. A renamed clip or a change in how hour, period and minutes are picked makes a case
 * fail.
 */
package jp.co.zalrolin.senrenclock;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import java.util.Calendar;

import jp.co.zalrolin.senrenclock.character.Character;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CharacterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Raw ids of the character's clock voices watch_01..35. */
    private int[] watch(String prefix, int... numbers) {
        int[] ids = new int[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            ids[i] = context.getResources().getIdentifier(String.format("%s_watch_%02d", prefix, numbers[i]), "raw",
                    context.getPackageName());
        }
        return ids;
    }

    @Test
    public void voiceClockSequenceCoversHourZeroAndEveryMinuteForm() {
        Character rena = CharacterFactory.createCharacter(context, CharacterFactory.CharacterType.RENA);
        // options 01 AM, 02 PM, 03 closing; hours 04..15 are 1..12 o'clock; minutes 16..35
        // hour 0 is read as 12 o'clock with the other period's word
        assertArrayEquals(watch("ren", 2, 15, 21, 3), rena.generateRawArrayIdsOfVoiceClock(Calendar.AM, 0, 0));
        // Minute 0 adds clip 21, so every reading has a minute part, even on the hour.
        assertArrayEquals(watch("ren", 1, 15, 21, 3), rena.generateRawArrayIdsOfVoiceClock(Calendar.PM, 0, 0));
        // 1..9 minutes
        assertArrayEquals(watch("ren", 1, 8, 30, 3), rena.generateRawArrayIdsOfVoiceClock(Calendar.AM, 5, 9));
        // whole tens
        assertArrayEquals(watch("ren", 2, 14, 31, 3), rena.generateRawArrayIdsOfVoiceClock(Calendar.PM, 11, 10));
        // 31 is ten minutes and 35 fifty, so the whole tens run from 31 to 35.
        assertArrayEquals(watch("ren", 2, 4, 35, 3), rena.generateRawArrayIdsOfVoiceClock(Calendar.PM, 1, 50));
        // tens then ones: 3:47 PM
        assertArrayEquals(watch("ren", 2, 6, 19, 28, 3), rena.generateRawArrayIdsOfVoiceClock(Calendar.PM, 3, 47));
        // Eleven past eleven: 14 is eleven o'clock, 16 the tens form for ten (19, above, is forty)
        // and 22 the ones form for one, with 21 standing for zero minutes and 30 for nine.
        assertArrayEquals(watch("ren", 1, 14, 16, 22, 3), rena.generateRawArrayIdsOfVoiceClock(Calendar.AM, 11, 11));
    }
}
