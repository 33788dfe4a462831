package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.brarara.livytalksmof.login.ui.LoginLayoutFragment;
import jp.co.brarara.livytalksmof.login.ui.LoginRegionFragment;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startsOnTheLoginScreen() {
        launch();
        System.out.println("SCREEN: " + texts(activity.getWindow().getDecorView()));
        assertTrue(top() instanceof LoginLayoutFragment);
        type(R.id.etUsername, "tanaka");
        type(R.id.etPassword, "tanaka-pass");
        click(R.id.btnLogin);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(LoginRegionFragment.FRAGMENT_TAG) != null);
        System.out.println("SCREEN: " + texts(activity.getWindow().getDecorView()));
        click(R.id.btnContinuesLogin);
        waitFor(() -> !(top() instanceof LoginLayoutFragment));
        System.out.println("TOP: " + top());
        for (int i = 0; i < 100; i++) { idle(); try { Thread.sleep(20);} catch (Exception e) {} }
        System.out.println("SCREEN: " + texts(activity.getWindow().getDecorView()));
    }
}
