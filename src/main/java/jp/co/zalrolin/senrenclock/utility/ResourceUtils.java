/*
 * Copies the elements of a typed array resource into a plain Java array. Both methods open a
 * TypedArray for the array ID, read each index into a new array of the same length, and recycle
 * the TypedArray before returning.
 */
package jp.co.zalrolin.senrenclock.utility;

import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 *
 * Android リソースのUtilityクラス.
 *
 */
public final class ResourceUtils {

    /**
     * コンストラクタ.
     */
    private ResourceUtils () {

    }

    /**
     * 配列リソースに含まれるリソースIDの一覧を取得する.
     */
    public static int[] foundResourceIdsByArrayId (Resources res, final int arrayId) {

        int[] identifiers;
        TypedArray typedArray;

        typedArray = res.obtainTypedArray(arrayId);
        identifiers = new int[typedArray.length()];

        for (int i = 0; i < identifiers.length; i++) {
            // Elements that are not resource references come back as the default 0.
            identifiers[i] = typedArray.getResourceId(i, 0);
        }

        // After recycle the TypedArray must not be read, which is why every value is copied out
        // first.
        typedArray.recycle();

        return identifiers;
    }

    /**
     * 配列リソースに含まれる浮動小数点値の一覧を取得する.
     */
    public static float[] foundResourceFloatValuesByArrayId (Resources res, final int arrayId) {

        float[] identifiers;
        TypedArray typedArray;

        typedArray = res.obtainTypedArray(arrayId);
        identifiers = new float[typedArray.length()];

        for (int i = 0; i < identifiers.length; i++) {
            // An element with no value yields the default 0.
            identifiers[i] = typedArray.getFloat(i, 0);
        }

        typedArray.recycle();

        return identifiers;
    }

}
