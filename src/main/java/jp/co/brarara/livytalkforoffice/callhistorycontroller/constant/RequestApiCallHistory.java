/*
 * Relative endpoint paths for call history requests. Each path begins with /call_history/ and has
 * no host, so a base address must be put in front of it.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.constant;

public final class RequestApiCallHistory {
    //履歴機能に関連するAPIリクエスト用文字列定義
    public static final String API_GET_MISS_CALL_NUMBER = "/call_history/num_misscall";

    public static final String API_GET_LIST_CALL_HISTORY = "/call_history/get_list";
    public static final String API_CREATE_CALL_HISTORY = "/call_history/create";
    public static final String API_DELETE_CALL_HISTORY = "/call_history/delete";
    public static final String API_UPDATE_CALL_HISTORY = "/call_history/update_status";
    public static final String API_MARK_MISS_CALL = "/call_history/mark_read_misscall";

}
