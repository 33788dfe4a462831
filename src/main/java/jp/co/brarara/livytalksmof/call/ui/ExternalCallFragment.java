/*
 * Runs a dial-pad screen where the user types a number, gets autocomplete suggestions and starts a
 * call. onCreate resolves an optional prefill contact from the arguments, then fills one shared
 * suggestion list. Organization contacts are added at once; local contacts and call history are
 * added either at once or after an asynchronous load, chained in that order. initView inflates the
 * keypad and connects the digit buttons, the call and delete buttons and an adapter whose custom
 * filter reads the shared list. The field, mTelNo and beginCursor are kept in step by a
 * TextWatcher, and the typed text is saved in onDestroyView and restored in the next initView
 * unless a contact prefills the field.
 */
package jp.co.brarara.livytalksmof.call.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.component.PressedStateImageView;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordLoadHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnLocalContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.ui.LocalContactListFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.NavigationBarFragment;
import jp.co.brarara.livytalksmof.util.StringUtils;

public class ExternalCallFragment extends NavigationBarFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; the local-contact id takes
     * priority over the device-contact id.
     */
    private static final String BUNDLE_KEY_ID_LOCAL_CONTACT = "BUNDLE_KEY_ID_LOCAL_CONTACT";
    private static final String BUNDLE_KEY_ID_DEVICE_CONTACT = "BUNDLE_KEY_ID_DEVICE_CONTACT";

    /**
     * Duration in milliseconds passed to ToneGenerator.startTone for each key press.
     */
    private static final int DTMF_TONE_LENGTH = 200;
    /**
     * createToneGenerator replaces any scaled volume at or above this value with
     * DTMF_LIMITED_MAX_VOLUME, so the generator never gets more than 90 of the 0–100 range.
     */
    private static final int DTMF_MAX_VOLUME = 100;
    private static final int DTMF_LIMITED_MAX_VOLUME = 90;

    public static final String BACK_STACK_TAG = ExternalCallFragment.class.getSimpleName();

    private MainActivity mActivity;

    private AutoCompleteTextView mTvPhoneNumber;
    private PressedStateImageView mBtnAdd;
    private ImageButton mBtnCall;
    private PressedStateImageView mBtnDelete;

    /**
     * Text sizes picked by updateTextNumberLayout from the text length: up to 16 characters big,
     * 17 to 19 normal, 20 or more small.
     */
    private final float TEXT_BIG_SIZE = 34;
    private final float TEXT_NORMAL_SIZE = 26;
    private final float TEXT_SMALL_SIZE = 18;
    /**
     * Equals 32; playSound skips the tone at this length, and the keypad click and long-click
     * handlers test the same value as the literal 32.
     */
    private final int MAX_NUMBER_DIGITS = 16 * 2;

    /**
     * Caret position that the watcher and the touch, click and delete handlers maintain;
     * afterTextChanged shifts it by each length change and applies it with setSelection.
     */
    private int beginCursor = 0;
    /**
     * Current number with spaces removed; this is what the call button dials and what the keypad
     * handlers build on.
     */
    private String mTelNo = "";
    /**
     * Text before the current edit with spaces stripped, set in beforeTextChanged and compared
     * with the new text in afterTextChanged.
     */
    private String beforeChange = "";

    /**
     * Contact whose number prefills the field; when null, the number saved in preferences is
     * restored instead.
     */
    private LocalContact mLocalContact;
    private ToneGenerator mToneGenerator;

    private String mIdLocalContact = "";
    private String mIdDeviceContact = "";

    /**
     * Preference key under which onDestroyView stores the field's text and initView reads it back.
     */
    public static final String PREF_INPUTTED_EXTERNAL_NUMBER = "PREF_INPUTTED_EXTERNAL_NUMBER";

    private ArrayAdapter mArrayGuidContactAdapter;
    /**
     * Single source for every suggestion; the three converters lock on it while appending, and the
     * adapter's filter copies matches out of it.
     */
    private ArrayList<SugguestContactItem> mSugguestContactItemList = new ArrayList<SugguestContactItem>();

    /**
     * elapsedRealtime of the last accepted call tap, used for the one-second debounce.
     */
    private long mLastClickTime = 0;

    /**
     * Either id may be empty; onCreate uses the device-contact id only when the local-contact id
     * is empty.
     */
    public static ExternalCallFragment newInstance(String idContact, String idDeviceContact) {
        ExternalCallFragment fragment = new ExternalCallFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_ID_LOCAL_CONTACT, idContact);
        bundle.putString(BUNDLE_KEY_ID_DEVICE_CONTACT, idDeviceContact);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdLocalContact = getArgumentsString(BUNDLE_KEY_ID_LOCAL_CONTACT);
        mIdDeviceContact = getArgumentsString(BUNDLE_KEY_ID_DEVICE_CONTACT);
        mActivity = (MainActivity) getActivity();

        // With both ids empty, both lookups return null, so mLocalContact stays null and the saved
        // typed number is used later.
        if (!TextUtils.isEmpty(mIdLocalContact)) {
            mLocalContact = getInfoLocalContact(mIdLocalContact);
        } else {
            mLocalContact = getInfoDeviceContact(mIdDeviceContact);
        }

        // Clearing first keeps a recreated fragment from holding two copies; the order of the next
        // calls fixes the order in the list: organization contacts, then local contacts, then
        // history.
        mSugguestContactItemList.clear();
        convertContactToGuidlist();
        startLoadLocalContactAndHistoryToGuidlist();
    }

    /**
     * An empty cached local-contact list triggers a load, and the history step runs only after it
     * succeeds; on failure neither local contacts nor history are added.
     */
    private void startLoadLocalContactAndHistoryToGuidlist()
    {
        if( ContactController.getInstance().getLocalContactList().size() == 0 ) {
            ContactController.getInstance().loadLocalContactList(new OnLocalContactListener() {
                @Override
                public void onSuccess() {
                    convertLocalContactToGuidlist();
                    startLoadFromHistoryToGuidlist();
                }

                @Override
                public void onFailure(ErrorCode errorCode, String messageError) {}
            });
        } else {
            convertLocalContactToGuidlist();
            startLoadFromHistoryToGuidlist();
        }
    }

    /**
     * If the cached history is empty a load is requested; the success callback ignores the records
     * it receives and rereads the controller's cached list through convertCallHistorytoGuidlist.
     */
    private void startLoadFromHistoryToGuidlist()
    {
        if( CallHistoryController.getInstance().getCallHistoryList().size() == 0 ) {
            CallHistoryController.getInstance().loadMoreCallRecords(new OnCallRecordLoadHandler() {
                @Override
                public void onCallRecordLoadDone(List<CallRecord> callRecords) {
                    convertCallHistorytoGuidlist();
                }

                @Override
                public void onCallRecordLoadFailed(ErrorCode errorCode, String messageError) {}
            }, "0", 100);
        } else {
            convertCallHistorytoGuidlist();
        }
    }

    /**
     * Works in two passes. The first keeps one history record per counterpart number, where the
     * counterpart is the callee when the user placed the call and the caller otherwise. The second
     * adds each kept counterpart to the suggestions unless an item with the same number and
     * organization id is already there. History items have no name.
     */
    private void convertCallHistorytoGuidlist()
    {
        synchronized (mSugguestContactItemList) {
            ArrayList<CallRecord> filterlist = new ArrayList<>(CallHistoryController.getInstance().getCallHistoryList().size());
            String myNumber = LoginController.getInstance().getSipId(mActivity);

            for (CallRecord tr : CallHistoryController.getInstance().getCallHistoryList()) {
                // True when the user made the call, so the callee is the counterpart; false means
                // an incoming call whose caller is the counterpart.
                boolean cmp = tr.getCallerNumber().equalsIgnoreCase(myNumber);
                boolean has = false;

                // Same-direction duplicate check: an outgoing record is dropped when a kept record
                // has the same callee, an incoming one when a kept record has the same caller.
                for (CallRecord cl : filterlist) {
                    if (cmp)
                        has = cl.getCalleeNumber().equalsIgnoreCase(tr.getCalleeNumber());
                    else
                        has = cl.getCallerNumber().equalsIgnoreCase(tr.getCallerNumber());

                    if (has) break;
                }

                if (has) continue;

                // Cross-direction check that compares a callee with a caller in the "org_number"
                // form, e.g. an outgoing record to callee "200" in organization "A" matches a kept
                // record whose caller is "A_200".
                for (CallRecord cl : filterlist) {
                    if (cmp) {
                        if (tr.getCalleeNumber().contains("_"))
                            has = cl.getCallerNumber().equalsIgnoreCase(tr.getCalleeNumber());
                        else
                            has = cl.getCallerNumber().equalsIgnoreCase(
                                    tr.getCalleeOrganizationId() + "_" + tr.getCalleeNumber());
                    } else {
                        if (cl.getCalleeNumber().contains("_"))
                            has = cl.getCalleeNumber().equalsIgnoreCase(tr.getCallerNumber());
                        else
                            has = (cl.getCalleeOrganizationId() + "_" + cl.getCalleeNumber()).equalsIgnoreCase(tr.getCallerNumber());
                    }

                    if (has) break;
                }
                if (!has) filterlist.add(tr);
            }

            // User's own organization id; it separates same-organization entries from
            // other-organization ones below.
            String orgid = LoginController.getInstance().getOrganizationId(mActivity);
            for (CallRecord cl : filterlist) {
                boolean cmp = cl.getCallerNumber().equalsIgnoreCase(myNumber);
                boolean has = false;

                // Compares against everything already listed, including contacts and local
                // contacts; local-contact items carry an empty organization id, so a counterpart
                // with an empty organization id and the same number is not added again.
                for (SugguestContactItem item : mSugguestContactItemList) {

                    if (cmp) {
                        String[] prt = cl.getCalleeNumber().split("_");
                        if (prt[prt.length - 1].equalsIgnoreCase(item.Number) &&
                                cl.getCalleeOrganizationId().equalsIgnoreCase(item.OgranId)) {
                            has = true;
                            break;
                        }
                    } else {
                        String[] prt = cl.getCallerNumber().split("_");
                        if (prt[prt.length - 1].equalsIgnoreCase(item.Number) &&
                                cl.getCallerOrganizationId().equalsIgnoreCase(item.OgranId)) {
                            has = true;
                            break;
                        }
                    }
                }

                if (!has) {
                    SugguestContactItem ne = new SugguestContactItem();

                    if (cmp) {
                        // The number is the part after the last underscore: callee "B_305" splits
                        // to ["B","305"] and gives "305", while "305" with no underscore gives
                        // "305" itself.
                        String[] part = cl.getCalleeNumber().split("_");
                        ne.Number = part[part.length - 1];
                        ne.OgranId = cl.getCalleeOrganizationId();

                        // A blank organization id means an outside number; otherwise the type
                        // depends on whether it equals the user's organization case-insensitively.
                        // Example: org "B" with user org "A" gives INTERNAL_OTHER_ORGAN.
                        if (StringUtils.isNullOrWhiteSpaces(ne.OgranId))
                            ne.Type = SugguestContactItemType.EXTERNAL;
                        else
                        if (orgid.equalsIgnoreCase(ne.OgranId))
                            ne.Type = SugguestContactItemType.INTERNAL_SAME_ORGAN;
                        else
                            ne.Type = SugguestContactItemType.INTERNAL_OTHER_ORGAN;

                    } else {
                        String[] part = cl.getCallerNumber().split("_");
                        ne.Number = part[part.length - 1];
                        ne.OgranId = cl.getCallerOrganizationId();

                        if (StringUtils.isNullOrWhiteSpaces(ne.OgranId))
                            ne.Type = SugguestContactItemType.EXTERNAL;
                        else
                        if (orgid.equalsIgnoreCase(ne.OgranId))
                            ne.Type = SugguestContactItemType.INTERNAL_SAME_ORGAN;
                        else
                            ne.Type = SugguestContactItemType.INTERNAL_OTHER_ORGAN;
                    }

                    mSugguestContactItemList.add(ne);
                }
            }

        }
    }



    /**
     * Adds every cached local contact as an EXTERNAL item with its name in the device language;
     * OgranId keeps its empty default, and nothing is deduplicated here.
     */
    private void convertLocalContactToGuidlist() {
        AppConfiguration.Languages language = AppConfiguration.getInstance().getDeviceLanguage(mActivity);
        synchronized (mSugguestContactItemList) {
            for (LocalContact ct : ContactController.getInstance().getLocalContactList()) {
                SugguestContactItem item = new SugguestContactItem();
                item.Number = ct.getPhoneNumber();
                item.Name = ct.getNameFollowLanguage(language.name());
                item.Type = SugguestContactItemType.EXTERNAL;

                mSugguestContactItemList.add(item);
            }
        }
    }

    /**
     * Adds every organization contact, typing it by whether its organization id equals the user's
     * with a case-sensitive equals.
     */
    private void convertContactToGuidlist() {
        String Organizationid = LoginController.getInstance().getOrganizationId(mActivity);

        synchronized (mSugguestContactItemList) {
            for (Contact ct : ContactController.getInstance().getContactList()) {
                SugguestContactItem item = new SugguestContactItem();
                item.OgranId = ct.getOrganizationId();
                item.Name = ct.getFullName();

                if (ct.getOrganizationId().equals(Organizationid))
                    item.Type = SugguestContactItemType.INTERNAL_SAME_ORGAN;
                else
                    item.Type = SugguestContactItemType.INTERNAL_OTHER_ORGAN;

                // Keeps the second segment of an underscore-joined number, e.g. "A_101" gives
                // "101"; a number with no underscore is used whole.
                String[] phone = ct.getNumber().split("_");
                if (phone.length >= 2)
                    item.Number = phone[1];
                else
                    item.Number = ct.getNumber();

                mSugguestContactItemList.add(item);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return initView(inflater, container);
    }

    /**
     * Runs after onCreateView, so the field exists when fillDataControlView writes into it; the
     * contact is resolved again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();


        showTitle(R.string.bar_external_call);

        // If creation fails the error is only logged, and playSound then returns early because the
        // generator stays null.
        try {
            createToneGenerator();
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }

        if (!TextUtils.isEmpty(mIdLocalContact)) {
            mLocalContact = getInfoLocalContact(mIdLocalContact);
        } else {
            mLocalContact = getInfoDeviceContact(mIdDeviceContact);
        }

        // Runs before the runnable posted in initView, so a found contact sets mLocalContact and
        // keeps the saved typed number from overwriting its number.
        fillDataControlView(mLocalContact);
    }

    @Override
    public void onPause() {

        try {
            // Paired with createToneGenerator in onResume; the generator exists only while the
            // fragment is resumed.
            releaseToneGenerator();
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        LogUtils.error(TAG, "onDestroyView >>>");

        // Saves the field's text so initView can restore it the next time the view is created.
        if (mTvPhoneNumber != null) {
            DeviceUtil.saveSharedPreferences(mActivity, PREF_INPUTTED_EXTERNAL_NUMBER,
                    TextUtils.isEmpty(mTvPhoneNumber.getText().toString()) ? "" : mTvPhoneNumber.getText().toString());
        }

        super.onDestroyView();
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.dial_keypad_fragment, container, false);

        mTvPhoneNumber = (AutoCompleteTextView) view.findViewById(R.id.tv_phone_number);

        final String inputtedNumber = DeviceUtil.getSharedPreferencesString(mActivity, PREF_INPUTTED_EXTERNAL_NUMBER);
        // The saved number is applied after the view is attached, so it goes through updateNumber
        // and the caret ends up at the end of the text. It is not applied when a contact's number
        // has been filled.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mLocalContact == null) {
                    updateNumber(inputtedNumber);
                }
            }
        });

        // Starts empty and is refilled by publishResults; the adapter shows only this list, never
        // mSugguestContactItemList directly.
        ArrayList<SugguestContactItem> filteredData = new ArrayList<SugguestContactItem>(mSugguestContactItemList.size());
        mArrayGuidContactAdapter = new ArrayAdapter<SugguestContactItem>(getActivity(), android.R.layout.simple_list_item_1, filteredData)
        {
            @Override
            @NonNull
            public Filter getFilter() {
                // Returning this filter makes AutoCompleteTextView use the matching rules below
                // instead of ArrayAdapter's default.
                return customfillter;
            }

            // Matches suggestions by number, or by organization id for other organizations
            Filter customfillter = new Filter() {
                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    String filtkey = constraint.toString().toLowerCase();
                    List<SugguestContactItem> list = mSugguestContactItemList;
                    int count = list.size();
                    ArrayList<SugguestContactItem> nlist = new ArrayList<>(count);
                    String Organizationid = LoginController.getInstance().getOrganizationId(mActivity);

                    for (int i = 0; i < count; i++) {
                        SugguestContactItem filterableString = list.get(i);
                        if (filterableString.Number.toLowerCase().startsWith(filtkey)|| !filterableString.OgranId.equalsIgnoreCase(Organizationid) &&filterableString.OgranId.toLowerCase().startsWith(filtkey)){
                            nlist.add(filterableString);
                        }
                    }
                    filterResults.values = nlist;
                    filterResults.count = nlist.size();

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    filteredData.clear();
                    if (results != null && results.values != null) {
                        filteredData.addAll((ArrayList) results.values);
                        notifyDataSetChanged();
                    }
                }
            };

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);

                SugguestContactItem item = getItem(position);
                TextView textView = (TextView) dropDownView.findViewById(android.R.id.text1);

                StringBuilder bstr = new StringBuilder();
                switch (item.Type)
                {
                    case INTERNAL_SAME_ORGAN:
                        bstr.append(item.Number);
                        break;
                    case INTERNAL_OTHER_ORGAN:
                        bstr.append(item.OgranId).append('_').append(item.Number);
                        break;
                    case EXTERNAL:
                        bstr.append(item.Number);
                        break;
                }

                if (!StringUtils.isNullOrWhiteSpaces(item.Name)) bstr.append("  -  ").append(item.Name);

                textView.setText(bstr.toString());
                return dropDownView;
            }

        };

        mTvPhoneNumber.setAdapter(mArrayGuidContactAdapter);
        // Suggestions appear after one typed character.
        mTvPhoneNumber.setThreshold(1);


        mBtnCall = (ImageButton) view.findViewById(R.id.btn_call);
        mBtnAdd = (PressedStateImageView) view.findViewById(R.id.btn_add_contact);
        mBtnDelete = (PressedStateImageView) view.findViewById(R.id.btn_delete);
        // Each tag pairs the tone code passed to startTone with the character inserted into the
        // field; only the 0 key also gets a long-click handler.
        view.findViewById(R.id.btn_dtmf_0).setTag(new DtmfTone(0, '0'));
        view.findViewById(R.id.btn_dtmf_0).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_0).setOnLongClickListener(onBtnDtmfLongCLick);
        view.findViewById(R.id.btn_dtmf_1).setTag(new DtmfTone(1, '1'));
        view.findViewById(R.id.btn_dtmf_1).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_2).setTag(new DtmfTone(2, '2'));
        view.findViewById(R.id.btn_dtmf_2).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_3).setTag(new DtmfTone(3, '3'));
        view.findViewById(R.id.btn_dtmf_3).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_4).setTag(new DtmfTone(4, '4'));
        view.findViewById(R.id.btn_dtmf_4).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_5).setTag(new DtmfTone(5, '5'));
        view.findViewById(R.id.btn_dtmf_5).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_6).setTag(new DtmfTone(6, '6'));
        view.findViewById(R.id.btn_dtmf_6).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_7).setTag(new DtmfTone(7, '7'));
        view.findViewById(R.id.btn_dtmf_7).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_8).setTag(new DtmfTone(8, '8'));
        view.findViewById(R.id.btn_dtmf_8).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_9).setTag(new DtmfTone(9, '9'));
        view.findViewById(R.id.btn_dtmf_9).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_p).setTag(new DtmfTone(10, '#'));
        view.findViewById(R.id.btn_dtmf_p).setOnClickListener(dtmfBtnClick);
        view.findViewById(R.id.btn_dtmf_s).setTag(new DtmfTone(12, '*'));
        view.findViewById(R.id.btn_dtmf_s).setOnClickListener(dtmfBtnClick);

        // Sets the initial text size and the delete button's visibility from the current number
        // length.
        updateTextNumberLayout(mTelNo.length());

        mBtnAdd.setVisibility(View.VISIBLE);
        mBtnAdd.setOnClickListener(onBtnLocalContactClick);
        mBtnCall.setOnClickListener(onBtnCallClick);
        mBtnDelete.setOnClickListener(onBtnDeleteClick);
        mBtnDelete.setOnLongClickListener(onBtnDeleteLongClick);
        mTvPhoneNumber.addTextChangedListener(textPhoneNumChanged);

        // Focus is requested before the focus listener is attached, so this first focus does not
        // go through onFocusChangeListener.
        mTvPhoneNumber.requestFocus();

        // These listeners hide the soft keyboard so input comes from the on-screen keypad, while
        // touch and click still move the caret and record it in beginCursor.
        mTvPhoneNumber.setOnTouchListener(onTouchListener);
        mTvPhoneNumber.setOnClickListener(onClickListener);
        mTvPhoneNumber.setOnFocusChangeListener(onFocusChangeListener);
        mTvPhoneNumber.setOnLongClickListener(onLongClickListener);

        return view;
    }

    /**
     * Sizes the text by character count, e.g. 18 characters gives TEXT_NORMAL_SIZE, and shows the
     * delete button only for a non-empty number.
     */
    private void updateTextNumberLayout(int count) {
        if (count <= 16) {
            mTvPhoneNumber.setTextSize(TEXT_BIG_SIZE);
        } else if (count < 20) {
            mTvPhoneNumber.setTextSize(TEXT_NORMAL_SIZE);
        } else {
            mTvPhoneNumber.setTextSize(TEXT_SMALL_SIZE);
        }

        enableAddAndDeleteBtn(count > 0);

    }

    /**
     * A null or empty number becomes "". setText fires the watcher, and setting the selection
     * afterwards leaves the caret at the end of the text.
     */
    private void updateNumber(String number) {
        mTelNo = TextUtils.isEmpty(number) ? "" : number;
        mTvPhoneNumber.setText(mTelNo);
        mTvPhoneNumber.setSelection(mTelNo.length());
    }

    private void enableAddAndDeleteBtn(boolean enable) {
        mBtnDelete.setEnabled(enable);
        mBtnDelete.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Scales the music-stream volume by six and caps it, e.g. volume 10 gives 60, 16 gives 96, and
     * 17 gives 102, which becomes 90. An existing generator is kept.
     */
    @SuppressWarnings("deprecation")
    private void createToneGenerator() {
        if (mToneGenerator == null) {
            AudioManager audioManager =
                    (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume *= 6;
            if (volume >= DTMF_MAX_VOLUME) {
                volume = DTMF_LIMITED_MAX_VOLUME;
            }
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, volume);
        } else {
            LogUtils.trace(TAG, "mToneGenerator is not null.");
        }
    }

    /**
     * Nulling the field lets createToneGenerator build a new generator on the next resume.
     */
    private void releaseToneGenerator() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        } else {
            LogUtils.trace(TAG, "mToneGenerator is null.");
        }
    }

    /**
     * Plays nothing when the generator is missing or mTelNo already has 32 or more characters;
     * keypad clicks call this after updating mTelNo, so the digit that brings the length to 32 is
     * inserted without a tone.
     */
    private void playSound(int dtmf) {
        if (mToneGenerator == null) {
            LogUtils.error(TAG, "Tone Generator is null.");
            return;
        }
        if (mTelNo.length() >= MAX_NUMBER_DIGITS) {
            LogUtils.trace(TAG, "Can't input over DIAL_NUMBER_MAX_LENGTH");
            return;
        }
        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Tones are only played in normal ringer mode
        boolean isRingTone = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
        if (!isRingTone) {
            mToneGenerator.startTone(dtmf, DTMF_TONE_LENGTH);
        }
    }

    /**
     * Prefixes the user's organization id, e.g. organization "A" and number "101" give "A_101".
     */
    private String formatSIPNumber(String sipNumber) {
        String idOrganization = LoginController.getInstance().getOrganizationId(mActivity.getApplicationContext());
        return idOrganization + "_" + sipNumber;
    }


    /**
     * A null view is ignored; otherwise the keyboard is hidden using that view's window token.
     */
    private void hideKeyboardForEditText(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    /**
     * Keeps mTelNo, the text size, beforeChange and beginCursor consistent with every edit,
     * including the edits made by the keypad and delete handlers.
     */
    private TextWatcher textPhoneNumChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text size uses the raw length including spaces, while mTelNo stores the text
            // with spaces removed.
            String str = s.toString().replaceAll(" ", "");
            updateTextNumberLayout(s.length());
            mTelNo = str.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeChange = s.toString().replaceAll(" ", "");

        }

        // Strips spaces and keeps the tracked cursor position in step with the edit
        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString().replaceAll(" ", "");

            boolean isChange = false;
            if (!str.equals(beforeChange.toString())) {
                isChange = true;
            }

            // beginCursor moves by the change in length, e.g. caret at 3 and a two-character paste
            // give 5. A change of equal length with the tracked caret at 0 moves it to the end.
            int positionCursor = str.toString().length() - beforeChange.length();
            beginCursor += positionCursor;
            if (isChange && positionCursor == 0 && beginCursor == 0) {
                beginCursor += str.length();
            }


            // The caret is clamped to the field's actual length and to zero before it is applied.
            int length = mTvPhoneNumber.getText().toString().length();
            if (length < beginCursor) {
                beginCursor = length;
            }
            mTvPhoneNumber.setSelection(beginCursor < 0 ? 0 : beginCursor);
            // setText re-enters the watcher; in that nested pass the stripped old and new texts
            // are equal, so it only reapplies the selection and does not call setText again.
            if (isChange) {
                mTvPhoneNumber.setText(str);
                mTelNo = str.toString();
            }
        }

    };

    /**
     * Debounces taps, rejects an empty number or the user's own number, then calls through
     * MainActivity and clears the field.
     */
    private View.OnClickListener onBtnCallClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignore taps within one second of the previous call
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
            {
                LogUtils.trace(TAG, "Prevent double click");
            }
            else
            {
                mLastClickTime = SystemClock.elapsedRealtime();

                // The user's own number is the second underscore segment of the SIP id, e.g.
                // "A_101" gives "101"; with no underscore it stays empty and the own-number check
                // is skipped.
                String[] arrString = LoginController.getInstance().getSipId(getActivity().getApplicationContext()).split("\\_");
                String currentUserNumber = "";
                if (arrString.length >= 2) {
                    currentUserNumber = arrString[1];
                }

                if (TextUtils.isEmpty(mTelNo)) {
                    mActivity.toastShort(R.string.notify_number_phone_empty);
                } else if (!TextUtils.isEmpty(currentUserNumber) && mTelNo.equals(currentUserNumber)) {
                    mActivity.toastShort(R.string.notify_number_current_login_user);
                } else {
                    // Lookup order: an organization contact with a non-empty id, then a local
                    // contact converted to a Contact, then the bare number; only the first path
                    // passes true.
                    Contact outgoingContact = ContactController.getInstance().getContactByPhoneNumber(mTelNo);

                    LocalContact outgoingLocalContact = ContactController.getInstance()
                            .checkNumberPhoneInLocalContact(mTelNo, AppConfiguration.getInstance().getDeviceLanguage(getActivity().getApplicationContext()).name());

                    if ((outgoingContact != null && !TextUtils.isEmpty(outgoingContact.getId()))) {
                        mActivity.makeCallWithDialogConfirmation(outgoingContact, true);
                    } else if (outgoingLocalContact != null) {
                        Contact contactConvert = mActivity.convertLocalContactToContact(outgoingLocalContact);
                        mActivity.makeCallWithDialogConfirmation(contactConvert, false);
                    } else {
                        mActivity.makeCallWithDialogConfirmation(mTelNo, false);
                    }

                    // The field is cleared through a posted runnable so updateNumber runs after
                    // this click has been handled.
                    mTelNo = "";
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            updateNumber(mTelNo);
                        }
                    });
                }
            }
        }
    };

    /**
     * Removes the character before the caret, so a caret at 0 deletes nothing; the edit fires the
     * watcher, and beginCursor and mTelNo are then read back from the field.
     */
    private View.OnClickListener onBtnDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (TextUtils.isEmpty(mTelNo)) {

                return;
            }
            int lBegin = 0;
            lBegin = mTvPhoneNumber.getSelectionStart();

            if (lBegin != -1) {
                if (lBegin > 0) {
                    mTvPhoneNumber.getText().delete(lBegin - 1, lBegin);
                }
            } else {
                lBegin = mTvPhoneNumber.getEditableText().length() - 1;
                if (lBegin > 0) {
                    mTvPhoneNumber.getText().delete(lBegin - 1, lBegin);
                }
            }

            beginCursor = mTvPhoneNumber.getSelectionStart();
            mTelNo = mTvPhoneNumber.getText().toString();
        }
    };

    private View.OnClickListener onBtnLocalContactClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showListLocalContact();
        }
    };

    /**
     * Clears the whole number and resets the tracked caret; returning true consumes the press so
     * the short-click delete does not also run.
     */
    private OnLongClickListener onBtnDeleteLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            mTvPhoneNumber.getText().clear();

            mTelNo = "";
            beginCursor = 0;

            return true;
        }
    };

    /**
     * Inserts the digit at the caret: appended at the end, prefixed at 0, otherwise spliced into
     * the field text, e.g. "1234" with the caret at 2 and key 9 gives "12934". setText then runs
     * the watcher, which moves beginCursor by the one added character.
     */
    private View.OnClickListener dtmfBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mTelNo.length() >= 32) {
                return;
            }

            DtmfTone tb = (DtmfTone) view.getTag();
            if (tb != null) {
                int lBegin = 0;
                lBegin = mTvPhoneNumber.getSelectionStart();

                String c = String.valueOf(tb.digit);
                if (lBegin == mTvPhoneNumber.getText().toString().length()) {
                    mTelNo += c;
                } else if (lBegin == 0) {
                    mTelNo = c + mTelNo;
                } else if (lBegin > 0) {
                    String temp = mTvPhoneNumber.getText().toString();

                    mTelNo = temp.substring(0, lBegin) + c + temp.substring(lBegin, temp.length());
                }

                mTvPhoneNumber.setText(mTelNo);
                playSound(tb.dtmf);
            }
        }
    };

    /**
     * A long press on 0 appends "+" at the end, whatever the caret position; returning true stops
     * the click from adding a 0 as well, and returning false at the 32 limit lets the click run,
     * which then also returns.
     */
    private OnLongClickListener onBtnDtmfLongCLick = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            if (mTelNo.length() >= 32) {
                return false;
            }

            switch (view.getId()) {
                case R.id.btn_dtmf_0:
                    String number = mTelNo + "+";
                    updateNumber(number);
                    break;
            }
            return true;
        }
    };

    /**
     * Forwards the event to the view so the caret still moves, then hides the keyboard; returning
     * true marks the touch as handled here.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view.onTouchEvent(motionEvent);
            hideKeyboardForEditText(view);
            beginCursor = mTvPhoneNumber.getSelectionStart();

            return true;
        }
    };

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            beginCursor = mTvPhoneNumber.getSelectionStart();
            hideKeyboardForEditText(view);
        }
    };

    private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            hideKeyboardForEditText(view);
        }
    };

    private OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            hideKeyboardForEditText(view);
            return false;
        }
    };

    /**
     * Replaces this screen with the local contact list and records it under BACK_STACK_TAG.
     */
    private void showListLocalContact() {
        LocalContactListFragment fragment = LocalContactListFragment.newInstance();
        mActivity.replaceFragment(fragment, true, BACK_STACK_TAG, true);
    }

    /**
     * An empty id gives null without asking the controller.
     */
    private LocalContact getInfoLocalContact(String idContact) {
        return TextUtils.isEmpty(idContact) ? null :
                ContactController.getInstance().getLocalContactById(idContact);
    }

    private LocalContact getInfoDeviceContact(String IdDeviceContact) {
        return TextUtils.isEmpty(IdDeviceContact) ? null :
                ContactController.getInstance().getLocalContactByIdDeviceContact(IdDeviceContact);
    }

    /**
     * A null contact leaves the field as it is, so the restored or typed number stays.
     */
    private void fillDataControlView(LocalContact localContact) {
        if (localContact != null) {
            String numberPhone = localContact.getPhoneNumber();
            mTvPhoneNumber.setText(numberPhone);
            mTelNo = numberPhone;
        }
    }

    /**
     * Stored as each keypad button's tag: the tone code for ToneGenerator and the character added
     * to the number.
     */
    private class DtmfTone {
        public int dtmf;
        public char digit;

        public DtmfTone(int dtmf, char digit) {
            this.dtmf = dtmf;
            this.digit = digit;
        }
    }

    /**
     * Classifies a suggestion by its organization relative to the user's; it decides the row text,
     * the toString result and whether the organization id takes part in matching.
     */
    private enum SugguestContactItemType
    {
        EXTERNAL,
        INTERNAL_SAME_ORGAN,
        INTERNAL_OTHER_ORGAN
    };

    /**
     * Suggestion entry; the string fields default to "" so entries without an organization id or
     * name still work in the filter and getView.
     */
    private class SugguestContactItem {
        public SugguestContactItemType Type;
        public String OgranId = "";
        public String Number = "";
        public String Name = "";

        @Override
        public String toString() {
            // Filter's default convertResultToString uses toString, so this is the text placed in
            // the field when a suggestion is picked, e.g. "B_305" for another organization and
            // just the number otherwise.
            return (Type == SugguestContactItemType.INTERNAL_OTHER_ORGAN) ? OgranId + "_" + Number : Number;
        }
    }



}
