/*
 * Lets the user create a local contact, or edit or delete an existing one, through five text
 * fields for last and first name, their furigana, and phone number. onCreate reads the ids passed
 * to newInstance; onCreateView binds the views and, when either id is set, loads the stored
 * contact into the fields before the text watchers are attached. Each edit re-runs hasDifferen so
 * that Done is enabled only when there is something to save, and Done rejects empty fields before
 * saveContact updates or adds through ContactController. Delete goes through a confirmation
 * dialog, and each successful save or delete leaves by popping the back stack.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnLocalContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.contact.databasehanler.DatabaseHandler;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;

/**
 * Add LocalContact for Contact
 */
public class LocalContactAddFragment extends TopBarFragment {

    /** BUNDLE_KEY_ID_LOCAL_CONTACT */
    private static final String BUNDLE_KEY_ID_LOCAL_CONTACT = "BUNDLE_KEY_ID_LOCAL_CONTACT";
    /** BUNDLE_KEY_ID_DEVICE_CONTACT */
    private static final String BUNDLE_KEY_ID_DEVICE_CONTACT = "BUNDLE_KEY_ID_DEVICE_CONTACT";
    /** Edit text first */
    private EditText editTextFirst;
    /** Edit text furigana first */
    private EditText editTextFuriganaFirst;
    /** Edit text last */
    private EditText editTextLast;
    /** Edit text furigana last */
    private EditText editTextFuriganaLast;
    /** Edit text number phone */
    private EditText editTextNumberPhone;
    /** mMainActivity */
    private MainActivity mMainActivity;
    /** btnnDelete */
    private TextView btnnDelete;
    /**Object LocalContact */
    private LocalContact mLocalContact;
    /** mIdLocalContact */
    private String mIdLocalContact = "";
    /** mIdDeviceContact */
    private String mIdDeviceContact = "";
    
    /**
     * Return Instance LocalContactAddFragment
     * 
     * @param idContact String
     * @param idDeviceContact String
     * @return LocalContactAddFragment
     */
    public static LocalContactAddFragment newInstance(String idContact, String idDeviceContact) {
        // Both ids go into the arguments bundle so they are available again if the fragment is
        // re-created; passing two empty or null ids opens the screen for a brand-new contact.
        LocalContactAddFragment frag = new LocalContactAddFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_ID_LOCAL_CONTACT, idContact);
        args.putString(BUNDLE_KEY_ID_DEVICE_CONTACT, idDeviceContact);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host activity is a MainActivity; the stored reference is used for
        // dialogs, the progress bar and navigation.
        mMainActivity = (MainActivity) getActivity();
        // Either id may be empty; the screen treats the contact as an existing one when at least
        // one of the two is set.
        mIdLocalContact = getArgumentsString(BUNDLE_KEY_ID_LOCAL_CONTACT);
        mIdDeviceContact = getArgumentsString(BUNDLE_KEY_ID_DEVICE_CONTACT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_contact_add_new_fragment, container, false);
        initViewInLayout(view);
        registerActionClick();
        setHideButtonDelete();
        // Edit mode means at least one id is set. The title is cleared through view.post, so it
        // runs later on the UI thread and not inside onCreateView.
        if (!TextUtils.isEmpty(mIdLocalContact) || !TextUtils.isEmpty(mIdDeviceContact)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    showTitle("");
                }
            });
            // The fields are filled before the watchers below are attached, so the setText calls
            // here do not trigger validateDoneButton.
            fillDataForView();
        }
        // From here on, each change in any of the five fields re-evaluates whether Done may be
        // enabled.
        editTextLast.addTextChangedListener(InputContentWatcher);
        editTextFuriganaLast.addTextChangedListener(InputContentWatcher);
        editTextFirst.addTextChangedListener(InputContentWatcher);
        editTextFuriganaFirst.addTextChangedListener(InputContentWatcher);
        editTextNumberPhone.addTextChangedListener(InputContentWatcher);
        return view;
    }

    /**
     * Click listener: show dialog confirm delete for the delete button
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Only the delete button is registered with this listener, in registerActionClick.
            switch (id) {
                case R.id.btDelete:
                    showDialogConfirmDelete();
                    break;
            default:
                break;
            }
        }
    };
    
    /**
     * Active button OK for input
     * 
     */
    private TextWatcher InputContentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            //NOP
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
          //NOP
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including a programmatic setText once the watcher is
            // attached.
            validateDoneButton();
        }
    };
    
    /**
     * Register action for view
     */
    private void registerActionClick() {
        btnnDelete.setOnClickListener(onClick);
    };
    
    /**
     * Show dialog confirm delete Object LocalContact
     */
    private void showDialogConfirmDelete() {
        // Confirming calls deleteLocalContact with the contact loaded by fillDataForView; the
        // cancel button is given a null listener.
        mMainActivity.showDialog(-1, R.string.message_confirm_delete_items,
                R.string.delete, new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        ContactController.getInstance().deleteLocalContact(
                                new OnLocalContactListener() {
                                    @Override
                                    public void onFailure(ErrorCode errorCode, String messageError) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // A contact with no local id but a device-contact id also
                                        // has its row removed through DatabaseHandler, keyed by
                                        // that device-contact id; the screen is popped in both
                                        // cases.
                                        if (TextUtils.isEmpty(mLocalContact.getId()) && !TextUtils.isEmpty(mLocalContact.getIdDeivceContact())) {
                                            DatabaseHandler databaseHandler = new DatabaseHandler(mMainActivity);
                                            databaseHandler.deleteContact(mLocalContact.getIdDeivceContact());
                                        }
                                        mMainActivity.popBackFragment();
                                    }
                                }, mLocalContact);
                    }
                }, R.string.cancel, null, false);
    }

    /** Hide button delete */
    private void setHideButtonDelete() {
        // The button is hidden only when both ids are empty, that is for a new contact; with
        // either id set it is visible.
        btnnDelete.setVisibility(TextUtils.isEmpty(mIdLocalContact) &  TextUtils.isEmpty(mIdDeviceContact) ? View.GONE : View.VISIBLE);
    }

    /**
     * Init control view in layout
     * @param view View LocalContactFragment
     */
    private void initViewInLayout(View view) {
        editTextLast = (EditText) view.findViewById(R.id.etLast);
        editTextFuriganaLast = (EditText) view.findViewById(R.id.etFuriganaLast);
        editTextFirst = (EditText) view.findViewById(R.id.etFirst);
        editTextFuriganaFirst = (EditText) view.findViewById(R.id.etFuriganaFirst);
        editTextNumberPhone = (EditText) view.findViewById(R.id.etPhoneNumber);
        btnnDelete = (TextView) view.findViewById(R.id.btDelete);
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide keyboard input
        hideKeyboard();
        // This is true whenever at least one id is empty, so a contact known by only one of its
        // ids also gets the new-contact title here.
        if(TextUtils.isEmpty(mIdLocalContact) || TextUtils.isEmpty(mIdDeviceContact)) {
            showTitle(getString(R.string.text_new_contact));
        };
        hideBackButton();
        // Cancel hides the keyboard and leaves without saving anything.
        showLeftButtonText(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                mMainActivity.popBackFragment();
            }
        });
        showRightButtonText(getString(R.string.done), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field is named and nothing is saved.
                String emptyField = checkEmptyField();
                if (!TextUtils.isEmpty(emptyField)) {
                    mMainActivity.showDialogMessageError(emptyField);
                    return;
                }
                // The full-screen progress bar stays up until one of saveContact's callbacks hides
                // it.
                mMainActivity.showProgressBarFullScreen(true);
                saveContact();
            }
        });
        // Sets the Done state for the text already in the fields, since the watchers fire only on
        // later edits.
        validateDoneButton();
    }

    /**
     * Return message error for the first empty input field, or empty string if all are filled
     * 
     * @return String
     */
    private String checkEmptyField() {
        // Fields are read untrimmed here, so a field holding only spaces passes this check, while
        // saveContact stores it trimmed to an empty string.
        String nameLast = editTextLast.getText().toString();
        String nameFuriganaLast = editTextFuriganaLast.getText().toString();
        String nameFirst = editTextFirst.getText().toString();
        String nameFuriganaFirst = editTextFuriganaFirst.getText().toString();
        String numberPhone = editTextNumberPhone.getText().toString();
        // Fields are checked in the order last, furigana last, first, furigana first, phone, and
        // only the first empty one is reported. For example, last "X" with an empty furigana last
        // returns text_error_input_furigana_last even if the first name is empty too.
        return TextUtils.isEmpty(nameLast) ? getString(R.string.text_error_input_last)
                : (TextUtils.isEmpty(nameFuriganaLast) ? getString(R.string.text_error_input_furigana_last)
                        : (TextUtils.isEmpty(nameFirst) ? getString(R.string.text_error_input_first)
                                : TextUtils.isEmpty(nameFuriganaFirst) ? getString(R.string.text_error_input_furigana_first)
                                        : TextUtils.isEmpty(numberPhone) ? getString(R.string.text_error_input_number_phone) : ""));
    }
    
    /**
     * Fill data for view with object LocalContact
     */
    private void fillDataForView() {
        // The local id takes priority; the device-contact id is used only when no local id is set.
        if (!TextUtils.isEmpty(mIdLocalContact)) {
            mLocalContact = ContactController.getInstance().getLocalContactById(mIdLocalContact);
        } else {
            mLocalContact = ContactController.getInstance().getLocalContactByIdDeviceContact(mIdDeviceContact);
        }
        // If no contact is found, the fields stay blank and mLocalContact stays null, so
        // hasDifferen then treats the screen like a new contact.
        if (mLocalContact != null) {
            editTextLast.setText(mLocalContact.getLastName());
            editTextFuriganaLast.setText(mLocalContact.getLastNameFurigana());
            editTextFirst.setText(mLocalContact.getFirstName());
            editTextFuriganaFirst.setText(mLocalContact.getFirstNameFurigana());
            editTextNumberPhone.setText(mLocalContact.getPhoneNumber());
        }
    }
    
    /**
     * Enable done button if input data is validate
     * 
     */
    private void validateDoneButton() {
        // Done is enabled exactly when hasDifferen reports a change worth saving.
        if (hasDifferen()) {
            enableRightButtonText();
        } else {
            disableRightButtonText();
        }
    }
    
    /**
     * Check difference between stored contact data and input data, when at least one field is not empty
     * 
     * @return true if difference between field words input and field word history
     */
    private boolean hasDifferen() {
        boolean hasDifferen = false;
        
        // For a new contact, any field with non-blank trimmed text counts as a change.
        if (mLocalContact == null) {
            hasDifferen = !TextUtils.isEmpty(editTextFirst.getText().toString().trim())
                    || !TextUtils.isEmpty(editTextFuriganaFirst.getText().toString().trim())
                    || !TextUtils.isEmpty(editTextLast.getText().toString().trim())
                    || !TextUtils.isEmpty(editTextFuriganaLast.getText().toString().trim())
                    || !TextUtils.isEmpty(editTextNumberPhone.getText().toString().trim());
        } else {
            // For an existing contact, nothing counts as a change while every field is blank, so
            // clearing all fields disables Done.
            if (!TextUtils.isEmpty(editTextFirst.getText().toString().trim())
                    || !TextUtils.isEmpty(editTextFuriganaFirst.getText().toString().trim())
                    || !TextUtils.isEmpty(editTextLast.getText().toString().trim())
                    || !TextUtils.isEmpty(editTextFuriganaLast.getText().toString().trim())
                    || !TextUtils.isEmpty(editTextNumberPhone.getText().toString().trim())) {
                // Compares trimmed input against the stored values: a stored first name "A" with
                // input "A " counts as unchanged. A stored null value never equals the input
                // string, so such a field always counts as changed.
                if (!editTextFirst.getText().toString().trim().equals(mLocalContact.getFirstName())
                        || !editTextFuriganaFirst.getText().toString().trim().equals(mLocalContact.getFirstNameFurigana())
                        || !editTextLast.getText().toString().trim().equals(mLocalContact.getLastName())
                        || !editTextFuriganaLast.getText().toString().trim().equals(mLocalContact.getLastNameFurigana())
                        || !editTextNumberPhone.getText().toString().trim().equals(mLocalContact.getPhoneNumber())) {
                    hasDifferen = true;
                }
            }

        }
        return hasDifferen;
    }
    
    /**
     * Save current contact
     */
    private void saveContact() {
        // Values are trimmed before saving, matching the comparison in hasDifferen.
        String nameLast = editTextLast.getText().toString().trim();
        String nameFuriganaLast = editTextFuriganaLast.getText().toString().trim();
        String nameFirst = editTextFirst.getText().toString().trim();
        String nameFuriganaFirst = editTextFuriganaFirst.getText().toString().trim();
        String numberPhone = editTextNumberPhone.getText().toString().trim();

        // The controller takes a list, but exactly one contact is put in it.
        List<LocalContact> listLocalContactAddEdit = new ArrayList<>();
        // A local id means the contact already exists, so it is updated; otherwise it is added,
        // even when a device-contact id is set.
        if (!TextUtils.isEmpty(mIdLocalContact)) {
            // Both ids are carried over, so the updated contact keeps the ids it was opened with.
            LocalContact localContact = new LocalContact(mIdLocalContact, mIdDeviceContact, nameFirst, nameFuriganaFirst, nameLast, nameFuriganaLast, numberPhone);
            listLocalContactAddEdit.add(localContact);
            ContactController.getInstance().updateLocalContact(new ContactController.OnCreateUpdateLocalContact() {
              @Override
              public void onSuccess() {

              }
              @Override public void onSuccessAdd(ArrayList<LocalContact> listLocalContact) { }
              // Only onSucessUpdate and onFailure act on the update path. On success, the stack is
              // popped back using the tag that LocalContactDetailsFragment passes when it opens
              // this editor, and that screen reloads the contact in its onResume.
              @Override public void onSucessUpdate(LocalContact localContact) {
                  mMainActivity.showProgressBarFullScreen(false);
                  mMainActivity.popBackFragment(LocalContactDetailsFragment.BACK_STACK_TAG);
              }
              // Both failure handlers hide the progress bar before reporting the error; otherwise
              // it would stay over the screen.
              @Override public void onFailure(ErrorCode errorCode, String messageError) {
                  mMainActivity.showProgressBarFullScreen(false);
                  mMainActivity.processMessageError(errorCode, messageError, true);
              }
            }, listLocalContactAddEdit);

        } else {
            // mIdLocalContact is empty on this path, while mIdDeviceContact may be set.
            LocalContact localContact = new LocalContact(mIdLocalContact, mIdDeviceContact, nameFirst, nameFuriganaFirst, nameLast, nameFuriganaLast, numberPhone);
            listLocalContactAddEdit.add(localContact);
            ContactController.getInstance().saveLocalContact(new ContactController.OnCreateUpdateLocalContact() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onSuccessAdd(ArrayList<LocalContact> listLocalContact) {
                    // After a successful add, a contact opened by device-contact id has that row
                    // deleted through DatabaseHandler. removeAnItemInLocalContactList is then
                    // called with the same id, even when it is empty.
                    if(!TextUtils.isEmpty(mIdDeviceContact)){
                        DatabaseHandler databaseHandler = new DatabaseHandler(mMainActivity);
                        databaseHandler.deleteContact(mIdDeviceContact);
                    }
                    ContactController.getInstance().removeAnItemInLocalContactList(mIdDeviceContact);
                    mMainActivity.showProgressBarFullScreen(false);
                    mMainActivity.popBackFragment();
                }

                @Override
                public void onSucessUpdate(LocalContact localContact) {
                }

                @Override
                public void onFailure(ErrorCode errorCode, String messageError) {
                    mMainActivity.showProgressBarFullScreen(false);
                    mMainActivity.processMessageError(errorCode, messageError, true);
                }
            }, listLocalContactAddEdit);
        }
    }
}
