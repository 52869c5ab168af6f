/*
 * Builds character-selection thumbnails in the background. Each drawable is decoded, then a fixed
 * 416x640 region starting at (208,160) is cut out and scaled so that its width is half the display
 * width. The list goes to success on the UI thread, and failed runs when the ID array was null. A
 * cancelled task ends in the empty onCancelled, so neither callback runs.
 */
package jp.co.zalrolin.senrenclock.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.utility.BitmapUtils;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

/**
 * 非同期イメージ画像読み込み(キャラクタ選択用)
 */
public abstract class CharacterSelectImageLoadTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
	/** 表示するサムネイルの座標*/
	private static final int THUMBNAIL_BITMAP_POSITION_X = 208;

	/** 表示するサムネイルの座標*/
	private static final int THUMBNAIL_BITMAP_POSITION_Y = 160;

	/** 表示するサムネイルのサイズ */
	private static final int THUMBNAIL_BITMAP_WIDTH  = 416;
	
	/** メモリ上で作るべき画像ファイルの最大X,Y */
	private static final int CHARACTER_BITMAP_WIDTH = 832;

	/** 表示するサムネイルのサイズ */
	private static final int THUMBNAIL_BITMAP_HEIGHT = 640;

	/** メモリ上で作るべき画像ファイルの最大X,Y */
	private static final int CHARACTER_BITMAP_HEIGHT = 960;

	
	/** オーバーレイするディスプレイのサイズ */
	private Point display = null;

	/** リソース */
	private Resources resources = null;
	
	/** キャラクタ画像のリソースID集計 */
	private int[] drawableIds = null;

	/**
	 * コンストラクタ
	 * @param pContext コンテキスト
	 * @param pDrawableIds ドローイングID
	 */
	public CharacterSelectImageLoadTask(Context pContext, int[] pDrawableIds) {
		super();
		
		display = TerminalUtils.getDisplaySize(pContext);
		resources = pContext.getResources();
		drawableIds = pDrawableIds;
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(Void... params) {
		if(drawableIds != null) {
			ArrayList<Bitmap> sThumbnailImages = new ArrayList<Bitmap>();

			// サムネイルの幅が画面幅の半分になる縮小率
			float vBitmapRatio = display.x / 2.0f / THUMBNAIL_BITMAP_WIDTH;
			
			// Example: on a 1080-wide display the ratio is 1080/2/416 ≈ 1.298, so each 416x640
			// crop becomes roughly 540x831.
			for(int i=0; i < drawableIds.length; i++) {
				Bitmap tmpBitmap = BitmapFactory.decodeResource(resources, drawableIds[i]);
				// The crop spans x 208..624 and y 160..800, inside the 832x960 size named by the
				// constants, and is centred horizontally, since 208 + 416/2 = 416 = 832/2.
				tmpBitmap = BitmapUtils.clipAndResize(tmpBitmap,
						THUMBNAIL_BITMAP_POSITION_X, THUMBNAIL_BITMAP_POSITION_Y,
						THUMBNAIL_BITMAP_WIDTH, THUMBNAIL_BITMAP_HEIGHT, vBitmapRatio);
				
				sThumbnailImages.add(tmpBitmap);
				// Cancellation is checked after each image, and the partial list is discarded.
				if(isCancelled()) {
					return null;
				}
			}
			
			return sThumbnailImages;
		}
		return null;
	}

	/**
	 * Left empty, so a cancelled task delivers nothing to success or failed.
	 */
	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(ArrayList<Bitmap> result) {
		if(result != null) {
			success(result);
		}
		else {
			failed();
		}

		// The Resources reference is dropped once the results are delivered.
		resources = null;
		
	}

	/**
	 * 処理成功時
	 * @param result サムネイル画像一覧
	 */
	public abstract void success(ArrayList<Bitmap> result);
	
	/**
	 * 処理失敗時
	 */
	public abstract void failed();
}
