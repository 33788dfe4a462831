/*
 * Plays a sound file from the app's assets on the alarm audio stream, once or looped, through one
 * lazily created shared instance. Before playing it saves the stream's current volume and sets the
 * requested one, and stopping or natural completion puts the saved volume back. setContext must be
 * called first, because every audio step needs the context and returns without sound when it is
 * missing. Each new play first stops and releases the previous player.
 */
package jp.co.brarara.livytalksmof.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import jp.co.brarara.core.util.LogUtils;

public class AlarmPlayer {

    private static final String TAG = AlarmPlayer.class.getSimpleName();

    private static final int DEFAULT_STREAM = AudioManager.STREAM_ALARM;

    private static AlarmPlayer sInstance;

    private Context mContext;

    /**
     * Saved alarm stream volume, or -1 when nothing is saved; the -1 sentinel lets repeated plays
     * keep the first saved level instead of saving an already changed one.
     */
    private int mCurrentSystemVolume = -1;

    private MediaPlayer mPlayer;

    private AlarmPlayer() {
    }

    public static AlarmPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new AlarmPlayer();
        }

        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * volume is a stream volume index from 0 to getMaxStreamVolume(); a negative value leaves the
     * current volume as it is.
     */
    public void playLoop(String filename, int volume) {
        playMediaPlayer(filename, volume, true);
    }

    public void play(String filename, int volume) {
        playMediaPlayer(filename, volume, false);
    }

    public void stop() {
        stopMediaPlayer();
    }

    /**
     * Returns 0 when no context is set.
     */
    public int getMaxStreamVolume() {
        int maxVolume = 0;

        final AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(DEFAULT_STREAM);
        }

        return maxVolume;
    }

    private void playMediaPlayer(String filename, int volume, boolean isLoop) {
        try {
            // Stopping first releases any previous player and restores the saved volume, so the
            // backup taken below is the real system level.
            stopMediaPlayer();

            if (mContext == null) {
                LogUtils.warn(TAG, "Context is null!");
                return;
            }

            if (TextUtils.isEmpty(filename)) {
                LogUtils.warn(TAG, "File name is null or empty!");
                return;
            }

            // Always null here after stopMediaPlayer, so each play gets a new player.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }

            // The volume is changed before the file is opened; if openFd or a later step throws,
            // the catch only logs and the changed volume stays until the next stop.
            adjustStreamVolume(volume);

            // filename is a path inside the assets directory; openFd throws for an asset stored
            // compressed.
            AssetFileDescriptor descriptor = mContext.getAssets().openFd(filename);

            mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            descriptor.close();
            mPlayer.setAudioStreamType(DEFAULT_STREAM);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A looping player never completes, so looped playback keeps the changed
                    // volume until stop() is called.
                    restoreStreamVolume();
                }
            });

            // prepare runs synchronously and must come before start.
            mPlayer.prepare();
            mPlayer.setLooping(isLoop);
            mPlayer.start();
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }

    /**
     * Stops only a playing player but releases it in any state, then restores the saved volume if
     * one exists.
     */
    private void stopMediaPlayer() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
        }

        if (mPlayer != null) {
            mPlayer.release();
        }

        mPlayer = null;

        if (mCurrentSystemVolume != -1) {
            restoreStreamVolume();
            mCurrentSystemVolume = -1;
        }
    }

    /**
     * With -1 saved, setStreamVolume does nothing, so this call is harmless when no backup exists.
     */
    private void restoreStreamVolume() {
        setStreamVolume(mCurrentSystemVolume);

        mCurrentSystemVolume = -1;
    }

    private void adjustStreamVolume(int volume) {
        // Backup the current volume
        if (-1 == mCurrentSystemVolume) {
            mCurrentSystemVolume = getCurrentStreamVolume();
        }

        // Set the stream to the requested volume
        setStreamVolume(volume);
    }

    /**
     * Returns -1 without an AudioManager, which adjustStreamVolume then keeps as nothing saved.
     */
    private int getCurrentStreamVolume() {
        int volume = -1;

        final AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            volume = audioManager.getStreamVolume(DEFAULT_STREAM);
        }

        return volume;
    }

    private void setStreamVolume(int volume) {
        // Negative values mean there is nothing to set
        if (volume >= 0) {
            final AudioManager audioManager = getAudioManager();
            if (audioManager != null) {
                // Flag 0 changes the volume without showing the system volume panel or playing a
                // sound.
                audioManager.setStreamVolume(DEFAULT_STREAM, volume, 0);
            }
        }
    }

    private AudioManager getAudioManager() {
        AudioManager audioManager = null;

        if (mContext == null) {
            LogUtils.error(TAG, "Context is null!");
        } else {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        return audioManager;
    }
}
