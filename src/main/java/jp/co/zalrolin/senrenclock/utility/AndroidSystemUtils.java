/*
 * Groups static helpers for process checks, system bar hiding, camera detection and fetching a
 * dated notice over HTTP. yuzuInformationCheck drives the notice path. httpGet downloads the body
 * into the static httpString field, and each entry of the JSON "informations" array is tested with
 * checkDate, which compares dates as integers from dateToNumber. Each entry whose range covers
 * today overwrites the static InfomationText and InfomationDate fields. Callers read those fields
 * after the check returns.
 */
package jp.co.zalrolin.senrenclock.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Androidシステムに対してのUtilityクラス.
 *
 */
public final class AndroidSystemUtils {

	/**
	 * アプリが起動しているかどうかのチェックを行う.
	 * @param context コンテキスト
	 * @param appName アプリ名称のパッケージ名を指定してください
	 * @return 起動していれば true. していなければ false
	 */
	public static final boolean isAppRunning (Context context, String appName) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
		PackageManager packageManager = context.getPackageManager();
		// getRunningAppProcesses can return null. In that case the loop is skipped and false is
		// returned.
		if (appProcessList != null) {
			for (ActivityManager.RunningAppProcessInfo process : appProcessList) {
				try {
					// Each process name is looked up as a package name. A name that is not a
					// package, such as one with a ":" suffix, throws NameNotFoundException; it is
					// logged and skipped.
					ApplicationInfo appInfo = packageManager.getApplicationInfo(process.processName, 0);
					if (StringUtils.equals(appName, appInfo.packageName)) {
						return true; // 起動しているは発見
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

    /**
     * アプリの全画面対応用の初期化を行う.
     */
    public static final void initCustomActivity (final Activity act) {
        View decor = act.getWindow().getDecorView();
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19. Older devices only get a hidden
        // status bar and dimmed navigation.
        if (Build.VERSION.SDK_INT < 19) {
            // ステータスバーを隠し、ナビゲーションを目立たなくする
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // イマーシブモード(sticky)でシステムバーを隠す
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    /**
     * カメラデバイスが存在するかどうかをチェックする.
     * @param act アクティビティ
     * @return カメラが存在すれば、true。それ以外は false.
     */
    public static boolean checkCameraDevice (final Activity act) {
        // FEATURE_CAMERA reports a camera facing away from the screen.
        return act.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);

    }


    /**
     * Holds the body of the most recent httpGet. It is reset at the start of each call and cleared
     * again on any exception.
     */
    public static String httpString = "";

    public static String httpGet(String strURL){
        httpString = "";
        HttpURLConnection urlCon = null;
        httpString = "";
        InputStreamReader urlIsr;
        BufferedReader   urlIn;
        String           urlString;
        Log.v("jp.co.zalrolin.senrenclock", "httpGet("+strURL+")");
        try{
            try {
                URL url = new URL(strURL);     // URLを作成
                urlCon = (HttpURLConnection) url.openConnection();   // 接続

                // ここで Method を設定（デフォルトは GET です）
                urlCon.setRequestMethod("GET");
                // コネクションからのレスポンスコードを取得
                if ( urlCon.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                    // JSON文字列を取得
                  urlIsr = new InputStreamReader(urlCon.getInputStream(),"UTF-8");
                  urlIn = new BufferedReader(urlIsr);
                  while((urlString = urlIn.readLine()) != null) {
                      // Lines are joined without their line breaks, so a JSON body spread over
                      // several lines becomes one string that still parses.
                      httpString += urlString;
                  }
                } else {
                     // A non-200 response leaves the result empty.
                     Log.v("jp.co.zalrolin.senrenclock", "httpGet error! urlCon.getResponseCode() ! HttpURLConnection.HTTP_OK");
                }

            }catch(Exception e){
                // Any failure, such as a malformed URL or a read error, makes the method return an
                // empty string instead of throwing.
                httpString = "";
                e.printStackTrace();
            }
        }finally{
            if(urlCon != null){
                // Runs on success and on failure, so the connection is released either way.
                urlCon.disconnect();
            }
        }
        return httpString;
    }

    /**
     * Set by yuzuInformationCheck to the text of the last notice whose date range covers today,
     * and emptied at the start of each check.
     */
    public static String InfomationText = "";
    /**
     * The start date of that notice as a yyyymmdd-style number. It keeps its previous value when
     * no entry matches.
     */
    public static int InfomationDate = 0;

    /**
     * Converts "y/m/d" into y*10000 + m*100 + d, so "1/2/3" yields 10203 and later dates compare
     * greater. Null or empty input gives Integer.MAX_VALUE. Any other input without exactly three
     * digit-only parts gives -1.
     */
    private static int dateToNumber(String date) {
        int result = -1;
        if (date == null || date.length() == 0) {
            result = Integer.MAX_VALUE;
        }
        else {
            String[] num = date.split("/", 0);
            if (num.length == 3 &&
                NumberUtils.isDigits(num[0]) &&
                NumberUtils.isDigits(num[1]) &&
                NumberUtils.isDigits(num[2])) {

                int y = Integer.parseInt(num[0]);
                int m = Integer.parseInt(num[1]);
                int d = Integer.parseInt(num[2]);

                result = (y*100*100)+(m*100)+d;
            }
        }
        return result;
    }

    public static String getNowDate() {
        // Produces a zero-padded yyyy/MM/dd string in the default time zone, which dateToNumber
        // parses back.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(System.currentTimeMillis()) ;

        return df.format(date);
    }

    /**
     * The range is inclusive at both ends. A missing end becomes MAX_VALUE, so the range has no
     * upper limit. A missing start is also MAX_VALUE, so today is never at or after it and the
     * entry never matches. A malformed end (-1) excludes every day.
     */
    private static boolean checkDate(String start, String end) {
        String now = getNowDate();
        int startNumber = dateToNumber(start);
        int endNumber = dateToNumber(end);
        int nowNumber = dateToNumber(now);

        return nowNumber>=startNumber && nowNumber <=endNumber;
    }

    public static String getWordSafe(JSONObject jobj, String key) {
        String res = "";
        try {
            // When getString throws, for example because the key is absent, the empty string is
            // returned.
            res = jobj.getString(key);
        } catch (JSONException e) {
        }
        return res;
    }

    public static void yuzuInformationCheck(String strURL) {
        // Cleared first so that a failed download or an empty match leaves no earlier text behind.
        // InfomationDate is not reset.
        InfomationText = "";
        String getJSonInfo = AndroidSystemUtils.httpGet(strURL);

        if (getJSonInfo != "") {
            Log.v("jp.co.zalrolin.senrenclock", getJSonInfo);

            JSONObject jsonObject = null;
            try {
                // If the body does not parse, jsonObject stays null and the null check below skips
                // the scan.
                jsonObject = new JSONObject(getJSonInfo);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

// データ取り出し

            try {

                // get throws JSONException when "informations" is absent. The catch below handles
                // it and no entries are read.
                if (jsonObject != null && jsonObject.get("informations") != null) {
                    JSONArray infos =  jsonObject.getJSONArray("informations");
                    for (int i=0; i<infos.length(); i++) {
                        JSONObject info = infos.getJSONObject(i);
                        if (info == null) {
                            continue;
                        }

                        String start = AndroidSystemUtils.getWordSafe(info, "start");
                        String message =  AndroidSystemUtils.getWordSafe(info, "message");
                        String title = AndroidSystemUtils.getWordSafe(info, "title");

                        if (start != null && message != null) {
                            String end = AndroidSystemUtils.getWordSafe(info, "end");

                            // Entries are tested in array order and each match overwrites the one
                            // before. With two in-range entries, only the second one's text and
                            // start date remain.
                            if (AndroidSystemUtils.checkDate(start, end)) {
                                InfomationDate = AndroidSystemUtils.dateToNumber(start);
                                InfomationText = popupInfo(title, message);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String popupInfo(String title, String message) {
        // A non-empty title becomes the first line. Otherwise a fixed heading is used, with the
        // message on the next line.
        if (title.length() >0 ) {
            return title+"\n"+message;
        }

        return "みかん工房からのお知らせ\n"+message;

    }


}
