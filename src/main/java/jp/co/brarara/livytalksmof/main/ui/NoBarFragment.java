package jp.co.brarara.livytalksmof.main.ui;

/**
 * Fragment layout variant that shows neither navigation bar. Subclasses say which bars they want
 * through hasTopBar and hasBottomBar; the bars are set each time the fragment resumes.
 */
public class NoBarFragment extends BundleFragment {

    /**
     * Defaults to false, so the top bar is hidden unless a subclass overrides this; read on every
     * resume.
     */
    protected boolean hasTopBar() {
        return false;
    }

    protected boolean hasBottomBar() {
        return false;
    }

    /**
     * @return the bar manager of the hosting MainActivity, or null outside it
     */
    protected NavigationBarManager getNavigationBarManager() {
        // Null under any other activity, and onResume then leaves the bars and buttons as they
        // are.
        return getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getNavigationBarManager() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            // The buttons of the screen before go; TopBarFragment shows a button only while it is
            // hidden, and each screen shows its own after this (the back button follows the back
            // stack in MainActivity).
            manager.hideLeftButton();
            manager.hideLeftButtonText();
            manager.hideRightButton();
            manager.hideRightButtonText();
            manager.hideRightExtraButton();
            // Set after the buttons are cleared, so a screen shows a bar without the previous
            // screen's buttons.
            if (hasTopBar()) {
                manager.showTopBar();
            } else {
                manager.hideTopBar();
            }
            if (hasBottomBar()) {
                manager.showBottomBar();
            } else {
                manager.hideBottomBar();
            }
        }
    }
}
