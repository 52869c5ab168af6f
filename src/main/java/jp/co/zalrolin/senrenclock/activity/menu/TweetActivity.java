/*
 * Builds an image and posts it with the user's text through twitter4j. onCreate reads the mode
 * extra and finishes at once when the extra is missing, no access token is stored or the network
 * is down. The tweet button starts a background thread. That thread first renders either the clock
 * composite (background, character, clock) or the omikuji image into the private file
 * tweet_image.png. It then posts the text with that file attached, using the consumer keys and the
 * stored access token. Logout clears the stored token, and onResume warns about gallery
 * backgrounds in clock mode.
 */
package jp.co.zalrolin.senrenclock.activity.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.TitleBarSupportActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.BitmapUtils;
import jp.co.zalrolin.senrenclock.utility.ResourceUtils;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

import org.apache.commons.lang3.StringUtils;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TweetActivity extends TitleBarSupportActivity {
	private static final String LOG_TAG = "jp.co.zalrolin.senrenclock";
	/**
	 * Only read here, as the top layer of the clock composite; a missing or undecodable file just
	 * leaves that layer out.
	 */
	private static final String CLOCK_IMAGE_PATH = "/data/data/jp.co.zalrolin.senrenclock/files/clock_view_image.png";
	private static final String OMIKUJI_IMAGE_PATH = "/data/data/jp.co.zalrolin.senrenclock/files/omikuji_image.png";
	/**
	 * openFileOutput writes this name into the app's files directory, while the upload reads
	 * TWEET_IMAGE_PATH, so the two constants must name the same file.
	 */
	private static final String TWEET_IMAGE_FILE = "tweet_image.png";
	private static final String TWEET_IMAGE_PATH = "/data/data/jp.co.zalrolin.senrenclock/files/tweet_image.png";
    private static final String GALLERY_BACKGROUND_PATH = "/data/data/jp.co.zalrolin.senrenclock/files/gallery_background.png";
	private static final int REQUEST_OAUTH = 1;
	
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	
	/**
	 * Intent extra key; callers pass TWEET_MODE_CLOCK or TWEET_MODE_OMIKUJI, and a missing extra
	 * reads as -1, which finishes the activity in onCreate.
	 */
	public static final String TWEET_MODE = "tweet mode";
	public static final int TWEET_MODE_CLOCK = 0;
	public static final int TWEET_MODE_OMIKUJI = 1;

	private int mTweetMode = TWEET_MODE_CLOCK;
	private EditText editText;
	private TextView textView;
	
	/**
	 * Set on the first accepted tweet tap so a second tap cannot start another upload thread.
	 */
	private boolean isTweet = false;;
	private TextWatcher watchHandler = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the current length against a fixed 94, e.g. 12 typed characters display as
			// "12/94".
			textView.setText(new StringBuilder(String.valueOf(s.length())).append("/94").toString());
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		public void afterTextChanged(Editable s) {
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tweet);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupCustomTitleBar();
		
		editText = (EditText) findViewById(R.id.edit_text);
		// Puts the cursor after any text the layout already holds.
		editText.setSelection(editText.getText().toString().length());
		editText.addTextChangedListener(watchHandler);

		textView = (TextView) findViewById(R.id.text_view);
		// The watcher only fires on changes, so the counter is set once here for the initial text.
		textView.setText(new StringBuilder(String.valueOf(editText.getText().length())).append("/94").toString());

		Intent intent = getIntent();
		mTweetMode = intent.getIntExtra(TWEET_MODE, -1);
		// Other unknown values pass this check but make the upload thread finish without posting.
		if (mTweetMode == -1) {
			finish();
		} else if(!isConnected()){
			finish();
		}
	}

    private void setupCustomTitleBar() {
        enableCustomTitleBar(R.string.activity_title_tweet);

        enableTitleBerLeftButton(R.string.title_bar_button_logout_label,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the token makes isConnected false, so the next launch of this
                        // screen finishes immediately.
                        AppPrefernce.setTwitterAccessToken(TweetActivity.this, "");
                        AppPrefernce.setTwitterAccessTokenSecret(TweetActivity.this, "");
                        finish();
                    }
                });

        enableTitleBerRightButton(R.string.title_bar_button_tweet_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked again at tap time, since it may have dropped after
                // onCreate.
                if (TerminalUtils.isNetworkConnected(TweetActivity.this)) {
                    if (!isTweet) {
                        isTweet = true;
                        // The screen closes right after the thread starts; rendering and posting
                        // go on in the background.
                        startTweetThread();
                        finish();
                        overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
                    }
                } else {
                    popUpNetworkNotConnectedAlartDialog();
                }
            }
        });
    }

    private void startTweetThread() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both branches overwrite the same tweet_image.png, which is then uploaded
					// below.
					switch (mTweetMode) {
					case TWEET_MODE_CLOCK:
						saveTweetImage();
						break;
					case TWEET_MODE_OMIKUJI:
						saveOmikujiTweetImage();
						break;
					default:
						finish();
						return;
					}
					File image = new File(TWEET_IMAGE_PATH);
					// Uses the token pair that logout clears.
					AccessToken accessToken = new AccessToken(AppPrefernce.getTwitterAccessToken(TweetActivity.this), AppPrefernce.getTwitterAccessTokenSecret(TweetActivity.this));
					ConfigurationBuilder configillder = new ConfigurationBuilder();
					configillder.setOAuthConsumerKey(CONSUMER_KEY);
					configillder.setOAuthConsumerSecret(CONSUMER_SECRET);
					Configuration conf = configillder.build();
					TwitterFactory factory = new TwitterFactory(conf);
					Twitter twitter = factory.getInstance(accessToken);
					// The text is read when the thread runs, not when the button was tapped.
					StatusUpdate toot = new StatusUpdate(editText.getText().toString());
					toot.media(image);
					twitter.updateStatus(toot);
				} catch (TwitterException e) {
					Log.e(LOG_TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void popUpNetworkNotConnectedAlartDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.dialog_title_no_connect);
		alertDialogBuilder.setMessage(R.string.dialog_message_no_connect);
		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The screen cannot be used offline, so confirming the dialog also closes it.
				finish();
				overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	protected void onResume() {
		super.onResume();

		// Shown only for the clock mode, because only that composite draws the gallery background.
		if(isConnected() && AppPrefernce.getBackgroundGalleryModeFlag(this) && mTweetMode == TWEET_MODE_CLOCK){
			popUpGalleryWarningDialog();
		}
	}

	private void popUpGalleryWarningDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.dialog_title_warning);
		alertDialogBuilder.setMessage(R.string.dialog_message_warning);
		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			// OK keeps the screen open; only Cancel leaves.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		editText.removeTextChangedListener(watchHandler);
	}
	
	private boolean isConnected() {
		// Needs both a non-empty stored access token and a network connection; the secret is not
		// checked.
		return !StringUtils.isEmpty(AppPrefernce.getTwitterAccessToken(this)) && TerminalUtils.isNetworkConnected(this);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down event closes the screen with the slide-down animation and is
			// consumed; the key-up event falls through to the default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			// The search key is swallowed in every case.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Layers are drawn back to front: background, then character, then clock, each at the top-left
	 * corner and not scaled further.
	 */
	private void saveTweetImage() {
		Point displaySize = TerminalUtils.getDisplaySize(this);
		Bitmap clockBitmap = BitmapFactory.decodeFile(CLOCK_IMAGE_PATH);
		Bitmap backgroundBitmap = getBackgroundBitmap();
		Bitmap characterBitmap = getCharacterBitmap();
		
		FileOutputStream out = null;
		Bitmap tweetImageBitmap = null;
		try {
			out = this.openFileOutput(TWEET_IMAGE_FILE, MODE_PRIVATE);
			// The output is exactly display-sized, so layers larger than the display are cropped
			// on the right and bottom.
			tweetImageBitmap = Bitmap.createBitmap(displaySize.x, displaySize.y, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tweetImageBitmap);
			if(backgroundBitmap != null) canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			if(characterBitmap != null) canvas.drawBitmap(characterBitmap, 0, 0, null);
			if(clockBitmap != null) canvas.drawBitmap(clockBitmap, 0, 0, null);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			tweetImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// All four bitmaps are recycled after the file is written, including those left null by a
		// failed decode.
		BitmapUtils.safeRecycleBitmap(clockBitmap);
		BitmapUtils.safeRecycleBitmap(backgroundBitmap);
        BitmapUtils.safeRecycleBitmap(characterBitmap);
		BitmapUtils.safeRecycleBitmap(tweetImageBitmap);
	}

	private Bitmap getBackgroundBitmap() {
		Point displaySize = TerminalUtils.getDisplaySize(this);
		int[] backgroundIds = ResourceUtils.foundResourceIdsByArrayId(this.getResources(), R.array.backgrounds);
		// The stored background type is used directly as an index into R.array.backgrounds.
		int normalBackgroundId = backgroundIds[AppPrefernce.getBackgroundType(this)];
		Bitmap backgroundBitmap = null;
		if (!AppPrefernce.getBackgroundGalleryModeFlag(this)) {
			backgroundBitmap = BitmapUtils.decodeFitCenter(this.getResources(), normalBackgroundId, displaySize.x, displaySize.y);
		} else {
			backgroundBitmap = BitmapFactory.decodeFile(GALLERY_BACKGROUND_PATH);
			// A missing or undecodable gallery file turns gallery mode off in the preferences, so
			// later calls and the onResume warning fall back to the built-in background.
			if(backgroundBitmap == null){
				AppPrefernce.setBackgroundGalleryModeFlag(this, false);
			    backgroundBitmap = BitmapUtils.decodeFitCenter(this.getResources(), normalBackgroundId, displaySize.x, displaySize.y);
			}
		}
		return backgroundBitmap;
	}

	private void saveOmikujiTweetImage() {
		// Same flow as saveTweetImage, but with the omikuji image as the only layer.
		Point displaySize = TerminalUtils.getDisplaySize(this);
		Bitmap omikujiBitmap = BitmapFactory.decodeFile(OMIKUJI_IMAGE_PATH);
		FileOutputStream out = null;
		Bitmap tweetImageBitmap = null;
		try {
			out = this.openFileOutput(TWEET_IMAGE_FILE, MODE_PRIVATE);
			tweetImageBitmap = Bitmap.createBitmap(displaySize.x, displaySize.y, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tweetImageBitmap);
			// As with the clock image, a missing or undecodable omikuji file is skipped.
			if(omikujiBitmap != null) canvas.drawBitmap(omikujiBitmap, 0, 0, null);
			tweetImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapUtils.safeRecycleBitmap(omikujiBitmap);
		BitmapUtils.safeRecycleBitmap(tweetImageBitmap);
	}

	/**
	 * Picks the drawable from the stored character, costume and expression types, then decodes it
	 * fitted to the display size.
	 */
	private Bitmap getCharacterBitmap() {
		Point displaySize = TerminalUtils.getDisplaySize(this);
		int characterType = AppPrefernce.getCharacterType(this);
		int costumeType = AppPrefernce.getCostumeType(this);
		int expressionType = AppPrefernce.getExpressionType(this);
		jp.co.zalrolin.senrenclock.character.Character character = CharacterFactory.createCharacter(this, characterType);
		int drawableId = character.findDrawableIdByTypeAndIndex(costumeType, expressionType);
		return BitmapUtils.decodeFitCenter(this.getResources(), drawableId, displaySize.x, displaySize.y);
	}
}
