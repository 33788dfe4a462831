/*
 * Callbacks through which the call controller reports preview, call state, controller state,
 * errors, authentication, audio recording and playback, and ICE results to its listener; all but
 * onChangePreview carry a Result giving the reason.
 */
package jp.co.brarara.callcontroller;

import android.view.SurfaceView;

import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.VideoInputDevice;

public interface ICallListener {

	/**
	 * Carries no Result, only the surface and the VideoInputDevice passed with it.
	 */
	public void onChangePreview(SurfaceView surfaceView, VideoInputDevice cameraId);

	public void onChangeCallState(CallState state, Result reason);

	public void onChangeCallControllerState(ControllerState state, Result reason);

	public void onError(Result errorReason);

	public void onCompleteAuthentication(LicenseState state, Result errorReason);

	public void onCompleteRecordingAudio(Result errorReason);

	public void onCompletePlayAudioFile(Result errorReason);

        // This callback is called when checking of ICE process is completed.
	public void onIceCompleted(MediaType mediaType, Result errorReason,
	                int componentType, int candidateType, String ipAddress, int port);		
}
