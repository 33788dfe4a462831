/*
 * Connects an IPcmStream to Android's AudioRecord and AudioTrack so PCM audio can be captured into
 * the stream and played out of it. startAudioStream takes a WAVE_IN/WAVE_OUT bitmask, settles each
 * direction's sample rate (one fixed through setSampleRate or one auto-detected from the stream's
 * base rate and a fallback table), reports it to the stream, then starts a Playback and/or
 * Capture, each on its own urgent-priority thread. Capture reads 20 ms frames from the recorder
 * and pushes them through writePcmData. Playback pulls 20 ms frames through readPcmData, batches
 * them into two-frame blocks for the track, and tracks bytes in flight through periodic position
 * callbacks. stopAudioStream must stop each direction before it is started again, because
 * startAudioStream refuses a direction that is still active.
 */
package jp.co.brarara.audioengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SFAudioAdapter 
{
	final static String TAG = "SFAudioAdapter";
	final private int mChannelWaveIn = AudioFormat.CHANNEL_IN_MONO;
	final private int mChannelWaveOut = AudioFormat.CHANNEL_OUT_MONO;
	final private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	final private int bytesPerSample = 2;
	/**
	 * Frame length in milliseconds; one frame is rate * 20 * 2 / 1000 bytes, so 1920 bytes at
	 * 48000 Hz.
	 */
	final private int mFrameTime = 20;
	private AudioManager mAudioManager;
	private IPcmStream mPcmStream;
	private SFAudioEngine.CallbackListener mCallbackListener;

	private int mWaveInDeviceId = 0;
	private int mWaveOutDeviceId = 0;
	private int mWaveInSampleRate = 48000;
	private int mWaveOutSampleRate = 48000;
	
    /**
     * Target buffer lengths in milliseconds; Playback picks one of the three playback values from
     * the run level when it is constructed.
     */
    private int mCaptureBufferDuration = 40;
	private int mFastestPlaybackBufferDuration = 40;
	private int mFastPlaybackBufferDuration = 80;
	private int mNormalPlaybackBufferDuration = 160;
	
	private int mRunLevel = MODE_NORMAL;
	public SFAudioEngine.AudioMode mAudioMode;
	private Context mContext;
	
    /**
     * Static, so it is shared by every adapter instance: while any instance has a capture running,
     * no instance can start wave-in.
     */
    static Capture mCapture = null;
    Playback mPlayback;
    
	float mPlaybackVolume = 1.0f;
	private boolean mAutoDetectWaveInSamplerate = true;
	private boolean mAutoDetectWaveOutSamplerate = true;
    /**
     * Serves as both the row count and the row length of mDefaultSamplerate, so the table must
     * stay 7 by 7.
     */
    private static int mDefaultSamplerateCount = 7;
    // Each row: a base sample rate followed by the fallback rates to try in order
    private static int[][] mDefaultSamplerate =
        {
            { 48000 , 24000 , 16000 , 8000 , 32000 , 44100 , 22050 } 
            ,{ 44100 , 22050 , 48000 , 24000, 32000, 16000, 8000 } 
            ,{ 32000 , 16000 , 8000, 24000, 48000, 44100 , 22050} 
            ,{ 24000 , 48000 , 8000 , 16000, 32000,  44100, 22050 } 
            ,{ 22050, 44100, 24000, 32000, 48000, 16000, 8000} 
            ,{ 16000, 32000, 48000, 8000, 24000, 22050, 44100} 
            ,{ 8000, 16000, 24000, 32000, 48000, 22050, 44100} 
        };

	static final public int WAVE_IN = 1;
	static final public int WAVE_OUT = 2;
	static final public int MODE_NORMAL = 1;
	static final public int MODE_FAST = 2;
	static final public int MODE_FASTEST = 3;

	public interface IPcmStream {
		public int getCurrentDeviceID(int type);
		public int setSampleRate(int type, int rate);
		public int getBaseSampleRate();
		public int readPcmData(byte[] buffer, int sizeInBytes);
		public void writePcmData(byte[] buffer, int sizeInBytes);
	}

	public SFAudioAdapter(Context context, AudioManager am, SFAudioEngine.AudioMode mode, IPcmStream ps, SFAudioEngine.CallbackListener cl) {
		mAudioManager =  am;
		mAudioMode = mode;
		mPcmStream = ps;
		mCallbackListener = cl;
		mPlayback = null;
		mContext = context;
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    		Log.v(TAG, "SFAudioAdapter() API>=11 API:"+Build.VERSION.SDK_INT+" HONEYCOMB:"+Build.VERSION_CODES.HONEYCOMB );
    	}
    	else {
    		Log.v(TAG, "SFAudioAdapter() API< 11 API:"+Build.VERSION.SDK_INT+" HONEYCOMB:"+Build.VERSION_CODES.HONEYCOMB );
    	}
	}
	
	/**
	 * Accepts the rate only if getMinBufferSize returns a positive size for that direction, stores
	 * it and turns off auto-detection for that direction. Returns the rate, or -1 for a rejected
	 * rate or an unknown type, leaving earlier settings untouched.
	 */
	public int setSampleRate(int type, int rate) {
		Log.v(TAG, "setSamleRate mediaType:"+type+" rate:"+rate);
		int result = rate;
		int size;
		if (type == WAVE_IN) {
			size = AudioRecord.getMinBufferSize(rate, mChannelWaveIn, mAudioFormat);
			if (size <= 0) {
				Log.e(TAG, "Wave-in rate "+rate+" is invalid");
				result = -1;
			}
			else {
				mWaveInSampleRate = rate;
				mAutoDetectWaveInSamplerate = false;
			}
		} else if (type == WAVE_OUT) {
			size = AudioTrack.getMinBufferSize(rate, mChannelWaveOut, mAudioFormat);
			if (size <= 0) {
				Log.e(TAG, "Wave-out rate "+rate+" is invalid");
				result = -1;
			} else {
				mWaveOutSampleRate = rate;
				mAutoDetectWaveOutSamplerate = false;
			}
		} else {
			Log.e(TAG, "setSampleRate(mediaType="+type+", rate="+rate+") is invalid");
			result = -1;
		}
		return result;
	}

	/**
	 * Returns -1 for any type other than WAVE_IN or WAVE_OUT.
	 */
	public int getSampleRate(int type) {
		if (type == WAVE_IN) {
			return mWaveInSampleRate;
		}
		else if (type == WAVE_OUT) {
			return mWaveOutSampleRate;
		}
		else {
			return -1;
		}
	}

	/**
	 * Returns 0 on success and -1 for an unknown level. Playback reads the level once at
	 * construction to size its buffer, and its loop re-reads it on every pass.
	 */
	public int setRunLevel(int level) {
		int result = 0;
		if (level == MODE_NORMAL || level == MODE_FAST || level == MODE_FASTEST) {
			mRunLevel = level;
		} else {
			result = -1;
		}
		return result;
	}
	public int getRunLevel() {
		return mRunLevel;
	}
	/**
	 * A rate counts as valid when the platform reports a positive minimum buffer size for mono
	 * 16-bit audio in that direction; an unknown type is never valid.
	 */
	private boolean isValidSamplerate(int type, int samplerate) {
		boolean result = false;
		if (type == WAVE_IN) {
			int size = AudioRecord.getMinBufferSize(samplerate, mChannelWaveIn, mAudioFormat);
			if (size > 0) {
				result = true;
			}
		} else if (type == WAVE_OUT) {
			int size = AudioTrack.getMinBufferSize(samplerate, mChannelWaveOut, mAudioFormat);
			if (size > 0) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * Uses the stream's base rate if the platform accepts it. Otherwise it finds the table row
	 * headed by that rate and returns the first later entry that is valid. For example, an
	 * unusable 44100 tries 22050, then 48000, and so on. Returns -1 if no row starts with the base
	 * rate or no entry in the row works.
	 */
	private int detectSamplerate(int type) {
		int samplerate = mPcmStream.getBaseSampleRate();
        if (!isValidSamplerate(type, samplerate)) {
            int i=0;
            for ( ; i<mDefaultSamplerateCount; i++) {
                if( mDefaultSamplerate[i][0] == samplerate ) {
                    break;
                }
            }
            samplerate = -1;
            if (i < mDefaultSamplerateCount) {
                for (int j=1; j < mDefaultSamplerateCount; j++){
                    if (isValidSamplerate(type, mDefaultSamplerate[i][j])) {
                        samplerate = mDefaultSamplerate[i][j];
                        break;
                    }
                }
            }
		}
		return samplerate;
	}

	/**
	 * If any requested direction is already running, the whole call fails with -1 and nothing
	 * starts. A requested direction that the audio mode leaves to native code is skipped, and the
	 * call still returns 0. Playback is started before capture.
	 */
	public synchronized int startAudioStream( int mediaType) {
		Log.v(TAG, "startAudioStream mediaType=" + mediaType);
		int result = 0;
		if (mPlayback != null && (mediaType & WAVE_OUT) != 0) {
			Log.w(TAG, "fail to start wave-out because it already started");
			result = -1;
		}
		else if (mCapture != null && (mediaType & WAVE_IN) != 0) {
			Log.w(TAG, "fail to start wave-in because other audio stream is activated");
			result = -1;
		}
		else {
			Log.d(TAG, "_____________________________________________");
			Log.d(TAG, "SFAE base sampling rate: " + mPcmStream.getBaseSampleRate());
			if ((mediaType & WAVE_OUT) != 0) {
					if ((mAudioMode == SFAudioEngine.AudioMode.SFAE_AUDIOMODE_JAVA) || (mAudioMode == SFAudioEngine.AudioMode.SFAE_AUDIOMODE_I_NATIVE_O_JAVA)) {
						if (mAutoDetectWaveOutSamplerate) {
							mWaveOutSampleRate = detectSamplerate(WAVE_OUT);
							Log.d(TAG, "_____________________________________________");
							Log.i(TAG, "Auto dectect for wave-out samplerate:  "+mWaveOutSampleRate);
						}
						// The stream must be told the rate before Playback is built, because
						// Playback copies mWaveOutSampleRate into a final field in its
						// constructor.
						mPcmStream.setSampleRate(WAVE_OUT, mWaveOutSampleRate);
						Log.i(TAG, "Set sample rate of wave in:  "+mWaveOutSampleRate);
						mPlayback = new Playback();
						mPlayback.start();
					}
			}
			if ((mediaType & WAVE_IN) != 0) {

					if ((mAudioMode == SFAudioEngine.AudioMode.SFAE_AUDIOMODE_JAVA) || (mAudioMode == SFAudioEngine.AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE)) {
						if (mAutoDetectWaveInSamplerate) {
							mWaveInSampleRate = detectSamplerate(WAVE_IN);
							Log.d(TAG, "_____________________________________________");
							Log.i(TAG, "Auto dectect for wave-in samplerate:  "+mWaveInSampleRate);
						}
						mPcmStream.setSampleRate(WAVE_IN, mWaveInSampleRate);
						Log.i(TAG, "Set sample rate of wave in:  "+mWaveInSampleRate);
						// Capture likewise freezes mWaveInSampleRate at construction, so the rate
						// has to be settled first.
						mCapture = new Capture();
						mCapture.start();
					}
			}
		}
		return result;
	}
	/**
	 * For each direction, stop() joins the worker thread before release() frees the native object,
	 * so the thread never touches a released track or recorder. Bluetooth SCO is switched off only
	 * when playback stops, while the audio mode is reset to normal on every call. Always returns
	 * 0.
	 */
	public synchronized int stopAudioStream(int mediaType) {
		Log.v(TAG, "stopAudioStream mediaType=" + mediaType);
		if (mPlayback != null && (mediaType & WAVE_OUT) != 0) {
			mPlayback.stop();
			mPlayback.release();
			mPlayback = null;
			if (mAudioManager != null) {
				mAudioManager.setBluetoothScoOn(false);
				mAudioManager.stopBluetoothSco();
			}
		}
		if (mCapture != null && (mediaType & WAVE_IN) != 0) {
			mCapture.stop();
			mCapture.release();
			mCapture = null;
		}
		if (mAudioManager != null) {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
		return 0;
	}

	/**
	 * Clears the listener first so that a playback thread failing during shutdown does not report
	 * an error.
	 */
	public synchronized int stopAudioStream() {
		mCallbackListener = null;
		return stopAudioStream(WAVE_IN|WAVE_OUT);
	}
	
	/**
	 * Takes effect at once on a running playback, with the same gain on both channels.
	 */
	public void setVolume(float val) {
		mPlaybackVolume = val;
		if (mPlayback != null) {
			mPlayback.setVolume(val);
		}
	}

	/**
	 * Lifecycle: the constructor sizes the buffer, start() spawns the thread and blocks until
	 * run() signals, run() reads until asked to stop, and stop() sets the flag and joins.
	 */
	private class Capture implements Runnable {
		String TAG = "SFAudioAdapter#Capture";

		Thread mThread;
		volatile boolean mStarted  = false;
		volatile boolean mStopRequest  = false;
		AudioRecord mRecord;
		final int mSampleRate = mWaveInSampleRate;
		int mRecordBufferSize;

		Capture(){
			int bytesPerSample = 2;
			// Two 20 ms frames: 48000 * 20 * 2 * 2 / 1000 = 3840 bytes. The recorder buffer is a
			// whole number of these chunks, covering at least 40 ms or the platform minimum.
			int minBufSize =  mSampleRate * mFrameTime * bytesPerSample * 2 / 1000;
			Log.v(TAG, "AudioRecord.getMinBufferSize = "+minBufSize);
			int chunks=getChunksForAudioRecord(minBufSize);
			mRecordBufferSize = minBufSize * chunks;
			mRecord = null;
		}

		public void run() {
			Log.v(TAG, "run()");

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Takes the same monitor that start() waits on, so notifyAll wakes it once the thread
            // is running.
            synchronized (this) {
                mStarted = true;
                mStopRequest = false;
                notifyAll();
            }

            // The device id has to be fetched before the recorder is created, because
            // getAudioSource() chooses the input source from it.
            mWaveInDeviceId = mPcmStream.getCurrentDeviceID(WAVE_IN);
			mRecord = new AudioRecord(getAudioSource(), mSampleRate, mChannelWaveIn, mAudioFormat, mRecordBufferSize);
			try {
				 mRecord.startRecording();
			}catch (IllegalStateException e) {
				Log.e(TAG, e.toString());
				mRecord = null;
				return;
			}
			// Each read asks for exactly one frame, 1920 bytes at 48000 Hz, which always fits in
			// capturebuffer because that buffer holds at least two frames.
			int readsize = mSampleRate * mFrameTime * bytesPerSample / 1000;
			byte[] capturebuffer = new byte[mRecordBufferSize];

			Log.v(TAG, "capture start");
			// Stops on a stop request or when read() returns zero or an error code; the recorder
			// is then stopped and released on this thread.
			while( ! mStopRequest) {
				int read = read(capturebuffer, readsize);
				if (read <= 0) {
					Log.e(TAG, "read = " + read);
					break;
				} else {
					mPcmStream.writePcmData(capturebuffer, read);
				}
			}

			mRecord.stop();
			mRecord.release();
			mRecord = null;

			Log.v(TAG, "capture stopped");
			Log.v(TAG, "capture thread loop exit");
		}

		/**
		 * Synchronized so that wait() can release the monitor for run()'s notifyAll. If
		 * interrupted, it returns without confirming that the thread started.
		 */
		synchronized private void start() {
			Log.v(TAG, "start()");
			mStarted = false;
			mThread = new Thread(this,"Capture Thread");
			mThread.start();
			try {
				while(!mStarted) {
                    wait();
				}
			}catch (InterruptedException e) {
				Log.e(TAG, "start() error "+ e.toString());
			}
		}

		/**
		 * Holding the monitor here is fine, because the synchronized block in stopThread()
		 * re-enters the same lock.
		 */
		synchronized private void stop() {
			Log.v(TAG, "stop()");
			if (mThread != null) {
				stopThread();
			}
			if (mRecord != null) {
				mRecord.stop();
			}
		}

		synchronized private void release() {
			Log.v(TAG, "release()");
			if (mRecord != null) {
				mRecord.release();
				mRecord = null;
			}
		}
		

        /**
         * Raises the stop flag and joins. The loop notices the flag only after its current read
         * returns, so the join can take up to one frame. The fields are then reset so start() can
         * run again.
         */
        public void stopThread() {
        	Log.v(TAG, "stopThread() stop Capture Thread");
            synchronized(this) {
                mStopRequest = true;
                notifyAll();
            }
            try {
                mThread.join();
            } catch (InterruptedException e) {
            	Log.e(TAG, e.toString());
            }
            mThread = null;
            mStopRequest = false;
            mStarted = false;
        }

		/**
		 * Loops until exactly sizeInBytes bytes are filled. For example, a 1920-byte request
		 * served as 960 + 960 returns 1920. A zero or negative recorder result is returned as is,
		 * dropping any bytes already read.
		 */
		private int read(byte[] buffer, int sizeInBytes) {
			int total = 0;
			int remain = sizeInBytes;
			while (mRecord != null && remain > 0) {
				int read = mRecord.read(buffer, total, remain);
				if (read <= 0) {
					return read;
				}
				remain -= read;
				total += read;
			}
			return total;
		}

		/**
		 * Chunk count = ceil(bufferSize / chunkSize); at 48000 Hz, 40 ms is 3840 bytes, giving one
		 * 3840-byte chunk unless the platform minimum is larger.
		 */
		private int getChunksForAudioRecord(int chunkSize) {
			int bytesPerSample = 2;
			int bufferSize = mCaptureBufferDuration * mSampleRate * bytesPerSample / 1000;
			int minSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelWaveIn, mAudioFormat);
			if (bufferSize < minSize) {
				bufferSize = minSize;
			}
			Log.v(TAG, "getChunksForAudioRecord: bufferSize:"+bufferSize+ " chunkSize:"+chunkSize);
			return CountRoundUp(bufferSize, chunkSize);
		}
		
		/**
		 * Maps the stream's device id: 1 selects the microphone, 2 and 3 select voice
		 * communication, and anything else selects the default source.
		 */
		private int getAudioSource() {
            int audioSource;
			switch (mWaveInDeviceId) {
			    case 1:
				    audioSource = MediaRecorder.AudioSource.MIC;
				    break;
			    case 2:
                    audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
				    break;
			    case 3:
                    audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
				    break;
			    default:
				    audioSource = MediaRecorder.AudioSource.DEFAULT;
			}
			return audioSource;
		}
	}

	/**
	 * The constructor builds the track, run() pulls frames and feeds write(), and write() sends
	 * only full two-frame blocks. onPeriodicNotification subtracts the bytes played from
	 * mTotalWritten, so mTotalWritten roughly measures audio in flight.
	 */
	private class Playback implements Runnable, AudioTrack.OnPlaybackPositionUpdateListener {
		String TAG = "SFAudioAdapter#Playback";
		Thread mThread;
		volatile boolean mStarted  = false;
		volatile boolean mStopRequest  = false;
		volatile boolean mPreload = false;
		volatile boolean mDiscard = false;
		AudioTrack mTrack;
		
		int mBufferDuration = mNormalPlaybackBufferDuration;
		final int mSampleRate = mWaveOutSampleRate;
		final int bytesPerSample = 2;
		final int mFrameSizeInBytes = mSampleRate * mFrameTime * bytesPerSample / 1000;

		Semaphore mSemPlayback;
		int mTrackBufferSize;
		byte[] mBuffer;
		int mBufSize;
		int mBufCursor;
		int mTotalWritten;
		/**
		 * Lengths in milliseconds. At 48000 Hz, NOTIFICATION_PERIOD is 960 frames (20 ms),
		 * mPreloadSize is 3840 bytes and mAntinoiseSize is 48000 bytes.
		 */
		final int PRELOAD_INITIAL = 40;
		final int ANTINOISE_INITIAL = 500;
		final int NOTIFICATION_PERIOD = mSampleRate * mFrameTime / 1000;
		final long mPreloadSize = mSampleRate * PRELOAD_INITIAL * bytesPerSample /1000;
		final long mAntinoiseSize = mSampleRate * ANTINOISE_INITIAL* bytesPerSample /1000;

		public Playback() {
			if (mRunLevel == MODE_NORMAL) {
				mBufferDuration = mNormalPlaybackBufferDuration;
			} else if (mRunLevel == MODE_FAST) {
				mBufferDuration = mFastPlaybackBufferDuration;
			}else if (mRunLevel == MODE_FASTEST) {
				mBufferDuration = mFastestPlaybackBufferDuration;
			}
			
            // Two frames, 3840 bytes at 48000 Hz. With the 160 ms normal duration (15360 bytes)
            // this gives 4 chunks, so mTrackBufferSize = 15360 unless the platform minimum is
            // larger.
            int minBufSize = mFrameSizeInBytes * 2;
			int chunks = getChunksForAudioTrack(minBufSize);
			
			mWaveOutDeviceId = mPcmStream.getCurrentDeviceID(WAVE_OUT);
			if (mAudioManager != null) {
				// Device id 1 turns the speakerphone on; any other id turns it off.
				mAudioManager.setSpeakerphoneOn(mWaveOutDeviceId == 1);
                Log.v(TAG, "Speaker phone is " + mAudioManager.isSpeakerphoneOn());
			}
			mTrackBufferSize = minBufSize * chunks;
			Log.v(TAG, "SFAudioAdapter.Playback: minBufSize = "+minBufSize + " rate = "+mSampleRate + " chunks = "+chunks + " BUFSIZE = "+mTrackBufferSize);
			
			mTrack = new AudioTrack(
					AudioManager.STREAM_VOICE_CALL,
					mSampleRate,
					mChannelWaveOut,
					mAudioFormat,
					mTrackBufferSize,
					AudioTrack.MODE_STREAM);
			mTrack.setPlaybackPositionUpdateListener(this);
			// Makes the track call onPeriodicNotification every 20 ms of played audio.
			mTrack.setPositionNotificationPeriod(NOTIFICATION_PERIOD);

			// Starts with no permits. The playback loop waits on it with a timeout, and
			// stopThread() releases a permit to wake that wait.
			mSemPlayback = new Semaphore(0,true);
			mTotalWritten = 0;

			mBuffer = new byte[minBufSize];
			mBufSize = minBufSize;
			mBufCursor = 0;
		}

		public void run() {
			Log.v(TAG, "run()");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			synchronized (this) {
				mStarted = true;
				mStopRequest = false;
				notifyAll();
			}

			// Preload applies only at MODE_NORMAL: the first 3840 bytes at 48000 Hz are written
			// twice to fill the track ahead of playback.
			long preload = 0;
			if (mRunLevel == MODE_NORMAL) {
				preload = mPreloadSize;
			}
			long antinoise = mAntinoiseSize;
			mPreload = true;
			// Frames the stream returns before its first empty read are dropped, so audio queued
			// before playback began is not played late.
			mDiscard = true;
			mTotalWritten = 0;

			byte[] playbackbuffer = new byte[mFrameSizeInBytes];
			try {
				mTrack.play();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				mTrack.flush();
				// Reports the failure to the listener, if still set; stopAudioStream() sets
				// mCallbackListener to null.
				SFAudioEngine.CallbackListener listener = mCallbackListener;
				if (listener != null) {
					listener.onErrorNotify(-1, -1, -10);
				}
				return;
			}

			Log.v(TAG, "playback start");
			while (!mStopRequest) {
				int read = mPcmStream.readPcmData(playbackbuffer, mFrameSizeInBytes);
				
				if (read > 0) {
					if (mDiscard) {
						continue;
					}
					
					// Silence the first part of the stream to suppress start-up noise
					if (antinoise > 0) {
						for (int i = 0; i < read; i++) {
							playbackbuffer[i] = 0;
						}
						antinoise -= read;
					}
					
					// Write twice while preloading to fill the track buffer ahead
					if (preload > 0) {
						write(playbackbuffer, read);
						preload -= read;
					}

					write(playbackbuffer, read);
				}
				else {
					mDiscard = false;
					if (mRunLevel == MODE_NORMAL) {
						if (mTotalWritten <= 0 && preload <= 0) {
							Log.e(TAG, "mTotalWritten=" + mTotalWritten + " preloadSize += " + mPreloadSize);
							preload = mPreloadSize;
						}
						if (mTotalWritten < mPreloadSize && mTotalWritten > 0) {
							continue;
						}
						try {
							// Only stopThread() releases a permit, so this wait is a 10 ms pause
							// that stopping cuts short.
							mSemPlayback.tryAcquire(10, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							Log.e(TAG, e.toString());
						}
					}
				}
			}
			// Pause and flush drop any audio still queued in the track once the loop ends.
			mTrack.pause();
			mTrack.flush();
			Log.v(TAG, "playback thread loop exit");
		}
		
		void setVolume(float val) {
            if (mTrack != null) {
			    mTrack.setStereoVolume(val, val);
			}
		}


		/**
		 * Resets the cursor so leftover partial data in the staging buffer is never sent.
		 */
		synchronized private void start() {
			Log.v(TAG, "start()");
			
			mBufCursor = 0;
			
			mStarted = false;
			mThread = new Thread(this,"Playback Thread");
			mThread.start();
			try {
				while(!mStarted) {
					Log.v(TAG, "start() wait");
					wait();
				}
			}catch (InterruptedException e) {
				Log.e(TAG, "start() wait exception" + e.toString());
			}
		}

		private void stop() {
			Log.v(TAG, "stop()");
			stopThread();
		}

		/**
		 * Must follow stop(), because the playback thread writes to mTrack and mBuffer until it is
		 * joined.
		 */
		synchronized private void release() {
			Log.v(TAG, "release()");
			mTrack.release();
			mTrack = null;
			mBuffer = null;
			mBufSize = 0;
		}

        /**
         * Releasing a permit wakes a loop waiting in tryAcquire, so the join returns quickly. The
         * semaphore is then cleared, and the constructor is the only place that creates one.
         */
        public void stopThread() {
        	Log.v(TAG, "stopThread Playback Thread");
            synchronized (this) {
                mStopRequest = true;
                mSemPlayback.release();
            }

            try {
                mThread.join();
            } catch (InterruptedException e) {
            	Log.e(TAG, e.toString());
            }
            mSemPlayback = null;
            mThread = null;
            mStopRequest = false;
            mStarted = false;
        }

		/**
		 * Stages bytes in mBuffer. Each time the cursor plus the remaining bytes reaches mBufSize,
		 * it tops the buffer up, writes the full block and resets the cursor. For example, with
		 * mBufSize 3840, a first 1920-byte frame leaves the cursor at 1920, and a second frame
		 * fills the block, writes 3840 bytes and leaves the cursor at 0.
		 */
		private void write(byte[] buffer, int sizeInBytes) {
			int remain = sizeInBytes;
			while (remain + mBufCursor >= mBufSize) {
				int cp = mBufSize - mBufCursor;
				System.arraycopy(buffer, sizeInBytes - remain, mBuffer, mBufCursor, cp);
				
				int written = mTrack.write(mBuffer, 0, mBufSize);
				// A short or failed write is logged and not counted, and its bytes are dropped
				// because the cursor still resets.
				if (written != mBufSize) {
					Log.e(TAG, "mTrack.write() error: " + written);
				}
				else {
					// Synchronized because onPeriodicNotification decrements the same counter on
					// the track's callback thread.
					synchronized (this) {
						mTotalWritten += written;
					}
				}
				
				remain -= cp;
				mBufCursor = 0;
			}
			if (remain > 0) {
				assert (remain < mBufSize);
				System.arraycopy(buffer, sizeInBytes - remain, mBuffer, mBufCursor, remain);
				mBufCursor += remain;
			}
		}
		
		public void onMarkerReached(AudioTrack track) {
		}
		
		int count;
		long now, set = -1;
		/**
		 * Interval statistics in milliseconds: extremes, running sum and count, plus o20 for
		 * intervals of 20 ms or more.
		 */
		long max = -1, min = -1, ave = 0, cnt = 0, o20 = 0;
		/**
		 * Each callback means NOTIFICATION_PERIOD frames were played, so 960 * 2 = 1920 bytes at
		 * 48000 Hz come off mTotalWritten. The first callback also clears mPreload.
		 */
		public void onPeriodicNotification(AudioTrack track) {

			synchronized (this) {
				if (mPreload) {
					mPreload = false;
					Log.v(TAG, "onPeriodicNotification: mPreload="+mPreload+" mTotalWritten=" +  mTotalWritten);
				}
				count++;
				mTotalWritten -= NOTIFICATION_PERIOD * bytesPerSample;
				if (mTotalWritten <= 0) {
					Log.e(TAG, "onPeriodicNotification: mTotalWritten=" +  mTotalWritten);
				}
			}
			if ((SFAudioAdapter.this.mRunLevel) == MODE_NORMAL) {
                if (mSemPlayback != null) {
			        if (SFAudioAdapter.this.mRunLevel == MODE_NORMAL) {
                	}
			    }
			}
		}

		/**
		 * Same rounding as capture, but the target length comes from the run-level buffer
		 * duration.
		 */
		private int getChunksForAudioTrack(int chunkSize) {
			int bytesPerSample = 2;
			int bufferSize = mBufferDuration * mSampleRate * bytesPerSample / 1000;
			int minSize = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_MONO, mAudioFormat);
			if (bufferSize < minSize) {
				bufferSize = minSize;
			}
			Log.v(TAG, "getChunksForAudioTrack: bufferSize:"+bufferSize+ " chunkSize:"+chunkSize);
			return CountRoundUp(bufferSize, chunkSize);
		}

		/**
		 * Device id 1 maps to the music stream; every other id maps to the voice-call stream.
		 */
		private int getAudioStreamType() {
            int audioStream;
			switch(mWaveOutDeviceId) {
			case 1:
			    audioStream = AudioManager.STREAM_MUSIC;
				break;
            default:
				audioStream = AudioManager.STREAM_VOICE_CALL;
            }
			return audioStream;
		}

		FileOutputStream fos = null;
		File file = null;
		/**
		 * On an IOException, fos stays null and writeFile() does nothing.
		 */
		private void createFile(String filename) {
			file = new File(filename);
			try {
				file.createNewFile();
				file.setWritable(true);
				fos = new FileOutputStream(file);
			}catch(IOException e) {
				Log.e(TAG, e.toString());
				fos = null;
			}
		}

		/**
		 * Flushes after every write; I/O and range errors are logged, not thrown.
		 */
		private void writeFile(byte[] buffer, int size) {
			if (fos != null) {
				try {
					fos.write(buffer, 0, size);
					fos.flush();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				} catch (IndexOutOfBoundsException e) {
					Log.e(TAG, e.toString());
				}
			}
		}

		/**
		 * Clears both references so createFile() can open a new file afterwards.
		 */
		private void closeFile() {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
			fos = null;
			file = null;
		}

		/**
		 * When a start mark is set, records now minus that mark and then clears it to -1, so each
		 * mark is measured only once.
		 */
		private void periodicWriteStatistics() {
			now = System.currentTimeMillis();
			if (count > 0 && count % 50 == 0) {
				Log.v(TAG, " System.currentTimeMillis() now=" + now);
			}
			if (set > 0) {
				long diff = now - set;
				if (max < 0 || max < diff) {
					max = diff;
				}
				if (min < 0 || min > diff) {
					min = diff;
				}
				ave += diff;
				cnt++;
				if (diff >= 20) {
					o20++;
				}
				set = -1;
			}
		}
		/**
		 * Integer average, reported as 0 when no interval has been recorded.
		 */
		private void logWriteStatistics() {
			long average = 0;
			if (cnt != 0) {
				average = ave / cnt;
			}
			Log.d(TAG, "write interval min="+min+" max="+max+" ave="+average+" cnt="+cnt+" o20="+o20);
		}
	}
	/**
	 * Ceiling division for positive y: (3840 + 1920 - 1) / 1920 = 2 and (15360 + 3840 - 1) / 3840
	 * = 4.
	 */
	private int CountRoundUp(int x, int y) {
		return (x + y - 1) / y;
	}
	
}
