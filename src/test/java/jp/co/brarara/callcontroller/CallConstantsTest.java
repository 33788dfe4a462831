/*
 * Checks how each Result value turns into a message resource, an error code and a binder ordinal,
 * and how the engine's numeric return codes map onto Result. The tests read only the enum and the
 * string table, so they need no running service.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import jp.co.brarara.callcontroller.CallConstants.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages that results are shown with, and the engine codes they come from. */
@RunWith(RobolectricTestRunner.class)
public class CallConstantsTest {

	@Test
	public void resultsMapToTheirMessages() {
		Context context = RuntimeEnvironment.getApplication();
		// SUCCESSFUL carries -1 instead of a resource id, so callers must not pass it to
		// getString.
		assertEquals(-1, Result.SUCCESSFUL.getStringResourceId());
		assertEquals("The other party is busy.", context.getString(Result.SUPREE_BUSY.getStringResourceId()));
		assertEquals("License authentication failed.", context.getString(Result.SFLC_AUTH_ERROR.getStringResourceId()));
		// These three failures come from different layers but share one network-error message.
		for (Result result : new Result[] {Result.MAC_NOT_FOUND, Result.SUPREE_NETWORK_LINKDOWN, Result.SFLC_NETWORK_ERROR}) {
			assertEquals(R.string.error_supree_network_error, result.getStringResourceId());
		}
		assertEquals(R.string.error_callcontroller_cancelled, Result.ABORTED.getStringResourceId());
		assertEquals(R.string.error_callcontroller_cancelled, Result.CANCELLED.getStringResourceId());
		assertEquals(R.string.error_supree_invalid_port_number, Result.SUPREE_INVALID_SIP_SERVER_PORT.getStringResourceId());
		assertEquals(R.string.error_callcontroller_unexpected, Result.SFLC_FORBIDDEN.getStringResourceId());
		// Results cross the service's binder as ordinals.
		assertEquals(Result.SFLC_AUTH_ERROR, Result.valueOf(Result.SFLC_AUTH_ERROR.toValue()));
		// An ordinal with no matching constant, here -1, falls back to UNKNOWN instead of
		// throwing.
		assertEquals(Result.UNKNOWN, Result.valueOf(-1));
	}

	@Test
	public void eachResultShowsItsOwnErrorCode() {
		Set<Integer> codes = new HashSet<>();
		for (Result result : Result.values()) {
			// No shown code may be 999. The set insertion fails on the first repeated code and
			// names the constant that repeats it.
			assertNotEquals(result.name(), 999, result.getErrorCode());
			assertTrue(result.name(), codes.add(result.getErrorCode()));
		}
	}

	@Test
	public void engineCodesMapToResults() {
		assertEquals(Result.SUCCESSFUL, Supree.getErrorCode(0));
		assertEquals(Result.SUPREE_BUSY, Supree.getErrorCode(-206));
		assertEquals(Result.SUPREE_NO_ANSWER, Supree.getErrorCode(-207));
		assertEquals(Result.SUPREE_REGISTER_TIMEOUT, Supree.getErrorCode(-202));
		// A code with no explicit mapping, here -213, yields UNKNOWN.
		assertEquals(Result.UNKNOWN, Supree.getErrorCode(-213));
	}
}
