/*
 * Tests the account actions of the settings screen: logging out, user settings that other users
 * see, changing the password and changing the avatar. Each test logs in through openSettings and
 * acts on the screen. It then checks the result twice, in the locally stored state and through a
 * second user's peer that asks the server, so a change counts only once another account can see
 * it. The photo avatar path runs from the avatar menu to the file explorer, then the crop
 * activity, and back to the main activity as a result. cropPicture and handBack split that path so
 * a test can stop the server between its two halves.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.login.ui.LoginLayoutFragment;
import jp.co.brarara.livytalksmof.settings.ui.SettingAvatarChooserFragment;
import jp.co.brarara.livytalksmof.settings.ui.SettingChangePasswordFragment;
import jp.co.brarara.livytalksmof.settings.ui.SettingsFragment;

/** Jobs 5, 6, 20 and 21 from the settings screen: log out, user settings, password, avatar */
public class SettingsAccountTest extends SettingsTestBase {

    /** @return tanaka as suzuki's device sees him among its contacts */
    private JSONObject tanakaSeenBySuzuki(String api) throws Exception {
        // Asks the server as the second user and takes the first entry of the contacts array; the
        // callers rely on the logged-in user being that first contact.
        return new Peer("suzuki", "suzuki-pass").call(api, new JSONObject()).getJSONArray("contacts").getJSONObject(0);
    }

    @Test
    public void logOutEndsTheSessionRemovesTheDeviceTokenAndShowsTheLoginScreens() throws Exception {
        openSettings("tanaka", "tanaka-pass");
        // The device token is registered after login without blocking, so the test waits for it;
        // otherwise the empty check after logout would pass without proving anything.
        waitFor(() -> !server.deviceTokens("101").isEmpty());

        click(R.id.btLogout);
        waitFor(() -> top() instanceof LoginLayoutFragment);
        // Logout must remove the token on the server, show the user to others with status "0" and
        // clear the stored login.
        assertTrue(server.deviceTokens("101").isEmpty());
        assertEquals("0", tanakaSeenBySuzuki("/users/check_contact_status").getString("status"));
        assertFalse(LoginController.getInstance().isAlreadyLoggedIn(activity));
    }

    @Test
    public void userSettingsReachTheServerAndShowToOthers() throws Exception {
        openSettings("tanaka", "tanaka-pass");
        // Status "1" while logged in, the contrast to the "0" after logout.
        assertEquals("1", tanakaSeenBySuzuki("/users/check_contact_status").getString("status"));

        click(R.id.swPublicCall);
        waitFor(() -> !AppConfiguration.getInstance().isPublicCall(activity));
        // The second notify-day option is stored as 1, and both it and public call = false must be
        // read back from the server through the contacts list.
        click(R.id.rbNotifyDayOption2);
        waitFor(() -> AppConfiguration.getInstance().getNotifyDay(activity) == 1);
        JSONObject tanaka = tanakaSeenBySuzuki("/users/get_contacts");
        assertFalse(tanaka.getBoolean("public_call"));
        assertEquals(1, tanaka.getInt("notify_days"));
    }

    private void openChangePassword(String current, String next, String confirmation) {
        // All three fields are filled before any check, since the change button's enabled state
        // depends on them together.
        click(R.id.btChangePassword);
        waitFor(() -> top() instanceof SettingChangePasswordFragment);
        type(R.id.etCurrentPassword, current);
        type(R.id.etNewPassword, next);
        type(R.id.etNewPasswordConfirmation, confirmation);
    }

    @Test
    public void thePasswordChangesOnTheServer() throws Exception {
        openSettings("tanaka", "tanaka-pass");
        openChangePassword("tanaka-pass", "secret77", "secret77");
        click(R.id.btnChangePassword);
        waitFor(() -> alert() != null);
        assertEquals("Your password has been changed.", alertMessage());
        // Confirming the success alert returns to settings; a peer built with the new password
        // then checks the change on the server.
        alert().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> top() instanceof SettingsFragment);
        new Peer("tanaka", "secret77");
    }

    @Test
    public void thePasswordChecksRefuseMismatchedNewPasswordsAndAWrongCurrentOne() throws Exception {
        openSettings("tanaka", "tanaka-pass");
        openChangePassword("tanaka-pass", "secret77", "secret78");
        // A confirmation that differs from the new password keeps the button disabled, so no
        // request is sent.
        assertFalse(view(R.id.btnChangePassword).isEnabled());

        // Once the confirmation matches, the button enables even with a wrong current password, so
        // the refusal has to come from the server.
        type(R.id.etCurrentPassword, "wrong-pass");
        type(R.id.etNewPasswordConfirmation, "secret77");
        assertTrue(view(R.id.btnChangePassword).isEnabled());
        click(R.id.btnChangePassword);
        waitFor(() -> alert() != null);
        assertEquals("The current password is wrong", alertMessage());
        assertTrue(top() instanceof SettingChangePasswordFragment);
        // The old password must still work after the refused change.
        new Peer("tanaka", "tanaka-pass");
    }

    /**
     * Chooses a picture from the photos (the app's own file explorer, as no gallery is installed)
     * and crops it on the crop screen; @return the crop screen's answer, not yet handed back
     */
    private ShadowActivity cropPicture() throws Exception {
        // The explorer lists external storage, so a PNG is placed in Pictures there;
        // REPLACE_EXISTING lets a file left by an earlier test be overwritten.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        Files.copy(Paths.get("stubs/server/stamps/angry.png"), new File(pictures, "me.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        click(R.id.btChangeAvatar);
        // The avatar menu's first action leads to the photo explorer; the next latest dialog is
        // the explorer itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction1).performClick();
        idle();
        Dialog explorer = ShadowDialog.getLatestDialog();
        pick(explorer, "Pictures");
        pick(explorer, "me.png");
        // The crop screen is built from the intent the app started for result; peek leaves that
        // request queued for handBack.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class,
                shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
        // Clicks the OK text wherever it is in the crop screen's view tree, which sets the crop
        // screen's result.
        clickText(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        return shadowOf(cropper);
    }

    private void handBack(ShadowActivity cropper) {
        // getNext takes the queued request and the crop screen's code and data are delivered
        // against it, as Android does when a started-for-result activity finishes.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                cropper.getResultCode(), cropper.getResultIntent());
        idle();
    }

    private void pick(Dialog explorer, String name) {
        ListView list = explorer.findViewById(R.id.explorerListView);
        // Items are matched by toString; the first match is clicked and the looper idled, so the
        // explorer opens the folder or picks the file before the next pick.
        for (int index = 0; index < list.getAdapter().getCount(); index++) {
            if (list.getAdapter().getItem(index).toString().equals(name)) {
                list.performItemClick(null, index, index);
                idle();
                return;
            }
        }
        // The message lists every text in the explorer, to show what it held instead.
        throw new AssertionError("No " + name + " in " + texts(explorer.getWindow().getDecorView()));
    }

    private static void clickText(View view, String text) {
        // Walks the tree depth first and clicks every TextView whose whole text matches, not just
        // the first.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                clickText(((ViewGroup) view).getChildAt(index), text);
            }
        }
    }

    /**
     * Waits until the avatar shows the picture: the colour at its centre is the picture's, but for
     * what saving it as JPEG changes
     */
    private void waitForAvatar(Bitmap picture) {
        AvatarImageView avatar = view(R.id.ivUserAvatar);
        int colour = centre(picture);
        // The avatar counts as shown once its bitmap's centre colour is within 8 of the picture's,
        // summed over the three channels.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && distance(centre(((BitmapDrawable) avatar.getDrawable()).getBitmap()), colour) < 8);
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves pick the middle pixel: a 100 by 100 bitmap gives (50, 50), a 5 by 5 one
        // (2, 2).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int distance(int colour, int other) {
        // Sums the absolute red, green and blue differences and ignores alpha, giving 0 to 765;
        // (200, 100, 50) against (203, 98, 50) gives 3 + 2 + 0 = 5, under the 8 allowed.
        return Math.abs(Color.red(colour) - Color.red(other)) + Math.abs(Color.green(colour) - Color.green(other))
                + Math.abs(Color.blue(colour) - Color.blue(other));
    }

    @Test
    public void anAvatarPickedAndCroppedIsUploadedAndShownToOthers() throws Exception {
        openSettings("tanaka", "tanaka-pass");
        handBack(cropPicture());
        waitFor(() -> !LoginController.getInstance().getUserAvatarUrl(activity).isEmpty());
        waitForAvatar(BitmapFactory.decodeFile("stubs/server/stamps/angry.png"));
        String url = LoginController.getInstance().getUserAvatarUrl(activity);
        String seen = tanakaSeenBySuzuki("/users/get_contacts").getString("thumbnail_url");
        // Only the path from "/files/" on is compared, since the stored avatar URL and the URL the
        // contact list gives may differ before it; the seen URL is the failure message.
        assertTrue(seen, url.endsWith(seen.substring(seen.indexOf("/files/"))));
    }

    @Test
    public void anIconChosenIsUploaded() throws Exception {
        openSettings("tanaka", "tanaka-pass");
        click(R.id.btChangeAvatar);
        // The avatar menu's third action opens the icon chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction3).performClick();
        waitFor(() -> top() instanceof SettingAvatarChooserFragment);
        GridView icons = view(R.id.gvAvatarIcons);
        // Position 2 is the third icon, zero-based, hence avatar_icon_3 below.
        icons.performItemClick(icons.getChildAt(2), 2, 2);
        waitFor(() -> top() instanceof SettingsFragment);
        waitFor(() -> !LoginController.getInstance().getUserAvatarUrl(activity).isEmpty());
        waitForAvatar(BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_icon_3));
        assertFalse(tanakaSeenBySuzuki("/users/get_contacts").getString("thumbnail_url").isEmpty());
    }

    @Test
    public void anUploadThatFailsShowsItsErrorAndKeepsTheAvatar() throws Exception {
        openSettings("tanaka", "tanaka-pass");
        ShadowActivity cropper = cropPicture();
        // The server stops after cropping but before the result is handed back, so only the upload
        // fails.
        server.stop();
        handBack(cropper);
        waitFor(() -> alert() != null);
        // The connection error is shown and the avatar URL stays empty.
        assertEquals(activity.getString(R.string.error_connection), alertMessage());
        assertEquals("", LoginController.getInstance().getUserAvatarUrl(activity));
    }
}
