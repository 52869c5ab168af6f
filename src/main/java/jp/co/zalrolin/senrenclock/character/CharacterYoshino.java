/*
 * Loads every image and voice resource ID for one character once, in the constructor, and then
 * serves them through the Character accessors it overrides. The costume and touch image lists have
 * two levels: the top array holds IDs of further arrays, and each of those is expanded into one
 * int[] of drawable IDs, stored in an ArrayList at the same position. The current costume and
 * expression indexes start at 0, and no code here changes them. The app-end and birthday voices
 * keep only the first entry of their arrays.
 */
package jp.co.zalrolin.senrenclock.character;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.utility.ResourceUtils;

/**
 * キャラクター吉野
 */
public class CharacterYoshino extends Character {
	/** キャラクタ名 */
	public static final String	CHARACTER_NAME			= "Yoshino";

	/** 衣装選択画面文字配列リソースID */
	private static final int	ARRAY_ID_COSTUME_SELECT	= R.array.yoshino_costume_select;

	/** 衣装種別文字配列リソースID */
	private static final int	ARRAY_ID_COSTUME_TYPE	= R.array.yoshino_images;

	/** 表情種別文字配列リソースID */
	private static final int	ARRAY_ID_TOUCH_TYPE		= R.array.yoshino_touch_images;

	/** タッチ時ボイス文字配列リソースID */
	private static final int	ARRAY_ID_VOICE_TOUCH	= R.array.yoshino_voice_touch;

	/** アラーム時ボイス文字配列リソースID */
	private static final int	ARRAY_ID_VOICE_ALARM	= R.array.yoshino_voice_alm;

	/** 時計ボイス時間種別文字配列リソースID */
	private static final int	ARRAY_ID_VOICE_CLOCK_OPTIONS	= R.array.yoshino_voice_clock_options;

	/** 時計ボイス時文字配列リソースID */
	private static final int	ARRAY_ID_VOICE_CLOCK_HOUR		= R.array.yoshino_voice_clock_hour;

	/** 時計ボイス分文字配列リソースID */
	private static final int	ARRAY_ID_VOICE_CLOCK_MINUTE		= R.array.yoshino_voice_clock_minute;

	/** 終了時ボイス文字配列リソースID */
	private static final int	ARRAY_ID_VOICE_APP_END		= R.array.yoshino_voice_app_end;

	/** 誕生日ボイス文字配列リソースID */
	private static final int	ARRAY_ID_VOICE_BIRTHDAY		= R.array.yoshino_voice_birthday;

	/** キャラクタの衣装種別インデックス　*/
	private int				costumeType	= 0;

	/** キャラクタの表情種別インデックス　*/
	private int				expressionTypeIndex	= 0;

	/** キャラクタの衣装種別毎の表情リソースID　*/
	private ArrayList<int[]>	expressionDrawableIdsOfCostumeType = new ArrayList<int[]>();
	
	/** タッチ時キャラクタの衣装種別毎の表情リソースID　*/
	private ArrayList<int[]>	touchImageDrawableIdsOfTouchType = new ArrayList<int[]>();
	
	/** キャラクタの衣装種別毎の配列リソースID　*/
	private int[]				costumeTypeArrayIds = null;

	/** タッチ時キャラクタの衣装種別毎の配列リソースID　*/
	private int[]				touchTypeArrayIds = null;


	/** 画像選択・背景選択で表示する衣装の遷移　*/
	private int[]			costumeSelectionOfDrawableIds = null;

	/** キャラクタタッチ時イベント音声 */
	private int[]			voiceTouchRawIds;

	/** アラーム再生イベント音声 */
	private int[]			voiceAlarmRawIds;

	/** 時計イベント時間種別音声 */
	private int[]			voiceClockOptionRawIds;

	/** 時計イベント時音声 */
	private int[]			voiceClockHourRawIds;

	/** 時計イベント分音声 */
	private int[]			voiceClockMinuteRawIds;

	/** アプリ終了時イベント音声 */
	private int				voiceAppEndRawId;

	/** 誕生日イベント音声 */
	private int				voiceBirthdayRawId;
	
	
	/**
	 * コンストラクタ
	 * @param pContext リソース選択用コンテキスト
	 */
	public CharacterYoshino(Context pContext) {
		// The Context is used only to reach Resources and is not stored, so after construction the
		// character holds only int IDs.
		super();
		
		// リソース取得
		Resources	sResources = pContext.getResources();

		// 衣装種別一覧の取得
		costumeTypeArrayIds = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_COSTUME_TYPE);

		// 表情種別一覧(衣装種別毎)の取得
		for(int vI = 0; vI < costumeTypeArrayIds.length; vI++) {
			// Entry i of this list belongs to costumeTypeArrayIds[i], so a costume type is used
			// directly as a list index later; costume type 1, for example, gets the drawables of
			// the second array listed in the costume type array.
			expressionDrawableIdsOfCostumeType
				.add(ResourceUtils.foundResourceIdsByArrayId(sResources, costumeTypeArrayIds[vI]));
		}

		
		// タッチ時衣装種別一覧の取得
		touchTypeArrayIds = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_TOUCH_TYPE);
	
		// 表情種別一覧(タッチ時衣装種別毎)の取得
		for(int vI = 0; vI < touchTypeArrayIds.length; vI++) {
			// The same pairing holds for touch images: entry i holds the drawables of
			// touchTypeArrayIds[i], and its count comes from the touch array, not from the costume
			// array.
			touchImageDrawableIdsOfTouchType
				.add(ResourceUtils.foundResourceIdsByArrayId(sResources, touchTypeArrayIds[vI]));
		}
		
		// 画像選択・背景選択表示遷移表示
		costumeSelectionOfDrawableIds = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_COSTUME_SELECT);

		// キャラクタ音声種別一覧の取得
		// タッチ時
		voiceTouchRawIds = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_VOICE_TOUCH);

		// アラーム時
		voiceAlarmRawIds = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_VOICE_ALARM);

		// 時計｜時間種別音声
		voiceClockOptionRawIds = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_VOICE_CLOCK_OPTIONS);
		
		// 時計｜時音声
		voiceClockHourRawIds = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_VOICE_CLOCK_HOUR);
		
		// 時計｜分音声
		voiceClockMinuteRawIds = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_VOICE_CLOCK_MINUTE);
		
		// 終了時
		voiceAppEndRawId = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_VOICE_APP_END)[0];
		
		// 誕生日時
		voiceBirthdayRawId = ResourceUtils.foundResourceIdsByArrayId(sResources, ARRAY_ID_VOICE_BIRTHDAY)[0];
	}

	/**
	 * キャラクタ名称の取得
	 * @return String キャラクタ名
	 */
	@Override
	public String getCharacterName() {
		// Returns the fixed name whatever the costume or expression state.
		return CHARACTER_NAME;
	}

	/**
	 * 衣装種別の取得
	 * @return 衣装種別
	 */
	@Override
	public int getCostumeType() {
		// Stays 0, because the field starts at 0 and no method here assigns it.
		return costumeType;
	}

	/**
	 * キャラ表情種別の取得
	 * @return 表情種別
	 */
	@Override
	public int getExpressionTypeIndex() {
		// Also stays 0 for the same reason.
		return expressionTypeIndex;
	}
	
	/**
	 * 衣装種別毎の配列リソースIDの取得
	 * @return 衣装種別毎の配列リソースID
	 */
	@Override
	protected int[] getStringArrayIdsOfCostumeType() {
		
		// Returns the stored array itself, so writes into it by a caller change what this
		// character reports afterwards.
		return costumeTypeArrayIds;
	}
	
	
	/**
	 * 衣装選択表示遷移
	 * @return 衣装選択で表示する画像のドローアブルID
	 */
	@Override
	protected int[] getStringArrayOfSelectCostumeImageFileNames() {
		
		// Returns the array read from the costume-select resource exactly as it was stored.
		return costumeSelectionOfDrawableIds;
	}


		
	/**
	 * 衣装種別に応じた表情図版一覧の取得
	 * @param pCostumeType 衣装種別
	 * @return 表情図版一覧(ドローアブルID)
	 */
	@Override
	protected int[] getExpressionFileNamesByCostumeType(int pCostumeType) {
		// pCostumeType must lie in 0..costumeTypeArrayIds.length-1; any other value makes
		// ArrayList.get throw IndexOutOfBoundsException.
		return expressionDrawableIdsOfCostumeType.get(pCostumeType);
	}

	/**
	 * タッチ時表情図版一覧の取得
	 * @param pCostumeType 衣装種別
	 * @return タッチ時表情図版一覧(ドローアブルID)
	 */
	@Override
	protected int[] getStringArrayIdsOfTouchCostumeType(int pCostumeType) {
		// The index is checked against the touch list, so a costume index that is valid for the
		// costume list can still be out of range here.
		return touchImageDrawableIdsOfTouchType.get(pCostumeType);
	}
	
	/**
	 * タッチ時キャラクタ音声種別一覧の取得
	 * @return タッチ時キャラクタ音声種別一覧(リソースID(raw-IDs))
	 */
	@Override
	protected int[] getRawArrayIdsOfVoiceTouch() {
		// Returns the whole touch voice array.
		return voiceTouchRawIds;
	}

	/**
	 * アラーム再生時キャラクタ音声種別一覧の取得
	 * @return アラーム再生時キャラクタ音声種別一覧(リソースID(raw-IDs))
	 */
	@Override
	protected int[] getRawArrayIdsOfVoiceAlarm() {
		return voiceAlarmRawIds;
	}

	/**
	 * 時計ボイス再生時・時間種別キャラクタ音声種別一覧の取得
	 * @return 時計ボイス再生時・時間種別キャラクタ音声種別一覧(リソースID(raw-IDs))
	 */
	@Override
	protected int[] getRawArrayIdsOfVoiceClockOptions() {
		return voiceClockOptionRawIds;
	}

	/**
	 * 時計ボイス再生時・時種別キャラクタ音声種別一覧の取得
	 * @return 時計ボイス再生時・時種別キャラクタ音声種別一覧(リソースID(raw-IDs))
	 */
	@Override
	protected int[] getRawArrayIdsOfVoiceClockHour() {
		return voiceClockHourRawIds;
	}

	/**
	 * 時計ボイス再生時・分種別キャラクタ音声種別一覧の取得
	 * @return 時計ボイス再生時・分種別キャラクタ音声種別一覧(リソースID(raw-IDs))
	 */
	@Override
	protected int[] getRawArrayIdsOfVoiceClockMinute() {
		// The hour and minute arrays are kept apart, so a clock announcement can combine entries
		// from both.
		return voiceClockMinuteRawIds;
	}

	/**
	 * アプリ終了時キャラクタ音声の取得
	 * @return アプリ終了時キャラクタ音声(リソースID(raw-ID))
	 */
	@Override
	protected int getVoiceAppEndRawId() {
		// This is the first element of the app-end array; any further entries in that array are
		// never read.
		return voiceAppEndRawId;
	}

	/**
	 * 誕生日ボイス再生時キャラクタ音声の取得
	 * @return 誕生日ボイス再生時キャラクタ音声(リソースID(raw-ID))
	 */
	@Override
	protected int getVoiceBirthdayRawId() {
		// This is the first element of the birthday array, taken the same way as the app-end
		// voice.
		return voiceBirthdayRawId;
	}


}
