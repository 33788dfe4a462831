/*
 * Walks the login screens from a fresh start. It covers the first screen, the region list, service
 * ID registration, field and password errors, returning with a stored login, and the version
 * check. Each test launches MainActivity, types into fields and clicks. It then waits for the
 * fragment, alert or stored state that should follow, because the server calls behind each step
 * finish without blocking.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomListFragment;
import jp.co.brarara.livytalksmof.login.ui.LoginLayoutFragment;
import jp.co.brarara.livytalksmof.login.ui.LoginRegionFragment;
import jp.co.brarara.livytalksmof.login.ui.LoginRegisterServiceIDFragment;

/**
 * Jobs 1 to 4: the start, the region list, the service ID and log in, from the login screens.
 */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startsOnTheLoginScreenWithoutBars() {
        launch();
        assertTrue(top() instanceof LoginLayoutFragment);
        // The login screen shows neither the top bar nor the bottom bar.
        assertFalse(view(R.id.navigationTopBar).isShown());
        assertFalse(view(R.id.navigationBottomBar).isShown());
    }

    @Test
    public void regionListFromTheServerLeadsToTheMainScreenWithItsBars() {
        launch();
        type(R.id.etUsername, "tanaka");
        type(R.id.etPassword, "tanaka-pass");
        click(R.id.btnLogin);
        // The region step is found by its fragment tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(LoginRegionFragment.FRAGMENT_TAG) != null);
        Spinner regions = view(R.id.spRegion);
        // The server offers two regions; index 1 is chosen and the looper idled so the selection
        // takes effect before continuing.
        assertEquals(2, regions.getCount());
        regions.setSelection(1);
        idle();
        click(R.id.btnContinuesLogin);
        waitFor(() -> top() instanceof ChatRoomListFragment);

        assertTrue(view(R.id.navigationTopBar).isShown());
        assertTrue(view(R.id.navigationBottomBar).isShown());
        // The chosen region sets the server URL ending in "/global" and the SIP ID "81_1101".
        assertTrue(LoginController.getInstance().getServerUrl(activity).endsWith("/global"));
        assertEquals("81_1101", LoginController.getInstance().getSipId(activity));
    }

    @Test
    public void serviceIdNamesTheOrganisationAndSkipsTheRegions() {
        launch();
        click(R.id.tvNotice);
        waitFor(() -> top() instanceof LoginLayoutFragment
                && activity.getFragmentManager().findFragmentByTag(LoginRegisterServiceIDFragment.FRAGMENT_TAG) != null);
        // The four key fields are filled in order; this first set, ending in "9999", is refused.
        String[] keys = {"1111", "2222", "3333", "9999"};
        int[] fields = {R.id.etServiceKey1, R.id.etServiceKey2, R.id.etServiceKey3, R.id.etServiceKey4};
        for (int index = 0; index < fields.length; index++) {
            type(fields[index], keys[index]);
        }
        click(R.id.btnRegisterServiceId);
        waitFor(() -> alertMessage() != null);
        // A refusal leaves no service ID registered.
        assertFalse(LoginController.getInstance().hasRegisteredServiceId(activity));

        alert().dismiss();
        // Only the last field is retyped; the first three keep their values.
        type(R.id.etServiceKey4, "4444");
        click(R.id.btnRegisterServiceId);
        waitFor(() -> LoginController.getInstance().hasRegisteredServiceId(activity) && view(R.id.tvNotice).isShown());
        // Once registered, the notice shows the organisation's name.
        assertEquals("Brarara Office", ((TextView) view(R.id.tvNotice)).getText().toString());

        type(R.id.etUsername, "suzuki");
        type(R.id.etPassword, "suzuki-pass");
        click(R.id.btnLogin);
        waitFor(() -> top() instanceof ChatRoomListFragment);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() {
        launch();
        click(R.id.btnLogin);
        // Empty fields give an alert naming the field: the ID first, then the password once a name
        // is typed.
        assertEquals(activity.getString(R.string.id), alertMessage());

        type(R.id.etUsername, "tanaka");
        click(R.id.btnLogin);
        assertEquals(activity.getString(R.string.password), alertMessage());

        type(R.id.etPassword, "wrong");
        click(R.id.btnLogin);
        // A wrong password still gets through to the region step; the refusal comes only after
        // continuing, as an alert other than the password one.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(LoginRegionFragment.FRAGMENT_TAG) != null);
        click(R.id.btnContinuesLogin);
        waitFor(() -> alertMessage() != null && !alertMessage().equals(activity.getString(R.string.password)));
        // The app stays on the login screens and keeps no stored login.
        assertTrue(top() instanceof LoginLayoutFragment);
        assertFalse(LoginController.getInstance().isAlreadyLoggedIn(activity));
    }

    @Test
    public void aLoggedInUserComesBackToTheMainScreen() {
        loginAs("tanaka", "tanaka-pass");
        // The activity is destroyed but the stored login kept, so the relaunch must go straight to
        // the chat room list.
        controller.pause().stop().destroy();
        idle();

        launch();
        waitFor(() -> top() instanceof ChatRoomListFragment);
    }

    @Test
    public void anOlderAppIsAskedToUpdate() {
        // The installed version name is set to "0.9" before launch, and the login attempt must
        // then end with the version error.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        launch();
        type(R.id.etUsername, "tanaka");
        type(R.id.etPassword, "tanaka-pass");
        click(R.id.btnLogin);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(LoginRegionFragment.FRAGMENT_TAG) != null);
        click(R.id.btnContinuesLogin);
        waitFor(() -> activity.getString(R.string.error_version).equals(alertMessage()));
    }
}
