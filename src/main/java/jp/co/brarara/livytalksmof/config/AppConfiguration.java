/*
 * Central lookup for app settings, drawn from three sources: a key-value configuration file loaded
 * when the singleton is built, values saved in shared preferences through DeviceUtil, and account
 * settings held by LoginController. For server URLs, feature flags, history size and log switches,
 * a key present in the file wins, and the app resources, LoginController or a false default supply
 * the fallback. The language choice is stored as an index that maps through the Languages enum
 * into the parallel LOCALES and LANGUAGES_STRING arrays. Callers reach it through getInstance, and
 * cleanUp drops the instance so the next call loads the file again.
 */
package jp.co.brarara.livytalksmof.config;

import android.content.Context;

import java.util.Locale;

import jp.co.brarara.core.config.Configuration;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.core.util.WebUtils;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.constant.UserSetting;
import jp.co.brarara.livytalksmof.R;

public class AppConfiguration {
	private static final String TAG = AppConfiguration.class.getSimpleName();
	/**
	 * Held until cleanUp clears it, and every file-backed getter reads the configuration this
	 * instance loaded.
	 */
	private static AppConfiguration sInstance;
	/**
	 * Replaced each time loadConfigFile runs, and every file-backed getter reads through it.
	 */
	private Configuration mConfiguration;

	/**
	 * Each value doubles as an index into LOCALES and LANGUAGES_STRING, so those arrays must keep
	 * the same order: 0 for Japanese, 1 for English.
	 */
	public static enum Languages {
		JAPANESE(
				0),
		ENGLISH(
				1);

		private int value;

		private Languages(
				int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Takes an int, so it overloads the generated name-based valueOf rather than replacing it.
		 * An input such as 7 matches neither constant and still returns a value, never null.
		 */
		public static Languages valueOf(
				int value) {
			for (Languages language : Languages.values()) {
				if (language.value == value) {
					return language;
				}
			}
			// by default is JAPANESE
			return JAPANESE;
		}
	}

	/**
	 * Shared-preference keys, so renaming one loses whatever was saved under the old key.
	 */
	private final String PREF_LANGUAGE = "PREF_LANGUAGE";
	private final String PREF_CALL_RINGTONE_SILENT_MODE = "PREF_CALL_RINGTONE_SILENT_MODE";
	private final String PREF_CALL_RINGTONE_VOLUME = "PREF_CALL_RINGTONE_VOLUME";
	private final String PREF_CALL_AUDIO_CODEC = "PREF_CALL_AUDIO_CODEC";

	/**
	 * Keys looked up in the configuration file.
	 */
	private final String MASTER_SERVER_URL = "master-server-address";
	private final String API_SERVER_URL = "api-server-address";
	private final String CHAT_FLAG = "chat-flag";
	private final String EXTERNAL_CALL_FLAG = "external-call-flag";
	private final String INTERNAL_CALL_FLAG = "internal-call-flag";
	private final String MAX_LOAD_HISTORY = "max-load-history";
	private final String SHOW_DEBUG_INFO = "show-debug-info";
	private final String SHOW_APP_LOGS = "show-app-logs";
	private final String SHOW_CALL_CONTROLLER_LOGS = "show-call-controller-logs";

	private final int DEFAULT_APP_LANGUAGE_INDEX = 1; // english

	/**
	 * Parallel arrays indexed by Languages.value(). A new language needs an entry in both and an
	 * enum constant with the next index.
	 */
	public final Locale[] LOCALES = { Locale.JAPANESE, Locale.ENGLISH };
	public final int[] LANGUAGES_STRING = { R.string.language_jp, R.string.language_en };

	private AppConfiguration() {
		loadConfigFile();
	}

	/**
	 * The first call loads the configuration file through the constructor.
	 */
	public static AppConfiguration getInstance() {
		if (sInstance == null)
			sInstance = new AppConfiguration();
		return sInstance;
	}

	/**
	 * After this, the next getInstance builds a fresh instance and so loads the configuration file
	 * again.
	 */
	public static void cleanUp() {
		if(sInstance != null){
			sInstance = null;
		}
	}

	// Load LivyTalkSmartOffice configuration file
	public void loadConfigFile() {
		// Builds a new Configuration from the file path, which replaces the one every file-backed
		// getter reads.
		mConfiguration = new Configuration(AppDefinition.CONFIG_FILE_PATH);
	}

	public boolean hasUseConfigFile() {
		return mConfiguration.hasUseConfigFile(AppDefinition.CONFIG_FILE_PATH);
	}

	/**
	 * check app version
	 * @param context
	 * @return
	 */
	public String getAppVersionName(Context context) {
		return DeviceUtil.getAppVersion(context);
	}
	
	public int getAppVersionCode(Context context) {
		return DeviceUtil.getAppVersionCode(context);
	}

	/**
	 * Get Language name ----------------------------------------- Default is
	 * English
	 * 
	 * @param context
	 * @return
	 */
	public String getAppLanguageAsString(Context context) {
		// Goes through getAppLanguage, so an out-of-range stored index shows the English name.
		return context.getString(LANGUAGES_STRING[getAppLanguage(context).value()]);
	}

	public Languages getAppLanguage(Context context) {
		// With nothing saved, the default index 1 gives English.
		int indexLanguage = DeviceUtil.getSharedPreferencesInt(context, PREF_LANGUAGE, DEFAULT_APP_LANGUAGE_INDEX);

		// Because of this clamp, the Japanese fallback in Languages.valueOf is never reached from
		// here. For example, a stored 5 is not below LOCALES.length of 2, so it becomes 1 and
		// gives English.
		if (indexLanguage < 0 || indexLanguage >= LOCALES.length) {
			indexLanguage = DEFAULT_APP_LANGUAGE_INDEX;
		}

		return Languages.valueOf(indexLanguage);
	}

	public Locale getAppLocale(Context context) {
		return LOCALES[getAppLanguage(context).value()];
	}

	public void changeAppLocale(Context context) {
		DeviceUtil.changeDefaultLocale(context, getAppLocale(context));
	}

	public Languages getDeviceLanguage(Context context) {
		Locale current = DeviceUtil.getCurrentDeviceLocale(context);
		int indexLanguage = DEFAULT_APP_LANGUAGE_INDEX;

		// Matches on the language code only, so any Japanese-region locale maps to index 0. A
		// French device finds no match and stays at 1, English.
		for (int i = 0; i < LOCALES.length; ++i) {
			if (LOCALES[i].getLanguage().equals(current.getLanguage())) {
				indexLanguage = i;
				break;
			}
		}
		return Languages.valueOf(indexLanguage);
	}

	public boolean hasDifferentLanguageAppAndDevice(Context context) {
		Languages deviceLanguage = getDeviceLanguage(context);
		Languages appLanguage = getAppLanguage(context);

		return deviceLanguage != appLanguage;
	}

	public void setLanguage(Context context, Languages language) {
		DeviceUtil.saveSharedPreferences(context, PREF_LANGUAGE, language.value());
	}

	public String getMasterServerUrl(Context context) {
		String masterServerUrl = "";
		// The resource default also replaces a file value that WebUtils rejects, so the file URL
		// is returned only when it is both present and valid.
		if (mConfiguration.hasConfigKey(MASTER_SERVER_URL)) {
			// in case there is configuration file from which we can retrieve
			// master server url
			masterServerUrl = mConfiguration.getStringValue(MASTER_SERVER_URL);
		} else {
			// default using app-config
			masterServerUrl = context.getResources().getString(R.string.default_master_server_url);
		}

		if (!WebUtils.isValidUrl(masterServerUrl)) {
			masterServerUrl = context.getResources().getString(R.string.default_master_server_url);
		}

		return masterServerUrl;
	}

	public String getAPIServerUrl(Context context) {
		String apiServerUrl = "";
		// Unlike the master URL, there is no resource default when the key is absent, so the
		// initial value is returned unchanged.
		if (mConfiguration.hasConfigKey(API_SERVER_URL)) {
			// in case there is configuration file from which we can retrieve
			// api server url
			apiServerUrl = mConfiguration.getStringValue(API_SERVER_URL);
			if (!WebUtils.isValidUrl(apiServerUrl)) {
				apiServerUrl = context.getResources().getString(R.string.default_master_server_url);
			}
		}
		return apiServerUrl;
	}

	public int getAPIServerCertificationId(Context context, String apiServerUrl) {
		int certificateID = R.raw.certificate;
		// TODO... get certificate ID base on api-server-address
		return certificateID;
	}

	public boolean hasChatFunc(Context context) {
		boolean chatFlag;

		// The file value overrides the account setting. If reading it as a boolean throws, the
		// error is logged and control falls through to LoginController.
		if (mConfiguration.hasConfigKey(CHAT_FLAG)) {
			try {
				return mConfiguration.getBooleanValue(CHAT_FLAG);
			} catch (Throwable e) {
				LogUtils.error(TAG, "no local chat setting");
			}
		}

		chatFlag = LoginController.getInstance().hasChatFunc(context);

		return chatFlag;
	}

	public boolean hasCallFunc(Context context) {
		// Short-circuits: when external calling is on, the internal flag is not looked up at all.
		return hasExternalCallFunc(context) || hasInternalCallFunc(context);
	}

	public boolean hasExternalCallFunc(Context context) {
		boolean externalCallFlag;

		// Same precedence as hasChatFunc: the file first, then LoginController.
		if (mConfiguration.hasConfigKey(EXTERNAL_CALL_FLAG)) {
			try {
				return mConfiguration.getBooleanValue(EXTERNAL_CALL_FLAG);
			} catch (Throwable e) {
				LogUtils.error(TAG, "no local external call setting");
			}
		}
		externalCallFlag = LoginController.getInstance().hasExternalCallFunc(context);
		return externalCallFlag;
	}

	public boolean hasInternalCallFunc(Context context) {
		boolean internalCallFlag;

		if (mConfiguration.hasConfigKey(INTERNAL_CALL_FLAG)) {
			try {
				return mConfiguration.getBooleanValue(INTERNAL_CALL_FLAG);
			} catch (Throwable e) {
				LogUtils.error(TAG, "no local internal call setting");
			}
		}
		internalCallFlag = LoginController.getInstance().hasInternalCallFunc(context);

		return internalCallFlag;
	}

	public boolean isPublicChat(Context context) {
		// Settings are integers and only 1 counts as enabled, so 0, 2 or any other value gives
		// false; the three methods below follow the same rule.
		return LoginController.getInstance().getUserSetting(context, UserSetting.PUBLIC_CHAT) == 1;
	}

	public boolean isPublicCall(Context context) {
		return LoginController.getInstance().getUserSetting(context, UserSetting.PUBLIC_CALL) == 1;
	}

	public boolean isNotifyChat(Context context) {
		return LoginController.getInstance().getUserSetting(context, UserSetting.NOTIFY_CHAT) == 1;
	}

	public boolean isNotifyCall(Context context) {
		return LoginController.getInstance().getUserSetting(context, UserSetting.NOTIFY_CALL) == 1;
	}

	public int getNotifyDay(Context context) {
		// Returned raw from LoginController, with no default or range check here.
		return LoginController.getInstance().getUserSetting(context, UserSetting.NOTIFY_DAYS);
	}

	public int getNotifyHour(Context context) {
		return LoginController.getInstance().getUserSetting(context, UserSetting.NOTIFY_HOURS);
	}

	public boolean isRingToneInSilentMode(Context context) {
		return DeviceUtil.getSharedPreferencesBoolean(context, PREF_CALL_RINGTONE_SILENT_MODE, false);
	}

	/**
	 * Stored under the key that isRingToneInSilentMode reads, which returns false until something
	 * is saved.
	 */
	public void setRingToneInSilentMode(Context context, boolean isRing) {
		DeviceUtil.saveSharedPreferences(context, PREF_CALL_RINGTONE_SILENT_MODE, isRing);
	}

	public void setRingToneVolume(Context context, int volume) {
		DeviceUtil.saveSharedPreferences(context, PREF_CALL_RINGTONE_VOLUME, volume);
	}

	public int getRingToneVolume(Context context) {
		// Returns -1 when no volume has been saved.
		return DeviceUtil.getSharedPreferencesInt(context, PREF_CALL_RINGTONE_VOLUME, -1);
	}

	public int getMaxLoadHistory(Context context) {
		int maxLoadHistory;
		// A file value of zero or below, such as 0, is ignored and the resource integer is used
		// instead.
		if (mConfiguration.hasConfigKey(MAX_LOAD_HISTORY)) {
			maxLoadHistory = mConfiguration.getIntValue(MAX_LOAD_HISTORY);
			if (maxLoadHistory > 0) {
				return maxLoadHistory;
			}
		}
		maxLoadHistory = context.getResources().getInteger(R.integer.max_load_history);
		return maxLoadHistory;
	}

	public boolean isShownDebugInfo() {
		// Boolean.valueOf(String) is true only for 'true' in any case, so 'yes' or '1' give false.
		// A read failure is swallowed and also gives false.
		if (mConfiguration.hasConfigKey(SHOW_DEBUG_INFO)) {
			try {
				String showDebugInfo = mConfiguration.getStringValue(SHOW_DEBUG_INFO);
				return Boolean.valueOf(showDebugInfo);
			} catch (Throwable e) {
				// fall back to false
			}
		}
		return false;
	}
	
	// show logcat
	public boolean isShownAppLogs() {
		// Same parsing as isShownDebugInfo, except a read failure is logged before falling back to
		// false.
		if (mConfiguration.hasConfigKey(SHOW_APP_LOGS)) {
			try {
				String showLogcat = mConfiguration.getStringValue(SHOW_APP_LOGS);
				return Boolean.valueOf(showLogcat);
			} catch (Throwable e) {
				LogUtils.error(TAG, "no local show logcat");
			}
		}
		return false;
	}
	
	public boolean isShownCallControllerLogs() {
		if (mConfiguration.hasConfigKey(SHOW_CALL_CONTROLLER_LOGS)) {
			try {
				String showLogcat = mConfiguration.getStringValue(SHOW_CALL_CONTROLLER_LOGS);
				return Boolean.valueOf(showLogcat);
			} catch (Throwable e) {
				LogUtils.error(TAG, "no local show call controller 's logcat");
			}
		}
		return false;
	}
	

	public void setCallAudioCodec(Context context, int index) {
		DeviceUtil.saveSharedPreferences(context, PREF_CALL_AUDIO_CODEC, index);
	}

	public int getCallAudioCodec(Context context) {
		// Returns 1 when no codec index has been saved.
		return DeviceUtil.getSharedPreferencesInt(context, PREF_CALL_AUDIO_CODEC, 1);
	}

}
