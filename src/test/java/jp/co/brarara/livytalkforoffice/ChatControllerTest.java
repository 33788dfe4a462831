package jp.co.brarara.livytalkforoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import jp.co.brarara.core.http.item.ImageHttp;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.RoomFilterType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Member;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageStatus;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatAddMembersHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatCreateRoomHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomDetailHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomMemberHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatLoadMessagesHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatLoadReplyMessagesHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageDeleteHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageLoadUnreadMemberHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageReadHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageUpdateHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomJoinHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomLeaveHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomLoadHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomUnreadCountHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatSendMessageHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatSendStampHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatUpdateRoomHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatUploadFileHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnStampGetListListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * ChatController's jobs against the API server stand-in: rooms, messages of each kind, stamps,
 * files, unread counts and members, replies, search, edit, delete, members and leaving.
 */
public class ChatControllerTest extends ServerTestBase {

    /**
     * Fetched at each use instead of being kept in a field, so calls after cleanUp go to whatever
     * getInstance then returns.
     */
    private static ChatController chat() {
        return ChatController.getInstance();
    }

    /** Logs in as another user, with the chat cache the app clears on logout. */
    private void switchTo(String username, String password) {
        // Clearing comes before the login, so the new user's loads can't be served from rooms or
        // messages cached for the previous user.
        ChatController.cleanUp();
        login(username, password);
    }

    /**
     * Returns the new room id; on failure the ErrorCode reaches the String cast and the test stops
     * there.
     */
    private String createRoom(ChatRoomType type, String name, String p2pMemberId) {
        RoomChat room = new RoomChat();
        room.setChatRoomType(type);
        room.setName(name);
        // p2pMemberId is the other member of a one-to-one room; group rooms pass "".
        return (String) await(reply -> chat().createChatRoom(new OnChatCreateRoomHandler() {
            @Override
            public void onChatCreateRoomSuccessful(String roomId) {
                reply.set(roomId);
            }

            @Override
            public void onChatCreateRoomFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, room, p2pMemberId));
    }

    private Message send(String roomId, String replyId, String text) {
        // The mention list holds 102, which the first test reads back from the loaded message.
        Message message = chat().createTextMessage(roomId, replyId, "", new ArrayList<>(Arrays.asList("102")), text);
        // Sending must succeed here, so callers get back a message they can use as a reply target
        // or an edit target.
        assertEquals(OK, sendMessage(roomId, message));
        return message;
    }

    /** @return OK or the error code of sending the message */
    private Object sendMessage(String roomId, Message message) {
        // Returns the outcome instead of asserting, so the leave test can check the error a
        // refused send gives.
        return await(reply -> chat().sendMessage(new OnChatSendMessageHandler() {
            @Override
            public void onChatSendMessageSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onChatSendMessageFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId, message));
    }

    private Object loadMessages(String roomId, String fromId, int limit) {
        return await(reply -> {
            OnChatLoadMessagesHandler handler = new OnChatLoadMessagesHandler() {
                @Override
                public void onChatLoadMessagesDone(List<Message> messages, boolean hasNew, boolean hasMore) {
                    // Copied into a new list, so the test keeps what this call delivered even if
                    // the controller later changes the list it passed.
                    reply.set(new ArrayList<>(messages));
                }

                @Override
                public void onChatLoadMessagesFailed(ErrorCode errorCode, String message) {
                    reply.set(errorCode);
                }
            };
            // A null fromId loads the newest limit messages; otherwise paging goes on from that
            // message. With limit 1, "third" alone comes first, and paging from third then returns
            // second and third.
            if (fromId == null) {
                chat().loadNewChatMessages(handler, roomId, limit);
            } else {
                chat().loadMoreChatMessages(handler, roomId, fromId, limit);
            }
        });
    }

    /**
     * The unchecked cast makes a failed load, which sets an ErrorCode, stop the test here.
     */
    private static List<String> bodies(Object messages) {
        List<String> bodies = new ArrayList<>();
        for (Message message : (List<Message>) messages) {
            bodies.add(message.getBody());
        }
        return bodies;
    }

    private Object loadRooms(RoomFilterType filter) {
        return await(reply -> chat().loadNewChatRoom(new OnChatRoomLoadHandler() {
            @Override
            public void onChatRoomLoadDone(List<RoomChat> rooms) {
                reply.set(new ArrayList<>(rooms));
            }

            @Override
            public void onChatRoomLoadFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, filter, 20));
    }

    /**
     * Counts rooms with unread messages, not messages: suzuki's one room with three unread
     * messages gives 1.
     */
    private Object unreadRooms() {
        return await(reply -> chat().loadChatRoomUnreadNumber(new OnChatRoomUnreadCountHandler() {
            @Override
            public void onChatRoomUnreadLoadDone(int count) {
                reply.set(count);
            }

            @Override
            public void onChatRoomUnreadLoadFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }));
    }

    private Object members(String roomId) {
        return await(reply -> chat().getRoomMember(new OnChatGetRoomMemberHandler() {
            @Override
            public void onChatGetRoomMemberDone(RoomChat room) {
                List<String> members = new ArrayList<>();
                for (Member member : room.getMemberList()) {
                    // Each member becomes id and accept state, such as "102:not_accepted", from
                    // the AcceptType constant's name.
                    members.add(member.getId() + ":" + member.getAccepted());
                }
                reply.set(members);
            }

            @Override
            public void onChatGetRoomMemberFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId));
    }

    @Test
    public void aOneToOneRoomCarriesTextStampAndFileAndCountsWhatIsUnread() throws Exception {
        login("tanaka", "tanaka-pass");
        // Stamps must be loaded before getStampBookList and getStampList are read below.
        assertEquals(OK, await(reply -> chat().loadStamps(new OnStampGetListListener() {
            @Override
            public void onStampGetSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onStampGetFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        })));
        assertEquals("Faces", chat().getStampBookList().get(1).getName());
        // Book "1" holds three stamps; its second stamp is sent below and comes back with id "2".
        assertEquals(3, chat().getStampList("1").size());

        // A one-to-one room with 102, so suzuki sees it with tanaka's id 101 as the remote id.
        String roomId = createRoom(ChatRoomType.p2p, "", "102");
        Message text = send(roomId, "", "Hello Suzuki");

        Message stamp = chat().createStampMessage(roomId, "", "", new ArrayList<String>(), chat().getStampList("1").get(1), "Cry");
        assertEquals(OK, await(reply -> chat().sendStamp(new OnChatSendStampHandler() {
            @Override
            public void onChatSendStampSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onChatSendStampFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId, stamp)));

        // The stub image path is relative, so it resolves against the working directory the tests
        // run in.
        File photo = File.createTempFile("photo", ".png");
        Files.copy(Paths.get("stubs/server/stamps/angry.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ImageHttp image = new ImageHttp();
        image.setName(photo.getName());
        image.setPath(photo.getPath());
        // Keeps the last progress value; the upload must end having reported 100.
        AtomicInteger progress = new AtomicInteger();
        assertEquals(OK, await(reply -> chat().uploadFile(new OnChatUploadFileHandler() {
            @Override
            public void onChatUploadFileProgress(int value) {
                progress.set(value);
            }

            @Override
            public void onChatUploadFileSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onChatUploadFileFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId, chat().createFileMessage(roomId, "", "", new ArrayList<String>(), "", image))));
        assertEquals(100, progress.get());

        switchTo("suzuki", "suzuki-pass");
        // Suzuki has one room with unread messages, and that room counts three: the text, the
        // stamp and the file.
        assertEquals(1, unreadRooms());
        RoomChat room = ((List<RoomChat>) loadRooms(RoomFilterType.ALL)).get(0);
        assertEquals("101", room.getRemoteId());
        assertEquals(3, room.getCountUnread());
        // Suzuki has not joined the room yet; joining changes this same object, since the loaded
        // list was copied but its rooms were not.
        assertEquals(AcceptType.not_accepted, room.getAccepted());
        assertEquals(OK, await(reply -> chat().joinChatRoom(roomId, new OnChatRoomJoinHandler() {
            @Override
            public void onChatRoomJoinSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onChatRoomJoinFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        })));
        assertEquals(AcceptType.accepted, room.getAccepted());

        List<Message> messages = (List<Message>) loadMessages(roomId, null, 20);
        // Loaded in the order they were sent: text, stamp, then file.
        assertEquals(Arrays.asList(MessageServiceType.CHAT, MessageServiceType.STAMP, MessageServiceType.FILE),
                Arrays.asList(messages.get(0).getMessageType(), messages.get(1).getMessageType(), messages.get(2).getMessageType()));
        assertEquals(Arrays.asList("102"), messages.get(0).getListUserMentioned());
        assertEquals("2", messages.get(1).getStamp().getId());
        assertEquals(photo.getName(), messages.get(2).getImage().getName());
        assertTrue(messages.get(2).getImage().getThumbnailUrl().startsWith(server.getUrl() + "/jp/files/"));

        assertEquals(OK, await(reply -> chat().readMessages(new OnChatMessageReadHandler() {
            @Override
            public void onChatMessageReadSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onChatMessageReadFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId, chat().getUnreadMessageList(roomId))));
        assertEquals(0, unreadRooms());

        switchTo("tanaka", "tanaka-pass");
        // Back as tanaka, the read and unread users are filled into the text message object this
        // test kept since sending it.
        assertEquals(OK, await(reply -> chat().loadUnreadMember(new OnChatMessageLoadUnreadMemberHandler() {
            @Override
            public void onLoadUnreadMemberDone() {
                reply.set(OK);
            }

            @Override
            public void onLoadUnreadMemberFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, text)));
        assertEquals("102", text.getListReadUser().get(0).getId());
        assertTrue(text.getListUnreadUser().isEmpty());
    }

    @Test
    public void messagesPageAndAreRepliedSearchedEditedAndDeleted() {
        login("tanaka", "tanaka-pass");
        String roomId = createRoom(ChatRoomType.group, "Team", "");
        Message first = send(roomId, "", "first");
        Message second = send(roomId, first.getId(), "second");
        Message third = send(roomId, "", "third");

        // Clears cached messages, so the loads below come from the server.
        ChatController.cleanUp();
        assertEquals(Arrays.asList("third"), bodies(loadMessages(roomId, null, 1)));
        // Messages of the same second keep no order between them, so only the set is checked.
        List<String> more = bodies(loadMessages(roomId, third.getId(), 1));
        Collections.sort(more);
        assertEquals(Arrays.asList("second", "third"), more);

        // The replies to first, with first included, and the chain seen from second, give the same
        // two messages.
        assertEquals(Arrays.asList("first", "second"), bodies(await(reply ->
                chat().loadChatReplyMessages(replyHandler(reply), roomId, first.getId()))));
        assertEquals(Arrays.asList("first", "second"), bodies(await(reply ->
                chat().loadChatMessagesReplied(replyHandler(reply), roomId, second.getId()))));
        // Searching "IRD" finds only "third", so the match ignores case; "first" and "second"
        // don't contain it.
        assertEquals(Arrays.asList("third"), bodies(await(reply -> chat().searchChatMessages(new OnChatLoadMessagesHandler() {
            @Override
            public void onChatLoadMessagesDone(List<Message> messages, boolean hasNew, boolean hasMore) {
                reply.set(new ArrayList<>(messages));
            }

            @Override
            public void onChatLoadMessagesFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId, "0", "IRD", 20))));

        // Built as a fresh text message and passed with the original third, whose body it
        // replaces.
        Message edited = chat().createTextMessage(roomId, "", "", new ArrayList<String>(), "third, edited");
        assertEquals(OK, await(reply -> chat().updateMessages(new OnChatMessageUpdateHandler() {
            @Override
            public void onChatMessageUpdateProgress(int progress) {
            }

            @Override
            public void onChatMessageUpdateDone() {
                reply.set(OK);
            }

            @Override
            public void onChatMessageUpdateFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId, third, edited)));
        assertEquals(OK, await(reply -> chat().deleteMessages(new OnChatMessageDeleteHandler() {
            @Override
            public void onChatMessageDeleteDone() {
                reply.set(OK);
            }

            @Override
            public void onChatMessageDeleteFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId, Arrays.asList(first.getId()))));

        // Reloaded from the server: first is gone even though second replied to it, and third
        // carries its new body.
        ChatController.cleanUp();
        assertEquals(Arrays.asList("second", "third, edited"), bodies(loadMessages(roomId, null, 20)));
    }

    /**
     * Shared by both reply loads, which report through the same kind of handler.
     */
    private static OnChatLoadReplyMessagesHandler replyHandler(AtomicReference<Object> reply) {
        return new OnChatLoadReplyMessagesHandler() {
            @Override
            public void onChatLoadReplyMessagesDone(List<Message> messages) {
                reply.set(new ArrayList<>(messages));
            }

            @Override
            public void onChatLoadReplyMessagesFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        };
    }

    @Test
    public void aGroupRoomIsRenamedGetsMembersAndIsLeft() {
        login("tanaka", "tanaka-pass");
        String roomId = createRoom(ChatRoomType.group, "Team", "");
        // Adds 102 and 104 to the room tanaka created; only the creator is accepted until the
        // others join.
        assertEquals(OK, await(reply -> chat().addMembersToChatRoom(new OnChatAddMembersHandler() {
            @Override
            public void onChatAddMembersSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onChatAddMembersFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId, Arrays.asList("102", "104"))));
        assertEquals(Arrays.asList("101:accepted", "102:not_accepted", "104:not_accepted"), members(roomId));

        assertEquals(OK, await(reply -> chat().updateChatRoom(new OnChatUpdateRoomHandler() {
            @Override
            public void onChatUpdateRoomSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onChatUpdateRoomFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, chat().getChatRoomById(roomId), "Team B")));

        switchTo("suzuki", "suzuki-pass");
        // Suzuki, not the one who renamed it, reads the new name from the server.
        Object detail = await(reply -> chat().getRoomDetail(new OnChatGetRoomDetailHandler() {
            @Override
            public void onChatGetRoomDetailDone(RoomChat room) {
                reply.set(room.getName());
            }

            @Override
            public void onChatGetRoomDetailFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, roomId));
        assertEquals("Team B", detail);
        // The group filter shows suzuki's one group room before leaving; afterwards no room of any
        // kind is left.
        assertEquals(1, ((List<RoomChat>) loadRooms(RoomFilterType.GROUP)).size());
        assertEquals(OK, await(reply -> chat().leaveChatRooms(Arrays.asList(roomId), new OnChatRoomLeaveHandler() {
            @Override
            public void onChatRoomLeaveSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onChatRoomLeaveFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        })));
        assertTrue(((List<RoomChat>) loadRooms(RoomFilterType.ALL)).isEmpty());

        // A message to a room one has left is refused, and the message shows it.
        Message late = chat().createTextMessage(roomId, "", "", new ArrayList<String>(), "still there?");
        assertEquals(ErrorCode.SERVER_RESOURCE_NOT_FOUND, sendMessage(roomId, late));
        // The failure is also recorded on the message object itself.
        assertEquals(MessageStatus.SENT_FAIL, late.getStatus());

        switchTo("tanaka", "tanaka-pass");
        // Suzuki (102) is gone from the members, while 104, who never joined, is still listed as
        // not accepted.
        assertEquals(Arrays.asList("101:accepted", "104:not_accepted"), members(roomId));
    }
}
