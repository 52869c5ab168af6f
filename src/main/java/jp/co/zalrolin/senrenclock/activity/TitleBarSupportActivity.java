/*
 * Base Activity for screens that use the custom title bar. onCreate requests the custom-title
 * window feature, which Android needs before a content view is set. The subclass then calls
 * enableCustomTitleBar to install the title_bar layout and set its label. The
 * enableTitleBer*Button overloads look up the left and right buttons on first use and cache them
 * in two fields. The later label, listener and visibility setters read those fields directly, so
 * one enable call must come first. onDestroy detaches the listeners and drops the cached buttons.
 */
package jp.co.zalrolin.senrenclock.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zalrolin.senrenclock.R;

/**
 * アプリ内のカスタムタイトルバーを使用する Activity を作成する際、common として最初に親となる Activity
 */
public class TitleBarSupportActivity extends SupportActivity {
	/**
	 * The label and both button lookups in this class expect their ids to come from this layout.
	 */
	private static final int TITLE_BAR_LAYOUT_ID = R.layout.title_bar;
	private static final int LEFT_BUTTON_ID = R.id.title_bar_left_button;
	private static final int RIGHT_BUTTON_ID = R.id.title_bar_right_button;
	/**
	 * Stays null until an enableTitleBerLeftButton overload runs. After that, later calls skip
	 * findViewById.
	 */
	private Button mTitleBarLeftButton = null;
	private Button mTitleBarRightButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// カスタムタイトルバーを使用する
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listeners so the buttons stop holding the callers' objects, then clears the
		// cache. The null checks cover screens that never enabled a button.
		if (mTitleBarLeftButton != null) {
			mTitleBarLeftButton.setOnClickListener(null);
			mTitleBarLeftButton = null;
		}
		if (mTitleBarRightButton != null) {
			mTitleBarRightButton.setOnClickListener(null);
			mTitleBarRightButton = null;
		}
	}

	/**
	 * カスタムタイトルバーを有効にする
	 * 
	 * @param titleLabelId
	 */
	protected void enableCustomTitleBar(int titleLabelId) {
		// Puts title_bar into the window's title area. The label lookup on the next line depends
		// on that layout being installed.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, TITLE_BAR_LAYOUT_ID);
		setTitleBerLabel(titleLabelId);
	}

	/**
	 * カスタムタイトルバーを有効にする
	 * 
	 * @param titleLabel
	 */
	protected void enableCustomTitleBar(String titleLabel) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, TITLE_BAR_LAYOUT_ID);
		setTitleBerLabel(titleLabel);
	}

	/**
	 * カスタムタイトルバーのラベルを変更する
	 * 
	 * @param titleBerResourceId
	 */
	protected void setTitleBerLabel(int titleBerResourceId) {
		// Looked up again on every call rather than cached. Needs enableCustomTitleBar to have
		// installed the title layout first.
		TextView textView = (TextView) findViewById(R.id.title_bar_label);
		textView.setText(titleBerResourceId);
	}

	/**
	 * カスタムタイトルバーのラベルを変更する
	 * 
	 * @param title
	 */
	protected void setTitleBerLabel(String title) {
		TextView textView = (TextView) findViewById(R.id.title_bar_label);
		textView.setText(title);
	}

	/**
	 * カスタムタイトルバーの左側ボタンを有効化する
	 */
	protected void enableTitleBerLeftButton() {
		// Same lazy lookup as the other left-button overloads. Once the field is filled, every
		// left-button setter can use it.
		if (mTitleBarLeftButton == null) {
			mTitleBarLeftButton = (Button) findViewById(LEFT_BUTTON_ID);
		}
		// Only shows the button. It keeps whatever text and listener the layout or an earlier call
		// gave it.
		mTitleBarLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * カスタムタイトルバーの左側ボタンを有効化する
	 * 
	 * @param label
	 * @param listener
	 */
	protected void enableTitleBerLeftButton(String label, View.OnClickListener listener) {
		if (mTitleBarLeftButton == null) {
			mTitleBarLeftButton = (Button) findViewById(LEFT_BUTTON_ID);
		}
		mTitleBarLeftButton.setText(label);
		// Label, listener and visibility are set together. A null listener removes any earlier
		// click handler.
		mTitleBarLeftButton.setOnClickListener(listener);
		mTitleBarLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * カスタムタイトルバーの左側ボタンを有効化する
	 * 
	 * @param resId
	 * @param listener
	 */
	protected void enableTitleBerLeftButton(int resId, View.OnClickListener listener) {
		if (mTitleBarLeftButton == null) {
			mTitleBarLeftButton = (Button) findViewById(LEFT_BUTTON_ID);
		}
		mTitleBarLeftButton.setText(resId);
		mTitleBarLeftButton.setOnClickListener(listener);
		mTitleBarLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * カスタムタイトルバーの右側ボタンを有効化する
	 */
	protected void enableTitleBerRightButton() {
		if (mTitleBarRightButton == null) {
			mTitleBarRightButton = (Button) findViewById(RIGHT_BUTTON_ID);
		}
		mTitleBarRightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * カスタムタイトルバーの右側ボタンを有効化する
	 * 
	 * @param label
	 * @param listener
	 */
	protected void enableTitleBerRightButton(String label, View.OnClickListener listener) {
		if (mTitleBarRightButton == null) {
			mTitleBarRightButton = (Button) findViewById(RIGHT_BUTTON_ID);
		}
		mTitleBarRightButton.setText(label);
		mTitleBarRightButton.setOnClickListener(listener);
		mTitleBarRightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * カスタムタイトルバーの右側ボタンを有効化する
	 * 
	 * @param resId
	 * @param listener
	 */
	protected void enableTitleBerRightButton(int resId, View.OnClickListener listener) {
		if (mTitleBarRightButton == null) {
			mTitleBarRightButton = (Button) findViewById(RIGHT_BUTTON_ID);
		}
		mTitleBarRightButton.setText(resId);
		mTitleBarRightButton.setOnClickListener(listener);
		mTitleBarRightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * タイトルバーの左ボタンのラベルを変更する
	 * 
	 * @param label
	 */
	protected void setTitleBerLeftButtonLabel(String label) {
		// Reads the cached field with no lookup, so an enableTitleBerLeftButton overload must have
		// run first or this throws NullPointerException.
		mTitleBarLeftButton.setText(label);
	}

	/**
	 * タイトルバーの左ボタンのラベルを変更する
	 * 
	 * @param resId
	 */
	protected void setTitleBerLeftButtonLabel(int resId) {
		mTitleBarLeftButton.setText(resId);
	}

	/**
	 * タイトルバーの右ボタンのラベルを変更する
	 * 
	 * @param label
	 */
	protected void setTitleBerRightButtonLabel(String label) {
		// Same precondition as the left setters: an enableTitleBerRightButton overload must have
		// filled the field.
		mTitleBarRightButton.setText(label);
	}

	/**
	 * タイトルバーの右ボタンのラベルを変更する
	 * 
	 * @param resId
	 */
	protected void setTitleBerRightButtonLabel(int resId) {
		mTitleBarRightButton.setText(resId);
	}

	/**
	 * タイトルバーの左ボタンにリスナーを設定する
	 * 
	 * @param listener
	 */
	protected void setTitleBerLeftButtonOnClickListener(View.OnClickListener listener) {
		mTitleBarLeftButton.setOnClickListener(listener);
	}

	/**
	 * タイトルバーの右ボタンにリスナーを設定する
	 * 
	 * @param listener
	 */
	protected void setTitleBerRightButtonOnClickListener(View.OnClickListener listener) {
		mTitleBarRightButton.setOnClickListener(listener);
	}

	/**
	 * タイトルバーの左ボタンの状態を設定する
	 * 
	 * @param enable
	 */
	protected void setTitleBerLeftEnabled(boolean enable) {
		if (enable) {
			mTitleBarLeftButton.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden button also gives up its space in the
			// title bar.
			mTitleBarLeftButton.setVisibility(View.GONE);
		}
	}

	/**
	 * タイトルバーの右ボタンの状態を設定する
	 * 
	 * @param enable
	 */
	protected void setTitleBerRightEnabled(boolean enable) {
		if (enable) {
			mTitleBarRightButton.setVisibility(View.VISIBLE);
		} else {
			mTitleBarRightButton.setVisibility(View.GONE);
		}
	}

}
