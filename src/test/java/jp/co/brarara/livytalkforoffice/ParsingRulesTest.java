/*
 * Checks, with JSON built inline and no server, how Utils turns a server message and room into
 * Message and RoomChat items, and how Contact search and the LocalContact letter index compare
 * names. Each test asserts through the getters, so a renamed JSON key or a changed mapping fails
 * here first.
 */
package jp.co.brarara.livytalkforoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageSearch;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.utils.Utils;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;

/**
 * The rules that turn the server's JSON into chat items, and the name rules of contact search and
 * the letter index.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest {

    @Test
    public void fileMessageFromOwnerIsOutgoingWithItsAttachment() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"m1\",\"chat_room_id\":\"r1\",\"user_id\":\"u1\","
                + "\"body\":\"report\",\"message_service_id\":6,\"info\":{\"local_id\":\"l1\"},"
                + "\"filename\":\"report.pdf\",\"attachment_url\":\"https://h/f.pdf\",\"attachment_size\":2048,"
                + "\"unread_member_count\":2,\"to_user\":[\"u2\"],\"created\":\"100\",\"modified\":\"120\"}");
        // The second argument is the viewer's user id, and it equals user_id here, so the message
        // is expected to be outgoing. The search flag is false and the keyword null; the later
        // call with true and a keyword is what yields a MessageSearch.
        Message message = Utils.parseChatMessage(json, "u1", false, null);

        assertTrue(message.isOutgoing());
        assertEquals(MessageServiceType.FILE, message.getMessageType());
        // For a file message, the attachment URL and size are expected under getImage. The
        // filename is expected under getBodyExtra rather than the body.
        assertEquals("https://h/f.pdf", message.getImage().getPath());
        assertEquals(2048, message.getImage().getSize());
        assertEquals("report.pdf", message.getBodyExtra());
        // local_id is read from inside the nested info object, not from the top level.
        assertEquals("l1", message.getLocalId());
        // Each to_user entry becomes a mentioned user, in the same order.
        assertEquals("u2", message.getListUserMentioned().get(0));
        assertEquals(2, message.getUnreadUserNumber());

        // The same JSON read by another user with the search flag set. The viewer id no longer
        // matches user_id, so the message is incoming, and the result carries the keyword as a
        // MessageSearch.
        Message found = Utils.parseChatMessage(json, "u9", true, "rep");
        assertFalse(found.isOutgoing());
        assertEquals("rep", ((MessageSearch) found).getKeyword());

        // Without an id the parser is expected to return null rather than a half-filled message.
        assertNull(Utils.parseChatMessage(new JSONObject("{\"body\":\"no id\"}"), "u1", false, null));
    }

    @Test
    public void roomKeepsTypeAndRemoteUser() throws Exception {
        // type 0 is expected to read as p2p, and chat_user_id as the other side of a one-to-one
        // room.
        RoomChat room = Utils.parseChatRoom(new JSONObject(
                "{\"id\":\"r1\",\"type\":0,\"chat_user_id\":\"u2\",\"unread_count\":3,\"accepted\":0,\"remote_accepted\":9}"));
        assertEquals(ChatRoomType.p2p, room.getChatRoomType());
        assertEquals("u2", room.getRemoteId());
        assertEquals(3, room.getCountUnread());
        // accepted 0 is expected to read as accepted, and remote_accepted 9 as not_accepted.
        assertEquals(jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType.accepted, room.getAccepted());
        assertEquals(jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType.not_accepted,
                room.getRemoteAccepted());
    }

    @Test
    public void searchIgnoresKanaKindWidthAndCase() {
        // The name mixes hiragana with full-width Latin letters. The matches below therefore need
        // kana kind, character width and case all folded before comparing.
        Contact contact = new Contact("", "u1", "やまだ Ｔａｒｏ");
        assertTrue(contact.selfCheckInfo("ヤマダ"));
        assertTrue(contact.selfCheckInfo("taro"));
        assertFalse(contact.selfCheckInfo("hanako"));
    }

    @Test
    public void letterIndexUsesTheKanaRowOrLatinInitial() {
        LocalContact kana = new LocalContact();
        kana.setLastNameFurigana("ガッコウ");
        // A voiced katakana first letter, ガ, is expected to index under the plain hiragana row か.
        assertEquals("か", kana.getTypeLetter("JAPANESE"));

        LocalContact latin = new LocalContact();
        latin.setFirstName("émile");
        // The accent is expected to be dropped and the initial upper-cased.
        assertEquals("E", latin.getTypeLetter("ENGLISH"));

        LocalContact number = new LocalContact();
        number.setPhoneNumber("0312345678");
        // A contact with only a phone number gets the catch-all # index.
        assertEquals("#", number.getTypeLetter("ENGLISH"));
    }
}
