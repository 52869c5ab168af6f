/*
 * Second step of character setup: shows a grid of costume thumbnails for the character type passed
 * in the intent, then forwards that type and the chosen costume position to the expression screen.
 * onCreate asks CharacterFactory for the costume drawable ids and loads them in the background.
 * Only on success does it hide the progress bar and attach the adapter and click listener. The
 * adapter reads the activity's thumbnail list by grid position, and onDestroy cancels the load and
 * recycles those bitmaps. Unlike the character screen, back and the left button always work; only
 * the cancel button depends on the first-start flag.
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

import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.component.CharacterSelectImageLoadTask;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;

/**
 * <p>
 * ユーザが選択したキャラクタの服装を選択するActivity
 */
public class CostumeSelectActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener {

    /**
     * Read here with a default of 0, so a missing extra falls back to the first character. The
     * string matches CharacterSelectActivity's key that sends it.
     */
    public static final String INTENT_KEY_CHARACTER_TYPE = "intent_key_character_type";

    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    /** 選択したキャラクターのタイプ (前のActivityで撰択されたもの) */
    private int characterType;

    /** 服装画像 */
    private int[] drawableIds;

    /** サムネイル画像 */
    private ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();

    /** ドット絵のサムネイルを非同期で読み込むタスク */
    private CharacterSelectImageLoadTask imageLoadAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costume_select);

        // タイトルバーをカスタム
        enableCustomTitleBar(R.string.activity_title_uniform_select);
        enableTitleBerLeftButton(R.string.title_bar_button_character_select_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        enableTitleBerRightButton(R.string.title_bar_button_cancel_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メイン画面に戻る
                startActivity(new Intent(CostumeSelectActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
        });

        // Intentからキャラクタ情報を取得
        characterType = getIntent().getIntExtra(INTENT_KEY_CHARACTER_TYPE, 0);
        // The costume list depends on the character. For example, type 2 from the previous grid
        // gives that character's costume ids, and both the loader and the adapter count from them.
        this.drawableIds = CharacterFactory.createCharacter(this, characterType).getSelectCostumeDrawableIds();

        /**
         * ドット絵のサムネイルを非同期で読み込むとこ
         */
        imageLoadAsyncTask = new CharacterSelectImageLoadTask(this, this.drawableIds) {
            @Override
            public void success(ArrayList<Bitmap> thumbnailImages) {
                // ドット絵をフィールドに保存する
                CostumeSelectActivity.this.thumbnailImages = thumbnailImages;

                // プログレスバー非表示
                ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
                progressbar.setVisibility(View.GONE);

                // ロードした画像をもとに表示する
                GridView gridView = (GridView)findViewById(R.id.grid_view);
                // The adapter is attached only after the thumbnails are stored, since getView
                // reads them by position and needs one bitmap per costume id.
                gridView.setAdapter(new CostumeSelectAdapter(CostumeSelectActivity.this, drawableIds));
                gridView.setOnItemClickListener(CostumeSelectActivity.this);
            }

            // The empty failure handler leaves the progress bar showing and the grid without
            // items.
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
        // Only the cancel button follows the flag; the left button back to character selection
        // stays enabled even on first run.
        setTitleBerRightEnabled(firstStartFlag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 服装選択したのでExpressionSelectに遷移
        Intent intent = new Intent(CostumeSelectActivity.this, ExpressionSelectActivity.class);
        // The keys are ExpressionSelectActivity's constants. The costume's grid position becomes
        // the uniform type; for example, the second cell sends 1.
        intent.putExtra(ExpressionSelectActivity.INTENT_KEY_CHARACTER_TYPE, characterType);
        intent.putExtra(ExpressionSelectActivity.INTENT_KEY_UNIFORM_TYPE, position);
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
            // Recycled bitmaps cannot be drawn again, so the list is cleared and set to null after
            // the loop.
            for (Bitmap drawable : thumbnailImages) {
                if (drawable != null) {
                    drawable.recycle();
                }
            }
            thumbnailImages.clear();
            thumbnailImages = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Down finishes with the slide animation; up and other keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // バックキー(ダウンON、アップOFF)
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 前の画面に戻る(アニメーションする)
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // サーチキー(打ち消し)
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * <p>
     * グリッド表示用のAdapter
     * 服装の画像を1つずつ表示させる
     */
    private class CostumeSelectAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private int[] drawableIds;

        public CostumeSelectAdapter(Context context, int[] drawableIds) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.drawableIds = drawableIds;
        }

        @Override
        public int getCount() {
            // The grid size follows the costume ids, so thumbnailImages must be at least this
            // long.
            return drawableIds.length;
        }

        @Override
        public Object getItem(int position) {
            return drawableIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // The row layout holds only an image, unlike the character row, which also has a
                // name label.
                convertView = inflater.inflate(R.layout.image_select_grid_row, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                convertView.setTag(holder);
            } else {
                // Recycled rows reuse the holder stored in their tag instead of searching their
                // children again.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imageView.setImageBitmap(thumbnailImages.get(position));
            return convertView;
        }

        private class ViewHolder {
            public ImageView imageView;
        }
    }
}
