/*
 * Concrete Character that loads one character's image and voice resource IDs once, in its
 * constructor, and serves them through the base class's protected getters. Costume and touch
 * images are stored two levels deep: a top array whose entries are themselves array IDs, each
 * resolved in turn and kept in an ArrayList at the same position. The voice arrays are kept flat,
 * and the app-end and birthday voices keep only the first ID of their arrays. After construction
 * every getter reads a stored field or the name constant and never touches Resources again.
 */
package jp.co.zalrolin.senrenclock.character;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.utility.ResourceUtils;

public class CharacterMako extends Character {

    /**
     * Value returned by getCharacterName.
     */
    public static final String CHARACTER_NAME = "Mako";

    /** コスチューム種類を格納している配列ID */
    private static final int ARRAY_ID_COSTUME_TYPE = R.array.mako_images;
    /** タッチ種類を格納している配列ID*/
    private static final int ARRAY_ID_TOUCH_TYPE = R.array.mako_touch_images;
    /** コスチューム選択画面用画像の配列ID */
    private static final int ARRAY_ID_COSTUME_SELECT = R.array.mako_costume_select;
    /** タッチ時のボイスを選択するための配列 */
    private static final int ARRAY_ID_VOICE_TOUCH = R.array.mako_voice_touch;
    /** アラーム設定時のボイスを選択するための配列 */
    private static final int ARRAY_ID_VOICE_ALARM = R.array.mako_voice_alm;
    /** 時刻指定時に、最初に出るボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_OPTIONS = R.array.mako_voice_clock_options;
    /** 時刻指定時に、時間に関してのボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_HOUR = R.array.mako_voice_clock_hour;
    /** 時刻指定時に、分に関してのボイスの配列 */
    private static final int ARRAY_ID_VOICE_CLOCK_MINUTE = R.array.mako_voice_clock_minute;
    /** アプリ終了時の挨拶 */
    private static final int ARRAY_ID_VOICE_APP_END = R.array.mako_voice_app_end;
    /** 誕生日ボイス */
    private static final int ARRAY_ID_VOICE_BIRTHDAY = R.array.mako_voice_birthday;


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


    /** コスチューム別の表情画像IDの格納配列 */
    @SuppressWarnings("FieldCanBeLocal")
    private ArrayList<int[]> expressionDrawableIdsOfCostumeType = new ArrayList<>();
    /** タッチ種類画像IDの格納配列 */
    @SuppressWarnings("FieldCanBeLocal")
    private ArrayList<int[]> touchImageDrawableIdsOfTouchType = new ArrayList<>();


    /**
     * The Context is used only for its Resources; every array is resolved here, since no getter
     * loads anything later.
     */
    public CharacterMako(Context context) {
        Resources resources = context.getResources();

        // Each entry of this array is itself an array ID, one per costume, in costume index order.
        costumeTypeArrayIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_COSTUME_TYPE);

        // Filled in array order, so list position i holds costume i's expression images and
        // getExpressionFileNamesByCostumeType can index it directly.
        for (int i = 0; i < costumeTypeArrayIds.length; i++) {
            int[] expressionImageIds = ResourceUtils.foundResourceIdsByArrayId(resources, costumeTypeArrayIds[i]);
            expressionDrawableIdsOfCostumeType.add(expressionImageIds);
        }

        // Touch images use the same two-level layout; because the base class fetches them by
        // costume index, these entries must follow the costume array's order.
        touchTypeArrayIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_TOUCH_TYPE);
        for (int i = 0; i < touchTypeArrayIds.length; i++) {
            int[] touchImageIds = ResourceUtils.foundResourceIdsByArrayId(resources, touchTypeArrayIds[i]);
            touchImageDrawableIdsOfTouchType.add(touchImageIds);
        }

        // Flat array returned unchanged for the costume selection screen.
        costumeSelectionOfDrawableIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_COSTUME_SELECT);

        voiceTouchRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_TOUCH);
        voiceAlarmRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_ALARM);
        // The clock arrays must match what generateRawArrayIdsOfVoiceClock indexes: at least three
        // options, an hour entry at index 11, and minute entries at indices 0-19.
        voiceClockOptionRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_OPTIONS);
        voiceClockHourRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_HOUR);
        voiceClockMinuteRawIds = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_CLOCK_MINUTE);
        // Only index 0 is kept, so this resource array must produce at least one ID.
        voiceAppEndRawId = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_APP_END)[0];
        // Same single-entry rule as the app-end voice.
        voiceBirthdayRawId = ResourceUtils.foundResourceIdsByArrayId(resources, ARRAY_ID_VOICE_BIRTHDAY)[0];
    }

    /** 以下、ここから下はオーバーライド */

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
        // costumeType must lie between 0 and the costume count minus one, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return expressionDrawableIdsOfCostumeType.get(costumeType);
    }

    @Override
    protected int[] getStringArrayIdsOfTouchCostumeType(int costumeType) {
        // Indexed by costume type, which works only while the touch array's order matches the
        // costume array's.
        return touchImageDrawableIdsOfTouchType.get(costumeType);
    }

    @Override
    protected int[] getRawArrayIdsOfVoiceTouch() {
        // Returns the stored array itself, not a copy.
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
