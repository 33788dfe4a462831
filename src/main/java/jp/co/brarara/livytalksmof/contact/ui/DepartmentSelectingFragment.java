/*
 * Shows the departments under one group, or the top level when no group is given, and hands the
 * department the user picks to a listener before popping itself off the back stack. onCreate reads
 * the group from the arguments and takes the cached list for that parent id from
 * ContactController. If that list is empty it starts a remote load, whose success callback reads
 * the controller's list again into the adapter. Tapping a row or the header selects a group, while
 * a row's arrow button opens a nested instance for that group with the same listener, so the
 * choice reaches the first caller.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.contact.adapter.DepartmentSelectingAdapter;
import jp.co.brarara.livytalksmof.contact.listener.OnGroupClickListener;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class DepartmentSelectingFragment extends TopBarFragment {
	/**
	 * Passed to popBackFragment both after a selection and on cancel.
	 */
	public static final String BACK_STACK_TAG = DepartmentSelectingFragment.class.getSimpleName();

	private DepartmentSelectingAdapter mDepartmentAdapter;
	private Group mSelectedGroup;
	private TextView mTvListHeader;
	private OnGroupClickListener mListener;
	private MainActivity mActivity;

	private OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter item is cast to Group, and notifySelectGroup ignores a null item.
			notifySelectGroup((Group) parent.getItemAtPosition(position));
		}
	};

	private OnClickListener mHeaderClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is set in showListHeader: either the selected group or a group built from
			// the organization.
			notifySelectGroup((Group) v.getTag());
		}
	};

	private OnClickListener mArrowButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Group group = (Group) v.getTag();
			// A null tag does nothing; otherwise the same listener is passed down, so a pick made
			// deeper still reaches the original caller.
			if (group != null) {
				mActivity.showDepartmentSelectingFragment(mListener, group);
			}
		}
	};

	/**
	 * @param listener
	 *            listener
	 * @param group
	 *            Department Group
	 * @return the Department Selecting fragment instance
	 */
	public static DepartmentSelectingFragment newInstance(OnGroupClickListener listener, Group group) {
		DepartmentSelectingFragment fragment = new DepartmentSelectingFragment();
		// The listener is kept only in a field, not in the bundle, so only instances built here
		// have one.
		fragment.setOnGroupClickListener(listener);
		Bundle bundle = new Bundle();
		// onCreate reads the group back with this same key.
		bundle.putParcelable("BUNDLE_KEY_GROUP_OBJ", group);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		mSelectedGroup = (Group) getArgumentsParcelable("BUNDLE_KEY_GROUP_OBJ");
		// No group means the top level, which is looked up with an empty parent id.
		String parent = (mSelectedGroup != null) ? mSelectedGroup.getId() : "";
		List<Group> listData = ContactController.getInstance().getDepartmentList(parent);
		if (listData == null) {
			// A null list becomes an empty one, so the adapter gets a non-null list and the
			// emptiness check below still runs.
			listData = new ArrayList<Group>();
		}

		if (listData.isEmpty()) {
			// This runs before the adapter exists, which is why the success callback checks that
			// mDepartmentAdapter is non-null.
			retrieveDepartmentList();
		}
		mDepartmentAdapter = new DepartmentSelectingAdapter(mActivity, listData);
		mDepartmentAdapter.setOnArrowButtonClick(mArrowButtonClick);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.department_selecting_fragment, container, false);
		OverScrollListView lvDepartment = (OverScrollListView) rootView.findViewById(R.id.lvDepartment);
		View tvEmpty = rootView.findViewById(R.id.tvEmpty);
		mTvListHeader = (TextView) rootView.findViewById(R.id.tvListHeader);

		// The list is always shown and the empty text hidden, whatever the data.
		ViewUtils.makeViewVisibility(lvDepartment);
		ViewUtils.makeViewGone(tvEmpty);

		lvDepartment.setAdapter(mDepartmentAdapter);
		lvDepartment.setOnItemClickListener(onItemClick);

		showListHeader();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// addCancelAction adds a button only on nested screens, those with a group.
		addCancelAction();
		showTitle(mActivity.getString(R.string.fragment_group_filter_title));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping cancels any pending department load, so a leaving screen gets no late callback
		// for it, and hides the progress bar that the load showed.
		ContactController.getInstance().cancelLoadDepartmentList();
		mActivity.showProgressBar(false);
	}

	private void setOnGroupClickListener(OnGroupClickListener listener) {
		this.mListener = listener;
	}

	private void addCancelAction() {
		if (mSelectedGroup != null) {
			showRightButtonText(mActivity.getString(R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.popBackFragment(BACK_STACK_TAG);
				}
			});
		}
	}

	/**
	 * Display data for header
	 */
	private void showListHeader() {
		Group tempGroup = mSelectedGroup;
		// With no selected group, the header shows the organization name, and tapping it selects
		// the organization as a group.
		if (mSelectedGroup == null) {
			String orgId = LoginController.getInstance().getOrganizationId(mActivity.getApplicationContext());
			String orgName = LoginController.getInstance().getOrganizationName(mActivity.getApplicationContext());
			tempGroup = new Group("", orgId, orgName);
		}
		mTvListHeader.setText(tempGroup.getName());
		ViewUtils.makeViewVisibility(mTvListHeader);
		mTvListHeader.setTag(tempGroup);
		mTvListHeader.setOnClickListener(mHeaderClick);
	}

	private void retrieveDepartmentList() {
		// Both callbacks and onStop turn the progress bar off again.
		mActivity.showProgressBar(true);
		String organizationId = LoginController.getInstance().getOrganizationId(mActivity.getApplicationContext());

		ContactController.getInstance().loadDepartmentList(
				new OnContactListener() {

					@Override
					public void onFailure(ErrorCode errCode, String message) {
						mActivity.showProgressBar(false);
						mActivity.processMessageError(errCode, message, true);
					}

					@Override
					public void onSuccess() {
						mActivity.showProgressBar(false);
						// The callback can arrive after the fragment has been removed, so the
						// adapter is touched only while the fragment is added. It re-reads the
						// list for the same parent id that onCreate used.
						if (isAdded() && (mDepartmentAdapter != null)) {
							String parent = (mSelectedGroup != null) ? mSelectedGroup.getId() : "";
							mDepartmentAdapter.setData(ContactController.getInstance().getDepartmentList(parent));
							mDepartmentAdapter.notifyDataSetChanged();
						}
					}
				}, organizationId);
	}

	private void notifySelectGroup(Group group) {
		// A null group does nothing: no listener call and no pop. Otherwise the listener is told
		// first, then the screen closes.
		if (group != null) {
			if (mListener != null) {
				mListener.onGroupSelected(group);
			}
			mActivity.popBackFragment(BACK_STACK_TAG);
		}
	}
}
