/*
 * Concrete Character that resolves one character's costume, touch and voice resource arrays once
 * in its constructor and stores the resulting IDs in fields for the base class to read. Image data
 * is nested: an outer array gives one array ID per entry, and each of those arrays is resolved
 * into a list of image IDs held in an ArrayList at the same index. Voice data is flat, except that
 * the app-end and birthday voices keep just the first ID of their arrays. Nothing reads Resources
 * after construction; the overrides only return stored values.
 */
package jp.co.zalrolin.senrenclock.character;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.utility.ResourceUtils;

public class CharacterRena extends Character {

    /**
     * Constant reported by getCharacterName.
     */
    public static final String CHARACTER_NAME = "Rena";

    /** コスチューム種類を格納している配列ID */
    private static final int ARRAY_ID_COSTUME_TYPE = R.array.rena_images;
    /** タッチ種類を格納している配列ID*/
    private static final int ARRAY_ID_TOUCH_TYPE = R.array.rena_touch_images;
    /** コスチューム選択画面用画像の配列ID */
    private static final int ARRAY_ID_COSTUME_SELECT = R.array.rena_costume_select;
    /** タッチ時のボイスを選択するための配列 */
    private static final int ARRAY_ID_VOICE_TOUCH = R.array.rena_voice_touch;
    /** アラーム設定時のボイスを選択するための配列 */
    private static final int ARRAY_ID_VOICE_ALARM = R.array.rena_voice_alm;
    /** 時刻指定時に、最初に出るボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_OPTIONS = R.array.rena_voice_clock_options;
    /** 時刻指定時に、時間に関してのボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_HOUR = R.array.rena_voice_clock_hour;
    /** 時刻指定時に、分に関してのボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_MINUTE = R.array.rena_voice_clock_minute;
    /** アプリ終了時の挨拶 */
    private static final int ARRAY_ID_VOICE_APP_END = R.array.rena_voice_app_end;
    /** 誕生日ボイス */
    private static final int ARRAY_ID_VOICE_BIRTHDAY = R.array.rena_voice_birthday;


    /** コスチューム種類を格納している */
    private int[] costumeTypeArrayIds;
    /** タッチ種類を格納している */
    private int[] touchTypeArrayIds;
    /** コスチューム選択画像 */
    private int[] costumeSelectionOfDrawableIds;
    /** タッチ時のボイス配列 */
    private int[] voiceTouchRawIds;
    /** アラーム設定時のボイス配列 */
    private int[] voiceAlarmRawIds;
    /** 時刻指定時のオプション配列 */
    private int[] voiceClockOptionRawIds;
    /** 時刻指定時、時間関連の配列 */
    private int[] voiceClockHourRawIds;
    /** 時刻指定時、分関連の配列 */
    private int[] voiceClockMinuteRawIds;
    /** アプリ終了時ボイス */
    private int voiceAppEndRawId;
    /** 誕生日ボイス */
    private int voiceBirthdayRawId;


    /** 表情画像ID */
    @SuppressWarnings("FieldCanBeLocal")
    private ArrayList<int[]> expressionDrawableIdsOfCostumeType = new ArrayList<>();
    /** タッチ画像ID */
    @SuppressWarnings("FieldCanBeLocal")
    private ArrayList<int[]> touchImageDrawableIdsOfTouchType = new ArrayList<>();


    /**
     * All resource reads happen here from the Context's Resources, so later getters cost only a
     * field read.
     */
    public CharacterRena(Context context) {
        Resources resources = context.getResources();

        // Outer costume array: every element is another array ID, listed in costume index order.
        costumeTypeArrayIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_COSTUME_TYPE);

        // Each costume's image IDs are appended in order, so list index equals costume index when
        // getExpressionFileNamesByCostumeType is called.
        for (int i = 0; i < costumeTypeArrayIds.length; i++) {
            int[] expressionImageIds = ResourceUtils.foundResourceIdsByArrayId(resources, costumeTypeArrayIds[i]);
            expressionDrawableIdsOfCostumeType.add(expressionImageIds);
        }

        // Same nesting for touch images; the base class queries this list with a costume index, so
        // the outer order must match the costume array.
        touchTypeArrayIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_TOUCH_TYPE);
        for (int i = 0; i < touchTypeArrayIds.length; i++) {
            int[] touchImageIds = ResourceUtils.foundResourceIdsByArrayId(resources, touchTypeArrayIds[i]);
            touchImageDrawableIdsOfTouchType.add(touchImageIds);
        }

        // Stored as resolved and returned unchanged for the selection screen.
        costumeSelectionOfDrawableIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_COSTUME_SELECT);

        voiceTouchRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_TOUCH);
        voiceAlarmRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_ALARM);
        // Options are read by position: AM at 0, PM at 1, closing voice at 2.
        voiceClockOptionRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_OPTIONS);
        // The hour array must reach index 11, which both hour 0 and hour 12 use.
        voiceClockHourRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_HOUR);
        // Minute voices must cover indices 0-19, e.g. minute 45 reads index 3 for the tens and
        // index 10 for the digit.
        voiceClockMinuteRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_MINUTE);
        // Only the first resolved ID is kept, so this array needs at least one entry.
        voiceAppEndRawId = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_APP_END)[0];
        // Again only index 0 is read, so the birthday array must not be empty.
        voiceBirthdayRawId = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_BIRTHDAY)[0];
    }

    private int costumeType;
    private int expressionTypeIndex;

    @Override
    public String getCharacterName() {
        return CHARACTER_NAME;
    }

    @Override
    public int getCostumeType() {
        return costumeType;
    }

    @Override
    public int getExpressionTypeIndex() {
        return expressionTypeIndex;
    }

    @Override
    protected int[] getStringArrayIdsOfCostumeType() {
        return this.costumeTypeArrayIds;
    }

    @Override
    protected int[] getStringArrayOfSelectCostumeImageFileNames() {
        return this.costumeSelectionOfDrawableIds;
    }

    @Override
    protected int[] getExpressionFileNamesByCostumeType(int costumeType) {
        // costumeType outside 0 to count minus one makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return expressionDrawableIdsOfCostumeType.get(costumeType);

    }

    @Override
    protected int[] getStringArrayIdsOfTouchCostumeType(int costumeType) {
        // Uses the costume index as the touch group index, relying on matching order of the two
        // outer arrays.
        return touchImageDrawableIdsOfTouchType.get(costumeType);
    }

    @Override
    protected int[] getRawArrayIdsOfVoiceTouch() {
        // Returns the stored array itself; findVoiceTouchRawIdByIndex indexes it without further
        // checks.
        return this.voiceTouchRawIds;
    }

    @Override
    protected int[] getRawArrayIdsOfVoiceAlarm() {
        return this.voiceAlarmRawIds;
    }

    @Override
    protected int[] getRawArrayIdsOfVoiceClockOptions() {
        return this.voiceClockOptionRawIds;
    }

    @Override
    protected int[] getRawArrayIdsOfVoiceClockHour() {
        return this.voiceClockHourRawIds;
    }

    @Override
    protected int[] getRawArrayIdsOfVoiceClockMinute() {
        return this.voiceClockMinuteRawIds;
    }

    @Override
    protected int getVoiceAppEndRawId() {
        return this.voiceAppEndRawId;
    }

    @Override
    protected int getVoiceBirthdayRawId() {
        return this.voiceBirthdayRawId;
    }
}
