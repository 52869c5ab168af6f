/*
 * Abstract base that turns one character's resource ID arrays into lookups for costume images,
 * touch images and voices. Subclasses supply the raw arrays through the protected abstract
 * getters. Apart from the clock method, the public methods only count, forward or index into those
 * arrays, so a bad index surfaces as an array or list exception. generateRawArrayIdsOfVoiceClock
 * builds an ordered list of voice IDs that announces a time from the option, hour and minute
 * arrays. Touch images are fetched with a costume index, so each subclass's touch arrays must
 * follow its costume order.
 */
package jp.co.zalrolin.senrenclock.character;

import java.util.Calendar;

/**
 * キャラクターパラメータに対して
 * 各設定での画像・ボイスを取り出す
  */
public abstract class Character {

    /** コスチュームの種類数 */
    public int getCostumeTypeMax() {
        // The count is the costume array's length, so valid costumeType values run from 0 to this
        // value minus one.
        return getStringArrayIdsOfCostumeType().length;
    }

    /** コスチュームの種類ごとの表情の種類数 */
    public int getExpressionTypeMaxByCostumeType(int costumeType) {
        // costumeType must be below getCostumeTypeMax(), or the subclass lookup fails.
        return getExpressionFileNamesByCostumeType(costumeType).length;
    }

    /** 表情のリソースIDを取得 */
    public int[] getExpressionDrawableIdsByCostumeType(int costumeType) {
        // Hands back whatever array the subclass returns; the subclasses return their stored
        // array, so a caller that writes into it changes later lookups.
        return getExpressionFileNamesByCostumeType(costumeType);
    }

    /** キャラクター選択画面用のリソースIDを取得 */
    public int[] getSelectCostumeDrawableIds() {
        return getStringArrayOfSelectCostumeImageFileNames();
    }

    /** 指定のタイプとインデックスの表情画像IDを取得 */
    public int findDrawableIdByTypeAndIndex(int costumeType, int expressionType) {
        // Two-step index, e.g. costume 1, expression 2 reads the third ID of the second costume's
        // array.
        return getExpressionFileNamesByCostumeType(costumeType)[expressionType];
    }

    /** タッチ時の表情画像IDを取得 */
    public int findTouchDrawableIdByTypeAndIndex(int costumeType, int touchImageIndex) {
        // The touch array is picked by costume index, then touchImageIndex selects the image
        // inside it.
        return getStringArrayIdsOfTouchCostumeType(costumeType)[touchImageIndex];
    }

    /** タッチ時のボイスIDを取得 */
    public int findVoiceTouchRawIdByIndex(int touchSoundindex) {
        return getRawArrayIdsOfVoiceTouch()[touchSoundindex];
    }

    /** アラーム設定時のボイスIDを取得 */
    public int findVoiceAlarmRawIdByIndex(int alarmSoundindex) {
        return getRawArrayIdsOfVoiceAlarm()[alarmSoundindex];
    }

    /** アラーム設定時のIDを全て取得 */
    public int[] getRawIdsOfVoiceAlarm() {
        return getRawArrayIdsOfVoiceAlarm();
    }

    /**
     * 時刻指定でのボイスを配列として返却
     * オプション配列: 0 午前, 1 午後, 2 締め
     * 分の配列: 0-4 十の位(一の位と続けるもの), 5-14 0分-9分, 15-19 10分-50分
     */
    public int[] generateRawArrayIdsOfVoiceClock(int noon, int hour, int minute) {
        // IDs come out in speaking order: period voice, hour, one or two minute parts, then the
        // closing voice, so the result always has four or five entries.
        int noonId;
        int hourId;
        int minuteId;
        int startId;

        // The options array needs at least three entries: AM at 0, PM at 1 and the closing voice
        // at 2.
        final int[] ids = getRawArrayIdsOfVoiceClockOptions();
        if (noon == Calendar.AM) {
            noonId = ids[0];
        } else {
            noonId = ids[1];
        }
        startId = ids[2];

        // Hour 0 reads index 11, the slot hour 12 would also reach, and swaps the period voice, so
        // noon == Calendar.AM with hour 0 uses ids[1].
        if (hour == 0) {
            if (noon == Calendar.AM) {
                noonId = ids[1];
            } else {
                noonId = ids[0];
            }
            hourId = getRawArrayIdsOfVoiceClockHour()[11];
        } else {
            // Hours 1 to 11 map to index hour - 1, e.g. hour 7 reads index 6.
            hourId = getRawArrayIdsOfVoiceClockHour()[hour - 1];
        }


        int[] causedIds;
        if (minute == 0) {
            // Minute 0 reads index 5, the 0-minute voice.
            minuteId = getRawArrayIdsOfVoiceClockMinute()[5];
            causedIds = new int[] { noonId, hourId, minuteId, startId };
        } else {
            // Splits the minute into digits, e.g. 45 gives tenMinutes 4 and oneMinutes 5; minute
            // must be 0-59 so tenMinutes stays at most 5.
            int oneMinutes = minute % 10;
            int tenMinutes = minute / 10;

            if (tenMinutes == 0) {
                // Minutes 1-9 read index 5 + digit, e.g. minute 7 reads index 12.
                minuteId = getRawArrayIdsOfVoiceClockMinute()[5 + oneMinutes];
                causedIds = new int[] { noonId, hourId, minuteId, startId };
            } else {
                if (oneMinutes == 0) {
                    // Whole tens read index 15 + tens - 1, e.g. 30 reads 17 and 50 reads 19, the
                    // last slot.
                    minuteId = getRawArrayIdsOfVoiceClockMinute()[15 + tenMinutes - 1];
                    causedIds = new int[] { noonId, hourId, minuteId, startId };
                } else {
                    // Mixed minutes use a tens prefix at index tens - 1 followed by the digit,
                    // e.g. 45 reads indices 3 and 10 and yields five IDs.
                    int oneMinuteId = getRawArrayIdsOfVoiceClockMinute()[5 + oneMinutes];
                    int tenMinuteId = getRawArrayIdsOfVoiceClockMinute()[tenMinutes - 1];
                    causedIds = new int[] {noonId, hourId, tenMinuteId, oneMinuteId, startId};
                }
            }
        }

        return causedIds;
    }

    /** コスチューム種類を配列として返却 */
    protected abstract int[] getStringArrayIdsOfCostumeType();

    /** キャラクター選択用の画像ファイル名を配列として返却 */
    protected abstract int[] getStringArrayOfSelectCostumeImageFileNames();

    /** 渡されたコスチュームの種類の画像ID群を配列として返却 */
    protected abstract int[] getExpressionFileNamesByCostumeType(int costumeType);

    /** 渡されたコスチュームのタッチ画像ID配列を返却 */
    protected abstract int[] getStringArrayIdsOfTouchCostumeType(int costumeType);

    /** キャラクターごとのタッチ時のボイスID配列を返却 */
    protected abstract int[] getRawArrayIdsOfVoiceTouch();

    /** アラーム設定時のボイス配列を返す */
    protected abstract int[] getRawArrayIdsOfVoiceAlarm();

    /** 時刻指定のオプションのボイス配列を返す */
    protected abstract int[] getRawArrayIdsOfVoiceClockOptions();

    /** 時刻指定の時の、時の部分の配列を返す */
    protected abstract int[] getRawArrayIdsOfVoiceClockHour();

    /** 時刻指定の時の、分の部分の配列を返す */
    protected abstract int[] getRawArrayIdsOfVoiceClockMinute();

    /** アプリ終了時ボイスIDを取得 */
    public int getRawIdOfVoiceAppEnd() {
        return getVoiceAppEndRawId();
    }

    /** 誕生日ボイスIDを取得 */
    public int getRawIdOfVoiceBirthday() {
        return getVoiceBirthdayRawId();
    }

    /** アプリ終了時ボイスID取得 */
    protected abstract int getVoiceAppEndRawId();

    /** 誕生日ボイスID取得 */
    protected abstract int getVoiceBirthdayRawId();

    /** 表情タイプ取得 */
    public abstract int getExpressionTypeIndex();

    /** コスチュームタイプを取得 */
    public abstract int getCostumeType();

    /** キャラ名を取得 */
    public abstract String getCharacterName();



}
