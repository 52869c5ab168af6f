/*
 * Shows a live camera preview and takes a photo when the preview is tapped and autofocus succeeds.
 * The JPEG is turned 90 degrees, written under external storage and added to the media store. A
 * background task then crops and scales that file to the display into an app-private PNG and sets
 * the gallery-background preference before returning to MainActivity. The camera is released in
 * onPause and reopened in onResume, and touchFrage keeps a second tap from starting another
 * capture.
 */
package jp.co.zalrolin.senrenclock.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.menu.BackgroundSelectActivity;
import jp.co.zalrolin.senrenclock.component.CameraPreview;
import jp.co.zalrolin.senrenclock.component.CharacterImageView;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

/**
 * The activity's own onShutter is empty; takePicture is given shutterListener_ instead.
 */
public class CameraActivity extends SupportActivity implements Camera.ShutterCallback {

	
	/**
	 * Tag for the verbose size logs written by saveToFile.
	 */
	private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";
	
	// 撮影作業中プログレスバー.
	private ProgressBar mProgressBar = null;
	
	public Camera          camera = null;
	private CameraPreview  cameraPreview = null;
	public CharacterImageView surfaceView;
	/**
	 * Set on the first tap release and cleared only when autofocus fails, so taps made while
	 * focusing or saving are ignored.
	 */
	private boolean touchFrage = false;
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 常にオン状態.
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		setContentView(R.layout.activity_camera);
		
		// 撮影作業中プログレスバー.
		mProgressBar = (ProgressBar)findViewById(R.id.camera_progress_bar);
		mProgressBar.setVisibility(View.INVISIBLE);
		
		surfaceView = (CharacterImageView)findViewById(R.id.character_image_view);
		
		// Camera.open() with no argument opens the first back-facing camera and throws if none can
		// be opened.
		try {
			// Open Camera
			camera = Camera.open();
			
		}catch(Exception e) {
			// カメラ操作が開けなければActivityを閉じる.
			finish();
		}
		
		// preview
		FrameLayout flPreview = (FrameLayout)findViewById(R.id.camera_preview);
		cameraPreview = new CameraPreview(this, camera);
		flPreview.addView(cameraPreview);
		
		cameraPreview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP starts focusing. Returning true for every event, ACTION_DOWN
				// included, is what keeps the later ACTION_UP coming to this listener.
				switch( event.getAction() ) {
				case MotionEvent.ACTION_UP:
					// タッチハンドリングチェックを行う.
					if( !touchFrage ) {
						touchFrage = true;
						// オートフォーカス処理を行う.
						camera.autoFocus(mAutoFocusListener);
					}
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The camera released in onPause is opened again and handed to the preview, which starts
		// it when its surface comes back.
		if( null == camera ) {
			try {
				camera = Camera.open();
				cameraPreview.setCamera(camera);
			}catch(Exception e) {
				// カメラ操作が開けなければActivityを閉じる.
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( null != camera ) {
			// Releasing frees the camera while the activity is paused. Setting the field to null
			// is what tells onResume to open it again.
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onShutter() {
		// nop
	}
	
	private Camera.ShutterCallback shutterListener_ = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			// nop
		}
	};
	
	//オートフォーカスのコールバックをつくります
	private Camera.AutoFocusCallback mAutoFocusListener = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success){
				// run() is called directly, so takePicture executes at once on the autofocus
				// callback's thread; no new thread is started.
				new Runnable() {
					@Override
					public void run() {
						// フォーカスができたら写真撮影します
						CameraActivity.this.camera.takePicture(shutterListener_, null, mPicJpgListener);
					}
				}.run();
			} else {
				//フォーカス失敗
				Toast.makeText(CameraActivity.this, "オートフォーカス失敗", Toast.LENGTH_SHORT).show();
				touchFrage = false;
			}
		}
	};
	
	/**
	 * Inserts a row whose "_data" column holds the file path, so the media store lists the saved
	 * JPEG.
	 */
	private void registAndroidDB(final String path) {
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = CameraActivity.this.getContentResolver();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put("_data", path);
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	//写真が撮れたよ
	private Camera.PictureCallback mPicJpgListener = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d(null, "onPictureTaken");
			// The progress bar is shown before the null check. If data is null the method returns
			// with the bar still visible.
			mProgressBar.setVisibility(View.VISIBLE);
			//データを保存
			if (data == null) return;
 
			//SDカードのフォルダを取得
			String strFolderPath = Environment.getExternalStorageDirectory().getPath() + "/SenrenDokei";
			//フォルダ作成
			File file = new File(strFolderPath);
			if (!file.exists()) {
				if (!file.mkdir()) {
					//フォルダ作成失敗
					Log.e("Debug", "Make Dir Error");
				}
			}
			 
			//画像ファイル名
			Calendar cal = Calendar.getInstance();
			// The file name is the capture time to the second in the pattern yyyyMMdd_HHmmss,
			// placed in the SenrenDokei folder.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			strFolderPath += "/" + dateFormat.format(cal.getTime()) + ".jpg";
			 
			//画像保存
			final String imgPath = strFolderPath;
			
			Bitmap tmp_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			int w = tmp_bitmap.getWidth();
			int h = tmp_bitmap.getHeight();
			Matrix matrix = new Matrix();
			// The rotation is applied to the pixels, so width and height swap in the new bitmap.
			// Bitmap.compress writes no EXIF orientation, so saveToFile normally takes its degree
			// == 0 branch for this file.
			matrix.postRotate(90);
			Bitmap bitmap = Bitmap.createBitmap(tmp_bitmap, 0, 0, w, h, matrix, true);
			
			try {
				// The second argument opens the stream in append mode.
				FileOutputStream fileOutStream = new FileOutputStream( imgPath, true );
				bitmap.compress( Bitmap.CompressFormat.JPEG, 30, fileOutStream );
				fileOutStream.close();
				registAndroidDB( imgPath );
			} catch (Exception e)  {
				Log.e("Debug", e.getMessage());
			}

			// The task reads back the JPEG just written at imgPath.
			new SaveToFileTask( imgPath ).execute();
		}
	};
	
	private class SaveToFileTask extends AsyncTask<Void, Void, Void> {

		private String imgPath = null;
		
		public SaveToFileTask(final String path) {
			this.imgPath = path;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if( null != imgPath ) {
				final String GALLERY_BACKGROUND_FILE = "gallery_background.png";
				// Setting the flag after saveToFile means MainActivity finds the background file
				// in place when it reads the flag; a photo that could not be read leaves it as it is.
				if( saveToFile( CameraActivity.this, imgPath, GALLERY_BACKGROUND_FILE ) ) {
					AppPrefernce.setBackgroundGalleryModeFlag(CameraActivity.this, true);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.INVISIBLE);
			// MainActivity is started only after the background save has finished, and this
			// activity then closes.
			startActivity(new Intent(CameraActivity.this, MainActivity.class));
			finish();
			CameraActivity.this.overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
		}
	}
	
	@SuppressLint("NewApi")
	public static boolean saveToFile( final Context context, final String srcFileName, final String saveFileName) {
		Point displaySize = TerminalUtils.getDisplayRealSize(context);
		BitmapFactory.Options option = new BitmapFactory.Options();
		//ビットマップをメモリにロードせず情報のみを取得
		option.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcFileName,option);
		option.inJustDecodeBounds = false; //圧縮のためfalseにする
		float ratio; //縦横比
		int crp_x = 0;
		int crp_y = 0;
		int degree = getRotateDegree(srcFileName);
		
		//縦横の情報を所得
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		if(degree == 0) {
			ratio = option.outHeight / (float)displaySize.y;
			if (option.outWidth < displaySize.x * ratio) {
				ratio = option.outWidth / (float)displaySize.x;
				crp_y = (int)(option.outHeight - displaySize.y * ratio) / 2;
			} else {
				crp_x = (int)(option.outWidth - displaySize.x * ratio) / 2;
			}
			
			//画面サイズ以下なら1, 大きい場合は縮小率を計算する
			if ( displaySize.x >= option.outWidth && displaySize.y >= option.outHeight ) option.inSampleSize = 1;
			else {
				int scx = option.outWidth / displaySize.x + 1;
				int scy = option.outHeight / displaySize.y + 1;
				option.inSampleSize = Math.min(scx, scy);
			}
		} else {
			// Any nonzero degree, including -1 from a failed EXIF read, lands here. The display
			// axes are swapped because the crop is taken before rotation. For example, a 4000x3000
			// image gives ratio = 4000/1920 ≈ 2.083 and crp_y = (3000-2250)/2 = 375.
			ratio = option.outWidth / (float)displaySize.y;
			if (option.outHeight < displaySize.x * ratio) {
				ratio = option.outHeight / (float)displaySize.x;
				crp_x = (int)(option.outWidth - displaySize.y * ratio) / 2;
			} else {
				crp_y = (int)(option.outHeight - displaySize.x * ratio) / 2;
			}
			
			//画面サイズ以下なら1, 大きい場合は縮小率を計算する
			if ( displaySize.y >= option.outWidth && displaySize.x >= option.outHeight ) option.inSampleSize = 1;
			else {
				int scx = option.outWidth / displaySize.y + 1;
				int scy = option.outHeight / displaySize.x + 1;
				option.inSampleSize = Math.min(scx, scy);
			}
		}
		//ファイルから画像を読み込む
		option.inJustDecodeBounds = false;
		option.inDither = true;
		BitmapRegionDecoder decoder;
		try {
			decoder = BitmapRegionDecoder.newInstance(srcFileName, false);
			
			if(degree == 0) {
				// The Rect is left, top, right, bottom in source pixels. inSampleSize then shrinks
				// the decoded region by that factor.
				bitmap = decoder.decodeRegion( new Rect( crp_x, crp_y, (int)(crp_x + displaySize.x * ratio), (int)(crp_y + displaySize.y * ratio)), option );
				// postScale follows postRotate in the matrix. The rotated branch therefore maps
				// the bitmap's height onto display x and its width onto display y.
				matrix.postScale((float)displaySize.x / bitmap.getWidth(), (float)displaySize.y / bitmap.getHeight() );
			} else {
				bitmap = decoder.decodeRegion( new Rect( crp_x, crp_y, (int)(crp_x + displaySize.y * ratio), (int)(crp_y + displaySize.x * ratio)), option );
				matrix.postScale((float)displaySize.x / bitmap.getHeight(), (float)displaySize.y / bitmap.getWidth() );
			}
			Log.v(LOG_TAG, "displaySize.x = "+displaySize.x+" displaySize.y = "+ displaySize.y );
			Log.v(LOG_TAG, "bitmap.getWidth() = "+bitmap.getWidth()+" bitmap.getHeight() = "+bitmap.getHeight());
			decoder.recycle();
		} catch (IOException e) {
			// 読み込めない画像は保存しない.
			e.printStackTrace();
			// Returning false here means no PNG is written, and the caller does not set the
			// gallery flag.
			return false;
		}
		
		// クロップ処理などをしてViewのサイズに伸縮させる.
		Bitmap resampledBitmap = Bitmap.createBitmap( bitmap, 0, 0,
				  bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		
		FileOutputStream fileOutStream;
		try {
			// MODE_PRIVATE replaces any earlier file of this name in the app's internal files
			// directory. PNG is lossless, so the quality value of 30 has no effect. Write errors
			// below are only logged, and the method still returns true.
			fileOutStream = context.openFileOutput(saveFileName, Context.MODE_PRIVATE);
			resampledBitmap.compress(
					Bitmap.CompressFormat.PNG, 30,
					fileOutStream);
			fileOutStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both bitmaps are recycled only after the PNG has been written.
		bitmap.recycle();
		resampledBitmap.recycle();
		return true;
	}
	
	/** 画像の角度を取得 */
	private static int getRotateDegree(String path)
	{
		// EXIF rotate-90, 180 and 270 map to those degrees, any other orientation gives 0, and a
		// read failure gives -1.
		int rotateDegree = 0;
		try {
			final ExifInterface exif = new ExifInterface(path);
			// 画像の角度を取得
			int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION,
			                        ExifInterface.ORIENTATION_UNDEFINED);
			if( orientation == ExifInterface.ORIENTATION_ROTATE_90){
			    rotateDegree = 90;
			}else if( orientation == ExifInterface.ORIENTATION_ROTATE_180){
				rotateDegree = 180;
			}else if( orientation == ExifInterface.ORIENTATION_ROTATE_270){
				rotateDegree = 270;
			}else if( rotateDegree != 0 ){
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
				exif.saveAttributes();
			}
		} catch (IOException e) {
			rotateDegree = -1;
			e.printStackTrace();
		}
                            
		return rotateDegree;
	}
	
	/**
	 * アプリ内ギャラリーを開く.
	 */
	public void pushGallery(final View view) {
		// アニメーション処理.
		animatePushutton(view);
		
		// Activityを閉じる.
		finish();
		
		// ギャラリーを開くフラグをたてる.
		BackgroundSelectActivity.OpenGalleryMode = true;
		
		// The static flag is set before the new activity is started, so it is already in place
		// when BackgroundSelectActivity starts.
		startActivity(new Intent(this, BackgroundSelectActivity.class));
		overridePendingTransition(R.anim.push_up_in, R.anim.push_no_move_out);
	}
	
	/**
	 * 画像押下時にアニメーション処理.
	 */
	private void animatePushutton(final View view) {
		// The view scales from 1.3 down to 1 around its centre in pixels over 100 ms. Because
		// fillAfter is false, the view is left at its normal size afterwards.
		ScaleAnimation scale = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, 
				view.getWidth()/2, view.getHeight()/2);
		scale.setDuration(100);
		scale.setFillAfter(false);
		view.startAnimation(scale);
	}
}
