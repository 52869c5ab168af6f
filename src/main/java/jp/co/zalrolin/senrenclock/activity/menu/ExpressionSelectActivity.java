/*
 * Last step of character setup: shows expression thumbnails for the character and costume passed
 * in the intent. On a tap it saves all three choices together, sets the first-start flag and
 * returns to MainActivity. onCreate gets the ids from CharacterFactory by costume type, loads them
 * in the background, and attaches the adapter and click listener only on success. The adapter
 * reads the activity's thumbnailBitmaps by position, and onDestroy cancels the load and recycles
 * them. Setting the flag here is what lets the character and costume screens enable their cancel
 * and back controls on later visits.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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
import java.util.List;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.component.CharacterSelectImageLoadTask;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;

/**
 * <p>
 * ユーザが選択したキャラクタの表情を選択するActivity
 */
public class ExpressionSelectActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener {

    /**
     * Same string as the character-type keys in CostumeSelectActivity and CharacterSelectActivity,
     * so the type survives both hops.
     */
    public static final String INTENT_KEY_CHARACTER_TYPE = "intent_key_character_type";

    /**
     * Holds the costume grid position chosen on the previous screen.
     */
    public static final String INTENT_KEY_UNIFORM_TYPE = "intent_key_uniform_type";

    private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

    /** 選択したキャラクターのタイプ (前のActivityで撰択されたもの) */
    private int characterType;

    /** 表情画像 */
    private int[] drawableIds;

    /** 選択した服装タイプ */
    private int uniformType;

    /** サムネイル画像 */
    private ArrayList<Bitmap> thumbnailBitmaps = new ArrayList<Bitmap>();

    /** ドット絵のサムネイルを非同期で読み込むタスク */
    private CharacterSelectImageLoadTask imageLoadAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the costume screen's layout, which supplies the progressbar and grid_view ids
        // looked up in success.
        setContentView(R.layout.activity_costume_select);

        // タイトルバーをカスタム
        enableCustomTitleBar(R.string.activity_title_expression_select);
        enableTitleBerLeftButton(R.string.title_bar_button_costume_select_label, new View.OnClickListener() {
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
                startActivity(new Intent(ExpressionSelectActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
        });

        // Intentからキャラクタ情報を取得
        characterType = getIntent().getIntExtra(INTENT_KEY_CHARACTER_TYPE, 0);
        // Both extras default to 0 when absent, which selects the first character and the first
        // costume.
        uniformType = getIntent().getIntExtra(INTENT_KEY_UNIFORM_TYPE, 0);
        // The expression ids depend on both values. For example, type 1 with uniform 2 gives that
        // character's expressions for its third costume, and their count sizes the grid.
        this.drawableIds = CharacterFactory.createCharacter(this, characterType)
                .getExpressionDrawableIdsByCostumeType(uniformType);

        /**
         * ドット絵のサムネイルを非同期で読み込むとこ
         */
        imageLoadAsyncTask = new CharacterSelectImageLoadTask(this, this.drawableIds) {
            @Override
            public void success(ArrayList<Bitmap> thumbnailImages) {
                // ドット絵をフィールドに保存する
                ExpressionSelectActivity.this.thumbnailBitmaps = thumbnailImages;

                // プログレスバー非表示
                ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
                progressbar.setVisibility(View.GONE);

                // ロードした画像をもとに表示する
                GridView gridView = (GridView)findViewById(R.id.grid_view);
                // The adapter is attached only after thumbnailBitmaps is filled, because getView
                // reads it by position.
                gridView.setAdapter(new ExpressionSelectAdapter(ExpressionSelectActivity.this, drawableIds));
                gridView.setOnItemClickListener(ExpressionSelectActivity.this);
            }

            // An empty failure handler: the progress bar stays visible and nothing can be
            // selected.
            @Override
            public void failed() {
            }
        };
        imageLoadAsyncTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 非同期処理のキャンセル
        imageLoadAsyncTask.cancel(true);

        // 作成したビットマップをコレクションから解放する
        if (thumbnailBitmaps != null) {
            // Each bitmap is recycled to free its memory at once, so the list is cleared and set
            // to null and nothing can draw them again.
            for (Bitmap drawable : thumbnailBitmaps) {
                if (drawable != null) {
                    drawable.recycle();
                }
            }
            thumbnailBitmaps.clear();
            thumbnailBitmaps = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 初回起動フラグに応じてボタンの有効・無効を切り替える
        boolean firstStartFlag = AppPrefernce.getFirstStartFlag(this);
        // Cancel stays disabled until the flag is set, which onItemClick below does once a full
        // selection is saved.
        setTitleBerRightEnabled(firstStartFlag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        /** 選択されたキャラクタ・服装・表情を保存 */
        AppPrefernce.setCharacterImageType(this, characterType, uniformType, position);

        // 初回起動フラグを設定する
        AppPrefernce.setFirstStartFlag(this, true);

        // 選択したヒロインでメイン画面に戻る
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and removes the
        // selection screens stacked above it, so pressing back on the main screen does not lead
        // back into this flow.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        startActivity(intent);
        // Finishing here also drops this screen in the case where MainActivity was not beneath it.
        finish();

        /** 以下、実行中タスクのログ出力 */
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Logs, at verbose level, the top activity class of up to 8 running tasks, each line
        // prefixed with its index; nothing else reads the result.
        List<ActivityManager.RunningTaskInfo> runTask = activityManager.getRunningTasks(8);
        for( int i=0; i<runTask.size(); i++ ) {
            ActivityManager.RunningTaskInfo taskInfo = runTask.get(i);
            String activity = taskInfo.topActivity.getClassName();

            Log.v(LOG_TAG, i + "." + activity);
        }

        // The transition comes after finish and the logging but within the same call, so it still
        // sets this exit's animation.
        overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes on the down event with the same slide as the left button; up events and
        // all keys other than search go to the default handling.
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
     * 表情の画像を1つずつ表示させる
     */
    private class ExpressionSelectAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private int[] drawableIds;

        public ExpressionSelectAdapter(Context context, int[] drawableIds) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.drawableIds = drawableIds;
        }

        @Override
        public int getCount() {
            return drawableIds.length;
        }

        @Override
        public Object getItem(int position) {
            return drawableIds[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, which onItemClick saves as the expression type.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.image_select_grid_row, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // thumbnailBitmaps must hold a bitmap for every position below getCount, or get
            // throws.
            holder.imageView.setImageBitmap(thumbnailBitmaps.get(position));
            return convertView;
        }

        private class ViewHolder {
            public ImageView imageView;
        }
    }
}
