/*
 * Drives the history tab of the main screen through Robolectric, with a config line that caps each
 * page at two records. The tests open the history from the missed-call notification, page on with
 * an upward drag, delete a row in edit mode, refresh with a downward drag, and tap call on a
 * record with no number. rows() and row() read the list's child views by their name text, so the
 * shown order can be compared as one string, while pull() fakes a finger drag with three touch
 * events. Loading ends on other threads, so each step waits with settle.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;

/**
 * The call history screen on sato's records in the API server stand-in (a missed call from
 * suzuki, a call to tanaka, a call from a hidden number), two records a page.
 */
public class CallHistoryScreenTest extends CallAppTestBase {
    /**
     * The id of the missed-call notification, used both to read its text and to check that opening
     * the history clears it.
     */
    private static final int MISSED_CALL_NOTIFICATION_ID = 0x4D43;

    @Before
    public void twoRecordsAPage() throws Exception {
        // The line is appended to the config file in external storage and the file is then
        // reloaded. This makes the two-record page size apply before any test logs in, and append
        // mode keeps the lines already in the file.
        File config = new File(Environment.getExternalStorageDirectory(),
                "LivyTalkSmartOffice/jp.co.brarara.livytalksmof-config.txt");
        try (FileWriter writer = new FileWriter(config, true)) {
            writer.write("max-load-history=2\n");
        }
        AppConfiguration.getInstance().loadConfigFile();
    }

    private OverScrollListView list() {
        return view(R.id.lvCallHistory);
    }

    /** @return the names on the rows of the history that shows, each followed by ';' */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        // The null check ends the loop once the history list has left the window, as while another
        // tab shows, so rows() then gives no names instead of failing.
        for (int i = 0; activity.findViewById(R.id.lvCallHistory) != null && i < list().getChildCount(); i++) {
            TextView name = list().getChildAt(i).findViewById(R.id.tvUserName);
            // Children without a name view and hidden children are left out. For example, the
            // second page adds a row that shows "-1", so the string grows to "A;B;-1;".
            if (name != null && list().getChildAt(i).isShown()) {
                rows.append(name.getText()).append(';');
            }
        }
        return rows.toString();
    }

    private View row(String name) {
        // Only the list's current children are searched, so the row must be laid out on screen,
        // and a name that is absent fails the test.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView shown = list().getChildAt(i).findViewById(R.id.tvUserName);
            if (shown != null && shown.getText().toString().equals(name)) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError("No row " + name);
    }

    /** Drags the list from one height to another, as a finger does. */
    private void pull(int fromY, int toY) {
        // All three events share one down time, so the list sees them as a single gesture: a move
        // 50 ms later and an up 100 ms later, both at x 100.
        long now = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void theHistoryListsLoadsMoreDeletesAndReadsTheMissedCall() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        loginAs("sato", "sato-pass");
        // The badge on the history tab shows once the history has loaded after login, and the one
        // missed call makes it read "1".
        settle(() -> ((TextView) view(R.id.tvBadgeHistory)).isShown());
        assertEquals("1", ((TextView) view(R.id.tvBadgeHistory)).getText().toString());
        assertEquals(activity.getResources().getQuantityString(R.plurals.notification_missed_call_message, 1, 1),
                shadowOf(shadowOf(notifications).getNotification(MISSED_CALL_NOTIFICATION_ID)).getContentText());

        // A tap on the notification opens the history.
        shadowOf(notifications).getNotification(MISSED_CALL_NOTIFICATION_ID).contentIntent.send();
        // idle lets the pending intent's start reach the app, so the started intent can be read.
        // It resolves to MainActivity and is handed to the running activity through newIntent.
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        controller.newIntent(opened);
        // Opening the history shows the first page of two records and clears the badge.
        settle(() -> rows().equals("Suzuki Hanako;Tanaka Taro;") && !view(R.id.tvBadgeHistory).isShown());
        assertNull(shadowOf(notifications).getNotification(MISSED_CALL_NOTIFICATION_ID));

        // Pulling up at the end of the list loads the next page.
        pull(400, 100);
        // Dragging from 400 up to 100 at the list's end loads the next page, which holds the
        // record with no number, shown as "-1".
        settle(() -> rows().equals("Suzuki Hanako;Tanaka Taro;-1;"));

        // The right navigation button turns on edit mode, a tap on the row selects it, and the
        // select action deletes it. The button then reads edit again.
        click(R.id.btnNavigationRightText);
        View tanaka = row("Tanaka Taro");
        list().performItemClick(tanaka, list().getPositionForView(tanaka), 0);
        click(R.id.tvSelectAction);
        settle(() -> rows().equals("Suzuki Hanako;-1;"));
        assertEquals(activity.getString(R.string.edit), ((TextView) view(R.id.btnNavigationRightText)).getText().toString());
        // Pulling down at the top loads the newest records again, from the server.
        pull(100, 400);
        // A downward drag from the top starts a refresh at once. Once it ends, the deleted row is
        // still gone, so the deletion reached the server.
        assertTrue(list().isRefreshing());
        settle(() -> !list().isRefreshing());
        assertEquals("Suzuki Hanako;-1;", rows());
    }

    @Test
    public void aHiddenNumberInTheHistoryIsNotCalled() {
        // This time the history is opened with its tab button and not from the notification.
        loggedIn("sato");
        click(R.id.btnTabHistory);
        settle(() -> rows().equals("Suzuki Hanako;Tanaka Taro;"));
        pull(400, 100);
        settle(() -> rows().endsWith("-1;"));
        // The call icon on the record with no number brings up an alert, and no call widget shows.
        row("-1").findViewById(R.id.ivCall).performClick();
        idle();
        assertEquals(activity.getString(R.string.number_is_invalid), alertMessage());
        assertFalse(activity.isShownCallWidget());
    }
}
