/*
 * Runs the room list shown after log in against rooms that other users set up over HTTP, with the
 * server giving two rooms a page. The test checks the first page with its unread counts and badge,
 * then a pull past the bottom that loads the oldest room. It then checks the menu filter for rooms
 * with unread messages and a pull past the top that brings in a new message.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The chat room list after log in.
 */
public class ChatRoomListTest extends ChatTestBase {

    @Test
    public void roomListShowsUnreadCountsLoadsMoreFiltersAndRefreshes() throws Exception {
        configure("max-load-history=2");
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        Peer sato = new Peer("sato", "sato-pass");
        Peer kato = new Peer("kato", "kato-pass");
        kato.say(kato.group("Old", tanaka), "Welcome");
        // The server's times are in seconds, so this gap keeps each room's last change distinct
        // and the list's order fixed.
        Thread.sleep(1100);
        String lunch = sato.p2p(tanaka);
        // Marks that message read for the logged-in user, so its row shows no count.
        tanaka.call("/messages/read", new JSONObject().put("chat_room_id", lunch)
                .put("message_id", new JSONArray().put(sato.say(lunch, "Lunch?"))));
        Thread.sleep(1100);
        String sales = suzuki.group("Sales", tanaka);
        suzuki.say(sales, "Hello");
        suzuki.say(sales, "Meeting at three");

        loginAs("tanaka", "tanaka-pass");
        ListView list = view(R.id.chatList);
        waitFor(() -> rows(list).contains("Sato Jiro"));
        assertEquals("[][Sales | Meeting at three | 2 | ][Sato Jiro | Lunch? | ][]", shown(list));
        waitFor(() -> view(R.id.tvBadgeChat).isShown());
        assertEquals("2", ((TextView) view(R.id.tvBadgeChat)).getText().toString());
        // A negative dy drags past the bottom, which loads the next page: here the oldest room.
        pull(list, -600);
        waitFor(() -> rows(list).contains("Old"));
        assertEquals("[][Sales | Meeting at three | 2 | ][Sato Jiro | Lunch? | ][Old | Welcome | 1 | ][]", shown(list));

        choose(R.id.btnNavigationRight, R.id.chat_menu_show_unread_chat);
        waitFor(() -> rows(list).contains("Sales"));
        assertEquals("[][Sales | Meeting at three | 2 | ][Old | Welcome | 1 | ][]", shown(list));

        suzuki.say(sales, "Room 5");
        pull(list, 600);
        waitFor(() -> rows(list).contains("Room 5"));
        assertEquals("[][Sales | Room 5 | 3 | ][Old | Welcome | 1 | ][]", shown(list));
    }

    /** @return the rows without the times of the last changes */
    private static String shown(ListView list) {
        // Removes each time and its separator, in either form, so "9:05 | " and "11:30 PM | " both
        // go.
        return rows(list).replaceAll("\\d+:\\d\\d( [AP]M)? \\| ", "");
    }
}
