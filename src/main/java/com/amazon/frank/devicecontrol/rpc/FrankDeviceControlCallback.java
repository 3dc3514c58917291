/*
 * Interface of callbacks for device control events, covering channel scans, recording scheduling
 * and status, transcoding, notifications, system updates, tuner conflicts, database deltas, disk
 * formatting, device resets, and device status and network changes. Each method carries
 * TFunctionMetadata that gives its parameters' field ids and whether it is one-way.
 * Implementations may throw TException from any method. Most outcomes arrive as plain int codes
 * next to a String id, so nothing in these signatures limits which numbers may be passed.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

public abstract interface FrankDeviceControlCallback
{
  /**
   * The ids list gives each parameter's field id by position, so it is empty here because there
   * are no parameters. Across the interface the ids run 1, 2, 3 in parameter order, and reordering
   * or inserting a parameter changes which id each value is sent under.
   */
  @TFunctionMetadata(ids={}, oneway=false)
  public abstract void onStreamingCertificateUpdated()
    throws TException;
  
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onGreeted(String id)
    throws TException;
  
  /**
   * Three parameters map to ids 1 to 3: id, then the int result, then the channel list.
   */
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onScanResult(String id, int result, ChannelList channelList)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onScanProgress(String id, int progress, int total)
    throws TException;
  
  /**
   * Takes a single result object with no String id, unlike most callbacks here.
   */
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onSchedulingEvent(ScheduleRecordingResult result)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onRemoveScheduledRecordingEvent(String id, int status)
    throws TException;
  
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onRemoveAllScheduledRecordingsEvent(int status)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onRecordingsAvailable(String id, RecordedProgramListResult result)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onRecordingEvent(String id, String recordingId, int status)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onTranscodingEvent(String id, int status, String message)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onTranscodingProgress(String id, int progress)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onUpcomingRecordingEvent(String id, int type, int status)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onRespondWithSignalingData(String id, String type, String data)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onSystemNotificationCancelled(String id, NotificationInfo notification)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onSystemNotificationReceived(String id, NotificationInfo notification)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onInstallSystemUpdatesEvent(String id, int resultCode, InstallSystemUpdatesResult result)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onInstallSystemUpdatesStatusEvent(String id, InstallSystemUpdatesStatus status)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onGetSystemUpdatesEvent(String id, int resultCode, SystemUpdatesInfo info)
    throws TException;
  
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onImminentTunerLoss(ConflictDescription conflict)
    throws TException;
  
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onRecordingInstructionDatabaseUpdated(DeltaUpdateMessage_RI message)
    throws TException;
  
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onRecordingProgramDatabaseUpdated(DeltaUpdateMessage_RP message)
    throws TException;
  
  /**
   * The result is a long rather than the int the other status parameters use, so this method's
   * code range differs from theirs.
   */
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onFormatDiskFinished(String id, long result)
    throws TException;
  
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onRecordingInstructionDiffUpdateUnavailable(String id)
    throws TException;
  
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onRecordingProgramDiffUpdateUnavailable(String id)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L, 3L}, oneway=false)
  public abstract void onRecordedProgramEvent(String id, String programId, int event)
    throws TException;
  
  /**
   * Separate method with its own result type, alongside onSchedulingEvent.
   */
  @TFunctionMetadata(ids={1L}, oneway=false)
  public abstract void onSchedulingEvent2(ScheduleRecordingResult2 result)
    throws TException;
  
  /**
   * This method and onTriggerDeviceReset2 are the only methods flagged oneway=true.
   */
  @TFunctionMetadata(ids={}, oneway=true)
  public abstract void onTriggerDeviceReset()
    throws TException;
  
  /**
   * Receives the reset kind as a DeviceResetType enum rather than an int code.
   */
  @TFunctionMetadata(ids={1L}, oneway=true)
  public abstract void onTriggerDeviceReset2(DeviceResetType resetType)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onDeviceStatusUpdated(String id, DeviceStatus status)
    throws TException;
  
  @TFunctionMetadata(ids={1L, 2L}, oneway=false)
  public abstract void onNetworkUpdated(String id, NetworkInformation network)
    throws TException;
}
