/*
 * Sends a sequence of DTMF tones through a shared CallController on a new background thread, one
 * tone every 500 ms. setCallController must be called before run; a null controller or an empty
 * item makes run log and return without calling the handler. The handler's before-callback fires
 * on the caller's thread and its after-callback on the worker thread after every tone has been
 * sent.
 */
package jp.co.brarara.livytalksmof.call;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.core.util.LogUtils;

public class DtmfTask {

    private static final String TAG = DtmfTask.class.getSimpleName();

    /**
     * Milliseconds waited after each tone, the last included, so three tones take about 1500 ms
     * before onAfterSendDTMF.
     */
    private static final int DTMF_TIME_DELAY = 500;

    private static DtmfTask sInstance;

    private CallController mCallController;

    private DtmfTask() {
    }

    public static DtmfTask getInstance() {
        if (sInstance == null) {
            sInstance = new DtmfTask();
        }
        return sInstance;
    }

    public void setCallController(CallController callcontroller) {
        mCallController = callcontroller;
    }

    public void run(DtmfItem item, OnDTMFTaskHandler eventHandler) {
        LogUtils.trace(TAG, "Start DTMF task >>");

        if (mCallController == null) {
            LogUtils.error(TAG, "Call Controller is null.");
            return;
        }

        if (item == null || item.count() == 0) {
            LogUtils.error(TAG, "Nothing to send dtmf.");
            return;
        }

        if (eventHandler != null) {
            eventHandler.onBeforeSendDTMF();
        }

        Thread task = new Thread(new Runnable() {

            @Override
            public void run() {
                // Locks the Runnable itself only so wait can serve as a pause; nothing else holds
                // this object to notify it.
                synchronized (this) {
                    for (int i = 0; i < item.count(); i++) {
                        char c = item.get(i);
                        LogUtils.trace(TAG, "Send DTMF : " + c);
                        mCallController.sendDtmf(c);

                        try {
                            wait(DTMF_TIME_DELAY);
                        } catch (InterruptedException e) {
                            LogUtils.error(TAG, e);
                        }
                    }

                    if (eventHandler != null) {
                        eventHandler.onAfterSendDTMF();
                    }
                }
            }
        });

        task.start();
    }

    public interface OnDTMFTaskHandler {
        void onBeforeSendDTMF();

        void onAfterSendDTMF();
    }

    /**
     * Ordered list of DTMF characters, sent in the order add was called.
     */
    public static class DtmfItem {
        private List<Character> codeList;

        public DtmfItem() {
            codeList = new ArrayList<Character>();
        }

        public DtmfItem(char c) {
            this();
            codeList.add(c);
        }

        public void add(char c) {
            codeList.add(c);
        }

        public int count() {
            return codeList.size();
        }

        public char get(int index) {
            // An index at or past the end returns char 0 instead of throwing, while a negative
            // index still throws from the list.
            return codeList.size() <= index ? 0 : codeList.get(index);
        }
    }
}
