/*
 * Base activity that gives every subclass the same options menu handling. The menu is cleared on
 * creation, and every selected item is first passed to the onOptionsItemPressed hook. The settings
 * item then opens the settings list with a slide-up transition. setMenuBackground is an opt-in
 * helper that installs a layout inflater factory to give the platform's icon menu item views a
 * gray background.
 */
package jp.co.zalrolin.senrenclock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.menu.SettingListActivity;

/**
 * オプションメニュー用のActivityクラス。
 * 
 * メニュー選択時には {@link #onOptionsItemPressed(int)} が選択されたメニューのIDを引数に呼び出される。
 * 
 * 各アクティビティでメニューを動的に作成する場合は、 {@link #onCreateOptionsMenu(Menu)} や {@link #onOptionsItemSelected(MenuItem)}
 * を適宜オーバーライドする。
 * 
 */
public class OptionsMenuSupportActivity extends SupportActivity {

	private static final String TAG = "jp.co.zalrolin.senrenclock";

	/**
	 * {@inheritDoc}. メニューをクリアして生成する。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "create options menu.");

		// The inflater is fetched, but no menu resource is inflated here. Returning true after
		// clearing keeps the menu shown, and subclasses add their items by overriding.
		getMenuInflater();
		menu.clear();

		return true;
	}

	/**
	 * {@inheritDoc}. メニューの更新を実行する。
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "prepare options menu.");

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}. 設定のメニュー選択を処理し、設定画面を表示する。
	 * {@link #onOptionsItemPressed(int)} サブクラス固有のメニューが選択された時の処理を呼び出す。
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		Log.d(TAG, "select options menu. itemId=" + itemId);

		// オプションメニュー押下イベント
		onOptionsItemPressed(itemId);

		// By this point the hook has run for every item, settings included. true marks settings as
		// handled, and false lets any other id continue through normal menu processing.
		switch (itemId) {
		// 設定画面
		case R.id.menu_settings:

			startActivity(new Intent(this, SettingListActivity.class));
			overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);

			return true;
		}

		return false;
	}

    /**
     * 起動時に動的に背景色を変更する。
     */
    private static final String ICON_MENU_ITEM_VIEW = "com.android.internal.view.menu.IconMenuItemView";

	 protected void setMenuBackground(){
		 Log.d(TAG, "set menu background color.");
		 // The factory handles only the named menu item class and returns null for every other
		 // name, so the inflater falls back to its default creation. An inflater accepts only one
		 // factory, and setFactory throws IllegalStateException if one is already set.
		 getLayoutInflater().setFactory(new LayoutInflater.Factory() {
	            public View onCreateView(String name, Context context, AttributeSet attrs) {
	                if (ICON_MENU_ITEM_VIEW.equalsIgnoreCase(name)) {
	                    try {
	                       LayoutInflater li = getLayoutInflater();
	                       final View view = li.createView(name, null, attrs);
	                       // The gray background is posted to the current thread's queue, so it is
	                       // applied after this inflation call returns.
	                       new Handler().post(new Runnable() {
	                       public void run() {
	                             view.setBackgroundColor(Color.GRAY);
	                    	  }
	                       });
	                       return view;
	                    } catch (InflateException e) {
	                        // If the view can't be created, the failure is logged and null is
	                        // returned, so the item is left to default inflation.
	                        Log.w(TAG, e);
	                    } catch (ClassNotFoundException e) {
	                        Log.w(TAG, e);
	                    }
	                }
	                return null;
	            }
		 });
	}

	/**
	 * オプションメニュー選択イベント。
	 * 
	 * @param itemId
	 *            選択されたメニューのID
	 */
	protected void onOptionsItemPressed(int itemId) {

	}
}
