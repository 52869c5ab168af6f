/*
 * Lets the user pick the clock background from a grid of the images listed in R.array.backgrounds
 * or from the device gallery. Thumbnails load on a separate task, and only its success callback
 * hides the progress bar and attaches the adapter and tap listener. Until then the grid stays
 * empty. A grid tap saves the cell position as the background type and clears the gallery flag. A
 * gallery pick is copied to the cache, checked, cropped and saved through CameraActivity, and then
 * sets the flag. Both paths restart MainActivity and close this screen.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.CameraActivity;
import jp.co.zalrolin.senrenclock.activity.MainActivity;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.component.BackgroundSelectImageLoadTask;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.ResourceUtils;

/**
 * <p>
 * 背景を選択するActivity
 * 用意された背景をグリッド表示し、ギャラリーの画像も背景にできる
 */
public class BackgroundSelectActivity extends TitleBarSupportActivity implements AdapterView.OnItemClickListener {

    /**
     * Set by the caller before this screen starts: true opens the gallery at once.
     */
    public static boolean OpenGalleryMode = false;

    /** ギャラリー呼び出しのリクエストコード */
    private static final int REQUEST_GALLERY = 1;

    /** ギャラリー画像を背景にしたファイル名 */
    private static final String GALLERY_BACKGROUND_FILE = "gallery_background.png";

    /** ギャラリーから受け取った画像の一時ファイル名 */
    private static final String GALLERY_PICK_FILE = "gallery_pick";

    /** 背景画像 */
    private int[] drawableIds;

    /** サムネイル画像 */
    private ArrayList<Bitmap> thumbnailImages = new ArrayList<Bitmap>();

    /** サムネイルを非同期で読み込むタスク */
    private BackgroundSelectImageLoadTask imageLoadAsyncTask = null;

    /**
     * Builds the title bar and resolves the drawable IDs, then starts the thumbnail load. In
     * gallery mode it also opens the picker right away, while the load keeps running behind it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_select);

        // タイトルバーをカスタム
        enableCustomTitleBar(R.string.activity_title_background_select);
        enableTitleBerLeftButton(R.string.title_bar_button_menu_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        enableTitleBerRightButton(R.string.title_bar_button_gallery_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        // The same ID array goes to the load task and to the adapter, and the grid position that
        // onItemClick saves indexes into it.
        this.drawableIds = ResourceUtils.foundResourceIdsByArrayId(getResources(), R.array.backgrounds);

        /**
         * 背景のサムネイルを非同期で読み込むとこ
         */
        imageLoadAsyncTask = new BackgroundSelectImageLoadTask(this, drawableIds) {
            @Override
            public void success(ArrayList<Bitmap> thumbnailImages) {
                // Swaps in the task's list. getView reads it by position and onDestroy recycles
                // its bitmaps.
                BackgroundSelectActivity.this.thumbnailImages = thumbnailImages;

                // プログレスバー非表示
                ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
                progressbar.setVisibility(View.GONE);

                GridView gridView = (GridView) findViewById(R.id.grid_view);
                gridView.setAdapter(new BackgroundSelectAdapter(BackgroundSelectActivity.this, drawableIds));
                // The listener is attached only after the thumbnails exist, so onItemClick cannot
                // run while the grid is empty.
                gridView.setOnItemClickListener(BackgroundSelectActivity.this);
            }

            // On failure nothing changes: the progress bar keeps showing and the grid gets no
            // adapter.
            @Override
            public void failed() {
            }
        };
        imageLoadAsyncTask.execute();

        // ギャラリーを開くモードなら、すぐにギャラリーを開く
        if (OpenGalleryMode) {
            // OpenGalleryMode is static, so it keeps its value across launches until the caller
            // changes it.
            openGallery();
        }
    }

    /**
     * The position is saved as the background type as it stands; for example, the third cell saves
     * 2. Clearing the gallery flag drops any image chosen through the gallery path.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 選択された背景を保存
        AppPrefernce.setBackgroundType(this, position);
        AppPrefernce.setBackgroundGalleryModeFlag(this, false);
        returnToMain();
    }

    /**
     * ギャラリーを開く
     */
    private void openGallery() {
        // The picked item comes back in onActivityResult under REQUEST_GALLERY as a content URI in
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass is called first, and then results for any other request code are ignored.
        if (requestCode != REQUEST_GALLERY) {
            return;
        }
        // A cancel, or a result without a URI, changes no preference. In gallery mode the screen
        // also closes; otherwise the grid stays open.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            // ギャラリーを開くモードでキャンセルされたら閉じる
            if (OpenGalleryMode) {
                finish();
                overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
            }
            return;
        }

        // The pick is a content URI, but CameraActivity.saveToFile takes a file path, so the bytes
        // are first copied into a fixed file in the cache directory.
        File pickFile = new File(getCacheDir(), GALLERY_PICK_FILE);
        // The bounds check runs only after the copy succeeds. A copy error and an undecodable file
        // show the same toast and keep the previous background.
        if (!copyToFile(data.getData(), pickFile) || !isImageFile(pickFile)) {
            Toast.makeText(this, R.string.toast_gallery_invalid_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // カメラの写真と同じく、画面サイズに切り抜いて保存する
        boolean saved = CameraActivity.saveToFile(this, pickFile.getPath(), GALLERY_BACKGROUND_FILE);
        // The temporary copy is deleted whether or not saving worked. Only the saved background
        // file stays.
        pickFile.delete();
        if (!saved) {
            Toast.makeText(this, R.string.toast_gallery_invalid_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // The gallery flag is set only after the cropped image has been saved.
        AppPrefernce.setBackgroundGalleryModeFlag(this, true);
        returnToMain();
    }

    /**
     * 選択した画像を読み込めるファイルに写す
     */
    private boolean copyToFile(Uri uri, File file) {
        // Streams the URI's content in 8 KB chunks until read returns 0 or less. It returns false
        // on any IOException, including a failed open, and the finally block closes whichever
        // streams were opened.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 画像として読めるファイルかどうか
     */
    private boolean isImageFile(File file) {
        // With inJustDecodeBounds only the header is read and no pixels are allocated. A file that
        // cannot be decoded gives no positive width and height, so the method returns false.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), option);
        return option.outWidth > 0 && option.outHeight > 0;
    }

    /**
     * 選択した背景でメイン画面に戻る
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity and brings
        // it to the front, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
    }

    /**
     * Cancels a load that may still be running, then recycles every non-null thumbnail. The list
     * is set to null afterwards, so the null check skips the loop on a second pass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 非同期処理のキャンセル
        imageLoadAsyncTask.cancel(true);

        // 作成したビットマップをコレクションから解放する
        if (thumbnailImages != null) {
            for (Bitmap bitmap : thumbnailImages) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            thumbnailImages.clear();
            thumbnailImages = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // バックキー(ダウンON、アップOFF)
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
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
     * 背景の画像を1つずつ表示させる
     */
    private class BackgroundSelectAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private int[] drawableIds;

        public BackgroundSelectAdapter(Context context, int[] drawableIds) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.drawableIds = drawableIds;
        }

        @Override
        public int getCount() {
            return drawableIds.length;
        }

        /**
         * getItem returns the drawable resource ID, while getItemId returns the position.
         */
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
            ImageView imageView;

            // The ImageView is stored as the row's tag, so a recycled row skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.image_select_grid_row, null);
                imageView = (ImageView) convertView.findViewById(R.id.image_view);
                convertView.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
            }

            // The thumbnail is looked up by grid position, so the loaded list must have at least
            // as many entries as drawableIds.
            imageView.setImageBitmap(thumbnailImages.get(position));
            return convertView;
        }
    }
}
