/*
 * Callback with one method, run when call initialization is done.
 */
package jp.co.brarara.livytalksmof.main.listener;

public interface OnCallInitDone {
    void onCallInitDone();
}
