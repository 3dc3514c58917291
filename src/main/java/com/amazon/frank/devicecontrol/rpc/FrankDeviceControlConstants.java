/*
 * Holds the service id plus integer and string codes used for device control results, client
 * types, scans, scheduling, recordings, deletions, transcoding, settings namespaces, device
 * information keys, item types, copy quality, stream conflicts, notification priority and
 * connectivity. Each group has its own numbering, and the same number can mean different things in
 * different groups, so a value can only be read by knowing which group it came from.
 */
package com.amazon.frank.devicecontrol.rpc;

public class FrankDeviceControlConstants
{
  public static final String FRANK_DEVICECONTROL_SERVICEID = "com.amazon.frank.devicecontrol";
  /**
   * Here 0 means failure and 1 means success, which is the opposite of SCHEDULE_OK, where 0 means
   * success.
   */
  public static final int RESULT_CODE_FAIL = 0;
  public static final int RESULT_CODE_OK = 1;
  /**
   * Client types run from -1 for unknown through 0 to 5.
   */
  public static final int CLIENT_TYPE_UNKNOWN = -1;
  public static final int CLIENT_TYPE_FIRE_TV = 0;
  public static final int CLIENT_TYPE_FIRE_TABLET = 1;
  public static final int CLIENT_TYPE_ANDROID_PHONE = 2;
  public static final int CLIENT_TYPE_ANDROID_TABLET = 3;
  public static final int CLIENT_TYPE_IOS_PHONE = 4;
  public static final int CLIENT_TYPE_IOS_TABLET = 5;
  /**
   * Scan-result codes are 0, 3 and 7, while start-scan codes are 2, 5, 6 and 7, so the two groups
   * share only 7, and a 7 means aborted or unknown error depending on which call returned it.
   */
  public static final int SCANRESULT_SCAN_SUCCESS = 0;
  public static final int SCANRESULT_SCAN_CANCELLED = 3;
  public static final int SCANRESULT_SCAN_ABORTED = 7;
  public static final int STARTSCAN_SCAN_IN_PROGRESS = 2;
  public static final int STARTSCAN_TUNER_BUSY = 5;
  public static final int STARTSCAN_FREQ_LIST_EMPTY = 6;
  public static final int STARTSCAN_UNKNOWN_ERROR = 7;
  /**
   * Zero is success and every failure is negative, from -1 (general failure) to -5 (invalid time).
   */
  public static final int SCHEDULE_OK = 0;
  public static final int SCHEDULE_FAILURE = -1;
  public static final int SCHEDULE_RECORDING_CONFLICT = -2;
  public static final int SCHEDULE_RECORDING_DUPLICATE_ID = -3;
  public static final int SCHEDULE_RECORDING_INST_ID_NOT_FOUND = -4;
  public static final int SCHEDULE_RECORDING_INVALID_TIME = -5;
  /**
   * Query filters 1 and 2 select one outcome, and 3 selects both.
   */
  public static final int RECORDINGQUERYTYPE_SUCCEEDED = 1;
  public static final int RECORDINGQUERYTYPE_FAILED = 2;
  public static final int RECORDINGQUERYTYPE_ALL = 3;
  /**
   * Values 0 to 4 are recording states and negative values are errors, so a status below zero
   * signals a problem.
   */
  public static final int RECORDINGSTATUS_UNDEFINED = 0;
  public static final int RECORDINGSTATUS_COMPLETED = 1;
  public static final int RECORDINGSTATUS_STARTED = 2;
  public static final int RECORDINGSTATUS_STOPPED = 3;
  public static final int RECORDINGSTATUS_ABORTED = 4;
  public static final int RECORDINGSTATUS_FAILED = -1;
  public static final int RECORDINGSTATUS_ILLEGAL_ARGUMENT = -2;
  public static final int RECORDINGSTATUS_NOT_FOUND = -3;
  public static final int RECORDINGSTATUS_TUNER_BUSY = -4;
  /**
   * 0 is undefined, 1 to 8 are deletion outcomes, and -1 is unrecognized.
   */
  public static final int RI_DELETION_REASON_UNDEFINED = 0;
  public static final int RI_DELETION_SUCCESSFUL = 1;
  public static final int RI_DELETION_DEPRIORITIZED = 2;
  public static final int RI_DELETION_PLAYBACK_CONFLICT = 3;
  public static final int RI_DELETION_SCHEDULE_CONFLICT = 4;
  public static final int RI_DELETION_CHANNEL_NOT_AVAILABLE = 5;
  public static final int RI_DELETION_DEVICE_NOT_AVAILABLE = 6;
  public static final int RI_DELETION_DEVICE_DEREGISTERED = 7;
  public static final int RI_DELETION_DELETED_BY_USER = 8;
  public static final int RI_DELETION_UNRECOGNIZED = -1;
  /**
   * Recorded-program events start at 4 rather than 0.
   */
  public static final int RECORDEDPROGRAM_ADDED = 4;
  public static final int RECORDEDPROGRAM_CHANGED = 5;
  public static final int RECORDEDPROGRAM_DELETED = 6;
  /**
   * Same pattern as recording status: 0 is undefined, positive values are states, and -1 is
   * failure.
   */
  public static final int TRANSCODINGSTATUS_UNDEFINED = 0;
  public static final int TRANSCODINGSTATUS_COMPLETED = 1;
  public static final int TRANSCODINGSTATUS_STARTED = 2;
  public static final int TRANSCODINGSTATUS_ABORTED = 3;
  public static final int TRANSCODINGSTATUS_FAILED = -1;
  /**
   * Settings namespace names are used as exact strings.
   */
  public static final String SETTINGSNAMESPACE_SYSTEM = "System";
  public static final String SETTINGSNAMESPACE_SECURE = "Secure";
  public static final String SETTINGSNAMESPACE_GLOBAL = "Global";
  public static final String SETTINGSNAMESPACE_RECORDING = "Recording";
  /**
   * String keys for device information values.
   */
  public static final String DEVICEINFORMATION_KEY_SYSTEM_VERSION = "sys_version";
  public static final String DEVICEINFORMATION_KEY_BUILD_TYPE = "build_type";
  public static final String DEVICEINFORMATION_KEY_UPDATE_PENDING_REBOOT = "pending_reboot";
  /**
   * Item kinds numbered 0 to 3.
   */
  public static final int ITEM_TYPE_UPCOMING_RECORDING = 0;
  public static final int ITEM_TYPE_ONGOING_RECORDING = 1;
  public static final int ITEM_TYPE_ONGOING_STREAMING = 2;
  public static final int ITEM_TYPE_ONGOING_TRANSCODING = 3;
  /**
   * Copy quality levels as strings, from BEST down to GOOD.
   */
  public static final String MOBILE_COPY_QUALITY_BEST = "BEST";
  public static final String MOBILE_COPY_QUALITY_BETTER = "BETTER";
  public static final String MOBILE_COPY_QUALITY_GOOD = "GOOD";
  /**
   * Conflict codes 101 to 103 each have a no-transcoder counterpart exactly 3 higher, so 101 pairs
   * with 104, 102 with 105, and 103 with 106.
   */
  public static final int CONFLICTED_LIVE_STREAM_ONGOING = 101;
  public static final int CONFLICTED_LIVE_STREAM_NEW = 102;
  public static final int CONFLICTED_RECORDED_PLAYBACK_NEW = 103;
  public static final int CONFLICTED_LIVE_STREAM_ONGOING_NO_TRANSCODER = 104;
  public static final int CONFLICTED_LIVE_STREAM_NEW_NO_TRANSCODER = 105;
  public static final int CONFLICTED_RECORDED_PLAYBACK_NEW_NO_TRANSCODER = 106;
  /**
   * Priorities run from -2 to 2, the same range Android's Notification priority constants use.
   */
  public static final int NOTIFICATION_PRIORITY_MIN = -2;
  public static final int NOTIFICATION_PRIORITY_LOW = -1;
  public static final int NOTIFICATION_PRIORITY_DEFAULT = 0;
  public static final int NOTIFICATION_PRIORITY_HIGH = 1;
  public static final int NOTIFICATION_PRIORITY_MAX = 2;
  /**
   * These values match Android ConnectivityManager's TYPE_WIFI (1) and TYPE_ETHERNET (9), with -1
   * added for no connection.
   */
  public static final int CONNECTIVITY_MANAGER_TYPE_NONE = -1;
  public static final int CONNECTIVITY_MANAGER_TYPE_ETHERNET = 9;
  public static final int CONNECTIVITY_MANAGER_TYPE_WIFI = 1;
}
