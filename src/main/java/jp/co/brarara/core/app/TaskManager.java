package jp.co.brarara.core.app;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;

/**
 * A singleton object having the duty to manage the AsyncTask call. User should use these feature depending on AsyncTask
 */
public final class TaskManager {

    /** Maximum number of tasks kept in the queue */
    private static final int MAX_SIZE = 90;

    /** A tag to log which depend on whom calls */
    private static final String TAG = TaskManager.class.getSimpleName();

    /** Singleton instance */
    private static TaskManager sInstance;

    /** Task list storing tasks */
    private List<AsyncTask> mQueueTasks = new ArrayList<AsyncTask>();

    /**
     * Single ton access
     */
    private TaskManager() {
        /* No argument */
    }

    /**
     * @return The Task manager object
     */
    public static TaskManager getInstance() {
        // This lazy setup is not synchronized, so callers are expected to use it from one thread.
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    /**
     * Clear the singleton object
     */
    public static void cleanUp() {
        LogUtils.info(TAG, "Clear singleton object!");
        // Only the singleton reference is dropped, and tasks still queued are neither cancelled
        // nor cleared.
        sInstance = null;
    }

    /**
     * Call when this object is dead
     */
    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(TAG, "Release memory!");
        super.finalize();
    }

    /**
     * Add the task to queue management
     *
     * @param task AsyncTask object
     */
    public void addTask(AsyncTask task) {
        LogUtils.trace(TAG, "Add task " + task.toString());
        // At 90 entries the oldest task is cancelled and dropped first, so the list never holds
        // more than 90.
        if (mQueueTasks.size() >= MAX_SIZE) {
            LogUtils.error(TAG, "Exceed maximum number of tasks. Force cancelling oldest task!");
            // Fetch oldest task and cancel it
            mQueueTasks.get(0).cancel(true);
            // Remove this task from manager
            mQueueTasks.remove(0);
        }
        // Add the new task to queue of management
        mQueueTasks.add(task);
    }

    /**
     * Remove the task out of queue management. That mean, the task can be GC soon
     *
     * @param task AsyncTask object
     */
    public void removeTask(AsyncTask task) {
        LogUtils.trace(TAG, "Remove task " + task.toString());
        // Removing a task that is not queued does nothing, but a null task throws in the log line
        // above.
        mQueueTasks.remove(task);
    }

    /**
     * Clear all tasks in the queue
     */
    public void clearAllTasks() {
        LogUtils.trace(TAG, "Clear all tasks!");
        // Tasks are only forgotten here and not cancelled, so they keep running.
        mQueueTasks.clear();
    }
}
