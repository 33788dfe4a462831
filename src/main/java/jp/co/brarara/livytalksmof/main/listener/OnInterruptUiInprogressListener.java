/*
 * Single callback that takes an Intent and returns a boolean to its caller.
 */
package jp.co.brarara.livytalksmof.main.listener;

import android.content.Intent;

public interface OnInterruptUiInprogressListener {
    boolean onInterruptUiInprogressListener(Intent intent);
}
