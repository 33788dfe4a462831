/*
 * Shows the list of device-side contacts inside MainActivity. The list, adapter and empty-result
 * view all come from a LocalContactRelativeLayout, which this fragment delegates to, while the
 * fragment itself runs the title bar and the search filter state. onResume sets up the title bar
 * with two buttons: a sync button that asks for confirmation and then imports device contacts, and
 * an add button that opens LocalContactAddFragment. While a search filter is active,
 * pull-to-refresh and load-more on the list are switched off.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.ui.CallWidgetView;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.component.SearchBarView;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.main.ui.EditableListFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class LocalContactListFragment extends EditableListFragment<LocalContact> implements
		FocusDetectEditText.OnEditTextFocusChangedListener {

	private MainActivity mActivity;

	private LocalContactRelativeLayout addressBookRelativeLayout;
	private SearchBarView mSearchBarView;

	/**
	 * Tag passed to replaceFragment both here and in LocalContactRelativeLayout's item click, so
	 * the add screen and the details screen are pushed under the same back-stack name.
	 */
	public static final String BACK_STACK_TAG = LocalContactListFragment.class
			.getSimpleName();

	public static LocalContactListFragment newInstance() {
		LocalContactListFragment frag = new LocalContactListFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.info(TAG, "onCreate() >>");
		super.onCreate(savedInstanceState);
		// The host must be a MainActivity, or this cast throws ClassCastException. The reference
		// is kept for dialogs and fragment replacement.
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.info(TAG, "onCreateView() >>");
		final View view = inflater.inflate(R.layout.local_contact_list_activity,
				container, false);

		mSearchBarView = (SearchBarView) view
				.findViewById(R.id.searchLocalContact);
		addressBookRelativeLayout = (LocalContactRelativeLayout) view
				.findViewById(R.id.relative_layout_address_book);
		// Posted, so the buttons are hidden on a later pass of the main thread, after onCreateView
		// has returned, rather than during inflation.
		view.post(new Runnable() {

			@Override
			public void run() {
				hideBackButton();
				hideRightButtonText();
			}
		});
		setItemClickListener(addressBookRelativeLayout);

		// Set visibility
		ViewUtils.makeViewVisibility(addressBookRelativeLayout);
		ViewUtils.makeViewGone(getSearchEmptyResultView());
		return view;
	}

	@Override
	public void onResume() {
		LogUtils.info(TAG, "onResume() >>");
		super.onResume();
		// Pan mode keeps the window size fixed and shifts the content when the keyboard opens,
		// instead of resizing the list.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		showTitle(getString(R.string.local_contact));
		hideBackButton();
		hideRightButtonText();
		showLeftButtonText(getString(R.string.text_button_sync),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogConfirmSync();
					}
				});
		showRightButton(R.drawable.sp_add_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragmentAddContact();
			}
		});

	}

	/**
	 * getListView, getListAdapter and getSearchEmptyResultView all read addressBookRelativeLayout.
	 * They must not be called before onCreateView has assigned it.
	 */
	@Override
	public OverScrollListView getListView() {
		return addressBookRelativeLayout.getListView();
	}

	@Override
	public EditableListAdapter<LocalContact> getListAdapter() {
		return addressBookRelativeLayout.getAdapter();
	}

	@Override
	protected void onEditing(boolean status) {
	}

	@Override
	protected void onDeleteItems(ArrayList<LocalContact> listItemsDeleted) {
	}

	@Override
	public SearchBarView getSearchBarView() {
		return mSearchBarView;
	}

	@Override
	public View getSearchEmptyResultView() {
		return addressBookRelativeLayout.getTvNoResult();
	}

	/**
	 * The widget is looked up through getView() on every call, so this works only while the
	 * fragment's view exists.
	 */
	@Override
	public CallWidgetView getAlternateCallWidget() {
		return (CallWidgetView) getView().findViewById(
				R.id.callWidgetOnLocalContactListScreen);
	}

	@Override
	public void onFocusChanged(FocusDetectEditText v, boolean hasFocus) {
		if (!hasFocus) {
			hideKeyboard();
		}
	}

	private void showFragmentAddContact() {
		LocalContactAddFragment fragment = LocalContactAddFragment.newInstance(
				"", "");

		mActivity.replaceFragment(fragment, true, BACK_STACK_TAG, true);
	}

	private void showDialogConfirmSync() {
		mActivity.showDialog(-1, R.string.message_confirm_sync_local_contact,
				R.string.ok, new CustomAlertDialog.OnButtonClickListener() {
					@Override
					public void onClick(CustomAlertDialog alertDialog) {
						// On OK, the search bar is reset and updateListContact runs with isSearch
						// false. That is the sync mode, which stores newly found device contacts
						// and appends them to the list.
						mSearchBarView.resetView();
						addressBookRelativeLayout.updateListContact(
								mActivity.getContentResolver(), false);
					}
				}, R.string.cancel, null, false);
	}

	@Override
	protected void onListViewFilterCompleteChanged(CharSequence s, int count) {
		super.onListViewFilterCompleteChanged(s, count);

		// A non-empty filter such as "ab" turns off load-more and pull-to-refresh. A null or ""
		// filter turns both back on.
		if (s != null && s.length() > 0) {
			addressBookRelativeLayout.getListView().enableLoadMore(false);
			addressBookRelativeLayout.getListView().enableRefreshing(false);
		} else {
			addressBookRelativeLayout.getListView().enableRefreshing(true);
			addressBookRelativeLayout.getListView().enableLoadMore(true);
		}
	}
}
