/*
 * Stand-in for librecognizer, the native road-sign and lane recognizer that
 * com.valsaren.vr.RecognitionController binds. The real engine cannot be had here; this file
 * does NOT recognise anything in a camera picture. It exports the natives the Java side calls,
 * keeps the settings it is given and answers from them, and reads its results from the frame by
 * the one rule below.
 *
 * THE RULE (a frame is 4 bytes a pixel, RGBA as the camera's reader gives it or BGRA as some hosts
 * do; only the green byte, the 2nd of each pixel, of the frame's first three pixels is read):
 *   pixel 0 green == 0x5A tags a frame that carries a result; any other frame shows nothing.
 *   pixel 1 green tells what it shows, pixel 2 green gives a value:
 *     1  a speed-limit sign, label "speed_limit_<value>"       (only while SPEED_SIGN is active)
 *     2  the car leaves its lane to the LEFT                     (only while LANE_DEPARTURE is active;
 *     3  the car leaves its lane to the RIGHT                     with detection type SOLID only if value is odd)
 *     4  a vehicle is too close ahead
 *
 * A feature is active when the recognizer is started, the feature is enabled and the last
 * location's speed (m/s * 3.6) is at least the feature's minimum speed (km/h).
 * When writing of results is on, each sign found is written to the data folder as <id>.xml plus
 * <id>.png (the whole frame, an uncompressed PNG); with full-frame recording on, every 30th frame
 * is written the same way under an id that starts with "f".
 * Supported sign sets are the id="..." attributes of the <signset> elements in the processor
 * file (assets data/prc*.xml) read by nativeReadRecognizer.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FEATURE_LANE 1
#define FEATURE_SIGN 2
#define MAX_SETS 16

typedef struct {
    int started, writeAll, fullFrame, lineType, frames;
    int enabled[3], minSpeed[3];
    float vpX, vpY, speedKmh;
    double lat, lon;
    char dataDir[1024], country[16];
    char sets[MAX_SETS][32], chosen[MAX_SETS][32];
    int setCount, chosenCount;
    char sign[32];
    int signValue, direction, tooClose;
} Recognizer;

#define R(h) ((Recognizer *) (intptr_t) (h))
#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_valsaren_vr_RecognitionController_##name

static void copyString(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static jobjectArray toArray(JNIEnv *env, char (*items)[32], int n) {
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, items[i]));
    return a;
}

static int isActive(Recognizer *r, int f) {
    return f >= 1 && f <= 2 && r->started && r->enabled[f] && r->speedKmh >= (float) r->minSpeed[f];
}

/* ---- PNG writer: stored (uncompressed) deflate blocks, RGBA 8 bit ---- */
static uint32_t crcTable[256];

static uint32_t crc(uint32_t c, const unsigned char *p, size_t n) {
    if (!crcTable[1])
        for (uint32_t i = 0; i < 256; i++) {
            uint32_t v = i;
            for (int k = 0; k < 8; k++) v = v & 1 ? 0xEDB88320u ^ (v >> 1) : v >> 1;
            crcTable[i] = v;
        }
    c ^= 0xFFFFFFFFu;
    while (n--) c = crcTable[(c ^ *p++) & 0xFF] ^ (c >> 8);
    return c ^ 0xFFFFFFFFu;
}

static void be32(unsigned char *p, uint32_t v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void chunk(FILE *f, const char *type, const unsigned char *data, uint32_t n) {
    unsigned char h[8];
    be32(h, n);
    memcpy(h + 4, type, 4);
    fwrite(h, 1, 8, f);
    if (n) fwrite(data, 1, n, f);
    uint32_t c = crc(crc(0, (const unsigned char *) type, 4), data, n);
    be32(h, c);
    fwrite(h, 1, 4, f);
}

static int writePng(const char *path, const unsigned char *px, int w, int h, int stride) {
    size_t raw = (size_t) h * (w * 4 + 1), blocks = raw / 65535 + 1;
    unsigned char *z = malloc(2 + raw + blocks * 5 + 4), *q = z;
    FILE *f = fopen(path, "wb");
    if (!z || !f) { free(z); if (f) fclose(f); return 0; }
    *q++ = 0x78; *q++ = 0x01;
    uint32_t a = 1, b = 0;
    size_t left = raw, y = 0, x = 0;
    while (left > 0) {
        size_t n = left > 65535 ? 65535 : left;
        left -= n;
        *q++ = left == 0; *q++ = n & 0xFF; *q++ = n >> 8; *q++ = ~n & 0xFF; *q++ = (~n >> 8) & 0xFF;
        for (size_t i = 0; i < n; i++) {
            /* each row is a filter byte 0 followed by the row's RGBA bytes */
            unsigned char v = x == 0 ? 0 : px[y * stride + x - 1];
            if (++x > (size_t) w * 4) { x = 0; y++; }
            *q++ = v;
            a = (a + v) % 65521; b = (b + a) % 65521;
        }
    }
    be32(q, (b << 16) | a); q += 4;
    unsigned char ihdr[13];
    be32(ihdr, w); be32(ihdr + 4, h);
    ihdr[8] = 8; ihdr[9] = 6; ihdr[10] = ihdr[11] = ihdr[12] = 0;
    fwrite("\x89PNG\r\n\x1a\n", 1, 8, f);
    chunk(f, "IHDR", ihdr, 13);
    chunk(f, "IDAT", z, (uint32_t) (q - z));
    chunk(f, "IEND", NULL, 0);
    free(z);
    return fclose(f) == 0;
}

static void writeResult(Recognizer *r, const char *id, const char *label, const unsigned char *px,
                        int w, int h, int stride, int frameId, jlong time) {
    if (!r->dataDir[0]) return;
    char path[1200];
    snprintf(path, sizeof path, "%s/%s.png", r->dataDir, id);
    if (!writePng(path, px, w, h, stride)) return;
    snprintf(path, sizeof path, "%s/%s.xml", r->dataDir, id);
    FILE *f = fopen(path, "w");
    if (!f) return;
    fprintf(f, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
               "<result id=\"%s\" label=\"%s\" frame=\"%d\" time=\"%lld\" lat=\"%.7f\" lon=\"%.7f\""
               " speed_kmh=\"%.1f\" country=\"%s\" sign_sets=\"",
            id, label, frameId, (long long) time, r->lat, r->lon, r->speedKmh, r->country);
    for (int i = 0; i < r->chosenCount; i++) fprintf(f, i ? ",%s" : "%s", r->chosen[i]);
    fprintf(f, "\" width=\"%d\" height=\"%d\"/>\n", w, h);
    fclose(f);
}

static jboolean handle(Recognizer *r, const unsigned char *px, int w, int h, int stride, int frameId, jlong time) {
    r->sign[0] = 0;
    r->direction = 0;
    r->tooClose = 0;
    if (!r->started || px == NULL || w <= 0 || h <= 0) return JNI_FALSE;
    r->frames++;
    if (w >= 3 && px[1] == 0x5A) {
        int kind = px[5], value = px[9];
        if (kind == 1 && isActive(r, FEATURE_SIGN)) {
            r->signValue = value;
            snprintf(r->sign, sizeof r->sign, "speed_limit_%d", value);
        } else if ((kind == 2 || kind == 3) && isActive(r, FEATURE_LANE) && (r->lineType == 0 || (value & 1))) {
            r->direction = kind - 1;
        } else if (kind == 4) {
            r->tooClose = 1;
        }
    }
    char id[64];
    if (r->sign[0] && r->writeAll) {
        snprintf(id, sizeof id, "s%lld_%d", (long long) time, frameId);
        writeResult(r, id, r->sign, px, w, h, stride, frameId, time);
    }
    if (r->fullFrame && r->frames % 30 == 0) {
        snprintf(id, sizeof id, "f%lld_%d", (long long) time, frameId);
        writeResult(r, id, "full_frame", px, w, h, stride, frameId, time);
    }
    return JNI_TRUE;
}

JNI(jlong, nativeCreateFrameHandler)(JNIEnv *env, jobject self, jint format) {
    Recognizer *r = calloc(1, sizeof(Recognizer));
    r->vpX = r->vpY = 0.5f;
    return (jlong) (intptr_t) r;
}

JNI(void, nativeDestroyFrameHandler)(JNIEnv *env, jobject self, jlong h) { free(R(h)); }

JNI(jstring, nativeGetLogsPath)(JNIEnv *env, jobject self, jlong h) { return (*env)->NewStringUTF(env, R(h)->dataDir); }

JNI(void, nativeSetDataDirectories)(JNIEnv *env, jobject self, jlong h, jstring rcg, jstring data, jstring tunes) {
    copyString(env, data, R(h)->dataDir, sizeof R(h)->dataDir);
}

JNI(jobjectArray, nativeReadRecognizer)(JNIEnv *env, jobject self, jlong h, jstring path, jobject am, jstring model) {
    Recognizer *r = R(h);
    char file[1024], names[2][32];
    copyString(env, path, file, sizeof file);
    FILE *f = fopen(file, "r");
    if (!f) return NULL;
    static char text[65536];
    size_t n = fread(text, 1, sizeof text - 1, f);
    fclose(f);
    text[n] = 0;
    r->setCount = 0;
    for (char *p = strstr(text, "<signset"); p && r->setCount < MAX_SETS; p = strstr(p + 1, "<signset")) {
        char *id = strstr(p, "id=\"");
        if (!id) break;
        id += 4;
        size_t len = strcspn(id, "\"");
        snprintf(r->sets[r->setCount++], 32, "%.*s", (int) (len < 31 ? len : 31), id);
    }
    const char *base = strrchr(file, '/') ? strrchr(file, '/') + 1 : file;
    snprintf(names[0], 32, "%.31s", base);
    snprintf(names[1], 32, "%.*s", (int) strcspn(base, "."), base);
    return toArray(env, names, 2);
}

JNI(void, nativeSetCameraIntrinsics)(JNIEnv *env, jobject self, jlong h, jfloat f, jfloat fx, jfloat fy, jfloat cx, jfloat cy) {}
JNI(void, nativeSetImageEnabled)(JNIEnv *env, jobject self, jlong h, jboolean on) {}
JNI(void, nativeSetMinConfidence)(JNIEnv *env, jobject self, jlong h, jfloat v) {}

JNI(void, nativeSetVanishingPoint)(JNIEnv *env, jobject self, jlong h, jfloat x, jfloat y) {
    R(h)->vpX = x;
    R(h)->vpY = y;
}

JNI(jfloat, nativeGetVanishingPointX)(JNIEnv *env, jobject self, jlong h) { return R(h)->vpX; }
JNI(jfloat, nativeGetVanishingPointY)(JNIEnv *env, jobject self, jlong h) { return R(h)->vpY; }

JNI(void, nativeStart)(JNIEnv *env, jobject self, jlong h) { R(h)->started = 1; }

JNI(jboolean, nativeHandleFrame)(JNIEnv *env, jobject self, jlong h, jint w, jint ht, jint stride, jbyteArray data,
        jobject bitmap, jint frameId, jfloat roll, jfloat pitch, jfloat yaw, jfloat ax, jfloat ay, jfloat az,
        jfloat gx, jfloat gy, jfloat gz, jlong time) {
    if (data == NULL || (*env)->GetArrayLength(env, data) < (jsize) stride * (ht - 1) + w * 4) return JNI_FALSE;
    jbyte *px = (*env)->GetByteArrayElements(env, data, NULL);
    jboolean handled = handle(R(h), (unsigned char *) px, w, ht, stride, frameId, time);
    (*env)->ReleaseByteArrayElements(env, data, px, JNI_ABORT);
    return handled;
}

JNI(jboolean, nativeHandleFrameFromDirectByteBuffer)(JNIEnv *env, jobject self, jlong h, jint w, jint ht, jint stride,
        jobject data, jobject bitmap, jint frameId, jfloat roll, jfloat pitch, jfloat yaw, jfloat ax, jfloat ay,
        jfloat az, jfloat gx, jfloat gy, jfloat gz, jlong time) {
    unsigned char *px = data ? (*env)->GetDirectBufferAddress(env, data) : NULL;
    if (px == NULL || (*env)->GetDirectBufferCapacity(env, data) < (jlong) stride * (ht - 1) + w * 4) return JNI_FALSE;
    return handle(R(h), px, w, ht, stride, frameId, time);
}

JNI(jboolean, nativeIsRecognitionFeatureActive)(JNIEnv *env, jobject self, jlong h, jint f) {
    return isActive(R(h), f) ? JNI_TRUE : JNI_FALSE;
}

JNI(void, nativeSetRecognitionMaxSpeed)(JNIEnv *env, jobject self, jlong h, jint kmh) {}

JNI(void, nativeSetRecognitionFeatureMinSpeed)(JNIEnv *env, jobject self, jlong h, jint f, jint kmh) {
    if (f >= 1 && f <= 2) R(h)->minSpeed[f] = kmh;
}

JNI(void, nativeSetRecognitionFeatureEnabled)(JNIEnv *env, jobject self, jlong h, jint f, jboolean on) {
    if (f >= 1 && f <= 2) R(h)->enabled[f] = on;
}

JNI(void, nativeSetUseSpeed)(JNIEnv *env, jobject self, jlong h, jboolean on) {}

JNI(void, nativeSetWriteAll)(JNIEnv *env, jobject self, jlong h, jboolean on) { R(h)->writeAll = on; }

JNI(jint, nativeGetSigns)(JNIEnv *env, jobject self, jlong h, jobjectArray out) {
    if (!R(h)->sign[0] || out == NULL || (*env)->GetArrayLength(env, out) < 1) return 0;
    (*env)->SetObjectArrayElement(env, out, 0, (*env)->NewStringUTF(env, R(h)->sign));
    return 1;
}

JNI(jint, nativeGetSpeedLimits)(JNIEnv *env, jobject self, jlong h, jintArray out) {
    if (!R(h)->sign[0] || out == NULL || (*env)->GetArrayLength(env, out) < 1) return 0;
    jint v = R(h)->signValue;
    (*env)->SetIntArrayRegion(env, out, 0, 1, &v);
    return 1;
}

JNI(void, nativeReCenter)(JNIEnv *env, jobject self, jlong h) {
    R(h)->vpX = R(h)->vpY = 0.5f;
}

JNI(void, nativeSetLaneDepartureDetectionType)(JNIEnv *env, jobject self, jlong h, jint type) { R(h)->lineType = type; }
JNI(jint, nativeGetLaneDepartureDetectionType)(JNIEnv *env, jobject self, jlong h) { return R(h)->lineType; }

JNI(void, nativeSetFramesSkippingEnabled)(JNIEnv *env, jobject self, jlong h, jboolean on) {}
JNI(jstring, nativeGetFrameTitle)(JNIEnv *env, jobject self, jlong h) { return (*env)->NewStringUTF(env, R(h)->sign); }
JNI(jint, nativeGetFrameLogs)(JNIEnv *env, jobject self, jlong h, jobjectArray out) { return 0; }
JNI(void, nativeSetCollectAcclAndGyro)(JNIEnv *env, jobject self, jlong h, jboolean on) {}
JNI(void, nativeSetCollectUnstableLabels)(JNIEnv *env, jobject self, jlong h, jboolean on) {}

JNI(jboolean, nativeIsVehicleTooClose)(JNIEnv *env, jobject self, jlong h) { return R(h)->tooClose ? JNI_TRUE : JNI_FALSE; }

JNI(jint, nativeGetLaneLeavingDirection)(JNIEnv *env, jobject self, jlong h) { return R(h)->direction; }

static void setCountry(JNIEnv *env, Recognizer *r, jstring country) {
    copyString(env, country, r->country, sizeof r->country);
}

JNI(void, nativeSetCurrentCountry)(JNIEnv *env, jobject self, jlong h, jstring country, jstring set) {
    setCountry(env, R(h), country);
}

JNI(void, nativeSetCurrentCountryV)(JNIEnv *env, jobject self, jlong h, jstring country, jobjectArray sets) {
    Recognizer *r = R(h);
    setCountry(env, r, country);
    r->chosenCount = 0;
    for (jsize i = 0; sets != NULL && i < (*env)->GetArrayLength(env, sets) && i < MAX_SETS; i++)
        copyString(env, (*env)->GetObjectArrayElement(env, sets, i), r->chosen[r->chosenCount++], 32);
}

JNI(jobjectArray, nativeGetSupportedCountries)(JNIEnv *env, jobject self, jlong h) { return toArray(env, NULL, 0); }

JNI(jobjectArray, nativeGetSupportedSignSets)(JNIEnv *env, jobject self, jlong h, jstring country) {
    return toArray(env, R(h)->sets, R(h)->setCount);
}

JNI(jobjectArray, nativeGetDefaultSignSets)(JNIEnv *env, jobject self, jlong h, jstring country) {
    return toArray(env, R(h)->sets, R(h)->setCount);
}

JNI(void, nativeSetCollisionTime)(JNIEnv *env, jobject self, jlong h, jdouble t) {}
JNI(void, nativeSetCollisionSensitivity)(JNIEnv *env, jobject self, jlong h, jint s) {}

JNI(void, nativeSetFullFrameRecordingEnabled)(JNIEnv *env, jobject self, jlong h, jboolean on) { R(h)->fullFrame = on; }

JNI(void, nativeOnLocationUpdated)(JNIEnv *env, jobject self, jlong h, jdouble lat, jdouble lon, jdouble alt,
        jfloat course, jfloat speed, jlong time, jlong sysTime) {
    R(h)->lat = lat;
    R(h)->lon = lon;
    R(h)->speedKmh = speed * 3.6f;
}
