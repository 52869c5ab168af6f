/*
 * Builds the settings menu as a list of rows, each pairing a label from setting_list_row_labels
 * with the screen class it opens. onCreate adds the rows in a fixed order and hides the Twitter
 * row for some costume and character choices. On first start it also opens character selection
 * straight away. A tap opens the row's screen, which is stacked over this list, except the Twitter
 * screen, which replaces it. Complete and Back close the menu with a push-down animation.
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
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.activity.TwitterOAuthWithBrowserActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory.CharacterType;
import jp.co.zalrolin.senrenclock.config.AppDefinition.CharacterDefinition.CostumeType;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.AndroidSystemUtils;

/**
 * 設定トップ画面.
 * 
 */
public class SettingListActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener {

    /** ログ用タグ. */
    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    /**
     * Pairs a label with the screen class to open. onItemClick builds its Intent from clazz.
     */
    public class SettingListRow {

        /** ラベル. */
        public String label;

        /** アクティビティクラス. */
        public Class<?> clazz;

        /**
         * コンストラクタ.
         * 
         * @param clazz アクティビティクラス
         * @param label 行の項目ラベル
         */
        public SettingListRow(final Class<?> clazz, final String label) {
            this.clazz = clazz;
            this.label = label;
        }
    }

    /**
     * Each row is bound by label only, and nothing in the row changes the image view.
     */
    public class SettingListAdapter extends BaseAdapter {

        /** 行毎のアイテムリスト. */
        private ArrayList<SettingListRow> rows;

        /** inflater. */
        private LayoutInflater inflater;

        /**
         * コンストラクタ.
         * 
         * @param context コンテキスト
         * @param rows 行データリスト
         */
        public SettingListAdapter(Context context, ArrayList<SettingListRow> rows) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return this.rows.size();
        }

        @Override
        public Object getItem(final int position) {
            return this.rows.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every item id is 0. onItemClick looks rows up by position, so the id is not used.
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View view = convertView;
            ViewHolder holder = null;

            // viewにnullが渡されたケースは、新たにviewを生成して各コンポーネントを割り当てる
            if (view == null) {
                view = this.inflater.inflate(R.layout.activity_setting_list_row, null);

                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.row_title_label);
                holder.imageView = (ImageView) view.findViewById(R.id.row_selector);

                // viewにコンポーネントへのリファレンスを保持させておく
                view.setTag(holder);

                // viewが非nullの場合は以前のcomponentへのリファレンスが残っているので、それを使いまわす
            } else {
                holder = (ViewHolder) view.getTag();
            }

            SettingListRow row = this.rows.get(position);
            holder.textView.setText(row.label);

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

    /**
     * onCreate.
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);

        // TitleBarにテキストを設定
        enableCustomTitleBar(R.string.activity_title_setting_list);

        // 完了(右)リスナーを設定
        enableTitleBerRightButton(R.string.title_bar_button_complete_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu with the same push-down animation as Back.
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
        });

        // ギャラリーを開くモードのフラグを解除する
        BackgroundSelectActivity.OpenGalleryMode = false;

        // 設定メニューリストを作成
        ArrayList<SettingListRow> rows = new ArrayList<SettingListRow>();
        // Labels are taken by position, so the array must hold at least nine entries in the order
        // of the rows below, with index 5 being the Twitter label. Before that, the gallery-mode
        // flag of BackgroundSelectActivity is reset each time this screen is created.
        String[] labels = getResources().getStringArray(R.array.setting_list_row_labels);
        int i = 0;
        rows.add(new SettingListRow(CharacterSelectActivity.class, labels[i++]));
        rows.add(new SettingListRow(BackgroundSelectActivity.class, labels[i++]));
        rows.add(new SettingListRow(AlarmSettingActivity.class, labels[i++]));
        rows.add(new SettingListRow(BirthdaySettingActivity.class, labels[i++]));
        rows.add(new SettingListRow(ReadingTimeSettingActivity.class, labels[i++]));

        // 特定の衣装・キャラクターの組み合わせ以外の場合のみTwitter設定項目を表示
        // 表示しない場合もラベルの位置は進める
        if (!(AppPrefernce.getCostumeType(this) == CostumeType.COSTUME_04 || (AppPrefernce
                        .getCharacterType(this) == CharacterType.MURASAME && AppPrefernce
                        .getCostumeType(this) == CostumeType.COSTUME_03))) {
            // The Twitter row is shown unless the costume is COSTUME_04 (for any character) or the
            // character is MURASAME in COSTUME_03.
            rows.add(new SettingListRow(TwitterOAuthWithBrowserActivity.class, labels[i++]));
        } else {
            // The label index still moves on when the row is skipped. With COSTUME_04, i goes from
            // 5 to 6, so the omikuji row still gets labels[6] rather than the Twitter label.
            i++;
        }

        rows.add(new SettingListRow(OmikujiRandomSettingActivity.class, labels[i++]));
        rows.add(new SettingListRow(InformationSettingActivity.class, labels[i++]));
        rows.add(new SettingListRow(AboutActivity.class, labels[i++]));

        // ListViewにリスナーとアダプタを設定
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new SettingListAdapter(this, rows));

        // While the first-start flag is false, character selection is opened over the list each
        // time this screen is created, so a heroine must be chosen first.
        boolean flg = AppPrefernce.getFirstStartFlag(this);
        if (!flg) {
            // ヒロインを強制的に選択させる
             startActivity(new Intent(this, CharacterSelectActivity.class));
             overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
        }
    }

    /**
     * 各アクティビティから戻った時の処理.
     * 
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {

        // Runs when the list comes back to the front, for example after a screen opened from a row
        // closes. The custom initialisation is done before super.onRestart().
        AndroidSystemUtils.initCustomActivity(this);
        super.onRestart();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        ListView listView = (ListView) parent;

        // The row is looked up by position because the adapter gives every row the same id.
        SettingListRow row = (SettingListRow) listView.getItemAtPosition(position);

        Intent intent = new Intent(this, row.clazz);

        // Twitter設定の場合はこの画面を閉じて遷移する
        if (TwitterOAuthWithBrowserActivity.class == row.clazz) {
            // The Twitter screen gets a "tweet mode" extra of 0. The menu then finishes, so
            // closing the Twitter screen does not return to this list.
            intent.putExtra("tweet mode", 0);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
        } else {
            // Other screens are stacked over the list, which stays open underneath, so closing
            // them returns here and triggers onRestart.
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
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

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // Back is acted on only on ACTION_DOWN. ACTION_UP returns false without going to the
            // default handling, and the search key is consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
                ret = true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }
}
