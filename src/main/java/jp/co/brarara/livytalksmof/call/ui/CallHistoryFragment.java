/*
 * Shows the call history screen as an editable list that mirrors the record list cached in the
 * shared CallHistoryController. On create, the cached records are copied into the adapter, and
 * external callers get display names from local contacts. Each resume reloads the first page and
 * marks missed calls as read. Pull-to-refresh and load-more both ask the controller for records,
 * and both callbacks rebuild the adapter from the controller's full list. Editing mode turns off
 * refresh and load-more and shows a delete bar. A delete removes the rows locally and then reloads
 * from the last remaining id.
 */
package jp.co.brarara.livytalksmof.call.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallReadMissedCallHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordDeleteRecordsHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordLoadHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.adapter.CallHistoryAdapter;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnLoadMoreListener;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnRefreshListener;
import jp.co.brarara.livytalksmof.component.SearchBarView;
import jp.co.brarara.livytalksmof.component.SelectionBarView;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.constant.CommandType;
import jp.co.brarara.livytalksmof.contact.listener.OnContactCommandClickListener;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.main.ui.EditableListFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class CallHistoryFragment extends EditableListFragment<CallRecord> implements OnPushMessageEventListener {
	private CallHistoryAdapter mAdapter;
	private OverScrollListView mListView;
	private MainActivity mActivity;
	/**
	 * A new instance is made in onCreate, and only its mIsIncomingCall flag is read, in onResume,
	 * to decide whether to skip the reload.
	 */
	CallFragment callFragment;
	private SelectionBarView mDeleteBar;

	public static CallHistoryFragment newInstance() {
		CallHistoryFragment fragment = new CallHistoryFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Delay passed to notifyDataSetChangedDelay after missed calls are marked read on the server
	 * side.
	 */
	private final int ADAPTER_UPDATE_DELAY_TIME = 2000;
	/**
	 * SystemClock.elapsedRealtime() value of the last accepted row command, used to drop taps that
	 * come within 1000 of it.
	 */
	private long mLastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();

		boolean chatRes = AppConfiguration.getInstance().hasChatFunc(mActivity);
		boolean callRes = AppConfiguration.getInstance().hasInternalCallFunc(mActivity);
		// The copy is shallow, so the record objects themselves are the ones the controller holds.
		ArrayList<CallRecord> callRecords = new ArrayList<CallRecord>(CallHistoryController.getInstance().getCallHistoryList());
		mAdapter = new CallHistoryAdapter(mActivity, fillFieldNameForRecordTypeCallExternalCall(callRecords), chatRes, callRes);
		mAdapter.setOnItemClick(mOnItemClick);
		mAdapter.setOnCheckItemChangeListener(onCheckCallRecordChangeListener);
		callFragment = new CallFragment();
	}
	
	/**
	 * Only records with direction EXTERNAL_CALLER are changed, and only when a local contact
	 * matches the callee number. The name is set on the record object itself, not on a copy. Every
	 * record is added to the result in its original order, whether or not it matched.
	 */
	private ArrayList<CallRecord> fillFieldNameForRecordTypeCallExternalCall(ArrayList<CallRecord> callRecords) {
		ArrayList<CallRecord> arrRecord = new ArrayList<CallRecord>();
		AppConfiguration.Languages language = AppConfiguration.getInstance().getDeviceLanguage(mActivity);
		for (CallRecord callRecord : callRecords) {
			if(callRecord.getDirection() == CallRecord.CallDirection.EXTERNAL_CALLER){
				String numberPhone = callRecord.getCalleeNumber();
				LocalContact localContact = ContactController.getInstance().getLocalContactByPhoneNumber(numberPhone, AppConfiguration.getInstance().getDeviceLanguage(getActivity().getApplicationContext()).name());
				if(localContact != null){
					String name = localContact.getNameForDisplay(language.name());
					callRecord.setCalleeName(name);
					
				}
				}
				arrRecord.add(callRecord);
		}
		return arrRecord;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.call_history_list_fragment, container, false);

		// view
		mListView = (OverScrollListView) rootView.findViewById(R.id.lvCallHistory);
		mDeleteBar = (SelectionBarView) rootView.findViewById(R.id.deleteCallHistoryBar);
		mListView.setPullToRefreshHeaderView(mActivity.getLayoutInflater().inflate(R.layout.refresh_view, null));

		mListView.setPullToLoadMoreFooterView(mActivity.getLayoutInflater().inflate(R.layout.load_more_view, null));
		mListView.setOnRefreshListener(onListViewRefreshListener);
		mListView.setOnLoadMoreListener(onListViewLoadMoreListener);

		boolean hasMoreData = CallHistoryController.getInstance().hasMoreCallHistoryNeedToLoad();
		// Load-more is allowed only when not editing and the controller reports more records on
		// the server.
		mListView.enableLoadMore(!mAdapter.isEditing() && hasMoreData);
		int recordSize = CallHistoryController.getInstance().getCallHistoryList().size();
		// isFirstCalled is shared controller state. On the first display with fewer than 20 cached
		// records, the adapter starts empty and is filled by the load that onResume starts. The
		// flag is then cleared, so later views keep the cache.
		if (CallHistoryController.getInstance().isFirstCalled && recordSize < 20) {
			mAdapter.clear();
			CallHistoryController.getInstance().isFirstCalled = false;
		}
		mListView.setAdapter(mAdapter);

		mDeleteBar.setTextForSelectionAction(mActivity.getString(R.string.delete));
		mDeleteBar.setOnSelectionBarClickListener(onSelectionBarListener);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTitle();
		// While the incoming-call flag is set, no reload and no read-marking happen on resume.
		if (!callFragment.mIsIncomingCall) {
			loadCallHistoryData();
			readMissCallHistory();
		}

		// Re-syncs the delete button with the checked rows, which can survive a pause.
		mDeleteBar.setEnabledActionButton(mAdapter.hasChecked());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any pending controller load and hides the progress bar, so a load does not keep
		// running while the screen is paused.
		cancelLoadCallRecord();
	}

	@Override
	public void onDestroyView() {
		// Detaches the list listeners before the view goes, so late pulls cannot start loads on a
		// dead view.
		mListView.setOnRefreshListener(null);
		mListView.setOnLoadMoreListener(null);
		super.onDestroyView();
	}

	/**
	 * Public entry that reloads the first page with the progress bar shown.
	 */
	public void updateCallRecordData() {
		loadNewCallRecordData(true);
	}

	private void updateTitle() {
		String title = mActivity.getString(R.string.bar_call_history);
		// In debug mode the title also shows the adapter row count.
		if (AppConfiguration.getInstance().isShownDebugInfo()) {
			// Development
			title += " (" + mAdapter.getCount() + " items)";
		}

		showTitle(title);
	}

	private void loadCallHistoryData() {
		HistoryManager.getInstance().clearMissCallNotification(mActivity);
		if (mAdapter.isEmpty()) {
		}
		int unreadCount = HistoryManager.getInstance().getCallUnreadCount();
		if (unreadCount > 0) {
		}
		loadNewCallRecordData(true);
	}

	private void loadMoreCallRecord(boolean showProcessBar) {
		if (showProcessBar) {
			mActivity.showProgressBar(true);
		}
		// Cursor for the next page: "0" when the list is empty, otherwise the id of the last row.
		// For example, with 30 rows the id of row 29 is sent with the configured limit.
		String s;
		if (mAdapter.isEmpty()) {
			s = "0";
		} else {
			CallRecord lastRecord = mAdapter.getItem(mAdapter.getCount() - 1);
			s = lastRecord.getId();
		}
		final int limit = getConfigMaxItem(mActivity.getApplicationContext());
		CallHistoryController.getInstance().loadMoreCallRecords(new OnCallRecordLoadHandler() {

			@Override
			public void onCallRecordLoadDone(List<CallRecord> callRecords) {
				// The progress bar is hidden through the held activity before the isAdded check,
				// so it is cleared even if the fragment has been detached.
				mActivity.showProgressBar(false);
				if (!isAdded())
					return;

				boolean hasMoreData = CallHistoryController.getInstance().hasMoreCallHistoryNeedToLoad();
				mListView.enableLoadMore(!mAdapter.isEditing() && hasMoreData);

				// The adapter is rebuilt from the controller's complete list instead of appending
				// the page, so the controller list stays the single source of rows.
				mAdapter.clear();
				mAdapter.addAll(new ArrayList<CallRecord>(CallHistoryController.getInstance().getCallHistoryList()));
				mAdapter.notifyDataSetChanged();

				// Ends the footer animation started by the pull.
				mListView.finishLoadingMore();

				// Newly loaded pages can contain missed calls, so they are marked read too.
				readMissCallHistory();
				updateTitle();
			}

			@Override
			public void onCallRecordLoadFailed(ErrorCode errorCode, String messageError) {
				// The error is reported even when the fragment is detached. Only the list
				// animation needs the fragment attached.
				mActivity.showProgressBar(false);
				mActivity.processMessageError(errorCode, messageError, true);

				if (!isAdded())
					return;

				mListView.finishLoadingMore();
			}
		}, s, limit);
	}

	private void loadNewCallRecordData(boolean showProcessBar) {
		if (showProcessBar) {
			mActivity.showProgressBar(true);
		}

		// The limit is raised to the current row count so a refresh does not shrink the list. With
		// a configured maximum of 20 and 45 rows shown, 45 records are requested starting from
		// cursor "0".
		int limit = getConfigMaxItem(mActivity.getApplicationContext());
		int currentCount = mAdapter.getCount();
		if (currentCount > limit) {
			limit = currentCount;
		}

		CallHistoryController.getInstance().loadNewCallRecords(new OnCallRecordLoadHandler() {

			@Override
			public void onCallRecordLoadDone(List<CallRecord> callRecords) {
				mActivity.showProgressBar(false);
				if (!isAdded())
					return;

				boolean hasMoreData = CallHistoryController.getInstance().hasMoreCallHistoryNeedToLoad();
				mListView.enableLoadMore(!mAdapter.isEditing() && hasMoreData);

				mAdapter.clear();
				mAdapter.addAll(new ArrayList<CallRecord>(CallHistoryController.getInstance().getCallHistoryList()));
				mAdapter.notifyDataSetChanged();

				// Ends the header animation started by pull-to-refresh.
				mListView.finishRefreshing();

				readMissCallHistory();
				updateTitle();
			}

			@Override
			public void onCallRecordLoadFailed(ErrorCode errorCode, String messageError) {
				mActivity.showProgressBar(false);
				mActivity.processMessageError(errorCode, messageError, true);

				if (!isAdded())
					return;

				mListView.finishRefreshing();
			}
		}, "0", limit);
	}

	/**
	 * A pull refreshes without the activity progress bar, since the list header shows progress,
	 * and a cancelled pull cancels the controller load.
	 */
	private OnRefreshListener onListViewRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh(Object bizContext) {
			// Start loading data
			loadNewCallRecordData(false);
		}

		@Override
		public void onRefreshAnimationEnd() {

		}

		@Override
		public void onCancelRefresh() {
			cancelLoadCallRecord();
		}

	};

	/**
	 * A pull-up loads the next page without the activity progress bar, and a cancelled pull
	 * cancels the controller load.
	 */
	private OnLoadMoreListener onListViewLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			loadMoreCallRecord(false);
		}

		@Override
		public void onCancelLoadMore() {
			cancelLoadCallRecord();
		}

	};

	/**
	 * Hides the progress bar only if it is showing, then cancels whatever load the controller has
	 * in flight.
	 */
	private void cancelLoadCallRecord() {
		if (mActivity.isShownProgressBar()) {
			mActivity.showProgressBar(false);
		}
		CallHistoryController.getInstance().cancelLoadCallRecords();
	}

	private void deleteRecords(final List<CallRecord> deletedItems) {
		// A null or empty selection returns at once, with no progress bar and no server call.
		if (deletedItems == null || deletedItems.isEmpty()) {
			return;
		}
		List<String> deleteIds = new ArrayList<String>();
		for (CallRecord record : deletedItems) {
			deleteIds.add(record.getId());
		}
		mActivity.showProgressBarFullScreen(true);
		CallHistoryController.getInstance().deleteRecords(new OnCallRecordDeleteRecordsHandler() {

			@Override
			public void onCallRecordDeleteSuccessful() {
				mActivity.showProgressBarFullScreen(false);
				// The call badge is updated even if the fragment has been detached, since it lives
				// on the activity.
				mActivity.updateCallBadgeNewNumber();

				if (!isAdded())
					return;

				// Rows are removed locally first. loadMoreCallRecord then runs from the last
				// remaining id, so the list is refilled from the controller's list, and editing
				// mode ends.
				mAdapter.removeAll(deletedItems);
				mAdapter.notifyDataSetChanged();

				loadMoreCallRecord(true);
				stopEditing();
			}

			@Override
			public void onCallRecordDeleteFailed(ErrorCode errorCode, String messageError) {
				// On failure the selection and editing mode are left as they were, so the user can
				// retry.
				mActivity.showProgressBarFullScreen(false);
				mActivity.processMessageError(errorCode, messageError, true);
			}
		}, deleteIds);
	}

	/**
	 * Sends the ids the controller lists as unread, and only when there is at least one. On
	 * success the rows are redrawn after ADAPTER_UPDATE_DELAY_TIME and the call badge is
	 * refreshed.
	 */
	private void readMissCallHistory() {
		ArrayList<String> callUnreadList = CallHistoryController.getInstance().getUnreadCallHistoryList();
		if (!callUnreadList.isEmpty()) {
			CallHistoryController.getInstance().readCallRecord(new OnCallReadMissedCallHandler() {

				@Override
				public void onCallReadMissedCallDone() {
					mAdapter.notifyDataSetChangedDelay(ADAPTER_UPDATE_DELAY_TIME);
					mActivity.updateCallBadgeNewNumber();
				}

				@Override
				public void onCallReadMissedCallFailed(ErrorCode errorCode, String messageError) {
					// Errors here pass false as the last argument, unlike load and delete
					// failures, which pass true.
					mActivity.processMessageError(errorCode, messageError, false);
				}
			}, callUnreadList);

		}
	}

	@Override
	public EditableListAdapter<CallRecord> getListAdapter() {
		return mAdapter;
	}

	@Override
	public OverScrollListView getListView() {
		return mListView;
	}

	@Override
	public SearchBarView getSearchBarView() {
		// No search in this screen
		return null;
	}

	@Override
	public View getSearchEmptyResultView() {
		// No search in this screen
		return null;
	}
	
	/**
	 * Looks the widget up in the fragment view, so it needs onCreateView to have run and the view
	 * not yet destroyed.
	 */
	@Override
	public CallWidgetView getAlternateCallWidget() {
		return (CallWidgetView)(getView().findViewById(R.id.callWidgetOnCallHistoryScreen));
	}

	@Override
	protected View getDeleteView() {
		return mDeleteBar;
	}

	@Override
	protected void showDeleteView() {
		ViewAnimationUtils.slideUpShow(mActivity, mDeleteBar);
	}

	@Override
	protected void hideDeleteView() {
		ViewAnimationUtils.slideDownHide(mActivity, mDeleteBar);
	}

	/**
	 * Besides returning the view, this shows the right header button labelled cancel and wires it
	 * to doCancel.
	 */
	@Override
	protected View getCancelView() {
		showRightButtonText(mActivity.getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCancel();
			}
		});
		return getRightButtonText();
	}

	/**
	 * Refresh and load-more are off during editing so the rows do not change under the checkboxes.
	 * On leaving, load-more returns only if the controller reports more data.
	 */
	@Override
	protected void onEditing(boolean isEditing) {
		if (isEditing) {
			mListView.enableRefreshing(false);
			mListView.enableLoadMore(false);
			// Reset always to unselect all list
			mDeleteBar.resetView();
			ViewUtils.makeViewVisibility(mDeleteBar);
		} else {
			mListView.enableRefreshing(true);
			mListView.enableLoadMore(CallHistoryController.getInstance().hasMoreCallHistoryNeedToLoad());
			// Dont need reset, always reset
			ViewUtils.makeViewGone(mDeleteBar);
		}
	}

	/**
	 * The base class hides the bottom bar while this screen is editing.
	 */
	@Override
	protected boolean hideBottomBarInEditingMode() {
		return true;
	}

	/**
	 * The checked rows the base class reports as not locked are deleted through the server call.
	 */
	@Override
	protected void onDeleteItems(ArrayList<CallRecord> listCheckedDataNotLock) {
		deleteRecords(listCheckedDataNotLock);
	}

	/**
	 * A non-empty filter text turns off refresh and load-more. Clearing it restores refresh, and
	 * restores load-more only outside editing with more data to load.
	 */
	@Override
	protected void onListViewFilterCompleteChanged(CharSequence s, int count) {
		super.onListViewFilterCompleteChanged(s, count);
		if (s != null && s.length() > 0) {
			// No refreshing or loading more while in filter mode
			mListView.enableRefreshing(false);
			mListView.enableLoadMore(false);
		} else {
			mListView.enableRefreshing(true);
			boolean hasMoreData = CallHistoryController.getInstance().hasMoreCallHistoryNeedToLoad();
			mListView.enableLoadMore(!mAdapter.isEditing() && hasMoreData);
		}
	}

	/**
	 * Each checkbox change re-evaluates whether any row is checked, to enable or disable the
	 * delete button.
	 */
	private EditableListAdapter.OnCheckItemChangeListener onCheckCallRecordChangeListener = new EditableListAdapter.OnCheckItemChangeListener() {

		@Override
		public void onCheckItemChanged(int position, boolean isChecked) {
			mDeleteBar.setEnabledActionButton(mAdapter.hasChecked());
		}
	};

	private SelectionBarView.OnSelectionBarListener onSelectionBarListener = new SelectionBarView.OnSelectionBarListener() {

		@Override
		public void onSelectAllClick(View v) {
			// Toggles the selection: when every row is checked, all are cleared, otherwise all are
			// checked. Then the rows and the delete button are updated.
			if (getListAdapter().isAllChecked()) {
				mAdapter.uncheckAll();
			} else {
				mAdapter.checkAll();
			}
			mAdapter.notifyDataSetChanged();
			mDeleteBar.setEnabledActionButton(mAdapter.hasChecked());
		}

		@Override
		public void onActionClick(View v) {
			doDeleteAction(false);
		}
	};

	private OnContactCommandClickListener mOnItemClick = new OnContactCommandClickListener() {

		@Override
		public void onCommandExecuted(CommandType type, Contact contact) {
			// Taps within 1000 of the last accepted one are dropped.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
				LogUtils.trace(TAG, "Prevent double click");
				return;
			}
			// The time is stored before the null and dialog checks, so an ignored tap still starts
			// a new window.
			mLastClickTime = SystemClock.elapsedRealtime();
			if (contact == null || mActivity.checkHasDialogShow()) {
				return;
			}
			boolean isInternalCall = true;
			if (type.equals(CommandType.CALL)) {
				// A contact with a non-empty id is called as an internal call. Otherwise it is an
				// external call by number.
				if (!TextUtils.isEmpty(contact.getId())) {
					isInternalCall = true;
					mActivity.makeCallWithDialogConfirmation(contact, isInternalCall);
				} else {
					isInternalCall = false;
					// check if number make a call in external call
					LocalContact outgoingLocalContact = ContactController.getInstance().checkNumberPhoneInLocalContact(contact.getNumber(), AppConfiguration.getInstance()
							.getDeviceLanguage(getActivity().getApplicationContext()).name());
					// A number found in local contacts is dialed as the converted contact. A
					// number not found is dialed as the raw number.
					if (outgoingLocalContact != null) {
						Contact contactConvert = mActivity.convertLocalContactToContact(outgoingLocalContact);
							mActivity.makeCallWithDialogConfirmation(contactConvert, isInternalCall);
					} else {
						mActivity.makeCallWithDialogConfirmation(contact.getNumber(), isInternalCall);
					}
				}
			} else if (type.equals(CommandType.CHAT)) {
				// Other command types do nothing.
				mActivity.openP2PChatRoomWithDialogConfirmation(contact);
			}
		}
	};

	@Override
	public void onReceivedPushMessage(PushItem pushItem) {
		// Only contact deletes and updates cause a redraw and title refresh. The adapter data is
		// not reloaded, and other push types are ignored.
		switch (pushItem.getType()) {
		case CONTACT_DELETE:
		case CONTACT_UPDATE:
			mAdapter.notifyDataSetChanged();
			updateTitle();
			break;

		default:
			break;
		}
	}

}
