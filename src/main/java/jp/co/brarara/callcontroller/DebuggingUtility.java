/*
 * Maps a chosen log level onto the two logging switches in Configurations.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

public class DebuggingUtility
{
    public enum LogLevel
    {
        Trace,
        Error,
        Default,
        None
    }

    private final static String Tag = DebuggingUtility.class.getSimpleName();

    public static void setLogLevel(LogLevel logLevel)
    {
        // Any level other than Default writes an informational notice first.
        if (logLevel != LogLevel.Default)
            Log.i(Tag, "This is for debugging use only. Please use always Default level for release.");

        // Default and Error set the same switches. No case has any effect once Configurations has
        // found its configuration file.
        switch (logLevel)
        {
        case None:
            Configurations.setLoggingError(false);
            Configurations.setLoggingTrace(false);
            break;

        case Error:
            Configurations.setLoggingError(true);
            Configurations.setLoggingTrace(false);
            break;

        case Trace:
            Configurations.setLoggingError(true);
            Configurations.setLoggingTrace(true);
            break;

        case Default:
            Configurations.setLoggingError(true);
            Configurations.setLoggingTrace(false);
            break;
        }
    }
}
