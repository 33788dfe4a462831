package jp.co.brarara.callcontroller;

/**
 * Events from CallService to each CallController, sent by CallNotifier. Integer states and
 * reasons are the ordinals of the CallConstants enums.
 */
interface IPCCallListener {
	void onChangeCallControllerState(int state, int reason);
	void onChangeCallState(int state, int reason);
	void onCompletePlayAudioFile(int reason);
	void onCompleteRecordingAudio(int reason);
	void onCompleteAuthentication(int state, int reason);
	void onError(int reason);
}
