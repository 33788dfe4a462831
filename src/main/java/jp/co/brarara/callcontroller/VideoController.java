package jp.co.brarara.callcontroller;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Video Controller <br>
 * <br>
 * Preparing video calling
 */
class VideoController {

	/** Log tag */
	private static final String Tag = "VideoController (Stub)";

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Callback event listener.
	 */
	interface VideoCallbackListener {
		/**
		 * Called when an error occurs regarding video.
		 *
		 * @param result Error code
		 */
		void onVideoError(CallConstants.Result result);
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Get video resolution for the profile level.
	 *
	 * @return Video resolution
	 */
	static CallConstants.VideoResolution getResolution(int level) {
		// Every level maps to VGA here and the argument is not read, so callers get the same
		// resolution for any profile level.
		LogUtil.trace(Tag, "getResolution");
		return CallConstants.VideoResolution.VGA;
	}

	///////////////////////////////////////////////////////////////////////////
	private SurfaceView mLocalPreview;
	private SurfaceView mRemoteView;

	/**
	 * Constructor.
	 *
	 * @param context Application context
	 * @param listener Listener of media callbacks
	 */
	VideoController(Context context, VideoCallbackListener listener) {
		// Neither the context nor the listener is stored, so onVideoError is never raised from
		// this class.
		LogUtil.trace(Tag, "VideoController");
	}

	/**
	 * Cleanup video controller.
	 */
	void cleanup() {
		LogUtil.trace(Tag, "cleanup");
	}

	/**
	 * Get version.
	 *
	 * @return Version of the controller
	 */
	String getVersion() {
		// An empty string is returned, so callers must not expect a parsable version.
		String version = "";
		return version;
	}

	/**
	 * Set capability
	 */
	void setVideoCapability(String config) {
		LogUtil.trace(Tag, "setVideoCapability");
	}

	/**
	 * Initialize the video controller.
	 *
	 * @param conf Context
	 * @return Processing result
	 */
	CallConstants.Result initialize(Context conf) {
		LogUtil.trace(Tag, "initialize");
		// Always reports success without touching the context, so later calls cannot rely on any
		// setup having happened.
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Set of the active camera with ID.
	 *
	 * @param cameraId Camera id.
	 */
	CallConstants.Result setCamera(int cameraId) {
		LogUtil.trace(Tag, "setCamera");
		// The camera id is not kept; getCameraId still returns 0 afterwards.
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Check whether the method is idle or not.
	 *
	 * @return true if this module is idle
	 */
	boolean isIdle() {
		LogUtil.trace(Tag, "isIdle");
		// Always false, so a caller waiting for idle will never see it through this method.
		return false;
	}

	/**
	 * Always false, whatever setupVideoSession returned.
	 */
	boolean isSetuped() {
		return false;
	}

	/**
	 * Always false, even after startVideoSession reports success.
	 */
	boolean isRunning() {
		return false;
	}

	/**
	 * Get configuration.
	 *
	 * @return configuration string
	 */
	String getConfiguration() {
		LogUtil.trace(Tag, "getConfiguration");
		// Empty regardless of any earlier setConfiguration call.
		return "";
	}

	/**
	 * Setup the VideoSession.
	 *
	 * @param address Local address
	 * @param port Local port
	 * @param pt Payload type
	 *
	 *
	 * @return Processing result
	 */
	CallConstants.Result setupVideoSession(String address, short port,
											   byte pt, String config) {
		LogUtil.trace(Tag, "setupVideoSession");
		// Success is returned without binding the address or port, and the SDP config is ignored.
		return CallConstants.Result.SUCCESSFUL;
	}
	/**
	 * Start up the VideoSession.
	 *
	 * @param address  Remote address
	 * @param port Remote port
	 * @param pt Payload type
	 * @param config SDP string
	 * @param bandWidth Band width
	 * @return Processing result
	 */
	 CallConstants.Result startVideoSession(String address, short port, byte pt,
			String config, int bandWidth) {
		LogUtil.trace(Tag, "startVideoSession");
		// Success is returned without sending anything; bandwidth and payload type are not used.
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Stop the VideoSession.
	 */
	 void stopVideoSession() {
		LogUtil.trace(Tag, "stopVideoSession");
	}

	/**
	 * Set a view to preview local video.
	 *
	 * @param view View for preview
	 * @return Processing result
	 */
	 CallConstants.Result setLocalPreview(SurfaceView view) {
		LogUtil.trace(Tag, "setLocalPreview");
		// Only the reference is kept; null is accepted and later returned by getLocalPreview.
		mLocalPreview = view;
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Get view that is for local preview.
	 *
	 * @return View
	 */
	 SurfaceView getLocalPreview() {
		return mLocalPreview;
	}

	/**
	 * Set a view to preview remote video.
	 *
	 * @param view View for preview
	 * @return Processing result
	 */
	CallConstants.Result setRemoteView(SurfaceView view) {
		LogUtil.trace(Tag, "setRemoteView");
		// Only the reference is kept; null is accepted and later returned by getRemoteView.
		mRemoteView = view;
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Get view that is for remote preview.
	 *
	 * @return View
	 */
	 SurfaceView getRemoteView() {
		return mRemoteView;
	}

	/**
	 * Set of the default camera.
	 *
	 */
	 CallConstants.Result setDefaultCamera() {
		LogUtil.trace(Tag, "setDefaultCamera");
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Set of the active camera with direction.
	 *
	 * @param id Camera direction.
	 */
	 CallConstants.Result setCamera(CallConstants.CameraDirection id) {
		LogUtil.trace(Tag, "setCamera");
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Change the active camera.
	 *
	 */
	CallConstants.Result changeCamera(CallConstants.CameraDirection camDir) {
		LogUtil.trace(Tag, "changeCamera >>");
			// The requested direction is not applied; getCameraFacing keeps returning
			// FRONT_CAMERA.
			return CallConstants.Result.SUCCESSFUL;
	}

	CallConstants.Result setDirection(int direction) {
		LogUtil.trace(Tag, "setDirection");
		return CallConstants.Result.SUCCESSFUL;
	}

	CallConstants.Result setupVideoParameters(
											  CallConstants.VideoResolution resolution, int profileLevel, int bitrate, int framerate) {
		LogUtil.trace(Tag, "setupVideoParameters");
		return CallConstants.Result.SUCCESSFUL;
	}
	CallConstants.Result setConfiguration(String codec, String fmtp) {
		LogUtil.trace(Tag, "setConfiguration");
		return CallConstants.Result.SUCCESSFUL;
	}

	CallConstants.Result changeSource(CallConstants.VideoInputDevice source) {
		LogUtil.trace(Tag, "changeSource");
		return CallConstants.Result.SUCCESSFUL;
	}

	CallConstants.Result reopenCamera() {
		LogUtil.trace(Tag, "reopenCamera");
		return CallConstants.Result.SUCCESSFUL;
	}

	int getProfileLevelId() {
		LogUtil.trace(Tag, "getProfileLevelId");
		// Fixed at 4, independent of setupVideoParameters.
		return 4;
	}

	/**
	 * Get the active video source.
	 *
	 * @return Video source
	 */
	CallConstants.VideoInputDevice getVideoSource() {
		LogUtil.trace(Tag, "getVideoSource");
		return CallConstants.VideoInputDevice.CAMERA;
	}

	/**
	 * Get codec of the video session.
	 *
	 * @return Codec
	 */
	CallConstants.VideoCodecType getCodec() {
		LogUtil.trace(Tag, "getCodec");
		// MP4V is returned no matter what codec was configured.
		return CallConstants.VideoCodecType.MP4V;
	}

	/**
	 * Get resolution of the video session.
	 *
	 * @return Resolution
	 */
	CallConstants.VideoResolution getResolution() {
		LogUtil.trace(Tag, "getResolution");
		return CallConstants.VideoResolution.VGA;
	}


	/**
	 * Get codec has the specified name.
	 *
	 * @param codecName Codec name
	 * @return Codec
	 */
	CallConstants.VideoCodecType getCodec(String codecName) {
		// The name is ignored; any string, including an unknown one or null, yields MP4V.
		LogUtil.trace(Tag, "findCodec");
		return CallConstants.VideoCodecType.MP4V;
	}

	/**
	 * Get ID of camera that is specified now.
	 *
	 * @return Camera ID
	 */
	 int getCameraId() {
		LogUtil.trace(Tag, "getCameraId");
		return 0;
	}

	/**
	 * Get camera facing of camera that is specified now.
	 *
	 * @return Camera facing. (FRONT_CAMERA, BACK_CAMERA)
	 */
	 CallConstants.CameraDirection getCameraFacing() {
		LogUtil.trace(Tag, "getCameraFacing");
			// FRONT_CAMERA is returned even after setCamera or changeCamera with another
			// direction.
			return CallConstants.CameraDirection.FRONT_CAMERA;
	}

	/**
	 * 高精細画像設定を設定します。
	 * @param path 画像ファイルへのパス
	 */
	 CallConstants.Result setVideoImage(String path) {
		LogUtil.trace(Tag, "setVideoImage");
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * 高精細画像設定を設定します。
	 * @param drawableResourceId 設定する画像のリソースID
	 */
	 CallConstants.Result setVideoImage(int drawableResourceId) {
		LogUtil.trace(Tag, "setVideoImage");

		return CallConstants.Result.SUCCESSFUL;
	}

	CallConstants.Result setMediaDirection(int pEnableLocalView) {
		// The flag is not read and nothing changes.
		return CallConstants.Result.SUCCESSFUL;
	}

}
