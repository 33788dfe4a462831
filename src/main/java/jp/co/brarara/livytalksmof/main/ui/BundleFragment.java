/*
 * Gives fragments typed write and read helpers over their arguments Bundle, plus a shared set of
 * key names. Each writer stores into the Bundle returned by getArguments and does nothing when
 * there is none. Each reader falls back to a default when the Bundle is missing: false, -1, an
 * empty string, null or a new empty list. A value is read back by passing the same key constant to
 * the matching get method.
 */
package jp.co.brarara.livytalksmof.main.ui;

import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalksmof.main.app.SSSystemBaseFragment;

public class BundleFragment extends SSSystemBaseFragment {
    /**
     * Each key's text equals its constant's name, so no two keys collide inside one Bundle.
     */
    protected static final String BUNDLE_KEY_FRAGMENT_TITLE = "BUNDLE_KEY_FRAGMENT_TITLE";

    protected static final String BUNDLE_KEY_CHAT_MESSAGE_ID = "BUNDLE_KEY_CHAT_MESSAGE_ID";
    protected static final String BUNDLE_KEY_ROOM_ID = "BUNDLE_KEY_ROOM_ID";
    protected static final String BUNDLE_KEY_CONTACT_ID = "BUNDLE_KEY_CONTACT_ID";
    protected static final String BUNDLE_KEY_GROUP_ID = "BUNDLE_KEY_GROUP_ID";
    protected static final String BUNDLE_KEY_CHAT_MESSAGE_LIST_OBJ = "BUNDLE_KEY_CHAT_MESSAGE_LIST_OBJ";
    protected static final String BUNDLE_KEY_ROOM_LIST_OBJ = "BUNDLE_KEY_ROOM_LIST_OBJ";
    protected static final String BUNDLE_KEY_CONTACT_LIST_OBJ = "BUNDLE_KEY_CONTACT_LIST_OBJ";
    protected static final String BUNDLE_KEY_GROUP_LIST_OBJ = "BUNDLE_KEY_GROUP_LIST_OBJ";

    protected static final String BUNDLE_KEY_CHAT_MESSAGE_OBJ = "BUNDLE_KEY_CHAT_MESSAGE_OBJ";
    protected static final String BUNDLE_KEY_ROOM_OBJ = "BUNDLE_KEY_ROOM_OBJ";
    protected static final String BUNDLE_KEY_CONTACT_OBJ = "BUNDLE_KEY_CONTACT_OBJ";
    protected static final String BUNDLE_KEY_GROUP_OBJ = "BUNDLE_KEY_GROUP_OBJ";

    protected static final String BUNDLE_KEY_BITMAP_OBJ = "BUNDLE_KEY_BITMAP_OBJ";

    protected static final String BUNDLE_KEY_ORGANIZATION_NAME = "BUNDLE_KEY_ORGANIZATION_NAME";
    protected static final String BUNDLE_KEY_DEPARTMENT_NAME = "BUNDLE_KEY_DEPARTMENT_NAME";
    protected static final String BUNDLE_KEY_CONTACT_NAME = "BUNDLE_KEY_CONTACT_NAME";
    protected static final String BUNDLE_KEY_GROUP_NAME = "BUNDLE_KEY_GROUP_NAME";

    protected static final String BUNDLE_KEY_FILE_URL = "BUNDLE_KEY_FILE_URL";
    protected static final String BUNDLE_KEY_IMAGE_HTTP_OBJ = "BUNDLE_KEY_IMAGE_HTTP_OBJ";

    protected static final String BUNDLE_KEY_CHECKED_CONTACT_LIST_OBJ = "BUNDLE_KEY_CHECKED_CONTACT_LIST_OBJ";
    protected static final String BUNDLE_KEY_LOCKED_CONTACT_LIST_OBJ = "BUNDLE_KEY_LOCKED_CONTACT_LIST_OBJ";
    protected static final String BUNDLE_KEY_HIDDEN_CONTACT_LIST_OBJ = "BUNDLE_KEY_HIDDEN_CONTACT_LIST_OBJ";

    /**
     * The value is written only if arguments were already set with setArguments; otherwise it is
     * dropped without notice, so the Bundle must exist before any put call.
     */
    protected void putArgumentsBoolean(String key, boolean value) {
        if (this.getArguments() != null) {
            this.getArguments().putBoolean(key, value);
        }
    }

    protected void putArgumentsInteger(String key, int value) {
        if (this.getArguments() != null) {
            this.getArguments().putInt(key, value);
        }
    }

    protected void putArgumentsString(String key, String value) {
        if (this.getArguments() != null) {
            this.getArguments().putString(key, value);
        }
    }

    protected void putArgumentsParcelable(String key, Parcelable value) {
        if (this.getArguments() != null) {
            this.getArguments().putParcelable(key, value);
        }
    }

    protected void putArgumentsIntegerArrayList(String key, ArrayList<Integer> value) {
        if (this.getArguments() != null) {
            this.getArguments().putIntegerArrayList(key, value);
        }
    }

    /**
     * Contacts are stored with putParcelableArrayList, so the matching reader is
     * getArgumentsContactArrayList.
     */
    protected void putArgumentsContactArrayList(String key, ArrayList<Contact> value) {
        if (this.getArguments() != null) {
            this.getArguments().putParcelableArrayList(key, value);
        }
    }

    /**
     * Returns false both when there is no Bundle and when the key is absent from it.
     */
    protected boolean getArgumentsBoolean(String key) {
        boolean value = false;
        if (this.getArguments() != null) {
            value = this.getArguments().getBoolean(key);
        }
        return value;
    }

    protected int getArgumentsInteger(String key) {
        // -1 is returned only when there is no Bundle. If the Bundle exists but lacks the key,
        // getInt gives 0, so a missing key cannot be told apart from a stored 0.
        int value = -1;
        if (this.getArguments() != null) {
            value = this.getArguments().getInt(key);
        }
        return value;
    }

    protected String getArgumentsString(String key) {
        // The empty string is returned only when there is no Bundle. If the Bundle exists but
        // lacks the key, getString gives null, so callers must handle both results.
        String value = "";
        if (this.getArguments() != null) {
            value = this.getArguments().getString(key);
        }
        return value;
    }

    protected <T extends Parcelable> T getArgumentsParcelable(String key) {
        // Returns null when there is no Bundle or the key is absent. The type is the one the
        // caller expects; a value of another type fails where it is used.
        T value = null;
        if (this.getArguments() != null) {
            value = this.getArguments().getParcelable(key);
        }
        return value;
    }

    /**
     * Never returns null. A missing Bundle and a missing key both give a new empty list, so
     * callers can iterate without checks.
     */
    protected ArrayList<Integer> getArgumentsIntegerArrayList(String key) {
        ArrayList<Integer> value = new ArrayList<>();
        if (this.getArguments() != null) {
            value = this.getArguments().getIntegerArrayList(key);
            if (value == null) {
                value = new ArrayList<>();
            }
        }
        return value;
    }

    /**
     * Has the same null-free behavior as the integer list reader, here for Contact lists stored
     * with putArgumentsContactArrayList.
     */
    protected ArrayList<Contact> getArgumentsContactArrayList(String key) {
        ArrayList<Contact> value = new ArrayList<>();
        if (this.getArguments() != null) {
            value = this.getArguments().getParcelableArrayList(key);
            if (value == null) {
                value = new ArrayList<>();
            }
        }
        return value;
    }
}
