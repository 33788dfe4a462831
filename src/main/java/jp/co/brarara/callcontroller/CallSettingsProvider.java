/*
 * Exposes the call controller's settings, kept in one private SharedPreferences file, through a
 * ContentProvider whose URIs name one setting by their first path segment. onCreate opens the file
 * and runs load. For each setting it lists, load writes back the stored value or a default, so
 * those keys exist before any query, update or delete. query returns one key and its value as a
 * two-column cursor. update overwrites a key with the type of the given value, delete removes it,
 * and each of these acts only on keys already in the file; insert is refused.
 */
package jp.co.brarara.callcontroller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import java.util.Map;

public class CallSettingsProvider extends ContentProvider {
	// コンテントプロバイダ名
	public static final String PROVIDER_NAME = "jp.co.brarara.callcontroller.callsettingsprovider";

	/**
	 * Column names of the cursor that query returns: PHONE holds the setting's key and VALUE its
	 * value. update also reads the new value from ContentValues under VALUE.
	 */
	public static final String PHONE = "Phone";
	public static final String VALUE = "Value";

	// 再初期化リトライ時間ランダム範囲デフォルト値
	public static final int ReinitializeIntervalRangeDefault = 300000;
    // 再初期化リトライ時間デフォルト値
    public static final int ReinitializeIntervalDefault = 300000;

	/**
	 * Stays null until onCreate runs with a context.
	 */
	private UriMatcher uriMatcher=null;

	private static final String Tag = "CallSettingsProvider";

	// 設定ファイル名
	private static final String PreferencesFile = "call_controller_preferences";
	/**
	 * Backing store for every request; set only in onCreate, so it stays null if onCreate returned
	 * false.
	 */
	private SharedPreferences mPreferences;

	/**
	 * Logs at debug level only when Configurations.LogTrace is on.
	 */
	private static void trace(String msg) {
		if (Configurations.LogTrace) {
			Log.d(Tag, msg);
		}
	}

	@Override
	public boolean onCreate() {
		trace("onCreate " + Binder.getCallingPid() + ", " + Thread.currentThread().getName());
		boolean ret = false;
		Context context = getContext();

		// Without a context the preferences file can't be opened, so mPreferences and uriMatcher
		// are left unset and the provider reports failure.
		if (null == context) {
			return false;
		}

		trace("onCreate, PROVIDER_NAME:" + PROVIDER_NAME );
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		for (CallSettingsProvider.Key key: Key.values()) {
			uriMatcher.addURI(PROVIDER_NAME, key.name(), key.ordinal());
		}

		// 設定/状態保存ファイル初期化
		mPreferences = context.getApplicationContext().getSharedPreferences(PreferencesFile, Context.MODE_PRIVATE);
		// 保存内容読み込み
		load(context);

		ret = true;
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// URIからパス文字列を取得する.１件参照想定のクエリしか受け付けないので
		// パス文字列があるかないかは必ずチェックすること。
		if (null == uri || null == uri.getPathSegments()) {
			// A null URI or null segment list is rejected before any lookup.
			throw new UnsupportedOperationException("");
		}

		// URIのpath部の先頭要素を抽出。 example.aaa/bbb/ccc -> bbb
		final String path = uri.getPathSegments().get(0);
		// 全データ取得
		Map<String,?> map = mPreferences.getAll();

		// Stays null when the key is absent, so the caller gets null rather than an empty cursor.
		// Projection, selection and sort order don't change the result.
		Cursor retCursor = null;

		// 指定キーの1行のみを返す
		if(map.containsKey(path)) {
			// 指定KEY存在
			MatrixCursor scCursor = new MatrixCursor(new String[] {PHONE, VALUE});
			// The value keeps the Java type it was stored with; for example, a SipLocalPort still
			// at its default gives the row {"SipLocalPort", 5061} with an Integer.
			scCursor.addRow(new Object[]{path, map.get(path)});
			retCursor = scCursor;
		}
		return retCursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		if (null == uri || null == uri.getPathSegments()) {
			throw new UnsupportedOperationException("");
		}

		// URIのpath部の先頭要素を抽出。 example.aaa/bbb/ccc -> bbb
		final String path = uri.getPathSegments().get(0);

		// Only keys already in the file are written. Keys that load wrote qualify until deleted,
		// and a deleted key can't be written again until onCreate runs load.
		Map<String,?> map = mPreferences.getAll();
		int retval = 0;

		// マッチするキーが存在するかチェック
		if(map.containsKey(path)) {
			// All puts go through one editor and take effect together at commit.
			SharedPreferences.Editor editor = mPreferences.edit();

			// The Java type of VALUE picks the put method, so the stored type follows the caller's
			// value: Value=5060 as an Integer calls putInt(path, 5060).
			if(contentValues.get(VALUE) instanceof String) {
				editor.putString(path, contentValues.getAsString(VALUE));
			} else if(contentValues.get(VALUE) instanceof Boolean) {
				editor.putBoolean(uri.getPathSegments().get(0), contentValues.getAsBoolean(VALUE));
			} else if(contentValues.get(VALUE) instanceof Integer) {
				editor.putInt(uri.getPathSegments().get(0), contentValues.getAsInteger(VALUE));
			} else if(contentValues.get(VALUE) instanceof Long) {
				editor.putLong(uri.getPathSegments().get(0), contentValues.getAsLong(VALUE));
			}
			// commit writes synchronously; retval 1 reflects that the key existed, not the outcome
			// of the commit.
			editor.commit();

			retval = 1;
		}

		return retval;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (null == uri || null == uri.getPathSegments()) {
			throw new UnsupportedOperationException("");
		}

		// URIのpath部の先頭要素を抽出。 example.aaa/bbb/ccc -> bbb
		final String path = uri.getPathSegments().get(0);

		// A key removed here is absent to later query, update and delete calls until load runs
		// again from onCreate.
		Map<String,?> map = mPreferences.getAll();
		int retval = 0;

		// The key is removed and the change committed. The return value only
		// reports whether the key existed.
		if(map.containsKey(path)) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.remove(path);
			editor.commit();
			retval = 1;
		}

		return retval;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
	
	/**
	 * for ContentProvider
	 * @param key 設定項目キー
	 * @return キーに対応するコンテントURI
	 */
	public static Uri getUri(Key key){
		return Uri.parse("content://" + PROVIDER_NAME + "/" + key.name());
	};

	/*
	 * 保存内容のLoad
	 */
	synchronized private boolean load(Context context) {
		trace("load >>");
		
		// Each line reads the stored value with a typed getter, falling back to a default, and
		// puts it back, so every listed key exists afterwards with any stored value unchanged. A
		// stored value whose type differs from the getter's makes SharedPreferences throw
		// ClassCastException. Key.IsNgn isn't written here, so it is present only if stored
		// elsewhere.
		SharedPreferences.Editor editor = mPreferences.edit();

		editor.putString                   (Key.Server.name(),                   mPreferences.getString(Key.Server.name(),                   ""));
		editor.putInt                      (Key.ServiceType.name(),              mPreferences.getInt   (Key.ServiceType.name(),              CallConstants.GenericSipServiceType.GENERIC_SIP_UDP.toValue()));
		editor.putInt                      (Key.UriScheme.name(),                mPreferences.getInt   (Key.UriScheme.name(),                CallConstants.UriScheme.SUPREE_SIPURISCHEME_SIPS.toValue()));
		editor.putString(Key.TlsCertFileName.name(), mPreferences.getString(Key.TlsCertFileName.name(), ""));
		editor.putString(Key.TlsCertPass.name(),     mPreferences.getString(Key.TlsCertPass.name(),     ""));
		editor.putInt(Key.TlsCertFormatType.name(), mPreferences.getInt(Key.TlsCertFormatType.name(), CallConstants.CertFormatType.SYSTEM.toValue()));
		editor.putInt                      (Key.MediaTransport.name(),           mPreferences.getInt   (Key.MediaTransport.name(),           CallConstants.MediaTransport.RTP.toValue()));
		editor.putInt                      (Key.MediaCrypto.name(),              mPreferences.getInt   (Key.MediaCrypto.name(),              CallConstants.MediaCrypto.AES_CM_128_HMAC_SHA1_80.toValue()));
		editor.putInt                      (Key.ServerMode.name(),               mPreferences.getInt   (Key.ServerMode.name(),               CallConstants.ServerMode.INVALID.toValue()));
		editor.putInt                      (Key.AutoStartup.name(),              mPreferences.getInt   (Key.AutoStartup.name(),              1));
		editor.putString                   (Key.PushNotificationAppId.name(),    mPreferences.getString(Key.PushNotificationAppId.name(),    ""));
		editor.putString                   (Key.PushNotificationToken.name(),    mPreferences.getString(Key.PushNotificationToken.name(),    ""));
		editor.putString(Key.NgnExtension.name(),       mPreferences.getString(Key.NgnExtension.name(),       ""));
		editor.putInt(Key.UseMobileNetwork.name(), mPreferences.getInt(Key.UseMobileNetwork.name(), 0));
		editor.putString(Key.SipExtension.name(),       mPreferences.getString(Key.SipExtension.name(),       ""));
		editor.putString(Key.SipDomain.name(),          mPreferences.getString(Key.SipDomain.name(),          ""));
		editor.putString(Key.SipUser.name(),            mPreferences.getString(Key.SipUser.name(),            ""));
		editor.putString(Key.SipPassword.name(),        mPreferences.getString(Key.SipPassword.name(),        ""));
		editor.putInt(Key.SipLocalPort.name(),         mPreferences.getInt(Key.SipLocalPort.name(),         5061));
		editor.putInt(Key.SipServerPort.name(),        mPreferences.getInt(Key.SipServerPort.name(),        5061));
		editor.putInt(Key.SipRegisterExpireTimer.name(), mPreferences.getInt(Key.SipRegisterExpireTimer.name(), 3600));
		editor.putInt(Key.UnregisterModeAtStart.name(), mPreferences.getInt(Key.UnregisterModeAtStart.name(), CallConstants.UnregisterMode.ALL.toValue()));
		editor.putInt(Key.UnregisterModeAtStop.name(), mPreferences.getInt(Key.UnregisterModeAtStop.name(), CallConstants.UnregisterMode.ALL.toValue()));
		editor.putInt(Key.IsQvgaOnly.name(), mPreferences.getInt(Key.IsQvgaOnly.name(), 0));
		editor.putString(Key.VideoFilePath.name(), mPreferences.getString(Key.VideoFilePath.name(), ""));
		editor.putInt(Key.VideoResourceId.name(), mPreferences.getInt(Key.VideoResourceId.name(), -1));
		editor.putInt(Key.VideoQuality.name(), mPreferences.getInt(Key.VideoQuality.name(), CallConstants.VideoQuality.SCREAM.toValue()));
		editor.putInt(Key.VideoMobileQuality.name(), mPreferences.getInt(Key.VideoMobileQuality.name(), CallConstants.VideoQuality.SCREAM.toValue()));
		// 15 * 1000 and 30 * 1000 give defaults of 15000 and 30000.
		editor.putInt(Key.AnsweringRecordTerm.name(), mPreferences.getInt(Key.AnsweringRecordTerm.name(), 15 * 1000));
		editor.putInt(Key.RingingTerm.name(), mPreferences.getInt(Key.RingingTerm.name(), 30 * 1000));
		editor.putInt(Key.AnsweringMode.name(), mPreferences.getInt(Key.AnsweringMode.name(), 1));
		editor.putString(Key.MacAddress.name(), mPreferences.getString(Key.MacAddress.name(), ""));
		editor.putString(Key.Udid.name(), mPreferences.getString(Key.Udid.name(), ""));
		editor.putInt(Key.RetryCountAfter3G.name(), mPreferences.getInt(Key.RetryCountAfter3G.name(), 5));
		editor.putInt(Key.RetryIntervalAfter3G.name(), mPreferences.getInt(Key.RetryIntervalAfter3G.name(), 100));
		editor.putInt(Key.BusyToneInterval.name(), mPreferences.getInt(Key.BusyToneInterval.name(), 5000));
		editor.putInt(Key.WaitingInviteExpireTimer.name(), mPreferences.getInt(Key.WaitingInviteExpireTimer.name(), 5000));
		editor.putInt(Key.ReinitializeAvailable.name(), mPreferences.getInt(Key.ReinitializeAvailable.name(), 1));
		// Both reinitialize defaults come from the public constants, 300000 each.
		editor.putInt(Key.ReinitializeInterval.name(), mPreferences.getInt(Key.ReinitializeInterval.name(), CallSettingsProvider.ReinitializeIntervalDefault));
		editor.putInt(Key.ReinitializeIntervalRange.name(), mPreferences.getInt(Key.ReinitializeIntervalRange.name(), CallSettingsProvider.ReinitializeIntervalRangeDefault));
		editor.putString(Key.RingTonePath.name(), mPreferences.getString(Key.RingTonePath.name(), ""));
		editor.putInt(Key.VibrationCount.name(), mPreferences.getInt(Key.VibrationCount.name(), 10));
		editor.putInt(Key.VibrationMode.name(), mPreferences.getInt(Key.VibrationMode.name(), CallConstants.VibrationMode.SYSTEM.toValue()));
		editor.putString(Key.PromotionCode.name(), mPreferences.getString(Key.PromotionCode.name(), ""));
		// Defaults for the three answering audio paths are bare file names.
		editor.putString(Key.AnsweringGuidanceAudioPath.name(), mPreferences.getString(Key.AnsweringGuidanceAudioPath.name(), "announce_start.wav"));
		editor.putString(Key.AnsweringSuccessAudioPath.name(), mPreferences.getString(Key.AnsweringSuccessAudioPath.name(), "announce_end.wav"));
		editor.putString(Key.AnsweringFailureAudioPath.name(), mPreferences.getString(Key.AnsweringFailureAudioPath.name(), "announce_fail.wav"));
		// Unlike the lines above, these two are recomputed from the application's description
		// resource and icon on every load, replacing any stored value.
		editor.putString(Key.DefaultNotificationName.name(), context.getString(context.getApplicationInfo().descriptionRes));
		editor.putInt(Key.DefaultNotificationIconId.name(), context.getApplicationInfo().icon);
		editor.putInt(Key.ClientKeepAliveInterval.name(), mPreferences.getInt(Key.ClientKeepAliveInterval.name(), 10000));
		editor.putInt(Key.IceProcessAvailable.name(), mPreferences.getInt(Key.IceProcessAvailable.name(), 0));
		editor.putInt(Key.EchoCancellerAvailable.name(),   mPreferences.getInt(Key.EchoCancellerAvailable.name(),   1));
		editor.putInt(Key.EchoCancellerType.name(),        mPreferences.getInt(Key.EchoCancellerType.name(),        CallConstants.EchoCancellerType.HANDSFREE.toValue()));
		editor.putInt(Key.EchoCancellerLevel.name(), mPreferences.getInt(Key.EchoCancellerLevel.name(), 1));

		editor.putInt(Key.MediaCapabilityType.name(),        mPreferences.getInt(Key.MediaCapabilityType.name(),        0));
		// The STUN address and port are reset to an empty address and port 0 on every load,
		// whatever was stored before.
		editor.putString(Key.StunServerAddress.name(), "");
		editor.putInt(Key.StunServerPort.name(), 0);

		editor.putInt(Key.DTMFType.name(),        mPreferences.getInt(Key.DTMFType.name(),        CallConstants.DTMFType.OUTBAND.toValue()));
		editor.putInt(Key.IsAutoCodec.name(), mPreferences.getInt(Key.IsAutoCodec.name(), 1));
		editor.putInt(Key.typeCodec.name(), mPreferences.getInt(Key.typeCodec.name(), 2));
		editor.putString(Key.MediaCapability.name(), mPreferences.getString(Key.MediaCapability.name(), ""));

		// All puts are applied at once and written before commit returns. A false result is logged
		// and returned, though onCreate still returns true.
		boolean ret = editor.commit();
		
		// Failed to save configurations
		if (!ret) {
			Log.e(Tag, "Failed to save configurations.");
		}
		
		trace("load << " + ret);
		return ret;
	}

	/**
	 * コール共通設定項目キー
	 */
	public static enum Key {
		Server,
		ServiceType,
		ServerMode,
		AutoStartup,
		UriScheme,
		IsNgn,
		NgnExtension,
		UseMobileNetwork,
		SipExtension,
		SipDomain,
		SipUser,
		SipPassword,
		SipLocalPort,
		SipServerPort,
		SipRegisterExpireTimer,
		UnregisterModeAtStart,
		UnregisterModeAtStop,
		TlsCertFileName,
		TlsCertPass,
		TlsCertFormatType,
		MediaTransport,
		MediaCrypto,
		IsQvgaOnly,
		VideoFilePath,
		VideoResourceId,
		VideoQuality,
		VideoMobileQuality,
		AnsweringRecordTerm,
		RingingTerm,
		IceProcessAvailable,
		EchoCancellerAvailable,
		EchoCancellerType,
		EchoCancellerLevel,
		AnsweringMode,
		MacAddress,
		Udid,
		RetryCountAfter3G,
		RetryIntervalAfter3G,
		BusyToneInterval,
		WaitingInviteExpireTimer,
		ReinitializeAvailable,
		ReinitializeInterval,
		ReinitializeIntervalRange,
		RingTonePath,
		VibrationCount,
		VibrationMode,
		PromotionCode,
		AnsweringGuidanceAudioPath,
		AnsweringSuccessAudioPath,
		AnsweringFailureAudioPath,
		MediaCapabilityType,
		DefaultNotificationName,
		DefaultNotificationIconId,
		PushNotificationAppId,
		PushNotificationToken,
		ClientKeepAliveInterval,
		StunServerAddress,
		StunServerPort,
		DTMFType,
		IsAutoCodec,
		typeCodec,
		MediaCapability
	};
}
