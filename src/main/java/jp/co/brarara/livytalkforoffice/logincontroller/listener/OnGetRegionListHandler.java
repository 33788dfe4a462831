package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.item.Region;

/**
 * An interface of the event handle for action get region list.
 */
public interface OnGetRegionListHandler {

    /**
     * On get region list
     *
     * @param regionList is list region
     */
    public void onGetRegionList(ArrayList<Region> regionList);

    /**
     * On get region list failed.
     *
     * @param error   the code of error
     * @param message the message of error
     */
    public void onGetRegionListFailed(ErrorCode error, String message);
}
