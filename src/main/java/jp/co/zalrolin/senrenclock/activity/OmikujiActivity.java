/*
 * Runs a one-screen fortune draw in which the view moves through the START, ANIMATION and RESULT
 * states, and each state decides what taps on the screen, the back button and the share button do.
 * The draw is a chain of view animations in which each end listener starts the next step: the slip
 * spins and shakes, then fades while the character spins in and grows. After that, resultAnim
 * picks one of six results at random, plays a matching voice and reveals the result and the
 * buttons. The result also stores the current month and day with the limit flag in preferences and
 * sets a flag on MainActivity. Sharing writes the drawn layout to a private PNG before it opens
 * the next activity.
 */
package jp.co.zalrolin.senrenclock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.AndroidSystemUtils;

/**
 * おみくじアクティビティ.
 */
public class OmikujiActivity extends SupportActivity {
	//=====================================================
	//定数宣言

	//キャプチャ画像のファイル名
	private static final String OMIKUJI_IMAGE_FILE = "omikuji_image.png";

	//センレンクロックのキャラ定数
	public static final class CharType {
		/**
		 * These values are the switch keys in initView and omikujiResultVoice, which map each one
		 * to its images and its voice array.
		 */
		public static final int YOSHINO = 0;
		public static final int MAKO = 1;
		public static final int MURASAME = 2;
		public static final int RENA = 3;
		/**
		 * This is the exclusive bound for the random pick in initView: Math.random() * 4 truncates
		 * to 0..3, which covers each character above.
		 */
		public static final int CHAR_TYPE_MAX = 4;
	}

	//おみくじ結果の定数
	public static final class LuckType {
		/**
		 * Each value from 0 to 5 is also an index into every character's six-entry voice array, so
		 * this order must match the order of the voice resources.
		 */
		public static final int DAIKITI = 0;
		public static final int KITI = 1;
		public static final int TYUKITI = 2;
		public static final int SYOKITI = 3;
		public static final int SUEKITI = 4;
		/**
		 * This is the only result for which resultAnim swaps the background and does not restart
		 * the halo.
		 */
		public static final int KYO = 5;
	}

	//ビューの画面を制御する定数
	public static final class ViewState {
		/**
		 * A screen tap acts only in START, and the share button acts only in RESULT. Back works in
		 * START and RESULT but is ignored in ANIMATION, so the chain of animations can't be cut
		 * short.
		 */
		public static final int START = 0;		//スタート画面
		public static final int ANIMATION = 1;	//おみくじ大吉ぐるぐる
		public static final int RESULT = 2;		//結果大吉表示。ツイートボタン表示
	}

	//=====================================================
	//メンバ変数宣言
	//ビュー系
	public View animationView;
	/**
	 * Its image is replaced only when the result is KYO.
	 */
	public ImageView background;

	/**
	 * The halo's measured size is the pivot for its scale and rotation, so it must be laid out
	 * before holoAnimation runs.
	 */
	public ImageView holo;			//後光
	public ImageView startText1;	//参照画像(おみくじをひく)
	public ImageView startText2;	//参照画像(おみくじひくよ)

	public ImageView omkjResult;	//おみくじ結果
	public ImageView tweetResult;	//ツイートボタン

	/**
	 * This slip spins, shakes and fades, and it is made INVISIBLE when the fade ends.
	 */
	public ImageView omkj;		//おみくじ画像

	/**
	 * It is hidden in initView and shown only when the slip's shake ends.
	 */
	public ImageView sdCharacter;	//おみくじに出るキャラ
	public ImageButton backButton;	//戻るボタン
	public View omikujiClick;


	//カレンダー
	Calendar calendar;

	//その他
	private MediaPlayer mediaPlayer;
	/**
	 * It is set once in initView and chooses both the character image and the voice array used for
	 * the result.
	 */
	public int charType;//キャラ種類格納
	/**
	 * initView sets it to this activity, and it is passed as the Context for the preference read.
	 */
	private Context omikujiContext = null;
	//おみくじ結果変数
	public int resultVoiceId;
	/**
	 * resultAnim overwrites this with its random draw, so DAIKITI only holds until a result is
	 * drawn.
	 */
	public int luckResult = LuckType.DAIKITI;


	//ビューの状態を管理する変数
	public int viewState = ViewState.START;


	//=====================================================
	//メソッド
	//生成メソッド
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//画面を切らないようにする
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//レイアウトを読み込む
		setContentView(R.layout.activity_omikuji);
		AndroidSystemUtils.initCustomActivity(this);

		//画面のアニメーションの土台
		animationView = findViewById(R.id.omikuji_layout);
		backButton = (ImageButton)findViewById(R.id.back_button);
		//背景
		background = (ImageView)findViewById(R.id.background_view);
		//ホログラム
		holo = (ImageView)findViewById(R.id.holo_view);
		//おみくじ結果の文字画像
		startText1 = (ImageView)findViewById(R.id.start_text1);		//おみくじをひく
		startText2 = (ImageView)findViewById(R.id.start_text2);		//おみくじひくよ

		omkjResult = (ImageView)findViewById(R.id.result_omikuji);	//おみくじ結果
		tweetResult = (ImageView)findViewById(R.id.result_tweet);	//ツイートボタン

		//おみくじ画像
		omkj = (ImageView)findViewById(R.id.omikuji_view);

		//おみくじに出るキャラ
		sdCharacter = (ImageView)findViewById(R.id.character_view);

		// initView must run after every findViewById above, because it sets the visibility and
		// image of these views.
		initView();

		// It is kept as a field and reset to the current time in resultAnim just before the month
		// and day are read.
		calendar = Calendar.getInstance();

		omikujiClick = findViewById(R.id.click_omikuji);
	}

	/**
	 * 画面に描画が完了した時の処理
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		//描画完了時に
		if(hasFocus && viewState == ViewState.START){
			// Runs every time the window regains focus on the start screen, so the blink and halo
			// animations restart after returning from another screen; once the draw has begun they
			// are left alone. View sizes are already measured here, which the halo pivot needs.
			firstView();
		}
	}

	/**
	 * 画面がクリックされた時の処理。
	 * @param v
	 */
	public void clickOmikuji(View v){
		// viewState never returns to START, so only the first tap acts; later taps during the
		// animation or on the result do nothing.
		switch(viewState){
		case ViewState.START: //スタート画面の時のクリック処理
			//おみくじイベント
			startStateView();
			break;
		case ViewState.ANIMATION: //アニメーション中の時のクリック処理
			break;
		case ViewState.RESULT: //結果が出ている時のクリック処理
			break;
		}
	}


	/**
	 * おみくじ画面の初期画像とアニメーションの設定
	 */
	public void initView(){
		//ランダムに変わる文字列
		int charText = 0;
		//ランダム判定
		int rand = (int)(Math.random() * 2);

		// The character, the result text and the share button stay hidden until the animation
		// chain reveals them.
		sdCharacter.setVisibility(ImageView.INVISIBLE);
		omkjResult.setVisibility(ImageView.INVISIBLE);
		tweetResult.setVisibility(ImageView.INVISIBLE);

		// 変数読み込み
		omikujiContext = this;
		//おみくじのキャラをランダムにするか
		boolean randomSDFlag = 
				AppPrefernce.getOmikujiRandomSDCharacterMode(omikujiContext);

		// In random mode each of the four characters is equally likely. Otherwise the choice
		// follows MainActivity.charName, and a name that matches no case leaves charType
		// unchanged, which is 0 (YOSHINO) on a new instance.
		if (randomSDFlag) {
			//キャラクタをランダムに設定
			charType = (int)(Math.random() * CharType.CHAR_TYPE_MAX);
		} else {
			switch(MainActivity.charName) {
			case MainActivity.CharacterType.YOS:
				charType = CharType.YOSHINO;
				break;

			case MainActivity.CharacterType.MAK:
				charType = CharType.MAKO;
				break;

			case MainActivity.CharacterType.MUR:
				charType = CharType.MURASAME;
				break;

			case MainActivity.CharacterType.REN:
				charType = CharType.RENA;
				break;
			}
		}

		//キャラクタ画像設定
		switch(charType){
		//よしのの場合
		case CharType.YOSHINO:
			// rand is 0 or 1 and picks one of two images for each character; for example, MURASAME
			// with rand 1 shows omikuzi_char05.
			if(rand == 0){
				charText = R.drawable.omikuzi_char;
			}else{
				charText = R.drawable.omikuzi_char01;
			}
			break;
			//まこの場合
		case CharType.MAKO:
			if(rand == 0){
				charText = R.drawable.omikuzi_char02;
			}else{
				charText = R.drawable.omikuzi_char03;
			}
			break;
			//むらさめの場合
		case CharType.MURASAME:
			if(rand == 0){
				charText = R.drawable.omikuzi_char04;
			}else{
				charText = R.drawable.omikuzi_char05;
			}
			break;
			//れなの場合
		case CharType.RENA:
			if(rand == 0){
				charText = R.drawable.omikuzi_char06;
			}else{
				charText = R.drawable.omikuzi_char07;
			}
			break;
		}
		// charType is 0..3 on every path above, so one of the four cases always sets charText.
		sdCharacter.setImageResource(charText);
	}


	/**
	 * 初回表示
	 */
	public void firstView(){

		// おみくじ一日一回設定を読み込み。
		if (!AppPrefernce.getOmikujiLimitFlag(this)) {
			//おみくじをひくよ!の点滅アニメーション
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			// This runs only while the once-a-day flag is unset. The prompt fades from opaque to
			// clear in 800 ms and then back, with no end, which gives a 1.6 s blink.
			alpha.setDuration(800);
			alpha.setRepeatCount(Animation.INFINITE);
			alpha.setRepeatMode(Animation.REVERSE);
			startText2.startAnimation(alpha);

			//おみくじ後光
			holoAnimation();

		}


	}

	/**
	 * おみくじ開始時の画面
	 */
	public void startStateView(){
		//おみくじをひく、の文字を消す
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		// The four views share one 500 ms fade, so they vanish together, and fillAfter keeps them
		// hidden. The back button comes back only when resultAnim starts a new animation on it.
		alpha.setDuration(500);
		alpha.setFillAfter(true);
		startText1.startAnimation(alpha);
		startText2.startAnimation(alpha);
		holo.startAnimation(alpha);
		backButton.startAnimation(alpha);

		//おみくじを回すアニメーション
		startOmikujiAnim();
		//状態遷移：アニメーションへ
		viewState = ViewState.ANIMATION;

		//BGMの再生
		omikujiBGM();
	}

	/**
	 * おみくじ結果の画面表示
	 */
	public void resultAnim(){
		//アニメーションの解除
		startText2.clearAnimation();
		//おみくじをひくよもとい、スタートボタンの削除
		startText1.setVisibility(ImageView.GONE);
		startText2.setVisibility(ImageView.GONE);
		//おみくじ結果とツイートボタン表示
		omkjResult.setVisibility(ImageView.VISIBLE);
		tweetResult.setVisibility(ImageView.VISIBLE);

		// The result text, back button and share button share this one fade-in. Starting it on the
		// back button replaces the fade-out held from startStateView.
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(500);
		alpha.setFillAfter(true);

		//おみくじの結果テキストID
		int luckTextID = 0;
		//大凶背景
		int luckBackIDf = 0;
		//ランダム
		luckResult = (int)(Math.random() * 6);
		// luckResult is 0..5 with equal odds. For example, 5 is KYO, which sets both the KYO text
		// and a background id.
		switch(luckResult){
		//大吉の場合
		case LuckType.DAIKITI:
			luckTextID = R.drawable.omikuzi_r_daiki;
			break;
			//吉の場合
		case LuckType.KITI:
			luckTextID = R.drawable.omikuzi_r_kiti;
			break;
			//中吉の場合
		case LuckType.TYUKITI:
			luckTextID = R.drawable.omikuzi_r_cyuuki;
			break;
			//小吉の場合
		case LuckType.SYOKITI:
			luckTextID = R.drawable.omikuzi_r_syoki;
			break;
			//末吉の場合
		case LuckType.SUEKITI:
			luckTextID = R.drawable.omikuzi_r_sueki;
			break;
			//大凶の場合
		case LuckType.KYO:
			luckTextID = R.drawable.omikuzi_r_kyo;
			luckBackIDf = R.drawable.omikuzi_back01;
			break;
		}

		omkjResult.startAnimation(alpha);
		omkjResult.setImageResource(luckTextID);
		// A background id of zero means no change, so the background is swapped only for KYO.
		if(luckBackIDf != 0){
			background.setImageResource(luckBackIDf);
		}

		//おみくじ結果音声を流す
		omikujiResultVoice(charType,luckResult);

		//ボタンの表示
		backButton.startAnimation(alpha);
		tweetResult.startAnimation(alpha);
		//大凶でなければ後光を回す
		if(luckResult != LuckType.KYO)
			holoAnimation();

		//状態遷移：結果へ
		viewState = ViewState.RESULT;


		//おみくじフラグ（1回以上回した）
		MainActivity.omikujiFrage = true;

		//制限フラグを立てる
		//現在の時刻を月と日付に分解
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH is zero-based, so on 5 March this stores month 2 and day 5 together with
		// the flag.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		AppPrefernce.setOmikujiLimitFlag(this, true, month, day);
	}


	/**
	 * 結果に合わせた音声を出すメソッド
	 * @param chartype 音声を出すキャラ
	 * @param luckresult おみくじ結果
	 */
	//おみくじ結果音声
	//キャラのボイス
	private static final int[]yoshinoVoice ={
		R.raw.yos_omkj_1,R.raw.yos_omkj_2,R.raw.yos_omkj_3,
		R.raw.yos_omkj_4,R.raw.yos_omkj_5,R.raw.yos_omkj_6
	};

	/**
	 * Each voice array holds six clips, one per LuckType value and in the same order.
	 */
	private static final int[]makoVoice={
		R.raw.mak_omkj_1,R.raw.mak_omkj_2,R.raw.mak_omkj_3,
		R.raw.mak_omkj_4,R.raw.mak_omkj_5,R.raw.mak_omkj_6
	};

	private static final int[]murasameVoice ={
		R.raw.mur_omkj_1,R.raw.mur_omkj_2,R.raw.mur_omkj_3,
		R.raw.mur_omkj_4,R.raw.mur_omkj_5,R.raw.mur_omkj_6
	};

	private static final int[]renaVoice ={
		R.raw.ren_omkj_1,R.raw.ren_omkj_2,R.raw.ren_omkj_3,
		R.raw.ren_omkj_4,R.raw.ren_omkj_5,R.raw.ren_omkj_6
	};

	/**
	 * This looks up the clip for the character and the result and plays it. For example, MAKO with
	 * SYOKITI (3) gives makoVoice[3], which is mak_omkj_4; an index outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void omikujiResultVoice(int chartype,int luckresult){
		//ボイスのIDを読み込む
		switch(chartype){
		//キャラが吉野の時
		case CharType.YOSHINO:
			resultVoiceId = yoshinoVoice[luckresult];
			break;

			//キャラがまこの時
		case CharType.MAKO:
			resultVoiceId = makoVoice[luckresult];
			break;

			//キャラがむらさめの時
		case CharType.MURASAME:
			resultVoiceId = murasameVoice[luckresult];
			break;

			//キャラがれなの時
		case CharType.RENA:
			resultVoiceId = renaVoice[luckresult];
			break;
		}
		//おみくじ結果の音声を流す
		voicePlayback(resultVoiceId);
	}

	/**
	 * おみくじ中のBGMのメソッド
	 */
	private static final int omikujiBgm = R.raw.omikuzi00;

	/**
	 * startStateView calls this when the draw begins. Later, the result voice's player replaces
	 * this player in the field.
	 */
	public void omikujiBGM(){
		//BGMの再生
		voicePlayback(omikujiBgm);
	}

	/**
	 * 声のサウンドプレイ
	 */
	private void voicePlayback(int resId){

		//MediaPlayer setup
		mediaPlayer = MediaPlayer.create(this, resId);
		// The BGM and the result voice may overlap, so each player frees itself when it ends.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// This releases the finished player passed in by the callback, which may no longer
				// be the one held in mediaPlayer.
				mp.release();
			}
		});
		//音声再生開始
		mediaPlayer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 再生中の音声を解放する
		if (mediaPlayer != null) {
			// Only the player last stored in the field is released: that is the result voice once
			// a result has shown, and the BGM before then.
			mediaPlayer.release();
		}
	}


	/**
	 * おみくじ中の回転する後光のメソッド
	 */
	public void holoAnimation(){
		// The halo runs in two stages. First it fades in over 500 ms at 1.5x scale; when that
		// ends, a new set holds 1.5x and turns the halo with no end. Both stages take half the
		// halo's current width and height as the pivot.
		AnimationSet animSet = new AnimationSet(true);

		//おみくじの開始の後光
		//透明から実体化
		AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
		alp.setDuration(500);
		animSet.addAnimation(alp);

		//大きさ変更
		ScaleAnimation scal = new ScaleAnimation(1.5f, 1.5f, 1.5f, 1.5f, holo.getWidth()/2,holo.getHeight()/2);
		scal.setFillAfter(true);
		animSet.addAnimation(scal);

		//アニメーション終了後にアニメのセットを続ける
		animSet.setFillAfter(true);
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//おみくじの結果発表・回転アニメーションのアニメーションセットを作成
				AnimationSet animSet = new AnimationSet(true);

				//開始から大きさ変更
				ScaleAnimation scal = new ScaleAnimation(1.5f, 1.5f, 1.5f, 1.5f, holo.getWidth()/2,holo.getHeight()/2);
				scal.setFillAfter(true);
				animSet.addAnimation(scal);

				//拡大から回転
				RotateAnimation rote = new RotateAnimation(0.0f,360.0f,holo.getWidth()/2,holo.getHeight()/2);
				rote.setDuration(8000);
				rote.setInterpolator(new LinearInterpolator() );
				rote.setRepeatCount(Animation.INFINITE);
				rote.setFillAfter(true);
				animSet.addAnimation(rote);

				//アニメーションの実体化
				animSet.setInterpolator(new LinearInterpolator() );
				animSet.setRepeatCount(Animation.INFINITE);
				animSet.setFillAfter(true);

				holo.startAnimation(animSet);
			}
		});

		//スタート
		holo.startAnimation(animSet);
	}


	/**
	 * おみくじ回転アニメーション
	 */
	public void startOmikujiAnim(){
		//アニメーションセット
		omkj.startAnimation(omikujiAnimation1());
	}

	/**
	 * キャラ表示ｰアニメーション
	 */
	public void startCharAnime(){
		//表示化
		sdCharacter.setVisibility(ImageView.VISIBLE);
		//アニメーション
		sdCharacter.startAnimation(characterAnimation1());
	}


	/**
	 * おみくじのアニメーション1
	 * @return アニメーションセット
	 */
	public AnimationSet omikujiAnimation1(){
		// The slip waits 1000 ms, then over 2000 ms it turns 580 degrees, shrinks to 0.9 and moves
		// right by half the layout width and up by 0.85 of half its height. On a 1080x1920 layout
		// that is +540 px in x and -816 px in y. The sizes are read when the set is built, which
		// is at the tap.
		AnimationSet animSet = new AnimationSet(true);
		animSet.setStartOffset(1000);

		//回転
		RotateAnimation rote = new RotateAnimation(0.0f,580.0f,omkj.getWidth()/2,omkj.getHeight()/2);
		animSet.addAnimation(rote);

		//大きさ
		ScaleAnimation scal = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		animSet.addAnimation(scal);

		//移動
		TranslateAnimation trans = new TranslateAnimation(
				0.0f, animationView.getWidth()/2,
				0.0f, -(animationView.getHeight()/2)*0.85f);
		animSet.addAnimation(trans);

		//2秒で終了
		animSet.setDuration(2000);
		animSet.setFillAfter(true);
		//アニメーション終了後にアニメのセットを続ける
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// This hands off to the shake stage, which starts from the pose this stage ends in.
			@Override
			public void onAnimationEnd(Animation animation) {
				//アニメーションのセットを続ける
				omkj.startAnimation(omikujiAnimation2());
			}
		});
		return animSet;
	}


	/**
	 * おみくじのアニメーション2
	 * @return アニメーションセット
	 */
	public AnimationSet omikujiAnimation2(){
		// This stage picks up the previous stage's end pose: 220 degrees is 580 minus one full
		// turn, the scale stays at 0.9, and the translation starts at the same offset. From there
		// it shifts back by a thirtieth of the layout width and down by a thirtieth of its height,
		// for example 36 px and 64 px on a 1080x1920 layout.
		AnimationSet animSet = new AnimationSet(true);

		//回転
		RotateAnimation rote = new RotateAnimation(220.0f,220.0f,omkj.getWidth()/2,omkj.getHeight()/2);
		animSet.addAnimation(rote);

		//大きさ
		ScaleAnimation scal = new ScaleAnimation(0.9f, 0.9f, 0.9f, 0.9f);
		animSet.addAnimation(scal);

		//移動
		TranslateAnimation trans = new TranslateAnimation(
				animationView.getWidth()/2, animationView.getWidth()/2 - animationView.getWidth()/30,
				-(animationView.getHeight()/2)*0.85f, -(animationView.getHeight()/2)*0.85f + animationView.getHeight()/30);
		// Three reverse repeats swing this offset back and forth, which gives the shake.
		trans.setRepeatCount(3);
		trans.setRepeatMode(Animation.REVERSE);
		animSet.addAnimation(trans);

		//0.2秒で終了
		animSet.setDuration(200);
		animSet.setFillAfter(true);
		//アニメーション終了後にアニメのセットを続ける
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//アニメーションのセットを続ける
				omkj.startAnimation(omikujiAnimation3());
				// The slip's fade and the character's entrance start together, so the character
				// appears as the slip disappears.
				startCharAnime();
			}
		});
		return animSet;
	}

	/**
	 * おみくじのアニメーション3
	 * @return アニメーションセット
	 */
	public AnimationSet omikujiAnimation3(){
		AnimationSet animSet = new AnimationSet(true);

		AlphaAnimation alp = new AlphaAnimation(1.0f, 0.0f);
		//1秒で終了
		alp.setDuration(1000);
		//アニメーションのセットに加える
		animSet.addAnimation(alp);
		//アニメーション終了後にアニメのセットを続ける
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// No fill holds the faded state, so the slip is made INVISIBLE to keep it from showing
			// again at full alpha.
			@Override
			public void onAnimationEnd(Animation animation) {
				//おみくじを消す
				omkj.setVisibility(ImageView.INVISIBLE);
			}
		});
		return animSet;
	}


	/**
	 * おみくじアニメーション中のキャラアニメーション
	 * @return アニメーションセット
	 */
	public AnimationSet characterAnimation1(){
		// Over 2000 ms the character turns -720 degrees, two turns anticlockwise, at a fixed 0.3
		// scale. It moves from two thirds across the top of the layout to the centre. The end
		// offsets subtract half the scaled size because the scale pivots at the top-left; for
		// example, a 400 px wide image on a 1080 px layout ends at 540 - 60 = 480 px.
		AnimationSet animSet = new AnimationSet(true);

		//回転
		RotateAnimation rote = new RotateAnimation(0.0f,-720.0f, sdCharacter.getWidth()/2, sdCharacter.getHeight()/2);
		animSet.addAnimation(rote);

		//大きさ
		ScaleAnimation scal = new ScaleAnimation(0.3f, 0.3f, 0.3f, 0.3f);
		animSet.addAnimation( scal );

		//移動
		TranslateAnimation trans = new TranslateAnimation(
				animationView.getWidth()*2/3	, animationView.getWidth()/2 - sdCharacter.getWidth()*0.3f/2.0f,
				0.f ,animationView.getHeight()/2 - sdCharacter.getHeight()*0.3f/2.0f);
		animSet.addAnimation(trans);

		//2秒で終了
		animSet.setDuration(2000);
		animSet.setFillAfter(true);

		//アニメーション終了後にアニメのセットを続ける
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// The grow stage that follows starts from the same 0.3 scale.
			@Override
			public void onAnimationEnd(Animation animation) {
				//アニメーションのセットを続ける
				sdCharacter.startAnimation(characterAnimation2());
			}
		});
		return animSet;
	}

	/**
	 * おみくじアニメーション中のキャラアニメーション
	 * @return アニメーションセット
	 */
	public AnimationSet characterAnimation2(){
		// Over 1000 ms the character grows from 0.3 to full size about the layout's centre point.
		AnimationSet animSet = new AnimationSet(true);

		ScaleAnimation scal = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, 
				animationView.getWidth()/2, animationView.getHeight()/2);
		animSet.addAnimation( scal );

		//1秒で終了
		animSet.setDuration(1000);
		animSet.setFillAfter(true);
		//アニメーション終了後にアニメのセットを続ける
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// resultAnim is the last link of the chain and the only place where viewState becomes
			// RESULT.
			@Override
			public void onAnimationEnd(Animation animation) {
				//アニメーションのセットを続ける
				resultAnim();
			}
		});
		return animSet;
	}

	/**
	 *	戻るボタンを押す
	 */
	public void pushBackButton(View v){
		// Back does nothing during ANIMATION. START and RESULT both close the activity with the
		// same slide-down transition.
		switch(viewState){

		case ViewState.START: //スタート画面の時のクリック処理
			finish();
			overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
			break;

		case ViewState.ANIMATION: //アニメーション中は戻らない
			break;

		case ViewState.RESULT: //結果が出ている時のクリック処理
			finish();
			overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
			break;
		}
	}


	/**
	 * ツイートボタンを押す
	 */
	public void pushTweet(View v){
		// Only a shown result can be shared: the screen is written to OMIKUJI_IMAGE_FILE first,
		// then the next activity opens with the extra "tweet mode" set to 1.
		switch(viewState){

		case ViewState.START: //スタート画面の時のクリック処理
			break;

		case ViewState.ANIMATION: //アニメーション中の時のクリック処理
			break;

		case ViewState.RESULT: //結果が出ている時のクリック処理
			//画面をキャプチャ
			saveToFile(OMIKUJI_IMAGE_FILE);
			//TwitterOAuthとわけます
			Intent intent = new Intent(
					OmikujiActivity.this,TwitterOAuthWithBrowserActivity.class);
			intent.putExtra("tweet mode", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
			break;
		}
	}


	//Viewからファイルに保存
	private void saveToFile(String fileName){
		// This captures the whole omikuji layout as it is drawn, with the share and back buttons
		// made fully clear during the capture.
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.omikuji_layout);

		// ツイートボタンの非表示
		tweetResult.setAlpha(0);
		backButton.setAlpha(0);
		try {
			// MODE_PRIVATE writes into the app's private files directory and replaces any earlier
			// capture that has the same name.
			FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);

			// Turning the cache off and then on discards any older cached image, so
			// getDrawingCache builds a new one from the current state with the buttons hidden.
			layout.setDrawingCacheEnabled(false);
			layout.setDrawingCacheEnabled(true);

			Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());

			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();

			layout.setDrawingCacheEnabled(false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Alpha here runs from 0 to 255, so 255 restores full opacity. This runs whether or not
		// the write failed, because both exceptions are caught above.
		tweetResult.setAlpha(255);
		backButton.setAlpha(255);
	}

}
