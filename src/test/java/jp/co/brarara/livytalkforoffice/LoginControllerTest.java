package jp.co.brarara.livytalkforoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.constant.UserSetting;
import jp.co.brarara.livytalkforoffice.logincontroller.item.Region;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnCheckCallStatusRequestHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnCheckServiceIdHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnGetLatestVersionRequestHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnGetRegionListHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnLogoutRequestHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnUserSettingListener;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnUserUploadAvatarListener;

/**
 * LoginController's jobs against the API server stand-in: regions, service ID, login and what it
 * keeps, the version check, call status, logout, settings, password and avatar.
 */
public class LoginControllerTest extends ServerTestBase {
    /**
     * One controller shared by all tests; each test sets up the login state it needs.
     */
    private final LoginController mLogin = LoginController.getInstance();

    private Object loadContacts() {
        return await(reply -> ContactController.getInstance().loadContactList(contactListener(reply)));
    }

    /**
     * Shared by the setting and password calls, which report through the same listener type.
     */
    private OnUserSettingListener settingListener(AtomicReference<Object> reply) {
        return new OnUserSettingListener() {
            @Override
            public void onUserSettingSuccess() {
                reply.set(OK);
            }

            @Override
            public void onUserSettingFailed(ErrorCode error, String message) {
                reply.set(error);
            }
        };
    }

    @Test
    public void regionsComeFromTheMasterServerAndLoginKeepsTheAccount() {
        // Regions are asked of the server's root; the login that follows goes to the chosen
        // region's own API URL.
        useServer(server.getUrl());
        Object regions = await(reply -> mLogin.getRegionList(new OnGetRegionListHandler() {
            @Override
            public void onGetRegionList(ArrayList<Region> regionList) {
                reply.set(regionList);
            }

            @Override
            public void onGetRegionListFailed(ErrorCode error, String message) {
                reply.set(error);
            }
        }, "tanaka", Locale.ENGLISH));
        Region global = ((List<Region>) regions).get(1);
        assertEquals("Global", global.getRegionName());
        assertEquals(server.getUrl() + "/global", global.getApiServerUrl());

        useServer(global.getApiServerUrl());
        login("tanaka", "tanaka-pass");

        // Each value below comes from what the login stored for the context, not from a new
        // request.
        assertTrue(mLogin.isAlreadyLoggedIn(context));
        assertEquals("101", mLogin.getOwnerId(context));
        assertEquals("1111-2222-3333-4444", mLogin.getStringServiceId(context));
        assertEquals("Brarara Office", mLogin.getOrganizationName(context));
        assertEquals("Tanaka Taro", mLogin.getFullName(context));
        assertEquals("Sales", mLogin.getUserGroupName(context));
        assertEquals("81_1101", mLogin.getSipId(context));
        assertEquals("sip-1101", mLogin.getSipPass(context));
        assertTrue(mLogin.hasChatFunc(context));
        assertEquals(1, mLogin.getUserSetting(context, UserSetting.NOTIFY_CALL));
    }

    @Test
    public void serviceIdIsCheckedKeptAndBindsTheLogin() {
        // The service ID is given in four parts; 1111-2222-3333-0000 is unknown, so nothing is
        // kept.
        Object unknown = await(reply -> mLogin.checkServiceId(context, serviceHandler(reply), Locale.JAPAN,
                "1111", "2222", "3333", "0000"));
        assertEquals(ErrorCode.SERVER_RESOURCE_NOT_FOUND, unknown);
        assertFalse(mLogin.hasRegisteredServiceId(context));

        assertEquals(OK, await(reply -> mLogin.checkServiceId(context, serviceHandler(reply), Locale.JAPAN,
                "1111", "2222", "3333", "4444")));
        assertEquals("1111-2222-3333-4444", mLogin.getStringServiceId(context));
        assertEquals("1", mLogin.getOrganizationId(context));
        // A known service ID fixes the organization and the API server URL, here the /jp path.
        assertEquals(server.getUrl() + "/jp", mLogin.getServerUrl(context));

        // A user of another organization can't log in under this service ID.
        assertEquals(ErrorCode.SERVER_AUTHENTICATION_FAILED,
                login(mLogin.getStringServiceId(context), "smith", "smith-pass", "1.0"));
        // Suzuki belongs to that organization, so the same service ID lets them in.
        assertEquals(OK, login(mLogin.getStringServiceId(context), "suzuki", "suzuki-pass", "1.0"));
    }

    private OnCheckServiceIdHandler serviceHandler(AtomicReference<Object> reply) {
        return new OnCheckServiceIdHandler() {
            @Override
            public void onCheckServiceIdSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onCheckServiceIdFailed(ErrorCode error, String message) {
                reply.set(error);
            }
        };
    }

    @Test
    public void aServerThatCantBeReachedFailsTheLoginAndNothingIsKept() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useServer("https://localhost:" + closedPort);
        // A connection that can't be made is reported as HTTP_INTERNAL_SERVER_ERROR, with no
        // service ID given.
        assertEquals(ErrorCode.HTTP_INTERNAL_SERVER_ERROR, login("", "tanaka", "tanaka-pass", "1.0"));
        assertFalse(mLogin.isAlreadyLoggedIn(context));
    }

    @Test
    public void anOutdatedAppIsSentToTheLatestVersion() {
        String latest = server.getUrl() + "/jp/download/livytalk-1.0.apk";
        // Version 1.0 still gets the download URL back; the API URL the callback also receives is
        // ignored.
        assertEquals(latest, await(reply -> mLogin.checkLatestVersion("1.0", new OnGetLatestVersionRequestHandler() {
            @Override
            public void onGetLatestVersion(String url, String apiUrl) {
                reply.set(url);
            }

            @Override
            public void onGetLatestVersionFailed(ErrorCode error, String message) {
                reply.set(error);
            }
        })));

        // Logging in with version 0.9 returns that download URL instead of OK, and no login is
        // kept.
        assertEquals(latest, login("", "tanaka", "tanaka-pass", "0.9"));
        assertFalse(mLogin.isAlreadyLoggedIn(context));
    }

    @Test
    public void callStatusTellsWhetherTheCalleeOrAStandInCanTakeTheCall() {
        // Suzuki logs in first so the server sees them online; tanaka then asks about 104.
        login("suzuki", "suzuki-pass");
        login("tanaka", "tanaka-pass");

        Object status = await(reply -> mLogin.checkCallStatus("104", new OnCheckCallStatusRequestHandler() {
            @Override
            public void onCheckCallStatusSuccessful(boolean isOnline, boolean isNotify, boolean isInternalCall,
                                                    List<String> transferIds, List<Boolean> transferOnline,
                                                    List<Boolean> transferNotify, List<Boolean> transferInternal,
                                                    String serviceNumber) {
                reply.set(Arrays.asList(isOnline, isNotify, isInternalCall, transferIds, transferOnline, serviceNumber));
            }

            @Override
            public void onCheckCallStatusFailed(ErrorCode error, String message) {
                reply.set(error);
            }
        }));
        // kato is not logged in; suzuki, of the same department, is.
        assertEquals(Arrays.asList(false, true, true, Arrays.asList("102"), Arrays.asList(true), "0312345678"), status);
    }

    @Test
    public void logoutEndsTheTokenAndASecondLogoutStillSucceeds() {
        login("tanaka", "tanaka-pass");
        assertEquals(OK, loadContacts());

        assertEquals(OK, logout());
        // The contact load fails once the token is ended on the server, not just forgotten by the
        // client.
        assertEquals(ErrorCode.SERVER_AUTHENTICATION_FAILED, loadContacts());
        // The server refuses the ended token, which logout takes as already logged out.
        assertEquals(OK, logout());
    }

    private Object logout() {
        return await(reply -> mLogin.logout(context, new OnLogoutRequestHandler() {
            @Override
            public void onLogoutSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onLogoutFailed(ErrorCode error, String message) {
                reply.set(error);
            }
        }));
    }

    @Test
    public void aSettingIsKeptAndShownToOthers() {
        login("tanaka", "tanaka-pass");
        // Setting PUBLIC_CHAT to 0 is kept locally as well as sent to the server.
        assertEquals(OK, await(reply -> mLogin.setUserSetting(context, settingListener(reply), UserSetting.PUBLIC_CHAT, 0)));
        assertEquals(0, mLogin.getUserSetting(context, UserSetting.PUBLIC_CHAT));

        login("suzuki", "suzuki-pass");
        assertEquals(OK, loadContacts());
        Contact tanaka = ContactController.getInstance().getContactById("101");
        // Others see chat turned off while calls stay on, since only the chat setting changed.
        assertFalse(tanaka.isEnablePublicChat());
        assertTrue(tanaka.isEnablePublicCall());
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndReplacesIt() {
        login("tanaka", "tanaka-pass");
        // A wrong current password is refused as invalid input and leaves the password unchanged.
        assertEquals(ErrorCode.SERVER_INVALID_INPUT,
                await(reply -> mLogin.changeUserPassword(context, settingListener(reply), "wrong", "new-pass")));
        assertEquals(OK, await(reply -> mLogin.changeUserPassword(context, settingListener(reply), "tanaka-pass", "new-pass")));
        // The stored password follows the change, so later logins from stored values would use it.
        assertEquals("new-pass", mLogin.getPassword(context));

        // The old password no longer works, and the new one does.
        assertEquals(ErrorCode.SERVER_AUTHENTICATION_FAILED, login("", "tanaka", "tanaka-pass", "1.0"));
        login("tanaka", "new-pass");
    }

    @Test
    public void anUploadedAvatarIsServedBackAsAThumbnailToOthers() throws Exception {
        login("tanaka", "tanaka-pass");
        File avatar = File.createTempFile("avatar", ".png");
        Files.copy(Paths.get("stubs/server/stamps/smile.png"), avatar.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Object thumbnail = await(reply -> mLogin.uploadUserAvatar(context, new OnUserUploadAvatarListener() {
            @Override
            public void onUserUploadAvatarSuccess(String thumbnailUrl) {
                reply.set(thumbnailUrl);
            }

            @Override
            public void onUserUploadAvatarFailed(ErrorCode error, String message) {
                reply.set(error);
            }
        }, avatar.getPath()));
        // The URL the upload returns is also kept as the user's own avatar URL.
        assertEquals(thumbnail, mLogin.getUserAvatarUrl(context));

        login("suzuki", "suzuki-pass");
        assertEquals(OK, loadContacts());
        // Suzuki's contact list carries the same thumbnail URL for tanaka.
        assertEquals(thumbnail, ContactController.getInstance().getContactById("101").getAvatarUrl());
        Object bitmap = await(reply -> FileDownloadManager.getInstance().loadAvatar(new FileDownloadManager.OnLoadFile<Bitmap>() {
            @Override
            public void onLoadFile(String url, Bitmap result) {
                reply.set(result);
            }

            @Override
            public void onLoadFileFailed(String url, FileDownloadManager.ErrorCode errorCode) {
                reply.set(errorCode);
            }

            @Override
            public void onLoadFileProgress(int progress) {
            }
        }, (String) thumbnail));
        // Casting the result fails if the download reported an error; the served thumbnail decodes
        // 128 pixels wide.
        assertEquals(128, ((Bitmap) bitmap).getWidth());
    }
}
