/*
 * Compile-time settings shared across the app: the external folder layout and config file path,
 * shared-preference keys, feature switches, file-type lists, size and length limits, and delays
 * used around calls.
 */
package jp.co.brarara.livytalksmof.config;

import java.io.File;

public final class AppDefinition {
	private static final String CONFIG_FILE_NAME = "jp.co.brarara.livytalksmof-config.txt";
    /**
     * Package-private so AppConfiguration can read it. Both names it joins are constant strings,
     * so the reference to the folder name declared below still yields its value. With the Android
     * separator it reads LivyTalkSmartOffice/ followed by the file name.
     */
    static final String CONFIG_FILE_PATH =
        AppDefinition.APP_EXTERNAL_FOLDER + File.separator + AppDefinition.CONFIG_FILE_NAME;

	// External app folder
	private static final String APP_EXTERNAL_FOLDER = "LivyTalkSmartOffice";
	public static final String APP_FOLDER_CAMERA = APP_EXTERNAL_FOLDER + "/Camera";
	public static final String APP_FOLDER_FILE = APP_EXTERNAL_FOLDER + "/File";

	public final static String PREF_AUTO_CODEC = "PREF_AUTO_CODEC";
	public final static String PREF_CODEC_TYPE = "PREF_CODEC_TYPE";

	public final static String PREF_DTMF_TYPE = "PREF_DTMF_TYPE";
	public final static String TEMP_FILE_NAME = "temp";
	public final static Boolean SUPPORT_MULTI_LANGUAGE = true;

	public final static Boolean APP_PRESS_BACK_TWICE_TO_LOGOUT = true;
	public final static Boolean APP_PRESS_BACK_TWICE_TO_QUIT = false;
	public final static String[] SUPPORTED_IMAGE_FILE_TYPES = { "png", "bmp", "jpg", "jpeg", "pjpeg" };
	public final static String[] SUPPORTED_AUDIO_FILE_TYPES = {};
	public final static String[] NOT_SUPPORTED_FILE_TYPES = { "exe", "bat" };
	public final static Boolean CHAT_QUOTE_MESSAGE_USE_UGLY_STYLE = true;
    public final static Boolean CHAT_HIGHLIGHT_SEARCH_MESSAGE = false;
    public final static Boolean CHAT_ENABLED_ATTACHED_FILE = false;

	/**
	 * The L suffix makes the product a long: 2048 × 1024 × 1024 = 2,147,483,648 bytes (2 GiB).
	 * That is one more than an int can hold, so int arithmetic would overflow.
	 */
	public final static long MAX_ATTACHED_FILE_SIZE = 2048L * 1024 * 1024;
	public final static long MAX_LENGTH_MESSAGE = 4000;
	public final static int MAX_NEWS = 1000;
	public final static Boolean RING_CALL_IN_SILENT_MODE = true;

	public final static String IMAGE_TEMP_BASE_FILE_NAME = "image";
	public final static String IMAGE_TEMP_BASE_FILE_TYPE = "jpg";
	public final static String IMAGE_TEMP_BASE_FILE_TYPE_PNG = "png";

	// call delay times (ms)
	public static final long CALL_DELAY_TIME_TO_INIT = 1500;
	public static final long CALL_DELAY_TIME_TO_RE_REGISTER = 700;
	public static final long CALL_DELAY_TIME_TO_CLEAR_UP = 1000;
	public static final long CALL_DELAY_TIME_TO_ENABLE_BUTTON = 700;
	public static final long CALL_DELAY_TO_DESTROY_CALL = 300;
}
