/*
 * Lets the user search contacts either inside their own organization, narrowed to a department, or
 * among external users, narrowed to a tenant, and then hands the results to the screen that opened
 * it. Search state lives in the fragment's argument bundle. newInstance seeds it with the caller's
 * class name, room id and contact lists, setViewDefaultValue fills in the organization when no
 * department is stored, and the picker callbacks overwrite the stored department or tenant.
 * onClick routes four buttons either to the pickers or to two searches that call
 * ContactController.loadUserList behind a full-screen progress bar. showResultFragment picks the
 * next screen by matching the stored caller class against three known fragments.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnUserListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.ui.ChatMemberAddFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatStartP2PFragment;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.contact.listener.OnContactSelectionListener;
import jp.co.brarara.livytalksmof.contact.listener.OnGroupClickListener;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;

/**
 * Màn hình tìm kiếm người dùng
 */
public class ContactSearchingFragment extends TopBarFragment implements View.OnClickListener, FocusDetectEditText
        .OnEditTextFocusChangedListener {

    /**
     * Keys for the caller's class name, the chosen department and the chosen tenant; the room id
     * and both contact lists use literal keys instead.
     */
    private static final String BUNDLE_KEY_PREVIOUS_FRAGMENT_NAME = "BUNDLE_KEY_PREVIOUS_FRAGMENT_NAME";
    private static final String BUNDLE_KEY_SELECTED_DEPARTMENT = "BUNDLE_KEY_SELECTED_DEPARTMENT";
    private static final String BUNDLE_KEY_ELECTED_TENANT = "BUNDLE_KEY_ELECTED_TENANT";

    // region VARIABLES
    private MainActivity mActivity;
    private TextView mTvLocalDepartment;
    private FocusDetectEditText mEtLocalUserName;
    private FocusDetectEditText mEtTenantName;
    private FocusDetectEditText mEtExternalsUserName;
    private ImageView mBtnFilterLocalDepartment;
    private ImageView mBtnFilterTenant;
    private TextView mBtnSearchLocalUser;
    private TextView mBtnSearchExternalUser;
    /**
     * Kept only on this instance, not in the bundle, and forwarded only when the results go to
     * ChatMemberAddFragment.
     */
    private OnContactSelectionListener mOnMemberSelectionListener;
    // endregion

    // region NEW INSTANCE
    public static ContactSearchingFragment newInstance(OnContactSelectionListener listener, String
            previousFragmentName, String chatRoomId, ArrayList<Contact> listContactCheckedTemp, ArrayList<Contact>
                                                               listContactIsCheckedTemp) {

        // previousFragmentName must be a fully qualified class name, because getPreviousFragment
        // resolves it with Class.forName.
        ContactSearchingFragment frag = new ContactSearchingFragment();
        frag.setOnMemberSelectionListener(listener);
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_PREVIOUS_FRAGMENT_NAME, previousFragmentName);
        args.putString("BUNDLE_KEY_ROOM_ID", chatRoomId);
        // Department and tenant start as null, so setViewDefaultValue falls back to the whole
        // organization and an empty tenant field.
        args.putParcelable(BUNDLE_KEY_SELECTED_DEPARTMENT, null);
        args.putParcelable(BUNDLE_KEY_ELECTED_TENANT, null);
        args.putParcelableArrayList("BUNDLE_KEY_CHECKED_CONTACT_LIST_OBJ", listContactCheckedTemp);
        args.putParcelableArrayList("BUNDLE_KEY_LOCKED_CONTACT_LIST_OBJ", listContactIsCheckedTemp);
        frag.setArguments(args);
        return frag;
    }
    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();

        // Back is turned off at creation and turned on again by a runnable posted to the
        // activity's handler, so for the first 400 ms back does nothing.
        disableBackButton();
        // bật lại nút back sau 400ms
        mActivity.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enableBackButton();
            }
        }, 400);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.contact_searching_fragment, container, false);

        // ánh xạ view
        mTvLocalDepartment = view.findViewById(R.id.tvLocalDepartment);
        mBtnFilterLocalDepartment = view.findViewById(R.id.ivFilterLocalDepartment);
        mEtLocalUserName = view.findViewById(R.id.etLocalUserName);
        mBtnSearchLocalUser = view.findViewById(R.id.tvSearchLocalUser);
        mEtTenantName = view.findViewById(R.id.etTenantName);
        mBtnFilterTenant = view.findViewById(R.id.ivFilterTenant);
        mEtExternalsUserName = view.findViewById(R.id.etExternalUserName);
        mBtnSearchExternalUser = view.findViewById(R.id.tvSearchExternalUser);

        // gán sự kiện
        mBtnFilterLocalDepartment.setOnClickListener(this);
        mBtnSearchLocalUser.setOnClickListener(this);
        mBtnFilterTenant.setOnClickListener(this);
        mBtnSearchExternalUser.setOnClickListener(this);
        // All three input fields share onFocusChanged, which hides the keyboard when any of them
        // loses focus.
        mEtLocalUserName.setOnFocusDetectChangedListener(this);
        mEtTenantName.setOnFocusDetectChangedListener(this);
        mEtExternalsUserName.setOnFocusDetectChangedListener(this);
        // Both external fields get a watcher, so the external search button tracks changes in
        // either one.
        mEtTenantName.addTextChangedListener(getExternalInputTextWatcher());
        mEtExternalsUserName.addTextChangedListener(getExternalInputTextWatcher());

        setViewDefaultValue();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set in onResume, so it is applied again each time this fragment returns to
        // the front.
        showTitle(R.string.user_search);
    }

    private void setOnMemberSelectionListener(OnContactSelectionListener listener) {
        mOnMemberSelectionListener = listener;
    }

    // region PRIVATE METHOD

    /**
     * hiển thị giá trị mặc định
     */
    private void setViewDefaultValue() {
        // With no stored department, a Group for the whole organization is built from
        // LoginController's id and name and saved, so later searches read it back from the
        // arguments.
        Group selectedDepartment = getSelectedDepartment();
        if (selectedDepartment == null) {
            String orgName = LoginController.getInstance().getOrganizationName(mActivity.getApplicationContext());
            String orgId = LoginController.getInstance().getOrganizationId(mActivity.getApplicationContext());
            selectedDepartment = new Group("", orgId, orgName);
            saveSelectedDepartment(selectedDepartment);
        }
        mTvLocalDepartment.setText(selectedDepartment.getName());

        // The tenant name is set in a runnable posted to the field, so it runs after the current
        // pass over the view; a missing tenant shows as empty text.
        mEtTenantName.post(new Runnable() {
            @Override
            public void run() {
                Group tenant = getSelectedTenant();
                mEtTenantName.setText(tenant != null ? tenant.getName() : "");
            }
        });
    }

    private void saveSelectedDepartment(Group selectedDepartment) {
        putArgumentsParcelable(BUNDLE_KEY_SELECTED_DEPARTMENT, selectedDepartment);
    }

    private Group getSelectedDepartment() {
        return (Group) getArgumentsParcelable(BUNDLE_KEY_SELECTED_DEPARTMENT);
    }

    private void saveSelectedTenant(Group tenant) {
        putArgumentsParcelable(BUNDLE_KEY_ELECTED_TENANT, tenant);
    }

    private Group getSelectedTenant() {
        return (Group) getArgumentsParcelable(BUNDLE_KEY_ELECTED_TENANT);
    }

    /**
     * Lấy fragment trước đó dựa theo qualified class name
     *
     * @return Class
     */
    private Class<?> getPreviousFragment() {
        // On ClassNotFoundException the error is logged and null is returned, and
        // showResultFragment then opens no screen.
        String classAsStr = getArgumentsString(BUNDLE_KEY_PREVIOUS_FRAGMENT_NAME);
        Class<?> c = null;
        try {
            c = Class.forName(classAsStr);
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG, e);
        }
        return c;
    }

    private String getChatRoomId() {
        return getArgumentsString("BUNDLE_KEY_ROOM_ID");
    }

    /**
     * đối tượng khi bắt được sự kiện click chọn phòng ban
     */
    private void onButtonFilterLocalDepartmentClick() {
        // The picked department is only saved to the arguments; the label shows it the next time
        // onCreateView runs setViewDefaultValue.
        mActivity.showDepartmentSelectingFragment(new OnGroupClickListener() {
            @Override
            public void onGroupSelected(Group group) {
                saveSelectedDepartment(group);
            }
        }, null);
    }

    /**
     * đối tượng khi bắt được sự kiện click chọn tenant
     */
    private void onButtonFilterTenantClick() {
        mActivity.showTenantSelectingFragment(new OnGroupClickListener() {
            @Override
            public void onGroupSelected(Group group) {
                saveSelectedTenant(group);
            }
        });
    }

    /**
     * đối tượng khi bắt được sự kiện click tìm kiếm user trong local organization
     */
    private void onButtonSearchLocalUserClick() {
        // mở progressbar fullscreen
        mActivity.showProgressBarFullScreen(true);

        // The department comes from the arguments, where setViewDefaultValue has stored at least
        // the organization default.
        Group department = getSelectedDepartment();
        String userName = mEtLocalUserName.getText() + "";

        // The department counts as the whole organization only when its id is non-empty and equals
        // the logged-in organization id. For example, the default Group built in
        // setViewDefaultValue carries the organization id, so its id goes into orgIdList, while a
        // picked department with any other id goes into groupIdList. Exactly one list gets one
        // element.
        boolean isOrganization = false;
        if (!TextUtils.isEmpty(department.getId()) && department.getId().equals(LoginController.getInstance()
                .getOrganizationId(mActivity.getApplicationContext()))) {
            isOrganization = true;
        }
        ArrayList<String> orgIdList = new ArrayList<>();
        ArrayList<String> groupIdList = new ArrayList<>();
        if (isOrganization) {
            orgIdList.add(department.getId());
        } else {
            groupIdList.add(department.getId());
        }
        // Read before the call so the callback can forward them unchanged to the result screen.
        ArrayList<Contact> checkedList = getArgumentsContactArrayList("BUNDLE_KEY_CHECKED_CONTACT_LIST_OBJ");
        ArrayList<Contact> lockedList = getArgumentsContactArrayList("BUNDLE_KEY_LOCKED_CONTACT_LIST_OBJ");

        // call server get list Contact
        ContactController.getInstance().loadUserList(new OnUserListener() {
            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                // The progress bar is hidden first in both callbacks, so it is dismissed on
                // failure as well as on success.
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }

            @Override
            public void onSuccess(ArrayList<Contact> listUser) {
                mActivity.showProgressBarFullScreen(false);
                // Results from a local search are titled with the department's name.
                showResultFragment(department.getName(), listUser, checkedList, lockedList);
            }
        }, 0, 0, orgIdList, groupIdList, userName, null, false);
    }

    /**
     * đối tượng khi bắt được sự kiện click tìm kiếm user trong tenant
     */
    private void onButtonSearchExternalUserClick() {
        // mở progressbar fullscreen
        mActivity.showProgressBarFullScreen(true);

        String userName = mEtExternalsUserName.getText() + "";
        // Looks up the typed tenant name through ContactController.
        Group tenant = ContactController.getInstance().getTenantByName(mEtTenantName.getText() + "");

        // nếu không tìm thấy tenant theo tên này thì tìm kiếm theo tên tenant đã nhập
        ArrayList<String> tenantIdList = null;
        String tenantName = null;
        // A matching tenant is searched by its id and tenantName stays null. Otherwise the typed
        // text is sent as tenantName with a null id list and saved as a name-only Group, so
        // setViewDefaultValue shows it again. For example, typing a name with no match gives
        // tenantIdList null and tenantName equal to that text.
        if (tenant != null) {
            tenantIdList = new ArrayList<>();
            tenantIdList.add(tenant.getId());
        } else {
            tenantName = mEtTenantName.getText() + "";
            Group newGroup = new Group();
            newGroup.setName(tenantName);
            saveSelectedTenant(newGroup);
        }
        ArrayList<Contact> checkedList = getArgumentsContactArrayList("BUNDLE_KEY_CHECKED_CONTACT_LIST_OBJ");
        ArrayList<Contact> lockedList = getArgumentsContactArrayList("BUNDLE_KEY_LOCKED_CONTACT_LIST_OBJ");

        // call server get list Contact
        ContactController.getInstance().loadUserList(new OnUserListener() {
            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }

            @Override
            public void onSuccess(ArrayList<Contact> listUser) {
                mActivity.showProgressBarFullScreen(false);
                // External results are always titled with the external_user string, not with the
                // tenant name.
                showResultFragment(mActivity.getString(R.string.external_user), listUser, checkedList, lockedList);
            }
        }, 0, 0, tenantIdList, null, userName, tenantName, true);
    }

    private void showResultFragment(String title, ArrayList<Contact> listMain, ArrayList<Contact>
            listContactCheckedTemp, ArrayList<Contact> listContactIsCheckedTemp) {
        // The caller class decides which screen gets the results. An unknown or null class shows
        // nothing, and the progress bar has already been hidden by then.
        Class<?> cls = getPreviousFragment();
        if (cls != null) {
            if (cls == ContactListFragment.class) { // ContactListFragment gọi lên
                mActivity.showContactAddFragment(title, listMain, listContactCheckedTemp, listContactIsCheckedTemp);
            } else if (cls == ChatStartP2PFragment.class) { // ChatStartP2PFragment gọi lên
                // The one-to-one chat screen receives only the result list; the checked and locked
                // lists are not passed on.
                mActivity.showChatStartP2PFragment(title, listMain, false);
            } else if (cls == ChatMemberAddFragment.class) { // ChatMemberAddFragment gọi lên
                // The full result list is stored on the activity, while the add-member screen
                // receives the list that getListContactIsPublicChat returns for the same results.
                mActivity.setListContactTemp(listMain);

                mActivity.showChatAddMemberFragment(
                        mOnMemberSelectionListener,
                        title,
                        getChatRoomId(),
                        mActivity.getListContactIsPublicChat(listMain),
                        listContactCheckedTemp,
                        listContactIsCheckedTemp,
                        false
                );
            }
        }
    }

    /**
     * set enabled cho nút tìm kiếm tenant
     */
    private void validateSearchExternalButton() {
        String tenantName = mEtTenantName.getText().toString();
        String externalUserName = mEtExternalsUserName.getText().toString();

        // Enabled when at least one field has text. For example, tenant "" with name "a" enables
        // the button, and two empty fields disable it. The local search button has no such check.
        boolean z = !TextUtils.isEmpty(tenantName) || !TextUtils.isEmpty(externalUserName);
        mBtnSearchExternalUser.setEnabled(z);
    }

    /**
     * đôi tượng bắt sự kiện text thay đổi
     */
    private TextWatcher getExternalInputTextWatcher() {
        // Each call builds a new watcher, so every field gets its own instance; only onTextChanged
        // does any work.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateSearchExternalButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
    // endregion

    @Override
    public void onClick(View v) {
        // Compared by identity with the four views wired in onCreateView; clicks from any other
        // view are ignored.
        if (v == mBtnFilterLocalDepartment) {
            onButtonFilterLocalDepartmentClick();

        } else if (v == mBtnFilterTenant) {
            onButtonFilterTenantClick();

        } else if (v == mBtnSearchLocalUser) {
            onButtonSearchLocalUserClick();

        } else if (v == mBtnSearchExternalUser) {
            onButtonSearchExternalUserClick();
        }
    }

    @Override
    public void onFocusChanged(FocusDetectEditText editText, boolean hasFocused) {
        // Gaining focus does nothing; only losing focus hides the keyboard.
        if (!hasFocused) {
            hideKeyboard();
        }
    }
}
