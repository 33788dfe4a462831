/*
 * Stand-in for the media engine "sfaudioengine" that jp.co.brarara.audioengine.SFAudioEngine
 * loads.
 *
 * The real engine can't be had; this plain stand-in keeps its conferences and streams (network,
 * device and file streams with their settings and states) and answers with the engine's result
 * codes, but moves no audio: PCM written by the Java adapter is dropped, none is read back, and a
 * file played once is done as soon as it starts (reported through onPlayFileComplete).
 *
 * Only the native methods that the app's code reaches are written here.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define JNI(name) Java_jp_co_brarara_audioengine_SFAudioEngine_##name

/* Result codes (SFAE_RESULT_*) */
#define OK 0
#define INVALID_PARAM (-3)
#define INVALID_STATE (-4)
#define INSUFFICIENT_MEMORY (-6)
#define DEVICE_ERROR (-10)
#define FILE_NOT_FOUND (-21)
#define FILE_WRITE_ERROR (-22)

enum { IDLE, SETUPED, RUNNING };                 /* stream states */
enum { NETWORK, DEVICE, FILE_STREAM };           /* StreamType values */
enum { DIR_INACTIVE, DIR_IN, DIR_OUT, DIR_INOUT }; /* StreamDirection values */
#define ONE_SHOT 1                               /* Play.SFAE_PLAY_ONE_SHOT */
#define MIC 1
#define SPEAKER 3
#define EAR_SPEAKER 5

#define MAX_CONFERENCES 4
#define MAX_STREAMS 32

typedef struct {
    int used, conference, type, state, direction, device, crypto, echoCanceller, ice;
    int codec, localPayloadType, remotePayloadType, dtmfType, dtmfLocal, dtmfRemote, playMode;
    int localPort, remotePort;
    char localAddress[64], remoteAddress[64], file[256], sentDtmf[64];
} stream_t;

static const char *codecs[] = { "PCMU", "PCMU-WB", "G729", "OPUS", "iLBC" };
#define CODEC_COUNT ((int)(sizeof(codecs) / sizeof(codecs[0])))

static int conferences[MAX_CONFERENCES + 1];
static stream_t streams[MAX_STREAMS + 1];
static int audioMode, baseSamplingRate = 16000, devices[4], sampleRates[4];

static stream_t *stream(int conference, int id) {
    return (id > 0 && id <= MAX_STREAMS && streams[id].used && streams[id].conference == conference)
        ? &streams[id] : NULL;
}

static void copy_text(JNIEnv *env, char *field, size_t size, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(field, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void put_int(JNIEnv *env, jintArray out, jint value) {
    if (out != NULL) (*env)->SetIntArrayRegion(env, out, 0, 1, &value);
}

static void put_text(JNIEnv *env, jobjectArray out, const char *value) {
    if (out != NULL) (*env)->SetObjectArrayElement(env, out, 0, (*env)->NewStringUTF(env, value));
}

/* ---- Engine, conferences and streams ---- */

JNIEXPORT void JNICALL JNI(SFAEEnableJavaAudio)(JNIEnv *env, jobject self, jint mode) {
    audioMode = mode;
}

JNIEXPORT jint JNICALL JNI(SFAEInitialize)(JNIEnv *env, jobject self) {
    memset(conferences, 0, sizeof(conferences));
    memset(streams, 0, sizeof(streams));
    memset(devices, 0, sizeof(devices));
    return OK;
}

JNIEXPORT void JNICALL JNI(SFAECleanup)(JNIEnv *env, jobject self) {
    JNI(SFAEInitialize)(env, self);
}

JNIEXPORT jint JNICALL JNI(SFAECreateConference)(JNIEnv *env, jobject self, jintArray out) {
    for (int id = 1; id <= MAX_CONFERENCES; id++) {
        if (!conferences[id]) {
            conferences[id] = 1;
            put_int(env, out, id);
            return OK;
        }
    }
    return INSUFFICIENT_MEMORY;
}

JNIEXPORT void JNICALL JNI(SFAEDeleteConference)(JNIEnv *env, jobject self, jint conference) {
    for (int id = 1; id <= MAX_STREAMS; id++) {
        if (stream(conference, id)) memset(&streams[id], 0, sizeof(stream_t));
    }
    if (conference > 0 && conference <= MAX_CONFERENCES) conferences[conference] = 0;
}

JNIEXPORT jint JNICALL JNI(SFAECreateStream)(JNIEnv *env, jobject self, jint conference, jintArray out) {
    if (conference <= 0 || conference > MAX_CONFERENCES || !conferences[conference]) return INVALID_PARAM;
    for (int id = 1; id <= MAX_STREAMS; id++) {
        if (!streams[id].used) {
            streams[id] = (stream_t) { .used = 1, .conference = conference, .type = -1, .codec = -1 };
            put_int(env, out, id);
            return OK;
        }
    }
    return INSUFFICIENT_MEMORY;
}

JNIEXPORT void JNICALL JNI(SFAEDeleteStream)(JNIEnv *env, jobject self, jint conference, jint id) {
    if (stream(conference, id)) memset(&streams[id], 0, sizeof(stream_t));
}

JNIEXPORT void JNICALL JNI(SFAEStopStream)(JNIEnv *env, jobject self, jint conference, jint id) {
    if (stream(conference, id)) streams[id].state = IDLE;
}

JNIEXPORT jboolean JNICALL JNI(SFAEIsIdle)(JNIEnv *env, jobject self, jint conference, jint id) {
    return stream(conference, id) == NULL || streams[id].state == IDLE;
}

JNIEXPORT jboolean JNICALL JNI(SFAEIsSetuped)(JNIEnv *env, jobject self, jint conference, jint id) {
    return stream(conference, id) != NULL && streams[id].state == SETUPED;
}

JNIEXPORT jboolean JNICALL JNI(SFAEIsRunning)(JNIEnv *env, jobject self, jint conference, jint id) {
    return stream(conference, id) != NULL && streams[id].state == RUNNING;
}

JNIEXPORT jint JNICALL JNI(SFAEGetStreamType)(JNIEnv *env, jobject self, jint conference, jint id) {
    return stream(conference, id) ? streams[id].type : -1;
}

JNIEXPORT jint JNICALL JNI(SFAEGetDataDirection)(JNIEnv *env, jobject self, jint conference, jint id, jintArray out) {
    if (stream(conference, id) == NULL) return INVALID_PARAM;
    put_int(env, out, streams[id].direction);
    return OK;
}

/* A stream is set up only while it is idle. */
static void set_up(stream_t *s, int type, int direction) {
    s->type = type;
    s->direction = direction;
    s->state = SETUPED;
}

/* Starts a stream that is set up with the given type. */
static jint start_stream(int conference, int id, int type) {
    stream_t *s = stream(conference, id);
    if (s == NULL || s->type != type || s->state != SETUPED) return INVALID_STATE;
    s->state = RUNNING;
    return OK;
}

static stream_t *idle_stream(int conference, int id, jint *result) {
    stream_t *s = stream(conference, id);
    *result = s == NULL ? INVALID_PARAM : (s->state != IDLE ? INVALID_STATE : OK);
    return *result == OK ? s : NULL;
}

JNIEXPORT jint JNICALL JNI(SFAESetCryptoType)(JNIEnv *env, jobject self, jint conference, jint id, jint type) {
    jint r;
    stream_t *s = idle_stream(conference, id, &r);
    if (s != NULL && (type < 0 || type > 3)) r = INVALID_PARAM;
    if (r == OK) s->crypto = type;
    return r;
}

JNIEXPORT jint JNICALL JNI(SFAEEnableEchoCanceller)(JNIEnv *env, jobject self, jint conference, jint id, jboolean on) {
    if (stream(conference, id) == NULL) return INVALID_PARAM;
    streams[id].echoCanceller = on;
    return OK;
}

JNIEXPORT jint JNICALL JNI(SFAESetEchoCancellerConfig)(JNIEnv *env, jobject self, jint conference, jint id,
                                                       jint type, jbyteArray config) {
    return (stream(conference, id) != NULL && config != NULL) ? OK : INVALID_PARAM;
}

/* ---- Network stream ---- */

JNIEXPORT jint JNICALL JNI(SFAESetupNetworkStream)(JNIEnv *env, jobject self, jint conference, jint id,
        jint direction, jint profile, jint protocol, jstring address, jint port) {
    jint r;
    stream_t *s = idle_stream(conference, id, &r);
    if (s != NULL && (address == NULL || port < 0 || port > 65535)) r = INVALID_PARAM;
    if (r == OK) {
        copy_text(env, s->localAddress, sizeof(s->localAddress), address);
        s->localPort = port;
        s->codec = -1;
        set_up(s, NETWORK, direction);
    }
    return r;
}

static stream_t *network(int conference, int id) {
    stream_t *s = stream(conference, id);
    return (s != NULL && s->type == NETWORK && s->state != IDLE) ? s : NULL;
}

JNIEXPORT jint JNICALL JNI(SFAEGetLocalAddress)(JNIEnv *env, jobject self, jint conference, jint id,
                                                jint profile, jobjectArray address, jintArray port) {
    stream_t *s = network(conference, id);
    if (s == NULL) return INVALID_STATE;
    put_text(env, address, s->localAddress);
    put_int(env, port, s->localPort);
    return OK;
}

JNIEXPORT jint JNICALL JNI(SFAESetupCodec)(JNIEnv *env, jobject self, jint conference, jint id,
                                           jint codec, jint localPayloadType, jint remotePayloadType) {
    stream_t *s = network(conference, id);
    if (s == NULL || s->state != SETUPED) return INVALID_STATE;
    if (codec < 0 || codec >= CODEC_COUNT || localPayloadType < 0 || localPayloadType > 127
            || remotePayloadType < 0 || remotePayloadType > 127) return INVALID_PARAM;
    s->codec = codec;
    s->localPayloadType = localPayloadType;
    s->remotePayloadType = remotePayloadType;
    return OK;
}

JNIEXPORT jint JNICALL JNI(SFAEStartNetworkStream)(JNIEnv *env, jobject self, jint conference, jint id,
                                                   jstring address, jint rtpPort, jint rtcpPort) {
    stream_t *s = network(conference, id);
    if (s == NULL || s->state != SETUPED || s->codec < 0) return INVALID_STATE;
    if (address == NULL || rtpPort <= 0 || rtpPort > 65535) return INVALID_PARAM;
    copy_text(env, s->remoteAddress, sizeof(s->remoteAddress), address);
    s->remotePort = rtpPort;
    s->state = RUNNING;
    return OK;
}

JNIEXPORT jint JNICALL JNI(SFAEGetCurrentCodec)(JNIEnv *env, jobject self, jint conference, jint id,
        jintArray codec, jintArray localPayloadType, jintArray remotePayloadType) {
    stream_t *s = network(conference, id);
    if (s == NULL || s->codec < 0) return INVALID_STATE;
    put_int(env, codec, s->codec);
    put_int(env, localPayloadType, s->localPayloadType);
    put_int(env, remotePayloadType, s->remotePayloadType);
    return OK;
}

JNIEXPORT jint JNICALL JNI(SFAESetDtmfParam)(JNIEnv *env, jobject self, jint conference, jint id,
                                             jint type, jint localPayloadType, jint remotePayloadType) {
    stream_t *s = network(conference, id);
    if (s == NULL) return INVALID_STATE;
    s->dtmfType = type;
    s->dtmfLocal = localPayloadType;
    s->dtmfRemote = remotePayloadType;
    return OK;
}

/* Sends a DTMF digit on the conference's running network stream. */
JNIEXPORT jint JNICALL JNI(SFAEPutDtmf)(JNIEnv *env, jobject self, jint conference, jbyte code) {
    if (code == 0 || strchr("0123456789*#ABCDabcd", code) == NULL) return INVALID_PARAM;
    for (int id = 1; id <= MAX_STREAMS; id++) {
        stream_t *s = stream(conference, id);
        if (s != NULL && s->type == NETWORK && s->state == RUNNING) {
            size_t n = strlen(s->sentDtmf);
            if (n + 1 < sizeof(s->sentDtmf)) s->sentDtmf[n] = (char)code;
            return OK;
        }
    }
    return INVALID_STATE;
}

JNIEXPORT jint JNICALL JNI(SFAEIceSetEnable)(JNIEnv *env, jobject self, jint conference, jint id, jboolean on) {
    if (stream(conference, id) == NULL) return INVALID_PARAM;
    streams[id].ice = on;
    return OK;
}

JNIEXPORT jint JNICALL JNI(SFAEFindCodec)(JNIEnv *env, jobject self, jstring name) {
    jint index = INVALID_PARAM;
    if (name == NULL) return index;
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    for (int i = 0; i < CODEC_COUNT; i++) {
        if (strcmp(codecs[i], chars) == 0) index = i;
    }
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return index;
}

JNIEXPORT jint JNICALL JNI(SFAEGetCodecName)(JNIEnv *env, jobject self, jint codec, jobjectArray name) {
    if (codec < 0 || codec >= CODEC_COUNT) return INVALID_PARAM;
    put_text(env, name, codecs[codec]);
    return OK;
}

/* ---- Device streams: 1 is the microphone (in), 3 the speaker and 5 the earpiece (out) ---- */

JNIEXPORT jint JNICALL JNI(SFAESetupDeviceStream)(JNIEnv *env, jobject self, jint conference, jint id,
                                                  jint direction, jint device) {
    jint r;
    stream_t *s = idle_stream(conference, id, &r);
    if (s != NULL && !((direction == DIR_IN && device == MIC)
            || (direction == DIR_OUT && (device == SPEAKER || device == EAR_SPEAKER)))) r = DEVICE_ERROR;
    if (r == OK) {
        s->device = devices[direction] = device;
        set_up(s, DEVICE, direction);
    }
    return r;
}

JNIEXPORT jint JNICALL JNI(SFAEStartDeviceStream)(JNIEnv *env, jobject self, jint conference, jint id) {
    return start_stream(conference, id, DEVICE);
}

JNIEXPORT jint JNICALL JNI(get_1deviceid)(JNIEnv *env, jobject self, jint direction) {
    return (direction >= 0 && direction <= DIR_INOUT) ? devices[direction] : 0;
}

JNIEXPORT jint JNICALL JNI(set_1sample_1rate)(JNIEnv *env, jobject self, jint direction, jint rate) {
    if (direction < 0 || direction > DIR_INOUT || rate <= 0) return INVALID_PARAM;
    sampleRates[direction] = rate;
    return OK;
}

JNIEXPORT jint JNICALL JNI(SFAEGetBaseSamplingRate)(JNIEnv *env, jobject self) {
    return baseSamplingRate;
}

/* Captured PCM from the Java adapter: nothing here carries it anywhere. */
JNIEXPORT void JNICALL JNI(write_1pcmdata)(JNIEnv *env, jobject self, jbyteArray data, jint size) {
}

/* PCM for the Java adapter to play: none is received. */
JNIEXPORT jint JNICALL JNI(read_1pcmdata)(JNIEnv *env, jobject self, jbyteArray data, jint size) {
    return 0;
}

/* ---- File streams: IN plays a file or bytes into the conference, OUT records to a file ---- */

JNIEXPORT jint JNICALL JNI(SFAESetupFileStream)(JNIEnv *env, jobject self, jint conference, jint id,
        jint direction, jstring name, jbyteArray data, jint playMode, jint volume) {
    jint r;
    stream_t *s = idle_stream(conference, id, &r);
    if (r != OK) return r;
    s->file[0] = 0;
    if (name != NULL) copy_text(env, s->file, sizeof(s->file), name);
    if (direction == DIR_IN && data == NULL) {
        FILE *f = s->file[0] ? fopen(s->file, "rb") : NULL;
        if (f == NULL) return FILE_NOT_FOUND;
        fclose(f);
    } else if (direction == DIR_OUT) {
        FILE *f = s->file[0] ? fopen(s->file, "ab") : NULL;
        if (f == NULL) return FILE_WRITE_ERROR;
        fclose(f);
    } else if (direction != DIR_IN) {
        return INVALID_PARAM;
    }
    s->playMode = playMode;
    set_up(s, FILE_STREAM, direction);
    return OK;
}

JNIEXPORT jint JNICALL JNI(SFAEStartFileStream)(JNIEnv *env, jobject self, jint conference, jint id) {
    stream_t *s = stream(conference, id);
    jint r = start_stream(conference, id, FILE_STREAM);
    if (r == OK && s->direction == DIR_IN && s->playMode == ONE_SHOT) {
        s->state = IDLE;
        jmethodID done = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onPlayFileComplete", "(II)V");
        (*env)->CallVoidMethod(env, self, done, conference, id);
    }
    return r;
}
