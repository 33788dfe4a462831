/*
 * Caches Contact records in memory and fetches missing ones from ContactController, merging
 * concurrent requests for the same user id. queryUserInfo registers the caller's listener, then
 * starts a server request only if none is already running for that id. The in-flight id list and
 * the listener map are both guarded by mObjectLock. When a request succeeds, the contact is cached
 * and every listener waiting on that id is called on the main thread, then that id's listener list
 * and in-flight mark are cleared. cleanUp discards the shared instance so the next getInstance
 * builds a fresh one.
 */
package jp.co.brarara.livytalksmof.history;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnGetUserListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

public class UserCacheManager {
    /**
     * Shared instance, created lazily by getInstance and set back to null by cleanUp.
     */
    private static UserCacheManager sInstance;
    /**
     * Bound to the main looper in init, so listener callbacks are delivered on the UI thread
     * whichever thread the server result arrives on.
     */
    private Handler mHandler;
    /**
     * LruCache's default sizeOf counts 1 per entry and is not overridden here, so MAX_SIZE limits
     * the number of contacts, not bytes; the least recently used contact is evicted once the limit
     * is exceeded.
     */
    private LruCache<String, Contact> mUserCache;
    private HashMap<String, List<OnQueryUserInfo>> mMapUserInfoListener; // Each
                                                                         // user
                                                                         // id
                                                                         // has
                                                                         // a
                                                                         // list
                                                                         // of
                                                                         // listeners
    private List<String> mMapUserId; // Identify the user id is getting info via
                                     // server or not

    private final Object mObjectLock = new Object();

    private static final int MAX_SIZE = 1048576;

    private static final String TAG = UserCacheManager.class.getSimpleName();

    public interface OnQueryUserInfo {
        void onQueryUserInfoSuccess(final Contact user);
    }

    /**
     * Builds and initializes the instance on the first call; after cleanUp the next call creates a
     * new one with an empty cache and empty maps.
     */
    public static UserCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserCacheManager();
            sInstance.init();
        }
        return sInstance;
    }

    /**
     * Empties the cache and listener map and drops the in-flight list before releasing the
     * instance; callbacks of requests still running keep a reference to the old instance through
     * their anonymous listener.
     */
    public static void cleanUp() {
        if (sInstance != null) {
            sInstance.mUserCache.evictAll();
            sInstance.removeAllListener();
            if (sInstance.mMapUserId != null) {
                sInstance.mMapUserId.clear();
                sInstance.mMapUserId = null;
            }
            sInstance = null;
        }
    }

    /**
     * Pending callers lose their listeners, so a request still running for them finds no list for
     * its id when it succeeds.
     */
    public void removeAllListener() {
        if (mMapUserInfoListener != null) {
            mMapUserInfoListener.clear();
        }
    }

    /**
     * Stores under the key as given; queryUserInfo caches under the contact's own id, which can
     * differ from the id that was queried.
     */
    public void put(String key, Contact value) {
        mUserCache.put(key, value);
    }

    public void remove(String key) {
        mUserCache.remove(key);
    }

    public Contact get(String key) {
        return mUserCache.get(key);
    }

    /**
     * Returns nothing directly; the contact arrives through listener on the main thread. Null or
     * empty ids are ignored without registering the listener.
     */
    public void queryUserInfo(final OnQueryUserInfo listener, final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // The listener is saved before the in-flight check, so a second caller for an id already
        // being fetched is still notified by the first request's result.
        saveUserInfoListener(userId, listener);

        // The check and the mark happen under one lock hold, so two callers cannot both start a
        // request for the same id.
        synchronized (mObjectLock) {
            if (isGetUserInfoRunning(userId)) {
                return;
            }

            setGetUserInfoRunning(userId);
        }
        ContactController.getInstance().getUserInfo(new OnGetUserListener() {

            @Override
            public void onSuccess(final Contact user) {
                // Only a contact with a non-empty id is cached, but the listeners are notified
                // even when user is null.
                if (user != null && !TextUtils.isEmpty(user.getId())) {
                    put(user.getId(), user);
                }

                handleQueryUserInfoSuccess(userId, user);
            }

            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                // On failure the listeners for this id stay registered and are called by the next
                // successful query for the same id.
                handleQueryUserInfoFailed(userId, errorCode, messageError);
            }
        }, userId);
    }

    private void init() {
        mHandler = new Handler(Looper.getMainLooper());

        mUserCache = new LruCache<String, Contact>(MAX_SIZE);

        mMapUserInfoListener = new HashMap<>();

        mMapUserId = new ArrayList<>();
    }

    /**
     * Each non-null listener gets its own posted Runnable; the list is read and removed while
     * holding the lock, and the callbacks run later on the main thread.
     */
    private void handleQueryUserInfoSuccess(final String userId, final Contact user) {
        synchronized (mObjectLock) {
            List<OnQueryUserInfo> listeners = getUserInfoListener(userId);

            if (listeners != null) {
                for (final OnQueryUserInfo ls : listeners) {
                    if (ls != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ls.onQueryUserInfoSuccess(user);
                            }
                        });
                    }
                }

                // Removing the list and clearing the in-flight mark lets the next queryUserInfo
                // for this id start a new request.
                removeAllUserInfoListener(userId);
                setGetUserInfoStopped(userId);
            }
        }
    }

    private void handleQueryUserInfoFailed(final String userId, final ErrorCode errorCode, String messageError) {
        synchronized (mObjectLock) {
            setGetUserInfoStopped(userId);
            LogUtils.error(TAG, errorCode.toString() + " - " + messageError);
        }
    }

    /**
     * The same listener object added twice is kept twice and notified twice.
     */
    private void saveUserInfoListener(String userId, OnQueryUserInfo listener) {
        synchronized (mObjectLock) {
            List<OnQueryUserInfo> listeners = getUserInfoListener(userId);

            if (listeners != null) {
                listeners.add(listener);
            } else {
                listeners = new ArrayList<>();
                listeners.add(listener);
            }

            mMapUserInfoListener.put(userId, listeners);
        }
    }

    private List<OnQueryUserInfo> getUserInfoListener(String userId) {
        synchronized (mObjectLock) {
            List<OnQueryUserInfo> result = null;
            if (mMapUserInfoListener != null) {
                result = mMapUserInfoListener.get(userId);
            }

            return result;
        }
    }

    private void removeAllUserInfoListener(String userId) {
        synchronized (mObjectLock) {
            mMapUserInfoListener.remove(userId);
        }
    }

    /**
     * Linear search over the in-flight ids; each id appears at most once because queryUserInfo
     * checks before adding, under the lock.
     */
    private boolean isGetUserInfoRunning(String userId) {
        synchronized (mObjectLock) {
            return mMapUserId.contains(userId);
        }
    }

    private void setGetUserInfoRunning(String userId) {
        synchronized (mObjectLock) {
            mMapUserId.add(userId);
        }
    }

    private void setGetUserInfoStopped(String userId) {
        synchronized (mObjectLock) {
            if (mMapUserId != null) {
                mMapUserId.remove(userId);
            }
        }
    }
}
