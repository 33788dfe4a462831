/*
 * Checks that each switch and choice of the settings screen is stored and, where the code uses it,
 * passed on to the call controller or the server. It also covers the debug info panel, the
 * language choice and the licence page. Most checks read the stored value straight after the
 * click. Settings the server keeps are waited for, since they are sent without blocking, and then
 * read back as the user's own server record through a peer. The language tests follow the activity
 * as it is recreated, taking the new instance from the application's root context.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.co.brarara.callcontroller.CallConstants.DTMFType;
import jp.co.brarara.callcontroller.push.PushCallController;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomListFragment;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.config.AppDefinition;
import jp.co.brarara.livytalksmof.main.app.SSSystemCoreApp;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.settings.ui.LicenseFragment;
import jp.co.brarara.livytalksmof.settings.ui.SettingsFragment;

/** The switches and choices of the settings screen, the licence page and the debug info */
public class SettingsOptionsTest extends SettingsTestBase {

    @Test
    public void switchesAndChoicesAreKeptAndApplied() throws Exception {
        openSettings("tanaka", "tanaka-pass");
        click(R.id.swAutoStartApp);
        assertTrue(LoginController.getInstance().isAutoStartApp(activity));

        click(R.id.swRingToneSilentMode);
        assertTrue(AppConfiguration.getInstance().isRingToneInSilentMode(activity));
        SeekBar volume = view(R.id.sbRingToneVolume);
        // The volume bar is asserted enabled once ringing in silent mode is on.
        assertTrue(volume.isEnabled());
        // setProgress alone saves nothing; the value is stored when tracking stops, so the
        // listener's onStopTrackingTouch is called by hand.
        volume.setProgress(3);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(3, AppConfiguration.getInstance().getRingToneVolume(activity));

        // The echo canceller starts on, and the switch must turn it off in the call controller.
        assertTrue(PushCallController.getInstance().isEchoCancellerAvailable());
        click(R.id.swCallEchoCanceller);
        assertFalse(PushCallController.getInstance().isEchoCancellerAvailable());

        // The codec choices stay disabled while automatic codec is on, which is its default of
        // true; turning it off enables them, and G.711 is stored as type 1.
        assertFalse(view(R.id.rbMediaStandardG711).isEnabled());
        click(R.id.swAutoCodecSettings);
        assertFalse(DeviceUtil.getSharedPreferencesBoolean(activity, AppDefinition.PREF_AUTO_CODEC, true));
        assertTrue(view(R.id.rbMediaStandardG711).isEnabled());
        click(R.id.rbMediaStandardG711);
        assertEquals(1, DeviceUtil.getSharedPreferencesInt(activity, AppDefinition.PREF_CODEC_TYPE, -1));

        // The switch stores the in-band type, which means out-of-band was on before the click.
        click(R.id.swDtmfOutBand);
        assertEquals(DTMFType.INBAND.toValue(), DeviceUtil.getSharedPreferencesInt(activity, AppDefinition.PREF_DTMF_TYPE, -1));

        click(R.id.swBrekekePushMode);
        assertFalse(PushCallController.getInstance().isPushMode());

        click(R.id.swNotifyChat);
        waitFor(() -> !AppConfiguration.getInstance().isNotifyChat(activity));
        // The third notify-hour option is stored as 2; it and notify_chat = false are then read
        // from the user's own record on the server.
        click(R.id.rbNotifyHourOption3);
        waitFor(() -> AppConfiguration.getInstance().getNotifyHour(activity) == 2);
        JSONObject me = new Peer("tanaka", "tanaka-pass").call("/users/get", new JSONObject()).getJSONObject("user");
        assertFalse(me.getBoolean("notify_chat"));
        assertEquals(2, me.getInt("notify_hours"));
    }

    @Test
    public void theDebugInfoShowsAndItsLanguageChoiceSwitchesTheAppToJapanese() throws Exception {
        // The debug panel is turned on before the settings screen opens.
        configure("show-debug-info=true");
        openSettings("tanaka", "tanaka-pass");
        assertTrue(view(R.id.item_debug_info).isShown());
        assertTrue(texts(view(R.id.txtUserInfo)), texts(view(R.id.txtUserInfo)).contains("tanaka"));
        // With the " | " separators removed, the language list must read exactly "English".
        assertEquals("English", texts(view(R.id.txtLanguages)).replace(" | ", ""));

        click(R.id.txtLanguages);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking item 0 recreates MainActivity, so the test waits until the root context is a
        // different MainActivity and then works on that one.
        MainActivity before = activity;
        shadowOf(languages).clickOnItem(0);
        waitFor(() -> ((SSSystemCoreApp) app).getRootContext() instanceof MainActivity
                && ((SSSystemCoreApp) app).getRootContext() != before);
        activity = (MainActivity) ((SSSystemCoreApp) app).getRootContext();
        waitFor(() -> top() instanceof ChatRoomListFragment);
        assertEquals(AppConfiguration.Languages.JAPANESE, AppConfiguration.getInstance().getAppLanguage(activity));
        // The bottom bar must now show the Japanese label for settings.
        assertTrue(texts(view(R.id.navigationBottomBar)), texts(view(R.id.navigationBottomBar)).contains("設定"));
    }

    @Test
    public void theDebugInfoShowsNoPassword() throws Exception {
        configure("show-debug-info=true");
        openSettings("tanaka", "tanaka-pass");
        String shown = texts(view(R.id.txtUserInfo));
        // The password line is there, but the password itself is not.
        assertTrue(shown, shown.contains("- Password : "));
        assertFalse(shown, shown.contains("tanaka-pass"));
    }

    @Test
    public void theLanguageChosenBeforeIsAppliedWhenTheAppStartsAgain() {
        // What an earlier run of the app kept; the new process starts in the device's language
        AppConfiguration.getInstance().setLanguage(app, AppConfiguration.Languages.JAPANESE);
        launch();
        // The login button on the first screen shows the Japanese label.
        assertEquals("ログイン", texts(view(R.id.btnLogin)).replace(" | ", ""));
    }

    @Test
    public void theLicencePageShowsItsAssetText() {
        openSettings("tanaka", "tanaka-pass");
        click(R.id.btLicense);
        waitFor(() -> top() instanceof LicenseFragment);
        WebView page = view(R.id.webViewLicense);
        // The page is loaded as data with a base URL, and the test looks for a phrase of the asset
        // text in it.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Open source licences"));
        // The back button returns to settings.
        click(R.id.btnNavigationBack);
        waitFor(() -> top() instanceof SettingsFragment);
    }
}
