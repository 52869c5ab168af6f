/*
 * Reads and writes the app's user settings in a single private SharedPreferences file, through
 * static setter and getter pairs bound to fixed key strings. The class keeps no fields of its own;
 * every call reopens the file through getSharedPreferences, so all callers share whatever Android
 * holds for that name. Setters use apply(), which updates the in-memory values at once and writes
 * to disk in the background, while deletePreference uses a blocking commit(). Getters fall back to
 * 0, false or "" for keys never written. Grouped setters put several keys into one editor so they
 * change together.
 */
package jp.co.zalrolin.senrenclock.prefernce;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリケーションプリファレンスを設定するクラス
 *
 */
public final class AppPrefernce {

	/**
	 * Holds the same literal as AppDefinition.APPLICATION_PREFERENCE_KEY; if either changes alone,
	 * the two names point at separate files.
	 */
	private static final String PREFERENCE_KEY = "application_prefernce_senrenclock";

	/**
	 * These strings are the names stored on disk; renaming one leaves the old value unreachable,
	 * and its getter then returns its default.
	 */
	private static final String SELECTED_CHARACTER = "selected_character";
	private static final String SELECTED_COSTUME = "selected_costume";
	private static final String SELECTED_EXPRESSION = "selected_expression";
	private static final String SELECTED_BACKGROUND = "selected_background";
	private static final String BACKGROUND_GALLERY_MODE_FLAG = "background_mode_flag";

	private static final String ALARM_FLAG = "alarm_flag";
	private static final String ALARM_AUTOMATIC_VOICE_FLAG = "alarm_automatic_voice_flag";
	private static final String SELECTED_ALARM_VOICE = "selected_alarm_voice";
	private static final String ALARM_HOUR = "alarm_hour";
	private static final String ALARM_MINUTE = "alarm_minute";
	private static final String BIRTHDAY_ALARM_FLAG = "birthday_alarm_flag";
	private static final String BIRTHDAY_YEAR = "birthday_year";
	private static final String BIRTHDAY_MONTH = "birthday_month";
	private static final String BIRTHDAY_DAY = "birthday_day";
	private static final String SELECTED_READING_TIME = "selected_reading_time";

	private static final String TWITTER_ACCESS_TOKEN = "twitter_access_token";
	private static final String TWITTER_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";

	private static final String OMIKUJI_LIMIT_FLAG = "omikuji_limit_flag";

	private static final String OMIKUJI_LIMIT_MONTH = "omikuji_limit_month";
	private static final String OMIKUJI_LIMIT_DAY = "omikuji_limit_day";
	private static final String OMIKUJI_RANDOM_MODE = "omikuji_random_mode";
	private static final String ALREADY_READ_INFORMATION_DATE = "already_read_information_date";
	private static final String INFORMATION_DISPLAY_MODE = "information_display_mode";
	private static final String FIRST_START = "first_start";

	/**
	 * キャラクタの種類を設定する
	 *
	 * @param context
	 * @param type
	 */
	public static void setCharacterType(final Context context, final int type) {
		// apply() returns at once; a following getter in the same process already sees the new
		// value.
		getSharedPreferences(context).edit().putInt(SELECTED_CHARACTER, type)
				.apply();
	}

	/**
	 * キャラクタの種類を取得する
	 */
	public static int getCharacterType(final Context context) {
		// A default of 0 is the same code as CharacterType.MIU, so a fresh install reads as that
		// character.
		return getSharedPreferences(context).getInt(SELECTED_CHARACTER, 0);
	}

	/**
	 * キャラクタの服装の種類を設定する
	 *
	 * @param context
	 * @param type
	 */
	public static void setCostumeType(final Context context, final int type) {
		getSharedPreferences(context).edit().putInt(SELECTED_COSTUME, type)
				.apply();
	}

	/**
	 * キャラクタの服装の種類を取得する
	 *
	 * @param context
	 */
	public static int getCostumeType(final Context context) {
		// A default of 0 is the same code as CostumeType.COSTUME_01.
		return getSharedPreferences(context).getInt(SELECTED_COSTUME, 0);
	}

	/**
	 * キャラクタの表情の種類を設定する
	 *
	 * @param context
	 * @param type
	 */
	public static void setExpressionType(final Context context, final int type) {
		getSharedPreferences(context).edit().putInt(SELECTED_EXPRESSION, type)
				.apply();
	}

	/**
	 * キャラクタの表情の種類を取得する
	 *
	 * @param context
	 */
	public static int getExpressionType(final Context context) {
		// ExpressionType defines no codes, so 0 here is only the fallback when nothing is stored.
		return getSharedPreferences(context).getInt(SELECTED_EXPRESSION, 0);
	}

	/**
	 * キャラクタ、服装、表情の種類をまとめて設定する
	 *
	 * @param context
	 * @param characterType
	 * @param costumeType
	 * @param expressionType
	 */
	public static void setCharacterImageType(final Context context,
			final int characterType, final int costumeType,
			final int expressionType) {
		// One editor for all three keys means a single apply() changes them together, so a reader
		// cannot see the new character paired with the old costume.
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(SELECTED_CHARACTER, characterType);
		editor.putInt(SELECTED_COSTUME, costumeType);
		editor.putInt(SELECTED_EXPRESSION, expressionType);
		editor.apply();
	}

	/**
	 * 背景画像の種類を設定する
	 *
	 * @param context
	 * @param type
	 */
	public static void setBackgroundType(final Context context, final int type) {
		getSharedPreferences(context).edit().putInt(SELECTED_BACKGROUND, type)
				.apply();
	}

	/**
	 * 背景画像の種類を取得する
	 *
	 * @param context
	 */
	public static int getBackgroundType(final Context context) {
		return getSharedPreferences(context).getInt(SELECTED_BACKGROUND, 0);
	}

	/**
	 * バックグランドのギャラリーモードフラグを設定する
	 *
	 * @param context
	 * @param flag
	 */
	public static void setBackgroundGalleryModeFlag(final Context context,
			final boolean flag) {
		// Stored under "background_mode_flag", not a key derived from the constant's name.
		getSharedPreferences(context).edit()
				.putBoolean(BACKGROUND_GALLERY_MODE_FLAG, flag).apply();
	}

	/**
	 * バックグランドのギャラリーモードフラグを取得する
	 *
	 * @param context
	 * @return ギャラリーモードフラグ
	 */
	public static boolean getBackgroundGalleryModeFlag(final Context context) {
		// Returns false until a value has been written.
		return getSharedPreferences(context).getBoolean(
				BACKGROUND_GALLERY_MODE_FLAG, false);
	}

	/**
	 * アラームの実行状態を設定する
	 *
	 * @param context
	 * @param flag
	 */
	public static void setAlarmFlag(final Context context, final boolean flag) {
		getSharedPreferences(context).edit().putBoolean(ALARM_FLAG, flag)
				.apply();
	}

	/**
	 * アラームの実行状態を取得する
	 *
	 * @param context
	 */
	public static boolean getAlarmFlag(final Context context) {
		// Returns false on a fresh install, so the alarm reads as off until enabled.
		return getSharedPreferences(context).getBoolean(ALARM_FLAG, false);
	}

	/**
	 * アラーム自動ボイスフラグを設定する
	 *
	 * @param context
	 * @param flag
	 */
	public static void setAlarmAutomaticVoiceFlag(final Context context,
			final boolean flag) {
		getSharedPreferences(context).edit()
				.putBoolean(ALARM_AUTOMATIC_VOICE_FLAG, flag).apply();
	}

	/**
	 * アラーム自動ボイスフラグを取得する
	 *
	 * @param context
	 */
	public static boolean getAlarmAutomaticVoiceFlag(final Context context) {
		// Returns false until a value has been written.
		return getSharedPreferences(context).getBoolean(
				ALARM_AUTOMATIC_VOICE_FLAG, false);
	}

	/**
	 * アラーム自動ボイスの種類を設定する
	 *
	 * @param context
	 * @param type
	 */
	public static void setAlarmVoiceType(final Context context, final int type) {
		getSharedPreferences(context).edit().putInt(SELECTED_ALARM_VOICE, type)
				.apply();
	}

	/**
	 * アラーム自動ボイスの種類を取得する
	 *
	 * @param context
	 */
	public static int getAlarmVoiceType(final Context context) {
		// Returns 0 when no voice has been chosen.
		return getSharedPreferences(context).getInt(SELECTED_ALARM_VOICE, 0);
	}

	/**
	 * アラーム時刻を設定する
	 *
	 * @param context
	 * @param hour
	 * @param minute
	 */
	public static void setAlarmHourAndMinute(final Context context,
			final int hour, final int minute) {
		// Hour and minute share one editor and one apply(); values are stored exactly as passed,
		// with no range check.
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(ALARM_HOUR, hour);
		editor.putInt(ALARM_MINUTE, minute);
		editor.apply();
	}

	/**
	 * アラーム時刻の時の値を設定する
	 *
	 * @param context
	 * @param hour
	 */
	public static void setAlarmHour(final Context context, final int hour) {
		// Writes only the hour, so pairing it with setAlarmMinute takes two separate applies
		// instead of one batch.
		getSharedPreferences(context).edit().putInt(ALARM_HOUR, hour).apply();
	}

	/**
	 * アラーム時刻の時の値を取得する
	 *
	 * @param context
	 * @return hour
	 */
	public static int getAlarmHour(final Context context) {
		// With the minute default also 0, an alarm never set reads as 0:00.
		return getSharedPreferences(context).getInt(ALARM_HOUR, 0);
	}

	/**
	 * アラーム時刻の分の値を設定する
	 *
	 * @param context
	 * @param minute
	 */
	public static void setAlarmMinute(final Context context, final int minute) {
		getSharedPreferences(context).edit().putInt(ALARM_MINUTE, minute)
				.apply();
	}

	/**
	 * アラーム時刻の分の値を取得する
	 *
	 * @param context
	 */
	public static int getAlarmMinute(final Context context) {
		return getSharedPreferences(context).getInt(ALARM_MINUTE, 0);
	}

	/**
	 * 誕生日のパラメータを設定する
	 *
	 * @param context
	 * @param flag
	 * @param year
	 * @param month
	 * @param day
	 */
	public static void setBirthdayParam(final Context context,
			final boolean flag, final int year, final int month, final int day) {
		// Flag, year, month and day go through one editor, so the birthday changes as a single
		// unit.
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(BIRTHDAY_ALARM_FLAG, flag);
		editor.putInt(BIRTHDAY_YEAR, year);
		editor.putInt(BIRTHDAY_MONTH, month);
		editor.putInt(BIRTHDAY_DAY, day);
		editor.apply();
	}

	/**
	 * 誕生日アラーム有効フラグを設定する
	 *
	 * @param context
	 * @param flag
	 */
	public static void setBirthdayAlarmFlag(final Context context,
			final boolean flag) {
		getSharedPreferences(context).edit()
				.putBoolean(BIRTHDAY_ALARM_FLAG, flag).apply();
	}

	/**
	 * 誕生日アラーム有効フラグを取得する
	 *
	 * @param context
	 * @return アラーム有効フラグ
	 */
	public static boolean getBirthdayAlarmFlag(final Context context) {
		// Returns false when no birthday has been saved.
		return getSharedPreferences(context).getBoolean(BIRTHDAY_ALARM_FLAG,
				false);
	}

	/**
	 * 誕生日の年を設定する
	 *
	 * @param context
	 * @param year
	 */
	public static void setBirthdayYear(final Context context, final int year) {
		getSharedPreferences(context).edit().putInt(BIRTHDAY_YEAR, year)
				.apply();
	}

	/**
	 * 誕生日の年を取得する
	 *
	 * @param context
	 */
	public static int getBirthdayYear(final Context context) {
		// Year, month and day all default to 0, so an unset birthday reads as 0/0/0.
		return getSharedPreferences(context).getInt(BIRTHDAY_YEAR, 0);
	}

	/**
	 * 誕生日の月を設定する
	 *
	 * @param context
	 * @param month
	 */
	public static void setBirthdayMonth(final Context context, final int month) {
		getSharedPreferences(context).edit().putInt(BIRTHDAY_MONTH, month)
				.apply();
	}

	/**
	 * 誕生日の月を取得する
	 *
	 * @param context
	 */
	public static int getBirthdayMonth(final Context context) {
		return getSharedPreferences(context).getInt(BIRTHDAY_MONTH, 0);
	}

	/**
	 * 誕生日の日を設定する
	 *
	 * @param context
	 * @param day
	 */
	public static void setBirthdayDay(final Context context, final int day) {
		getSharedPreferences(context).edit().putInt(BIRTHDAY_DAY, day).apply();
	}

	/**
	 * 誕生日の日を取得する
	 *
	 * @param context
	 */
	public static int getBirthdayDay(final Context context) {
		return getSharedPreferences(context).getInt(BIRTHDAY_DAY, 0);
	}

	/**
	 * 読み上げ頻度を設定する
	 *
	 * @param context
	 * @param type
	 */
	public static void setReadingTimeType(final Context context, final int type) {
		// Stores the code as given; this class defines no meaning for its values.
		getSharedPreferences(context).edit()
				.putInt(SELECTED_READING_TIME, type).apply();

	}

	/**
	 * 読み上げ頻度を取得する
	 *
	 * @param context
	 */
	public static int getReadingTimeType(final Context context) {
		return getSharedPreferences(context).getInt(SELECTED_READING_TIME, 0);
	}

	/**
	 * アクセストークンを設定する
	 *
	 * @param context
	 * @param token
	 */
	public static void setTwitterAccessToken(final Context context,
			final String token) {
		// Under the Android API, passing null removes the key, and the getter then returns "".
		getSharedPreferences(context).edit()
				.putString(TWITTER_ACCESS_TOKEN, token).apply();
	}

	/**
	 * アクセストークンを取得する
	 *
	 * @param context
	 */
	public static String getTwitterAccessToken(final Context context) {
		// Returns "" rather than null when no token is stored.
		return getSharedPreferences(context).getString(TWITTER_ACCESS_TOKEN, "");
	}

	/**
	 * アクセストークンシークレットを設定する
	 *
	 * @param context
	 * @param token
	 */
	public static void setTwitterAccessTokenSecret(final Context context,
			final String token) {
		getSharedPreferences(context).edit()
				.putString(TWITTER_ACCESS_TOKEN_SECRET, token).apply();
	}

	/**
	 * アクセストークンシークレットを取得する
	 *
	 * @param context
	 */
	public static String getTwitterAccessTokenSecret(final Context context) {
		// Returns "" rather than null when no secret is stored.
		return getSharedPreferences(context).getString(
				TWITTER_ACCESS_TOKEN_SECRET, "");
	}

	/**
	 * おみくじの投稿制限を設定する
	 *
	 * @param context
	 * @param flg
	 */
	public static void setOmikujiLimitFlag(final Context context,
			final boolean flg, final int month, final int days) {
		// Each of the three values goes through its own editor and apply(), so they are written
		// one after another rather than as one batch.
		getSharedPreferences(context).edit()
				.putBoolean(OMIKUJI_LIMIT_FLAG, flg).apply();
		getSharedPreferences(context).edit()
				.putInt(OMIKUJI_LIMIT_MONTH, month).apply();
		getSharedPreferences(context).edit().putInt(OMIKUJI_LIMIT_DAY, days)
				.apply();
	}

	/**
	 * おみくじ制限フラグを設定する
	 *
	 * @param context
	 * @param flg
	 */
	public static void setOmikujiLimitFlag(final Context context,
			final boolean flg) {
		// This overload changes only the flag and leaves any stored month and day in place.
		getSharedPreferences(context).edit()
				.putBoolean(OMIKUJI_LIMIT_FLAG, flg).apply();
	}

	/**
	 * おみくじ制限フラグを取得する
	 *
	 * @param context
	 */
	public static boolean getOmikujiLimitFlag(final Context context) {
		// Returns false when no limit has been recorded.
		return getSharedPreferences(context).getBoolean(OMIKUJI_LIMIT_FLAG,
				false);
	}

	/**
	 * おみくじ制限月を取得する
	 *
	 * @param context
	 */
	public static int getOmikujiLimitMonth(final Context context) {
		// Returns 0 when no limit month has been stored.
		return getSharedPreferences(context).getInt(OMIKUJI_LIMIT_MONTH, 0);
	}

	/**
	 * おみくじ制限日を取得する
	 *
	 * @param context
	 */
	public static int getOmikujiLimitDay(final Context context) {
		// Returns 0 when no limit day has been stored.
		return getSharedPreferences(context).getInt(OMIKUJI_LIMIT_DAY, 0);
	}

	/**
	 * SDキャラクタのランダム表示モード設定する
	 *
	 * @param context
	 */
	public static void setOmikujiRandomSDCharacterMode(final Context context,
			final boolean mode) {
		// Saved under "omikuji_random_mode", the same key that the matching getter reads.
		getSharedPreferences(context).edit()
				.putBoolean(OMIKUJI_RANDOM_MODE, mode).apply();
	}

	/**
	 * SDキャラのランダム表示モードを取得する
	 *
	 * @param context
	 */
	public static boolean getOmikujiRandomSDCharacterMode(final Context context) {
		return getSharedPreferences(context).getBoolean(OMIKUJI_RANDOM_MODE,
				false);
	}

	/**
	 * お知らせを既読にした日にち情報を更新する
	 *
	 * @param context
	 */
	public static void setAlreadyReadInformationDate(final Context context,
			final int date) {
		// Stores the int exactly as passed; how a date is packed into it is decided by the caller.
		getSharedPreferences(context).edit()
				.putInt(ALREADY_READ_INFORMATION_DATE, date).apply();
	}

	/**
	 * お知らせを既読にした日にち情報を取得する
	 *
	 * @param context
	 */
	public static int getAlreadyReadInformationDate(final Context context) {
		// Returns 0 when no date has been stored.
		return getSharedPreferences(context).getInt(
				ALREADY_READ_INFORMATION_DATE, 0);
	}

	/**
	 * お知らせ表示モードを設定する
	 *
	 * @param context
	 */
	public static void setInformationDisplayMode(final Context context,
			final boolean mode) {
		getSharedPreferences(context).edit()
				.putBoolean(INFORMATION_DISPLAY_MODE, mode).apply();
	}

	/**
	 * お知らせ表示モードを取得する
	 *
	 * @param context
	 */
	public static boolean getInformationDisplayMode(final Context context) {
		// Returns false until a mode has been set.
		return getSharedPreferences(context).getBoolean(
				INFORMATION_DISPLAY_MODE, false);
	}

	/**
	 * 初回ダイアログ出力フラグを設定する
	 *
	 * @param context
	 */
	public static void setFirstStartFlag(final Context context,
			final boolean flg) {
		getSharedPreferences(context).edit().putBoolean(FIRST_START, flg)
				.apply();
	}

	/**
	 * 初回ダイアログ出力フラグを取得する
	 *
	 * @param context
	 */
	public static boolean getFirstStartFlag(final Context context) {
		// Returns false on a fresh install or after deletePreference.
		return getSharedPreferences(context).getBoolean(FIRST_START, false);
	}

	/**
	 * プリファレンス情報を削除する
	 *
	 * @param context
	 */
	public static void deletePreference(final Context context) {
		// clear() removes every key in this file, including the Twitter tokens; commit() blocks
		// until the write finishes, and after it every getter returns its default.
		getSharedPreferences(context).edit().clear().commit();
	}

	/**
	 * MODE_PRIVATE limits the file to this app; Android caches the instance per name within a
	 * process, so calling this each time does not reload the file.
	 */
	private static SharedPreferences getSharedPreferences(final Context context) {
		return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	}
}
