package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.brarara.livytalksmof.chat.ui.ChatRoomListFragment;
import jp.co.brarara.livytalksmof.login.ui.LoginLayoutFragment;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startsOnTheLoginScreen() {
        launch();
        assertTrue(top() instanceof LoginLayoutFragment);
    }

    @Test
    public void logInReachesTheMainScreen() {
        loginAs("tanaka", "tanaka-pass");
        assertTrue(top() instanceof ChatRoomListFragment);
    }
}
