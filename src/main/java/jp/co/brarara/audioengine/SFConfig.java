/*
 * Integer codes for audio source, sink and device selection. SFBluetoothAdapter compares the two
 * device ids to choose loudspeaker or earpiece output.
 */
package jp.co.brarara.audioengine;

public class SFConfig{
    public static final int AUDIO_SOURCE_DEFAULT = 0x0;
    public static final int AUDIO_SOURCE_MIC = 0x1;
    public static final int AUDIO_SOURCE_VOIP = 0x2;
    public static final int AUDIO_SOURCE_VOICE_COMMUNICATION = 0x3;

    public static final int AUDIO_AUDIO_TRACK_FLAG = 0x1;

    public static final int AUDIO_SINK_DEFAULT = 0x0;
    public static final int AUDIO_SINK_SPEAKER = 0x1;
    public static final int AUDIO_SINK_RECEIVER = 0x2;

    public static final int AUDIO_DEVICE_EAR_SPEAKER_ID  = 0x5;
    public static final int AUDIO_DEVICE_SPEAKER_ID  = 0x3;
}
