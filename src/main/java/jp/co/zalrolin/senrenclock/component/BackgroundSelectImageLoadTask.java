/*
 * Builds background thumbnails off the UI thread. For each drawable ID it decodes the resource,
 * scales it by one ratio taken from the display size, crops a region shaped like the display and
 * shrinks that crop to 60%. The list goes to success on the UI thread, and failed runs when the ID
 * array was null. After cancel(), AsyncTask calls onCancelled instead of onPostExecute, so neither
 * callback runs.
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
 * 非同期イメージ画像読み込み(背景選択用)
 */
public abstract class BackgroundSelectImageLoadTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
	/** メモリ上で作るべき画像ファイルの最大X,Y */
	private static final int CHARACTER_BITMAP_WIDTH = 640;

	/** メモリ上で作るべき画像ファイルの最大X,Y */
	private static final int CHARACTER_BITMAP_HEIGHT = 960;
	
	/** オーバーレイするディスプレイのサイズ */
	private Point display = null;

	/** リソース */
	private Resources resources = null;
	
	/** 背景画像のリソースID集計 */
	private int[] drawableIds = null;

	/**
	 * コンストラクタ
	 * @param pContext コンテキスト
	 * @param pDrawableIds ドローイングID
	 */
	public BackgroundSelectImageLoadTask(Context pContext, int[] pDrawableIds) {
		super();
		
		display = TerminalUtils.getDisplaySize(pContext);
		resources = pContext.getResources();
		drawableIds = pDrawableIds;
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(Void... params) {
		if(drawableIds != null) {

			ArrayList<Bitmap> sThumbnailImages = new ArrayList<Bitmap>();

			// 1/(実画面サイズ/画像の大きさ)を掛けて原寸にし
			// それを縮小命令する
			// 縦横の比率のうち大きいほうを使う
			float vImageRatioX = display.x / (float)CHARACTER_BITMAP_WIDTH / 1.5f;
			// Example on a 1080x1920 display: the X ratio is 1080/640/1.5 = 1.125 and the Y ratio
			// is 1920/960 = 2.0, so the larger value, 2.0, is chosen.
			float vImageRatioY = display.y / (float)CHARACTER_BITMAP_HEIGHT;
			float	vBitmapRatio = vImageRatioX;
			if(vImageRatioY > vImageRatioX) {
				vBitmapRatio = vImageRatioY;
			}

			// 画像中央を基準にしたクリップ位置
			float vBitmapImageClipX = 320.0f - (320.0f * vBitmapRatio);
			// With a ratio of 2.0, clipX = 320-640 = -320 and clipY = 480-960 = -480; the checks
			// below then clamp both to 0.
			float vBitmapImageClipY = 480.0f - (480.0f * vBitmapRatio);
			float vBitmapImageSize  = 0.6f;
			
			// In the example, 1920 + (-480) = 1440 is not above 960*2 = 1920, so this branch is
			// skipped.
			if(display.y + vBitmapImageClipY > CHARACTER_BITMAP_HEIGHT * vBitmapRatio) {
				vBitmapImageClipY = -CHARACTER_BITMAP_HEIGHT + (display.y * vBitmapRatio);
			}
			if(vBitmapImageClipX < 0) {
				vBitmapImageClipX = 0;
			}
			if(vBitmapImageClipY < 0) {
				vBitmapImageClipY = 0;
			}
			
			for(int i=0; i < drawableIds.length; i++) {
				Bitmap tmpBitmap = BitmapFactory.decodeResource(resources, drawableIds[i]);
				
				tmpBitmap = BitmapUtils.resize(tmpBitmap, vBitmapRatio, vBitmapRatio);
				// The crop is display width/1.5 by the full display height, in the example
				// 720x1920 at (0,0), taken from the 1280x1920 scaled image.
				tmpBitmap = BitmapUtils.clip(tmpBitmap, (int)vBitmapImageClipX, (int)vBitmapImageClipY, (int)(display.x / 1.5f), display.y);
				// In the example the final thumbnail is 60% of 720x1920, which is 432x1152.
				tmpBitmap = BitmapUtils.resize(tmpBitmap, vBitmapImageSize, vBitmapImageSize);
				
				sThumbnailImages.add(tmpBitmap);
				// Cancellation is checked after each image, so at most the image in progress
				// finishes and the partial list is discarded.
				if(isCancelled()) {
					return null;
				}
			}
			return sThumbnailImages;
		}
		return null;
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
