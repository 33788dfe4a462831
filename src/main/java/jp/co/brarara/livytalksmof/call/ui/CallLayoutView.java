/*
 * A LinearLayout that inflates the call screen and shows or hides its child views for each call
 * state (ready, not ready, incoming, outgoing, ringing, in call, disconnecting). It stores the
 * current state as a tag so that back handling can read it later. Button presses and keypad digits
 * go to one registered OnCallLayoutButtonClick as CallCommandCode values or characters. A
 * chronometer starts when the view enters the in-call state and stops on disconnect, and the
 * elapsed seconds are left in a field. The transfer pane browses departments one level at a time
 * through ContactController, and levelId and groupIdSelected hold the path that item clicks and
 * back handling share.
 */
package jp.co.brarara.livytalksmof.call.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.component.PressedStateImageView;
import jp.co.brarara.core.http.HttpRequestManager;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.EmployeeNode;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnUserListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.constant.CallView;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.component.DtmfView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.component.SearchBarView;
import jp.co.brarara.livytalksmof.contact.adapter.ContactSelectingAdapter;
import jp.co.brarara.livytalksmof.contact.adapter.DepartmentSelectingListAdapter;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ViewUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CallLayoutView extends LinearLayout implements View.OnClickListener, DtmfView.OnDTMFButtonClick {

    public static final char DTMF_CODE_HOLD_CALL_CHAR_1 = '#';
    public static final char DTMF_CODE_HOLD_CALL_CHAR_2 = '9';
    public static final char DTMF_CODE_RELEASE_HOLD_CALL = '*';

    /**
     * Each code's integer is its ordinal, so reordering the constants changes the values sent to
     * and read from callers.
     */
    public enum CallCommandCode {
        ANSWER, END_CALL, MUTE, SPEAKER, HOLD, DTMF_KEYPAD, TRANSFER, BACK;

        public int toValue() {
            return ordinal();
        }

        /**
         * Overloads the generated valueOf(String). It indexes values() directly, so an index
         * outside 0..7 throws ArrayIndexOutOfBoundsException.
         */
        public static CallCommandCode valueOf(int index) {
            return values()[index];
        }
    }

    private List<EmployeeNode> mTransferContacts = new ArrayList<EmployeeNode>();
    private List<EmployeeNode> mEmployeeTransferPriorityList = new ArrayList<EmployeeNode>();
    private boolean mIsScreenEmployeeTransferPriority = false;

    /**
     * disableView and enableView set these alphas together with the enabled flag, so a disabled
     * button is also drawn faded.
     */
    private final static float ALPHA_DISABLED = 0.4f;
    private final static float ALPHA_SHOWN = 1.0f;
    private int mAvatarSize;

    private TextView mPhoneNumberOrName;
    private TextView mCallGroupName;
    private TextView mError;
    private AvatarImageView mAvatar;
    private View mCallAction;
    private Chronometer mCallDurationMeter;

    private ToggleButton mBtnMute;
    private ToggleButton mBtnSpeaker;
    private ToggleButton mBtnDTMFKeypad;
    private ToggleButton mBtnHold;
    private ToggleButton mBtnTransfer;

    private PressedStateImageView mBtnEndCall;
    private ImageButton mBtnAnswer;
    private ImageButton mBtnReject;

    private DtmfView mDTMFKeypad;
    LinearLayout callLayoutView;
    private View layoutInfoCall, layoutListContactTransfer;

    private OverScrollListView listViewContact;

    private SearchBarView mSearchBarView;

    private DepartmentSelectingListAdapter mListAdapter;

    private TextView tvEmpty;

    private OnCallLayoutButtonClick mButtonClickListener;

    private Context mContext;
    /**
     * Id of the department level shown in the transfer list. The empty string stands for the top
     * level, as loadListContactTransfer sets it.
     */
    private String levelId = "";
    /**
     * Path of department ids the user has entered. Item clicks append to it, back handling removes
     * the current id, and loadListContactTransfer replaces it with a new list that holds only the
     * top-level entry.
     */
    public List<String> groupIdSelected = new ArrayList<String>();
    private String mDefaultAvatar = "";
    /**
     * This flag guards start and stop, so entering INCALL again does not restart the count.
     */
    private boolean mIsChronometerRunning = false;
    /**
     * Whole seconds, written each time stopCallDurationMeter runs.
     */
    private long mCallDuration = 0;
    /**
     * Built on the first avatar load that has a URL, then reused for later loads.
     */
    private Picasso mPicasso;

    /**
     * Runs on every change of the search text. Cleared text goes back to the department list of
     * the current level, and any other text starts a user search with the whole text, one request
     * per change.
     */
    private TextWatcher onTextChanged = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                retrieveDepartmentList(levelId);
            } else {
                searchUser(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * A group row moves one level down: it records the group id, appends it to the path and
     * reloads. If the group is null, the current level is reloaded unchanged. A contact row resets
     * the path and hands the contact to the call fragment for transfer. The host context must be a
     * MainActivity.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((MainActivity) mContext).getCallFragment().showDialog(true);
            EmployeeNode object = (EmployeeNode) mListAdapter.getItem(position);
            if (object.isGroup()) {
                Group group = (Group) object.getBaseInfo();
                if (group != null) {
                    levelId = group.getId();
                    groupIdSelected.add(levelId);
                }
                retrieveDepartmentList(levelId);
            } else {
                Contact contact = object.getContact();
                groupIdSelected.clear();
                levelId = "";
                ((MainActivity) mContext).getCallFragment().transferCall(contact);
                Log.d("Tranfer: ", "" + contact.getNumber());
            }
        }
    };

    public interface OnCallLayoutButtonClick {

        void onButtonClick(CallCommandCode command, View view);

        void onDTMFButtonClick(char dtmf);
    }

    public void setOnButtonClick(OnCallLayoutButtonClick listener) {
        mButtonClickListener = listener;
    }

    /**
     * Any state not listed falls back to the outgoing layout. The state's integer is then stored
     * so getCurrentCallView can rebuild it.
     */
    public void changeToView(CallView view) {
        switch (view) {
            case READY:
                showReadyCallView();
                break;
            case NOT_READY:
                showNotReadyCallView();
                break;
            case INCOMING:
                showIncomingView();
                break;
            case OUTGOING:
                showOutgoingView();
                break;
            case OUTGOING_RINGING:
                showOutgoingRingingView();
                break;
            case INCALL:
                showInCallView();
                break;
            case DISCONNECT:
                showDisconnectingView();
                break;
            default:
                showOutgoingView();
                break;
        }

        // The keyed setTag needs an application resource id as its key, so this view must get its
        // id from the layout. Otherwise Android throws IllegalArgumentException.
        setTag(getId(), view.toValue());
    }

    /**
     * Inflates the call layout into this view itself with attachToRoot true. The child lookups
     * happen later in onFinishInflate.
     */
    public CallLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_normal_size);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.call_layout_view, this, true);
    }

    public void setDefaultAvatar(String defaultAvatar) {
        mDefaultAvatar = defaultAvatar;
    }

    public void loadAvatar(String avatarUrl) {
        // The placeholder is set first in both branches, so the previous caller's image is not
        // shown while a new one downloads.
        if (TextUtils.isEmpty(avatarUrl)) {
            mAvatar.setImageResource(R.drawable.ic_avatar_male_01);
        } else {
            mAvatar.setImageResource(R.drawable.ic_avatar_male_01);

            // The client and Picasso instance are built on the first call and reused. The
            // interceptor reads the access token when each request is sent, so a token refreshed
            // after this call is still used.
            if (mPicasso == null) {
                OkHttpClient clients = HttpRequestManager.getInstance().getOkHttpClient().newBuilder().
                        addInterceptor(new Interceptor() {

                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                // The header value is "token_access " followed by the current
                                // token, read on each request.
                                String tokenAccess = String.format("token_access %s", HttpRequestManager.getInstance().getTokenAccess());
                                Request newRequest = chain.request().newBuilder()
                                        .addHeader("Authorization", tokenAccess)
                                        .build();

                                return chain.proceed(newRequest);
                            }
                        }).build();

                // Picasso downloads through the client above, so every avatar request carries the
                // Authorization header.
                mPicasso = new Picasso.Builder(getContext()).downloader(new OkHttp3Downloader(clients)).build();
            }
            // A failed download falls back to the same placeholder drawable.
            mPicasso.load(mAvatar.makeValidateImageUrl(avatarUrl))
                    .error(R.drawable.ic_avatar_male_01)
                    .into(mAvatar);
        }
    }

    public void setPhoneNumberOrName(String phoneNumberOrName) {
        mPhoneNumberOrName.setText(phoneNumberOrName);
    }

    public void setGroupName(String description) {
        // An empty or null description hides the label so it takes no layout space.
        if (TextUtils.isEmpty(description)) {
            makeViewGone(mCallGroupName);
            mCallGroupName.setText("");
        } else {
            makeViewVisibility(mCallGroupName);
            mCallGroupName.setText(description);
        }
    }

    public long getCallDuration() {
        return mCallDuration;
    }

    public CallView getCurrentCallView() {
        // Unboxes the tag stored by changeToView. onFinishInflate sets READY, so the tag exists
        // once the view is inflated.
        int viewId = (Integer) getTag(getId());
        return CallView.valueOf(viewId);
    }

    public boolean isShownDTMFKeypad() {
        return mDTMFKeypad.isShown();
    }

    public boolean isShownListContactTransfer() {
        return listViewContact.isShown();
    }

    /**
     * Returns whether the search bar is shown. It does not look at the search results.
     */
    public boolean isShowSearchResultEmpty() {
        return mSearchBarView.isShown();
    }

    /**
     * Processing back button.
     * @return true if consume event
     */
    public boolean doBackAction(boolean isDisconnect) {
        // When isDisconnect is true and any sub-pane is up, the whole department path is unwound
        // and the view returns to INCALL. Otherwise only the INCALL state is handled: either it
        // steps up one level, or it returns to the plain in-call layout. Every other state returns
        // false, so the caller handles the back press.
        CallView view = getCurrentCallView();

        boolean result = false;
        if (isDisconnect && (isShownDTMFKeypad() || isShownListContactTransfer() || isShowSearchResultEmpty())) {
            // Example: path ["", "A"] with levelId "A". Removing "A" leaves [""], so levelId
            // becomes "" and that level is reloaded. Removing "" then empties the list and the
            // loop ends.
            while (groupIdSelected.size() > 0) {
                groupIdSelected.remove(levelId);
                if (groupIdSelected.size() > 0) {
                    levelId = groupIdSelected.get(0);
                    retrieveDepartmentList(levelId);
                }
            }
            levelId = "";
            groupIdSelected.clear();
            changeToView(CallView.INCALL);
            result = true;
            // BACK is sent with a null view, so the listener must not depend on the view argument
            // for this code.
            if (mButtonClickListener != null) {
                mButtonClickListener.onButtonClick(CallCommandCode.BACK, null);
            }
        } else {
            switch (view) {
                case INCALL:
                    if (isShownDTMFKeypad() || isShownListContactTransfer() || isShowSearchResultEmpty()) {
                        if (groupIdSelected.size() > 0) {
                            groupIdSelected.remove(levelId);
                            if (groupIdSelected.size() > 0) {
                                // Example: path ["", "A", "B"] with levelId "B". Removing "B"
                                // leaves ["", "A"], so "A" is reloaded and true returns without
                                // sending BACK. At the top level, removing "" empties the path and
                                // control falls through to the reset below.
                                levelId = groupIdSelected.get(groupIdSelected.size() - 1);
                                retrieveDepartmentList(levelId);
                                return true;
                            }
                        }
                        levelId = "";
                        groupIdSelected.clear();
                        changeToView(CallView.INCALL);
                        result = true;
                        if (mButtonClickListener != null) {
                            mButtonClickListener.onButtonClick(CallCommandCode.BACK, null);
                        }
                    }
                    break;
            }
        }
        return result;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The order matters: the views must be found before listeners are attached and before
        // changeToView(READY) touches them.
        initCallInfo();
        initCallActionButton();
        registerViewListener();
        changeToView(CallView.READY);
    }

    private void initCallInfo() {
        mAvatar = (AvatarImageView) findViewById(R.id.ivAvatar);
        mCallDurationMeter = (Chronometer) findViewById(R.id.callDuration);
        mError = (TextView) findViewById(R.id.tvError);
        mPhoneNumberOrName = (TextView) findViewById(R.id.tvPhoneNumberOrName);
        mCallGroupName = (TextView) findViewById(R.id.tvCallGroupName);
        callLayoutView = (LinearLayout) findViewById(R.id.callLayoutView);
        layoutInfoCall = findViewById(R.id.rlInfoCall);
        layoutListContactTransfer = findViewById(R.id.llSelectEmployee);
        listViewContact = (OverScrollListView) findViewById(R.id.lvContact);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        mSearchBarView = (SearchBarView) findViewById(R.id.searchBar);
        mSearchBarView.addTextChangedListener(onTextChanged);

        mCallDurationMeter.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chro) {
                // Each tick replaces the chronometer's default text with the zero-padded form.
                setCallDurationFormat(mCallDurationMeter, chro);
            }
        });
        setGroupName("");

    }

    /**
     * Strips spaces, then pads by length. For example, "5" becomes "00:05", "42" becomes "00:42",
     * "1:05" becomes "01:05" and "1:02:03" becomes "01:02:03". Any other length is shown
     * unchanged.
     */
    public void setCallDurationFormat(Chronometer mCallDurationMeter, Chronometer chro) {
        String text = chro.getText().toString().replace(" ", "");
        int cTextSize = text.length();
        if (cTextSize == 1) {
            mCallDurationMeter.setText("00:0" + text);
        } else if (cTextSize == 2) {
            mCallDurationMeter.setText("00:" + text);
        } else if (cTextSize == 4 || cTextSize == 7) {
            mCallDurationMeter.setText("0" + text);
        } else {
            mCallDurationMeter.setText(text);
        }
    }

    private void initCallActionButton() {
        mCallAction = findViewById(R.id.llCallAction);
        mBtnMute = (ToggleButton) mCallAction.findViewById(R.id.btnMute);
        mBtnSpeaker = (ToggleButton) mCallAction.findViewById(R.id.btnSpeaker);
        mBtnDTMFKeypad = (ToggleButton) mCallAction.findViewById(R.id.btnKeypad);
        mBtnHold = (ToggleButton) mCallAction.findViewById(R.id.btnHold);
        mBtnTransfer = (ToggleButton) mCallAction.findViewById(R.id.btnTransfer);
        mDTMFKeypad = (DtmfView) findViewById(R.id.dtmfView);
        mBtnAnswer = (ImageButton) findViewById(R.id.btnAnswer);
        mBtnReject = (ImageButton) findViewById(R.id.btnReject);
        mBtnEndCall = (PressedStateImageView) findViewById(R.id.btnEndCall);
    }

    /**
     * The idle layout shows the avatar and hides the actions and call buttons. It also clears the
     * duration and the caller details left from the last call.
     */
    private void showReadyCallView() {
        makeViewVisibility(mAvatar);
        makeViewInvisibility(mCallAction);
        makeViewGone(mCallDurationMeter);

        makeViewGone(mError);
        makeViewGone(mDTMFKeypad);
        makeViewGone(mBtnAnswer);
        makeViewGone(mBtnReject);
        makeViewGone(mBtnEndCall);

        makeViewGone(layoutListContactTransfer);

        // Stops the meter and rebases it. Because stopping recomputes mCallDuration, the value is
        // refreshed here as well.
        resetCallDurationMeter(mCallDurationMeter);

        resetViewComponent();
    }

    /**
     * Same as the ready layout, except the error text replaces the avatar.
     */
    private void showNotReadyCallView() {
        makeViewVisibility(mError);
        makeViewInvisibility(mCallAction);
        makeViewGone(mAvatar);

        makeViewGone(mCallDurationMeter);
        makeViewGone(mDTMFKeypad);
        makeViewGone(mBtnAnswer);
        makeViewGone(mBtnReject);
        makeViewGone(mBtnEndCall);

        makeViewGone(layoutListContactTransfer);

        resetCallDurationMeter(mCallDurationMeter);

        resetViewComponent();
    }

    /**
     * Shared by the ready and not-ready layouts. It reloads the default avatar, clears the caller
     * text, unchecks every toggle and restores vertical centring, which the keypad layout changes
     * to horizontal.
     */
    private void resetViewComponent() {
        loadAvatar(mDefaultAvatar);

        mPhoneNumberOrName.setText("");
        mCallGroupName.setText("");

        mBtnMute.setChecked(false);
        mBtnDTMFKeypad.setChecked(false);
        mBtnSpeaker.setChecked(false);
        mBtnHold.setChecked(false);
        mBtnTransfer.setChecked(false);
        callLayoutView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = (LayoutParams) callLayoutView.getLayoutParams();
        callLayoutView.setLayoutParams(params);
        mPhoneNumberOrName.setVisibility(VISIBLE);
    }

    /**
     * Shows only the answer and reject buttons as actions. The action row stays invisible but
     * keeps its space.
     */
    private void showIncomingView() {
        makeViewVisibility(mAvatar);

        makeViewVisibility(mBtnAnswer);
        makeViewVisibility(mBtnReject);
        makeViewVisibility(mPhoneNumberOrName);
        makeViewInvisibility(mCallAction);

        makeViewGone(mCallDurationMeter);
        makeViewGone(mError);
        makeViewGone(mDTMFKeypad);
        makeViewGone(mBtnEndCall);
        makeViewGone(layoutListContactTransfer);
    }

    private void showOutgoingView() {
        makeViewVisibility(mAvatar);
        makeViewVisibility(mBtnEndCall);
        makeViewVisibility(mPhoneNumberOrName);
        makeViewInvisibility(mCallAction);

        makeViewGone(mCallDurationMeter);
        makeViewGone(mError);
        makeViewGone(mDTMFKeypad);
        makeViewGone(mBtnAnswer);
        makeViewGone(mBtnReject);
        makeViewGone(layoutListContactTransfer);
    }

    /**
     * All call buttons are disabled except speaker, which can still be switched while the call
     * rings.
     */
    private void showOutgoingRingingView() {
        makeViewVisibility(mAvatar);
        makeViewVisibility(mBtnEndCall);
        makeViewInvisibility(mCallAction);

        makeViewGone(mCallDurationMeter);
        makeViewGone(mError);
        makeViewGone(mDTMFKeypad);
        makeViewGone(mBtnAnswer);
        makeViewGone(mBtnReject);

        activeCallButtons(false);
        enableView(mBtnSpeaker);
        makeViewGone(layoutListContactTransfer);
    }

    /**
     * Restores the in-call layout, including after the keypad or transfer pane. The running flag
     * keeps the timer going when this layout is re-entered from back handling.
     */
    private void showInCallView() {
        makeViewVisibility(layoutInfoCall);
        makeViewVisibility(mAvatar);
        makeViewVisibility(mCallDurationMeter);
        makeViewVisibility(mCallAction);
        makeViewVisibility(mBtnEndCall);
        makeViewVisibility(mPhoneNumberOrName);
        makeViewVisibility(mCallGroupName);

        makeViewGone(mError);
        makeViewGone(mDTMFKeypad);
        makeViewGone(mBtnAnswer);
        makeViewGone(mBtnReject);
        callLayoutView.setGravity(Gravity.CENTER_VERTICAL);
        makeViewGone(layoutListContactTransfer);

        activeCallButtons(true);
        // Starts the meter only on the first entry. Later entries keep the original base.
        startCallDurationMeter(mCallDurationMeter);
    }

    /**
     * Hides the call details and end button so the keypad fills the screen. The 50 passed to
     * setMargins is in pixels. Digits typed earlier are cleared.
     */
    public void showInCallViewWithDTMFKeypad() {
        makeViewVisibility(mDTMFKeypad);

        makeViewGone(mAvatar);
        makeViewGone(mCallAction);
        makeViewGone(mCallDurationMeter);
        makeViewGone(mPhoneNumberOrName);
        makeViewGone(mBtnEndCall);
        makeViewGone(mCallGroupName);
        makeViewGone(layoutListContactTransfer);

        callLayoutView.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams params = (LayoutParams) callLayoutView.getLayoutParams();
        params.setMargins(0, 50, 0, 0);
        callLayoutView.setLayoutParams(params);
        mDTMFKeypad.clearDtmfText();
    }

    /**
     * Hides the call details and actions and shows the transfer pane. The search bar is reset
     * before the top-level departments load.
     */
    public void showInCallViewWithListContactTransfer() {
        makeViewGone(layoutInfoCall);
        makeViewGone(mCallAction);
        makeViewVisibility(layoutListContactTransfer);

        makeViewGone(mCallAction);
        makeViewGone(layoutInfoCall);
        makeViewGone(mBtnEndCall);
        getSearchBarView().resetView();
        loadListContactTransfer();
    }

    private void loadListContactTransfer() {
        LoginController.getInstance().getOrganizationId(mContext);
        levelId = "";
        retrieveDepartmentList(levelId);
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        // The path restarts as one empty entry for the top level. Removing it on back empties the
        // path, which leads back to the in-call layout.
        groupIdSelected = new ArrayList<String>();
        groupIdSelected.add("");
    }

    /**
     * The parameter shadows the field, and the callbacks use the captured parameter. On success,
     * the level's groups go into a new adapter. Then that level's users are appended by
     * loadListContactTransferInGroup, whose callback hides the dialog. On failure, the dialog and
     * progress are hidden and the error is reported.
     */
    private void retrieveDepartmentList(final String levelId) {
        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).getCallFragment().showDialog(true);
        }
        final String organizationId = LoginController.getInstance().getOrganizationId(mContext.getApplicationContext());
        ContactController.getInstance().loadDepartmentList(new OnContactListener() {

            @Override
            public void onSuccess() {
                List<EmployeeNode> employeeNodeList = new ArrayList<EmployeeNode>();
                // Group rows are built with no contact. Their position at the top comes from being
                // added before the users.
                List<Group> listGroup = ContactController.getInstance().getDepartmentList(levelId);
                for (int i = 0; i < listGroup.size(); i++) {
                    Group group = listGroup.get(i);
                    EmployeeNode employeeNode = new EmployeeNode(true, group, null);
                    employeeNodeList.add(employeeNode);
                }
                // Each level replaces the list's adapter with a new one.
                mListAdapter = new DepartmentSelectingListAdapter(mContext, employeeNodeList);
                listViewContact.setAdapter(mListAdapter);
                mListAdapter.notifyDataSetChanged();

                listViewContact.setOnItemClickListener(onItemClickListener);
                loadListContactTransferInGroup(levelId);

                makeVisibilityListView();
            }

            @Override
            public void onFailure(ErrorCode errorCode, String errorMessage) {
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).getCallFragment().showDialog(false);
                    ((MainActivity) mContext).showProgressBar(false);
                    ((MainActivity) mContext).processMessageError(errorCode, errorMessage, true);
                }
            }
        }, organizationId);

    }

    /**
     * Reads mListAdapter, so it must run only after an adapter has been assigned. Every call site
     * here runs after one has been. An empty list swaps in the empty-state text.
     */
    private void makeVisibilityListView() {
        if (mListAdapter.getCount() > 0) {
            makeViewGone(tvEmpty);
            makeViewVisibility(listViewContact);
        } else {
            makeViewVisibility(tvEmpty);
            makeViewGone(listViewContact);
        }
    }

    /**
     * Disables mute, speaker, keypad and transfer, and freezes the meter so getCallDuration
     * reports the finished call.
     */
    private void showDisconnectingView() {
        makeViewGone(mBtnAnswer);
        makeViewGone(mBtnReject);

        disableView(mBtnMute);
        disableView(mBtnSpeaker);
        disableView(mBtnDTMFKeypad);
        disableView(mBtnTransfer);

        stopCallDurationMeter(mCallDurationMeter);
    }

    /**
     * Rebasing to the current time before starting makes the display count from zero.
     */
    public void startCallDurationMeter(Chronometer mCallDurationMeter) {
        if (!mIsChronometerRunning) {
            resetCallDurationMeter(mCallDurationMeter);
            mIsChronometerRunning = true;
            mCallDurationMeter.start();
        }
    }

    /**
     * Also runs when the meter is not running, so mCallDuration is always recomputed from the
     * current base.
     */
    private void stopCallDurationMeter(Chronometer mCallDurationMeter) {
        if (mIsChronometerRunning) {
            mIsChronometerRunning = false;
            mCallDurationMeter.stop();
        }

        long duration = 0;

        if (mCallDurationMeter.getBase() > 0) {
            // Example: with base 100000 ms and current time 165500 ms, duration is 65500 ms and
            // mCallDuration becomes 65, because integer division drops the remainder. A base of
            // zero or less gives 0.
            duration = SystemClock.elapsedRealtime() - mCallDurationMeter.getBase();
        }

        mCallDuration = duration / 1000;
    }

    private void resetCallDurationMeter(Chronometer mCallDurationMeter) {
        // Stopping first records the duration from the old base before the base is moved.
        stopCallDurationMeter(mCallDurationMeter);
        mCallDurationMeter.setBase(SystemClock.elapsedRealtime());
    }

    private void registerViewListener() {
        mDTMFKeypad.setOnDTMFButtonClick(this);

        // Setup listener
        mBtnMute.setOnClickListener(this);
        mBtnSpeaker.setOnClickListener(this);
        mBtnDTMFKeypad.setOnClickListener(this);
        mBtnHold.setOnClickListener(this);
        mBtnTransfer.setOnClickListener(this);

        mBtnAnswer.setOnClickListener(this);
        mBtnReject.setOnClickListener(this);
        mBtnEndCall.setOnClickListener(this);
    }

    /**
     * Disables all four buttons, then re-enables them only when active is true. The hold button is
     * not touched here.
     */
    private void activeCallButtons(boolean active) {
        disableView(mBtnMute);
        disableView(mBtnSpeaker);
        disableView(mBtnDTMFKeypad);
        disableView(mBtnTransfer);

        if (active) {
            enableView(mBtnSpeaker);
            enableView(mBtnMute);
            enableView(mBtnDTMFKeypad);
            enableView(mBtnTransfer);
        }
    }

    protected void makeViewGone(View view) {
        ViewUtils.makeViewGone(view);
    }

    protected void makeViewInvisibility(View view) {
        ViewUtils.makeViewInvisibility(view);
    }

    protected void makeViewVisibility(View view) {
        ViewUtils.makeViewVisibility(view);
    }

    /**
     * The enabled state and the alpha change together, so callers do not set them separately.
     */
    public void disableView(View view) {
        view.setEnabled(false);
        view.setAlpha(ALPHA_DISABLED);
    }

    public void enableView(View view) {
        view.setEnabled(true);
        view.setAlpha(ALPHA_SHOWN);
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks do nothing, not even the keypad layout switch.
        if (mButtonClickListener != null) {
            if (mBtnMute == v) {
                mButtonClickListener.onButtonClick(CallCommandCode.MUTE, v);
            } else if (mBtnSpeaker == v) {
                mButtonClickListener.onButtonClick(CallCommandCode.SPEAKER, v);
            } else if (mBtnDTMFKeypad == v) {
                // The layout switches to the keypad before the listener is told.
                showInCallViewWithDTMFKeypad();
                mButtonClickListener.onButtonClick(CallCommandCode.DTMF_KEYPAD, v);
            } else if (mBtnHold == v) {
                mButtonClickListener.onButtonClick(CallCommandCode.HOLD, v);
            } else if (mBtnTransfer == v) {
                mButtonClickListener.onButtonClick(CallCommandCode.TRANSFER, v);
            } else if (mBtnAnswer == v) {
                mButtonClickListener.onButtonClick(CallCommandCode.ANSWER, v);
            } else if (mBtnReject == v) {
                // Reject and end-call both send END_CALL. The listener tells them apart by the
                // view it receives.
                mButtonClickListener.onButtonClick(CallCommandCode.END_CALL, v);
            } else if (mBtnEndCall == v) {
                mButtonClickListener.onButtonClick(CallCommandCode.END_CALL, v);
            }
        }
    }

    @Override
    public void onDTMFClick(char code) {
        if (mButtonClickListener != null) {
            mButtonClickListener.onDTMFButtonClick(code);
        }
    }

    public ContactSelectingAdapter getAdapter() {
        return (ContactSelectingAdapter) listViewContact.getAdapter();
    }

    public OverScrollListView getListView() {
        return this.listViewContact;
    }

    public SearchBarView getSearchBarView() {
        return mSearchBarView;
    }

    public ToggleButton getButtonTransfer() {
        return mBtnTransfer;
    }

    public ToggleButton getButtonHoldButton() {
        return mBtnHold;
    }

    /**
     * The view must be a ToggleButton, or the cast throws. onClick only reacts if it is one of the
     * buttons this class already holds.
     */
    public void setOnClickButton(View view) {
        ToggleButton btnTransfer = (ToggleButton) view;
        btnTransfer.setOnClickListener(this);
    }

    /**
     * Loads the organization's users and keeps those whose department id equals this level. They
     * are appended to the adapter after the group rows. The host context must be a MainActivity,
     * because both callbacks hide its call fragment's dialog.
     */
    private void loadListContactTransferInGroup(final String levelId) {
        final String organizationId = LoginController.getInstance().getOrganizationId(mContext);
        ContactController.getInstance().loadUserList(new OnUserListener() {

            @Override
            public void onSuccess(ArrayList<Contact> contactList) {
                for (int i = 0; i < contactList.size(); i++) {
                    Contact contact = contactList.get(i);
                    // getDepartmentId() is dereferenced, so a contact with a null department id
                    // throws here.
                    if (contact.getDepartmentId().equals(levelId)) {
                        EmployeeNode employeeNode = new EmployeeNode(false, null, contact);
                        mListAdapter.getData().add(employeeNode);
                    }
                }
                listViewContact.setAdapter(mListAdapter);

                listViewContact.setOnItemClickListener(onItemClickListener);

                makeVisibilityListView();
                ((MainActivity) mContext).getCallFragment().showDialog(false);

            }

            @Override
            public void onFailure(ErrorCode errorCode, String errorMessage) {
                ((MainActivity) mContext).getCallFragment().showDialog(false);
            }
        }, 0, 0, new ArrayList<String>() {

            {
                add(organizationId);
            }
        }, new ArrayList<String>(), "", null, false);
    }

    /**
     * Sends the keyword with the organization filter and shows every returned contact, with no
     * group rows. A failed search leaves the list unchanged.
     */
    private void searchUser(final String keyWord) {
        final String organizationId = LoginController.getInstance().getOrganizationId(mContext);
        ContactController.getInstance().loadUserList(new OnUserListener() {

            @Override
            public void onSuccess(ArrayList<Contact> contactList) {

                // Clear data
                if (mListAdapter == null) {
                    mListAdapter = new DepartmentSelectingListAdapter(mContext, new ArrayList<EmployeeNode>());
                }
                // Clearing the old rows first means results from earlier keystrokes do not build
                // up.
                mListAdapter.getData().clear();

                for (int i = 0; i < contactList.size(); i++) {
                    Contact contact = contactList.get(i);
                    EmployeeNode employeeNode = new EmployeeNode(false, null, contact);
                    mListAdapter.getData().add(employeeNode);
                }
                listViewContact.setAdapter(mListAdapter);

                listViewContact.setOnItemClickListener(onItemClickListener);

                makeVisibilityListView();
                ((MainActivity) mContext).showProgressBar(false);
            }

            @Override
            public void onFailure(ErrorCode errorCode, String errorMessage) {
            }
        }, 0, 0, new ArrayList<String>() {

            {
                add(organizationId);
            }
        }, new ArrayList<String>(), keyWord, null, false);
    }

    /**
     * Resets only the browsing path. The list contents and the adapter stay as they are.
     */
    public void clearData() {
        levelId = "";
        groupIdSelected.clear();
    }

    public PressedStateImageView getBtnEndCall() {
        return mBtnEndCall;
    }

    public ImageButton getBtnAnswer() {
        return mBtnAnswer;
    }

    public ImageButton getBtnReject() {
        return mBtnReject;
    }
}
