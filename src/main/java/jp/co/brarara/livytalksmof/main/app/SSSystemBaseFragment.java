package jp.co.brarara.livytalksmof.main.app;

import jp.co.brarara.core.app.BaseFragment;

/**
 * Base fragment of the app's screens, shown in the fragment container of MainActivity.
 */
public class SSSystemBaseFragment extends BaseFragment {
}
