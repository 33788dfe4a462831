package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomFragment;

/**
 * Job 12: a chat room.
 */
public class ChatRoomTest extends ChatTestBase {

    @Test
    public void roomLoadsMoreAndSendsTextAndStamp() throws Exception {
        configure("max-load-history=2");
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String sales = suzuki.group("Sales", tanaka);
        suzuki.say(sales, "Hello");
        Thread.sleep(1100); // the server's times are in seconds, and the app sorts by them
        suzuki.say(sales, "Agenda");
        suzuki.say(sales, "Meeting at three");

        loginAs("tanaka", "tanaka-pass");
        openRoom("Sales");
        assertEquals("Agenda | Meeting at three | ", bodies());
        pull(view(R.id.lvChat), 600);
        waitFor(() -> bodies().startsWith("Hello"));

        click(R.id.btnNavigationRightExtra);
        type(R.id.edMsgContent, "On my way");
        click(R.id.btSend);
        waitFor(() -> bodies().endsWith("On my way | ") && last().getUnreadUserNumber() == 1);

        click(R.id.btnNavigationRightExtra);
        click(R.id.btStamp);
        waitFor(() -> stampPanel() != null);
        // The panel opens on the recent stamps, none yet; the book's tab shows its stamps.
        ((ViewGroup) stampPanel().findViewById(R.id.llEmoticonTab)).getChildAt(1).performClick();
        idle();
        ViewPager pages = stampPanel().findViewById(R.id.vpEmoticon);
        ((GridView) pages.getChildAt(1)).getChildAt(1).performClick();
        idle();
        waitFor(() -> top() instanceof ChatRoomFragment && stampPanel() == null);
        Message stamp = last();
        assertEquals(MessageServiceType.STAMP, stamp.getMessageType());
        assertEquals("2", stamp.getStamp().getId());
        JSONArray onServer = suzuki.call("/messages/get_list", new JSONObject().put("chat_room_id", sales))
                .getJSONArray("messages");
        assertEquals("On my way", onServer.getJSONObject(3).getString("body"));
        assertEquals("cry.png", onServer.getJSONObject(4).getString("filename"));
    }

    private Message last() {
        return messages().get(messages().size() - 1);
    }

    /** @return the stamp panel's window view while it is shown, else null */
    private View stampPanel() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.vpEmoticon) != null) {
                return root;
            }
        }
        return null;
    }
}
