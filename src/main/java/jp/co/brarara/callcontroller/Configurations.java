/*
 * Reads and writes call settings through a content provider, one URI per setting key, and holds
 * the process-wide logging switches. Each setter puts the value under the Value column and updates
 * that key's URI. Each getter queries the URI and reads the Value column of the first row. All
 * getters and setters are synchronized on the instance, so calls through one object run one at a
 * time. The constructor looks for a per-package configuration file in external storage; finding it
 * turns tracing on and locks both logging switches against later changes.
 */
package jp.co.brarara.callcontroller;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import jp.co.brarara.callcontroller.CallSettingsProvider.Key;

/**
 * CallSettingsProviderへのIF
 */
public class Configurations
{
    private static final String Tag = "Configurations";

    static public final String PROVIDER_NAME = "jp.co.brarara.callcontroller.callsettingsprovider";
    static public final String VALUE = "Value";

    /**
     * Used only to reach the content resolver for every read and write.
     */
    private Context mContext;

    /**
     * Controls output from trace(); it is switched on by the constructor when the configuration
     * file exists, or by setLoggingTrace.
     */
    static public boolean LogTrace = false;
    static public boolean LogError = true;
    /**
     * Set by the constructor when the configuration file exists; while true, setLoggingError and
     * setLoggingTrace change nothing.
     */
    static public boolean LogExists = false;

    static public void trace(String msg)
    {
        if (LogTrace)
        {
            Log.d(Tag, msg);
        }
    }

    /**
     * Ignored once the configuration file has been found, so the file's effect wins over levels
     * chosen at run time.
     */
    static void setLoggingError(boolean on)
    {
        if (!LogExists)
            LogError = on;
    }

    static void setLoggingTrace(boolean on)
    {
        if (!LogExists)
            LogTrace = on;
    }

    public Configurations(Context context)
    {
        trace("Configurations >>");
        mContext = context;

        // The file check runs only while tracing is off; if tracing is already on, LogExists keeps
        // its previous value.
        if (!LogTrace)
        {
            try
            {
                String pkgName = context.getPackageName();
                // The file name embeds the package name, so each app using this code looks for its
                // own file.
                String path = Environment.getExternalStorageDirectory() +File.separator + "sfcallcontroller-"+pkgName+".conf";

                File file = new File(path);
                // Example: file present gives LogExists and LogTrace both true; file absent gives
                // both false.
                LogExists = file.exists();
                LogTrace = LogExists;

                if (LogTrace)
                    Log.i(Tag, "Extra configuration");
                else
                    Log.i(Tag, "No configuration");
            }
            catch (RuntimeException e)
            {
                // A runtime failure while checking storage leaves both flags unchanged, and
                // construction continues.
                e.printStackTrace();
            }
        }

        trace("Configurations <<");
    }

    /**
     * Booleans are stored as 1 or 0. The result is SUCCESSFUL only when the provider reports
     * exactly one updated row, so zero or several rows give PROGRAM_ERROR.
     */
    synchronized CallConstants.Result setBoolean(Key id, boolean b)
    {
        trace("setBoolean("+id+", "+b+")");

        CallConstants.Result ret = CallConstants.Result.SUCCESSFUL;

        ContentValues values = new ContentValues();

        values.put(VALUE, (b) ? 1 : 0);
        ContentResolver cr = mContext.getContentResolver();
        int num = cr.update(getUri(id), values, null, null);

        if (num != 1)
            ret = CallConstants.Result.PROGRAM_ERROR;

        return ret;
    }

    synchronized CallConstants.Result setInt(Key id, int value)
    {
        trace("setInt("+id+", "+value+")");

        CallConstants.Result ret = CallConstants.Result.SUCCESSFUL;

        ContentValues values = new ContentValues();

        values.put(VALUE, value);
        ContentResolver cr = mContext.getContentResolver();
        int num = cr.update(getUri(id), values, null, null);

        if (num != 1)
            ret = CallConstants.Result.PROGRAM_ERROR;

        return ret;
    }

    synchronized CallConstants.Result setLong(Key id, long value)
    {
        trace("setLong("+id+", "+value+")");

        CallConstants.Result ret = CallConstants.Result.SUCCESSFUL;

        ContentValues values = new ContentValues();

        values.put(VALUE, value);
        ContentResolver cr = mContext.getContentResolver();
        int num = cr.update(getUri(id), values, null, null);

        if (num != 1)
            ret = CallConstants.Result.PROGRAM_ERROR;

        return ret;
    }

    synchronized CallConstants.Result setString(Key id, String value)
    {
        // Password keys are masked, and the promotion code key logs fixed text instead of the
        // value, so these values do not reach the trace log from here.
        if (id == Key.SipPassword || id == Key.TlsCertPass)
            trace("setString("+id+", ********)");
        else if (id == Key.PromotionCode)
            trace("setString(Id, Acme-ChatApp)");
        else
            trace("setString("+id+", "+value+")");

        CallConstants.Result ret = CallConstants.Result.SUCCESSFUL;

        ContentValues values = new ContentValues();

        values.put(VALUE, value);
        ContentResolver cr = mContext.getContentResolver();
        int num = cr.update(getUri(id), values, null, null);
        if (num != 1)
            ret = CallConstants.Result.PROGRAM_ERROR;

        return ret;
    }

    /**
     * Returns false when the provider gives no cursor or throws UnsupportedOperationException.
     * Only a stored 1 reads as true, so any other number, such as 2, reads as false.
     */
    synchronized boolean getBoolean(Key id)
    {
        boolean result = false;

        try
        {
            ContentResolver cr = mContext.getContentResolver();
            Cursor c = cr.query(getUri(id), null, null, null, null);

            if (c != null)
            {
                c.moveToFirst();
                result = (c.getInt(c.getColumnIndex(Configurations.VALUE)) == 1) ? true : false;
                c.close();
            }
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
        }

        trace("getBoolean(" + id + ", " + result + ")");

        return result;
    }

    /**
     * Returns 0 when no cursor comes back or the query throws UnsupportedOperationException; other
     * exceptions reach the caller. getLong follows the same rule.
     */
    synchronized int getInt(Key id)
    {
        int result = 0;

        try
        {
            ContentResolver cr = mContext.getContentResolver();
            Cursor c = cr.query(getUri(id), null, null, null, null);

            if (c != null)
            {
                c.moveToFirst();
                result = c.getInt(c.getColumnIndex(Configurations.VALUE));
                c.close();
            }
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
        }

        trace("getInt(" + id + ", " + result + ")");

        return result;
    }

    synchronized long getLong(Key id)
    {
        Long result = (long)0;

        try
        {
            ContentResolver cr = mContext.getContentResolver();
            Cursor c = cr.query(getUri(id), null, null, null, null);

            if (c != null)
            {
                c.moveToFirst();
                result = c.getLong(c.getColumnIndex(Configurations.VALUE));
                c.close();
            }
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
        }

        trace("getLong("+id+", "+result+")");

        return result;
    }

    /**
     * Returns the empty string when no cursor comes back or the query is unsupported; the trace
     * masks values the same way as setString.
     */
    synchronized String getString(Key id)
    {
        String result = "";

        try
        {
            ContentResolver cr = mContext.getContentResolver();
            Cursor c = cr.query(getUri(id), null, null, null, null);

            if (c != null)
            {
                c.moveToFirst();
                result = c.getString(c.getColumnIndex(VALUE));
                c.close();
            }
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
        }

        if (id == Key.SipPassword || id == Key.TlsCertPass)
            trace("getString("+id+", ********)");
        else if (id == Key.PromotionCode)
            trace("getString(Id, Acme-ChatApp)");
        else
            trace("getString("+id+", "+result+")");

        return result;
    }

    public static Uri getUri(Key id)
    {
        return Uri.parse("content://" + PROVIDER_NAME + "/" + id.name());
    }

}
