/*
 * Shows a character picture over a background on a SurfaceView. When the surface changes, the
 * chosen character, costume, expression and background are read from preferences and decoded to
 * the display's real size. The fling methods step the expression index and keep the old picture.
 * Each starts a thread whose run loop cross-fades from the old picture to the new one over a third
 * of a second through drawFrame, then draws the final frame with myDraw. threadAliveFlag gates
 * every draw, and surfaceDestroyed clears it, joins the fade thread and recycles all bitmaps. The
 * bitmaps and the secondsElapsed field are shared between the UI thread and that fade thread.
 */
package jp.co.zalrolin.senrenclock.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.BitmapUtils;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

public class CharacterSurfaceView extends SurfaceView
  implements SurfaceHolder.Callback, Runnable {
 
  private static final String GALLERY_BACKGROUND_PATH = "/data/data/jp.co.zalrolin.senrenclock/files/gallery_background.png";
  private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";
  
  /**
   * Rebuilt in surfaceChanged from the character type stored in preferences; init builds it first
   * with type 0 so the fling and lookup methods have an object before the surface exists.
   */
  private jp.co.zalrolin.senrenclock.character.Character character;
  
  private Bitmap characterBitmap = null;
  /**
   * Picture being faded out; only drawFrame draws it, and only surfaceDestroyed recycles it.
   */
  private Bitmap prevCharacterBitmap = null;
  private Bitmap backgroundBitmap = null;  
  
  private int displayWidth = 0;
  private int displayHeight = 0;
  private int characterType = 0;
  private int uniformType = 0;
  private int expressionType = 0;
  
  private Paint fadeinAlphaPaint = new Paint();
  private Paint fadeoutAlphaPaint = new Paint();
  private float fadeinValue = 0.0f;
  private float fadeoutValue = 0.0f;
  /**
   * True from the start of a fling fade until run ends the fade or the surface is destroyed.
   */
  private boolean fadeFlag = false;
  /**
   * Volatile because the fade thread reads it while the UI thread clears or sets it.
   */
  private volatile boolean threadAliveFlag = true;
  private Thread fadeThread = null;
  
  // アニメーションする秒数
  private static final long FREQUENCY = (long)Math.floor(TimeUnit.SECONDS.toNanos(1) / 60);
  private static final long ONE_SECOND = TimeUnit.SECONDS.toNanos(1);
  /**
   * 1,000,000,000 / 3 = 333,333,333 ns, the length of one cross-fade.
   */
  private static final long SWITCHING_IMAGE_SECOND = ONE_SECOND / 3;
  /**
   * The same duration in seconds (about 0.3333f), the unit drawFrame works in.
   */
  private static final float SWITCHING_IMAGE_SECOND_FLOAT = (float)SWITCHING_IMAGE_SECOND / ONE_SECOND;

  /**
   * Seconds into the current fade, as a float: each fling resets it to 0 and drawFrame adds each
   * frame's time, so both fade alphas come from it.
   */
  private float secondsElapsed = 0f;
  
  public CharacterSurfaceView(Context context) {
    super(context);
    
    init(context);
  }
  
  public CharacterSurfaceView(Context context, AttributeSet attrs){
    super(context, attrs);
    
    init(context);
  }
  
  public boolean isFade(){
    return fadeFlag;
  }
    
  /**
   * 表示する画面サイズを解像度に合わせて変更する。
   * @param context
   */
  public void init(Context context){
    setFocusable(true);

    // The real display size sets the size of every decoded bitmap and of the image returned by
    // getViewImageBitmap.
    Point display = TerminalUtils.getDisplayRealSize(context);
    
    displayWidth = display.x;
    displayHeight = display.y;
    Log.d(LOG_TAG, "DisplayRealWidth : " + display.x);
    Log.d(LOG_TAG, "DisplayRealHeight : " + display.y);
    
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);
    holder.setFixedSize(this.getWidth(), this.getHeight());
    
    character = CharacterFactory.createCharacter(getContext(), characterType);
  }
 
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }
 
 /**
  * 初期の画像,背景画像を設定する
  */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Context context = getContext().getApplicationContext();
    
    // Preferences are read again on every surface change, so picks saved elsewhere show up when
    // the view comes back.
    characterType = AppPrefernce.getCharacterType(context);
    uniformType = AppPrefernce.getCostumeType(context);
    expressionType = AppPrefernce.getExpressionType(context);
    character = CharacterFactory.createCharacter(getContext(), characterType);
    
    // 背景画面
    TypedArray typedArray = getResources().obtainTypedArray(R.array.backgrounds);
    // Resource IDs from R.array.backgrounds, indexed by the background type stored in preferences.
    int[] drawableIds = new int[typedArray.length()];
    for (int i=0; i < drawableIds.length; i++) {
      drawableIds[i] = typedArray.getResourceId(i, 0);
    }
    typedArray.recycle();
    
    boolean galleryModeFlag = AppPrefernce.getBackgroundGalleryModeFlag(context);
    if(!galleryModeFlag){
       this.backgroundBitmap = BitmapUtils.decodeFitCenter(getResources(), drawableIds[AppPrefernce.getBackgroundType(context)], this.displayWidth, this.displayHeight);
    }
    else{ 
       String galleryBackgroundFile = GALLERY_BACKGROUND_PATH;
       this.backgroundBitmap = BitmapFactory.decodeFile(galleryBackgroundFile);
       // When the gallery file cannot be decoded, gallery mode is switched off in preferences and
       // the built-in background is used instead.
       if(backgroundBitmap == null){
         AppPrefernce.setBackgroundGalleryModeFlag(context,false);  
         this.backgroundBitmap = BitmapUtils.decodeFitCenter(getResources(), drawableIds[AppPrefernce.getBackgroundType(context)], this.displayWidth, this.displayHeight);
       }
    }
    
    // キャラクター画像
    int drawableId = character.findDrawableIdByTypeAndIndex(uniformType, expressionType);
    this.characterBitmap = createBitmapFromDrawableId(drawableId);
    // Set again here because surfaceDestroyed clears it; without it, myDraw would draw nothing
    // after the surface comes back.
    threadAliveFlag = true;
    
    myDraw();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder){
    // Clearing the flag first makes myDraw a no-op and ends any fade loop; the fade thread is
    // waited for before the bitmaps below are recycled, and the unfinished fade is over.
    threadAliveFlag = false;
    if(fadeThread != null){
      try {
        fadeThread.join();
      }catch (InterruptedException e){
        e.printStackTrace();
      }
      fadeThread = null;
    }
    fadeFlag = false;
    
    BitmapUtils.safeRecycleBitmap(backgroundBitmap);
    backgroundBitmap = null;
    
    BitmapUtils.safeRecycleBitmap(characterBitmap);
    characterBitmap = null;
    
    BitmapUtils.safeRecycleBitmap(prevCharacterBitmap);
    prevCharacterBitmap = null;
  }
  
  /**
   * 基本画像を表示する
   */
  public void baseCharacterImage(){
    // Draws the current expression again, for example after a touch picture. The old bitmap is
    // recycled before it is replaced, and the expression is saved.
    int drawableId = character.findDrawableIdByTypeAndIndex(uniformType, expressionType);
    BitmapUtils.safeRecycleBitmap(characterBitmap);
    characterBitmap = createBitmapFromDrawableId(drawableId);
    this.myDraw();  
    
    AppPrefernce.setExpressionType(getContext().getApplicationContext(), expressionType);
  }
  
  /**
   * タッチした画像を表示する
   * @param type
   */
  public void touchCharacterImage(int type){
    // Shows a touch picture for the given type without changing or saving expressionType, so
    // baseCharacterImage can bring back the picture from before.
    int drawableId = character.findTouchDrawableIdByTypeAndIndex(uniformType, type);
    BitmapUtils.safeRecycleBitmap(characterBitmap);
    characterBitmap = createBitmapFromDrawableId(drawableId);
    this.myDraw();    
  }
  
  /**
   * 選択中のキャラクター画像のdrawable IDを返す
   */
  public int getSelectedCharacterDrawId(){
    return character.findDrawableIdByTypeAndIndex(uniformType, expressionType);
  }
  
  /**
   * スクロールした際に次の画像に変更する
   * preImageのdrawIdを現在の画像としてセットする
   */
  public void flingNextCharacter(){
    expressionType++;
      
    // Past the last expression the index is clamped back and nothing is redrawn. Example: with 5
    // expressions, index 4 becomes 5 and then 4 again.
    if(character.getExpressionTypeMaxByCostumeType(uniformType) <= expressionType){
      expressionType = character.getExpressionTypeMaxByCostumeType(uniformType) - 1;
    }
    else{
      // The current bitmap becomes the fade-out layer rather than being recycled, because the fade
      // thread still draws it.
      this.prevCharacterBitmap = this.characterBitmap;
      int drawableId = character.findDrawableIdByTypeAndIndex(uniformType, expressionType);
      this.characterBitmap = createBitmapFromDrawableId(drawableId);
      
      fadeFlag = true;
      secondsElapsed = 0f;
      fadeThread = new Thread(this);
      fadeThread.start();
      
      //スクロールしたら保存する
      AppPrefernce.setExpressionType(getContext().getApplicationContext(), expressionType);
    }

  }
  
  /**
   * スクロールした際に前の画像に変更する
   * preImageのdrawIdを現在の画像としてセットする
   */
  public void flingPrevCharacter(){
    expressionType--;
    // At the first expression the index stays at 0 and no fade starts.
    if(expressionType < 0){
      expressionType = 0;
    }
    else{
      this.prevCharacterBitmap = this.characterBitmap;
      int drawableId = character.findDrawableIdByTypeAndIndex(uniformType, expressionType);
      this.characterBitmap = createBitmapFromDrawableId(drawableId);
      
      fadeFlag = true;
      secondsElapsed = 0f;
      AppPrefernce.setExpressionType(getContext().getApplicationContext(), expressionType);
      fadeThread = new Thread(this);
      fadeThread.start();
    }
  }

  /**
   * onDrawの代理  
   */
  private void myDraw(){
    // Does nothing once the surface is destroyed. It draws the background, then the character,
    // both at the origin with no paint.
    if(threadAliveFlag){
      Canvas canvas = getHolder().lockCanvas();
      canvas.drawBitmap(backgroundBitmap, 0, 0, null);
      canvas.drawBitmap(characterBitmap, 0, 0, null);
      getHolder().unlockCanvasAndPost(canvas);  
    }
  }
   
  /**
   * 画像を表示する
   */
  private void onDraw(){
    this.myDraw();
  }
  
  /**
   * 指定した大きさのBitmapを取得する
   * @param drawableId
   * @return
   */
  private Bitmap createBitmapFromDrawableId(int drawableId){
    return BitmapUtils.decodeFitCenter(getResources(), drawableId, this.displayWidth, this.displayHeight); 
  }

  /**
   * Viewからイメージを取得する
   */
  public Bitmap getViewImageBitmap(){
    // Builds the same two layers into a new ARGB_8888 bitmap of display size, apart from the
    // surface.
    Bitmap reslutBitmap = Bitmap.createBitmap(this.displayWidth,this.displayHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(reslutBitmap);
    canvas.drawBitmap(backgroundBitmap, 0, 0, null);
    canvas.drawBitmap(characterBitmap, 0, 0, null);

    return reslutBitmap;
  }

  @Override
  public void run() {
    long lastTime = System.nanoTime();  
    // Nanoseconds in this loop. It hides the float field of the same name, which drawFrame
    // advances in seconds.
    long secondsElapsed = 0;  

    while(threadAliveFlag){  
      // 表示終了時間を過ぎていたら 
      if(SWITCHING_IMAGE_SECOND < secondsElapsed){  
        fadeFlag = false;
        this.myDraw();
        break;  
      }
      else{ 
        long currTime = System.nanoTime();  
        long elapsedTime = currTime - lastTime;  
        secondsElapsed += elapsedTime;  

        // 前フレームからの時間差が1フレームの処理時間より大きかったら再描画 
        if (elapsedTime > FREQUENCY){  
          lastTime = currTime;  
          // Nanoseconds to seconds for drawFrame: for example, 20,000,000 ns becomes 0.02 s.
          float elapsed = (float)((double)elapsedTime / ONE_SECOND);  
          Canvas canvas = getHolder().lockCanvas();  
          // lockCanvas can return null, for example when the surface is not ready; that frame is
          // then skipped.
          if (canvas != null){  
            drawFrame(canvas, elapsed);  
            getHolder().unlockCanvasAndPost(canvas);  
          }  
        }
        else{  
          // 次フレームまで休眠する時間を計算 
          long intervalTimeNanoseconds = FREQUENCY - elapsedTime;  
          try {  
            // 指定時間休眠させる  
            TimeUnit.NANOSECONDS.sleep(intervalTimeNanoseconds);  
          }catch (InterruptedException e){  
            e.printStackTrace();  
          } 
        }
      }
    } 
  }

  private void drawFrame(Canvas canvas, float elapsedTime){
    secondsElapsed += elapsedTime;  
    // Alpha rises from 0 to 255 as the fade goes on. At 0.1667 s, fadein = 0.5 × 255 = 127.5,
    // drawn as 127, and fadeout is also 127.
    fadeinValue = (secondsElapsed / SWITCHING_IMAGE_SECOND_FLOAT) * 255;
    fadeoutValue = ((SWITCHING_IMAGE_SECOND_FLOAT - secondsElapsed) / SWITCHING_IMAGE_SECOND_FLOAT) * 255;
    // Once elapsed time passes 0.3333 s the raw values leave 0–255 (0.4 s gives about 306 and
    // −51), so they are clamped.
    if(255f< fadeinValue){
      fadeinValue = 255f;
    }
    fadeinAlphaPaint.setAlpha((int) fadeinValue);
    
    if(fadeoutValue<0f){
      fadeoutValue = 0f;
    }
    fadeoutAlphaPaint.setAlpha((int) fadeoutValue);
    
    //フェードイン
    canvas.drawBitmap(backgroundBitmap, 0, 0, null);
    // The new picture is drawn with rising alpha, then the old picture on top with falling alpha.
    canvas.drawBitmap(characterBitmap, 0, 0, fadeinAlphaPaint);
    
    //フェードアウト
    canvas.drawBitmap(prevCharacterBitmap, 0, 0, fadeoutAlphaPaint);
  }

}
