/*
 * Lets the user pick one tenant, as a Group, from the tenant list cached in ContactController, and
 * hands the choice to the OnGroupClickListener given to newInstance. onCreate builds the adapter
 * from the cached list and starts a network load only when that list is empty. The load's success
 * callback refreshes the adapter. Tapping a row passes the Group to the listener and pops this
 * fragment off the back stack. onDestroy cancels any pending load and clears the cache.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.contact.adapter.TenantSelectingAdapter;
import jp.co.brarara.livytalksmof.contact.listener.OnGroupClickListener;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class TenantSelectingFragment extends TopBarFragment {

    /**
     * Tag of fragment.
     */
    public static final String BACK_STACK_TAG = TenantSelectingFragment.class.getSimpleName();

    // ==================================================
    // Variables
    // ==================================================

    /**
     * The instance of {@link MainActivity}.
     */
    private MainActivity mActivity;

    /**
     * The instance of {@link TenantSelectingAdapter}.
     */
    private TenantSelectingAdapter mTenantAdapter;

    /**
     * The instance of {@link OnGroupClickListener}.
     */
    private OnGroupClickListener mListener;

    // ==================================================
    // FragmentLife Cycle
    // ==================================================

    public static TenantSelectingFragment newInstance(OnGroupClickListener listener) {

        TenantSelectingFragment fragment = new TenantSelectingFragment();
        // The listener is kept in a plain field through setOnGroupClickListener; the Bundle set
        // below is empty.
        fragment.setOnGroupClickListener(listener);
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        // The adapter is created once, from whatever getTenantList() returns at this moment.
        // Later, onSuccess only calls notifyDataSetChanged and never passes the adapter a new
        // list.
        mTenantAdapter = new TenantSelectingAdapter(mActivity, ContactController.getInstance().getTenantList());

        // A non-empty cached list is reused as is; the network is hit only when nothing is cached.
        if (mTenantAdapter.isEmpty()) {
            // Retrieve tenant.
            retrieveTenantList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tenant_selecting_fragment, container, false);
        View tvEmpty = rootView.findViewById(R.id.tvEmpty);
        ListView tenantListView = (ListView) rootView.findViewById(R.id.lvTenant);
        // The list is always shown and tvEmpty always hidden, whatever the item count. An empty
        // result therefore appears as an empty list, not as the empty-text view.
        ViewUtils.makeViewVisibility(tenantListView);
        ViewUtils.makeViewGone(tvEmpty);
        tenantListView.setAdapter(mTenantAdapter);
        tenantListView.setOnItemClickListener(onItemClick);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, so it comes back when the user returns from another
        // screen.
        showTitle(mActivity.getString(R.string.tenant_group_filter_title));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load is cancelled and the cache cleared when the screen is destroyed, so the next
        // creation fetches the list again.
        ContactController.getInstance().cancelLoadTenantList();
        ContactController.getInstance().clearTenantList();
    }

    //==================================================
    // Private methods
    //==================================================

    /**
     * Set listener.
     */
    private void setOnGroupClickListener(OnGroupClickListener listener) {
        mListener = listener;
    }

    /**
     * Retrieve tenant list.
     */
    private void retrieveTenantList() {

        // The progress bar is turned on before the request. Both callbacks turn it off, whichever
        // way the load ends.
        mActivity.showProgressBar(true);
        ContactController.getInstance().loadTenantList(new OnContactListener() {
            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBar(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }

            @Override
            public void onSuccess() {
                mActivity.showProgressBar(false);
                // The callback can arrive after the fragment is detached; in that case the adapter
                // is not notified.
                if (isAdded() && mTenantAdapter != null) {
                    mTenantAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Notify item tenant selected.
     */
    private void notifySelectGroup(Group selectedTenant) {

        // A null item is ignored, and the screen stays open.
        if (selectedTenant != null) {
            // The listener is optional. Without one, the screen still closes after a selection.
            if (mListener != null) {
                mListener.onGroupSelected(selectedTenant);
            }
            // Pops by BACK_STACK_TAG, the simple class name, so the fragment must have been added
            // to the back stack under that same tag.
            mActivity.popBackFragment(BACK_STACK_TAG);
        }
    }

    // ==================================================
    // Listeners
    // ==================================================

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        // getItemAtPosition returns the adapter's item for the tapped row. The cast below assumes
        // TenantSelectingAdapter holds Group objects.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Notify the selected tenant and close this screen.
            notifySelectGroup((Group) parent.getItemAtPosition(position));
        }
    };
}
