/*
 * Declares both navigation bars present by default and forwards show, hide, lock and unlock
 * requests to the NavigationBarManager returned by getNavigationBarManager. Each request is a
 * silent no-op when that returns null.
 */
package jp.co.brarara.livytalksmof.main.ui;

/**
 * 
 * Fragment that shows, hides and locks the navigation bars through the
 * {@link NavigationBarManager}
 * 
 */
public class NavigationBarFragment extends TopBarFragment {
    /**
     * Defaults that subclasses may override; EditableListFragment makes the bottom bar answer
     * false while editing when asked to hide it.
     */
    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean hasBottomBar() {
        return true;
    }

    protected void showBottomBar() {
        // The manager is fetched again on every call rather than cached, so each call uses
        // whichever manager is available at that moment.
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            manager.showBottomBar();
        }
    }

    protected void hideBottomBar() {
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            manager.hideBottomBar();
        }
    }

    protected void showTopBar() {
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            manager.showTopBar();
        }
    }

    protected void hideTopBar() {
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            manager.hideTopBar();
        }
    }

    /**
     * Lock bottom bar
     */
    public void lockBottomBar() {
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            manager.lockBottomBar();
        }
    }

    /**
     * Unlock bottom bar
     */
    public void unlockBottomBar() {
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            manager.unlockBottomBar();
        }
    }

    /**
     * Lock top bar
     */
    public void lockTopBar() {
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            manager.lockTopBar();
        }
    }

    /**
     * Unlock top bar
     */
    public void unlockTopBar() {
        NavigationBarManager manager = getNavigationBarManager();
        if (manager != null) {
            manager.unlockTopBar();
        }
    }
}
