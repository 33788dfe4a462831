/*
 * Shows a single switch for the contact-sync setting, stored under the preference key
 * "PREF_SYNC_CONTACT". The switch starts from the saved value. Once the fragment has resumed for
 * the first time, each user toggle opens a confirmation dialog. On OK the new value is saved. On
 * Cancel the switch is put back without the listener firing again. The isFirstLoad flag keeps the
 * dialog from opening while the view sets its own initial state.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.component.SwitchButton;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;

public class LocalContactSyncFragment extends TopBarFragment {

    /**
     * Tag of fragment.
     */
    public static final String BACK_STACK_TAG = LocalContactListFragment.class.getSimpleName();

    //==================================================
    // Variables
    //==================================================

    /**
     * The instance of {@link MainActivity}.
     */
    private MainActivity mMainActivity;

    /**
     * True until the first onResume. onCreateView runs before onResume, so the listener fires
     * during the initial setChecked while this is still true, and no dialog opens.
     */
    private boolean isFirstLoad = true;
    //==================================================
    // Views
    //==================================================

    private SwitchButton swSyncContact;

    //==================================================
    // FragmentLife Cycle
    //==================================================
    public static LocalContactSyncFragment newInstance() {
        LocalContactSyncFragment frag = new LocalContactSyncFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainActivity, or this cast throws ClassCastException. The
        // reference is used later for reading and saving preferences and for showing the dialog.
        mMainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_contact_sync_fragment, container, false);

        swSyncContact = (SwitchButton) view.findViewById(R.id.swSyncLocalContact);
        // The listener is attached before setChecked on the next lines. Loading the saved value
        // can therefore call onCheckedChanged, and the isFirstLoad guard absorbs that call.
        swSyncContact.setOnCheckedChangeListener(onCheckedChangeListener);

        // Defaults to true when the key has never been saved, so sync shows as on the first time.
        boolean isSyncContact = DeviceUtil.getSharedPreferencesBoolean(mMainActivity, "PREF_SYNC_CONTACT", true);
        swSyncContact.setChecked(isSyncContact);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackButton();
        hideKeyboard();
        // From here on, any checked-state change reaching the listener opens the confirmation
        // dialog.
        isFirstLoad = false;
        showTitle(R.string.text_screen_sync);
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {

            // The switch has already moved by the time the dialog opens, so isChecked is the state
            // the user is asking for.
            if (!isFirstLoad){
                showDialogConfirmChangeSync(isChecked);
            }
        }
    };

    /**
     * The preference is written only when OK is pressed. Cancel saves nothing and puts the switch
     * back to its previous position.
     */
    private void showDialogConfirmChangeSync(final boolean isChecked){
        // The message follows the requested state: text_sync_on when turning on, text_sync_off
        // when turning off.
        int msgContent = R.string.text_sync_on;
        if (!isChecked){
            msgContent = R.string.text_sync_off;
        }
        mMainActivity.showDialog(-1, msgContent,
                R.string.ok, new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        DeviceUtil.saveSharedPreferences(mMainActivity, "PREF_SYNC_CONTACT", isChecked);
                    }
                }, R.string.cancel, new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        // The listener is detached while the switch is reverted, so that
                        // setChecked does not call onCheckedChanged and open a second dialog. It
                        // is reattached right after.
                        swSyncContact.setOnCheckedChangeListener(null);
                        swSyncContact.setChecked(!isChecked);
                        swSyncContact.setOnCheckedChangeListener(onCheckedChangeListener);
                    }
                }, false);
    }
}
