/*
 * Stand-in for the native library tccore (libtccore.so) that DeviceClient, DeviceMonitor,
 * DevicePreview, DevicePtz, DeviceSearch and Device2WayAudio load. Its far side is a plain
 * stand-in of the recorders: the table recorders.conf (TCCORE_TABLE names another), one recorder
 * a line. A call finds the recorder by host and port, or for connection type 2 by its
 * easy-connection ID, and checks user and password. Calls return 0 on success, 1 when no
 * recorder answers, 2 when it answered with an error; getStatusCode() gives the recorder's last
 * answer as an HTTP status (0 when nothing answered). Record, schedule, alarm output, push
 * entries, PTZ positions and talk samples are kept by the recorder in memory for the run; with
 * TCCORE_LOG set, each change is also written to that file. Frames are generated pictures: one
 * solid colour a channel with one white marker square that PTZ moves and zooms; a VideoFrame's
 * mScaleFactor and mScaleCenterX/Y zoom the next picture made into it, as Repaint does the last.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

#define MAX_RECORDERS 32
#define MAX_UNITS 8
#define MAX_RECORDINGS 64
#define MAX_PUSH 16
#define MAX_SESSIONS 4096
#define FRAME_W 352
#define FRAME_H 240
#define TICK_MS 250
#define AUDIO_RATE 8000

enum { NoError = 0, SessionOpenFailed = 1, RequestFailed = 2 };
enum { ModeLive = 0, ModePlayback = 1 };
enum { EvNone = 0, EvNormal = 1, EvMotion = 2, EvAlarm = 3 };

typedef struct { char serial[32]; char name[64]; int channels; } Unit;
typedef struct { int year, month, day, from, to, type, audio; } Recording;
typedef struct {
    char pushType[32], deviceId[256], packageName[128], extraKey[256];
    int motion, vloss, alarmIn, system, start, end, week;
} PushEntry;

typedef struct {
    char name[64], host[128], user[64], pass[64], id[32], serial[32], model[32];
    int port, channels, alarmIn, alarmOut, custom, twoway, answer;
    int priv[9];          /* menu pb backup ptz record alarm schedule system push */
    int support[6];       /* push peer motion vloss alarmin system */
    char titles[16][32];
    int audio[16];
    int unsupported[3];   /* record schedule alarm: answer 400 */
    Unit units[MAX_UNITS];
    int unitCount;
    Recording recs[MAX_RECORDINGS];
    int recCount;
    /* state kept for the run */
    int recordOn, scheduleOn, alarmOn;
    double pan[16], tilt[16], zoom[16];
    double dPan[16], dTilt[16], dZoom[16];
    double moveSince[16];
    PushEntry push[MAX_PUSH];
    int pushCount;
    long talkSamples;
} Recorder;

typedef struct {
    int used;
    char host[128], user[64], pass[64], id[32], serial[32];
    int port, connType;
    volatile int status;
    /* library thread (monitor, preview, search) */
    pthread_t thread;
    volatile int running, stopping, paused, repaint;
    jobject self, callback, frameInfo, videoFrame, event;
    int mask, mode, speed, begin, audio, channel, count, interval, searchMonth, date;
    int pushing;
} Session;

static Recorder gRecorders[MAX_RECORDERS];
static int gRecorderCount = -1;
static Session gSessions[MAX_SESSIONS];
static pthread_mutex_t gLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t gFrameLock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *gVm;
static const unsigned int gColours[16] = {
    0xFFC62828, 0xFF2E7D32, 0xFF1565C0, 0xFFF9A825, 0xFF6A1B9A, 0xFF00838F, 0xFFEF6C00, 0xFF4E342E,
    0xFFAD1457, 0xFF558B2F, 0xFF283593, 0xFF9E9D24, 0xFF4527A0, 0xFF00695C, 0xFFD84315, 0xFF37474F
};

static double now_seconds(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void sleep_ms(int ms)
{
    struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
    nanosleep(&ts, NULL);
}

/* The recorders keep wall-clock time: local time written as if it were GMT. */
static int wall_clock_now(void)
{
    time_t t = time(NULL);
    struct tm tm;
    localtime_r(&t, &tm);
    return (int) (t + tm.tm_gmtoff);
}

static void log_line(const Recorder *r, const char *fmt, long value)
{
    const char *path = getenv("TCCORE_LOG");
    if (path == NULL) return;
    FILE *f = fopen(path, "a");
    if (f == NULL) return;
    fprintf(f, "%s:%d ", r->host, r->port);
    fprintf(f, fmt, value);
    fputc('\n', f);
    fclose(f);
}

/* ---------------------------------------------------------------- the recorder table */

static char *trim(char *s)
{
    while (*s == ' ' || *s == '\t') s++;
    char *e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\n' || e[-1] == '\r')) *--e = 0;
    return s;
}

static void copy(char *dst, const char *src, size_t size)
{
    snprintf(dst, size, "%s", src);
}

static int event_type(const char *word)
{
    if (strncasecmp(word, "alarm", 5) == 0) return EvAlarm;
    if (strncasecmp(word, "motion", 6) == 0) return EvMotion;
    return EvNormal;
}

/* "menu,pb,ptz" sets the listed flags of names[] in flags[] and clears the others. */
static void parse_flags(char *list, const char *const *names, int n, int *flags)
{
    for (int i = 0; i < n; i++) flags[i] = 0;
    for (char *tok = strtok(list, ","); tok != NULL; tok = strtok(NULL, ",")) {
        tok = trim(tok);
        for (int i = 0; i < n; i++)
            if (strcasecmp(tok, names[i]) == 0) flags[i] = 1;
    }
}

static void parse_field(Recorder *r, const char *key, char *value)
{
    static const char *const privNames[9] = { "menu", "pb", "backup", "ptz", "record", "alarm", "schedule", "system", "push" };
    static const char *const supportNames[6] = { "push", "peer", "motion", "vloss", "alarmin", "system" };
    static const char *const controlNames[3] = { "record", "schedule", "alarm" };
    char *save, *tok;
    if (strcmp(key, "name") == 0) copy(r->name, value, sizeof r->name);
    else if (strcmp(key, "host") == 0) copy(r->host, value, sizeof r->host);
    else if (strcmp(key, "port") == 0) r->port = atoi(value);
    else if (strcmp(key, "user") == 0) copy(r->user, value, sizeof r->user);
    else if (strcmp(key, "password") == 0) copy(r->pass, value, sizeof r->pass);
    else if (strcmp(key, "id") == 0) copy(r->id, value, sizeof r->id);
    else if (strcmp(key, "serial") == 0) copy(r->serial, value, sizeof r->serial);
    else if (strcmp(key, "model") == 0) copy(r->model, value, sizeof r->model);
    else if (strcmp(key, "channels") == 0) r->channels = atoi(value);
    else if (strcmp(key, "alarmin") == 0) r->alarmIn = atoi(value);
    else if (strcmp(key, "alarmout") == 0) r->alarmOut = atoi(value);
    else if (strcmp(key, "custom") == 0) r->custom = atoi(value);
    else if (strcmp(key, "twoway") == 0) r->twoway = atoi(value);
    else if (strcmp(key, "answer") == 0) r->answer = atoi(value);
    else if (strcmp(key, "record") == 0) r->recordOn = atoi(value);
    else if (strcmp(key, "schedule") == 0) r->scheduleOn = atoi(value);
    else if (strcmp(key, "alarm") == 0) r->alarmOn = atoi(value);
    else if (strcmp(key, "privileges") == 0) parse_flags(value, privNames, 9, r->priv);
    else if (strcmp(key, "support") == 0) parse_flags(value, supportNames, 6, r->support);
    else if (strcmp(key, "unsupported") == 0) parse_flags(value, controlNames, 3, r->unsupported);
    else if (strcmp(key, "titles") == 0) {
        int i = 0;
        for (tok = strtok_r(value, ",", &save); tok != NULL && i < 16; tok = strtok_r(NULL, ",", &save))
            copy(r->titles[i++], trim(tok), sizeof r->titles[0]);
    } else if (strcmp(key, "audio") == 0) {
        for (tok = strtok_r(value, ",", &save); tok != NULL; tok = strtok_r(NULL, ",", &save)) {
            int ch = atoi(tok);
            if (ch >= 1 && ch <= 16) r->audio[ch - 1] = 1;
        }
    } else if (strcmp(key, "units") == 0) {
        /* serial:name:channels, ... */
        for (tok = strtok_r(value, ",", &save); tok != NULL && r->unitCount < MAX_UNITS; tok = strtok_r(NULL, ",", &save)) {
            Unit *u = &r->units[r->unitCount++];
            char *name = strchr(tok, ':');
            char *channels = name ? strchr(name + 1, ':') : NULL;
            if (name) *name++ = 0;
            if (channels) *channels++ = 0;
            copy(u->serial, trim(tok), sizeof u->serial);
            copy(u->name, name ? trim(name) : "", sizeof u->name);
            u->channels = channels ? atoi(channels) : 4;
        }
    } else if (strcmp(key, "recordings") == 0) {
        /* YYYY-MM-DD HH[-HH] type [audio], ... */
        for (tok = strtok_r(value, ",", &save); tok != NULL && r->recCount < MAX_RECORDINGS; tok = strtok_r(NULL, ",", &save)) {
            Recording *rec = &r->recs[r->recCount];
            char type[16] = "normal", extra[16] = "";
            if (sscanf(tok, " %d-%d-%d %d-%d %15s %15s", &rec->year, &rec->month, &rec->day, &rec->from, &rec->to, type, extra) >= 5) {
            } else if (sscanf(tok, " %d-%d-%d %d %15s %15s", &rec->year, &rec->month, &rec->day, &rec->from, type, extra) >= 4) {
                rec->to = rec->from;
            } else continue;
            rec->type = event_type(type);
            rec->audio = strcasecmp(extra, "audio") == 0;
            r->recCount++;
        }
    }
}

static void load_table(void)
{
    const char *path = getenv("TCCORE_TABLE");
    FILE *f = fopen(path ? path : "stubs/tccore/recorders.conf", "r");
    char line[4096];
    gRecorderCount = 0;
    if (f == NULL) {
        fprintf(stderr, "tccore: no recorder table\n");
        return;
    }
    while (fgets(line, sizeof line, f) != NULL && gRecorderCount < MAX_RECORDERS) {
        char *s = trim(line), *save;
        if (*s == 0 || *s == '#') continue;
        Recorder *r = &gRecorders[gRecorderCount++];
        memset(r, 0, sizeof *r);
        r->alarmIn = 1;
        r->alarmOut = 1;
        copy(r->model, "DVR", sizeof r->model);
        for (int i = 0; i < 9; i++) r->priv[i] = 1;
        for (int i = 0; i < 6; i++) r->support[i] = 1;
        for (int i = 0; i < 16; i++) r->zoom[i] = 1;
        for (char *field = strtok_r(s, ";", &save); field != NULL; field = strtok_r(NULL, ";", &save)) {
            char *eq = strchr(field, '=');
            if (eq == NULL) continue;
            *eq = 0;
            parse_field(r, trim(field), trim(eq + 1));
        }
    }
    fclose(f);
}

static void ensure_table(JNIEnv *env)
{
    pthread_mutex_lock(&gLock);
    if (gVm == NULL) (*env)->GetJavaVM(env, &gVm);
    if (gRecorderCount < 0) load_table();
    pthread_mutex_unlock(&gLock);
}

/* Finds the session's recorder and checks user and password; sets the status it answered. */
static Recorder *reach(Session *s)
{
    Recorder *found = NULL;
    for (int i = 0; i < gRecorderCount && found == NULL; i++) {
        Recorder *r = &gRecorders[i];
        if (s->connType == 2) {
            if (r->id[0] && strcasecmp(r->id, s->id) == 0) found = r;
        } else if (strcasecmp(r->host, s->host) == 0 && r->port == s->port) {
            found = r;
        }
    }
    if (found == NULL) {
        s->status = 0;
        return NULL;
    }
    if (strcmp(found->user, s->user) != 0 || strcmp(found->pass, s->pass) != 0) s->status = 401;
    else if (found->answer != 0) s->status = found->answer;
    else s->status = 200;
    return found;
}

static int result_of(Session *s)
{
    return s->status == 0 ? SessionOpenFailed : (s->status == 200 ? NoError : RequestFailed);
}

/* ---------------------------------------------------------------- sessions and fields */

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    return id;
}

static int get_int(JNIEnv *env, jobject obj, const char *name)
{
    return (*env)->GetIntField(env, obj, field(env, obj, name, "I"));
}

static void set_int(JNIEnv *env, jobject obj, const char *name, int v)
{
    (*env)->SetIntField(env, obj, field(env, obj, name, "I"), v);
}

static void set_bool(JNIEnv *env, jobject obj, const char *name, int v)
{
    (*env)->SetBooleanField(env, obj, field(env, obj, name, "Z"), v ? JNI_TRUE : JNI_FALSE);
}

static void get_string(JNIEnv *env, jobject obj, const char *name, char *dst, size_t size)
{
    jstring s = (jstring) (*env)->GetObjectField(env, obj, field(env, obj, name, "Ljava/lang/String;"));
    dst[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    copy(dst, c, size);
    (*env)->ReleaseStringUTFChars(env, s, c);
    (*env)->DeleteLocalRef(env, s);
}

static void set_string(JNIEnv *env, jobject obj, const char *name, const char *value)
{
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, field(env, obj, name, "Ljava/lang/String;"), s);
    (*env)->DeleteLocalRef(env, s);
}

static jobject get_object(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    return (*env)->GetObjectField(env, obj, field(env, obj, name, sig));
}

static Session *session(JNIEnv *env, jobject obj)
{
    ensure_table(env);
    int h = get_int(env, obj, "mHandle");
    if (h > 0 && h <= MAX_SESSIONS && gSessions[h - 1].used) return &gSessions[h - 1];
    pthread_mutex_lock(&gLock);
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (!gSessions[i].used) {
            memset(&gSessions[i], 0, sizeof gSessions[i]);
            gSessions[i].used = 1;
            pthread_mutex_unlock(&gLock);
            set_int(env, obj, "mHandle", i + 1);
            return &gSessions[i];
        }
    }
    pthread_mutex_unlock(&gLock);
    return &gSessions[0];
}

static void stop_thread(JNIEnv *env, Session *s)
{
    if (s->thread) {
        s->stopping = 1;
        pthread_join(s->thread, NULL);
        s->thread = 0;
    }
    s->stopping = 0;
    jobject *refs[] = { &s->self, &s->callback, &s->frameInfo, &s->videoFrame, &s->event };
    for (unsigned i = 0; i < sizeof refs / sizeof refs[0]; i++) {
        if (*refs[i]) (*env)->DeleteGlobalRef(env, *refs[i]);
        *refs[i] = NULL;
    }
}

static void end_session(JNIEnv *env, jobject obj)
{
    Session *s = session(env, obj);
    stop_thread(env, s);
    s->used = 0;
    set_int(env, obj, "mHandle", 0);
}

static void set_device(JNIEnv *env, jobject obj, jobject device)
{
    Session *s = session(env, obj);
    if (device == NULL) return;
    get_string(env, device, "mHostname", s->host, sizeof s->host);
    get_string(env, device, "mUsername", s->user, sizeof s->user);
    get_string(env, device, "mPassword", s->pass, sizeof s->pass);
    get_string(env, device, "mEasyConnection", s->id, sizeof s->id);
    get_string(env, device, "mSerial", s->serial, sizeof s->serial);
    s->port = get_int(env, device, "mPort");
    s->connType = get_int(env, device, "mConnectionType");
}

/* Starts the library's own thread on a stopped session; the Java objects it calls back are held
 * as global refs until it is stopped. */
static jboolean start_thread(JNIEnv *env, jobject obj, Session *s, void *(*run)(void *), const char *callbackSig)
{
    jobject cb = get_object(env, obj, "mCallback", callbackSig);
    s->self = (*env)->NewGlobalRef(env, obj);
    s->callback = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
    s->paused = 0;
    s->repaint = 0;
    s->running = 1;
    if (pthread_create(&s->thread, NULL, run, s) != 0) {
        s->running = 0;
        s->thread = 0;
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

static JNIEnv *attach(void)
{
    JNIEnv *env;
    (*gVm)->AttachCurrentThread(gVm, (void **) &env, NULL);
    return env;
}

static void call_void(JNIEnv *env, Session *s, const char *name, const char *sig, ...)
{
    if (s->callback == NULL) return;
    jclass c = (*env)->GetObjectClass(env, s->callback);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, s->callback, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* The calls every recorder class has, and those of the classes with a library thread. */
#define SESSION_NATIVES(cls, init) \
    JNIEXPORT void JNICALL Java_com_branotro_MobileCMSLib_##cls##_##init(JNIEnv *env, jobject obj) { session(env, obj); } \
    JNIEXPORT void JNICALL Java_com_branotro_MobileCMSLib_##cls##_terminate(JNIEnv *env, jobject obj) { end_session(env, obj); } \
    JNIEXPORT void JNICALL Java_com_branotro_MobileCMSLib_##cls##_setDevice(JNIEnv *env, jobject obj, jobject device) { set_device(env, obj, device); } \
    JNIEXPORT jint JNICALL Java_com_branotro_MobileCMSLib_##cls##_getStatusCode(JNIEnv *env, jobject obj) { return session(env, obj)->status; }
#define THREAD_NATIVES(cls) \
    JNIEXPORT jboolean JNICALL Java_com_branotro_MobileCMSLib_##cls##_isRunning(JNIEnv *env, jobject obj) { return session(env, obj)->running; } \
    JNIEXPORT void JNICALL Java_com_branotro_MobileCMSLib_##cls##_stop(JNIEnv *env, jobject obj) { stop_thread(env, session(env, obj)); }

/* The end of a library thread: it is no longer running and leaves the JVM. */
static void *end_thread(Session *s, jint *pixels)
{
    free(pixels);
    s->running = 0;
    (*gVm)->DetachCurrentThread(gVm);
    return NULL;
}

/* ---------------------------------------------------------------- pictures */

static void ptz_update(Recorder *r, int ch, double t)
{
    double dt = t - r->moveSince[ch];
    r->pan[ch] += r->dPan[ch] * dt;
    r->tilt[ch] += r->dTilt[ch] * dt;
    r->zoom[ch] += r->dZoom[ch] * dt;
    if (r->pan[ch] < -FRAME_W / 2) r->pan[ch] = -FRAME_W / 2;
    if (r->pan[ch] > FRAME_W / 2) r->pan[ch] = FRAME_W / 2;
    if (r->tilt[ch] < -FRAME_H / 2) r->tilt[ch] = -FRAME_H / 2;
    if (r->tilt[ch] > FRAME_H / 2) r->tilt[ch] = FRAME_H / 2;
    if (r->zoom[ch] < 1) r->zoom[ch] = 1;
    if (r->zoom[ch] > 4) r->zoom[ch] = 4;
    r->moveSince[ch] = t;
}

/* clamps v to lo..hi */
static double clamp(double v, double lo, double hi) { return v < lo ? lo : v > hi ? hi : v; }

/* With scale above 1 the part of the picture around (zx, zy), scale times larger, fills the frame;
 * the part is kept inside the picture. */
static void draw_picture(Recorder *r, int ch, jint *pixels, double scale, int zx, int zy)
{
    pthread_mutex_lock(&gLock);
    ptz_update(r, ch, now_seconds());
    int size = (int) (24 * r->zoom[ch]);
    int cx = FRAME_W / 2 + (int) r->pan[ch], cy = FRAME_H / 2 + (int) r->tilt[ch];
    pthread_mutex_unlock(&gLock);
    double left = clamp(zx, FRAME_W / (2 * scale), FRAME_W - FRAME_W / (2 * scale)) - FRAME_W / (2 * scale);
    double top = clamp(zy, FRAME_H / (2 * scale), FRAME_H - FRAME_H / (2 * scale)) - FRAME_H / (2 * scale);
    for (int y = 0; y < FRAME_H; y++) {
        for (int x = 0; x < FRAME_W; x++) {
            int sx = (int) (left + x / scale), sy = (int) (top + y / scale);
            int inMarker = abs(sx - cx) <= size / 2 && abs(sy - cy) <= size / 2;
            pixels[y * FRAME_W + x] = (jint) (inMarker ? 0xFFFFFFFF : gColours[ch & 15]);
        }
    }
}

static int recording_type(Recorder *r, int wallTime)
{
    time_t t = wallTime;
    struct tm tm;
    gmtime_r(&t, &tm);
    int best = EvNone;
    for (int i = 0; i < r->recCount; i++) {
        Recording *rec = &r->recs[i];
        if (rec->year == tm.tm_year + 1900 && rec->month == tm.tm_mon + 1 && rec->day == tm.tm_mday &&
            tm.tm_hour >= rec->from && tm.tm_hour <= rec->to && rec->type > best)
            best = rec->type;
    }
    return best;
}

/* Fills the VideoFrame and FrameInfo of one channel's picture at wallTime. */
static int fill_frame(JNIEnv *env, Session *s, Recorder *r, int ch, int wallTime, int playback, jint *pixels)
{
    jobject vf = s->videoFrame, fi = s->frameInfo;
    jclass c = (*env)->GetObjectClass(env, vf);
    jmethodID setSize = (*env)->GetMethodID(env, c, "setSize", "(IIII)V");
    (*env)->DeleteLocalRef(env, c);
    (*env)->CallVoidMethod(env, vf, setSize, FRAME_W, FRAME_H, FRAME_W, FRAME_H);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jintArray buf = (jintArray) get_object(env, vf, "mPixbuf", "[I");
    draw_picture(r, ch, pixels, (*env)->GetFloatField(env, vf, field(env, vf, "mScaleFactor", "F")),
                 get_int(env, vf, "mScaleCenterX"), get_int(env, vf, "mScaleCenterY"));
    (*env)->SetIntArrayRegion(env, buf, 0, FRAME_W * FRAME_H, pixels);
    (*env)->DeleteLocalRef(env, buf);

    int type = playback ? recording_type(r, wallTime) : EvNone;
    (*env)->SetLongField(env, fi, field(env, fi, "mPts", "J"), (jlong) wallTime * 10000000LL);
    set_int(env, fi, "mChannel", ch);
    set_string(env, fi, "mTitle", r->titles[ch]);
    set_int(env, fi, "mTime", wallTime);
    set_bool(env, fi, "mAudio", r->audio[ch]);
    set_bool(env, fi, "mAlarm", type == EvAlarm);
    set_bool(env, fi, "mMotion", type == EvMotion);
    set_bool(env, fi, "mLoss", 0);
    set_bool(env, fi, "mRecord", r->recordOn);
    set_bool(env, fi, "mPlayback", playback);
    set_bool(env, fi, "mEvent", type == EvAlarm || type == EvMotion);
    set_int(env, fi, "mType", type);
    return 1;
}

static void hold_frame_objects(JNIEnv *env, jobject obj, Session *s)
{
    jobject fi = get_object(env, obj, "mFrameInfo", "Lcom/branotro/MobileCMSLib/FrameInfo;");
    jobject vf = get_object(env, obj, "mVideoFrame", "Lcom/branotro/MobileCMSLib/VideoFrame;");
    s->frameInfo = (*env)->NewGlobalRef(env, fi);
    s->videoFrame = (*env)->NewGlobalRef(env, vf);
}

/* ---------------------------------------------------------------- DeviceClient */

#define CLIENT(name) Java_com_branotro_MobileCMSLib_DeviceClient_##name

SESSION_NATIVES(DeviceClient, initialize)

JNIEXPORT jint JNICALL CLIENT(queryInfo)(JNIEnv *env, jobject obj, jobject info)
{
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    if (r == NULL) return SessionOpenFailed;
    if (s->connType == 2) {
        set_string(env, info, "mHolePunchingLastExternIP", r->host);
        set_int(env, info, "mHolePunchingLastExternPort", r->port);
    }
    if (s->status != 200) return RequestFailed;

    const Unit *unit = NULL;
    for (int i = 0; i < r->unitCount; i++)
        if (strcmp(r->units[i].serial, s->serial) == 0) unit = &r->units[i];
    if (r->unitCount > 0 && unit == NULL) {
        /* a front-end recorder answers with its units */
        jclass stringClass = (*env)->FindClass(env, "java/lang/String");
        jobjectArray serials = (*env)->NewObjectArray(env, r->unitCount, stringClass, NULL);
        jobjectArray names = (*env)->NewObjectArray(env, r->unitCount, stringClass, NULL);
        for (int i = 0; i < r->unitCount; i++) {
            (*env)->SetObjectArrayElement(env, serials, i, (*env)->NewStringUTF(env, r->units[i].serial));
            (*env)->SetObjectArrayElement(env, names, i, (*env)->NewStringUTF(env, r->units[i].name));
        }
        (*env)->SetObjectField(env, info, field(env, info, "mCarDeviceListSerial", "[Ljava/lang/String;"), serials);
        (*env)->SetObjectField(env, info, field(env, info, "mCarDeviceListName", "[Ljava/lang/String;"), names);
        set_string(env, info, "mModel", "FRONTEND-HTTP");
        set_string(env, info, "mSerial", r->serial);
        set_int(env, info, "mChannelCount", 0);
        return NoError;
    }
    static const char *const privFields[9] = {
        "fgPrivilegeMenu", "fgPrivilegePB", "fgPrivilegeBackup", "fgPrivilegePTZ", "fgPrivilegeRecordStop",
        "fgPrivilegeAlarmStop", "fgPrivilegeScheduleStop", "fgPrivilegeSystem", "fgPrivilegePushNoti" };
    static const char *const supportFields[6] = {
        "fgDeviceSupportPushNoti", "fgDeviceSupportPeerSDK", "fgDeviceSupportPushEventMotion",
        "fgDeviceSupportPushEventVLoss", "fgDeviceSupportPushEventAlarmIn", "fgDeviceSupportPushEventSystem" };
    for (int i = 0; i < 9; i++) set_bool(env, info, privFields[i], r->priv[i]);
    for (int i = 0; i < 6; i++) set_bool(env, info, supportFields[i], r->support[i]);
    set_int(env, info, "mChannelCount", unit ? unit->channels : r->channels);
    set_string(env, info, "mSerial", unit ? unit->serial : r->serial);
    set_string(env, info, "mModel", unit ? "MDVR" : r->model);
    set_int(env, info, "mAlarmInCount", r->alarmIn);
    set_int(env, info, "mAlarmOutCount", r->alarmOut);
    set_int(env, info, "mCustomMode", r->custom);
    return NoError;
}

/* Switches one function of the recorder: 304 when it is already so, 403 without the privilege,
 * 400 when the recorder doesn't support it. */
static jint control(JNIEnv *env, jobject obj, int which, int on)
{
    static const int privOf[3] = { 4, 6, 5 };
    static const char *const names[3] = { "record %ld", "schedule %ld", "alarm output %ld" };
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) return result_of(s);
    int *state = which == 0 ? &r->recordOn : which == 1 ? &r->scheduleOn : &r->alarmOn;
    if (!r->priv[privOf[which]]) s->status = 403;
    else if (r->unsupported[which] || (which == 2 && r->alarmOut == 0)) s->status = 400;
    else if (*state == on) s->status = 304;
    else {
        *state = on;
        log_line(r, names[which], on);
    }
    return result_of(s);
}

JNIEXPORT jint JNICALL CLIENT(startRecord)(JNIEnv *env, jobject obj) { return control(env, obj, 0, 1); }
JNIEXPORT jint JNICALL CLIENT(stopRecord)(JNIEnv *env, jobject obj) { return control(env, obj, 0, 0); }
JNIEXPORT jint JNICALL CLIENT(scheduleOn)(JNIEnv *env, jobject obj) { return control(env, obj, 1, 1); }
JNIEXPORT jint JNICALL CLIENT(scheduleOff)(JNIEnv *env, jobject obj) { return control(env, obj, 1, 0); }
JNIEXPORT jint JNICALL CLIENT(alarmOn)(JNIEnv *env, jobject obj) { return control(env, obj, 2, 1); }
JNIEXPORT jint JNICALL CLIENT(alarmOff)(JNIEnv *env, jobject obj) { return control(env, obj, 2, 0); }

JNIEXPORT jint JNICALL CLIENT(getControlStatus)(JNIEnv *env, jobject obj, jobject status)
{
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) return result_of(s);
    set_bool(env, status, "mRecordOn", r->recordOn);
    set_bool(env, status, "mScheduleOn", r->scheduleOn);
    return NoError;
}

JNIEXPORT jint JNICALL CLIENT(getAlarmState)(JNIEnv *env, jobject obj, jobject state)
{
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) return result_of(s);
    jbooleanArray enable = (jbooleanArray) get_object(env, state, "mEnable", "[Z");
    jbooleanArray status = (jbooleanArray) get_object(env, state, "mStatus", "[Z");
    jboolean e[16], st[16];
    for (int i = 0; i < 16; i++) {
        e[i] = i < r->alarmOut;
        st[i] = i < r->alarmOut && r->alarmOn;
    }
    (*env)->SetBooleanArrayRegion(env, enable, 0, 16, e);
    (*env)->SetBooleanArrayRegion(env, status, 0, 16, st);
    return NoError;
}

JNIEXPORT jint JNICALL CLIENT(getGCMInfo)(JNIEnv *env, jobject obj, jobject list)
{
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) return result_of(s);
    jclass infoClass = (*env)->FindClass(env, "com/branotro/MobileCMSLib/GCM/GCMInfo");
    jmethodID ctor = (*env)->GetMethodID(env, infoClass, "<init>", "()V");
    jclass listClass = (*env)->GetObjectClass(env, list);
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < r->pushCount; i++) {
        PushEntry *p = &r->push[i];
        jobject info = (*env)->NewObject(env, infoClass, ctor);
        set_string(env, info, "mPushType", p->pushType);
        set_string(env, info, "mDeviceID", p->deviceId);
        set_string(env, info, "mPackageName", p->packageName);
        set_string(env, info, "mExtraKey", p->extraKey);
        set_int(env, info, "mVChListForMotion", p->motion);
        set_int(env, info, "mVChListForVLoss", p->vloss);
        set_int(env, info, "mChListForAlarmIn", p->alarmIn);
        set_int(env, info, "mFlagListForSystem", p->system);
        set_int(env, info, "mStartTime", p->start);
        set_int(env, info, "mEndTime", p->end);
        set_int(env, info, "mRepeatListForWeek", p->week);
        (*env)->CallBooleanMethod(env, list, add, info);
        (*env)->DeleteLocalRef(env, info);
    }
    return NoError;
}

JNIEXPORT jint JNICALL CLIENT(setGCMInfo)(JNIEnv *env, jobject obj, jobject list)
{
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) return result_of(s);
    jclass listClass = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size);
    if (n > MAX_PUSH) n = MAX_PUSH;
    PushEntry entries[MAX_PUSH];
    for (int i = 0; i < n; i++) {
        jobject info = (*env)->CallObjectMethod(env, list, get, i);
        PushEntry *p = &entries[i];
        get_string(env, info, "mPushType", p->pushType, sizeof p->pushType);
        get_string(env, info, "mDeviceID", p->deviceId, sizeof p->deviceId);
        get_string(env, info, "mPackageName", p->packageName, sizeof p->packageName);
        get_string(env, info, "mExtraKey", p->extraKey, sizeof p->extraKey);
        p->motion = get_int(env, info, "mVChListForMotion");
        p->vloss = get_int(env, info, "mVChListForVLoss");
        p->alarmIn = get_int(env, info, "mChListForAlarmIn");
        p->system = get_int(env, info, "mFlagListForSystem");
        p->start = get_int(env, info, "mStartTime");
        p->end = get_int(env, info, "mEndTime");
        p->week = get_int(env, info, "mRepeatListForWeek");
        (*env)->DeleteLocalRef(env, info);
    }
    pthread_mutex_lock(&gLock);
    memcpy(r->push, entries, sizeof entries);
    r->pushCount = n;
    pthread_mutex_unlock(&gLock);
    log_line(r, "push entries %ld", n);
    return NoError;
}

/* ---------------------------------------------------------------- DeviceMonitor */

#define MONITOR(name) Java_com_branotro_MobileCMSLib_DeviceMonitor_##name
#define MONITOR_SIG "Lcom/branotro/MobileCMSLib/DeviceMonitor;"

/* A repaint delivers the last frames even while paused; a tick stops once the monitor pauses. */
static void deliver_frames(JNIEnv *env, Session *s, Recorder *r, int wallTime, jint *pixels, int repaint)
{
    for (int ch = 0; ch < 16 && !s->stopping && (repaint || !s->paused); ch++) {
        if (!(s->mask & (1 << ch)) || ch >= r->channels) continue;
        pthread_mutex_lock(&gFrameLock);   /* VideoFrame's pixel buffer is shared by all frames */
        if (fill_frame(env, s, r, ch, wallTime, s->mode == ModePlayback, pixels))
            call_void(env, s, "monitorPictureDone",
                      "(" MONITOR_SIG "Lcom/branotro/MobileCMSLib/FrameInfo;Lcom/branotro/MobileCMSLib/VideoFrame;)V",
                      s->self, s->frameInfo, s->videoFrame);
        pthread_mutex_unlock(&gFrameLock);
    }
}

static void send_audio(JNIEnv *env, Session *s, Recorder *r, double t)
{
    int ch;
    for (ch = 0; ch < 16; ch++)
        if ((s->mask & (1 << ch)) && ch < r->channels && r->audio[ch]) break;
    if (ch == 16) return;
    int count = AUDIO_RATE * TICK_MS / 1000;
    jshort samples[AUDIO_RATE * TICK_MS / 1000];
    for (int i = 0; i < count; i++)
        samples[i] = (jshort) (8000 * sin(2 * M_PI * (220 + 110 * ch) * (t + (double) i / AUDIO_RATE)));
    jshortArray array = (*env)->NewShortArray(env, count);
    (*env)->SetShortArrayRegion(env, array, 0, count, samples);
    call_void(env, s, "monitorAudioSamples", "(" MONITOR_SIG "I[S)V", s->self, count, array);
    (*env)->DeleteLocalRef(env, array);
}

static void *monitor_thread(void *arg)
{
    Session *s = arg;
    JNIEnv *env = attach();
    jint *pixels = malloc(sizeof(jint) * FRAME_W * FRAME_H);
    sleep_ms(100);
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) {
        call_void(env, s, "monitorErrorOccured", "(" MONITOR_SIG "I)V", s->self, result_of(s));
    } else {
        call_void(env, s, "monitorConnected", "(" MONITOR_SIG ")V", s->self);
        double mediaTime = s->mode == ModePlayback ? s->begin : wall_clock_now();
        int lastTime = (int) mediaTime;
        while (!s->stopping) {
            if (!s->paused) {
                if (s->mode == ModePlayback) mediaTime += s->speed * TICK_MS / 1000.0;
                else mediaTime = wall_clock_now();
                lastTime = (int) mediaTime;
                deliver_frames(env, s, r, lastTime, pixels, 0);
                if (s->audio && s->mode != ModePlayback) send_audio(env, s, r, now_seconds());
            }
            for (int waited = 0; waited < TICK_MS && !s->stopping; waited += 10) {
                if (s->repaint) {
                    s->repaint = 0;
                    deliver_frames(env, s, r, lastTime, pixels, 1);
                }
                sleep_ms(10);
            }
        }
        call_void(env, s, "monitorClosed", "(" MONITOR_SIG ")V", s->self);
    }
    return end_thread(s, pixels);
}

SESSION_NATIVES(DeviceMonitor, initialize)
THREAD_NATIVES(DeviceMonitor)
JNIEXPORT void JNICALL MONITOR(pause)(JNIEnv *env, jobject obj) { session(env, obj)->paused = 1; }
JNIEXPORT jboolean JNICALL MONITOR(isPaused)(JNIEnv *env, jobject obj) { return session(env, obj)->paused; }
JNIEXPORT void JNICALL MONITOR(resume)(JNIEnv *env, jobject obj) { session(env, obj)->paused = 0; }

JNIEXPORT jboolean JNICALL MONITOR(Repaint)(JNIEnv *env, jobject obj)
{
    Session *s = session(env, obj);
    if (!s->running) return JNI_FALSE;
    s->repaint = 1;
    return JNI_TRUE;
}


JNIEXPORT jboolean JNICALL MONITOR(start)(JNIEnv *env, jobject obj, jint mask)
{
    Session *s = session(env, obj);
    jobject mode = get_object(env, obj, "mMode", "Lcom/branotro/MobileCMSLib/DeviceMonitor$MonitorMode;");
    if (mode != NULL) {
        jclass c = (*env)->GetObjectClass(env, mode);
        s->mode = (*env)->CallIntMethod(env, mode, (*env)->GetMethodID(env, c, "ordinal", "()I")) == 1 ? ModePlayback : ModeLive;
        (*env)->DeleteLocalRef(env, c);
    } else {
        s->mode = ModeLive;
    }
    s->mask = mask;
    s->begin = get_int(env, obj, "mBeginTime");
    s->speed = get_int(env, obj, "mSpeed");
    s->audio = (*env)->GetBooleanField(env, obj, field(env, obj, "mAudio", "Z"));
    stop_thread(env, s);
    hold_frame_objects(env, obj, s);
    return start_thread(env, obj, s, monitor_thread, "Lcom/branotro/MobileCMSLib/DeviceMonitor$Callback;");
}

/* ---------------------------------------------------------------- DevicePreview */

#define PREVIEW(name) Java_com_branotro_MobileCMSLib_DevicePreview_##name
#define PREVIEW_SIG "Lcom/branotro/MobileCMSLib/DevicePreview;"

static void *preview_thread(void *arg)
{
    Session *s = arg;
    JNIEnv *env = attach();
    jint *pixels = malloc(sizeof(jint) * FRAME_W * FRAME_H);
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) {
        call_void(env, s, "previewErrorOccured", "(" PREVIEW_SIG "I)V", s->self, result_of(s));
    } else {
        call_void(env, s, "previewStarted", "(" PREVIEW_SIG ")V", s->self);
        int ch = s->channel >= 0 && s->channel < r->channels ? s->channel : 0;
        for (int i = 0; i < s->count && !s->stopping; i++) {
            int t = s->begin + i * s->interval;
            pthread_mutex_lock(&gFrameLock);
            if (fill_frame(env, s, r, ch, t, 1, pixels))
                call_void(env, s, "previewPictureDone",
                          "(" PREVIEW_SIG "ILcom/branotro/MobileCMSLib/FrameInfo;Lcom/branotro/MobileCMSLib/VideoFrame;)V",
                          s->self, t, s->frameInfo, s->videoFrame);
            pthread_mutex_unlock(&gFrameLock);
            sleep_ms(20);
        }
        call_void(env, s, "previewStopped", "(" PREVIEW_SIG ")V", s->self);
    }
    return end_thread(s, pixels);
}

SESSION_NATIVES(DevicePreview, initialize)
THREAD_NATIVES(DevicePreview)

/* start(count): one picture each at mBeginTime + i * mInterval. */
JNIEXPORT jboolean JNICALL PREVIEW(start)(JNIEnv *env, jobject obj, jint count)
{
    Session *s = session(env, obj);
    stop_thread(env, s);
    s->count = count;
    s->begin = get_int(env, obj, "mBeginTime");
    s->interval = get_int(env, obj, "mInterval");
    s->channel = get_int(env, obj, "mChannel");
    hold_frame_objects(env, obj, s);
    return start_thread(env, obj, s, preview_thread, "Lcom/branotro/MobileCMSLib/DevicePreview$Callback;");
}

/* ---------------------------------------------------------------- DeviceSearch */

#define SEARCH(name) Java_com_branotro_MobileCMSLib_DeviceSearch_##name
#define SEARCH_SIG "Lcom/branotro/MobileCMSLib/DeviceSearch;"

static void found(JNIEnv *env, Session *s, int index, int type, int audio)
{
    set_int(env, s->event, "mHighestType", type);
    set_bool(env, s->event, "mHasAudioType", audio);
    call_void(env, s, "searchEventFound", "(" SEARCH_SIG "ILcom/branotro/MobileCMSLib/Event;)V", s->self, index, s->event);
}

static void *search_thread(void *arg)
{
    Session *s = arg;
    JNIEnv *env = attach();
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) {
        call_void(env, s, "searchErrorOccured", "(" SEARCH_SIG "I)V", s->self, result_of(s));
    } else {
        call_void(env, s, "searchConnected", "(" SEARCH_SIG ")V", s->self);
        time_t t = s->date;
        struct tm tm;
        localtime_r(&t, &tm);
        int slots = s->searchMonth ? 31 : 24;
        for (int i = s->searchMonth ? 1 : 0; i <= slots && !s->stopping; i++) {
            int best = EvNone, audio = 0;
            for (int k = 0; k < r->recCount; k++) {
                Recording *rec = &r->recs[k];
                if (rec->year != tm.tm_year + 1900 || rec->month != tm.tm_mon + 1) continue;
                if (s->searchMonth ? rec->day != i : (rec->day != tm.tm_mday || i < rec->from || i > rec->to)) continue;
                if (rec->type > best) best = rec->type;
                audio |= rec->audio;
            }
            if (best != EvNone) found(env, s, i, best, audio);
        }
        call_void(env, s, "searchClosed", "(" SEARCH_SIG ")V", s->self);
    }
    return end_thread(s, NULL);
}

SESSION_NATIVES(DeviceSearch, initialize)
THREAD_NATIVES(DeviceSearch)

JNIEXPORT jboolean JNICALL SEARCH(start)(JNIEnv *env, jobject obj)
{
    Session *s = session(env, obj);
    stop_thread(env, s);
    jobject mode = get_object(env, obj, "mMode", "Lcom/branotro/MobileCMSLib/DeviceSearch$SearchMode;");
    jclass c = (*env)->GetObjectClass(env, mode);
    s->searchMonth = (*env)->CallIntMethod(env, mode, (*env)->GetMethodID(env, c, "ordinal", "()I")) == 0;
    (*env)->DeleteLocalRef(env, c);
    s->date = get_int(env, obj, "mDate");
    s->event = (*env)->NewGlobalRef(env, get_object(env, obj, "mEvent", "Lcom/branotro/MobileCMSLib/Event;"));
    return start_thread(env, obj, s, search_thread, "Lcom/branotro/MobileCMSLib/DeviceSearch$Callback;");
}

/* ---------------------------------------------------------------- DevicePtz */

#define PTZ(name) Java_com_branotro_MobileCMSLib_DevicePtz_##name

SESSION_NATIVES(DevicePtz, initialize)

/* A direction or zoom command moves the camera at speed until its "...Stop". */
JNIEXPORT void JNICALL PTZ(requestCommand)(JNIEnv *env, jobject obj, jint channel, jstring param, jint speed)
{
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    if (r == NULL || s->status != 200) return;
    if (!r->priv[3] || channel < 0 || channel >= 16 || channel >= r->channels) {
        s->status = r->priv[3] ? 400 : 403;
        return;
    }
    const char *c = (*env)->GetStringUTFChars(env, param, NULL);
    char cmd[32];
    copy(cmd, c, sizeof cmd);
    (*env)->ReleaseStringUTFChars(env, param, c);
    size_t n = strlen(cmd);
    int stop = n > 4 && strcmp(cmd + n - 4, "Stop") == 0;
    double rate = stop ? 0 : 40.0 * speed, dx = 0, dy = 0, dz = 0;
    if (strncmp(cmd, "Zoom", 4) == 0) dz = (strncmp(cmd, "ZoomIn", 6) == 0 ? 1 : -1) * rate / 100;
    else {
        if (strncmp(cmd, "Left", 4) == 0) dx = -rate;
        if (strncmp(cmd, "Right", 5) == 0) dx = rate;
        if (strstr(cmd, "Up")) dy = -rate;
        if (strstr(cmd, "Down")) dy = rate;
    }
    pthread_mutex_lock(&gLock);
    ptz_update(r, channel, now_seconds());
    if (!stop) {
        /* the first step shows at once */
        r->pan[channel] += dx / 4;
        r->tilt[channel] += dy / 4;
        r->zoom[channel] += dz / 4;
        ptz_update(r, channel, now_seconds());
    }
    r->dPan[channel] = dx;
    r->dTilt[channel] = dy;
    r->dZoom[channel] = dz;
    pthread_mutex_unlock(&gLock);
    log_line(r, cmd[0] == 'Z' ? "ptz zoom x%ld" : "ptz pan %ld", cmd[0] == 'Z' ? (long) (r->zoom[channel] * 100) : (long) r->pan[channel]);
}

/* ---------------------------------------------------------------- Device2WayAudio */

#define TALK(name) Java_com_branotro_MobileCMSLib_Device2WayAudio_##name

SESSION_NATIVES(Device2WayAudio, initailize)

JNIEXPORT jboolean JNICALL TALK(check2WaySupport)(JNIEnv *env, jobject obj)
{
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    return r != NULL && s->status == 200 && r->twoway;
}

JNIEXPORT void JNICALL TALK(startPush)(JNIEnv *env, jobject obj)
{
    Session *s = session(env, obj);
    Recorder *r = reach(s);
    s->pushing = r != NULL && s->status == 200 && r->twoway;
}

JNIEXPORT void JNICALL TALK(stopPush)(JNIEnv *env, jobject obj)
{
    Session *s = session(env, obj);
    if (!s->pushing) return;
    s->pushing = 0;
    Recorder *r = reach(s);
    if (r != NULL) log_line(r, "talk samples %ld", r->talkSamples);
}

/* pushAudio(buffer, bytes, samples): the second argument is the byte count, the third the
 * sample count. */
JNIEXPORT jboolean JNICALL TALK(pushAudio)(JNIEnv *env, jobject obj, jshortArray buffer, jint bytes, jint samples)
{
    Session *s = session(env, obj);
    if (!s->pushing || samples <= 0 || bytes != samples * 2 || samples > (*env)->GetArrayLength(env, buffer)) return JNI_FALSE;
    Recorder *r = reach(s);
    if (r == NULL) return JNI_FALSE;
    pthread_mutex_lock(&gLock);
    r->talkSamples += samples;
    pthread_mutex_unlock(&gLock);
    return JNI_TRUE;
}
