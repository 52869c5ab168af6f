/*
 * Reads device facts from system services: the default display's size with or without the system
 * bars, and whether an active network is connected. Both size methods go through getDefaultDisplay
 * and fill a new Point on each call.
 */
package jp.co.zalrolin.senrenclock.utility;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

/**
 *
 * 端末情報のUtilityクラス.
 *
 */
public final class TerminalUtils {

    /**
     * コンストラクタ.
     */
    private TerminalUtils () {

    }

    /**
     * 画面サイズ(アプリが使える領域)を取得する.
     */
    public static Point getDisplaySize (Context context) {

        Point size = new Point();
        // getSize leaves out space taken by system decorations, so it can be smaller than
        // getDisplayRealSize.
        getDefaultDisplay(context).getSize(size);

        return size;
    }

    /**
     * 画面の実サイズ(システムバーを含む)を取得する.
     */
    public static Point getDisplayRealSize (Context context) {

        Point size = new Point();
        getDefaultDisplay(context).getRealSize(size);

        return size;
    }

    /**
     * ネットワークに接続されているかどうかを取得する.
     */
    public static boolean isNetworkConnected (Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which counts here as
        // not connected.
        return info != null && info.isConnected();
    }

    private static Display getDefaultDisplay (Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay();
    }

}
