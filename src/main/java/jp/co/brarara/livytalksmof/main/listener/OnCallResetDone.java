/*
 * Callback with one method, run when a call reset is done.
 */
package jp.co.brarara.livytalksmof.main.listener;

public interface OnCallResetDone {
    void onCallResetDone();
}
