/*
 * Static helpers that draw, scale and crop Bitmaps. resize and clip recycle their input unless the
 * platform returned that same object, so after a call only the returned Bitmap may be used.
 * clipAndResize crops first and then scales the cropped result.
 */
package jp.co.zalrolin.senrenclock.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 *
 * Bitmap のUtilityクラス.
 *
 */
public final class BitmapUtils {

    /**
     * コンストラクタ.
     */
    private BitmapUtils () {

    }

    /**
     * Bitmap を解放する. null や解放済みのものはそのまま.
     */
    public static void safeRecycleBitmap (Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * リソース画像を縦横比を保ったまま width x height の中央に収めた Bitmap を作る.
     */
    public static Bitmap decodeFitCenter (Resources res, final int resId, final int width, final int height) {

        Bitmap source = BitmapFactory.decodeResource(res, resId);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The smaller ratio keeps the whole image inside the target. Example: a 400x200 source
        // into 300x300 gives min(0.75, 1.5) = 0.75, drawn at 300x150 with top 75, leaving
        // transparent bands above and below.
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        float drawWidth = source.getWidth() * scale;
        float drawHeight = source.getHeight() * scale;
        float left = (width - drawWidth) / 2;
        float top = (height - drawHeight) / 2;

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, null, new RectF(left, top, left + drawWidth, top + drawHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded source is needed only for drawing and is recycled before the result is
        // returned.
        source.recycle();

        return result;
    }

    /**
     * 縦横それぞれの倍率で拡大縮小する. 元の Bitmap は解放する.
     */
    public static Bitmap resize (Bitmap bitmap, final float scaleX, final float scaleY) {

        // Math.max keeps a small scale from giving a zero size. For example, 3 px times 0.1 rounds
        // to 0 and becomes 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scaleX));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scaleY));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the input itself, so the input is recycled only when a new
        // object came back.
        if (result != bitmap) {
            bitmap.recycle();
        }

        return result;
    }

    /**
     * 指定の矩形のうち画像の内側にある部分を切り出す. 元の Bitmap は解放する.
     */
    public static Bitmap clip (Bitmap bitmap, final int x, final int y, final int width, final int height) {

        Rect rect = new Rect(x, y, x + width, y + height);
        // intersect trims the rectangle to the image bounds. For example, x = -10 with width 50 on
        // a 100-wide image becomes 0 to 40. When nothing overlaps, the input is still recycled and
        // null is returned.
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            bitmap.recycle();
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        if (result != bitmap) {
            bitmap.recycle();
        }

        return result;
    }

    /**
     * 切り出してから縦横同じ倍率で拡大縮小する.
     */
    public static Bitmap clipAndResize (Bitmap bitmap, final int x, final int y, final int width, final int height, final float scale) {
        // The scale applies to the cropped size. For example, a 100x50 crop at scale 2 comes out
        // at 200x100.
        return resize(clip(bitmap, x, y, width, height), scale, scale);
    }

}
