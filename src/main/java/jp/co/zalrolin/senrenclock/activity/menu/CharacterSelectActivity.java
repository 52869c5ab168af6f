/*
 * Shows a grid of heroines whose thumbnails are loaded off the UI thread, then passes the chosen
 * grid position on to the costume screen. onCreate reads the image ids and names from array
 * resources and starts the load task. Only when the task's success callback runs are the bitmaps
 * stored, the progress bar hidden, and the adapter and click listener attached, so no cell can be
 * tapped before its image exists. The adapter reads the activity's thumbnail list directly;
 * onDestroy recycles that list and sets it to null after cancelling the task. Until the
 * first-start flag is set, onResume and dispatchKeyEvent keep the user from leaving.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.component.CharacterSelectImageLoadTask;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.ResourceUtils;

/**
 * <p>
 * キャラクターを選択するActivity
 * グリッド表示をし、ヒロインのドット絵で描写する。なおこの画像は非同期で読み込まれる
 */
public class CharacterSelectActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra key for the chosen grid position. It holds the same string as CostumeSelectActivity's
     * key of the same name, which is how that screen reads the value sent here.
     */
    public static final String INTENT_KEY_CHARACTER_TYPE = "intent_key_character_type";

    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    /**
     * Array resource whose entries are resolved to drawable ids. Its length decides how many cells
     * the grid has, and the names array is read by the same positions.
     */
    private static final int ARRAY_ID_CHARACTER_SELECTION_IMAGES = R.array.character_selection_images;

    /** キャラクター名 */
    private String[] names;

    /** キャラクター画像 */
    private int[] drawableIds;

    /** サムネイル画像 */
    private ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();

    /** ドット絵のサムネイルを非同期で読み込むタスク */
    private CharacterSelectImageLoadTask imageLoadAsyncTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_select);

        // タイトルバーをカスタム
        enableCustomTitleBar(R.string.activity_title_character_select);
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so this exit uses the reverse of the slide that
                // onItemClick uses when moving forward.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        // Cancel starts MainActivity rather than stepping back through the menu, then closes this
        // screen with a push-down exit.
        enableTitleBerRightButton(R.string.title_bar_button_cancel_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メイン画面に戻る
                startActivity(new Intent(CharacterSelectActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
        });

        // drawableIds、ヒロインの名前をリソースから読み取る
        this.drawableIds = ResourceUtils.foundResourceIdsByArrayId(getResources(), ARRAY_ID_CHARACTER_SELECTION_IMAGES);
        // Names are read by grid position alongside drawableIds, so this array needs at least as
        // many entries as the image array, or getView fails on the last cells.
        this.names = getResources().getStringArray(R.array.character_selection_names);

        /**
         * ドット絵のサムネイルを非同期で読み込むとこ
         */
        imageLoadAsyncTask = new CharacterSelectImageLoadTask(this, drawableIds) {
            @Override
            public void success(ArrayList<Bitmap> thumbnailImages) {
                // ドット絵をフィールドに保存する
                CharacterSelectActivity.this.thumbnailImages = thumbnailImages;

                // プログレスバー非表示
                ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
                progressbar.setVisibility(View.GONE);

                // ロードした画像をもとに表示する
                GridView gridView = (GridView)findViewById(R.id.grid_view);
                // The adapter is attached only here, after the bitmaps are stored, because getView
                // reads thumbnailImages by position. The list must hold one bitmap per drawable
                // id, in the same order, or get(position) throws.
                gridView.setAdapter(new CharacterSelectAdapter(CharacterSelectActivity.this, drawableIds, names));
                gridView.setOnItemClickListener(CharacterSelectActivity.this);
            }

            // On failure nothing happens: the progress bar stays visible and the grid gets no
            // adapter or click listener, so no selection is possible.
            @Override
            public void failed() {
            }
        };
        imageLoadAsyncTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 初回起動フラグに応じてボタンの有効・無効を切り替える
        boolean firstStartFlag = AppPrefernce.getFirstStartFlag(this);
        // The flag stays false until ExpressionSelectActivity saves a full selection, so on first
        // run both title buttons are disabled and the user has to finish choosing. Reading the
        // flag in onResume also picks up a change made while this screen sat in the back stack.
        setTitleBerLeftEnabled(firstStartFlag);
        setTitleBerRightEnabled(firstStartFlag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // キャラクター選択したのでCostumeSelectに遷移
        Intent intent = new Intent(CharacterSelectActivity.this, CostumeSelectActivity.class);
        // The grid position is itself the character type. For example, tapping the third cell
        // sends 2, which CostumeSelectActivity then hands to CharacterFactory.
        intent.putExtra(INTENT_KEY_CHARACTER_TYPE, position);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 非同期処理のキャンセル
        imageLoadAsyncTask.cancel(true);

        // 作成したビットマップをコレクションから解放する
        if (thumbnailImages != null) {
            for (Bitmap drawable : thumbnailImages) {
                if (drawable != null) {
                    // Recycling frees each bitmap's pixel memory right away. A recycled bitmap
                    // must not be drawn again, which is why the list is then cleared and set to
                    // null.
                    drawable.recycle();
                }
            }
            thumbnailImages.clear();
            thumbnailImages = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on the down event so the slide animation matches the left button; the
        // up event and other keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // バックキー(ダウンON、アップOFF)
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Like the disabled left button, back does not leave before the first choice.
                if (AppPrefernce.getFirstStartFlag(this)) {
                    // 前の画面に戻る(アニメーションする)
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                return true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // サーチキー(打ち消し)
            return true;
        }
        // Back-key up events and every other key except search reach the default handling here.
        return super.dispatchKeyEvent(event);
    }

    /**
     * <p>
     * グリッド表示用のAdapter
     * キャラクターの名前と画像を1つずつ表示させる
     */
    private class CharacterSelectAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Only getCount and getItem use these ids; the images shown come from the activity's
         * thumbnail list.
         */
        private int[] drawableIds;

        private String[] names;

        public CharacterSelectAdapter(Context context, int[] drawableIds, String[] names) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.drawableIds = drawableIds;
            this.names = names;
        }

        @Override
        public int getCount() {
            return drawableIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed drawable resource id; onItemClick works from the position instead.
            return drawableIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when no recycled view is offered. The holder caches both
            // child views in the tag, so reused rows skip findViewById.
            if (convertView == null) {
                // With a null parent, the layout params of the row's root element are not applied.
                convertView = inflater.inflate(R.layout.character_select_row, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text_view);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(names[position]);
            holder.imageView.setImageBitmap(thumbnailImages.get(position));
            return convertView;
        }

        private class ViewHolder {
            public TextView textView;
            public ImageView imageView;
        }
    }
}
