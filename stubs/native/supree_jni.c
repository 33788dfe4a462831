/*
 * Stand-in for the SIP engine "supree_jni" that jp.co.brarara.supree.SupreeEmbedded loads.
 *
 * The real engine can't be had; this plain stand-in keeps what it is told (services with their
 * SIP settings and media capabilities, sessions) and answers with the engine's result codes. It
 * has no network: it acts as a small local switch where the registered services of this process
 * can call each other by local id, or by the extension after its "_". A call to a number that no
 * registered service holds ends with NO_ANSWER (a 404).
 *
 * Like the engine, it never calls back from a thread of its own: each change it reports is queued
 * and a timer is armed through SupreeEmbedded.setSIPuaTimer; when the app's alarm fires,
 * SupreeSIPuaTimerHandler delivers the queued changes in order through the Java callbacks
 * (service state, session state, media prepare/start/stop, offered media).
 *
 * Only the native methods that the app's code reaches are written here.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define JNI(name) Java_jp_co_brarara_supree_SupreeEmbedded_Supree##name
#define PKG "jp/co/brarara/supree/SupreeEmbedded$"

/* Result codes (SupreeEmbedded.RESULT) */
#define OK 0
#define INVALID_PARAM (-3)
#define NOT_INITIALIZED (-4)
#define INVALID_SERVICESTATE (-5)
#define INVALID_SESSIONSTATE (-6)
#define INSUFFICIENT_RESOURCE (-8)
#define NOT_SET_LOCAL_ID (-101)
#define INVALID_LOCAL_ID (-102)
#define INVALID_LOCAL_PORT (-103)
#define NOT_SET_SIP_SERVER_ADDRESS (-104)
#define INVALID_SIP_SERVER_PORT (-105)
#define UNSUPPORTED_ADDRESSFAMILY (-107)
#define UNSUPPORTED_SIPURISCHEME (-108)
#define INVALID_SIP_REGISTER_EXPIRE_TIME (-109)
#define REGISTER_TIMEOUT (-202)
#define INVALID_REMOTE_ID (-205)
#define BUSY (-206)
#define NO_ANSWER (-207)
#define NOT_ACCEPTABLE (-208)
#define MEDIA_CALLBACK_FAILED (-323)

/* Service states (SERVICESTATE) and session states (SESSIONSTATE) */
enum { SV_INIT, SV_STARTING, SV_IDLE, SV_INACTIVE, SV_STOPPING };
enum { SS_IDLE, SS_OUTGOING, SS_OUTGOING_RINGING, SS_INCOMING, SS_CONNECTED };
#define LOCAL 0
#define REMOTE 1
#define DYNAMIC_PAYLOAD_TYPE 96
#define TELEPHONE_EVENT_PAYLOAD_TYPE 101

#define MAX_SERVICES 8
#define MAX_SESSIONS 16
#define MAX_EVENTS 64
#define TEXT 128

typedef struct {
    int used, type, state;
    int localPort, serverPort, expireTimer, uriScheme, addressFamily, inactiveDetection;
    int dtmf, certFormat, certLength;
    char localId[TEXT], localAddress[TEXT], server[TEXT], domain[TEXT];
    char user[TEXT], password[TEXT], contactOption[TEXT * 2], certPassword[TEXT];
    jobject capabilities; /* MediaCapabilities, or NULL for the engine's default (PCMU) */
} service_t;

typedef struct {
    int used, service, state, peer, mediaType, media, port;
    int outgoing, lastConnected, lastDisconnect;
    char remoteId[TEXT];
    jobject encoding; /* the EncodingInfo agreed for the call */
} session_t;

enum { EV_SERVICE, EV_REGISTER, EV_SESSION, EV_INVITE, EV_ANSWER, EV_BYE, EV_DROP };
typedef struct { jlong seq; int kind, id, state, result; } event_t;

static service_t services[MAX_SERVICES + 1];
static session_t sessions[MAX_SESSIONS + 1];
static event_t events[MAX_EVENTS];
static int eventCount, initialized, logLevel;
static jlong lastSeq;
static jobject engine; /* the SupreeEmbedded instance */

static service_t *service(int id) {
    return (id > 0 && id <= MAX_SERVICES && services[id].used) ? &services[id] : NULL;
}

static session_t *session(int id) {
    return (id > 0 && id <= MAX_SESSIONS && sessions[id].used) ? &sessions[id] : NULL;
}

/* ---- Java side ---- */

static jmethodID method(JNIEnv *env, const char *name, const char *signature) {
    jclass cls = (*env)->GetObjectClass(env, engine);
    return (*env)->GetMethodID(env, cls, name, signature);
}

static void post(JNIEnv *env, int kind, int id, int state, int result) {
    if (!initialized || eventCount == MAX_EVENTS) {
        return;
    }
    event_t *e = &events[eventCount++];
    e->seq = ++lastSeq;
    e->kind = kind;
    e->id = id;
    e->state = state;
    e->result = result;
    (*env)->CallVoidMethod(env, engine, method(env, "setSIPuaTimer", "(JJ)V"), e->seq, (jlong)0);
}

static void report_service(JNIEnv *env, int id, int state, int result) {
    service(id)->state = state;
    (*env)->CallVoidMethod(env, engine, method(env, "onChangeServiceState", "(III)V"), id, state, result);
}

static void report_session(JNIEnv *env, int id, int state, int result) {
    session(id)->state = state;
    (*env)->CallVoidMethod(env, engine, method(env, "onChangeSessionState", "(III)V"), id, state, result);
}

static void set_text(JNIEnv *env, char *field, size_t size, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(field, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static jint get_text(JNIEnv *env, jobjectArray out, const char *value) {
    if (out == NULL || (*env)->GetArrayLength(env, out) < 1) {
        return INVALID_PARAM;
    }
    (*env)->SetObjectArrayElement(env, out, 0, (*env)->NewStringUTF(env, value));
    return OK;
}

static jobject field(JNIEnv *env, jobject object, const char *name, const char *signature) {
    jclass cls = (*env)->GetObjectClass(env, object);
    return (*env)->GetObjectField(env, object, (*env)->GetFieldID(env, cls, name, signature));
}

static jint int_field(JNIEnv *env, jobject object, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, object);
    return (*env)->GetIntField(env, object, (*env)->GetFieldID(env, cls, name, "I"));
}

/* The first audio encoding set of a service's capabilities, or NULL. */
static jobject audio_set(JNIEnv *env, service_t *s) {
    if (s->capabilities == NULL) {
        return NULL;
    }
    jobjectArray sets = field(env, s->capabilities, "audioFallbackList", "[L" PKG "AudioEncodingSet;");
    return (sets == NULL || (*env)->GetArrayLength(env, sets) == 0)
        ? NULL : (*env)->GetObjectArrayElement(env, sets, 0);
}

static int transport(JNIEnv *env, service_t *s) {
    jobject set = audio_set(env, s);
    return set == NULL ? 0 : int_field(env, set, "audioTransport");
}

static jobject crypto(JNIEnv *env, service_t *s) {
    jobject set = audio_set(env, s);
    jobjectArray list = set == NULL ? NULL : field(env, set, "audioCryptoList", "[L" PKG "MediaCryptoInfo;");
    return (transport(env, s) != 1 || list == NULL || (*env)->GetArrayLength(env, list) == 0)
        ? NULL : (*env)->GetObjectArrayElement(env, list, 0);
}

static jobject new_encoding(JNIEnv *env, jobject from, const char *name, int payloadType) {
    jclass cls = (*env)->FindClass(env, PKG "EncodingInfo");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
        "(ILjava/lang/String;IIILjava/lang/String;Ljava/lang/String;II)V");
    if (from == NULL) { /* G.711 mu-law, the codec every SIP end takes */
        return (*env)->NewObject(env, cls, init, 1, (*env)->NewStringUTF(env, name), payloadType,
                                 8000, 0, NULL, NULL, 20, 0);
    }
    return (*env)->NewObject(env, cls, init, int_field(env, from, "mediaType"),
        field(env, from, "encodingName", "Ljava/lang/String;"), payloadType,
        int_field(env, from, "clockRate"), int_field(env, from, "bandwidth"),
        field(env, from, "encodingParam", "Ljava/lang/String;"),
        field(env, from, "formatParam", "Ljava/lang/String;"),
        int_field(env, from, "ptime"), int_field(env, from, "frameRate"));
}

/* The audio encodings a service offers: its capabilities, or PCMU alone without them. */
static jobjectArray encodings(JNIEnv *env, service_t *s) {
    jobject set = audio_set(env, s);
    if (set != NULL) {
        return field(env, set, "audioEncodingList", "[L" PKG "EncodingInfo;");
    }
    jobject pcmu = new_encoding(env, NULL, "PCMU", 0);
    return (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, pcmu), pcmu);
}

static int same_name(JNIEnv *env, jobject a, jobject b) {
    jstring na = field(env, a, "encodingName", "Ljava/lang/String;");
    jstring nb = field(env, b, "encodingName", "Ljava/lang/String;");
    if (na == NULL || nb == NULL) {
        return 0;
    }
    const char *ca = (*env)->GetStringUTFChars(env, na, NULL);
    const char *cb = (*env)->GetStringUTFChars(env, nb, NULL);
    int same = strcmp(ca, cb) == 0;
    (*env)->ReleaseStringUTFChars(env, na, ca);
    (*env)->ReleaseStringUTFChars(env, nb, cb);
    return same;
}

/* The caller's first encoding that the callee also has, with a dynamic payload type if it has none. */
static jobject negotiate(JNIEnv *env, service_t *caller, service_t *callee) {
    jobjectArray offer = encodings(env, caller), answer = encodings(env, callee);
    if (transport(env, caller) != transport(env, callee)) {
        return NULL;
    }
    for (jsize i = 0; i < (*env)->GetArrayLength(env, offer); i++) {
        jobject e = (*env)->GetObjectArrayElement(env, offer, i);
        for (jsize j = 0; j < (*env)->GetArrayLength(env, answer); j++) {
            if (same_name(env, e, (*env)->GetObjectArrayElement(env, answer, j))) {
                int pt = int_field(env, e, "defaultPayloadType");
                return new_encoding(env, e, NULL, pt < 0 ? DYNAMIC_PAYLOAD_TYPE : pt);
            }
        }
    }
    return NULL;
}

/* onPrepareMedia: the app opens its audio and tells the port it listens on. */
static int prepare_media(JNIEnv *env, session_t *s, jobjectArray list) {
    service_t *sv = service(s->service);
    jintArray port = (*env)->NewIntArray(env, 1);
    jboolean ok = (*env)->CallBooleanMethod(env, engine, method(env, "onPrepareMedia",
        "(II[L" PKG "EncodingInfo;Ljava/lang/String;[I)Z"), (jint)(s - sessions),
        transport(env, sv), list, (*env)->NewStringUTF(env, sv->localAddress), port);
    (*env)->GetIntArrayRegion(env, port, 0, 1, &s->port);
    s->media = ok;
    return ok;
}

/* onStartMedia: the app sends to the peer's address and port and receives on its own. */
static void start_media(JNIEnv *env, session_t *s, session_t *peer) {
    service_t *sv = service(s->service), *pv = service(peer->service);
    jintArray port = (*env)->NewIntArray(env, 1);
    (*env)->SetIntArrayRegion(env, port, 0, 1, &peer->port);
    (*env)->CallBooleanMethod(env, engine, method(env, "onStartMedia",
        "(IIL" PKG "EncodingInfo;Ljava/lang/String;[IIL" PKG "MediaCryptoInfo;L" PKG "MediaCryptoInfo;)Z"),
        (jint)(s - sessions), transport(env, sv), s->encoding,
        (*env)->NewStringUTF(env, pv->localAddress), port, 0, crypto(env, sv), crypto(env, pv));
}

static void forget_encoding(JNIEnv *env, session_t *s) {
    if (s->encoding != NULL) {
        (*env)->DeleteGlobalRef(env, s->encoding);
        s->encoding = NULL;
    }
}

/* Ends a call on one side: stops its media now, keeps how the call went, reports IDLE next. */
static void end_session(JNIEnv *env, session_t *s, int result, int direction) {
    int id = (int)(s - sessions);
    if (s->media) {
        s->media = 0;
        (*env)->CallVoidMethod(env, engine, method(env, "onStopMedia", "(III)V"), id, 0, s->mediaType);
    }
    s->lastDisconnect = direction;
    s->peer = 0;
    forget_encoding(env, s);
    s->state = SS_IDLE;
    post(env, EV_SESSION, id, SS_IDLE, result);
}

static void link_call(JNIEnv *env, session_t *caller, session_t *callee, jobject encoding) {
    caller->peer = (int)(callee - sessions);
    callee->peer = (int)(caller - sessions);
    caller->encoding = (*env)->NewGlobalRef(env, encoding);
    callee->encoding = (*env)->NewGlobalRef(env, encoding);
    snprintf(callee->remoteId, TEXT, "%s", service(caller->service)->localId);
    callee->mediaType = caller->mediaType;
    callee->outgoing = 0;
    callee->lastConnected = 0;
}

/* A local id answers to itself and, as an extension on the switch, to the part after its "_". */
static int reaches(const char *localId, const char *number) {
    const char *extension = strchr(localId, '_');
    return strcmp(localId, number) == 0 || (extension != NULL && strcmp(extension + 1, number) == 0);
}

/* INVITE: finds the callee by local id, offers it the media, and rings it. */
static void invite(JNIEnv *env, session_t *caller) {
    service_t *from = service(caller->service), *to = NULL;
    session_t *callee = NULL;
    if (caller->state != SS_OUTGOING) {
        return;
    }
    if (!prepare_media(env, caller, encodings(env, from))) {
        end_session(env, caller, MEDIA_CALLBACK_FAILED, LOCAL);
        return;
    }
    for (int i = 1; i <= MAX_SERVICES && to == NULL; i++) {
        if (service(i) && services[i].state == SV_IDLE && &services[i] != from
                && reaches(services[i].localId, caller->remoteId)) {
            to = &services[i];
        }
    }
    for (int i = 1; i <= MAX_SESSIONS && to != NULL && callee == NULL; i++) {
        if (session(i) && &services[sessions[i].service] == to && sessions[i].state == SS_IDLE) {
            callee = &sessions[i];
        }
    }
    if (callee == NULL) {
        end_session(env, caller, to == NULL ? NO_ANSWER : BUSY, REMOTE);
        return;
    }
    jobject encoding = negotiate(env, from, to);
    if (encoding == NULL || !(*env)->CallBooleanMethod(env, engine, method(env, "onOfferedMedia",
            "(IIL" PKG "EncodingInfo;L" PKG "MediaCryptoInfo;)Z"), (jint)(callee - sessions),
            transport(env, from), encoding, crypto(env, from))) {
        end_session(env, caller, NOT_ACCEPTABLE, REMOTE);
        return;
    }
    link_call(env, caller, callee, encoding);
    report_session(env, caller->peer, SS_INCOMING, OK);
    if (caller->state == SS_OUTGOING && caller->peer) {
        report_session(env, callee->peer, SS_OUTGOING_RINGING, OK);
    }
}

/* 200 OK: the callee takes the call, both sides connect and start their media. */
static void answer(JNIEnv *env, session_t *callee) {
    session_t *caller = session(callee->peer);
    if (callee->state != SS_INCOMING || caller == NULL) {
        return;
    }
    jobject list = (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, callee->encoding), callee->encoding);
    if (!prepare_media(env, callee, list)) {
        end_session(env, caller, NOT_ACCEPTABLE, REMOTE);
        end_session(env, callee, MEDIA_CALLBACK_FAILED, LOCAL);
        return;
    }
    caller->lastConnected = callee->lastConnected = 1;
    report_session(env, callee->peer, SS_CONNECTED, OK);
    report_session(env, caller->peer, SS_CONNECTED, OK);
    if (caller->state == SS_CONNECTED && callee->state == SS_CONNECTED) {
        start_media(env, caller, callee);
        start_media(env, callee, caller);
    }
}

/* BYE, CANCEL or a decline: this side ends locally, its peer remotely (busy if declined). */
static void hang_up(JNIEnv *env, session_t *s) {
    session_t *peer = session(s->peer);
    int declined = s->state == SS_INCOMING;
    if (s->state == SS_IDLE) {
        return;
    }
    end_session(env, s, OK, LOCAL);
    if (peer != NULL && peer->state != SS_IDLE) {
        end_session(env, peer, declined ? BUSY : OK, REMOTE);
    }
}

static void dispatch(JNIEnv *env, event_t *e) {
    service_t *sv = service(e->id);
    session_t *s = session(e->id);
    switch (e->kind) {
    case EV_SERVICE:
        if (sv) report_service(env, e->id, e->state, e->result);
        break;
    case EV_REGISTER: /* an unspecified server address can't be reached */
        if (sv && sv->state == SV_STARTING) {
            int reachable = strcmp(sv->server, "0.0.0.0") != 0;
            report_service(env, e->id, reachable ? SV_IDLE : SV_INACTIVE, reachable ? OK : REGISTER_TIMEOUT);
        }
        break;
    case EV_SESSION: /* reported unless the session moved on meanwhile */
        if (s && s->state == e->state) report_session(env, e->id, e->state, e->result);
        break;
    case EV_INVITE:
        if (s) invite(env, s);
        break;
    case EV_ANSWER:
        if (s) answer(env, s);
        break;
    case EV_BYE:
        if (s) hang_up(env, s);
        break;
    case EV_DROP: /* the peer's session was deleted */
        if (s && s->state != SS_IDLE) end_session(env, s, OK, REMOTE);
        break;
    }
}

/* ---- Engine ---- */

JNIEXPORT jint JNICALL JNI(Initialize)(JNIEnv *env, jobject self) {
    if (!initialized) {
        engine = (*env)->NewGlobalRef(env, self);
        initialized = 1;
    }
    return OK;
}

static void delete_session(JNIEnv *env, int id) {
    session_t *s = session(id), *peer = session(s->peer);
    if (peer != NULL && peer->peer == id) {
        peer->peer = 0;
        post(env, EV_DROP, s->peer, 0, OK);
    }
    forget_encoding(env, s);
    memset(s, 0, sizeof(*s));
}

static void delete_service(JNIEnv *env, int id) {
    for (int i = 1; i <= MAX_SESSIONS; i++) {
        if (session(i) && sessions[i].service == id) {
            delete_session(env, i);
        }
    }
    if (services[id].capabilities != NULL) {
        (*env)->DeleteGlobalRef(env, services[id].capabilities);
    }
    memset(&services[id], 0, sizeof(service_t));
}

JNIEXPORT void JNICALL JNI(Cleanup)(JNIEnv *env, jobject self) {
    for (int i = 1; i <= MAX_SERVICES; i++) {
        if (service(i)) delete_service(env, i);
    }
    eventCount = 0;
    if (engine != NULL) {
        (*env)->DeleteGlobalRef(env, engine);
        engine = NULL;
    }
    initialized = 0;
}

JNIEXPORT void JNICALL JNI(SetLogLevel)(JNIEnv *env, jobject self, jint level) {
    logLevel = level;
}

JNIEXPORT void JNICALL JNI(SetCallback)(JNIEnv *env, jobject self) {
}

/* The app's alarm for timer 'desc' fired: deliver every change queued up to it, in order. */
JNIEXPORT void JNICALL JNI(SIPuaTimerHandler)(JNIEnv *env, jobject self, jlong desc) {
    while (eventCount > 0 && events[0].seq <= desc) {
        event_t e = events[0];
        memmove(events, events + 1, --eventCount * sizeof(event_t));
        dispatch(env, &e);
    }
}

/* ---- Services ---- */

JNIEXPORT jint JNICALL JNI(CreateService)(JNIEnv *env, jobject self, jintArray out, jint type) {
    if (!initialized) return NOT_INITIALIZED;
    if (out == NULL || (!(type >= 0 && type <= 3) && type != 100)) return INVALID_PARAM;
    for (jint id = 1; id <= MAX_SERVICES; id++) {
        if (!services[id].used) {
            services[id] = (service_t) { .used = 1, .type = type, .state = SV_INIT, .serverPort = 5060,
                                         .expireTimer = 3600, .addressFamily = 1 };
            (*env)->SetIntArrayRegion(env, out, 0, 1, &id);
            return OK;
        }
    }
    return INSUFFICIENT_RESOURCE;
}

JNIEXPORT void JNICALL JNI(DeleteService)(JNIEnv *env, jobject self, jint id) {
    if (service(id)) delete_service(env, id);
}

JNIEXPORT jint JNICALL JNI(StartService)(JNIEnv *env, jobject self, jint id) {
    service_t *s = service(id);
    if (!initialized) return NOT_INITIALIZED;
    if (s == NULL) return INVALID_PARAM;
    if (s->state != SV_INIT) return INVALID_SERVICESTATE;
    if (s->localId[0] == 0) return NOT_SET_LOCAL_ID;
    if (s->server[0] == 0) return NOT_SET_SIP_SERVER_ADDRESS;
    s->state = SV_STARTING;
    post(env, EV_SERVICE, id, SV_STARTING, OK);
    post(env, EV_REGISTER, id, 0, OK);
    return OK;
}

JNIEXPORT void JNICALL JNI(StopService)(JNIEnv *env, jobject self, jint id) {
    service_t *s = service(id);
    if (s == NULL || s->state == SV_INIT || s->state == SV_STOPPING) {
        return;
    }
    for (int i = 1; i <= MAX_SESSIONS; i++) {
        if (session(i) && sessions[i].service == id && sessions[i].state != SS_IDLE) {
            post(env, EV_BYE, i, 0, OK);
        }
    }
    s->state = SV_STOPPING;
    post(env, EV_SERVICE, id, SV_STOPPING, OK);
    post(env, EV_SERVICE, id, SV_INIT, OK);
}

JNIEXPORT jint JNICALL JNI(GetServiceState)(JNIEnv *env, jobject self, jint id) {
    return service(id) ? service(id)->state : -1;
}

/* A setting may change only while the service is stopped (INIT). */
static jint settable(jint id) {
    if (!initialized) return NOT_INITIALIZED;
    if (service(id) == NULL) return INVALID_PARAM;
    return service(id)->state == SV_INIT ? OK : INVALID_SERVICESTATE;
}

#define SET_INT(name, member, valid, error) \
JNIEXPORT jint JNICALL JNI(name)(JNIEnv *env, jobject self, jint id, jint value) { \
    jint r = settable(id); \
    if (r == OK && !(valid)) r = (error); \
    if (r == OK) service(id)->member = value; \
    return r; \
}

#define SET_TEXT(name, member, error) \
JNIEXPORT jint JNICALL JNI(name)(JNIEnv *env, jobject self, jint id, jstring value) { \
    jint r = settable(id); \
    if (r == OK && (value == NULL || (*env)->GetStringUTFLength(env, value) == 0)) r = (error); \
    if (r == OK) set_text(env, service(id)->member, sizeof(service(id)->member), value); \
    return r; \
}

SET_INT(SetSipLocalPort, localPort, value >= 0 && value <= 65535, INVALID_LOCAL_PORT)
SET_INT(SetSipServerPort, serverPort, value > 0 && value <= 65535, INVALID_SIP_SERVER_PORT)
SET_INT(SetSipRegisterExpireTimer, expireTimer, value > 0, INVALID_SIP_REGISTER_EXPIRE_TIME)
SET_INT(SetSipUriScheme, uriScheme, value >= 0 && value <= 2, UNSUPPORTED_SIPURISCHEME)
SET_INT(SetSipAddressFamily, addressFamily, value >= 0 && value <= 2, UNSUPPORTED_ADDRESSFAMILY)
SET_INT(SetInactiveDetection, inactiveDetection, value == 0 || value == 1, INVALID_PARAM)
SET_INT(SetDtmfCapability, dtmf, value == 0 || value == 1, INVALID_PARAM)
SET_INT(SetTlsCaCertFormat, certFormat, value >= 0 && value <= 6, INVALID_PARAM)
SET_TEXT(SetLocalId, localId, INVALID_LOCAL_ID)
SET_TEXT(SetSipServerAddress, server, NOT_SET_SIP_SERVER_ADDRESS)
SET_TEXT(SetSipLocalAddress, localAddress, INVALID_PARAM)
SET_TEXT(SetSipDomain, domain, INVALID_PARAM)
SET_TEXT(SetSipUserId, user, INVALID_PARAM)
SET_TEXT(SetSipPassword, password, INVALID_PARAM)

/* Settings that may be empty: a contact option, the password of a CA certificate that has none. */
#define SET_OPTIONAL_TEXT(name, member) \
JNIEXPORT jint JNICALL JNI(name)(JNIEnv *env, jobject self, jint id, jstring value) { \
    jint r = settable(id); \
    if (r == OK && value == NULL) r = INVALID_PARAM; \
    if (r == OK) set_text(env, service(id)->member, sizeof(service(id)->member), value); \
    return r; \
}

SET_OPTIONAL_TEXT(SetTlsCaCertPassword, certPassword)
SET_OPTIONAL_TEXT(SetSipRegisterContactOption, contactOption)

JNIEXPORT jint JNICALL JNI(SetTlsCaCert)(JNIEnv *env, jobject self, jint id, jbyteArray cert, jint length) {
    jint r = settable(id);
    if (r == OK && (cert == NULL || length <= 0 || length > (*env)->GetArrayLength(env, cert))) r = INVALID_PARAM;
    if (r == OK) service(id)->certLength = length;
    return r;
}

JNIEXPORT jint JNICALL JNI(SetMediaCapabilities)(JNIEnv *env, jobject self, jint id, jobject capabilities) {
    jint r = settable(id);
    if (r == OK) {
        service_t *s = service(id);
        if (s->capabilities != NULL) (*env)->DeleteGlobalRef(env, s->capabilities);
        s->capabilities = capabilities == NULL ? NULL : (*env)->NewGlobalRef(env, capabilities);
    }
    return r;
}

JNIEXPORT jint JNICALL JNI(GetLocalId)(JNIEnv *env, jobject self, jint id, jobjectArray out) {
    return service(id) ? get_text(env, out, service(id)->localId) : INVALID_PARAM;
}

JNIEXPORT jint JNICALL JNI(GetSipLocalAddress)(JNIEnv *env, jobject self, jint id, jobjectArray out) {
    return service(id) ? get_text(env, out, service(id)->localAddress) : INVALID_PARAM;
}

/* The identity the registration gave: the local id, once registered. */
JNIEXPORT jint JNICALL JNI(GetExternalId)(JNIEnv *env, jobject self, jint id, jint index, jobjectArray out) {
    if (service(id) == NULL || index != 0) return INVALID_PARAM;
    return service(id)->state == SV_IDLE ? get_text(env, out, service(id)->localId) : INVALID_SERVICESTATE;
}

/* ---- Sessions ---- */

JNIEXPORT jint JNICALL JNI(CreateSession)(JNIEnv *env, jobject self, jintArray out, jint serviceId) {
    if (!initialized) return NOT_INITIALIZED;
    if (out == NULL || service(serviceId) == NULL) return INVALID_PARAM;
    for (jint id = 1; id <= MAX_SESSIONS; id++) {
        if (!sessions[id].used) {
            sessions[id] = (session_t) { .used = 1, .service = serviceId, .state = SS_IDLE };
            (*env)->SetIntArrayRegion(env, out, 0, 1, &id);
            return OK;
        }
    }
    return INSUFFICIENT_RESOURCE;
}

JNIEXPORT void JNICALL JNI(DeleteSession)(JNIEnv *env, jobject self, jint id) {
    if (session(id)) delete_session(env, id);
}

/* Calls remoteId from an idle session, or answers the call ringing on it. */
JNIEXPORT jint JNICALL JNI(Connect)(JNIEnv *env, jobject self, jint id, jstring remoteId, jint mediaType,
                                    jint direction, jint privacy) {
    session_t *s = session(id);
    if (s == NULL) return INVALID_PARAM;
    if (service(s->service)->state != SV_IDLE) return INVALID_SERVICESTATE;
    if (s->state == SS_INCOMING) {
        post(env, EV_ANSWER, id, 0, OK);
        return OK;
    }
    if (s->state != SS_IDLE) return INVALID_SESSIONSTATE;
    if (remoteId == NULL || (*env)->GetStringUTFLength(env, remoteId) == 0) return INVALID_REMOTE_ID;
    set_text(env, s->remoteId, TEXT, remoteId);
    s->mediaType = mediaType;
    s->outgoing = 1;
    s->lastConnected = 0;
    s->state = SS_OUTGOING;
    post(env, EV_SESSION, id, SS_OUTGOING, OK);
    post(env, EV_INVITE, id, 0, OK);
    return OK;
}

JNIEXPORT void JNICALL JNI(Disconnect)(JNIEnv *env, jobject self, jint id) {
    if (session(id) && session(id)->state != SS_IDLE) post(env, EV_BYE, id, 0, OK);
}

JNIEXPORT jint JNICALL JNI(GetSessionState)(JNIEnv *env, jobject self, jint id) {
    return session(id) ? session(id)->state : -1;
}

JNIEXPORT jint JNICALL JNI(GetRemoteId)(JNIEnv *env, jobject self, jint id, jobjectArray out) {
    return session(id) ? get_text(env, out, session(id)->remoteId) : INVALID_PARAM;
}

JNIEXPORT jint JNICALL JNI(GetSetupMediaType)(JNIEnv *env, jobject self, jint id) {
    return session(id) ? session(id)->mediaType : -1;
}

JNIEXPORT jint JNICALL JNI(GetCurrentMediaType)(JNIEnv *env, jobject self, jint id) {
    return session(id) ? session(id)->mediaType : -1;
}

/* DTMF goes out of band (RFC 4733 events) when the service was set so, else in band. */
JNIEXPORT jint JNICALL JNI(GetCurrentDtmfType)(JNIEnv *env, jobject self, jint id) {
    return session(id) ? service(session(id)->service)->dtmf : -1;
}

JNIEXPORT jint JNICALL JNI(GetCurrentDtmfLocalPayloadType)(JNIEnv *env, jobject self, jint id) {
    return (session(id) && service(session(id)->service)->dtmf == 1) ? TELEPHONE_EVENT_PAYLOAD_TYPE : -1;
}

JNIEXPORT jint JNICALL JNI(GetCurrentDtmfRemotePayloadType)(JNIEnv *env, jobject self, jint id) {
    return JNI(GetCurrentDtmfLocalPayloadType)(env, self, id);
}

/* No peer here gathers ICE candidates. */
JNIEXPORT jint JNICALL JNI(GetRemoteCandidateCount)(JNIEnv *env, jobject self, jint id, jint mediaType) {
    return session(id) ? 0 : INVALID_PARAM;
}

JNIEXPORT jboolean JNICALL JNI(IsLastSessionConnected)(JNIEnv *env, jobject self, jint id) {
    return session(id) && session(id)->lastConnected;
}

JNIEXPORT jint JNICALL JNI(GetLastSessionConnectDirection)(JNIEnv *env, jobject self, jint id) {
    return session(id) ? (session(id)->outgoing ? LOCAL : REMOTE) : -1;
}

JNIEXPORT jint JNICALL JNI(GetLastSessionDisconnectDirection)(JNIEnv *env, jobject self, jint id) {
    return session(id) ? session(id)->lastDisconnect : -1;
}
