/*
 * Exercises CallHistoryController's call-record operations against the test API server. Each
 * callback-style call is wrapped in await from ServerTestBase, and every handler sets the reply to
 * its result or to its ErrorCode. Records come from record(time), and loads are compared by their
 * times, newest first. The offline tests swap the active network for a disconnected one through
 * the shadow ConnectivityManager, then restore it so the kept record goes up with the next create.
 * cleanUp is called before a load that must reflect the server rather than the controller's cached
 * list.
 */
package jp.co.brarara.livytalkforoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallReadMissedCallHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordCreateHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordDeleteRecordsHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordLoadHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordUnreadCountHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordUpdateHandler;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;

/**
 * CallHistoryController's jobs against the API server stand-in: records created, updated, paged,
 * read and deleted, and the records made without a network, kept and sent later.
 */
public class CallHistoryControllerTest extends ServerTestBase {

    /**
     * All tests share the singleton, so cleanUp is what clears its cached list between steps.
     */
    private static CallHistoryController history() {
        return CallHistoryController.getInstance();
    }

    /**
     * Every record is an internal call from id 101 to 102 with fixed numbers. Only the time
     * differs, and the time is what loads compare.
     */
    private static CallRecord record(long time) {
        CallRecord record = new CallRecord();
        record.setDirection(CallRecord.CallDirection.INTERNAL_CALLER);
        record.setTime(time);
        record.setCallerId("101");
        record.setCalleeId("102");
        record.setCallerNumber("81_1101");
        record.setCalleeNumber("81_1102");
        return record;
    }

    /**
     * Returns the created record on success or the ErrorCode on failure, so callers either cast
     * the reply or compare it.
     */
    private Object create(CallRecord record) {
        return await(reply -> history().createRecord(context, record, new OnCallRecordCreateHandler() {
            @Override
            public void onCallHistoryCreateDone(CallRecord created) {
                reply.set(created);
            }

            @Override
            public void onCallHistoryCreateFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }));
    }

    /**
     * The update handler's success callback is also named onCallHistoryCreateDone; it maps to OK.
     */
    private Object update(CallRecord record) {
        return await(reply -> history().updateRecord(context, record, new OnCallRecordUpdateHandler() {
            @Override
            public void onCallHistoryCreateDone() {
                reply.set(OK);
            }

            @Override
            public void onCallHistoryCreateFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }));
    }

    /** Loads the newest records until the server holds the given number. */
    private List<Long> loadUntil(int size) {
        // Retries up to 100 loads of the newest 10, because a kept record reaches the server only
        // after a later create. Returns the last load even if the size never matched, so the
        // assertion reports the difference.
        List<Long> times;
        int tries = 0;
        do {
            times = load("0", 10, false);
        } while (times.size() != size && ++tries < 100);
        return times;
    }

    private List<Long> load(String fromId, int limit, boolean more) {
        Object loaded = await(reply -> {
            OnCallRecordLoadHandler handler = new OnCallRecordLoadHandler() {
                @Override
                public void onCallRecordLoadDone(List<CallRecord> records) {
                    List<Long> times = new ArrayList<>();
                    for (CallRecord record : records) {
                        times.add(record.getTime());
                    }
                    reply.set(times);
                }

                @Override
                public void onCallRecordLoadFailed(ErrorCode errorCode, String message) {
                    reply.set(errorCode);
                }
            };
            // More pages go back from fromId. New loads are called with "0" for the first page.
            if (more) {
                history().loadMoreCallRecords(handler, fromId, limit);
            } else {
                history().loadNewCallRecords(handler, fromId, limit);
            }
        });
        // An ErrorCode reply gets through this unchecked cast and only fails where the caller uses
        // or compares the list.
        return (List<Long>) loaded;
    }

    private Object missedCalls() {
        return await(reply -> history().loadCallRecordUnreadNumber(new OnCallRecordUnreadCountHandler() {
            @Override
            public void onCallRecordUnreadLoadDone(int count) {
                reply.set(count);
            }

            @Override
            public void onCallRecordUnreadLoadFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }));
    }

    @Test
    public void recordsAreCreatedUpdatedPagedReadAndDeleted() {
        login("tanaka", "tanaka-pass");
        CallRecord first = (CallRecord) create(record(1000));
        CallRecord missed = (CallRecord) create(record(2000));
        create(record(3000));
        // The server fills in the callee's name from the callee id.
        assertEquals("Suzuki Hanako", first.getCalleeName());

        // Marking the record MISSED_CALL raises the server's unread count to 1.
        missed.setType(CallRecord.CallType.MISSED_CALL);
        assertEquals(OK, update(missed));
        assertEquals(1, missedCalls());

        // With the cache cleared, a page of 2 holds 3000 and 2000 and hasMore is true. Loading
        // more from the missed record's id hands back the whole list, 3000, 2000 and 1000, and
        // hasMore turns false.
        CallHistoryController.cleanUp();
        assertEquals(Arrays.asList(3000L, 2000L), load("0", 2, false));
        assertTrue(history().hasMoreCallHistoryNeedToLoad());
        assertEquals(Arrays.asList(3000L, 2000L, 1000L), load(missed.getId(), 2, true));
        assertFalse(history().hasMoreCallHistoryNeedToLoad());

        // Reading the missed record's id drops the unread count to 0.
        assertEquals(OK, await(reply -> history().readCallRecord(new OnCallReadMissedCallHandler() {
            @Override
            public void onCallReadMissedCallDone() {
                reply.set(OK);
            }

            @Override
            public void onCallReadMissedCallFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, new ArrayList<>(Arrays.asList(missed.getId())))));
        assertEquals(0, missedCalls());

        assertEquals(OK, await(reply -> history().deleteRecords(new OnCallRecordDeleteRecordsHandler() {
            @Override
            public void onCallRecordDeleteSuccessful() {
                reply.set(OK);
            }

            @Override
            public void onCallRecordDeleteFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        }, Arrays.asList(first.getId()))));
        // The first record was deleted, so a fresh load holds only 3000 and 2000.
        CallHistoryController.cleanUp();
        assertEquals(Arrays.asList(3000L, 2000L), load("0", 10, false));
    }

    @Test
    public void aRecordMadeWithoutNetworkIsKeptUpdatedAndSentWithTheNext() {
        login("tanaka", "tanaka-pass");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network is kept so it can be put back later.
        NetworkInfo network = offline(connectivity);
        CallRecord offline = record(1000);
        // Creating while offline fails with DISCONNECTED, yet the record is kept locally and
        // counted as one missed call.
        assertEquals(ErrorCode.DISCONNECTED, create(offline));
        assertEquals(1, history().getLocalMissedCallCount(context));
        // The call ends before it reached the server: the kept record takes the new state.
        offline.setType(CallRecord.CallType.END_CALL);
        // The server rejects the update with SERVER_INVALID_INPUT, but the kept copy takes
        // END_CALL and the local missed count drops to 0.
        assertEquals(ErrorCode.SERVER_INVALID_INPUT, update(offline));
        assertEquals(0, history().getLocalMissedCallCount(context));

        // With the network back, the next create also sends the kept record. loadUntil waits until
        // both are on the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        create(record(2000));
        assertEquals(Arrays.asList(2000L, 1000L), loadUntil(2));
    }

    @Test
    public void aMissedCallMadeWithoutNetworkIsKeptAndSentOnce() {
        login("tanaka", "tanaka-pass");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = offline(connectivity);
        CallRecord offline = record(1000);
        assertEquals(ErrorCode.DISCONNECTED, create(offline));
        // The call ends unanswered before it reached the server: it stays one missed call.
        offline.setType(CallRecord.CallType.MISSED_CALL);
        assertEquals(ErrorCode.SERVER_INVALID_INPUT, update(offline));
        // The count stays at 1, so the missed call is counted once, not twice.
        assertEquals(1, history().getLocalMissedCallCount(context));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        create(record(2000));
        assertEquals(Arrays.asList(2000L, 1000L), loadUntil(2));
        // The kept record reaches the server with its callee and both numbers.
        CallRecord sent = history().getCallHistoryList().get(1);
        assertEquals("Suzuki Hanako", sent.getCalleeName());
        // Both numbers are joined with a space so one assertion checks them together.
        assertEquals("81_1101 81_1102", sent.getCallerNumber() + " " + sent.getCalleeNumber());
    }

    /** Takes the network away, as the controllers see it; @return the network there was */
    private NetworkInfo offline(ConnectivityManager connectivity) {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Gives LoginController the same manager whose shadow is changed below, so the controllers
        // see the disconnect.
        LoginController.getInstance().setConnectionManager(connectivity);
        // A disconnected Wi-Fi NetworkInfo replaces the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        return network;
    }

    @Test
    public void onATurkishDeviceTheCalleeSeesTheMissedCallWithItsDirection() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            login("tanaka", "tanaka-pass");
            create(record(1000));

            // Logged in as the callee, the caller's record reads as INTERNAL_CALLEE and
            // MISSED_CALL, although record() never set a type.
            login("suzuki", "suzuki-pass");
            CallHistoryController.cleanUp();
            assertEquals(Arrays.asList(1000L), load("0", 10, false));
            CallRecord missed = history().getCallHistoryList().get(0);
            assertEquals(CallRecord.CallDirection.INTERNAL_CALLEE, missed.getDirection());
            assertEquals(CallRecord.CallType.MISSED_CALL, missed.getType());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anOutsideCallWithoutACallerIsNotKept() {
        login("tanaka", "tanaka-pass");
        CallRecord unknown = record(1000);
        // An external call with an empty caller id is not kept: the server list and the
        // controller's list both stay empty.
        unknown.setDirection(CallRecord.CallDirection.EXTERNAL_CALLER);
        unknown.setCallerId("");
        create(unknown);
        assertTrue(loadUntil(0).isEmpty());
        assertTrue(history().getCallHistoryList().isEmpty());
    }
}
