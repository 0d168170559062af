/*
 * Holds shared integer codes and string keys for a message protocol: message-type codes, lane
 * directions, error codes, client identifiers and the keys that name payload values. Only
 * isFatalError has logic. The rest are compile-time constants, which the Java compiler inlines
 * into the classes that use them, so a changed value reaches a class only when that class is
 * recompiled.
 */
package com.valsaren.components.constants;

public class ServiceMessages {
    /**
     * Low-range message codes. Code holding a message sees only the number, not the name, so
     * renumbering one affects every place that sends or checks it.
     */
    public static final int MSG_REGISTER_CLIENT = 2;
    public static final int MSG_UNREGISTER_CLIENT = 3;
    public static final int MSG_START_RECORDING = 4;
    public static final int MSG_STOP_RECORDING = 5;
    public static final int MSG_TAKE_SNAPSHOT = 6;
    public static final int MSG_LOCK_VIDEO = 7;
    public static final int MSG_SET_PREVIEW_SURFACE = 8;
    public static final int MSG_TOGGLE_LOCK_VIDEO = 9;
    public static final int MSG_SET_SPEED = 10;

    public static final int MSG_SERVICE_INFO = 10;
    public static final int MSG_SHUTDOWN = 13;
    public static final int MSG_ERROR = 13;
    public static final int MSG_CAMERA_DISCONNECTED = 12;
    public static final int MSG_DRAW_OVERLAY_PERMISSION_GRANTED = 14;
    public static final int MSG_OVERLAY_DATA_UPDATED = 15;
    public static final int MSG_LOCATION_SETTINGS_CHANGED = 15;
    public static final int MSG_NO_SPACE_LEFT = 14;
    public static final int MSG_UPLOAD_RECOGNITION_RESULTS = 24;

    public static final int MSG_INITIALIZE = 19;
    public static final int MSG_SIGNS = 18;
    public static final int MSG_SNAPSHOT_SAVED = 16;
    public static final int MSG_SNAPSHOT_FAILED = 17;
    public static final int MSG_REQUEST_PERMISSIONS_RESULT = 16;
    public static final int MSG_START_ADAS = 17;
    public static final int MSG_STOP_ADAS = 18;
    public static final int MSG_VEHICLE_TOO_CLOSE = 19;
    public static final int MSG_LEAVING_LANE = 20;
    public static final int MSG_INITIALIZE_CAMERA = 20;
    public static final int MSG_FPS_CHANGED = 21;
    public static final int MSG_RECORDING_INFO = 22;
    public static final int MSG_STOPPED = 23;
    public static final int MSG_LOCK_VIDEO_SUCCEEDED = 24;
    public static final int MSG_LOCK_VIDEO_FAILED = 25;
    public static final int MSG_SIGNS_RECOGNIZED = 28;
    public static final int MSG_CHANGE_NOTIFICATION = 29;
    public static final int MSG_ADAS_INFO = 30;
    public static final int MSG_RECOGNITION_RESULTS_UPLOAD_INFO = 31;
    public static final int MSG_POSITION_INFO = 32;
    public static final int MSG_SPEED_CAMERA_INFO = 33;

    /**
     * A second block of message codes, starting at 1000 and kept apart from the low range above.
     */
    public static final int MSG_SET_ADAS_PREVIEW_SURFACE = 1004;
    public static final int MSG_PUBLISH_GPS_POSITIONS = 1006;
    public static final int MSG_SET_TRACKER_INITIALIZATION_URL = 1005;
    public static final int MSG_SET_RECOGNITION_RESULTS_UPLOAD_BATCH_SIZE = 1008;

    public static final int MSG_DEBUG_INFO = 1032;
    public static final int MSG_SET_ADAS_FPS_LIMIT = 1001;
    public static final int MSG_RESET_DEBUG_VALUES = 1000;
    public static final int MSG_PUBLISH_GPS_POSITION_FINISHED = 1033;

    /**
     * Integer lane directions, with -1 meaning no valid direction.
     */
    public static final int DIRECTION_INVALID = -1;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    /**
     * Error codes. ERROR_UNKNOWN is 8, above all the others, and 4 is not assigned.
     */
    public static final int ERROR_UNKNOWN = 8;
    public static final int ERROR_CANNOT_OPEN_CAMERA = 2;
    public static final int ERROR_CANNOT_INITIALIZE_VIDEO_LIBRARY = 1;
    public static final int ERROR_NO_LOCATION_PERMISSION = 3;
    public static final int ERROR_NO_DRAW_OVERLAY_PERMISSION = 5;
    public static final int ERROR_NO_PERMISSIONS = 6;
    public static final int ERROR_CANNOT_LOAD_ADAS_LIBRARY = 7;

    /**
     * Two client identifier values, 1 and 2.
     */
    public static final int CLIENT_ID_VALSAREN = 1;
    public static final int CLIENT_ID_CALVEREL = 2;

    /**
     * String keys for payload values. The stored text does not always match the constant name:
     * KEY_ADAS_INFO is "is_adas_enabled" and KEY_RETURN_TO_APP_PENDING_INTENT is
     * "return_to_app_intent", so anything matching keys by text must use the value.
     */
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_PERMISSIONS_GRANT_RESULTS = "permissions_grant_results";
    public static final String KEY_IS_LOCKED_VIDEO = "is_locked_video";
    public static final String KEY_FPS = "fps";
    public static final String KEY_SNAPSHOT_PATH = "snapshot_path";
    public static final String KEY_RETURN_TO_APP_PENDING_INTENT = "return_to_app_intent";
    public static final String KEY_DISK_USAGE_PERCENTAGE = "disk_usage_percentage";
    public static final String KEY_ADAS_INFO = "is_adas_enabled";
    public static final String KEY_OVERLAY_DATA = "overlay_data";
    public static final String KEY_IS_RECORDING = "is_recording";
    public static final String KEY_NOTIFICATION_ACTIONS = "notification_actions";
    public static final String KEY_IS_PUBLISHING_GPS_POSITIONS = "is_publishing_gps_positions";
    public static final String KEY_PUBLISHING_GPS_POSITIONS_SUCCESS = "publish_gps_positions_success";
    public static final String KEY_TRACKER_INITIALIZATION_URL = "tracker_initialization_url";
    public static final String KEY_TRACKER_UID = "tracker_uid";
    public static final String KEY_RECOGNITION_RESULTS_UPLOAD_BATCH_SIZE = "recognition_results_upload_batch_size";
    public static final String KEY_SERVICE_INFO= "service_info";

    /**
     * Despite lacking the KEY_ prefix, this is a key string like those above, not an error code.
     */
    public static final String ERROR_CODE = "error_code";

    /**
     * The enum has UNKNOWN where the integers have DIRECTION_INVALID, and its ordinals are 0, 1
     * and 2, unlike DIRECTION_LEFT and DIRECTION_RIGHT (1 and 2). Nothing here converts between
     * the two forms, so they must not be mixed by number.
     */
    public enum LaneDepartureDirection {
        LEFT,
        RIGHT,
        UNKNOWN
    }

    public static final String KEY_SPEED_LIMIT = "speed_limit";
    public static final String KEY_LANE_LEAVING_DIRECTION = "lane_leaving_direction";

    public static final String KEY_SPEED_CAMERA_INFO = "speed_camera_info";
    public static final String KEY_RECORDING_START_REASON = "recording_start_reason";
    public static final String KEY_RECORDING_LOOP_DURATION = "recording_loop_duration";
    public static final String KEY_RECORDING_DURATION = "recording_duration";
    public static final String KEY_RECOGNITION_RESULTS_UPLOAD_URL = "recognition_results_upload_url";
    public static final String KEY_ADAS_FPS_LIMIT = "adas_fps_limit";

    /**
     * Only codes 1 (video library) and 7 (ADAS library) count as fatal. For example
     * ERROR_CANNOT_OPEN_CAMERA (2), ERROR_NO_PERMISSIONS (6), ERROR_UNKNOWN (8) and any unlisted
     * number all return false.
     */
    public static boolean isFatalError(int errorCode) {
        return (errorCode == ERROR_CANNOT_INITIALIZE_VIDEO_LIBRARY
                || errorCode == ERROR_CANNOT_LOAD_ADAS_LIBRARY);
    }
}
