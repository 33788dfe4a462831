/*
 * NoBarFragment variant whose two overridden flags declare a bottom bar and no top bar.
 */
package jp.co.brarara.livytalksmof.main.ui;

public class BottomBarFragment extends NoBarFragment {

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasBottomBar() {
        return true;
    }
}
