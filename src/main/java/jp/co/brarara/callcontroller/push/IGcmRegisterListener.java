package jp.co.brarara.callcontroller.push;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * GCM受信インタフェース.
 */
public interface IGcmRegisterListener {
    /**
     * GCMにサーバ接続して登録IDを取得する.
     *
     * @param registrationId 登録ID
     */
    void onPushRegisterSuccess(String registrationId);

    /**
     * GCMにサーバ接続して登録IDの取得に失敗したことを通知する.
     *
     * @param errorCode HTTPのエラーコード
     * @param errMessage エラーメッセージ
     */
    void onPushRegisterFailed(ErrorCode errorCode, String errMessage);
}
