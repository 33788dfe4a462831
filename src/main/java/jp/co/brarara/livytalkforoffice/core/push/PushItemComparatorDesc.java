/*
 * Orders push items by descending time, so the largest time value comes first.
 */
package jp.co.brarara.livytalkforoffice.core.push;

import java.util.Comparator;

class PushItemComparatorDesc implements Comparator<PushItem> {
	@Override
	public int compare(PushItem lhs, PushItem rhs) {
		// Stays 1 when lhs is null, so two nulls compare as 1, not 0.
		int result = 1;

		// newest first; null items sort last
		if (lhs != null) {
			if (rhs == null || rhs.getTime() < lhs.getTime()) {
				result = -1;
			} else if (rhs.getTime() == lhs.getTime()) {
				result = 0;
			}
		}
		return result;
	}
}
