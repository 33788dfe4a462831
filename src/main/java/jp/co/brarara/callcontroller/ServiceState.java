package jp.co.brarara.callcontroller;

/**
 * CallControllerService の内部状態。
 * 
 * 注意) このクラスは変更しないこと！
 *
 */
enum ServiceState {
	SERVICE_DOWN,		// サービスダウン中
	NETWORK_DOWN,		// ネットワークダウン中
	AUTHENTICATING_AT_INITIALIZATION,	// ライセンサーサーバに登録中
	CONFIGURING,		// SUPREE開始設定中
	REGISTRATION_FAILED, // 登録失敗中
	
	READY,		// SFAE Ready 受信待ち可能
	STOPPING,			// 再接続のためのSUPREE停止中
	FORCE_STOPPING,		// 停止要求のためのSUPREE停止中
	STOPPING_TO_CLEANUP, // SUPREE停止後のクリーナップ処理中
	STOPPED,			// SUPREE停止
	AUTHENTICATING_AT_CALL, // コール開始前の認証中
	
	CALLING,			// コール中 (発信)
	CALLING_RINGBACK,	// コール中(呼び出し中) (発信)
	RINGING,			// 着信中
	ANSWERING_ATENDANT,	// 応答中
	ANSWERING_RECORDING,// ANSWERING_ATENDANTとONCALLの間の遷移状態
	ANSWERING_END,		// ONCALL 以外への遷移待ち中
	ONCALL,				// 接続中
	IN3GCALL,			// 3G接続中
	ONCALL_RECORDING,	// 通話中録音中
	DISCONNECTING,		// 切断中
	DISCONNECTED,			// 切断された (切断完了)
	AUTHENTICATING_USER	// ユーザー認証中
	;
	
	/**
	 * 状態値を取得するメソッド
	 * 
	 * @return 状態値
	 */
	final int toValue() {
		// The value is the ordinal, so adding, removing or reordering constants changes every
		// value returned here.
		return ordinal();
	}

}
