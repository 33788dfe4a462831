package jp.co.brarara.core.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Logging helpers used by every layer. Each call takes the caller's tag and writes to logcat while
 * logging is enabled.
 */
public final class LogUtils {

    /**
     * Whether logs are written; the application sets it from its configuration.
     */
    public static boolean logEnable = false;

    private LogUtils() {
    }

    /**
     * Debug trace
     */
    public static void trace(String tag, String message) {
        if (logEnable) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * Information message
     */
    public static void info(String tag, String message) {
        if (logEnable) {
            Log.i(tag, String.valueOf(message));
        }
    }

    /**
     * Warning message
     */
    public static void warn(String tag, String message) {
        if (logEnable) {
            Log.w(tag, String.valueOf(message));
        }
    }

    /**
     * Error message
     */
    public static void error(String tag, String message) {
        if (logEnable) {
            Log.e(tag, String.valueOf(message));
        }
    }

    /**
     * Error with its stack trace
     */
    public static void error(String tag, Throwable throwable) {
        if (logEnable) {
            Log.e(tag, String.valueOf(throwable), throwable);
        }
    }

    /**
     * Marks the start of the calling method
     */
    public static void logEnterFunction(String tag) {
        if (logEnable) {
            Log.d(tag, ">> " + callerName());
        }
    }

    /**
     * Marks the end of the calling method
     */
    public static void logLeaveFunction(String tag) {
        if (logEnable) {
            Log.d(tag, "<< " + callerName());
        }
    }

    /**
     * Logs a message with the class and identity of an object
     */
    public static void logObject(String tag, String message, Object object) {
        if (logEnable) {
            // The identity hash is used, so an overridden hashCode does not change what is logged.
            Log.d(tag, message + " " + (object == null ? "null"
                    : object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object))));
        }
    }

    /**
     * Logs every field of an object, its own and its superclasses', as name=value
     */
    public static void printBean(String tag, Object bean) {
        if (!logEnable || bean == null) {
            return;
        }
        StringBuilder builder = new StringBuilder(bean.getClass().getSimpleName()).append(" {");
        // The walk stops before Object, so only fields declared by the bean's own classes are
        // listed.
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields belong to the class, not the bean, and are left out.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    // Private fields need setAccessible. Any field that still cannot be read is
                    // shown as "=?" and the listing goes on.
                    field.setAccessible(true);
                    builder.append(' ').append(field.getName()).append('=').append(field.get(bean));
                } catch (Exception e) {
                    builder.append(' ').append(field.getName()).append("=?");
                }
            }
        }
        Log.d(tag, builder.append(" }").toString());
    }

    private static String callerName() {
        // The index counts on callerName being called straight from logEnterFunction or
        // logLeaveFunction. Any extra wrapper would shift it to the wrong frame.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0 getStackTrace, 1 callerName, 2 logEnter/LeaveFunction, 3 the caller
        return stack.length > 3 ? stack[3].getMethodName() : "";
    }
}
