package jp.co.brarara.livytalksmof.contact.databasehanler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;

/**
 * SQLite store of the contacts taken from the device's address book, keyed by their id there, so
 * that they come back into the local contact list at the next log in.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "local_contacts.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CONTACTS = "device_contacts";
    private static final String KEY_ID_DEVICE_CONTACT = "id_device_contact";
    private static final String KEY_ID = "id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_FIRST_NAME_FURIGANA = "first_name_furigana";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_LAST_NAME_FURIGANA = "last_name_furigana";
    private static final String KEY_PHONE_NUMBER = "phone_number";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + KEY_ID_DEVICE_CONTACT + " TEXT PRIMARY KEY, "
                + KEY_ID + " TEXT, " + KEY_FIRST_NAME + " TEXT, " + KEY_FIRST_NAME_FURIGANA + " TEXT, "
                + KEY_LAST_NAME + " TEXT, " + KEY_LAST_NAME_FURIGANA + " TEXT, " + KEY_PHONE_NUMBER + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    /**
     * Stores the contacts; one stored already under the same device id is replaced
     */
    public void addContacts(List<LocalContact> contacts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (LocalContact contact : contacts) {
                ContentValues values = new ContentValues();
                values.put(KEY_ID_DEVICE_CONTACT, contact.getIdDeivceContact());
                values.put(KEY_ID, contact.getId());
                values.put(KEY_FIRST_NAME, contact.getFirstName());
                values.put(KEY_FIRST_NAME_FURIGANA, contact.getFirstNameFurigana());
                values.put(KEY_LAST_NAME, contact.getLastName());
                values.put(KEY_LAST_NAME_FURIGANA, contact.getLastNameFurigana());
                values.put(KEY_PHONE_NUMBER, contact.getPhoneNumber());
                db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public ArrayList<LocalContact> getAllContacts() {
        ArrayList<LocalContact> contacts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(TABLE_CONTACTS, new String[]{KEY_ID, KEY_ID_DEVICE_CONTACT, KEY_FIRST_NAME,
                KEY_FIRST_NAME_FURIGANA, KEY_LAST_NAME, KEY_LAST_NAME_FURIGANA, KEY_PHONE_NUMBER},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                contacts.add(new LocalContact(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        } finally {
            db.close();
        }
        return contacts;
    }

    public void deleteContact(String idDeviceContact) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TABLE_CONTACTS, KEY_ID_DEVICE_CONTACT + " = ?", new String[]{idDeviceContact});
        } finally {
            db.close();
        }
    }
}
