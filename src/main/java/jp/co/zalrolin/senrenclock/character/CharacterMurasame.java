/*
 * Concrete Character for one character that reads all of its image and voice resource IDs up front
 * in the constructor and then answers the base class's protected getters from fields. Costume
 * expressions and touch images use a nested layout: an outer array lists array IDs, and each of
 * those is resolved into its own ID array, stored in an ArrayList at the outer position. Voice
 * arrays are stored flat, and the app-end and birthday entries keep only the first resolved ID.
 * Construction is the only step that reads Resources; the getters hand back the stored arrays
 * directly.
 */
package jp.co.zalrolin.senrenclock.character;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.utility.ResourceUtils;

public class CharacterMurasame extends Character {

    /**
     * Name string that getCharacterName reports.
     */
    public static final String CHARACTER_NAME = "Murasame";

    /** コスチューム種類を格納している配列ID */
    private static final int ARRAY_ID_COSTUME_TYPE = R.array.murasame_images;
    /** タッチ種類を格納している配列ID*/
    private static final int ARRAY_ID_TOUCH_TYPE = R.array.murasame_touch_images;
    /** コスチューム選択画面用画像の配列ID */
    private static final int ARRAY_ID_COSTUME_SELECT = R.array.murasame_costume_select;
    /** タッチ時のボイスを選択するための配列 */
    private static final int ARRAY_ID_VOICE_TOUCH = R.array.murasame_voice_touch;
    /** アラーム設定時のボイスを選択するための配列 */
    private static final int ARRAY_ID_VOICE_ALARM = R.array.murasame_voice_alm;
    /** 時刻指定時に、最初に出るボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_OPTIONS = R.array.murasame_voice_clock_options;
    /** 時刻指定時に、時間に関してのボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_HOUR = R.array.murasame_voice_clock_hour;
    /** 時刻指定時に、分に関してのボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_MINUTE = R.array.murasame_voice_clock_minute;
    /** アプリ終了時の挨拶 */
    private static final int ARRAY_ID_VOICE_APP_END = R.array.murasame_voice_app_end;
    /** 誕生日ボイス */
    private static final int ARRAY_ID_VOICE_BIRTHDAY = R.array.murasame_voice_birthday;


    /** コスチューム種類 */
    private int[] costumeTypeArrayIds;
    /** タッチ種類 */
    private int[] touchTypeArrayIds;
    /** コスチューム選択種類 */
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

    /** コスチューム別の表情画像IDの格納配列 */
    @SuppressWarnings("FieldCanBeLocal")
    private ArrayList<int[]> expressionDrawableIdsOfCostumeType = new ArrayList<>();
    /** タッチ種類画像IDのグループ */
    @SuppressWarnings("FieldCanBeLocal")
    private ArrayList<int[]> touchImageDrawableIdsOfTouchType = new ArrayList<>();

    /**
     * Needs a Context solely to obtain Resources; all lookups happen here, so a missing array
     * shows up at construction rather than at first use.
     */
    public CharacterMurasame(Context context) {
        Resources resources = context.getResources();

        // コスチュームの種類
        costumeTypeArrayIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_COSTUME_TYPE);

        // Second-level lookup per costume; list index i ends up matching costume index i, which
        // the base class relies on when it passes costumeType.
        for (int i = 0; i < costumeTypeArrayIds.length; i++) {
            int[] expressionImageIds = ResourceUtils.foundResourceIdsByArrayId(resources, costumeTypeArrayIds[i]);
            expressionDrawableIdsOfCostumeType.add(expressionImageIds);
        }

        // タッチ画像の種類
        touchTypeArrayIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_TOUCH_TYPE);

        // Built in the outer array's order; since getStringArrayIdsOfTouchCostumeType indexes this
        // list with a costume type, the touch outer array must be ordered like the costume outer
        // array.
        for (int i = 0; i < touchTypeArrayIds.length; i++) {
            int[] touchImageIds = ResourceUtils.foundResourceIdsByArrayId(resources, touchTypeArrayIds[i]);
            touchImageDrawableIdsOfTouchType.add(touchImageIds);
        }

        // その他
        costumeSelectionOfDrawableIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_COSTUME_SELECT);

        voiceTouchRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_TOUCH);
        voiceAlarmRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_ALARM);
        // Options must hold the AM, PM and closing voices at indices 0, 1 and 2, as
        // generateRawArrayIdsOfVoiceClock reads them by those positions.
        voiceClockOptionRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_OPTIONS);
        // Hour voices need at least twelve slots, since hour 0 reads index 11.
        voiceClockHourRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_HOUR);
        // Minute voices are read at indices 0-19: tens prefixes at 0-4, single minutes at 5-14,
        // whole tens at 15-19.
        voiceClockMinuteRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_MINUTE);
        // Only element 0 is stored, so the array must resolve to at least one ID.
        voiceAppEndRawId = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_APP_END)[0];
        // Same rule as above: one ID, taken from index 0.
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
        // Throws IndexOutOfBoundsException when costumeType is negative or not below the costume
        // count.
        return expressionDrawableIdsOfCostumeType.get(costumeType);
    }

    @Override
    protected int[] getStringArrayIdsOfTouchCostumeType(int costumeType) {
        // Looked up by costume position, so touch group i must belong to costume i.
        return touchImageDrawableIdsOfTouchType.get(costumeType);
    }

    @Override
    protected int[] getRawArrayIdsOfVoiceTouch() {
        // Hands out the stored array reference, so callers share it with later lookups.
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
