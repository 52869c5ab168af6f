/*
 * Runs Twitter's browser-based OAuth sign-in, then opens TweetActivity. onCreate stops early when
 * there is no network or no tweet-mode extra. It goes straight to TweetActivity when a token and
 * secret are already stored; otherwise GetOAuthRequestTokenTask fetches a request token and opens
 * its authorization URL in a browser. The browser comes back through the callback URI into
 * onNewIntent, which starts GetOAuthAccessTokenTask. That task's onPostExecute stores the token
 * pair, or blanks on failure, and opens TweetActivity. The client and request token sit in static
 * fields that both tasks share.
 */
package jp.co.zalrolin.senrenclock.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import jp.co.zalrolin.senrenclock.R;
import jp.co.zalrolin.senrenclock.activity.menu.TweetActivity;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.utility.TerminalUtils;

import org.apache.commons.lang3.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOAuthWithBrowserActivity extends SupportActivity {
	/**
	 * 各APIキー
	 */
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * 認証後のコールバックURL
	 */
	public static final String CALLBACK = "senrenclock://twitter_callback/";
	/**
	 * Extra key carrying TWEET_MODE_CLOCK or TWEET_MODE_OMIKUJI. The value read here is passed
	 * unchanged to TweetActivity.
	 */
	public final static String TWEET_MODE = "tweet mode";
	public final static int TWEET_MODE_CLOCK = 0;
	public final static int TWEET_MODE_OMIKUJI = 1;

	// やり取りに使う変数
	private static Twitter mTwitter = null;
	private static RequestToken mRequestToken = null;

	// その他
	private TwitterOAuthWithBrowserActivity mActivity = this;
	private int mTweetMode = TWEET_MODE_CLOCK;
	/**
	 * activity_start marks that the first onResume has passed. onNewIntent sets oauth_ok before
	 * the following onResume.
	 */
	private boolean activity_start = false;
	private boolean oauth_ok = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 接続状態通知
		if (!TerminalUtils.isNetworkConnected(this)) {
			popUpNetworkNotConnectedAlartDialog();
			return;
		}

		// ツイートモード
		mTweetMode = getIntent().getIntExtra(TWEET_MODE, -1);
		if (mTweetMode == -1) {
			finish();
			return;
		}

		// 認証済みか否か
		if (!StringUtils.isEmpty(AppPrefernce.getTwitterAccessToken(this))
				&& !StringUtils.isEmpty(AppPrefernce.getTwitterAccessTokenSecret(this))) {
			Intent intent = new Intent(this, TweetActivity.class);
			intent.putExtra(TWEET_MODE, mTweetMode);
			startActivity(intent);
			finish();
			return;
		}

		// Web 認証
		new GetOAuthRequestTokenTask().execute();
	}

	// ブラウザでの認証後、コールバックを受け取る
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		if (uri != null && uri.toString().startsWith(CALLBACK)) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			if (verifier == null) {
				// oauth_verifier が無い場合は終了する
				finish();
			} else {
				// 認証から戻ったので、続く onResume では終了しない
				oauth_ok = true;
				new GetOAuthAccessTokenTask(verifier).execute();
			}
		} else {
			// コールバック以外の場合は終了する
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 二度目以降の onResume で認証が完了していなければ終了する
		if (activity_start && !oauth_ok) {
			finish();
		} else {
			activity_start = true;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes on key down only, and the matching key up falls through to super. Search
		// is consumed so that it does nothing here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				// 前画面へ戻るアニメーション
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				return true;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * インターネットに接続されていない旨のアラートダイアログを表示<br>
	 */
	private void popUpNetworkNotConnectedAlartDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.dialog_title_no_connect);
		alertDialogBuilder.setMessage(R.string.dialog_message_no_connect);
		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK closes the screen, because authorization cannot go on without a connection.
				finish();
				overridePendingTransition(R.anim.push_no_move_in, R.anim.push_down_out);
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * OAuth 認証で Twitter サービスから OAuth Request Token を取得する<br>
	 */
	private class GetOAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... parms) {
			// The client is created once and reused by later instances of this activity.
			if (mTwitter == null) {
				mTwitter = TwitterFactory.getSingleton();
				mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
			}

			try {
				// Clears any access token left on the shared client, so the request-token call is
				// made with only the consumer pair.
				mTwitter.setOAuthAccessToken(null);
				mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK);
			} catch (TwitterException e) {
				e.printStackTrace();
				mRequestToken = null;
				// After a failed request no browser is opened, and the screen is closed.
				finish();
				return null;
			}

			// 認証URL生成
			if (mRequestToken != null) {
				String url = mRequestToken.getAuthorizationURL();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Hands control to the browser. This activity then waits for onNewIntent.
				startActivity(intent);
			}

			return null;
		}

	}

	/**
	 * 認証後のコールバックURLから AccessToken を取得する <br>
	 * アプリ側に AccessToken を保存する<br>
	 */
	private class GetOAuthAccessTokenTask extends AsyncTask<Void, Void, AccessToken> {
		private String mVerifier = null;

		GetOAuthAccessTokenTask(String verifier) {
			mVerifier = verifier;
			if (mVerifier == null) {
				finish();
			}
		}

		@Override
		protected AccessToken doInBackground(Void... param) {
			AccessToken accsessToken = null;
			try {
				// Combines the shared request token with the verifier. On TwitterException it
				// returns null, which onPostExecute treats as failure.
				accsessToken = mTwitter.getOAuthAccessToken(mRequestToken, mVerifier);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return accsessToken;
		}

		@Override
		protected void onPostExecute(AccessToken accstok) {
			super.onPostExecute(accstok);

			if (accstok != null) {
				// トーストで認証通過の通知
				Toast.makeText(mActivity, "認証が成功しました", Toast.LENGTH_SHORT).show();

				// AccessToken をアプリ側に記憶
				AppPrefernce.setTwitterAccessToken(TwitterOAuthWithBrowserActivity.this, accstok.getToken());
				AppPrefernce.setTwitterAccessTokenSecret(TwitterOAuthWithBrowserActivity.this, accstok.getTokenSecret());
			} else {
				// Blank values make the stored-credentials check in onCreate fail, so
				// authorization is asked for again next time.
				AppPrefernce.setTwitterAccessToken(TwitterOAuthWithBrowserActivity.this, "");
				AppPrefernce.setTwitterAccessTokenSecret(TwitterOAuthWithBrowserActivity.this, "");
			}

			// TweetActivity opens whether the exchange succeeded or not, with the tweet mode
			// passed along.
			Intent intent = new Intent(TwitterOAuthWithBrowserActivity.this, TweetActivity.class);
			intent.putExtra(TWEET_MODE, mTweetMode);
			startActivity(intent);
			finish();
		}
	}
}
