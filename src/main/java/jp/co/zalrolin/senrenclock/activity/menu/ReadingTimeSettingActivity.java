/*
 * Shows a list of speech-interval options built from the integer resource array
 * reading_time_minutes and lets the user pick one, which is saved as a setting. onCreate marks the
 * row whose position equals the stored value and hands the row list to the adapter. onItemClick
 * changes that same list, and getView redraws each row from it. The Complete button saves the list
 * position of the checked row and opens MainActivity. The Menu button and Back close the screen
 * without saving.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;

/**
 * 読み上げ時間設定画面.
 * 
 */
public class ReadingTimeSettingActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener {

    /** ログ用タグ. */
    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    /**
     * Numbers the six reading options from 0 to 5, and MAX is their count. The screen stores the
     * list position of the chosen row, so the saved value matches these constants only while the
     * order of reading_time_minutes matches them.
     */
    public static final class ReadingTimeType {

        /** 読まない. */
        public static final int NOT_READ = 0;

        /** 毎１分読む. */
        public static final int READ_EVERY_1_MINUTES = 1;

        /** 毎５分読む. */
        public static final int READ_EVERY_5_MINUTES = 2;

        /** 毎１０分読む. */
        public static final int READ_EVERY_10_MINUTES = 3;

        /** 毎１５分読む. */
        public static final int READ_EVERY_15_MINUTES = 4;

        /** 毎３０分読む. */
        public static final int READ_EVERY_30_MINUTES = 5;

        /** MAX. */
        public static final int MAX = 6;
    }

    /**
     * リストビューのアダプタークラス.
     * 
     */
    public class ReadingTimeSettingAdapter extends BaseAdapter {

        /** 行毎の情報を管理する配列. */
        private ArrayList<ReadingTimeSelectionRow> rows;

        /**
         * inflaterオブジェクト.<br>
         * 行のレイアウトを割り当てる為に使用する.
         */
        private LayoutInflater inflater;

        /**
         * コンストラクタ.<br>
         * 
         * @param context コンテキスト
         * @param rows 行毎の情報リスト
         */
        public ReadingTimeSettingAdapter(final Context context, final ArrayList<ReadingTimeSelectionRow> rows) {
            // The adapter keeps the list it is given, and getItem returns its elements. isChecked
            // changes made through getItemAtPosition in onItemClick therefore show up the next
            // time getView binds a row.
            this.rows = rows;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /** {@inheritDoc} */
        @Override
        public int getCount() {
            return this.rows.size();
        }

        /** {@inheritDoc} */
        @Override
        public Object getItem(final int position) {
            return this.rows.get(position);
        }

        /** {@inheritDoc} */
        @Override
        public long getItemId(final int position) {
            // The item id is the position itself, so the ids run from 0 to getCount() - 1.
            return position;
        }

        /** {@inheritDoc} */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View view = convertView;
            ViewHolder holder = null;

            // viewにnullが渡されたケースは、新たにviewを生成して各コンポーネントを割り当てる
            if (view == null) {
                // The row is inflated with no parent, and it gets its layout parameters only when
                // the ListView adds it.
                view = this.inflater.inflate(R.layout.activity_reading_time_setting_row, null);

                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.row_title_label);
                holder.imageView = (ImageView) view.findViewById(R.id.check_image_view);

                // viewにコンポーネントへのリファレンスを保持させておく
                view.setTag(holder);

                // viewが非nullの場合は以前のcomponentへのリファレンスが残っているので、それを使いまわす
            } else {
                // A recycled row already holds its ViewHolder in the tag, so the text and the
                // check image are rebound without calling findViewById again.
                holder = (ViewHolder) view.getTag();
            }

            ReadingTimeSelectionRow row = this.rows.get(position);
            holder.textView.setText(row.label);
            // Level 1 shows the checked image and level 0 the unchecked one. It is set on every
            // bind from the row, which onItemClick keeps up to date, so recycled views follow it.
            holder.imageView.getDrawable().setLevel(row.isChecked ? 1 : 0);

            return view;
        }

        /**
         * ビューをホールドするヘルパークラス.
         * 
         */
        private class ViewHolder {
            public TextView textView;
            public ImageView imageView;
        }
    }

    /** リストビュー. */
    private ListView listView;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_time_setting);

        // TitleBarにテキストを設定
        enableCustomTitleBar(R.string.activity_title_reading_time_setting);

        // <button(左)のクリックリスナーを設定
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closes the screen without saving, so check changes made here are dropped and the
                // stored setting stays as it was.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // 完了(右)リスナーを設定
        enableTitleBerRightButton(R.string.title_bar_button_complete_label, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 読み上げ時間設定を保持
                int index = 0;
                // Every row is scanned, shown or scrolled off. If no row is checked, index stays 0
                // and NOT_READ is saved.
                int itemSize = listView.getCount();
                for (int i = 0; i < itemSize; i++) {

                    // 選択状態の行を探す
                    if (((ReadingTimeSelectionRow) listView.getItemAtPosition(i)).isChecked) {
                        index = i;
                        break;
                    }
                }

                // Saves the list position of the checked row, not its minute count. For example,
                // if the third row is checked, 2 is saved.
                AppPrefernce.setReadingTimeType(ReadingTimeSettingActivity.this, index);

                // 明示的にアクティビティ遷移＆終了
                startActivity(new Intent(ReadingTimeSettingActivity.this, MainActivity.class));
                // MainActivity is started explicitly before this screen finishes, so the main
                // screen comes to the front after saving.
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
        });

        // 時間選択セクションのListViewに表示する行オブジェクトの配列を作成する
        ArrayList<ReadingTimeSelectionRow> rows = new ArrayList<ReadingTimeSelectionRow>();
        // An entry of 0 becomes the not-read row. Any other entry n is formatted into
        // text_format_reading_time.
        int[] readingTimeMinutes = getResources().getIntArray(R.array.reading_time_minutes);
        // The stored value is compared with list positions. If it matches no position, no row
        // starts checked, and Complete would then save 0.
        int index = AppPrefernce.getReadingTimeType(this);
        for (int i = 0, size = readingTimeMinutes.length; i < size; i++) {

            // Only the row whose position equals the stored value starts checked. For example, a
            // stored value of 3 checks the fourth row.
            final boolean isChecked = (index == i) ? true : false;
            final ReadingTimeSelectionRow row;

            if (readingTimeMinutes[i] == 0) {
                row = new ReadingTimeSelectionRow(i, getString(R.string.reading_time_not_read_time), isChecked);
            } else {
                row =
                        new ReadingTimeSelectionRow(i, getString(R.string.text_format_reading_time,
                                readingTimeMinutes[i]), isChecked);
            }

            rows.add(row);
        }

        // ListViewにリスナーとアダプタを設定
        this.listView = (ListView) findViewById(R.id.list_view);
        // The activity itself handles taps, and onItemClick updates both the row objects and the
        // visible check images.
        this.listView.setOnItemClickListener(this);
        this.listView.setAdapter(new ReadingTimeSettingAdapter(this, rows));
    }

    /**
     * ListViewの項目選択リスナー.<br>
     * 選択された項目のみをチェック状態にする.<br>
     * <br>
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The steps run in this order: set every visible check image to level 0, set isChecked so
        // that only the tapped position is true, then set the tapped row's image to level 1.
        // Clearing first means the tapped row ends up checked even if it was checked before. For
        // example, tapping row 2 while row 0 is checked leaves only row 2 checked, both on screen
        // and in the rows.
        ListView listView = (ListView) parent;
        // The attached children are cleared; rows scrolled off screen take their state from the
        // rows when they are bound again.
        int itemSize = listView.getChildCount();

        // 全項目を未選択にする
        for (int i = 0; i < itemSize; i++) {

            // イメージリソースを変更
            View tmpView = listView.getChildAt(i);
            ImageView imageView = (ImageView) tmpView.findViewById(R.id.check_image_view);
            imageView.getDrawable().setLevel(0);
        }

        // 行の選択状態を更新する
        for (int i = 0; i < listView.getCount(); i++) {
            ((ReadingTimeSelectionRow) listView.getItemAtPosition(i)).isChecked = (i == position);
        }

        // 選択した項目のイメージを変更する
        ((ImageView) view.findViewById(R.id.check_image_view)).getDrawable().setLevel(1);
    }

    /**
     * onKeyイベントリスナー.<br>
     * ハードウェアボタンを押下された場合の処理を定義.
     * 
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean ret = false;

        // Back is handled only on ACTION_DOWN. The matching ACTION_UP leaves ret false and does
        // not go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                ret = true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // The search key is consumed and ignored. Every other key goes to the default
            // handling.
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    /**
     * リストビューの設定行を保持するクラス.
     * 
     */
    public static class ReadingTimeSelectionRow {

        /**
         * Holds the row's position in reading_time_minutes, as given by onCreate.
         */
        public int readingTimeType;

        /** ラベル. */
        public String label;

        /** チェックボックス選択状態. */
        public boolean isChecked;

        /**
         * コンストラクタ.
         * 
         * @param readingTimeType 時間設定定数
         * @param label ラベル
         * @param isChecked 選択状態
         */
        public ReadingTimeSelectionRow(int readingTimeType, String label, boolean isChecked) {
            super();
            this.readingTimeType = readingTimeType;
            this.label = label;
            this.isChecked = isChecked;
        }
    }
}
