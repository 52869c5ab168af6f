/*
 * Shows the alarm voices of the character stored in preferences as a single-choice list, marks the
 * stored choice, and on a tap saves the tapped index and plays that voice. onCreate turns the
 * character's raw resource IDs into VoiceSelectionRow objects, which the inner adapter binds to
 * row views. onItemClick updates both the visible check images and every row's isChecked flag, so
 * recycled rows stay correct. At most one MediaPlayer exists at a time: it is released before each
 * new playback, when playback completes, and when the activity is destroyed.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.content.Context;
import android.media.MediaPlayer;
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
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;

public class AlarmVoiceSelectionActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener {

    /**
     * アラーム音声ID配列
     */
    private int[] rawIdsOfVoiceAlarm;

    /**
     * 音声再生用
     */
    private MediaPlayer mediaPlayer;

    /**
     * ライフサイクルイベント「onCreate」
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_voice_selection);
        enableCustomTitleBar(R.string.activity_title_alarm_voice_selection);
        enableTitleBerLeftButton(R.string.title_bar_alarm_setting_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // アラーム音声一覧を作成
        jp.co.zalrolin.senrenclock.character.Character character = CharacterFactory.createCharacter(this, AppPrefernce.getCharacterType(this));
        // Kept as a field because onItemClick maps a tapped position back to its raw ID through
        // this array.
        rawIdsOfVoiceAlarm = character.getRawIdsOfVoiceAlarm();
        // The stored value is a list index, not a raw resource ID. If it matches no index, no row
        // starts checked.
        int selectedIdOfVoiceAlarm = AppPrefernce.getAlarmVoiceType(this);
        ArrayList<VoiceSelectionRow> voiceSelectionRowArryList = new ArrayList<VoiceSelectionRow>();
        for (int i = 0; i < rawIdsOfVoiceAlarm.length; i++) {
            boolean isChecked = false;
            if (selectedIdOfVoiceAlarm == i) {
                isChecked = true;
            }
            // Labels are numbered from 1, so index 0 is shown through the format string as voice
            // 1.
            VoiceSelectionRow voiceSelectionRow = new VoiceSelectionRow(
                    rawIdsOfVoiceAlarm[i],
                    getString(R.string.text_format_alarm_voice_selection, (i + 1)),
                    isChecked
            );
            voiceSelectionRowArryList.add(voiceSelectionRow);
        }

        // リストビューのアダプター設定
        ListView listView = (ListView)findViewById(R.id.list_view);
        // The activity handles clicks itself, so a tapped position indexes both the row list and
        // rawIdsOfVoiceAlarm, which share one order.
        listView.setOnItemClickListener(this);
        AlarmVoiceSelectionAdapter adapter = new AlarmVoiceSelectionAdapter(this, voiceSelectionRowArryList);
        listView.setAdapter(adapter);
    }

    /**
     * リストクリック時の処理
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView)parent;

        // チェックを外す
        int count = listView.getChildCount();
        // getChildCount covers only the row views currently on screen. Rows that are off screen
        // are corrected through their isChecked flags instead.
        for (int i=0; i<count; i++) {
            View localView = listView.getChildAt(i);
            ImageView imageView = (ImageView)localView.findViewById(R.id.check_image_view);
            imageView.getDrawable().setLevel(0);
        }
        // The rows keep the choice, so a row bound again after scrolling shows it.
        for (int i=0; i<listView.getCount(); i++) {
            ((VoiceSelectionRow)listView.getItemAtPosition(i)).isChecked = (i == position);
        }

        // チェックを入れる
        View checkView = view;
        // Level 1 shows the check image as checked and level 0 as unchecked, the same values
        // getView uses.
        ImageView imageView = (ImageView)checkView.findViewById(R.id.check_image_view);
        imageView.getDrawable().setLevel(1);

        // 選択されたIDを保持
        AppPrefernce.setAlarmVoiceType(this, position);

        // 音声の再生
        audioPlaybackFromRawId(rawIdsOfVoiceAlarm[position]);
    }

    /**
     * バックキーイベントの処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the screen on key down only, and search is consumed.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
            if ( event.getAction() == KeyEvent.ACTION_DOWN ){
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            }
        }else if ( event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Releasing on destroy stops a voice that is still playing when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioRelease();
    }

    /**
     * 音声再生完了時のイベント処理
     * @param mp
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is freed as soon as a voice finishes, so no idle player is held between taps.
        audioRelease();
    }

    /**
     * 音声再生の解放
     */
    private void audioRelease() {
        if (mediaPlayer != null) {
            // The listener is detached before release so a released player cannot call back into
            // this activity. The field is nulled so that later calls do nothing.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 音声の再生
     */
    private void audioPlaybackFromRawId(int rawId) {

        audioRelease();

        // Any earlier player was released just above, so a new tap stops the voice still playing
        // and starts the tapped one.
        mediaPlayer = MediaPlayer.create(this, rawId);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.start();
    }

    /**
     * アラームの音声選択リストのアダプタ
     */
    public class AlarmVoiceSelectionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Holds the same list built in onCreate, so isChecked changes made in onItemClick show up
         * on the next bind.
         */
        private ArrayList<VoiceSelectionRow> rows;

        @Override
        public int getCount(){
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item ID, matching the index stored as the chosen voice.
            return position;
        }

        /**
         * このメソッドでリストに表示するアイテムを作成する.
         *
         * @param position
         * @param convertView
         * @param parent
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // 今回表示に使用するView Objectを確保
            ViewHolder holder;

            // A row view is inflated only when the list has none to recycle. Its child views are
            // looked up once and cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                // 行のレイアウトをこのリスト要素のレイアウトに設定
                convertView = this.inflater.inflate(R.layout.activity_alarm_voice_selection_row, null);

                holder = new ViewHolder();

                // TextViewをフィールドに保持
                holder.textView = (TextView)convertView.findViewById(R.id.row_title_label);

                // ImageViewをフィールドに保持
                holder.imageView = (ImageView)convertView.findViewById(R.id.check_image_view);

                // 生成したViewにViewHolderをフィールドとして保持
                convertView.setTag(holder);
            } else {
                // A recycled view carries its holder, which avoids repeating the findViewById
                // calls.
                holder = (ViewHolder)convertView.getTag();
            }

            // 表示すべきデータの取得
            VoiceSelectionRow rowData = rows.get(position);

            // Viewの各要素にデータを設定
            holder.textView.setText(rowData.label);
            // The level is set on every bind, so a recycled view shows the check state of its new row.
            holder.imageView.getDrawable().setLevel(rowData.isChecked ? 1 : 0);

            return convertView;
        }

        /**
         * コンストラクタ
         * @param context
         * @param parentRows リストに表示するデータ
         */
        public AlarmVoiceSelectionAdapter(Context context, ArrayList<VoiceSelectionRow> parentRows) {
            rows = parentRows;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Caches one row view's label and check image so binding needs no lookups.
         */
        private class ViewHolder {
            public TextView textView;
            public ImageView imageView;
        }

    }

    /**
     * 行データ
     */
    public static class VoiceSelectionRow {
        public int voiceAlarmRawId;
        public String label;
        public boolean isChecked;

        /**
         * One list entry: its raw ID, its display label, and whether it is the chosen voice.
         */
        public VoiceSelectionRow(int parentVoiceAlarmRawId, String parentLabel, boolean parentIsChecked) {
            voiceAlarmRawId = parentVoiceAlarmRawId;
            label = parentLabel;
            isChecked = parentIsChecked;
        }
    }

}
