/*
 * Sets up a Sales group through direct API calls made as suzuki and tanaka, then logs in as tanaka
 * and searches its three messages by keyword. The test checks the found list, opens one found
 * message and comes back, returns to the full room, and runs a search that finds nothing. bodies
 * is compared as one whole string, so both which messages show and their order are checked.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;

import jp.co.brarara.livytalksmof.chat.ui.ChatMessageReplyFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomFragment;

/**
 * Searching a room's messages.
 */
public class ChatMessageSearchTest extends ChatTestBase {

    @Test
    public void searchShowsAndOpensTheMessagesWithTheKeywordOrSaysNoneFound() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String sales = suzuki.group("Sales", tanaka);
        suzuki.say(sales, "Budget draft");
        // The pauses give the three messages distinct times, so their order, oldest first, is
        // fixed.
        Thread.sleep(1100);
        suzuki.say(sales, "Lunch?");
        Thread.sleep(1100);
        tanaka.say(sales, "The budget is final");

        loginAs("tanaka", "tanaka-pass");
        openRoom("Sales");
        waitFor(() -> messages().size() == 3);
        choose(R.id.btnNavigationRight, R.id.chat_room_search);
        // The search button stays disabled until a keyword is typed.
        assertFalse(view(R.id.btnSearchMessage).isEnabled());
        type(R.id.etSearchKeyword, "budget");
        click(R.id.btnSearchMessage);
        // The match ignores case: "budget" finds "Budget draft" too, while "Lunch?" drops out.
        waitFor(() -> top() instanceof ChatRoomFragment && bodies().equals("Budget draft | The budget is final | "));
        assertEquals("Search : budget", ((TextView) view(R.id.tvNavigationTitle)).getText().toString());

        // A found message opens in full, with its replies.
        row(0).findViewById(R.id.tvChatBody).performClick();
        idle();
        waitFor(() -> top() instanceof ChatMessageReplyFragment && bodies().equals("Budget draft | "));
        click(R.id.btnNavigationBack);
        waitFor(() -> top() instanceof ChatRoomFragment && bodies().equals("Budget draft | The budget is final | "));

        click(R.id.btnNavigationBack);
        waitFor(() -> bodies().equals("Budget draft | Lunch? | The budget is final | "));
        assertEquals("Sales", ((TextView) view(R.id.tvNavigationTitle)).getText().toString());

        choose(R.id.btnNavigationRight, R.id.chat_room_search);
        type(R.id.etSearchKeyword, "holiday");
        click(R.id.btnSearchMessage);
        // With no match, the empty-result text shows in place of the list.
        waitFor(() -> view(R.id.tvSearchEmpty).isShown());
        assertFalse(view(R.id.lvChat).isShown());
    }
}
