/*
 * Lets the user pick a server region before logging in: a spinner lists the regions passed in the
 * arguments, and choosing one points the app's server at that region's API URL. Continue shows the
 * progress overlay and logs in with the user ID and password stored in the same arguments, while
 * Back pops the back stack.
 */
package jp.co.brarara.livytalksmof.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.logincontroller.item.Region;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;

public class LoginRegionFragment extends LoginBaseFragment implements AdapterView.OnItemSelectedListener {
    public static String FRAGMENT_TAG = "LOGIN_REGION_FRAGMENT";
    private static String BUNDLE_KEY_USERNAME = "BUNDLE_KEY_USERNAME";
    private static String BUNDLE_KEY_PASSWORD = "BUNDLE_KEY_PASSWORD";
    private static String BUNDLE_KEY_REGION_LIST = "BUNDLE_KEY_REGION_LIST";

    private MainActivity mActivity;

    /**
     * Packs the credentials and region list into the arguments bundle, so they come back after the
     * fragment is recreated.
     */
    public static LoginRegionFragment newInstance(String userId, String password, ArrayList<Region> regionList) {
        LoginRegionFragment frag = new LoginRegionFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_USERNAME, userId);
        args.putString(BUNDLE_KEY_PASSWORD, password);
        args.putParcelableArrayList(BUNDLE_KEY_REGION_LIST, regionList);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_region_fragment, container, false);
        Button btnBack = (Button) view.findViewById(R.id.btnBack);
        Button btnContinuesLogin = (Button) view.findViewById(R.id.btnContinuesLogin);
        Spinner spRegion = (Spinner) view.findViewById(R.id.spRegion);

        spRegion.setOnItemSelectedListener(this);
        // The listener is set before the adapter; since Spinner also reports its initial
        // selection, the first region's server is initialized without any user action.
        spRegion.setAdapter(new ArrayAdapter<Region>(getActivity(), R.layout.spinner_item, getRegionList()));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        btnContinuesLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credentials are read from the arguments at click time rather than from any
                // field, so they stay the ones given to newInstance.
                mActivity.showProgressBarFullScreen(true);
                String userId = getArgumentsString(BUNDLE_KEY_USERNAME);
                String password = getArgumentsString(BUNDLE_KEY_PASSWORD);
                login(userId, password, true);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isRestoredFromBackStack()) {
            getRegionList();
        }
    }


    /**
     * Returns the list stored in the arguments, or a new empty list when the arguments or the list
     * are missing, so the adapter never receives null.
     */
    private ArrayList<Region> getRegionList() {
        ArrayList<Region> regionList;
        if (getArguments() != null) {
            regionList = getArguments().getParcelableArrayList(BUNDLE_KEY_REGION_LIST);
            if (regionList != null) {
                return regionList;
            }
        }
        regionList = new ArrayList<Region>();
        return regionList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item at the selected position is the Region from the adapter; when one is present,
        // its API URL becomes the app's server.
        Region region = (Region) parent.getItemAtPosition(position);
        if (region != null) {
            LogUtils.info(TAG, "Selected region is " + region.getRegionName() + " (" + region.getApiServerUrl() + ")");
            mActivity.getApp().initServer(region.getApiServerUrl());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
