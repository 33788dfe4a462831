package jp.co.brarara.callcontroller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * The class to control call..
 * <p>
 * Other apps such as PhoneActivity of Android OS, do the call-control by using this class.
 * By using methods in this library, the app makes a call.
 * </p>
 */
public class CallController {
/*----------------------------------------------------------------------------*
 *  constants
 *----------------------------------------------------------------------------*/
    // Constants
    public static final int MaxTelephoneNumberDigits = 32;

    // private Constants
    private static final String Tag = "CallController";
    private static final String SCHEME = "callcontroller";
    /**
     * Returned by getErrorStringResource when the service cannot be reached again.
     */
    private static final int ErrorUnexpected = R.string.error_callcontroller_unexpected;
    /**
     * Bounds used to pick the downsampling factor for still images.
     */
    private static final int MaxVideoWidth = 640;
    private static final int MaxVideoHeight = 480;
/*----------------------------------------------------------------------------*
 *  embedded classes
 *----------------------------------------------------------------------------*/
    private enum NotifyId {
        /**
         * The order of these constants defines the Message.what values. New ids belong before the
         * trailing semicolon, and any change is internal to this class.
         */
        IdChangeCallControllerState,
        IdChangeCallState,
        IdCompletePlayAudioFile,
        IdCompleteRecordingAudio,
        IdCompleteAuthentication,
        IdChangePreview,
        IdError,
        IdMediaUnregistered,
        IdIceCompleted,
        IdPrepareVideo,
        IdStartVideo,
        IdStopVideo,
        ;

        /**
         * Maps a Message.what value back to an id. Out-of-range values become IdError, so an
         * unknown message is delivered to listeners as an error.
         */
        public static NotifyId valueOf(int index) {
            NotifyId[] values = NotifyId.values();
            return (0 <= index && index < values.length)? values[index] : IdError;
        }

        /**
         * The ordinal is the wire value inside Message.what. Reordering the constants is harmless
         * only because both sides are in this class.
         */
        public int toValue() {
            return this.ordinal();
        }
    }

    /**
     * Receives media callbacks from the service on binder threads. Anything that touches the video
     * engine is only queued through mCallListener, and decisions that must be answered
     * synchronously, such as the port and codec acceptance, are made here.
     */
    private class MediaListener extends IPCMediaListener.Stub {
        private static final String Tag = "MediaListener(Stub)";

        /**
         * onStopMedia
         */
        @Override
        public void onStopMedia(int sid, int mediaType) throws RemoteException {
            LogUtil.trace(Tag, "onStopMedia >>");
            // Without a video engine there is no session to stop, and nothing is queued.
            if (mVideoEngine == null) {
                LogUtil.info(Tag, "No video");
            } else {
                mCallListener.postStopVideo();
            }
        }

        /**
         * onStartMedia
         */
        @Override
        public boolean onStartMedia(int sid, IPCEncodingInfo info, String remoteAddress, int remotePort, int direction)
            throws RemoteException {

            LogUtil.trace(Tag, "onStartMedia >> (address=" +remoteAddress+ " port=" +remotePort+ " dir=" +direction+ " pt=" +info.defaultPayloadType);
            boolean result = false;
            // The start is queued, so true means accepted, not started. A failure later
            // disconnects the call from the handler.
            if (mVideoEngine == null) {
                LogUtil.info(Tag, "No video");
            } else {
                mCallListener.postStartVideo(info, remoteAddress, remotePort, direction);
                result = true;
                LogUtil.trace(Tag, "onStartMedia <<");
            }

            return result;
        }

        /**
         * onPrepareMedia
         * @param info : 
         * @param remotePort : 
         * @return
         * @throws RemoteException
         */
        @Override
        public boolean onPrepareMedia(int sid, IPCEncodingInfo[] info, int[] remotePort) throws RemoteException {
            LogUtil.trace(Tag, "onPrepareMedia >>");

            // print log.
            if (Configurations.LogTrace) {
                StringBuffer sb = new StringBuffer();
                for (int n = 0; n < info.length; ++n) {
                    sb.append("[").append(n).append("]")
                        .append(" bw=").append(info[n].bandwidth)
                        .append(" cr=").append(info[n].clockRate)
                        .append(" pt=").append(info[n].defaultPayloadType)
                        .append(" enc=").append(info[n].encodingName)
                        .append(" par=").append(info[n].encodingParam)
                        .append(" fmt=").append(info[n].formatParam)
                        .append(" fr=").append(info[n].frameRate)
                        .append(" mt=").append(info[n].mediaType)
                        .append(" p=").append(info[n].ptime)
                    ;
                    LogUtil.trace(Tag, sb.toString());
                }
            }

            // The result goes back to the service. True means the offer is accepted, or that the
            // media is not video and needs nothing from this side. False means video was asked for
            // but cannot be set up.
            boolean result = true;
            // Bit 2 of mediaType marks video. Only the first entry is checked, and only the first
            // entry is used later by IdPrepareVideo.
            if ((info[0].mediaType & 2) == 0) {
                // not video.
                LogUtil.trace(Tag, "onPrepareMedia << (media=" +info[0].mediaType+ ")");
            } else if (mLocalAddress == null || mVideoEngine == null) {
                LogUtil.error(Tag, "Video is not available : engine=" +String.valueOf(mVideoEngine)+ " address=" +mLocalAddress);
                result = false;
                LogUtil.trace(Tag, "onPrepareMedia <<");
            } else {
                if (1 < info.length) {
                    LogUtil.info(Tag, "Multiple video codecs are required.");
                }
                // remotePort is an out-parameter. The service reads element 0 after this method
                // returns, so the port must be chosen here, synchronously, before the asynchronous
                // video setup runs.
                remotePort[0] = Capabilities.generateDynamicMediaPort();
                // The engine setup happens later on the handler thread. This call only queues it,
                // so the return value here cannot reflect whether that setup later succeeds.
                mCallListener.postPrepareVideo(info, remotePort[0]);
                LogUtil.trace(Tag, "onPrepareMedia << (" +remotePort[0]+ ")");

                // A negative port means no dynamic port could be allocated. The prepare message
                // has already been queued, so that handler still runs with the negative value.
                if (remotePort[0] < 0) {
                    result = false;
                }
            }

            return result;
        }

        /**
         * onOfferedMedia
         * @param info : 
         * @return
         * @throws RemoteException
         */
        @Override
        public boolean onOfferedMedia(int sid, IPCEncodingInfo info) throws RemoteException {
            LogUtil.trace(Tag, "onOfferedMedia");

            boolean result = true;
            // Without a video engine every offer is accepted. With an engine, a video offer whose
            // codec the engine does not know is refused.
            if (mVideoEngine == null) {
                LogUtil.info(Tag, "No video");
            } else if ((info.mediaType & 2) != 0) {
                // video.
                CallConstants.VideoCodecType codec = mVideoEngine.getCodec(info.encodingName);
                if (codec == CallConstants.VideoCodecType.OTHER_CODEC) {
                    result = false;
                }
            }

            return result;
        }

        /**
         * onUnregistered
         */
        @Override
        public void onUnregistered() throws RemoteException {
            LogUtil.trace(Tag, "onUnregistered");
            mCallListener.postMediaUnregistered();
        }

        /**
         * subscribes notification.
         * @hide
         */
        @Override
        public int stillAlive() throws RemoteException {
            // Constant reply the service can use to check that this client process still answers.
            return 1;
        }

        /**
         * Callback : taking the result of ice negotiation and notify it to registered apps.
         * @param mediaType : 
         * @param componentType
         * @param candidateType
         * @param address
         * @param port
         * @throws RemoteException
         */
        @Override
        public void onIceCompleted(int mediaType, int reason, int componentType, int candidateType, String address, int port) throws RemoteException {
            LogUtil.trace(Tag, "onIceCompleted ("
                    + CallConstants.MediaType.valueOf(mediaType).name()
                    + ", Reason = " + CallConstants.Result.valueOf(reason).name()
                    + ", componentType = " + componentType
                    + ", candidateType = " + candidateType
                    + ", address = " + address
                    + ", port = " + port
                    + ")");
            mCallListener.postIceCompleted(mediaType, reason, componentType, candidateType, address, port);
        }
    }

    /**
     * Call callbacks from the service, and the queue that carries them and the media events to the
     * listener thread. All app-visible callbacks run in handleMessage.
     */
    private class CallListener extends IPCCallListener.Stub {
        private static final String Tag = "CallListener(Stub)";
        private static final String InfoTag = "info";
        private static final String MediaTypeTag = "MediaType";
        private static final String ReasonTag = "Reason";
        private static final String CandidateTag = "Candidate";
        private static final String ComponentTag = "Component";
        private static final String AddressTag = "Address";
        private static final String PortTag = "Port";
        private final Object mListenerLock = new Object();
        private Handler mHandler = new ListenerHandler(this);
        private List<ICallListener> mLocalListenerList = new ArrayList<>();

        /**
         * CallListener
         */
        CallListener() {
            super();
        }

        /**
         * addCallListener
         * @param listener : 
         */
        void addCallListener(ICallListener listener) {
            synchronized (mListenerLock) {
                mLocalListenerList.add(listener);
            }
        }

        /**
         * removeCallListener
         * @param listener : 
         */
        void removeCallListener(ICallListener listener) {
            synchronized (mListenerLock) {
                mLocalListenerList.remove(listener);
            }
        }

        /**
         * get CallListeners
         * @return : 
         */
        int getCallListeners() {
            synchronized (mListenerLock) {
                // The list is created at construction and never set to null, so this reports its
                // size.
                return mLocalListenerList== null? 0 : mLocalListenerList.size();
            }
        }

        /**
         * get ICallListener with index.
         * @param index : 
         * @return : 
         */
        ICallListener getCallListener(int index) {
            synchronized (mListenerLock) {
                // An out-of-range index throws IndexOutOfBoundsException to the caller.
                return mLocalListenerList.get(index);
            }
        }

        /**
         * setMediaDirection
         * @param direction : 
         * @return
         */
        private Result setMediaDirection(int direction) {
            LogUtil.trace(Tag, "setMediaDirection (" +direction+ ")");
            // Called only from IdStartVideo, after the engine session has started.
            return mVideoEngine.setDirection(direction);
        }

        /**
         * handleMessage
         * @param msg : 
         * @return
         */
        boolean handleMessage(Message msg) {
            LogUtil.trace(Tag, "handleMessage >>");
            boolean result = true;
            try {
                // The lock is held for the whole dispatch, including the calls into listeners. A
                // listener that adds or removes listeners from inside a callback changes the list
                // while it is being iterated. The exception that follows lands in the outer catch
                // and ends this dispatch.
                synchronized (mListenerLock) {
                    // With no listener registered, every message is dropped, including the video
                    // prepare, start and stop steps. Media handling therefore depends on at least
                    // one call listener being added.
                    if (mLocalListenerList == null || mLocalListenerList.size() == 0) {
                        LogUtil.trace(Tag, "No listener : " +msg.what);
                        result = false;
                    } else {
                        // msg.what holds a NotifyId ordinal. Unknown values map to IdError through
                        // NotifyId.valueOf, so they reach listeners as onError rather than the
                        // default branch.
                        switch (NotifyId.valueOf(msg.what)) {
                        case IdChangeCallControllerState: {
                            CallConstants.Result reason = CallConstants.Result.valueOf(msg.arg1);
                            // Only a successful controller state change registers this client's
                            // name for pending notifications. A failing reason leaves that setting
                            // alone.
                            if (reason == CallConstants.Result.SUCCESSFUL) {
                                setActive(true);
                            }

                            for (ICallListener il : mLocalListenerList) {
                                try {
                                    il.onChangeCallControllerState(
                                            CallConstants.ControllerState.valueOf(msg.arg2),
                                            reason
                                            );
                                } catch (RuntimeException e) {
                                    LogUtil.error(Tag, e);
                                }
                            }
                            break;}

                        case IdChangeCallState: {
                            CallConstants.CallState state = CallConstants.CallState.valueOf(msg.arg2);
                            switch (state) {
                            // On connection, the source and camera the app asked for while not
                            // connected are applied now. Until this point they were only stored in
                            // mRequiredVideoSource and mRequiredCameraDirection.
                            case CONNECTED:
                                if (mVideoEngine != null) {
                                    if (mRequiredVideoSource != mVideoEngine.getVideoSource()) {
                                        Result ret = mVideoEngine.changeSource(mRequiredVideoSource);
                                        if (ret != CallConstants.Result.SUCCESSFUL) {
                                            mCallListener.postError(ret);
                                        } else {
                                            // The camera direction is applied only after the
                                            // source switch succeeded, so a failed switch never
                                            // leaves a camera opened toward the new direction.
                                            mVideoEngine.changeCamera(mRequiredCameraDirection);
                                        }
                                    } else {
                                        // changeSource() is not required.
                                        if (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA) {
                                            if (mRequiredCameraDirection != mVideoEngine.getCameraFacing()) {
                                                // changeSource() is not occured then
                                                // cameradirection of real is not changed.
                                                if (!mVideoEngine.isSetuped()) {
                                                    Result ret = mVideoEngine.changeCamera(mRequiredCameraDirection);
                                                    if (ret != CallConstants.Result.SUCCESSFUL) {
                                                        mCallListener.postError(ret);
                                                    }
                                                } else {
                                                    LogUtil.error(Tag, "VideoEngine is not Running.");
                                                    mCallListener.postError(CallConstants.Result.INVALID_STATE);
                                                    mController.disconnect();
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            // While answering or during a 3G call, a live camera is swapped for
                            // the still image. If that swap fails, the call is dropped instead of
                            // continuing to send camera frames.
                            case ANSWERING:
                            case IN3GCALL:
                                if (mVideoEngine != null) {
                                    if (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA) {
                                        Result ret = mVideoEngine.changeSource(CallConstants.VideoInputDevice.IMAGE_FILE);
                                        if (ret != CallConstants.Result.SUCCESSFUL) {
                                            LogUtil.error(Tag, "changeSource error " +ret);
                                            mCallListener.postError(ret);
                                            mController.disconnect();
                                        }
                                    }
                                }
                                break;
                            }

                            // Listeners are told of the new call state only after the video source
                            // work above, so they observe the source already switched.
                            for (ICallListener il : mLocalListenerList) {
                                try {
                                    il.onChangeCallState(state, Result.valueOf(msg.arg1));
                                } catch (RuntimeException e) {
                                    LogUtil.error(Tag, e);
                                }
                            }
                            break;}

                        case IdCompletePlayAudioFile: {
                            for (ICallListener il : mLocalListenerList) {
                                try {
                                    il.onCompletePlayAudioFile(Result.valueOf(msg.arg1));
                                } catch (RuntimeException e) {
                                    LogUtil.error(Tag, e);
                                }
                            }
                            break;}

                        case IdCompleteRecordingAudio: {
                            for (ICallListener il : mLocalListenerList) {
                                try {
                                    il.onCompleteRecordingAudio(Result.valueOf(msg.arg1));
                                } catch (RuntimeException e) {
                                    LogUtil.error(Tag, e);
                                }
                            }
                            break;}

                        case IdCompleteAuthentication: {
                            for (ICallListener il : mLocalListenerList) {
                                try {
                                    il.onCompleteAuthentication(
                                            CallConstants.LicenseState.valueOf(msg.arg2),
                                            Result.valueOf(msg.arg1)
                                        );
                                } catch (RuntimeException e) {
                                    LogUtil.error(Tag, e);
                                }
                            }
                            break;}

                        case IdChangePreview:
                            if (mVideoEngine != null) {
                                CallConstants.VideoInputDevice newSource =
                                        CallConstants.VideoInputDevice.valueOf(msg.arg2);
                                SurfaceView oldPreview = mVideoEngine.getLocalPreview();
                                SurfaceView newPreview;

                                // The camera preview and mLocalImageView take turns at the same
                                // place in the same parent. Switching to the camera removes the
                                // image view, and switching away inserts it at index 0 with the
                                // preview's layout params.
                                if (CallConstants.VideoInputDevice.CAMERA.equals(newSource)) {
                                    newPreview = oldPreview;
                                    if (oldPreview != null) {
                                        ViewGroup parent = (ViewGroup)oldPreview.getParent();
                                        // This assumes the preview has a ViewGroup parent. A
                                        // preview that is not attached fails here, and the outer
                                        // catch logs it.
                                        parent.removeView(mLocalImageView);

                                        newPreview.setVisibility(SurfaceView.VISIBLE);
                                        newPreview.setZOrderMediaOverlay(true);
                                    }
                                } else {
                                    newPreview = mLocalImageView;
                                    if (oldPreview != null) {
                                        ViewGroup parent = (ViewGroup)oldPreview.getParent();
                                        oldPreview.setVisibility(SurfaceView.INVISIBLE);
                                        newPreview.setLayoutParams(oldPreview.getLayoutParams());
                                        parent.addView(newPreview, 0);
                                    }
                                    // The overlay Z order is set even when there is no old
                                    // preview, so the image view is ready when the app attaches it
                                    // later.
                                    newPreview.setZOrderMediaOverlay(true);
                                }

                                for (ICallListener il : mLocalListenerList) {
                                    try {
                                        il.onChangePreview(newPreview, newSource);
                                    } catch (RuntimeException e) {
                                        LogUtil.error(Tag, e);
                                    }
                                }
                            }
                            break;

                        case IdError: {
                            for (ICallListener il : mLocalListenerList) {
                                try {
                                    il.onError(Result.valueOf(msg.arg1));
                                } catch (RuntimeException e) {
                                    LogUtil.error(Tag, e);
                                }
                            }
                            break;}

                        case IdMediaUnregistered:
                            // Stopping an idle engine is skipped, so a repeated unregister is
                            // harmless.
                            if (mVideoEngine != null && !mVideoEngine.isIdle()) {
                                mVideoEngine.stopVideoSession();
                            }
                            break;
                        case IdIceCompleted:
                            for (ICallListener il : mLocalListenerList) {
                                try {
                                    // Each listener reads the same bundle again. Keys absent from
                                    // the bundle read as 0 or null instead of failing.
                                    Bundle bundle = msg.getData();
                                    CallConstants.MediaType mediaType = CallConstants.MediaType.valueOf(bundle.getInt(MediaTypeTag));
                                    CallConstants.Result reason = CallConstants.Result.valueOf(bundle.getInt(ReasonTag));
                                    int componentType = bundle.getInt(ComponentTag);
                                    int candidateType = bundle.getInt(CandidateTag);
                                    String address = bundle.getString(AddressTag);
                                    int port = bundle.getInt(PortTag);
                                    il.onIceCompleted(mediaType, reason, componentType, candidateType, address, port);
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case IdPrepareVideo:
                            LogUtil.trace(Tag, "PrepareVideo");
                            try {
                                IPCEncodingInfo[] info = (IPCEncodingInfo[]) msg.getData().getParcelableArray(InfoTag);
                                // Only the first negotiated codec is configured. Any further
                                // entries were only logged in onPrepareMedia.
                                IPCEncodingInfo i = info[0];     // get first encodinginfo.
                                // The port travels as an int in arg1 and the cast keeps the low 16
                                // bits. For example, 40000 becomes -25536 as a short with the same
                                // bit pattern, so ports above 32767 look negative here.
                                short localPort = (short)msg.arg1;

                                // set configuration.
                                Result ret = mVideoEngine.setConfiguration(i.encodingName, i.formatParam);
                                if (ret != Result.SUCCESSFUL) {
                                    throw new RuntimeException("setConfiguration " + ret);
                                }

                                // set up.
                                CallConstants.VideoResolution resolution = getVideoResolution();
                                int profile = mVideoEngine.getProfileLevelId();
                                // The bitrate is derived from the current resolution together with
                                // the offered bandwidth and frame rate.
                                int bitrate = Capabilities.getVideoBitrate(resolution, i.bandwidth, i.frameRate);
                                ret = mVideoEngine.setupVideoParameters(
                                        resolution, profile, bitrate, i.frameRate);
                                if (ret != Result.SUCCESSFUL) {
                                    throw new RuntimeException("Parameter error " + ret);
                                }

                                // If the app chose a still image before the call, the engine is
                                // switched to it before the session starts, so no camera frame is
                                // sent first.
                                if (mRequiredVideoSource == CallConstants.VideoInputDevice.IMAGE_FILE) {
                                    // set image.
                                    ret = mVideoEngine.changeSource(CallConstants.VideoInputDevice.IMAGE_FILE);
                                    if (ret != Result.SUCCESSFUL) {
                                        throw new RuntimeException("changeSource error " + ret);
                                    }
                                }
                                // The payload type must fit in a byte. The cast keeps the low 8
                                // bits.
                                byte remotePT = (byte)info[0].defaultPayloadType;
                                ret = mVideoEngine.setupVideoSession(
                                        mLocalAddress, localPort,
                                        remotePT,
                                        mVideoEngine.getConfiguration());
                                if (ret != Result.SUCCESSFUL) {
                                    throw new RuntimeException("setupVideoSession error " + ret);
                                }
                            } catch (Exception e) {
                                // Any failing step drops the call. The exception is then rethrown
                                // so the outer catch logs it and this handler returns false.
                                disconnect();
                                throw e;
                            }
                            break;

                        case IdStartVideo: {
                            LogUtil.trace(Tag, "StartVideo");
                            CallConstants.Result ret = CallConstants.Result.PROGRAM_ERROR;
                            try {
                                String videoConfig = mVideoEngine.getConfiguration();

                                String remoteAddress = (String)msg.obj;
                                // The remote port uses the same 16-bit narrowing as the local port
                                // in IdPrepareVideo.
                                short remotePort = (short)msg.arg1;
                                int direction = msg.arg2;
                                IPCEncodingInfo info = msg.getData().getParcelable(InfoTag);

                                CallConstants.VideoResolution resolution = getVideoResolution();
                                // The bandwidth figure also depends on whether the service runs in
                                // NGN mode, so this reads mController on the handler thread.
                                int bandwidth = Capabilities.getVideoBandwidth(
                                        resolution, info.bandwidth, info.frameRate,
                                        mController.isNgn()
                                        );

                                byte localPT = (byte)info.defaultPayloadType;
                                ret = mVideoEngine.startVideoSession(
                                        remoteAddress, remotePort,
                                        localPT,
                                        videoConfig,
                                        bandwidth
                                        );

                                if (ret != Result.SUCCESSFUL) {
                                    throw new RuntimeException("startVideoSession error " + ret);
                                }

                                // The direction is set only after the session has started. Setting
                                // it before would have no session to apply to.
                                ret = setMediaDirection(direction);
                                if (ret != Result.SUCCESSFUL) {
                                    throw new RuntimeException("setMediaDirection error " + ret);
                                }
                            } catch (Exception e) {
                                // A failure at start drops the call, the same as during prepare.
                                disconnect();
                                throw e;
                            }}
                            break;

                        case IdStopVideo:
                            LogUtil.trace(Tag, "StopVideo");
                            try {
                                mVideoEngine.stopVideoSession();
                            } catch (Exception e) {
                                throw e;
                            }
                            break;

                        default:
                            LogUtil.trace(Tag, "handleMessage << (" +msg.what+ ")");
                            result = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error(Tag, e);
                result = false;
            }
            LogUtil.trace(Tag, "handleMessage <<");
            return result;
        }

        /**
         * asBinder
         */
        @Override
        public IBinder asBinder() {
            // The stub itself is the binder passed to the service as this client's callback
            // object.
            return this;
        }

        /**
         * onChangeCallControllerState
         * @param state : 
         * @param reason : 
         * @throws RemoteException
         */
        @Override
        public void onChangeCallControllerState(int state, int reason) throws RemoteException {
            LogUtil.trace(Tag, "onChangeCallControllerState (" +state+ ", " +reason+ ")");

            try {
                // The local address is captured once, on the first IDLE notification, and kept
                // until cleanup or destroy clears it. An empty string counts as no address, which
                // keeps video disabled in onPrepareMedia.
                if (mLocalAddress == null && state == CallConstants.ControllerState.IDLE.toValue()) {
                    mLocalAddress = mController.getLocalAddress();
                    if (mLocalAddress != null && mLocalAddress.isEmpty()) {
                        mLocalAddress = null;
                    }
                }
                // The binder thread only records state and queues work. The listener callbacks
                // then run on the handler's thread.
                postChangeCallControllerState(
                        CallConstants.ControllerState.valueOf(state), Result.valueOf(reason));
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            } catch (Exception e) {
                LogUtil.error(Tag, e);
            }
        }

        /**
         * postChangeCallControllerState
         * @param state : 
         * @param reason : 
         */
        void postChangeCallControllerState(CallConstants.ControllerState state, Result reason) {
            LogUtil.trace(Tag, "postChangeCallControllerState (" +state+ ", " +reason+ ")");
            // Binder callbacks arrive on binder threads. Every on.../post... method turns them
            // into a Message, so listeners and the video engine are only touched on the thread
            // that created this CallListener.
            Message msg = new Message();
            msg.what = NotifyId.IdChangeCallControllerState.toValue();
            // arg1 always carries the Result and arg2 the state or source value. handleMessage
            // reads them back in that same layout.
            msg.arg1 = reason.toValue();
            msg.arg2 = state.toValue();
            mHandler.sendMessage(msg);
        }

        /**
         * onChangeCallState
         * @param state : 
         * @param reason : 
         * @throws RemoteException
         */
        @Override
        public void onChangeCallState(int state, int reason) throws RemoteException {
            LogUtil.trace(Tag, "onChangeCallState (" +state+ ", " +reason+ ")");
            Message msg = new Message();
            msg.what = NotifyId.IdChangeCallState.toValue();
            msg.arg1 = reason;
            msg.arg2 = state;
            mHandler.sendMessage(msg);
        }

        /**
         * onCompletePlayAudioFile
         * @param reason : 
         * @throws RemoteException
         */
        @Override
        public void onCompletePlayAudioFile(int reason) throws RemoteException {
            LogUtil.trace(Tag, "onCompletePlayAudioFile (" +reason+ ")");
            Message msg = new Message();
            msg.what = NotifyId.IdCompletePlayAudioFile.toValue();
            msg.arg1 = reason;
            mHandler.sendMessage(msg);
        }

        /**
         * onCompleteRecordingAudio
         * @param reason : 
         * @throws RemoteException
         */
        @Override
        public void onCompleteRecordingAudio(int reason) throws RemoteException {
            LogUtil.trace(Tag, "onCompleteRecordingAudio (" +reason+ ")");
            Message msg = new Message();
            msg.what = NotifyId.IdCompleteRecordingAudio.toValue();
            msg.arg1 = reason;
            mHandler.sendMessage(msg);
        }

        /**
         * onCompleteAuthentication
         * @param state : 
         * @param reason : 
         * @throws RemoteException
         */
        @Override
        public void onCompleteAuthentication(int state, int reason) throws RemoteException {
            LogUtil.trace(Tag, "onCompleteAuthentication (" +state+ ", " +reason+ ")");
            Message msg = new Message();
            msg.what = NotifyId.IdCompleteAuthentication.toValue();
            msg.arg1 = reason;
            msg.arg2 = state;
            mHandler.sendMessage(msg);
        }

        /**
         * postChangePreview
         * @param source : 
         */
        void postChangePreview(CallConstants.VideoInputDevice source) {
            LogUtil.trace(Tag, "postChangePreview (" +source+ ")");
            Message msg = new Message();
            msg.what = NotifyId.IdChangePreview.toValue();
            // Only arg2 is set. arg1 stays 0, and the IdChangePreview branch does not read it.
            msg.arg2 = source.toValue();
            mHandler.sendMessage(msg);
        }

        /**
         * onError
         * @param reason : 
         * @throws RemoteException
         */
        @Override
        public void onError(int reason) throws RemoteException {
            LogUtil.trace(Tag, "onError (" +reason+ ")");
            postError(Result.valueOf(reason));
        }

        /**
         * postError
         * @param reason : 
         */
        void postError(Result reason) {
            LogUtil.trace(Tag, "postError (" +reason+ ")");
            Message msg = new Message();
            msg.what = NotifyId.IdError.toValue();
            msg.arg1 = reason.toValue();
            mHandler.sendMessage(msg);
        }

        /**
         * postMediaUnregistered
         */
        void postMediaUnregistered() {
            LogUtil.trace(Tag, "postMediaUnregistered");
            mHandler.sendEmptyMessage(NotifyId.IdMediaUnregistered.toValue());
        }

        /**
         * postPrepareVideo
         * @param info : 
         * @param port : 
         */
        void postPrepareVideo(IPCEncodingInfo[] info, int port) {
            LogUtil.trace(Tag, "postPrepareVideo");
            Message msg = new Message();
            msg.what = NotifyId.IdPrepareVideo.toValue();
            msg.arg1 = port;
            Bundle data = new Bundle();
            // IPCEncodingInfo is parcelable, so the array can ride in the message bundle.
            // IdPrepareVideo reads it back under the same InfoTag key.
            data.putParcelableArray(InfoTag, info);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        /**
         * postStartVideo
         * @param info : 
         * @param remoteAddress : 
         * @param remotePort : 
         * @param direction : 
         */
        void postStartVideo(IPCEncodingInfo info, String remoteAddress, int remotePort, int direction) {
            LogUtil.trace(Tag, "postStartVideo("
                    + "remoteAddress = " + remoteAddress 
                    + ", remotePort = " + remotePort
                    + ", direction = " + direction
                    + ")");
            Message msg = new Message();
            msg.what = NotifyId.IdStartVideo.toValue();
            msg.arg1 = remotePort;
            msg.arg2 = direction;
            // The remote address goes in obj rather than the bundle. The port and direction go in
            // arg1 and arg2.
            msg.obj = remoteAddress;
            Bundle data = new Bundle();
            data.putParcelable(InfoTag, info);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        /**
         * postStopVideo
         */
        void postStopVideo() {
            LogUtil.trace(Tag, "postStopVideo");
            mHandler.sendEmptyMessage(NotifyId.IdStopVideo.toValue());
        }

        /**
         * Callback : taking the result of ice negotiation and notify it to registered apps.
         * @param mediaType : 
         * @param componentType
         * @param candidateType
         * @param address
         * @param port
         */
        void postIceCompleted(int mediaType, int reason, int componentType, int candidateType, String address, int port) {
            LogUtil.trace(Tag, "postIceCompleted");
            Message msg = new Message();
            msg.what = NotifyId.IdIceCompleted.toValue();
            Bundle bundle = new Bundle();
            // The keys written here must match the keys IdIceCompleted reads back.
            bundle.putInt(MediaTypeTag, mediaType);
            bundle.putInt(ReasonTag, reason);
            bundle.putInt(CandidateTag, candidateType);
            bundle.putInt(ComponentTag, componentType);
            bundle.putInt(CandidateTag, candidateType);
            bundle.putString(AddressTag, address);
            bundle.putInt(PortTag, port);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Handler bound to the thread's Looper at the point where CallListener is created, which is
     * inside the CallController constructor. That constructor must therefore run on a thread that
     * has a Looper, usually the main thread.
     */
    private static class ListenerHandler extends Handler {
        private static final String Tag = "ListenerHandler";
        /**
         * The CallListener is held weakly, so queued messages do not keep it alive. Once it is
         * collected, messages are logged and dropped.
         */
        private WeakReference<CallListener> mListener;

        /**
         * ListenerHandler
         * @param listener : 
         */
        ListenerHandler(CallListener listener) {
            mListener = new WeakReference<>(listener);
        }

        /**
         * handleMessage
         * @param msg : 
         */
        @Override
        public void handleMessage(Message msg) {
            LogUtil.trace(Tag, "handleMessage >>");
            CallListener listener = mListener.get();
            if (listener == null) {
                LogUtil.error(Tag, "no listener");
                super.handleMessage(msg);
            } else if (!listener.handleMessage(msg)) {
                LogUtil.info(Tag, "Nothing to do");
                super.handleMessage(msg);
            }
            LogUtil.trace(Tag, "handleMessage <<");
        }
    }
/*----------------------------------------------------------------------------*
 *  members
 *----------------------------------------------------------------------------*/
    // constant
    private static int DefaultImageResId = R.drawable.image_video_pause;

    // non-realtime data
    private final String mName;
    private final Context mContext;
    private final CallListener mCallListener;
    private final IPCMediaListener mMediaListener;
    private CallConstants.MediaType mMediaType;
    /**
     * Binding callbacks. mBound becomes true only here, after the listeners are registered, not
     * when bindService returns.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        /**
         * onServiceConnected
         * @param name : 
         * @param service : 
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.trace(Tag, "onServiceConnected >>");
            try {
                mController = IPCCallController.Stub.asInterface(service);
                try {
                    if (mController == null) {
                        LogUtil.error(Tag, "asInterface failed.");
                        mCallListener.postError(Result.FATAL_ERROR);
                        cleanup();
                    } else {
                        // mName is never null, since the constructor rejects null, so the
                        // empty-string fallback is not reached.
                        mController.addCallListener(mName==null? "" : mName, mCallListener);
                        // The media listener is registered only once a media type has been chosen.
                        // If initializeMedia ran before the connection, this is where its listener
                        // gets added.
                        if (mMediaType != CallConstants.MediaType.OTHER_MEDIA) {
                            mController.addMediaListener(mName==null? "" : mName, mMediaListener);
                        }

                        // The video image and capability can be pushed only now that mController
                        // exists. Before binding, initializeVideo skips this part.
                        if (mMediaType == CallConstants.MediaType.VIDEO
                            || mMediaType == CallConstants.MediaType.VIDEO_AUDIO) {
                            Result ret = initializeVideoAtConnected();
                            if (ret != Result.SUCCESSFUL) {
                                mCallListener.postError(ret);
                            }
                        }
                    }

                    // mBound is set even when asInterface returned null and cleanup() ran.
                    // cleanup() does nothing while mBound is still false.
                    mBound = true;
                } catch (RemoteException e) {
                    LogUtil.error(Tag, e);
                    mCallListener.postError(Result.SERVICE_DISCONNECTED);
                }

            } catch (Exception e) {
                LogUtil.error(Tag, e);
                try {
                    // If anything unexpected happened during registration, the client is reported
                    // as back in INIT and its listeners are removed again, so the service holds no
                    // half-registered client.
                    mCallListener.postChangeCallControllerState(
                            CallConstants.ControllerState.INIT, Result.SERVICE_DISCONNECTED);
                    mController.removeCallListener(mName==null? "" : mName, mCallListener);
                    if (mMediaType != CallConstants.MediaType.OTHER_MEDIA) {
                        mController.removeMediaListener(mName==null? "" : mName, mMediaListener);
                    }
                } catch (Exception ee) {
                    // ignore this error.
                    LogUtil.error(Tag, ee);
                }
            }
            LogUtil.trace(Tag, "onServiceConnected <<");
        }

        /**
         * onServiceDisconnected
         * @param name : 
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.trace(Tag, "onServiceDisconnected >>");
            // Cleared first, so no call made during the rest of this callback sees a bound state.
            mBound = false;
            try {
                mCallListener.postChangeCallControllerState(CallConstants.ControllerState.INIT, Result.SERVICE_DISCONNECTED);
            } catch (Exception e) {
                LogUtil.error(Tag, e);
            }
            LogUtil.trace(Tag, "onServiceDisconnected <<");
        }
    };

    // flag
    private boolean mBound;

    // realtime data
    private String mLocalAddress;
    private IPCCallController mController;          // call controller
    private VideoController mVideoEngine;           // call controller for video
    private CallConstants.VideoInputDevice mRequiredVideoSource;
    private CallConstants.CameraDirection mRequiredCameraDirection;
    private SurfaceView mLocalImageView;
    private Configurations mConfig;
/*----------------------------------------------------------------------------*
 *  methods
 *----------------------------------------------------------------------------*/
    /**
     * call controller class.<br>
     * other apps such as PhoneActivity of Android OS, do the call-control by using this class. <br>
     * By using methods in this library, <br>
     * the app makes a call.<br>
     * @param context
     * @param name name of this controller
     */
    public CallController(Context context, String name) {
        // Must run on a thread with a Looper, because CallListener creates its Handler here.
        // Nothing is bound yet; binding starts with onCreate().
        LogUtil.trace(Tag, "CallController");
        // A null name is rejected here, so every later "mName==null" fallback is unreachable.
        if (name == null) {
            throw new IllegalArgumentException("name");
        }
        mName = name;

        mLocalAddress = null;
        mBound = false;
        mController = null;

        mContext = context;
        mCallListener = new CallListener();
        mMediaListener = new MediaListener();
        mMediaType = CallConstants.MediaType.OTHER_MEDIA;

        mRequiredVideoSource = null;
        mRequiredCameraDirection = null;
        mConfig = new Configurations(mContext);
    }

    /**
     * saveAutoCodecApp
     * [param] value
     * [exception]
     * [return]
     */
    public void saveAutoCodecApp(boolean value) {
        LogUtil.trace(Tag,"saveAutoCodecApp: value ->"+value);
        try {
            mController.setAutoCodec(value);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
    }

    /**
     * getAutoCodecApp
     * [param]
     * [exception]
     * [return]
     */
    public boolean getAutoCodecApp() {
        LogUtil.trace(Tag, "getAutoCodecApp");

        boolean autoCodecValue = false;
        try {
            autoCodecValue = mController.getAutoCodec();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }

        return autoCodecValue;
    }

    /**
     * saveTypeCodecApp
     * [param] indexCodecSelect
     * [exception]
     * [return]
     */
    public void saveTypeCodecApp(int indexCodecSelect) {
        LogUtil.trace(Tag,"saveTypeCodecApp -> value: "+indexCodecSelect);
        try {
            mController.setTypeCodecApply(indexCodecSelect);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
    }

    /**
     * getTypeCodecApp
     * [param]
     * [exception]
     * [return]
     */
    public int getTypeCodecApp() {
        int typeCodecSelectedValue = 0;
        try {
            typeCodecSelectedValue = mController.getTypeCodecApply();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }

        // The service reports 0 when no codec type has been stored. It is then replaced by 2, the
        // value shown as the default selection.
        if (typeCodecSelectedValue == 0) {
            // value default
            typeCodecSelectedValue = 2;
        }

        return typeCodecSelectedValue;
    }

    /**
     * Prepares media for call.
     * @param mediaType 
     * @return 
     */
    public CallConstants.Result initializeMedia(CallConstants.MediaType mediaType) {
        LogUtil.trace(Tag, "initializeMedia");
        CallConstants.Result result = Result.PROGRAM_ERROR;
        // Only the video types need engine setup. Audio and other types succeed without any local
        // work.
        switch (mediaType) {
        case VIDEO:
        case VIDEO_AUDIO:
            result = initializeVideo();
            break;

        default:
            result = Result.SUCCESSFUL;
            break;
        }
        if (result == Result.SUCCESSFUL) {
            mMediaType = mediaType;
            // When not yet bound, the media listener is added later in onServiceConnected. When
            // bound, it must be added here, since that callback has already run.
            if (mBound) {
                try {
                    mController.addMediaListener(mName==null? "" : mName, mMediaListener);
                } catch (RemoteException e) {
                    LogUtil.error(Tag, e);
                    // If the listener could not be added, the video engine is torn down again, so
                    // media is never half-initialized.
                    cleanupMedia();
                    result = Result.SYSTEM_ERROR;
                }
            }
        }
        return result;
    }

    /**
     * Reinitializes media for call.
     * @param mediaType 
     * @return 
     */
    public CallConstants.Result reinitializeMedia(CallConstants.MediaType mediaType) {
        LogUtil.trace(Tag, "reinitializeMedia");
        CallConstants.Result result = Result.PROGRAM_ERROR;
        // Switching on the current type. A video type first tears down its engine and then falls
        // through into default to build the new type. OTHER_MEDIA matches its own case directly,
        // because Java selects case labels by value, not by their position.
        switch (mMediaType) {
        case VIDEO:
        case VIDEO_AUDIO:
            cleanupVideo();
            // no break;

        default:
            switch (mediaType) {
            case VIDEO:
            case VIDEO_AUDIO:
                result = initializeVideo();
                break;

            default:
                result = Result.SUCCESSFUL;
                break;
            }
            if (result == Result.SUCCESSFUL) {
                // The type is updated only on success. A failed re-initialization of a video type
                // still leaves the old engine released.
                mMediaType = mediaType;
            }
            break;

        case OTHER_MEDIA:
            LogUtil.error(Tag, "You can use initializaMedia instead");
            result = Result.INVALID_STATE;
            break;
        }
        return result;
    }

    /**
     * Cleanups media.
     */
    public void cleanupMedia() {
        LogUtil.trace(Tag, "cleanupMedia");
        switch (mMediaType) {
        case VIDEO:
        case VIDEO_AUDIO:
            cleanupVideo();
            break;
        default:
            break;
        }

        // The reset happens even when not bound, so a later initializeMedia starts from
        // OTHER_MEDIA.
        mMediaType = CallConstants.MediaType.OTHER_MEDIA;
        if (mController != null && mBound) {
            try {
                mController.removeMediaListener(mName==null? "" : mName, mMediaListener);
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
    }

    /**
     * setMediaCapabilityType.
     * @param value (1:AudioOnly, 3:AudioVideo)
     * @return 
     */
    public CallConstants.Result setMediaCapabilityType(int value) {
        LogUtil.trace(Tag, "setMediaCapabilityType >> ("+value+")");
        Result ret = CallConstants.Result.PROGRAM_ERROR;
        try {
            ret = mConfig.setInt(CallSettingsProvider.Key.MediaCapabilityType, value);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setMediaCapabilityType << ("+ret+")");
        return ret;
    }

    /**
     * getMediaCapabilityType
     * @return (1:AudioOnly, 3:AudioVideo)
     */
    public int getMediaCapabilityType() {
        LogUtil.trace(Tag, "getMediaCapabilityType >>");
        int ret = 0;
        try {
            ret = mConfig.getInt(CallSettingsProvider.Key.MediaCapabilityType);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getMediaCapabilityType << ("+ret+")");
        return ret;
    }

    /**
     * Creates and initializes the video engine. If bound, it also loads the image and capability
     * from the service right away.
     */
    private Result initializeVideo() {
        LogUtil.trace(Tag, "initializeVideo >>");
        Result result = Result.SUCCESSFUL;

        // Only one engine at a time. Call cleanupMedia or reinitializeMedia before setting up
        // video again.
        if (mVideoEngine != null) {
            result = Result.INVALID_STATE;
        } else {
            // Engine errors arrive on the engine's own thread. They are posted, so listeners get
            // them on the handler thread.
            mVideoEngine = new VideoController(mContext, new VideoController.VideoCallbackListener() {
                @Override
                public void onVideoError(CallConstants.Result reason) {
                    mCallListener.postError(reason);
                }
            });
            result = mVideoEngine.initialize(mContext);

            if (result != Result.SUCCESSFUL) {
                LogUtil.error(Tag, "vc.initialize error " +result);
                // A failed engine is dropped, so the media type stays as it was. initializeMedia
                // does not record the new type on failure.
                mVideoEngine = null;
                LogUtil.trace(Tag, "initializeVideo <<");
            } else {
                // Still-image preview view, swapped in place of the camera preview in
                // IdChangePreview.
                mLocalImageView = new SurfaceView(mContext);

                // The wanted source and camera start out as the engine's current ones. Later
                // requests while not connected only change these fields.
                mRequiredVideoSource = mVideoEngine.getVideoSource();
                mRequiredCameraDirection = mVideoEngine.getCameraFacing();
                if (mBound) {
                    result = initializeVideoAtConnected();
                    if (result != Result.SUCCESSFUL) {
                        cleanupVideo();
                    }
                }
                LogUtil.trace(Tag, "initializeVideo <<");
            }
        }

        return result;
    }

    /**
     * Requires mController and mVideoEngine. Pulls the capability and the stored still image from
     * the service into the engine, falling back to the default image.
     */
    private Result initializeVideoAtConnected() {
        LogUtil.trace(Tag, "initializeVideoAtConnected >>");

        Result result = Result.PROGRAM_ERROR;

        try {
            // The service's capability string overrides the engine default only when it is
            // non-empty.
            String capability = mController.getVideoCapability();
            if (capability != null && !capability.isEmpty()) {
                mVideoEngine.setVideoCapability(capability);
            }
            try {
                String filepath = "";
                int resid = -1;
                try {
                    filepath = mController.getVideoFilePath();
                    resid = mController.getVideoResourceId();
                } catch (RuntimeException e) {
                    LogUtil.error(Tag, e);
                }
                // A resource id takes priority over a file path. Neither set, meaning id -1 and an
                // empty path, leaves result at PROGRAM_ERROR, which sends it to the default image
                // below.
                if (resid >= 0) {
                    result = setVideoResourceId(resid);
                } else if (filepath != null && !filepath.isEmpty()) {
                    result = setVideoFilePath(filepath);
                }

                if (result != Result.SUCCESSFUL) {
                    throw new RuntimeException("setVideoResourceId/setVideoFilePath error " + result);
                }
            } catch (RuntimeException e) {
                // not set image yet.
                LogUtil.error(Tag, e);
                LogUtil.info(Tag, "uses default image.");
                // Any failure to load the configured image falls back to the built-in pause image,
                // so the video source always has an image.
                result = setVideoResourceId(DefaultImageResId);
            }
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = Result.SYSTEM_ERROR;
        }

        LogUtil.trace(Tag, "initializeVideoAtConnected <<");
        return result;
    }

    /**
     * Releases the engine and forgets the wanted source and camera. Safe to call without an
     * engine.
     */
    private void cleanupVideo() {
        LogUtil.trace(Tag, "cleanupVideo");
        if (mVideoEngine != null) {
            mVideoEngine.cleanup();
            mVideoEngine = null;
        }
        // The wanted source and camera are reset with the engine. The next initializeVideo reads
        // them fresh from the new engine.
        mRequiredVideoSource = null;
        mRequiredCameraDirection = null;
    }

    /**
     *reconnectService
     *@hide
     */
    private Result reconnectService() {
        LogUtil.trace(Tag, "reconnectService >>");

        LogUtil.error(Tag, "service connection was lost");
        // The old binding is torn down through the ON_DESTROY path before binding again.
        if (mBound) {
            try {
                onDestroy();
            } catch (Exception e) {
                LogUtil.error(Tag, e);
                // ignore this error.
            }
            mBound = false;
        }

        Result result = Result.SERVICE_DISCONNECTED;
        try {
            // Rebinding is asynchronous, so the failed request is not retried. A successful rebind
            // is reported as SYSTEM_ERROR to say that this call failed but the service is coming
            // back. SERVICE_DISCONNECTED means the rebind itself failed.
            result = onCreate();
            if (result == Result.SUCCESSFUL) {
                // Set ahead of onServiceConnected so that a second reconnect attempt tears this
                // binding down first.
                mBound = true;
                result = Result.SYSTEM_ERROR;
            }
        } catch (Exception e) {
            LogUtil.error(Tag, e);
            // let it.
        }
        LogUtil.trace(Tag, "reconnectService <<");
        return result;
    }

    /**
     * addCallListener
     * @param listener : 
     */
    public void addCallListener(ICallListener listener) {
        LogUtil.trace(Tag, "addCallListener");
        mCallListener.addCallListener(listener);
    }

    /**
     * removeCallListener
     * @param listener : 
     */
    public void removeCallListener(ICallListener listener) {
        LogUtil.trace(Tag, "removeCallListener");
        mCallListener.removeCallListener(listener);
    }

    /**
     * get CallListeners
     * @return : 
     */
    public int getCallListeners() {
        LogUtil.trace(Tag, "getCallListeners");
        return mCallListener.getCallListeners();
    }

    /**
     * get ICallListener with index.
     * @param index : 
     * @return : 
     */
    public ICallListener getCallListener(int index) {
        LogUtil.trace(Tag, "getCallListener");
        return mCallListener.getCallListener(index);
    }

    /**
     * Starts the service and binds to it. Only SUCCESSFUL means both the start and the bind were
     * accepted.
     */
    private Result startService() {
        LogUtil.trace(Tag, "startService >> " + mContext.getPackageName());
        Result result = Result.PROGRAM_ERROR;
        try {
            // Never true, because the constructor rejects a null name.
            if (mName == null) {
                result = Result.INVALID_STATE;
                throw new RuntimeException("Client name is required.");
            }
            // A second start while bound is refused. The exception only carries the result out to
            // the catch below.
            if (mBound) {
                result = Result.INVALID_STATE;
                throw new RuntimeException("not bound");
            }

            Intent intent = new Intent("jp.co.brarara.callcontroller.CallService");
            intent.setAction(IPCCallController.class.getName());
            ComponentName cn = new ComponentName(
                    mContext.getPackageName(),
                    CallService.class.getName()
                    );
            intent.setComponent(cn);
            // The data URI makes the intent unique to this package. cleanup() builds the same
            // intent to stop the service.
            Uri uri = Uri.parse(SCHEME + "://" + mContext.getPackageName());
            intent.setData(uri);
            // The service is started and also bound, so it outlives the binding. A failed start is
            // reported without trying to bind.
            cn = mContext.startService(intent);
            if (cn == null) {
                result = Result.SERVICE_DISCONNECTED;
                throw new RuntimeException("startService error ");
            } else if (mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                result = Result.SUCCESSFUL;
            } else {
                result = Result.SERVICE_DISCONNECTED;
                throw new RuntimeException("bindService error ");
            }
        } catch (RuntimeException e) {
            LogUtil.error(Tag, e);
        }
        LogUtil.trace(Tag, "startService <<");
        return result;
    }

    /**
     * Initializes.<br>
     * <br>
     * If the initialize is failed, Please call cleanup.<br>
     * @return 
     */
    public CallConstants.Result initialize() {
        LogUtil.trace(Tag, "initialize >>");

        Result result = Result.INVALID_STATE;
        // Before onServiceConnected has run, service calls answer INVALID_STATE without contacting
        // the service.
        if (mController == null) {
        } else {
            result = Result.PROGRAM_ERROR;
            try {
                result = Result.valueOf(mController.initialize());
                if (result != Result.SUCCESSFUL) {
                    LogUtil.error(Tag, "initialize error " +result);
                }
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
                // A dead binder is answered by rebinding. See reconnectService for what the
                // returned result means.
                result = reconnectService();
            } catch (Exception e) {
                LogUtil.error(Tag, e);
            }
            LogUtil.trace(Tag, "initialize <<");
        }

        return result;
    }

    /**
     * Cleanups.<br>
     * <br>
     * Please do it after initialize() resulted in failure.<br>
     */
    public void cleanup() {
        LogUtil.trace(Tag, "cleanup >>");
        // Nothing to do when not bound, including right after onCreate, before the connection
        // callback.
        if (!mBound) {
        } else {
            try {
                if (mController != null) {
                    // The service cleanup runs before stopService, so it can still answer over the
                    // binder.
                    mController.cleanup();
                }

                Intent intent = new Intent();
                intent.setAction(IPCCallController.class.getName());
                Uri uri = Uri.parse(SCHEME + "://" + mContext.getPackageName());
                intent.setData(uri);
                ComponentName cn = new ComponentName(
                        mContext.getPackageName(),
                        CallService.class.getName()
                        );
                intent.setComponent(cn);
                final boolean result = mContext.stopService(intent);
                if (!result) {
                    LogUtil.error(Tag, "stopService error");
                    mCallListener.postError(Result.SERVICE_DISCONNECTED);
                }
                if (mController != null) {
                    mController.removeCallListener(mName==null? "" : mName, mCallListener);
                }
                mContext.unbindService(mServiceConnection);
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            } catch (RuntimeException e) {
                LogUtil.error(Tag, e);
            }
            // This local state is cleared even when a step above threw, so a later onCreate starts
            // from scratch.
            mLocalAddress = null;
            mController = null;
            mRequiredVideoSource = null;
            mRequiredCameraDirection = null;
            mBound = false;
        }
        LogUtil.trace(Tag, "cleanup <<");
    }

    /**
     * Starts the process to correspond to GNG or NgN.<br>
     * <br>
     * <TABLE border="0" width="100%">
     * <TBODY>
     * <TR><TD>Status</TD><TD>Object Status</TD><TD>Result</TD><TD>Notified</TD><TD>Object Status</TD><TD>Note</TD></TR>
     * <TR><TD>INIT</TD><TD>-</TD><TD>SUCCESSFUL</TD><TD>WAITING_NETWORK</TD><TD>-</TD><TD>Wait for connectable network.</TD></TR>
     * <TR><TD>INIT</TD><TD>-</TD><TD>SUCCESSFUL</TD><TD>IDLE</TD><TD>-</TD><TD>You can call other methods.</TD></TR>
     * <TR><TD>INIT/+IDLE</TD><TD>-</TD><TD>INVALID_STATE</TD><TD>-</TD><TD>-</TD><TD>Wait for connectable network.</TD></TR>
     * <TR><TD>WAITING_NETWORK</TD><TD>[1]</TD><TD>PROGRAM_ERROR</TD><TD>-</TD><TD>-</TD><TD>Already registered.</TD></TR>
     * <TR><TD>WAITING_NETWORK</TD><TD>[1]</TD><TD>SERVICE_DISCONNECTED</TD><TD>-</TD><TD>-</TD><TD>Can not create object.</TD></TR>
     * <TR><TD>WAITING_NETWORK</TD><TD>[1]</TD><TD>UNSUPPORTED</TD><TD>INIT</TD><TD>-</TD><TD>Unsupported.</TD></TR>
     * <TR><TD>WAITING_NETWORK</TD><TD>[1]</TD><TD>SYSTEM_ERROR</TD><TD>IOERROR</TD><TD>-</TD><TD>Device error.</TD></TR>
     * <TR><TD>Other states</TD><TD>-</TD><TD>-</TD><TD>-</TD><TD>-</TD><TD>Program error.</TD></TR>
     * <TR><TD>[1]</TD><TD>-</TD><TD>-</TD><TD>LICENSE_COMPLETE</TD><TD>-</TD><TD>A terget tag is "IDLE".</TD></TR>
     * </TBODY></TABLE>
     * @return 
     */
    public CallConstants.Result startRegister() {
        LogUtil.trace(Tag, "startRegister >>");

        Result result = Result.INVALID_STATE;
        if (mController == null) {
        } else {
            result = Result.PROGRAM_ERROR;
            try {
                result = Result.valueOf(mController.startRegister());
                if (result != Result.SUCCESSFUL) {
                    LogUtil.error(Tag, "startRegister error " +result);
                }
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
                result = reconnectService();
            } catch (Exception e) {
                LogUtil.error(Tag, e);
            }
            LogUtil.trace(Tag, "startRegister <<");
        }

        return result;
    }

    /**
     * Stops the process to correspond to NGN.<br>
     * <br>
     * <TABLE border="0" width="100%">
     * <TBODY>
     * <TR><TD>Status</TD><TD>Result</TD><TD>Status</TD><TD>Status2</TD><TD>Note</TD></TR>
     * <TR><TD>INIT</TD><TD>SUCCESSFUL</TD><TD>INIT</TD><TD>IDLE</TD><TD>If you will try startRegister(), you must terminate the object.</TD></TR>
     * <TR><TD>WAITING_NETWORK</TD><TD>SUCCESSFUL</TD><TD>WAITING_NETWORK</TD><TD>-</TD><TD>If you will try startRegister(), you must cleanup.</TD></TR>
     * <TR><TD>INIT</TD><TD>INVALID_STATE</TD><TD>-</TD><TD>-</TD><TD>You can call other methods.</TD></TR>
     * <TR><TD>WAITING_NETWORK</TD><TD>INVALID_STATE</TD><TD>-</TD><TD>-</TD><TD>Please call stopRegister.</TD></TR>
     * <TR><TD>Other states</TD><TD>PROGRAM_ERROR</TD><TD>-</TD><TD>-</TD><TD>Program error.</TD></TR>
     * </TBODY></TABLE>
     * @return 
     */
    public CallConstants.Result stopRegister() {
        LogUtil.trace(Tag, "stopRegister >>");

        Result result = Result.INVALID_STATE;
        if (mController == null) {
        } else {
            result = Result.PROGRAM_ERROR;
            try {
                result = Result.valueOf(mController.stopRegister());
                if (result != Result.SUCCESSFUL) {
                    LogUtil.error(Tag, "stopRegister error " +result);
                }
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
                result = reconnectService();
            } catch (Exception e) {
                LogUtil.error(Tag, e);
            }
            LogUtil.trace(Tag, "stopRegister <<");
        }

        return result;
    }

    /**
     * Notice the changes of application`s status.<br>
     * <br>
     * @param state 
     * @return 
     */
    public CallConstants.Result changeApplicationLifecycle(CallConstants.Lifecycle state, boolean isTerminate) {
        LogUtil.trace(Tag,"changeApplicationLifecycle >> ("+state+")");
        Result result = Result.SUCCESSFUL;


        try {
            switch (state) {
            case ON_CREATE:
                // Because of the mBound guard, a repeated onCreate while bound only falls to the
                // break below. The service is told of ON_CREATE only through startService, never
                // through changeApplicationLifecycle.
                if (!mBound) {  // prevent onCreate() is called twice.
                    result = startService();
                    return result;
                }
                break;

            case ON_PAUSE:
                if (mController != null && mBound) {
                    // During a connected video call, a live camera is swapped for the still image
                    // when the app pauses, since the app may lose the camera. If the swap fails,
                    // the call is dropped.
                    switch (getCallState()) {
                    case CONNECTED:
                        switch (getCallMediaType()) {
                        case VIDEO:
                        case VIDEO_AUDIO:
                            if (mVideoEngine != null) {
                                if (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA) {
                                    result = mVideoEngine.changeSource(CallConstants.VideoInputDevice.IMAGE_FILE);
                                    if (result != Result.SUCCESSFUL) {
                                        LogUtil.error(Tag, "changeSource error " + result);
                                        mCallListener.postError(result);
                                        mController.disconnect();
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                    // The service is told about the lifecycle change after the local video switch.
                    mController.changeApplicationLifecycle(mName==null ? "" : mName, state.toValue());
                }
                break;

            case ON_RESUME:
                // Resuming always re-registers this client for pending notifications, even before
                // the binding is checked.
                setActive(true);
                if (mController != null && mBound) {
                    switch (getCallState()) {
                    case CONNECTED:
                        switch (getCallMediaType()) {
                        case VIDEO:
                        case VIDEO_AUDIO:
                            if (mVideoEngine != null) {
                                // The same source as required means the camera only needs
                                // reopening. A different source means it is switched back to the
                                // one the app chose.
                                if (mRequiredVideoSource == mVideoEngine.getVideoSource()) {
                                    result = mVideoEngine.reopenCamera();
                                } else {
                                    result = mVideoEngine.changeSource(mRequiredVideoSource);
                                }
                                if (result != Result.SUCCESSFUL) {
                                    mCallListener.postError(result);
                                } else {
                                    mVideoEngine.changeCamera(mRequiredCameraDirection);
                                }
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                    mController.changeApplicationLifecycle(mName==null ? "" : mName, state.toValue());
                }
                break;

            case ON_DESTROY:
                if (mController != null && mBound) {
                    mController.changeApplicationLifecycle(mName==null ? "" : mName, state.toValue());
                    // With isTerminate, registration is also stopped before the client goes away.
                    if(isTerminate){
                        mController.stopRegister();
                    }
                }

                // cleanup media.
                if (mMediaType != CallConstants.MediaType.OTHER_MEDIA) {
                    cleanupMedia();
                }

                // remove listener.
                if (mBound) {
                    try {
                        if (mController != null) {
                            mController.removeCallListener(mName==null? "" : mName, mCallListener);
                        }
                    } catch (RuntimeException e) {
                        LogUtil.error(Tag, e);
                    }
                }

                if (mBound) {
                    try {
                        mContext.unbindService(mServiceConnection);
                    } catch (RuntimeException e) {
                        LogUtil.error(Tag, e);
                    }

                    // Only the binding is dropped. The started service keeps running unless
                    // cleanup() stops it.
                    mLocalAddress = null;
                    mController = null;
                    mBound = false;
                }
                break;

            default:
                if (mController != null && mBound) {
                    mController.changeApplicationLifecycle(mName==null ? "" : mName, state.toValue());
                }
                break;
            }
        } catch (RemoteException e) {
            LogUtil.error(Tag,e);
            // A dead binder during destroy is not answered by rebinding, which would reopen what
            // is being closed.
            if (state != CallConstants.Lifecycle.ON_DESTROY){
                result = reconnectService();
            }else {
                result = Result.SERVICE_DISCONNECTED;
            }
        } catch (Exception e) {
            LogUtil.error(Tag,e);
        }
        LogUtil.trace(Tag,"changeApplicationLifecycle <<");
        return result;
    }

    /**
     * setActive
     * @param active : 
     * @throws RemoteException
     */
    private void setActive(boolean active) throws RemoteException {
        if (mController != null && mName != null) {
            LogUtil.trace(Tag, "set notifier");
            // A null name clears the pending notification target. A non-null name makes this
            // client the target.
            mController.setPendingNotification(active ? mName : null);
        }
    }

    /**
     * The part of the activity's lifecycle callbacks.<br>
     * <br>
     * Please call them from onCreate() on your activity.<br>
     * @return state : changeApplicationLifecycle.
     */
    public CallConstants.Result onCreate() {
        LogUtil.trace(Tag, "onCreate");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_CREATE,false);
    }

    /**
     * The part of the activity's lifecycle callbacks.<br>
     * <br>
     * Please call them from onDestroy() on your activity.<br>
     * @return state : changeApplicationLifecycle.
     */
    public CallConstants.Result onDestroy() {
        LogUtil.trace(Tag, "onDestroy");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_DESTROY,false);
    }

    /**
     * The part of the activity's lifecycle callbacks.<br>
     * <br>
     * Please call them from onDestroy() on your activity.<br>
     * @return state : changeApplicationLifecycle.
     */
    public CallConstants.Result onDestroy(boolean isTerminate) {
        LogUtil.trace(Tag, "onDestroy");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_DESTROY,isTerminate);
    }

    /**
     * The part of the activity's lifecycle callbacks.<br>
     * <br>
     * Please call them from onStart() on your activity.<br>
     * @return state : changeApplicationLifecycle.
     */
    public CallConstants.Result onStart() {
        LogUtil.trace(Tag, "onStart");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_START,false);
    }

    /**
     * The part of the activity's lifecycle callbacks.<br>
     * <br>
     * Please call them from onStop() on your activity.<br>
     * @return state : changeApplicationLifecycle.
     */
    public CallConstants.Result onStop() {
        LogUtil.trace(Tag, "onStop");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_STOP,false);
    }

    /**
     * The part of the activity's lifecycle callbacks.<br>
     * <br>
     * Please call them from onPause() on your activity.<br>
     * @return state : changeApplicationLifecycle.
     */
    public CallConstants.Result onPause() {
        LogUtil.trace(Tag, "onPause");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_PAUSE,false);
    }

    /**
     * The part of the activity's lifecycle callbacks.<br>
     * <br>
     * Please call them from onResume() on your activity.<br>
     * @return state : changeApplicationLifecycle.
     */
    public CallConstants.Result onResume() {
        LogUtil.trace(Tag, "onResume");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_RESUME,false);
    }


    /**
     * startAuthentication
     * @return state : method result.
     */
    public CallConstants.Result startAuthentication(String promotionCode) {
        LogUtil.trace(Tag, "startAuthentication");

        Result result = Result.PROGRAM_ERROR;
        // Called before binding, mController is null and the NullPointerException lands in the
        // generic catch, so the result stays PROGRAM_ERROR.
        try {
            result = Result.valueOf(mController.startAuthentication(promotionCode));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    public CallConstants.Result startAuthentication() {
        LogUtil.trace(Tag, "startAuthentication");
        Result result = Result.PROGRAM_ERROR;
        try {
            result =  Result.valueOf(mController.startAuthenticationWithoutPromotionCode());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * abortAuthentication
     * @return state : method result.
     */
    public CallConstants.Result abortAuthentication() {
        LogUtil.trace(Tag, "abortAuthentication");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.abortAuthentication());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Calls.<br>
     * <br>
     * If you set audio&video, you need to call initializeMedia(VIDEO) in advance.<br>
     * @param remoteTel : The remote telephone number.
     * @param mediaType : You set the media type to use for this call.
     * @return : state : method result.
     */
    public Result connect(String remoteTel, CallConstants.MediaType mediaType) {
        LogUtil.trace(Tag, "connect");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(
                mController.connect(remoteTel, mediaType.toValue()));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Disconnects.<br>
     * <br>
     * It is able to send disconnect request, in any statuses.<br>
     * However, this request is able to be made only once.<br>
     */
    public void disconnect() {
        LogUtil.trace(Tag, "disconnect");

        try {
            mController.disconnect();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            // disconnect has no return value, so the rebind result is reported to listeners as an
            // error.
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
    }

    /**
     * Sends response and If required, play audio file.<br>
     * <br>
     * If you set audio&video, you need to call initializeMedia(VIDEO) in advance.<br>
     * <br>
     */
    public Result answer(String filepath) {
        LogUtil.trace(Tag, "answer");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.answer(filepath));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Sends DTMF.<br>
     * <br>
     * If you set audio&video, you need to call initializeMedia(VIDEO) in advance.<br>
     * <br>
     */
    public Result sendDtmf(char dtmf) {
        LogUtil.trace(Tag, "sendDtmf");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.sendDtmf(dtmf));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Sets the microphone`s mute.<br>
     * <br>
     * The default is OFF.<br>
     * The action period of mutes is able to be survived the session, <br>
     * even if the audio route is changed.<br>
     * If the call gets ended, <br>
     * an library is also able to cancel mute request.
     * @param mute 
     * @return : state : method result.
     */
    public Result muteMic(boolean mute) {
        LogUtil.trace(Tag, "muteMic");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.muteMic(mute));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Sets the speaker's mute.<br>
     * <br>
     * The default is OFF.<br>
     * The action period of mutes is able to be survived the session, <br>
     * even if the audio route is changed.<br>
     * If the call gets ended, <br>
     * an library is also able to cancel mute request.<br>
     * @param mute 
     * @return 
     */
    public Result muteSpeaker(boolean mute) {
        LogUtil.trace(Tag, "muteSpeaker");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.muteSpeaker(mute));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Sets the speaker.<br>
     * <br>
     * The default is OFF.<br>
     * The action period of mutes is able to be survived the session, <br>
     * even if the audio route is changed.<br>
     * If the call gets ended, <br>
     * an library is also able to cancel mute request.<br>
     * @param speaker 
     * @return : state : method result.
     */
    public Result setSpeaker(CallConstants.AudioOutputDevice speaker) {
        LogUtil.trace(Tag, "setSpeaker");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.setSpeaker(speaker.toValue()));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Sets RingTone's mute.<br>
     * <br>
     * The default is OFF.<br>
     * The action period of mutes is able to be survived the session, <br>
     * even if the audio route is changed.<br>
     * If the call gets ended,<br>
     * an library is also able to cancel mute request.<br>
     * @param mute 
     * @return : state : method result.
     */
    public Result muteRingTone(boolean mute) {
        LogUtil.trace(Tag, "muteRingTone");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.muteRingTone(mute));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Starts recording audio.<br>
     * <br>
     * It is able to start recording during call connection.<br>
     * It is able to start recording even during call is held / muted state.<br>
     * As standard the recording format is "audio/wave".<br>
     * The result is notified by onCompleteRecordingAudio().<br>
     * @param filepath 
     * @param seconds 
     * @return : state : method result.
     */
    public Result startRecordingAudio(String filepath, int seconds) {
        LogUtil.trace(Tag, "startRecordingAudio");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.startRecordingAudio(filepath, seconds));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Stops recording audio.<br>
     * <br>
     * It is able to stop recording audio during call connection.<br>
     * The result is notified by onCompleteRecordingAudio().<br>
     * It is able to stop recording audio during call connection, even if is held / muted state.<br>
     * <br>
     */
    public void stopRecordingAudio() {
        LogUtil.trace(Tag, "stopRecordingAudio");

        try {
            mController.stopRecordingAudio();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
    }

    /**
     * Plays audio file.<br>
     * <br>
     * It is able to start playing during call connection.<br>
     * However, it is unable to play during call is held / muted state.<br>
     * As standard the recording format is "audio/wave".<br>
     * The result is notified by onCompletePlayFile().<br>
     * If loop is set to "true", it continues play to infinity.<br>
     * @param filepath : The file path.
     * @param loop : If you set this to true, it repeatedly play the audio file.
     * @return : state : method result.
     */
    public Result playAudioFile(String filepath, boolean loop) {
        LogUtil.trace(Tag, "playAudioFile");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.playAudioFile(filepath, loop));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * Stops playing audio file.<br>
     * <br>
     * It is able to stop playing audio file during call connection.<br>
     * The result is notified by onCompleteRecordingAudio().<br>
     * It is able to stop audio during call connection, even if is held / muted state.<br>
     * <br>
     */
    public void stopPlayAudioFile() {
        LogUtil.trace(Tag, "stopPlayAudioFile");

        try {
            mController.stopPlayAudioFile();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
    }

    /**
     * Changes the audio volume.<br>
     * <br>
     * By inspecting the call connection status and speaker mode, <br>
     * specified the audio volume to be raised or lowered.<br>
     * <br>
     * - INCOMING : ringtone volume is able to be controlled.<br>
     * - INCOMING_EXPIRED : ringtone volume is able to be controlled.<br>
     * - The other call statuses : it is also able to control the speaker volume.<br>
     * - CALL statuses(IN3GCALL) : the volume is unable to be adjusted.<br>
     * @param control : If VOLUME_RAISE, raise the volume.If VOLUME_LOWER, lower the volume.
     * @return : state : method result.
     */
    public CallConstants.Result changeAudioVolume(CallConstants.AudioVolume control) {
        LogUtil.trace(Tag, "changeAudioVolume");

        Result result;
        try {
            int streamType;
            // The stream to adjust follows the call state. A ringing call changes the ring volume,
            // and every other known state changes the voice-call volume.
            switch (getCallState()) {
            case INCOMING:
            case INCOMING_EXPIRED:
                streamType = AudioManager.STREAM_RING;
                break;

            case CONNECTED:
            case ANSWERING:
            case OUTGOING:
            case OUTGOING_RINGING:
            case DISCONNECTING:
            case DISCONNECTED:
            case IDLE:
                streamType = AudioManager.STREAM_VOICE_CALL;
                break;

            case IN3GCALL:
                LogUtil.trace(Tag, "IN3GCALL");
                // During a 3G call the volume is not adjusted.
                return Result.INVALID_STATE;

            default:
                LogUtil.error(Tag, "Invalid CallState");
                return Result.PROGRAM_ERROR;
            }
            int direction;
            switch (control) {
            case VOLUME_RAISE:
                direction = AudioManager.ADJUST_RAISE;
                break;
            case VOLUME_LOWER:
                direction = AudioManager.ADJUST_LOWER;
                break;
            default:
                return Result.PROGRAM_ERROR;
            }
            // The adjustment shows the system volume UI.
            AudioManager audioManager
                = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                result = Result.SYSTEM_ERROR;
            } else {
                audioManager.adjustStreamVolume(streamType, direction, AudioManager.FLAG_SHOW_UI);
                result = Result.SUCCESSFUL;
            }
        } catch (Exception e) {
            LogUtil.error(Tag, e);
            result = Result.SYSTEM_ERROR;
        }
        return result;
    }

    /**
     * Notify incoming user name<br>
     * <br>
     * @param name 
     */
    public void setIncomingUserName(String name) {
        LogUtil.trace(Tag, "setIncomingUserName(" + name + ")");

        try {
            mController.setIncomingUserName(name);
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
    }

    /**
     * setDefaultCamera
     * @return
     */
    public CallConstants.Result setVideoDeviceDefaultCamera() {
        LogUtil.trace(Tag, "setVideoDeviceDefaultCamera");

        Result result;
        if (mVideoEngine == null) {
            result = CallConstants.Result.INVALID_STATE;
        } else if (!mVideoEngine.isIdle()
            && mVideoEngine.getVideoSource() != CallConstants.VideoInputDevice.CAMERA) {
            result = CallConstants.Result.INVALID_STATE;
        } else {
            result = mVideoEngine.setDefaultCamera();
            if (result == CallConstants.Result.SUCCESSFUL) {
                // The stored direction is refreshed from the engine, because a default camera or
                // an id does not say which way it faces.
                mRequiredCameraDirection = mVideoEngine.getCameraFacing();
            }
        }

        return result;
    }

    /**
     * setCamera.
     * @param id : camera-id.
     * @return
     */
    public CallConstants.Result setVideoDeviceCameraById(int id) {
        LogUtil.trace(Tag, "setVideoDeviceCameraById");

        Result result;
        if (mVideoEngine == null) {
            result = CallConstants.Result.INVALID_STATE;
        } else if (!mVideoEngine.isIdle()
            && mVideoEngine.getVideoSource() != CallConstants.VideoInputDevice.CAMERA) {
            result = CallConstants.Result.INVALID_STATE;
        } else {
            result = mVideoEngine.setCamera(id);
            if (result == CallConstants.Result.SUCCESSFUL) {
                mRequiredCameraDirection = mVideoEngine.getCameraFacing();
            }
        }

        return result;
    }

    /**
     * setCamera.
     * @param direction : camera-direction.
     * @return
     */
    public CallConstants.Result setVideoDeviceCameraByDirection(CallConstants.CameraDirection direction) {
        LogUtil.trace(Tag, "setVideoDeviceCameraByDirection");

        Result result;
        if (mVideoEngine == null) {
            result = CallConstants.Result.INVALID_STATE;
        } else {
            // While the engine is set up, or running on a still image, the camera cannot be opened
            // now. The direction is only stored and applied later, on CONNECTED, on resume or on
            // switching back to the camera.
            if (mVideoEngine.isSetuped() ||
                (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.IMAGE_FILE
                 && mVideoEngine.isRunning())) {
                // only remembered; applied when the camera is used again.
                mRequiredCameraDirection = direction;
                result = Result.SUCCESSFUL;
            } else {
                result = mVideoEngine.setCamera(direction);
                if (result == CallConstants.Result.SUCCESSFUL) {
                    mRequiredCameraDirection = direction;
                }
            }
        }

        return result;
    }

    /**
     * prestartPreview.<br>
     * <br>
     * Not supported; always returns UNSUPPORTED.<br>
     * <br>
     */
    public CallConstants.Result prestartPreview() {
        LogUtil.trace(Tag, "prestartPreview");

        LogUtil.info(Tag, "prestartPreview is not supported yet.");

        return Result.UNSUPPORTED;
    }

    /**
     * stopPreview<br>
     * <br>
     * Not supported; always returns UNSUPPORTED.<br>
     * <br>
     */
    public CallConstants.Result stopPreview() {
        LogUtil.trace(Tag, "stopPreview");

        LogUtil.info(Tag, "stopPreview is not supported yet.");

        return Result.UNSUPPORTED;
    }

    /**
     * Sets local-view for video speech.<br>
     * <br>
     * Please call this method to display and to set your self's image for transmit.<br>
     * Except for call connection, at any anytime, [->OnChangedPreview] is notified.<br>
     * When this method is called during call connection, preview is changed to camera-preview.<br>
     * When you will use file-image not camera-preview, <br>
     * We recommend that you set the same image view for local-preview and remote-preview.<br>
     * <br>
     * In the event of an assumed exigency during call, <br>
     * we will switch in preview view for request by capturing camera device.<br>
     * As a result, the camera-preview is stopped and transmitted image also may be disturbed.<br>
     * So you should prepare for such case that, <br>
     * it changes to file-image and display, and to transmit in file-image.<br>
     * <br>
     * OnChangedPreview and its argument, <br>
     * such are some possible preparations.<br>
     * next is an example.<br>
     * <br>
     * <blockquote><ol>
     * <li> makes two SurfaceViews; cameraSurface and imageSurface.
     * <li> put SurfaceView of the place to be shown, saved it, and show imageSurface instead.
     * <li> each placed on the XY coordinates at the same position at the same size each SurfaceView.
     * <li> sets two views to 'CallController.setVideoLocalPreview' and 'CallController.SetVideoRemoteView'.
     * <li> at OnChangedPreview, the SurfaceView corresponds to OnChangePreview: objVideoParameter be displayed, the other is stored.
     * <li> defers to display during call connection, discard a preserved SurfaceView at the other.
     * </ol></blockquote>
     * @param objVideoPreview : Please set the SurfaceView for displaying your local-image. Not necessarily, no need.
     * @return : state : method result.
     */
    public CallConstants.Result setVideoLocalPreview(SurfaceView objVideoPreview) {
        LogUtil.trace(Tag, "setVideoLocalPreview");

        CallConstants.Result result;
        if (mVideoEngine == null) {
            result = CallConstants.Result.INVALID_STATE;
        } else if (mLocalImageView.equals(objVideoPreview)) {
            LogUtil.error(Tag, "The file-image preview passed by onChangePreview is invalid as local preview.");
            result = CallConstants.Result.INVALID_PARAM;
        } else {
            boolean changed = false;
            // Any source other than the camera is reported as IMAGE_FILE.
            CallConstants.VideoInputDevice device =
                (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA) ?
                        CallConstants.VideoInputDevice.CAMERA :
                            CallConstants.VideoInputDevice.IMAGE_FILE;
            SurfaceView oldPreview = mVideoEngine.getLocalPreview();
            // The listener is notified only when the preview really changes. From null to null, or
            // setting the same view again, posts nothing.
            if (oldPreview == null) {
                changed = (objVideoPreview != null);
            } else {
                changed = !oldPreview.equals(objVideoPreview);
            }
            // The image view copies the new preview's position, so the two can be swapped without
            // moving on screen.
            if (objVideoPreview != null) {
                mLocalImageView.layout(
                        objVideoPreview.getLeft(),
                        objVideoPreview.getTop(),
                        objVideoPreview.getRight(),
                        objVideoPreview.getBottom());
            }
            result = mVideoEngine.setLocalPreview(objVideoPreview);
            if (changed) {
                mCallListener.postChangePreview(device);
            }
        }

        return result;
    }

    /**
     * Sets remote-view for video speech.<br>
     * <br>
     * Please call this method to display and to set remote-image,<br>
     * which is decoded and received form opponent.<br>
     * when under transmission/receiving, it is able to be set display anytime.<br>
     * Also, even if the speech is on hold, <br>
     * if the state after that is possible to change in speech transmission/receiving, <br>
     * as possible beforehand to set.<br>
     * <br>
     * * SurfaceView can acquired from OnChangedPreview events.<br>
     * In the form with this SurfaceView placed at the display position of currently,<br>
     * From the SurfaceView passed here,
     * Please placement coordinates shifted properly by SurfaceView from OnChangedPreview event.<br>
     * <br>
     * * In order to display the full HD image, <br>
     * in advance it is necessary to set from FixedSize of SurfaceView.<br>
     * If this does not follow, the image shall be distorted even in the correct placement coordinates.<br>
     * <br>
     * * This SurfaceView is possible to replace another dynamically by user operation.<br>
     * Please do not set misc function like such clock.<br>
     * @param objVideoView : Please set the SurfaceView for displaying opponent image. Not necessarily, no need.
     * @return : state : method result.
     */
    public CallConstants.Result setVideoRemoteView(SurfaceView objVideoView) {
        LogUtil.trace(Tag, "setVideoRemoteView");

        return
            (mVideoEngine == null) ?
            CallConstants.Result.INVALID_STATE :
            mVideoEngine.setRemoteView(objVideoView);
    }

    /**
     * Method call source switching [Video].<br>
     * <br>
     * By inspecting call connection status, switch to the specified capture source.<br>
     * When call is connected, the capture source is immediately switched,
     * when not the capture source during call connection, <br>
     * it changes after the call.<br>
     * <br>
     * a SurfaceView of source-preview is notified
     * at changed events in turn after source-switch completion.<br>
     * @param objVideoSource : choose CAMERA or IMAGE_FILE.
     * @return : state : method result.
     */
    public CallConstants.Result setVideoInputDevice(CallConstants.VideoInputDevice objVideoSource) {
        LogUtil.trace(Tag, "setVideoInputDevice");

        Result result;
        if (mVideoEngine == null) {
            result = CallConstants.Result.INVALID_STATE;
        } else {
            CallConstants.CallState call = getCallState();
            // During a call the engine switches at once. Otherwise only the wanted source is
            // recorded, and the switch happens when the call connects.
            switch (call) {
            case CONNECTED:
                result = mVideoEngine.changeSource(objVideoSource);
                if (result == Result.SUCCESSFUL) {
                    mRequiredVideoSource = mVideoEngine.getVideoSource();
                    mCallListener.postChangePreview(mRequiredVideoSource);
                }
                break;

            default:
                // Setting the same source again outside a call neither posts nor changes anything.
                if (mRequiredVideoSource != objVideoSource) {
                    mRequiredVideoSource = objVideoSource;
                    mCallListener.postChangePreview(mRequiredVideoSource);
                }
                result = Result.SUCCESSFUL;
                break;
            }
            // When switching to the camera, and the engine is idle or already on the camera, the
            // stored direction is applied as well. This is skipped while a still image is being
            // sent.
            if ((mVideoEngine.isIdle() || mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA)
                && result == Result.SUCCESSFUL && objVideoSource == CallConstants.VideoInputDevice.CAMERA) {
                result = mVideoEngine.changeCamera(mRequiredCameraDirection);
            }
        }

        return result;
    }

    /**
     * Gets error localized strings.<br>
     * <br>
     * @param reason
     * @return
     */
    public int getErrorStringResource(CallConstants.Result reason) {
        LogUtil.trace(Tag, "getErrorString");

        try {
            return mController.getErrorStringResource(reason.toValue());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            Result result = reconnectService();
            // SYSTEM_ERROR from reconnectService means the rebind started. Any other result means
            // the service is gone, so the generic unexpected-error string is returned.
            if (result != Result.SYSTEM_ERROR) {
                LogUtil.error(Tag, "service connection was lost");
                return ErrorUnexpected;
            }
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return R.string.error_callcontroller_unknown;
    }

    /**
     * Gets call controller state.<br>
     * <br>
     * @return
     */
    public CallConstants.ControllerState getCallControllerState() {
        LogUtil.trace(Tag, "getCallControllerState");

        // Before binding, the controller reports INIT without contacting the service.
        if (mController == null) {
            return CallConstants.ControllerState.INIT;
        }

        CallConstants.ControllerState state = CallConstants.ControllerState.INIT;
        try {
            state = CallConstants.ControllerState.valueOf(mController.getCallControllerState());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return state;
    }

    /**
     * Gets license state.<br>
     * <br>
     * @return
     */
    public CallConstants.LicenseState getTrialState() {
        LogUtil.trace(Tag, "getTrialState");

        try {
            return CallConstants.LicenseState.valueOf(mController.getTrialState());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return CallConstants.LicenseState.ERROR;
    }

    /**
     * Gets remaining trial term.<br>
     * <br>
     * @return
     */
    public int getRemainingTrialTerm() {
        LogUtil.trace(Tag, "getRemainingTrialTerm");

        try {
            return mController.getRemainingTrialTerm();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return 0;
    }

    /**
     * Gets trial expired data.<br>
     * <br>
     * @return
     */
    public String getTrialExpiredDate() {
        LogUtil.trace(Tag, "getTrialExpiredDate");

        try {
            return mController.getTrialExpiredDate();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return null;
    }

    /**
     * Gets network availability.<br>
     * <br>
     * To network states disconnected, Wi-Fi, 3G and 4G, <br>
     * register and network-regeneration is tried at any time, <br>
     * when it is possible to connect.<br>
     * Moreover, call-control reside at for 1 minute, <br>
     * and If this may not me connected, register as the disconnected state.<br>
     * It is threads for the reason, such as updating network status, <br>
     * it changes network frequently.<br>
     * Please confirm with this method network availability,<br>
     * in advance of attempt a call.<br>
     * @return : true:available.
     */
    public boolean isNetworkAvailable() {
        LogUtil.trace(Tag, "isNetworkAvailable");

        try {
            return mController.isNetworkAvailable();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return false;
    }

    /**
     * Gets network type.<br>
     * <br>
     * @return
     */
    public CallConstants.Network getCurrentNetwork() {
        LogUtil.trace(Tag, "getCurrentNetwork");

        try {
            return CallConstants.Network.valueOf(mController.getCurrentNetwork());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return CallConstants.Network.DOWN;
    }


    /**
     * Such AirPlane Mode, mobile network and Wi-Fi is still connected,
     * when network is in the off state do advise to current call state.
     * If the call and at call starts this network handoff occurrence,<br>
     * and if it can be continued over this handoff, <br>
     * it works as the connected status.<br>
     * However if not, when network handoff occurs just only one time, <br>
     * call-state is offered so as network notice <br>
     * regardless of the existence of consent, as a timeout of the number of seconds.<br>
     * <br>
     * When such handoff occurrence by network state and it continues call-state,<br>
     * please notifying user that has changed to mobile network.<br>
     * When notify, Deny, homed the setting screen of the network of such as Android Settings,<br>
     * please guide setting so the user can network selection manually.<br>
     * If disconnect the call in this status,<br>
     * Since processing of timeout like onDisconnect does not work,<br>
     * please implement that call-state as you want.<br>
     * The change events can occur multiple times during PowerOff.<br>
     * @return : true:During call by 3G.
     */
    public boolean isIn3GCall() {
        LogUtil.trace(Tag, "isIn3GCall");

        try {
            return mController.isIn3GCall();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }

        return false;
    }

    /**
     * Notifies speaker availability.<br>
     * <br>
     * In system preset, depending on the type of audio device,<br>
     * it might not be allowed to switch.<br>
     * Please determine the possibility of switching speakers with this method.<br>
     * Result is a proximity event during call with skipping the sensor, <br>
     * and does not change due to the presence or absence of the wired headset.<br>
     * @param speaker : It is something you want to check.
     * @return : true:available.
     */
    public boolean isSpeakerAvailable(CallConstants.AudioOutputDevice speaker) {
        LogUtil.trace(Tag, "isSpeakerAvailable");

        try {
            return mController.isSpeakerAvailable(speaker.toValue());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return false;
    }

    /**
     * isAutoStartup
     * @return : 
     * @throws IllegalStateException
     */
    public boolean isAutoStartup() {
        LogUtil.trace(Tag, "isAutoStartup >>");
        boolean ret = false;
        try {
            ret = mConfig.getBoolean(CallSettingsProvider.Key.AutoStartup);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "isAutoStartup << ("+ret+")");
        return ret;
    }

    /**
     * Gets sip extension.<br>
     * <br>
     * @return : The extension number used in SIP.
     */
    public String getExtensionNumber() {
        LogUtil.trace(Tag, "getExtensionNumber");

        try {
            return mController.getExtensionNumber();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return null;
    }

    /**
     * Gets external telephone number.<br>
     * <br>
     * @return : Not use SIP. The telephone number used outside.
     */
    public String getExternalTelephoneNumber() {
        LogUtil.trace(Tag, "getExternalTelephoneNumber");

        try {
            return mController.getExternalTelephoneNumber();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return null;
    }

    /**
     * Gets remote telephone number.<br>
     * <br>
     * @return : The remote telephone number in the current speech.
     */
    public String getRemoteTelephoneNumber() {
        LogUtil.trace(Tag, "getRemoteTelephoneNumber");

        try {
            return mController.getRemoteTelephoneNumber();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return null;
    }

    /**
     * Gets call state.<br>
     * <br>
     * @return 
     */
    public CallConstants.CallState getCallState() {
        LogUtil.trace(Tag, "getCallState");

        // Before binding, IDLE is reported. The lifecycle and video code relies on that, so they
        // take no call branch while unbound.
        if (mController == null) {
            return CallConstants.CallState.IDLE;
        }

        CallConstants.CallState state = CallConstants.CallState.IDLE;
        try {
            state = CallConstants.CallState.valueOf(mController.getCallState());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return state;
    }

    /**
     * Gets call media type.<br>
     * <br>
     * @return : State of media under current calling.
     */
    public CallConstants.MediaType getCallMediaType() {
        LogUtil.trace(Tag, "getCallMediaType");

        try {
            return CallConstants.MediaType.valueOf(mController.getCallMediaType());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return CallConstants.MediaType.OTHER_MEDIA;
    }

    /**
     * Call succeed the end state was confirmed.<br>
     * <br>
     * The following notifications, you can judge that there was a connection of a call.<br>
     * <br>
     * OnCompleteAuthentication<br>
     * Although eventually suspended not conveyed in User only once at call start with onError<br>
     * Only the first time in the continuation of the call OnError is notified, and continued.<br>
     * [->OnError]<br>
     * When not call startup the first time, <br>
     * if the call has already been started OnError event is also notified this time.<br>
     * In this case, it will take notice of the same event of the signal controller.<br>
     * [->getCallControllerState]<br>
     * All call lines to the release complete pending from the time that notified this event remains,<br>
     * this state will be kept regardless of the frequency of call sets.<br>
     * Please note that if there is a future server connection OnCompleteAuthentication events can occur,<br>
     * If all lines of the release complete, OnChangedCallControllerState event is also kept notified.<br>
     * @return : true:Call.
     */
    public boolean isLastCallConnected() {
        LogUtil.trace(Tag, "isLastCallConnected");

        try {
            return mController.isLastCallConnected();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return false;
    }

    /**
     * getNgnExtensionNumber
     * @return : 
     */
    public String getNgnExtensionNumber() {
        LogUtil.trace(Tag, "getNgnExtensionNumber >>");
        String ret = "";
        try {
            ret = mConfig.getString(CallSettingsProvider.Key.NgnExtension);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getNgnExtensionNumber << ("+ret+")");
        return ret;
    }

    /**
     * getSipServer
     * @return : 
     */
    public String getSipServer() {
        LogUtil.trace(Tag, "getSipServer >>");
        String ret = "";
        try {
            ret = mConfig.getString(CallSettingsProvider.Key.Server);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getSipServer << ("+ret+")");
        return ret;
    }

    /**
     * getServiceType
     * @return : 
     */
    public CallConstants.GenericSipServiceType getServiceType() {
        LogUtil.trace(Tag, "getServiceType >>");
        CallConstants.GenericSipServiceType type = CallConstants.GenericSipServiceType.GENERIC_SIP_UDP;
        try {
            type = CallConstants.GenericSipServiceType.valueOf(mConfig.getInt(CallSettingsProvider.Key.ServiceType));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getServiceType << ("+type+")");
        return type;
    }

    /**
     * getUriScheme
     * @return : 
     */
    public CallConstants.UriScheme getUriScheme() {
        LogUtil.trace(Tag, "getUriScheme >>");
        CallConstants.UriScheme scheme = CallConstants.UriScheme.SUPREE_SIPURISCHEME_BY_TRANSPORT;
        try {
            scheme = CallConstants.UriScheme.valueOf(mConfig.getInt(CallSettingsProvider.Key.UriScheme));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getUriScheme << ("+scheme+")");
        return scheme;
    }

    /**
     * getCertFileName
     * @return : 
     */
    public String getCertFileName() {
        LogUtil.trace(Tag, "getCertFileName >>");
        String path = "";
        try {
            path = mConfig.getString(CallSettingsProvider.Key.TlsCertFileName);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getCertFileName << ("+path+")");
        return path;
    }

    /**
     * getCertPass
     * @return : 
     */
    public String getCertPass() {
        LogUtil.trace(Tag, "getCertPass >>");
        String pass = "";
        try {
            pass = mConfig.getString(CallSettingsProvider.Key.TlsCertPass);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getCertPass << ("+"********"+")");  // not display password on logcat.
        return pass;
    }

    /**
     * getCertFormatType
     * @return : 
     */
    public CallConstants.CertFormatType getCertFormatType() {
        LogUtil.trace(Tag, "getCertFormatType >>");
        CallConstants.CertFormatType type = CallConstants.CertFormatType.NO_CHECK;
        try {
            type = CallConstants.CertFormatType.valueOf(mConfig.getInt(CallSettingsProvider.Key.TlsCertFormatType));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getCertFormatType << ("+type+")");
        return type;
    }

    /**
     * getMediaTransport
     * @return : 
     */
    public CallConstants.MediaTransport getMediaTransport() {
        LogUtil.trace(Tag, "getMediaTransport >>");
        CallConstants.MediaTransport trans = CallConstants.MediaTransport.RTP;
        try {
            trans = CallConstants.MediaTransport.valueOf(mConfig.getInt(CallSettingsProvider.Key.MediaTransport));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getMediaTransport << ("+trans+")");
        return trans;
    }

    /**
     * getMediaCrypto
     * @return : 
     */
    public CallConstants.MediaCrypto getMediaCrypto() {
        LogUtil.trace(Tag, "getMediaCrypto >>");
        CallConstants.MediaCrypto crypto = CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH;
        try {
            crypto = CallConstants.MediaCrypto.valueOf(mConfig.getInt(CallSettingsProvider.Key.MediaCrypto));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getMediaCrypto << ("+crypto+")");
        return crypto;
    }

    /**
     * getSipNumber
     * @return : 
     */
    public String getSipNumber() {
        LogUtil.trace(Tag, "getSipNumber >>");
        String ret = "";
        try {
            ret = mConfig.getString(CallSettingsProvider.Key.SipExtension);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getSipNumber << ("+ret+")");
        return ret;
    }

    /**
     * getSipDomain
     * @return : 
     */
    public String getSipDomain() {
        LogUtil.trace(Tag, "getSipDomain >>");
        String ret = "";
        try {
            ret = mConfig.getString(CallSettingsProvider.Key.SipDomain);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getSipDomain << ("+ret+")");
        return ret;
    }

    /**
     * getSipUser
     * @return : 
     */
    public String getSipUser() {
        LogUtil.trace(Tag, "getSipUser >>");
        String ret = "";
        try {
            ret = mConfig.getString(CallSettingsProvider.Key.SipUser);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getSipUser << ("+ret+")");
        return ret;
    }

    /**
     * getSipPassword
     * @return : 
     */
    public String getSipPassword() {
        LogUtil.trace(Tag, "getSipPassword >>");
        String ret = "";
        try {
            ret = mConfig.getString(CallSettingsProvider.Key.SipPassword);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getSipPassword << ("+"********"+")");  // not display password on logcat.
        return ret;
    }

    /**
     * getSipLocalPort
     * @return : 
     */
    public int getSipLocalPort() {
        LogUtil.trace(Tag, "getSipLocalPort >>");
        // Used as the default when the setting cannot be read.
        int ret = Capabilities.getSipUdpPort();
        try {
            ret = mConfig.getInt(CallSettingsProvider.Key.SipLocalPort);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getSipLocalPort << ("+ret+")");
        return ret;
    }

    /**
     * getSipServerPort
     * @return : 
     */
    public int getSipServerPort() {
        LogUtil.trace(Tag, "getSipServerPort >>");
        int ret = Capabilities.getSipUdpPort();
        try {
            ret = mConfig.getInt(CallSettingsProvider.Key.SipServerPort);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getSipServerPort << ("+ret+")");
        return ret;
    }

    /**
     * getSipRegisterExpireTimer
     * @return : 
     */
    public int getSipRegisterExpireTimer() {
        LogUtil.trace(Tag, "getSipRegisterExpireTimer >>");
        int ret = 3600;
        try {
            ret = mConfig.getInt(CallSettingsProvider.Key.SipRegisterExpireTimer);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getSipRegisterExpireTimer << ("+ret+")");
        return ret;
    }

    /**
     * Gets the incoming call information.<br>
     * <br>
     * As example, the call was incoming,
     * until it was answered and was connected, <br>
     * until the first release call connection by process of call end according to a call release, <br>
     * stores the incoming call information.<br>
     * If you want to respond to an incoming call during a call and release = call end, <br>
     * acquires the incoming call information at signaling System.CallConnect timing.<br>
     * If you want an incoming call in the 'call incoming time' = 'call ringing the following', <br>
     * you can execute this method at any time.<br>
     * <br>
     * * If after execution, between notification onChanged of continuous data, <br>
     *  and call signal releasing other programs update the data.<br>
     * Program using this method as much as possible, please get the necessary data in the shortest time.<br>
     * This method is used in a set to get all the data, <br>
     * each contents proceeding with the next notice on each, and the following, <br>
     * it is necessary to keep it together in ensuring consistency table data a group, <br>
     * multi-threaded, enough may not be guaranteed consistency is judged as being required if measure.<br>
     * @return : Call infomation of previous call connection.
     */
    public CallConstants.CallDirection getLastCallConnectDirection() {
        LogUtil.trace(Tag, "getLastCallConnectDirection");

        try {
            return CallConstants.CallDirection.valueOf(mController.getLastCallConnectDirection());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return CallConstants.CallDirection.REMOTE;
    }

    /**
     * Gets the last disconnect call information.<br>
     * <br>
     * If you want an outgoing call in the 'call incoming time' = 'call ringing the following', <br>
     * you can execute this method at any time.<br>
     * * If after execution, between notification onChanged of continuous data, <br>
     * and call signal releasing other programs update the data.<br>
     * Program using this method as much as possible, please get the necessary data in the shortest time.<br>
     * This method is used in a set to get all the data, <br>
     * each contents proceeding with the next notice on each, and the following, <br>
     * it is necessary to keep it together in ensuring consistency table data a group, <br>
     * multi-threaded, enough may not be guaranteed consistency is judged as being required if measure.<br>
     * @return : Call infomation of previous call disconnection.
     */
    public CallConstants.CallDirection getLastCallDisconnectDirection() {
        LogUtil.trace(Tag, "getLastCallDisconnectDirection");

        try {
            return CallConstants.CallDirection.valueOf(mController.getLastCallDisconnectDirection());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }

        return CallConstants.CallDirection.REMOTE;
    }

    /**
     * Gets the remote telephone number of the last call information.<br>
     * <br>
     * @return : Remote telephone number of previous call connection.
     */
    public String getLastRemoteTelephoneNumber() {
        LogUtil.trace(Tag, "getLastRemoteTelephoneNumber");

        try {
            return mController.getLastRemoteTelephoneNumber();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }

        return "";
    }

    /**
     * Gets the last media type of call information.<br>
     * <br>
     * @return : State of media under previous call connection.
     */
    public CallConstants.MediaType getLastMediaType() {
        LogUtil.trace(Tag, "getLastMediaType");

        try {
            return CallConstants.MediaType.valueOf(mController.getLastMediaType());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }

        return CallConstants.MediaType.OTHER_MEDIA;
    }

    /**
     * Gets local address.<br>
     * <br>
     * @return : Called the local address assigned to ip header, the RTP packet.
     */
    public String getLocalAddress() {
        LogUtil.trace(Tag, "getLocalAddress");

        try {
            return mController.getLocalAddress();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return null;
    }

    /**
     * getAudioCodec
     * @return state : audio codec type.
     */
    public CallConstants.AudioCodecType getAudioCodec() {
        LogUtil.trace(Tag, "getAudioCodec");
        try {
            return CallConstants.AudioCodecType.valueOf(mController.getAudioCodec());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return CallConstants.AudioCodecType.OTHER_CODEC;
    }

    /**
     * Codec in speech is returned.<br>
     * @return : The codec used in speech.
     */
    public CallConstants.VideoCodecType getVideoCodec() {
        LogUtil.trace(Tag, "getVideoCodec");

        // Without an engine, OTHER_CODEC is returned.
        return
            (mVideoEngine == null) ?
            CallConstants.VideoCodecType.OTHER_CODEC :
            mVideoEngine.getCodec();
    }

    /**
     * Resolution in speech is returned.<br>
     * @return : Of the format used in speech.
     */
    public CallConstants.VideoResolution getVideoResolution() {
        LogUtil.trace(Tag, "getVideoResolution");

        // Without an engine, OTHER_RESOLUTION is returned, and IdPrepareVideo and IdStartVideo
        // build on this value.
        return
            (mVideoEngine == null) ?
            CallConstants.VideoResolution.OTHER_RESOLUTION :
            mVideoEngine.getResolution();
    }

    /**
     * Is located on the audio recording.<br>
     * <br>
     * @return : True : is located on the audio recording.
     */
    public boolean isAudioRecording() {
        LogUtil.trace(Tag, "isAudioRecording");

        try {
            return mController.isAudioRecording();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return false;
    }

    /**
     * Is located on the play audio file.<br>
     * <br>
     * @return : True : Is located on the play audio file.
     */
    public boolean isAudioFilePlaying() {
        LogUtil.trace(Tag, "isAudioFilePlaying");

        try {
            return mController.isAudioFilePlaying();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return false;
    }

    /**
     * Is located on the microphone`s mute.<br>
     * <br>
     * @return : True : Is located on the microphone`s mute.
     */
    public boolean isAudioMute() {
        LogUtil.trace(Tag, "isAudioMute");

        try {
            return mController.isAudioMute();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return false;
    }

    /**
     * Is located on the RingTone`s mute.<br>
     * <br>
     * @return : True : Is located on the RingTone`s mute.
     */
    public boolean isRingToneMute() {
        LogUtil.trace(Tag, "isRingToneMute");

        try {
            return mController.isRingToneMute();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return false;
    }

    /**
     * isEchoCancellerAvailable
     * @return : 
     */
    public boolean isEchoCancellerAvailable() {
        LogUtil.trace(Tag, "isEchoCancellerAvailable >>");
        boolean ret = true;
        try {
            ret = mConfig.getBoolean(CallSettingsProvider.Key.EchoCancellerAvailable);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "isEchoCancellerAvailable << ("+ret+")");
        return ret;
    }

    /**
     * getRingTonePath
     * @return : 
     */
    public String getRingTonePath() {
        LogUtil.trace(Tag, "getRingTonePath >>");
        String ret = "";
        try {
            ret = mConfig.getString(CallSettingsProvider.Key.RingTonePath);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getRingTonePath << ("+ret+")");
        return ret;
    }

    /**
     * getCurrentSpeakerDevice
     * @return : 
     */
    public CallConstants.AudioOutputDevice getCurrentSpeakerDevice() {
        LogUtil.trace(Tag, "getCurrentSpeakerDevice");

        try {
            return CallConstants.AudioOutputDevice.valueOf(mController.getCurrentSpeakerDevice());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return CallConstants.AudioOutputDevice.OTHER_SPEAKER;
    }

    /**
     * getCurrentMicDevice
     * @return : 
     */
    public CallConstants.AudioInputDevice getCurrentMicDevice() {
        LogUtil.trace(Tag, "getCurrentMicDevice");

        try {
            return CallConstants.AudioInputDevice.valueOf(mController.getCurrentMicDevice());
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return CallConstants.AudioInputDevice.OTHER_MIC;
    }

    /**
     * getAnsweringMode
     * @return : 
     */
    public boolean getAnsweringMode() {
        LogUtil.trace(Tag, "isAnsweringMode >>");
        boolean ret = true;
        try {
            ret = mConfig.getBoolean(CallSettingsProvider.Key.AnsweringMode);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "isAnsweringMode << ("+ret+")");
        return ret;
    }

    /**
     * getRingingTerm
     * @return : 
     */
    public int getRingingTerm() {
        LogUtil.trace(Tag, "getRingingTerm >>");
        int ret = 30;
        try {
            // Stored in milliseconds and returned in seconds, with integer division. For example,
            // a stored 30000 gives 30 and 30999 also gives 30. The 30 here is only the fallback.
            ret = mConfig.getInt(CallSettingsProvider.Key.RingingTerm)/1000;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getRingingTerm << ("+ret+")");
        return ret;
    }

    /**
     * getAnsweringRecordTerm
     * @return : 
     */
    public int getAnsweringRecordTerm() {
        LogUtil.trace(Tag, "getAnsweringRecordTerm >>");
        int ret = 15;
        try {
            // Same millisecond storage. For example, 15000 gives 15.
            ret = mConfig.getInt(CallSettingsProvider.Key.AnsweringRecordTerm)/1000;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getAnsweringRecordTerm << ("+ret+")");
        return ret;
    }

    /**
     * Camera-id is returned.<br>
     * <br>
     * @return : -1 if video is not initialized.
     */
    public int getCameraId() {
        LogUtil.trace(Tag, "getCameraId");
        if (mVideoEngine == null) {
            LogUtil.error(Tag, "vc is null at getCameraId.");
            return -1;
        }
        return mVideoEngine.getCameraId();
    }

    /**
     * Camera direction is returned.<br>
     * <br>
     * @return
     */
    public CallConstants.CameraDirection getCameraDirection() {
        LogUtil.trace(Tag, "getCameraDirection");
        if (mVideoEngine == null) {
            LogUtil.error(Tag, "vc is null at getCameraDirection.");
            return CallConstants.CameraDirection.UNKNOWWN_CAMERA;
        }

        // The direction is filled in lazily from the engine when nothing has been requested since
        // the last cleanup.
        if (mRequiredCameraDirection == null) {
            LogUtil.trace(Tag, "getCameraFacing");
            mRequiredCameraDirection = mVideoEngine.getCameraFacing();
        }

        return mRequiredCameraDirection;
    }

    /**
     * Capture Source is returned.<br>
     * <br>
     * @return CAMERA, IMAGE_FILE
     */
    public CallConstants.VideoInputDevice getVideoDevice() {
        LogUtil.trace(Tag, "getVideoDevice");
        // Without an engine, CAMERA is reported.
        if (mVideoEngine == null) {
            LogUtil.error(Tag, "vc is null at getVideoDevice.");
            return CallConstants.VideoInputDevice.CAMERA;
        }

        CallConstants.VideoInputDevice device;
        CallConstants.CallState call = getCallState();
        // During a call the engine's live source is reported. Otherwise the source that will be
        // applied at connection is reported.
        switch (call) {
        case CONNECTED:
            device = mVideoEngine.getVideoSource();
            break;

        default:
            // changeSource() is previous.
            device = mRequiredVideoSource;
            break;
        }

        return device;
    }

    /**
     * VideoFilePath(ImageFile) is returned.<br>
     * <br>
     * @return
     */
    public String getVideoFilePath() {
        LogUtil.trace(Tag, "getVideoFilePath >>");
        String path = null;
        try {
            path = mConfig.getString(CallSettingsProvider.Key.VideoFilePath);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getVideoFilePath << ("+path+")");
        return path;
    }

    /**
     * VideoResourceId(ImageFile) is returned.<br>
     * <br>
     * @return
     */
    public int getVideoResourceId() {
        LogUtil.trace(Tag, "getVideoResourceId >>");
        int ret = -1;
        try {
            ret = mConfig.getInt(CallSettingsProvider.Key.VideoResourceId);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getVideoResourceId << ("+ret+")");
        return ret;
    }

    /**
     * VideoParameter of local is returned.<br>
     * <br>
     * SurfaceView is changed dynamically from two of this.<br>
     * This use only, under the call state, from [OnChangedPreviw] Recommendation when you get the first this event .<br>
     * @return : SurfaceView : If "null" return,  that view is not set.
     */
    public SurfaceView getCurrentLocalPreview() {
        LogUtil.trace(Tag, "getCurrentLocalPreview");

        SurfaceView view = null;
        if (mVideoEngine == null) {
            LogUtil.error(Tag, "vc is null at getCurrentLocalPreview.");
        } else switch (getVideoDevice()) {
        case CAMERA:
            view = mVideoEngine.getLocalPreview();
            break;

        case IMAGE_FILE:
            view = mLocalImageView;
            break;

        default:
            break;
        }

        return view;
    }

    /**
     * RemoteView is returned.<br>
     * <br>
     * SurfaceView is changed dynamically from two of this.<br>
     * Please do not reference to local-preview.<br>
     * <br>
     * @return
     */
    public SurfaceView getCurrentRemoteView() {
        LogUtil.trace(Tag, "getCurrentRemoteView");

        if (mVideoEngine == null) {
            LogUtil.error(Tag, "vc is null at getCurrentRemoteView.");
            return null;
        }
        return mVideoEngine.getRemoteView();
    }

    /**
     * is Mobile Network Available.<br>
     * <br>
     * @return : true:ON, false:OFF.
     */
    public boolean isMobileNetworkAvailable() {
        LogUtil.trace(Tag, "isMobileNetworkAvailable >>");
        boolean ret = false;
        try {
            ret = mConfig.getBoolean(CallSettingsProvider.Key.UseMobileNetwork);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        LogUtil.trace(Tag, "isMobileNetworkAvailable << ("+ret+")");
        return ret;
    }

    /**
     * Is it NgN Gateway.<br>
     * <br>
     * @return
     */
    public boolean isNgnGateway() {
        LogUtil.trace(Tag, "isVibratingAvailable");

        try {
            return mController.isNgn();
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return false;
    }

    /**
     * setNgn.<br>
     * <br>
     */
    public CallConstants.Result setNgn(boolean ngn) {
        LogUtil.trace(Tag, "setNgn");

        Result result = Result.PROGRAM_ERROR;
        try {
            result = Result.valueOf(mController.setNgn(ngn));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        return result;
    }

    /**
     * setMobileNetworkAvailable
     * @param use : ON/OFF
     * @return : state : method result.
     */
    public CallConstants.Result setMobileNetworkAvailable(boolean use) {
        LogUtil.trace(Tag, "setMobileNetworkAvailable >> ("+use+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setBoolean(CallSettingsProvider.Key.UseMobileNetwork, use);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setMobileNetworkAvailable << ("+res+")");
        return res;
    }

    /**
     * setNgnExtensionNumber
     * @param extension : extension number.
     * @return : state : method result.
     */
    public CallConstants.Result setNgnExtensionNumber(String extension) {
        LogUtil.trace(Tag, "setNgnExtensionNumber >> ("+extension+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (extension == null) {
                extension = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.NgnExtension, extension);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setNgnExtensionNumber << ("+res+")");
        return res;
    }

    /**
     * setSipServer
     * @param server : Sip server.
     * @return : state : method result.
     */
    public CallConstants.Result setSipServer(String server) {
        LogUtil.trace(Tag, "setSipServer >> ("+server+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (server == null) {
                server = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.Server, server);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setSipServer << ("+res+")");
        return res;
    }

    /**
     * setServiceType
     * @param type : GenericSipServiceType.
     * @return : state : method result.
     */
    public CallConstants.Result setServiceType(CallConstants.GenericSipServiceType type) {
        LogUtil.trace(Tag, "setServiceType >> ("+type+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.ServiceType, type.toValue());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setServiceType << ("+res+")");
        return res;
    }

    /**
     * setUriScheme
     * @param uriScheme : UriTypeScheme.
     * @return : state : method result.
     */
    public CallConstants.Result setUriScheme(CallConstants.UriScheme uriScheme) {
        LogUtil.trace(Tag, "setUriScheme >> ("+uriScheme+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.UriScheme, uriScheme.toValue());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setUriScheme << ("+res+")");
        return res;
    }

    /**
     * setTlsCertFileName
     * @param tlsCertFileName : certificate file name.
     * @return : state : method result.
     */
    public CallConstants.Result setTlsCertFileName(String tlsCertFileName) {
        LogUtil.trace(Tag, "setTlsCertFileName >> ("+tlsCertFileName+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (tlsCertFileName == null) {
                tlsCertFileName = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.TlsCertFileName, tlsCertFileName);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setTlsCertFileName << ("+res+")");
        return res;
    }

    /**
     * setTlsCertPass
     * @param tlsCertPass : certificate file password.
     * @return : state : method result.
     */
    public CallConstants.Result setTlsCertPass(String tlsCertPass) {
        LogUtil.trace(Tag, "setTlsCertPass >> ("+"********"+")");  // not display password on logcat.
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (tlsCertPass == null) {
                tlsCertPass = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.TlsCertPass, tlsCertPass);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setTlsCertPass << ("+res+")");
        return res;
    }

    /**
     * setTlsCertFormatType
     * @param type : format type.
     * @return : state : method result.
     */
    public CallConstants.Result setTlsCertFormatType(CallConstants.CertFormatType type) {
        LogUtil.trace(Tag, "setTlsCertFormatType >> ("+type+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.TlsCertFormatType, type.toValue());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setTlsCertFormatType << ("+res+")");
        return res;
    }

    /**
     * setMediaTransport
     * @param trans : MediaTransport.
     * @return : state : method result.
     */
    public CallConstants.Result setMediaTransport(CallConstants.MediaTransport trans) {
        LogUtil.trace(Tag, "setMediaTransport >> ("+trans+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.MediaTransport, trans.toValue());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setMediaTransport << ("+res+")");
        return res;
    }

    /**
     * setMediaCrypto
     * @param crypt : MediaCrypto.
     * @return : state : method result.
     */
    public CallConstants.Result setMediaCrypto(CallConstants.MediaCrypto crypt) {
        LogUtil.trace(Tag, "setMediaCrypto >> ("+crypt+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.MediaCrypto, crypt.toValue());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setMediaCrypto << ("+res+")");
        return res;
    }

    /**
     * setSipNumber
     * @param extension : Sip extension.
     * @return : state : method result.
     */
    public CallConstants.Result setSipNumber(String extension) {
        LogUtil.trace(Tag, "setSipNumber >> ("+extension+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (extension == null) {
                extension = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.SipExtension, extension);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setSipNumber << ("+res+")");
        return res;
    }

    /**
     * setSipDomain
     * @param domain : Server domain.
     * @return : state : method result.
     */
    public CallConstants.Result setSipDomain(String domain) {
        LogUtil.trace(Tag, "setSipDomain >> ("+domain+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (domain == null) {
                domain = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.SipDomain, domain);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setSipDomain << ("+res+")");
        return res;
    }

    /**
     * setSipUser
     * @param user : User information.
     * @return : state : method result.
     */
    public CallConstants.Result setSipUser(String user) {
        LogUtil.trace(Tag, "setSipUser >> ("+user+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (user == null) {
                user = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.SipUser, user);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setSipUser << ("+res+")");
        return res;
    }

    /**
     * setSipPassword
     * @param password : Password information.
     * @return : state : method result.
     */
    public CallConstants.Result setSipPassword(String password) {
        LogUtil.trace(Tag, "setSipPassword >> ("+"********"+")");  // not display password on logcat.
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (password == null) {
                password = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.SipPassword, password);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setSipPassword << ("+res+")");
        return res;
    }

    /**
     * setSipLocalPort
     * @param localPort : Sip port number.
     * @return : state : method result.
     */
    public CallConstants.Result setSipLocalPort(int localPort) {
        LogUtil.trace(Tag, "setSipLocalPort >> ("+localPort+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.SipLocalPort, localPort);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setSipLocalPort << ("+res+")");
        return res;
    }

    /**
     * setSipServerPort
     * @param serverPort : Server Port number.
     * @return : state : method result.
     */
    public CallConstants.Result setSipServerPort(int serverPort) {
        LogUtil.trace(Tag, "setSipServerPort >> ("+serverPort+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.SipServerPort, serverPort);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setSipServerPort << ("+res+")");
        return res;
    }

    /**
     * setSipRegisterExpireTimer
     * @param registerExpireTimer : Register timeout value.
     * @return : state : method result.
     */
    public CallConstants.Result setSipRegisterExpireTimer(int registerExpireTimer) {
        LogUtil.trace(Tag, "setSipRegisterExpireTimer >> ("+registerExpireTimer+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.SipRegisterExpireTimer, registerExpireTimer);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setSipRegisterExpireTimer << ("+res+")");
        return res;
    }

    /**
     * setAutoStartup
     * @param bAutoStart : ON/OFF.
     * @return : state : method result.
     */
    public CallConstants.Result setAutoStartup(boolean bAutoStart) {
        LogUtil.trace(Tag, "setAutoStartup >> ("+bAutoStart+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setBoolean(CallSettingsProvider.Key.AutoStartup, bAutoStart);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setAutoStartup << ("+res+")");
        return res;
    }

    /**
     * setRingTonePath
     * @param path : Ringtone file path.
     * @return : state : method result.
     */
    public CallConstants.Result setRingTonePath(String path) {
        LogUtil.trace(Tag, "setRingTonePath >> ("+path+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (path == null) {
                path = "";
            }
            res = mConfig.setString(CallSettingsProvider.Key.RingTonePath, path);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setRingTonePath << ("+res+")");
        return res;
    }

    /**
     * setEchoCancellerAvailable
     * @param use : ON/OFF
     * @return : state : method result.
     */
    public CallConstants.Result setEchoCancellerAvailable(boolean use) {
        LogUtil.trace(Tag, "setEchoCancellerAvailable >> ("+use+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setBoolean(CallSettingsProvider.Key.EchoCancellerAvailable, use);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setEchoCancellerAvailable << ("+res+")");
        return res;
    }

    /**
     * setEchoCancellerType
     * @param ecType : EcType
     * @return : state : method result.
     */
    public CallConstants.Result setEchoCancellerType(CallConstants.EchoCancellerType ecType) {
        LogUtil.trace(Tag, "setEchoCancellerParameter >> ("+ecType+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.EchoCancellerType, ecType.toValue());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setEchoCancellerParameter << ("+res+")");
        return res;
    }

    /**
     * getEchoCancellerType
     * @return : EcType
     */
    public CallConstants.EchoCancellerType getEchoCancellerType() {
        LogUtil.trace(Tag, "getEchoCancellerType >>");
        CallConstants.EchoCancellerType type = CallConstants.EchoCancellerType.OTHER;
        try {
            type = CallConstants.EchoCancellerType.valueOf(mConfig.getInt(CallSettingsProvider.Key.EchoCancellerType));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getEchoCancellerType << ("+type+")");
        return type;
    }

    /**
     * setEchoCancellerLevel
     * @param ecLevel : E/C Level (aggressiveness)
     * @return : state : method result.
     */
    public CallConstants.Result setEchoCancellerLevel(int ecLevel) {
        LogUtil.trace(Tag, "setEchoCancellerLevel >> ("+ecLevel+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.EchoCancellerLevel, ecLevel);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setEchoCancellerLevel << ("+res+")");
        return res;
    }

    /**
     * getEchoCancellerLevel
     * @return : state : E/C Level (aggressiveness)
     */
    public int getEchoCancellerLevel() {
        LogUtil.trace(Tag, "getEchoCancellerLevel >>");
        int level = -1;
        try {
            level = mConfig.getInt(CallSettingsProvider.Key.EchoCancellerLevel);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getEchoCancellerLevel << ("+level+")");
        return level;
    }

    /**
     * setAnsweringMode
     * @param use : ON/OFF
     * @return : state : method result.
     */
    public CallConstants.Result setAnsweringMode(boolean use) {
        LogUtil.trace(Tag, "setAnsweringMode >> ("+use+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setBoolean(CallSettingsProvider.Key.AnsweringMode, use);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setAnsweringMode << ("+res+")");
        return res;
    }

    /**
     * setRingingTerm
     * @param sec : Ringing time.
     * @return : state : method result.
     */
    public CallConstants.Result setRingingTerm(int sec) {
        LogUtil.trace(Tag, "setRingingTerm >> ("+sec+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            // Stored in milliseconds. For example, 30 s is stored as 30000. Values above about
            // 2147483 s overflow int.
            res = mConfig.setInt(CallSettingsProvider.Key.RingingTerm, sec*1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setRingingTerm << ("+res+")");
        return res;
    }

    /**
     * setAnsweringRecordTerm
     * @param sec : Answering message time.
     * @return : state : method result.
     */
    public CallConstants.Result setAnsweringRecordTerm(int sec) {
        LogUtil.trace(Tag, "setAnsweringRecordTerm >> ("+sec+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            // Stored in milliseconds, the same as the ringing term.
            res = mConfig.setInt(CallSettingsProvider.Key.AnsweringRecordTerm, sec*1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setAnsweringRecordTerm << ("+res+")");
        return res;
    }

    /**
     * Set fixed- image by file-path.<br>
     * <br>
     * This allows you to change the image capture source without re-specification.<br>
     * By designating with 'VideoInputDevice' as 'Camera' moreover, <br>
     * it is possible to return again camera as capture source.<br>
     * <br>
     * The preview image is downsampled to fit about 480 x 640.<br>
     * 
     * @param valuePath : Image-file path, Null changes to reset the default picture.
     * @return : state : method result.
     */
    public CallConstants.Result setVideoFilePath(String valuePath) {
        LogUtil.trace(Tag, "setVideoFilePath >>");
        CallConstants.Result result;

        // Without an engine, no image is loaded locally, but the path is still stored in the
        // service below.
        if (mVideoEngine == null) {
            LogUtil.error(Tag, "vc is null at setVideoFilePath.");
        } else {
            Bitmap bm;

            // A null path falls back to the built-in default image, which is applied by resource
            // id.
            if (valuePath == null) {
                result = setVideoResourceId(DefaultImageResId);
                return result;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the size, so the sample factor is known before any
            // pixels are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(valuePath, options);
            float wscale = (float)options.outWidth / (float)MaxVideoHeight;
            float hscale = (float)options.outHeight / (float)MaxVideoWidth;
            // The sample factor is the larger of the two ratios, truncated. For example, a
            // 1920x1080 image gives 1920/480 = 4 and 1080/640 = 1.69, so it is sampled by 4 to
            // 480x270. An image smaller than these limits gives 0, which BitmapFactory treats as
            // 1.
            int scale = (int)Math.max(wscale, hscale);
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            bm = BitmapFactory.decodeFile(valuePath, options);
            if (bm == null) {
                LogUtil.trace(Tag, "setVideoFilePath <<");
                return CallConstants.Result.INVALID_PARAM;
            }
            // The local image view shows the downsampled bitmap, while the engine gets the
            // original path.
            mLocalImageView.setBackgroundDrawable(new BitmapDrawable(bm));
            result = mVideoEngine.setVideoImage(valuePath);
            if (result != CallConstants.Result.SUCCESSFUL) {
                // return.
                LogUtil.trace(Tag, "setVideoFilePath <<");
                return result;
            }
        }

        result = Result.PROGRAM_ERROR;
        try {
            // The service stores the choice, so initializeVideoAtConnected can reload it after a
            // later rebind. The -1 marks "no resource id" and keeps the path in effect.
            result = Result.valueOf(
                mController.setVideoSource(valuePath, -1));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        LogUtil.trace(Tag, "setVideoFilePath <<");
        return result;
    }

    /**
     * Set fixed-image by ResourceID.<br>
     * <br>
     * This allows you to change the image capture source without re-specification.<br>
     * By designating with 'VideoInputDevice' as 'Camera' moreover, <br>
     * it is possible to return again camera as capture source.<br>
     * <br>
     * The preview image is downsampled to fit about 480 x 640.<br>
     * <br>
     * @param resid : Image resource id; must not be negative.
     * @return : state : method result.
     */
    public CallConstants.Result setVideoResourceId(int resid) {
        LogUtil.trace(Tag, "setVideoResourceId >>");
        // A negative id is rejected, since -1 is the "no resource" marker used with setVideoSource
        // and getVideoResourceId.
        if (resid < 0) {
            throw new IllegalArgumentException("");
        }

        CallConstants.Result result;

        // Without an engine, only the service is updated.
        if (mVideoEngine == null) {
            LogUtil.error(Tag, "vc is null at setVideoFilePath.");
        } else {
            Context context = mContext.getApplicationContext();
            Resources res = context.getResources();
            Bitmap bm;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resid, options);
            // The same sizing as setVideoFilePath: the size is decoded first, then the image is
            // sampled down by the larger ratio.
            float wscale = (float)options.outWidth / (float)MaxVideoHeight;
            float hscale = (float)options.outHeight / (float)MaxVideoWidth;
            int scale = (int)Math.max(wscale, hscale);
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            bm = BitmapFactory.decodeResource(res, resid, options);
            if (bm == null) {
                throw new RuntimeException("");
            }
            mLocalImageView.setBackgroundDrawable(new BitmapDrawable(bm));
            result = mVideoEngine.setVideoImage(resid);
            if (result != CallConstants.Result.SUCCESSFUL) {
                // return.
                LogUtil.trace(Tag, "setVideoFilePath <<");
                return result;
            }
        }

        result = Result.PROGRAM_ERROR;
        try {
            // The null path with an id means the resource takes effect on the service side.
            result = Result.valueOf(
                mController.setVideoSource(null, resid));
        } catch (RemoteException e) {
            LogUtil.error(Tag, e);
            result = reconnectService();
        } catch (Exception e) {
            LogUtil.error(Tag, e);
        }
        LogUtil.trace(Tag, "setVideoResourceId <<");
        return result;
    }

    /**
     * Sets the use of relay server for media.
     */
    public Result setRelayServerEnable(boolean enable) {
        LogUtil.trace(Tag, "setRelayServerEnable()");

        Result result = Result.PROGRAM_ERROR;
        try {
            // RemoteException and every other failure land in the same catch and leave
            // PROGRAM_ERROR.
            result = Result.valueOf(mController.setRelayServerEnable(enable));
        } catch( Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Confirm is relay server used for media.
     */
    public boolean isRelayServerEnable() {
        LogUtil.trace(Tag, "isRelayServerEnable()");

        // Reports true when the service cannot be asked.
        boolean result = true;
        try {
            result = mController.isRelayServerEnable();
        } catch( Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * setDTMFType
     * @param type : DTMFType
     * @return : state : method result.
     */
    public CallConstants.Result setDTMFType(CallConstants.DTMFType type) {
        LogUtil.trace(Tag, "setDTMFType >> ("+type.name()+")");
        Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = mConfig.setInt(CallSettingsProvider.Key.DTMFType, type.toValue());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "setDTMFType << ("+res+")");
        return res;
    }

    /**
     * getDTMFType
     * @return : DTMFType
     */
    public CallConstants.DTMFType getDTMFType() {
        LogUtil.trace(Tag, "getDTMFType >>");
        CallConstants.DTMFType type = CallConstants.DTMFType.OUTBAND;
        try {
            type = CallConstants.DTMFType.valueOf(mConfig.getInt(CallSettingsProvider.Key.DTMFType));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogUtil.trace(Tag, "getDTMFType << ("+type.name()+")");
        return type;
    }

    /**
     * set the pushNotification's appId
     * @param mAppId : The Application ID
     * @return state : method result
     */
    public CallConstants.Result setPushNotificationAppID(String mAppId) {
        LogUtil.trace(Tag, "setPushNotificationAppID >>");
        Result result = CallConstants.Result.SUCCESSFUL;
        try {
            // Empty or null values are refused before anything is stored. The result of storing is
            // not checked, so a stored value reports SUCCESSFUL.
            if( mAppId == null || mAppId.isEmpty() ) {
                result = CallConstants.Result.INVALID_PARAM;
                return result;
            }
            mConfig.setString(CallSettingsProvider.Key.PushNotificationAppId, mAppId );
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        LogUtil.trace(Tag, "setPushNotificationConfig << ("+result+")");
        return result;
    }


    /**
     * get the pushNotification's appID
     * @return appID : The application ID
     */
    public String getPushNotificationAppID() {
        LogUtil.trace(Tag, "getPushNotificationAppID >>");
        String appId = "";
        try {
            appId = mConfig.getString(CallSettingsProvider.Key.PushNotificationAppId);
            // A null stored value is normalized to an empty string, so callers never get null.
            if( appId != null && !appId.isEmpty() ) {
                LogUtil.trace(Tag, "getPushNotificationAppID <<");
            } else {
                appId = "";
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return appId;
    }

    /**
     * set the pushNotification's token
     * @param token : The pushNotification's token
     * @return state : method result
     */
    public CallConstants.Result setPushNotificationToken( String token ) {
        LogUtil.trace(Tag, "setPushNotificationToken >>");
        Result result = CallConstants.Result.SUCCESSFUL;
        try {
            // Empty or null tokens are refused, the same as for the app id.
            if( token == null || token.isEmpty() ) {
                result = CallConstants.Result.INVALID_PARAM;
                return result;
            }
            mConfig.setString(CallSettingsProvider.Key.PushNotificationToken, token );
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        LogUtil.trace(Tag, "setPushNotificationToken << ("+result+")");
        return result;
    }

    /**
     * get the pushNotification's token
     * @return token : The pushNotifications token
     */
    public String getPushNotificationToken() {
        LogUtil.trace(Tag, "getPushNotificationToken >>");
        String token = "";
        try {
            token = mConfig.getString(CallSettingsProvider.Key.PushNotificationToken);
            // A null stored token is likewise returned as an empty string.
            if( token != null && !token.isEmpty() ) {
                LogUtil.trace(Tag, "getPushNotificationToken <<");
            } else {
                token = "";
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return token;
    }
}
