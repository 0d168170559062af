/*
 * Stand-in for libNavigationSystem, the native map/navigation engine behind mivono.android.navigationsystem,
 * telvavik and com.telvavik.sdk. The real engine cannot be had; this file is NOT that engine. It renders
 * no map, holds no map data, does no routing and contacts no server. It implements only the natives the
 * app's jobs call (start-up, position, road data, safety cameras, GPS tracker, map surface) and makes the
 * upcalls the Java side waits for, all from processNativeMessages() on the SDK's own thread.
 *
 * Road data and safety cameras come from the small fixture file navsys_fixture.txt (stubs/navigationsystem/
 * assets/map_scheme), read from the external resource path the Java side hands the engine
 * (SetExternalResourcePath). Any non-empty API key is accepted: the key is checked by the online service
 * this stand-in replaces.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <stdint.h>
#include <sys/stat.h>

#define FIXTURE_NAME "navsys_fixture.txt"
#define UNIQUE_ID_NAME "navsys_unique_id"
#define MAX_ROADS 64
#define MAX_CAMERAS 64
#define MAX_LISTENERS 8
#define QUEUE_SIZE 64
#define ROAD_MATCH_METERS 50.0
#define MOVING_SPEED_MPS 1.5f
#define AHEAD_HALF_ANGLE 60.0
#define CAMERA_ALERT_METERS 500.0

struct road {
	double lat1, lon1, lat2, lon2;
	char name[128];
	char number[32];
	int road_class;
	int usage;
	int speed_limit;
	char country[8];
};

struct camera {
	char id[32];
	double lat, lon;
	int type;
	float speed_limit;
};

/* A native record handed to Java as a long (NavigationInfoImpl, RoadInfoImpl). */
struct road_record {
	char name[128];
	char number[32];
	int road_class;
	int usage;
};

struct nav_record {
	int speed_limit;
	char country[8];
	const struct road *road; /* NULL when no road is near */
};

enum upcall_kind {
	UP_CONTROL_INITIALIZED,
	UP_POSITION_RECEIVED,
	UP_NAVIGATION_INFO_UPDATED,
	UP_COUNTRY_CHANGED,
	UP_MOVING_STARTED,
	UP_MOVING_STOPPED,
	UP_PUBLISH_FINISHED
};

struct upcall {
	enum upcall_kind kind;
	double lat, lon;
	float bearing, speed, accuracy, altitude;
	jlong time_sec;
	int flag;
	char text[8];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct road roads[MAX_ROADS];
static int road_count;
static struct camera cameras[MAX_CAMERAS];
static int camera_count;
static char resource_path[1024];

static int thread_model_running;
static struct upcall queue[QUEUE_SIZE];
static int queue_head, queue_count;

static int have_fix;
static double fix_lat, fix_lon;
static float fix_bearing, fix_speed;
static int moving;
static char last_country[8];

static jobject private_listeners[MAX_LISTENERS];
static char tracker_url[512];
static char tracker_uid[40];
static char unique_id[40];

/* ---- helpers ---- */

static void push(struct upcall u)
{
	if (queue_count < QUEUE_SIZE) {
		queue[(queue_head + queue_count) % QUEUE_SIZE] = u;
		queue_count++;
	}
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size)
{
	out[0] = 0;
	if (s == NULL)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void random_hex(char *out, int length)
{
	unsigned char bytes[32];
	FILE *f = fopen("/dev/urandom", "rb");
	size_t n = f ? fread(bytes, 1, (size_t) length / 2, f) : 0;
	if (f)
		fclose(f);
	for (int i = 0; i < length / 2; i++)
		sprintf(out + 2 * i, "%02x", i < (int) n ? bytes[i] : (unsigned) rand() & 0xff);
	out[length] = 0;
}

static double radians(double deg)
{
	return deg * M_PI / 180.0;
}

/* Great-circle distance in meters. */
static double distance_m(double lat1, double lon1, double lat2, double lon2)
{
	double dlat = radians(lat2 - lat1), dlon = radians(lon2 - lon1);
	double a = sin(dlat / 2) * sin(dlat / 2) + cos(radians(lat1)) * cos(radians(lat2)) * sin(dlon / 2) * sin(dlon / 2);
	return 2 * 6371008.8 * asin(fmin(1.0, sqrt(a)));
}

/* Initial bearing in degrees 0..360 from point 1 to point 2. */
static double bearing_deg(double lat1, double lon1, double lat2, double lon2)
{
	double y = sin(radians(lon2 - lon1)) * cos(radians(lat2));
	double x = cos(radians(lat1)) * sin(radians(lat2)) - sin(radians(lat1)) * cos(radians(lat2)) * cos(radians(lon2 - lon1));
	double b = atan2(y, x) * 180.0 / M_PI;
	return b < 0 ? b + 360.0 : b;
}

/* Distance in meters from a point to a segment, on a flat projection around the point. */
static double distance_to_segment(double lat, double lon, const struct road *r)
{
	double mlat = 111195.0, mlon = 111195.0 * cos(radians(lat));
	double ax = (r->lon1 - lon) * mlon, ay = (r->lat1 - lat) * mlat;
	double bx = (r->lon2 - lon) * mlon, by = (r->lat2 - lat) * mlat;
	double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
	double t = len2 == 0 ? 0 : -(ax * dx + ay * dy) / len2;
	t = t < 0 ? 0 : (t > 1 ? 1 : t);
	return hypot(ax + t * dx, ay + t * dy);
}

static const struct road *road_at(double lat, double lon)
{
	const struct road *best = NULL;
	double best_d = ROAD_MATCH_METERS;
	for (int i = 0; i < road_count; i++) {
		double d = distance_to_segment(lat, lon, &roads[i]);
		if (d <= best_d) {
			best_d = d;
			best = &roads[i];
		}
	}
	return best;
}

/* Splits a line on '|' in place; empty fields stay empty. */
static int split(char *line, char **fields, int max)
{
	int n = 0;
	fields[n++] = line;
	for (char *p = line; *p && n < max; p++) {
		if (*p == '|') {
			*p = 0;
			fields[n++] = p + 1;
		}
	}
	return n;
}

static void load_fixture(const char *dir)
{
	char path[1100];
	snprintf(path, sizeof path, "%s/%s", dir, FIXTURE_NAME);
	road_count = 0;
	camera_count = 0;
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return;
	char line[512];
	char *v[12];
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == '#' || line[0] == 0)
			continue;
		int n = split(line, v, 12);
		if (strcmp(v[0], "road") == 0 && n == 11 && road_count < MAX_ROADS) {
			struct road *r = &roads[road_count++];
			r->lat1 = atof(v[1]);
			r->lon1 = atof(v[2]);
			r->lat2 = atof(v[3]);
			r->lon2 = atof(v[4]);
			snprintf(r->name, sizeof r->name, "%s", v[5]);
			snprintf(r->number, sizeof r->number, "%s", v[6]);
			r->road_class = atoi(v[7]);
			r->usage = atoi(v[8]);
			r->speed_limit = atoi(v[9]);
			snprintf(r->country, sizeof r->country, "%s", v[10]);
		} else if (strcmp(v[0], "camera") == 0 && n == 6 && camera_count < MAX_CAMERAS) {
			struct camera *c = &cameras[camera_count++];
			snprintf(c->id, sizeof c->id, "%s", v[1]);
			c->lat = atof(v[2]);
			c->lon = atof(v[3]);
			c->type = atoi(v[4]);
			c->speed_limit = (float) atof(v[5]);
		}
	}
	fclose(f);
}

/* The device id is kept in the resource folder, so it stays the same across starts. */
static void load_unique_id(void)
{
	char path[1100];
	snprintf(path, sizeof path, "%s/%s", resource_path, UNIQUE_ID_NAME);
	FILE *f = resource_path[0] ? fopen(path, "r") : NULL;
	if (f) {
		if (fgets(unique_id, sizeof unique_id, f) == NULL)
			unique_id[0] = 0;
		unique_id[strcspn(unique_id, "\r\n")] = 0;
		fclose(f);
	}
	if (unique_id[0] == 0) {
		random_hex(unique_id, 32);
		f = resource_path[0] ? fopen(path, "w") : NULL;
		if (f) {
			fputs(unique_id, f);
			fclose(f);
		}
	}
}

static jstring new_string(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, s);
}

/* ---- telvavik.LibraryInitProvider ---- */

JNIEXPORT void JNICALL Java_telvavik_LibraryInitProvider_setConnectivityManager(JNIEnv *env, jobject thiz, jobject cm)
{
}

JNIEXPORT void JNICALL Java_telvavik_LibraryInitProvider_setSslCertificatesPath(JNIEnv *env, jobject thiz, jstring path)
{
}

/* ---- mivono.android.navigationsystem.NavigationSystem: start-up ---- */

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_NavigationSystem_nativeInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_SystemNotificationHelper_nativeInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_NavigationSystem_setNavigationSystemObject(JNIEnv *env, jobject thiz, jobject obj)
{
}

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_NavigationSystem_SetExternalResourcePath(JNIEnv *env, jobject thiz, jstring path)
{
	pthread_mutex_lock(&lock);
	copy_string(env, path, resource_path, sizeof resource_path);
	load_fixture(resource_path);
	pthread_mutex_unlock(&lock);
}

/*
 * The real engine unpacks its own assets (fonts, map skins, base maps) from the APK into the folder. The
 * stand-in needs none of them; it only creates the folder, which the caller then fills and moves.
 */
JNIEXPORT jint JNICALL Java_mivono_android_navigationsystem_InstallationHelper_unpackAssets(JNIEnv *env, jobject thiz,
		jstring package_path, jstring assets_path, jstring installation_dir)
{
	char dir[1024];
	copy_string(env, installation_dir, dir, sizeof dir);
	for (char *p = dir + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(dir, 0700);
			*p = '/';
		}
	}
	return mkdir(dir, 0700) == 0 || errno == EEXIST ? 0 : 1;
}

#define NO_OP_STRING(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject thiz, jstring s) {}
#define NO_OP_BOOL(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject thiz, jboolean b) {}
#define NO_OP_FLOAT(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject thiz, jfloat f) {}
#define NO_OP_2FLOAT(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject thiz, jfloat a, jfloat b) {}
#define NO_OP_2INT(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject thiz, jint a, jint b) {}
#define NO_OP_VOID(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject thiz) {}

#define NS mivono_android_navigationsystem_NavigationSystem
#define EXPAND(m, cls, name) m(cls, name)

/* Values the engine keeps for drawing and formatting; the stand-in draws nothing, so it keeps none. */
EXPAND(NO_OP_STRING, NS, setBundleId)
EXPAND(NO_OP_STRING, NS, setCurrentCulture)
EXPAND(NO_OP_STRING, NS, setDeviceName)
EXPAND(NO_OP_STRING, NS, setOsVersion)
EXPAND(NO_OP_2FLOAT, NS, setMainDisplayDpi)
EXPAND(NO_OP_2INT, NS, SetScreenDpi)
EXPAND(NO_OP_2INT, NS, setDeviceScreenResolution)
EXPAND(NO_OP_BOOL, NS, setMapUpdateTestModeEnabled)
EXPAND(NO_OP_BOOL, NS, setDisplayFixedOrientationEnabled)
EXPAND(NO_OP_BOOL, NS, setIsInForeground)
EXPAND(NO_OP_BOOL, NS, SetGpsEnabled)
EXPAND(NO_OP_BOOL, NS, SetTiltGestureEnabled)
EXPAND(NO_OP_BOOL, NS, SetPanningGestureEnabled)
EXPAND(NO_OP_BOOL, NS, SetRotationGestureEnabled)
EXPAND(NO_OP_BOOL, NS, SetZoomGestureEnabled)
EXPAND(NO_OP_BOOL, NS, SetZoomOnDoubleTapEnabled)
EXPAND(NO_OP_BOOL, NS, SetZoomOnTwoFingerTapEnabled)
EXPAND(NO_OP_BOOL, NS, SetHasRenderingCompletedListener)
EXPAND(NO_OP_FLOAT, NS, SetMapControlZoom)
EXPAND(NO_OP_FLOAT, NS, SetMapControlPitch)
EXPAND(NO_OP_VOID, NS, setJavaThreadName)
EXPAND(NO_OP_VOID, NS, initializeOpenGL)
EXPAND(NO_OP_VOID, NS, gpsEnabled)
EXPAND(NO_OP_VOID, NS, gpsFailed)
EXPAND(NO_OP_VOID, NS, gpsDisabled)
EXPAND(NO_OP_VOID, NS, onSurfaceDestroyed)
EXPAND(NO_OP_2INT, NS, setMainWindowSize)

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_NavigationSystem_setApplicationVersion(JNIEnv *env, jobject thiz,
		jstring version, jstring build)
{
}

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_NavigationSystem_onSurfaceCreated(JNIEnv *env, jobject thiz, jobject surface)
{
	/* The map is not drawn: the surface is left as it is. */
}

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_NavigationSystem_startThreadModel(JNIEnv *env, jobject thiz,
		jstring api_key, jstring tile_api_key, jboolean online, jboolean gps_tracking, jboolean preinstalled_poi, jboolean poi_sync)
{
	char key[256];
	copy_string(env, api_key, key, sizeof key);
	pthread_mutex_lock(&lock);
	thread_model_running = 1;
	queue_head = queue_count = 0;
	have_fix = 0;
	moving = 0;
	last_country[0] = 0;
	load_unique_id();
	if (key[0] != 0) {
		struct upcall u = { .kind = UP_CONTROL_INITIALIZED };
		push(u);
	}
	pthread_mutex_unlock(&lock);
}

/* The engine stops: pending events and the tracker's listeners are dropped. */
JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_NavigationSystem_stopThreadModel(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	thread_model_running = 0;
	queue_head = queue_count = 0;
	for (int i = 0; i < MAX_LISTENERS; i++) {
		if (private_listeners[i] != NULL) {
			(*env)->DeleteGlobalRef(env, private_listeners[i]);
			private_listeners[i] = NULL;
		}
	}
	pthread_mutex_unlock(&lock);
}

static void call_listeners(JNIEnv *env, const char *name, const char *sig, jvalue *arg)
{
	for (int i = 0; i < MAX_LISTENERS; i++) {
		if (private_listeners[i] == NULL)
			continue;
		jclass cls = (*env)->GetObjectClass(env, private_listeners[i]);
		jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
		if (arg)
			(*env)->CallVoidMethodA(env, private_listeners[i], m, arg);
		else
			(*env)->CallVoidMethod(env, private_listeners[i], m);
		(*env)->DeleteLocalRef(env, cls);
		if ((*env)->ExceptionCheck(env))
			return;
	}
}

/* Delivers the queued engine events on the calling (SDK) thread; true when there were any. */
JNIEXPORT jboolean JNICALL Java_mivono_android_navigationsystem_NavigationSystem_processNativeMessages(JNIEnv *env, jobject thiz)
{
	struct upcall pending[QUEUE_SIZE];
	pthread_mutex_lock(&lock);
	int n = queue_count;
	for (int i = 0; i < n; i++)
		pending[i] = queue[(queue_head + i) % QUEUE_SIZE];
	queue_head = queue_count = 0;
	pthread_mutex_unlock(&lock);

	jclass cls = (*env)->GetObjectClass(env, thiz);
	for (int i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
		struct upcall *u = &pending[i];
		jvalue arg[1];
		switch (u->kind) {
		case UP_CONTROL_INITIALIZED:
			(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "OnControlInitialized", "()V"));
			break;
		case UP_POSITION_RECEIVED:
			(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "OnPositionReceived", "(DDFFJFF)V"),
					u->lat, u->lon, (double) u->bearing, (double) u->speed, u->time_sec, (double) u->accuracy, (double) u->altitude);
			break;
		case UP_NAVIGATION_INFO_UPDATED:
			(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "OnNavigationInfoUpdated", "()V"));
			break;
		case UP_COUNTRY_CHANGED: {
			jstring s = new_string(env, u->text);
			(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "OnCountryIso3CodeChanged", "(Ljava/lang/String;)V"), s);
			(*env)->DeleteLocalRef(env, s);
			break;
		}
		case UP_MOVING_STARTED:
			call_listeners(env, "onMovingStarted", "()V", NULL);
			break;
		case UP_MOVING_STOPPED:
			call_listeners(env, "onMovingStopped", "()V", NULL);
			break;
		case UP_PUBLISH_FINISHED:
			arg[0].z = (jboolean) u->flag;
			call_listeners(env, "onPublishGpsPositionsFinished", "(Z)V", arg);
			break;
		}
	}
	(*env)->DeleteLocalRef(env, cls);
	return n > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_mivono_android_navigationsystem_NavigationSystem_getUniqueID(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	if (unique_id[0] == 0)
		load_unique_id();
	jstring s = new_string(env, unique_id);
	pthread_mutex_unlock(&lock);
	return s;
}

/* ---- position ---- */

/* A fix from the device: kept as the current position, then reported back with the road data. */
JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_NavigationSystem_receivePosition(JNIEnv *env, jobject thiz,
		jdouble lon, jdouble lat, jfloat bearing, jfloat speed, jfloat accuracy, jlong time_ms, jdouble altitude)
{
	pthread_mutex_lock(&lock);
	if (!thread_model_running) {
		pthread_mutex_unlock(&lock);
		return;
	}
	have_fix = 1;
	fix_lat = lat;
	fix_lon = lon;
	fix_bearing = bearing;
	fix_speed = speed;

	struct upcall u = { .kind = UP_POSITION_RECEIVED, .lat = lat, .lon = lon, .bearing = bearing, .speed = speed,
		.accuracy = accuracy, .altitude = (float) altitude, .time_sec = time_ms / 1000 };
	push(u);

	const struct road *road = road_at(lat, lon);
	const char *country = road ? road->country : "";
	if (strcmp(country, last_country) != 0) {
		struct upcall c = { .kind = UP_COUNTRY_CHANGED };
		snprintf(c.text, sizeof c.text, "%s", country);
		snprintf(last_country, sizeof last_country, "%s", country);
		push(c);
	}
	struct upcall info = { .kind = UP_NAVIGATION_INFO_UPDATED };
	push(info);

	int now_moving = speed >= MOVING_SPEED_MPS;
	if (now_moving != moving) {
		moving = now_moving;
		struct upcall m = { .kind = now_moving ? UP_MOVING_STARTED : UP_MOVING_STOPPED };
		push(m);
	}
	pthread_mutex_unlock(&lock);
}

/* The position as the engine places it; the stand-in does not snap to roads, so it is the last fix. */
JNIEXPORT jobject JNICALL Java_mivono_android_navigationsystem_NavigationSystem_GetCurrentPosition(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	int have = have_fix;
	double lat = fix_lat, lon = fix_lon;
	pthread_mutex_unlock(&lock);
	if (!have)
		return NULL;
	jclass cls = (*env)->FindClass(env, "telvavik/TelvaVikControl$MapCoord");
	jobject coord = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(DD)V"), lon, lat);
	(*env)->DeleteLocalRef(env, cls);
	return coord;
}

/* ---- navigation info: road, speed limit and country at the current position ---- */

static jobject new_road_info(JNIEnv *env, const struct road *road)
{
	struct road_record *r = calloc(1, sizeof *r);
	if (road) {
		snprintf(r->name, sizeof r->name, "%s", road->name);
		snprintf(r->number, sizeof r->number, "%s", road->number);
		r->road_class = road->road_class;
		r->usage = road->usage;
	}
	jclass cls = (*env)->FindClass(env, "mivono/android/navigationsystem/internal/RoadInfoImpl");
	jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) (intptr_t) r);
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

JNIEXPORT jobject JNICALL Java_mivono_android_navigationsystem_NavigationSystem_GetNavigationInfo(JNIEnv *env, jobject thiz)
{
	struct nav_record *n = calloc(1, sizeof *n);
	pthread_mutex_lock(&lock);
	n->road = have_fix ? road_at(fix_lat, fix_lon) : NULL;
	if (n->road) {
		n->speed_limit = n->road->speed_limit;
		snprintf(n->country, sizeof n->country, "%s", n->road->country);
	}
	pthread_mutex_unlock(&lock);
	jclass cls = (*env)->FindClass(env, "mivono/android/navigationsystem/internal/NavigationInfoImpl");
	jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) (intptr_t) n);
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

#define NAV(p) ((struct nav_record *) (intptr_t) (p))
#define ROAD(p) ((struct road_record *) (intptr_t) (p))

JNIEXPORT jobject JNICALL Java_mivono_android_navigationsystem_internal_NavigationInfoImpl_getCurrentRoadInfo(JNIEnv *env, jobject thiz, jlong p)
{
	return new_road_info(env, NAV(p)->road);
}

/* Without a route there is no next road: an empty record. */
JNIEXPORT jobject JNICALL Java_mivono_android_navigationsystem_internal_NavigationInfoImpl_getNextRoadInfo(JNIEnv *env, jobject thiz, jlong p)
{
	return new_road_info(env, NULL);
}

JNIEXPORT jint JNICALL Java_mivono_android_navigationsystem_internal_NavigationInfoImpl_getSpeedLimitInKmH(JNIEnv *env, jobject thiz, jlong p)
{
	return NAV(p)->speed_limit;
}

JNIEXPORT jstring JNICALL Java_mivono_android_navigationsystem_internal_NavigationInfoImpl_getCountryCode(JNIEnv *env, jobject thiz, jlong p)
{
	return new_string(env, NAV(p)->country);
}

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_internal_NavigationInfoImpl_destroy(JNIEnv *env, jobject thiz, jlong p)
{
	free(NAV(p));
}

JNIEXPORT jstring JNICALL Java_mivono_android_navigationsystem_internal_RoadInfoImpl_getName(JNIEnv *env, jobject thiz, jlong p)
{
	return new_string(env, ROAD(p)->name);
}

JNIEXPORT jstring JNICALL Java_mivono_android_navigationsystem_internal_RoadInfoImpl_getNumber(JNIEnv *env, jobject thiz, jlong p)
{
	return new_string(env, ROAD(p)->number);
}

JNIEXPORT jint JNICALL Java_mivono_android_navigationsystem_internal_RoadInfoImpl_getRoadClass(JNIEnv *env, jobject thiz, jlong p)
{
	return ROAD(p)->road_class;
}

JNIEXPORT jint JNICALL Java_mivono_android_navigationsystem_internal_RoadInfoImpl_getUsage(JNIEnv *env, jobject thiz, jlong p)
{
	return ROAD(p)->usage;
}

JNIEXPORT void JNICALL Java_mivono_android_navigationsystem_internal_RoadInfoImpl_destroy(JNIEnv *env, jobject thiz, jlong p)
{
	free(ROAD(p));
}

/* ---- safety cameras ---- */

JNIEXPORT jobject JNICALL Java_mivono_android_navigationsystem_NavigationSystem_getSpeedCameraAlerter(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->FindClass(env, "telvavik/speedcameras/NearPoiItemAlerter");
	jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

/*
 * The cameras within the alert distance of the current position. While the vehicle moves, only those
 * ahead count: within 60 degrees either side of the direction of travel.
 */
JNIEXPORT jobjectArray JNICALL Java_telvavik_speedcameras_NearPoiItemAlerter_getActiveAlerts(JNIEnv *env, jobject thiz)
{
	int found[MAX_CAMERAS];
	float dist[MAX_CAMERAS];
	int n = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; have_fix && i < camera_count; i++) {
		double d = distance_m(fix_lat, fix_lon, cameras[i].lat, cameras[i].lon);
		if (d > CAMERA_ALERT_METERS)
			continue;
		if (fix_speed >= MOVING_SPEED_MPS && fix_bearing >= 0) {
			double diff = fabs(bearing_deg(fix_lat, fix_lon, cameras[i].lat, cameras[i].lon) - fix_bearing);
			if (diff > 180)
				diff = 360 - diff;
			if (diff > AHEAD_HALF_ANGLE)
				continue;
		}
		found[n] = i;
		dist[n] = (float) d;
		n++;
	}
	pthread_mutex_unlock(&lock);

	jclass cls = (*env)->FindClass(env, "com/telvavik/sdk/navigation/NearPoiItemAlert");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;FIF)V");
	jobjectArray result = (*env)->NewObjectArray(env, n, cls, NULL);
	for (int i = 0; i < n; i++) {
		const struct camera *c = &cameras[found[i]];
		jstring id = new_string(env, c->id);
		jobject alert = (*env)->NewObject(env, cls, init, id, dist[i], c->type, c->speed_limit);
		(*env)->SetObjectArrayElement(env, result, i, alert);
		(*env)->DeleteLocalRef(env, alert);
		(*env)->DeleteLocalRef(env, id);
	}
	(*env)->DeleteLocalRef(env, cls);
	return result;
}

/* ---- com.telvavik.sdk.internal.PrivateSdkImpl: GPS tracker and map surface ---- */

JNIEXPORT jlong JNICALL Java_com_telvavik_sdk_internal_PrivateSdkImpl_create(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	if (tracker_uid[0] == 0)
		random_hex(tracker_uid, 16);
	pthread_mutex_unlock(&lock);
	return 1;
}

JNIEXPORT void JNICALL Java_com_telvavik_sdk_internal_PrivateSdkImpl_destroy(JNIEnv *env, jobject thiz, jlong p)
{
}

JNIEXPORT void JNICALL Java_com_telvavik_sdk_internal_PrivateSdkImpl_addListener(JNIEnv *env, jobject thiz, jobject listener)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_LISTENERS; i++) {
		if (private_listeners[i] == NULL) {
			private_listeners[i] = (*env)->NewGlobalRef(env, listener);
			break;
		}
	}
	pthread_mutex_unlock(&lock);
}

/*
 * The real engine uploads the recorded positions to the tracker server. The stand-in sends nothing and
 * reports the end at once: successful when a tracker URL is set, failed otherwise.
 */
JNIEXPORT void JNICALL Java_com_telvavik_sdk_internal_PrivateSdkImpl_publishGpsPositions(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	struct upcall u = { .kind = UP_PUBLISH_FINISHED, .flag = tracker_url[0] != 0 };
	push(u);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_telvavik_sdk_internal_PrivateSdkImpl_getTrackerUid(JNIEnv *env, jobject thiz)
{
	return new_string(env, tracker_uid);
}

JNIEXPORT void JNICALL Java_com_telvavik_sdk_internal_PrivateSdkImpl_setTrackerInitializationUrl(JNIEnv *env, jobject thiz, jstring url)
{
	pthread_mutex_lock(&lock);
	copy_string(env, url, tracker_url, sizeof tracker_url);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_telvavik_sdk_internal_PrivateSdkImpl_getTrackerInitializationUrl(JNIEnv *env, jobject thiz)
{
	return new_string(env, tracker_url);
}

JNIEXPORT void JNICALL Java_com_telvavik_sdk_internal_PrivateSdkImpl_setScreenDpi(JNIEnv *env, jobject thiz, jfloat x, jfloat y)
{
}

/* ---- com.telvavik.sdk.Sdk, SdkServiceFactory, ApiKeyManager ---- */

/* The engine ships no points-of-interest categories here. */
JNIEXPORT jobjectArray JNICALL Java_com_telvavik_sdk_Sdk_GetPoiCategories(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->FindClass(env, "com/telvavik/sdk/common/PoiCategory");
	jobjectArray result = (*env)->NewObjectArray(env, 0, cls, NULL);
	(*env)->DeleteLocalRef(env, cls);
	return result;
}

JNIEXPORT jobject JNICALL Java_com_telvavik_sdk_SdkServiceFactory_00024CppProxy_createApiKeyManager(JNIEnv *env, jclass unused)
{
	jclass cls = (*env)->FindClass(env, "com/telvavik/sdk/ApiKeyManager$CppProxy");
	jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) 1);
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

JNIEXPORT void JNICALL Java_com_telvavik_sdk_ApiKeyManager_00024CppProxy_nativeDestroy(JNIEnv *env, jobject thiz, jlong p)
{
}

/* Keys are not checked offline; expiry is reported by the online service, so the listener is never called. */
JNIEXPORT void JNICALL Java_com_telvavik_sdk_ApiKeyManager_00024CppProxy_native_1setApiKeyExpiredListener(JNIEnv *env, jobject thiz,
		jlong p, jobject listener)
{
}

JNIEXPORT void JNICALL Java_com_telvavik_sdk_ApiKeyManager_00024CppProxy_native_1setApiKey(JNIEnv *env, jobject thiz,
		jlong p, jobject type, jstring key)
{
}

/* ---- com.telvavik.sdk.map.MapManager and telvavik.TelvaVikSettings: map view state ---- */

#define MM com_telvavik_sdk_map_MapManager
#define TS telvavik_TelvaVikSettings
EXPAND(NO_OP_STRING, MM, LoadMapScheme)
EXPAND(NO_OP_BOOL, MM, SetFollowGpsPosition)
EXPAND(NO_OP_BOOL, MM, SetFollowGpsDirection)
EXPAND(NO_OP_2FLOAT, MM, SetGpsPositionAnchorOnScreen)
EXPAND(NO_OP_FLOAT, MM, SetPoiScale)
EXPAND(NO_OP_BOOL, TS, setAutozoomEnabled)
EXPAND(NO_OP_BOOL, TS, setAutozoomOnSpeed)
EXPAND(NO_OP_BOOL, TS, setAutozoomAtDirections)
EXPAND(NO_OP_BOOL, TS, setDrawEventsOnMapEnabled)
EXPAND(NO_OP_BOOL, TS, setDrawPoiOnMapEnabled)
EXPAND(NO_OP_BOOL, TS, setDrawPositionOnMapEnabled)
EXPAND(NO_OP_BOOL, TS, setDrawSpeedCameraEnabled)
EXPAND(NO_OP_BOOL, TS, setDrawTrafficOnMap)
EXPAND(NO_OP_BOOL, TS, setDrawUsersOnMapEnabled)

