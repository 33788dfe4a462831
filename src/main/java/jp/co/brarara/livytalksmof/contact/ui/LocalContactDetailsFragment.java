/*
 * Shows one local contact's name, furigana name and phone number, and lets the user call it or
 * open LocalContactAddFragment to edit it. onCreate reads the ids from newInstance, but the data
 * itself is loaded in onResume through initDataForView. The screen therefore re-reads the contact
 * each time it returns to the front, for example after the editor pops back to BACK_STACK_TAG. If
 * the contact can no longer be found, the fragment pops itself. Taps on the call button and on the
 * phone number share one click listener that drops repeat taps within a second.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.brarara.core.component.PressedStateImageView;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Local contact details fragment
 */
public class LocalContactDetailsFragment extends TopBarFragment {
    // config back stack tag
    public static final String BACK_STACK_TAG = LocalContactDetailsFragment.class.getSimpleName();

    /** mainActivity */
    private MainActivity mainActivity;
    /** BUNDLE_KEY_ID_LOCAL_CONTACT */
    private static final String BUNDLE_KEY_ID_LOCAL_CONTACT = "BUNDLE_KEY_ID_LOCAL_CONTACT";
    /** BUNDLE_KEY_ID_DEVICE_CONTACT */
    private static final String BUNDLE_KEY_ID_DEVICE_CONTACT = "BUNDLE_KEY_ID_DEVICE_CONTACT";
    /** Text view first last name and furigana first last name */
    private TextView textViewFirstLastName, textViewFurganaFirstLastName;
    /** Text view number phone */
    private TextView textViewNumberPhone;
    /** Image view call */
    private PressedStateImageView btnCall;
    /** mIdLocalContact */
    private String mIdLocalContact = "";
    /** mIdDeviceContact */
    private String mIdDeviceContact = "";
    /** mLocalContact */
    private LocalContact mLocalContact;
    /** The last time pointer for preventing action execute when quick tap because of action will execute many time  **/
    private long mLastClickTime = 0;
    /** Ref Key for local contact */
    public static final String REF_SHARE_REFERENCES_LOCAL_CONTACT = "REF_SHARE_REFERENCES_LOCAL_CONTACT";

    /**
     * Get new instance
     * @param idContact id
     * @param idDeviceContact device contact id
     * @return LocalContactDetailsFragment
     */
    public static LocalContactDetailsFragment newInstance(String idContact, String idDeviceContact) {

        // Uses the same two-id argument bundle as LocalContactAddFragment, so Edit can pass the
        // ids straight through.
        LocalContactDetailsFragment frag = new LocalContactDetailsFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_ID_LOCAL_CONTACT, idContact);
        args.putString(BUNDLE_KEY_ID_DEVICE_CONTACT, idDeviceContact);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        mIdLocalContact = getArgumentsString(BUNDLE_KEY_ID_LOCAL_CONTACT);
        mIdDeviceContact = getArgumentsString(BUNDLE_KEY_ID_DEVICE_CONTACT);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_contact_details_fragment, container, false);
        // Only views and listeners are set up here; the text is filled in onResume.
        initControlView(view);
        registerActionForView();
        return view;
    }

    /**
     * Init data for views
     */
    private void initDataForView() {
        // The name of the device language enum is passed to the contact's language-dependent name
        // getters below.
        AppConfiguration.Languages language = AppConfiguration.getInstance().getDeviceLanguage(mainActivity);
        // Looks up by local id first and by device-contact id otherwise, as
        // LocalContactAddFragment.fillDataForView does.
        if (!TextUtils.isEmpty(mIdLocalContact)) {
            mLocalContact = ContactController.getInstance().getLocalContactById(mIdLocalContact);
        } else {
            mLocalContact = ContactController.getInstance().getLocalContactByIdDeviceContact(mIdDeviceContact);
        }

        if (mLocalContact != null) {
            // set name
            String name = mLocalContact.getNameFollowLanguage(language.name());
            textViewFirstLastName.setText(name);
            // set furigana name
            String furiganaName = mLocalContact.getFuriganaNameFollowLanguage(language.name());
            textViewFurganaFirstLastName.setText(furiganaName);
            // set phone number
            String numberPhone = TextUtils.isEmpty(mLocalContact.getPhoneNumber()) ? "" : mLocalContact.getPhoneNumber();
            textViewNumberPhone.setText(numberPhone);
            if (TextUtils.isEmpty(mLocalContact.getPhoneNumber())) {
                ViewUtils.makeViewGone(btnCall);
            } else {
                ViewUtils.makeViewVisibility(btnCall);
            }
        } else {
            // With no contact found for either id, the screen closes itself instead of showing
            // empty fields.
            mainActivity.popBackFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide keyboard input
        hideKeyboard();
        // show back button
        showBackButton();
        // show screen title
        showTitle(R.string.text_screen_details);
        // Edit opens the editor with the same ids and with BACK_STACK_TAG, the tag the editor pops
        // back to after a successful update.
        showRightButtonText(getString(R.string.edit), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LocalContactAddFragment fragment = LocalContactAddFragment.newInstance(mIdLocalContact, mIdDeviceContact);
                mainActivity.replaceFragment(fragment, true, BACK_STACK_TAG, true);
              }
        });
        // Reloaded on every resume, so changes saved in LocalContactAddFragment show up on return.
        initDataForView();
    }

    /**
     * Register action for view
     */
    private void registerActionForView() {
        btnCall.setOnClickListener(onClickListener);
        textViewNumberPhone.setOnClickListener(onClickListener);
    }

    /**
     * Init control view in layout
     *
     * @param view View LocalContactFragment
     */
    private void initControlView(View view) {
        textViewFirstLastName = (TextView) view.findViewById(R.id.tvLastNameFirstName);
        textViewFurganaFirstLastName = (TextView) view.findViewById(R.id.tvFuriganaLastNameFuriganaFirstNmae);
        btnCall = (PressedStateImageView) view.findViewById(R.id.btnCall);
        textViewNumberPhone = (TextView) view.findViewById(R.id.tvNumberPhone);
    }

    /**
     * Call the local contact after confirmation
     */
    private void makeExternalCall() {
        // Converts the local contact to a Contact for MainActivity's call flow, which asks for
        // confirmation first; mLocalContact was set by initDataForView.
        Contact contact = mainActivity.convertLocalContactToContact(mLocalContact);
        ((MainActivity) getActivity()).makeCallWithDialogConfirmation(contact, false);
    }

    /**
     * Clear back stack from fragment manager
     */
    private void clearBackStack() {
        // Popping the first entry with POP_BACK_STACK_INCLUSIVE removes it and every entry above
        // it, so the back stack ends empty; with no entries, nothing is popped.
        FragmentManager manager = getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager
                    .getBackStackEntryAt(0);
            manager.popBackStack(first.getId(),
                    android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * OnClickListener
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps less than 1000 ms after the last accepted tap are dropped, and dropped taps do
            // not reset the timer. For example, after a tap accepted at 5000 ms, a tap at 5600 ms
            // is ignored and one at 6100 ms goes through.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                LogUtils.trace(TAG, "Prevent double click");
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            // The call button and the phone number text both start the same call.
            switch (id) {
                case R.id.btnCall:
                    makeExternalCall();
                    break;
                case R.id.tvNumberPhone:
                    makeExternalCall();
                    break;
                default:
                    break;
            }
        }
    };
}
