/*
 * An ImageView that reads the saved character, costume and expression from preferences when it is
 * built. It has the factory create that character, resolves the matching drawable, decodes it to
 * fit the display and shows it. Nothing here refreshes the image after construction.
 */
package jp.co.zalrolin.senrenclock.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.BitmapUtils;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

public class CharacterImageView extends ImageView {

	/** キャラクター画像 */
	private Bitmap characterBitmap = null;

	/** キャラクターの種別 */
	private int characterType = 0;
	
	/** キャラクターの衣装種別 */
	private int uniformType = 0;

	/** キャラクターの表情種別 */
	private int expressionType = 0;

	/** キャラクター */
	private jp.co.zalrolin.senrenclock.character.Character character;

	/** ディスプレイの横幅 */
	private int displayWidth = 0;

	/** ディスプレイの縦幅 */
	private int displayHeight = 0;

	/**
	 * コンストラクタ
	 * @param pContext
	 */
	public CharacterImageView(Context pContext) {
		super(pContext);
		init(pContext);
	}

	/**
	 * コンストラクタ
	 * @param pContext
	 * @param pAttrs
	 */
	public CharacterImageView(Context pContext, AttributeSet pAttrs) {
		// pAttrs is not passed on, so view attributes set in XML, such as scaleType, are not read;
		// init runs just as it does for views created in code.
		this(pContext);
	}

	/**
	 * 初期化
	 * @param pContext
	 */
	private void init(Context pContext) {
		// 端末ディスプレイ情報を取得
		Point display = TerminalUtils.getDisplaySize(pContext);

		displayWidth  = display.x;
		// The decode target is 128 px taller than the display, so a 1080x1920 screen gives a
		// 1080x2048 target.
		displayHeight = display.y + 128;
		
		// 保存設定に従ってイメージを設定
		Context	sContext = getContext().getApplicationContext();
		// These saved indexes pick the character, the costume and the expression drawable in the
		// lookup below.
		characterType	= AppPrefernce.getCharacterType(sContext);
		uniformType		= AppPrefernce.getCostumeType(sContext);
		expressionType	= AppPrefernce.getExpressionType(sContext);

		// キャラクタの生成
		character = CharacterFactory.createCharacter(getContext(), characterType);

		int drawableId = character.findDrawableIdByTypeAndIndex(uniformType, expressionType);

		characterBitmap = createBitmapFromDrawableId(drawableId);

		setImageBitmap(characterBitmap);


	}
	
	/**
	 * ドローアブルIDからキャラクター画像を生成する
	 * @param pId ドローアブルID
	 * @return　キャラクター画像
	 */
	private Bitmap createBitmapFromDrawableId(int pId) {
		// The bitmap is decoded fitted to the enlarged display size computed in init rather than
		// at the resource's full size.
		return BitmapUtils.decodeFitCenter(getResources(), pId, displayWidth, displayHeight);
	}
}
