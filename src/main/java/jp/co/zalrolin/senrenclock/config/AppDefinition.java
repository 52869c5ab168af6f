/*
 * Constants shared across the app: the preference file name, the log tag, a debug switch, Twitter
 * client settings, integer codes for character and costume choices, and the absolute paths of
 * saved image files. Every value is a static final compile-time constant, so nested classes only
 * group names and hold no state.
 */
package jp.co.zalrolin.senrenclock.config;

public final class AppDefinition {
	/**
	 * Holds the same literal as AppPrefernce.PREFERENCE_KEY; changing one without the other would
	 * make code using each open a different preference file.
	 */
	public static final String APPLICATION_PREFERENCE_KEY = "application_prefernce_senrenclock";
	public static final String LOG_TAG = "jp.co.zalrolin.senrenclock";

	/**
	 * DEBUG
	 */
	public static final boolean STRICT_MODE = false;

	public static final class TwitterDefinition {
		// Twitterのコンシューマー情報(これらはアプリごとに異なる)
		public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
		public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
		public static final String CALLBACK_URL = "senrenclock://twitter_callback/";
	}

	public static final class CharacterDefinition {

		public static final class CharacterType {
			/**
			 * Codes run from 0 to 3; 0 is also the default that AppPrefernce.getCharacterType
			 * returns when nothing is stored.
			 */
			public static final int MIU = 0;
			public static final int AZUSA = 1;
			public static final int RIO = 2;
			public static final int ERINA = 3;
		}

		public static final class CostumeType {
			/**
			 * Codes are 0-based, so COSTUME_01 is 0 and matches the default of
			 * AppPrefernce.getCostumeType.
			 */
			public static final int COSTUME_01 = 0;
			public static final int COSTUME_02 = 1;
			public static final int COSTUME_03 = 2;
			public static final int COSTUME_04 = 3;
		}

		public static final class ExpressionType {

		}
	}

	public static final class FileDefinition {
		/**
		 * Ends with a slash, so each path below is a plain concatenation, e.g. CLOCK_IMAGE_PATH is
		 * this directory followed by "clock_view_image.png".
		 */
		public static final String FILE_DIRECTORY = "/data/data/jp.co.zalrolin.senrenclock/files/";
		public static final String CLOCK_IMAGE_FILE = "clock_view_image.png";
		public static final String CLOCK_IMAGE_PATH = FILE_DIRECTORY
				+ CLOCK_IMAGE_FILE;
		public static final String TWEET_IMAGE_FILE = "tweet_image.png";
		public static final String TWEET_IMAGE_PATH = FILE_DIRECTORY
				+ TWEET_IMAGE_FILE;
		public static final String OMIKUJI_IMAGE_FILE = "omikuji_image.png";
		public static final String OMIKUJI_IMAGE_PATH = FILE_DIRECTORY
				+ OMIKUJI_IMAGE_FILE;
		public static final String GALLERY_BACKGROUND_FILE = "gallery_background.png";
		public static final String GALLERY_BACKGROUND_PATH = FILE_DIRECTORY
				+ GALLERY_BACKGROUND_FILE;

	}

}
