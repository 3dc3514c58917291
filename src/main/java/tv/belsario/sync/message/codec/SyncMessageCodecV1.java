/*
 * Converts sync messages to and from a two-part JSON envelope: an "h" header object and a "b" body
 * object. The body carries "vers" 1, a "cmd" command object, and sections that depend on the
 * message type, such as "hstatus", "vinfo", "vinfoext", "einfo", "vstatus" and "adstatus". encode
 * builds the body from the message's runtime type. It then fills the header partly from the
 * message's own header and partly from the local device identity given by IDUtils. decode reads
 * header and body separately, picks a body decoder by command name, and attaches the header to the
 * result, while shared helpers copy each optional key that is present onto the message through its
 * setters.
 */
package tv.belsario.sync.message.codec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.ISyncAdStatus;
import tv.belsario.sync.message.ISyncVideoInfo;
import tv.belsario.sync.message.ISyncVideoStatus;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.SyncAudioTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.sync.message.SyncMessageHeader;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.sync.message.VideoInfoMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.JSONUtils;
import tv.belsario.utils.Logger;
import tv.belsario.config.controller.IDUtils;

/**
 * Represents the current codec used for encoding and decoding sync messages
 */
public class SyncMessageCodecV1 implements ISyncMessageCodec {

    /**
     * Tag used on every log line written by this codec.
     */
    public static final String LOG_TAG = "SyncMessageCodecV1";

    /**
     * Lazily created shared codec; stays null until the first getInstance call.
     */
    private static SyncMessageCodecV1 instance = null;

    /**
     * Creates the codec on the first call and returns that same object on each later call.
     */
    public static SyncMessageCodecV1 getInstance() {
        if (instance == null) {
            instance = new SyncMessageCodecV1();
        }

        return instance;
    }

    // Encode: SyncMessage -> JSON
    // Decode: JSON -> SyncMessage
    @Override
    public JSONObject encode(SyncMessage syncMessage) throws JSONException {

        // Every encoded body carries version 1 and the cmd object, whatever the message type; the
        // sections that depend on the type are added after.
        JSONObject bodyJSON = new JSONObject();
        bodyJSON.put("vers", 1);
        bodyJSON.put("cmd", encodeCommand(syncMessage));

        // Encode hstatus, vinfo and vinfoext / einfo
        if (syncMessage instanceof HelloMessage) {

            // Branch order matters: a HelloMessage takes this branch even if it also matches a
            // later instanceof test, so it gets only the short vinfoext written here.
            JSONObject hstatusJSON = new JSONObject();
            HelloMessage helloMsg = (HelloMessage) syncMessage;
            hstatusJSON.put("id", helloMsg.getSenderID());
            hstatusJSON.put("type", helloMsg.getSenderType());
            // vip is written as the string form of the boolean, e.g. "true"; the decoder reads it
            // with getBoolean, which in org.json also accepts the strings true and false.
            hstatusJSON.put("vip", String.valueOf(helloMsg.isVideoInProgress()));
            bodyJSON.put("hstatus", hstatusJSON);

            // vinfo holds the basic video identity, with id carrying the GUID.
            JSONObject vinfoJSON = new JSONObject();
            vinfoJSON.put("id", helloMsg.getGUID());
            vinfoJSON.put("url", helloMsg.getVideoURL());
            vinfoJSON.put("islive", helloMsg.isLive());
            bodyJSON.put("vinfo", vinfoJSON);

            JSONObject vinfoExtendedJSON = new JSONObject();
            // A hello's vinfoext has only title, description and image URL; cuepoints, DRM, stream
            // and track fields are written only in the VideoInfoMessage branch.
            VideoInfoMessage videoInfomsg = (VideoInfoMessage) syncMessage;
            vinfoExtendedJSON.put("title", videoInfomsg.getTitle());
            vinfoExtendedJSON.put("desc", videoInfomsg.getVideoDescription());
            vinfoExtendedJSON.put("imgurl", videoInfomsg.getImageURL());
            bodyJSON.put("vinfoext", vinfoExtendedJSON);

        } else if (syncMessage instanceof VideoInfoMessage) {

            JSONObject vinfoJSON = new JSONObject();
            VideoInfoMessage videoInfomsg = (VideoInfoMessage) syncMessage;
            vinfoJSON.put("id", videoInfomsg.getGUID());
            vinfoJSON.put("url", videoInfomsg.getVideoURL());
            vinfoJSON.put("islive", videoInfomsg.isLive());
            bodyJSON.put("vinfo", vinfoJSON);

            // Other video info messages carry vinfo alone; the full vinfoext is added only for the
            // types accepted by shouldIncludeExtendedInfo.
            if (shouldIncludeExtendedInfo(syncMessage)) {
                JSONObject vinfoExtendedJSON = new JSONObject();
                vinfoExtendedJSON.put("title", videoInfomsg.getTitle());
                vinfoExtendedJSON.put("desc", videoInfomsg.getVideoDescription());
                vinfoExtendedJSON.put("imgurl", videoInfomsg.getImageURL());
                // Cuepoints are turned into a JSONArray by JSONUtils before insertion.
                vinfoExtendedJSON.put("cuepoints", JSONUtils.toJSONArray(videoInfomsg.getCuepoints()));
                vinfoExtendedJSON.put("isdvrsupported", videoInfomsg.isDVRSupported());

                // In org.json, put with a null value removes the key, so a getter that returns
                // null leaves that field out of vinfoext instead of writing a JSON null.
                vinfoExtendedJSON.put("custommetadata", videoInfomsg.getCustomMetadata());
                vinfoExtendedJSON.put("protocoltype", videoInfomsg.getProtocolType());
                vinfoExtendedJSON.put("drmtype", videoInfomsg.getDrmType());
                vinfoExtendedJSON.put("drmlicenseurl", videoInfomsg.getDrmLicenseURL());
                vinfoExtendedJSON.put("drmcustomdata", videoInfomsg.getDrmCustomData());
                vinfoExtendedJSON.put("customstreaminfo", videoInfomsg.getCustomStreamInfo());
                vinfoExtendedJSON.put("tracks", videoInfomsg.getCurrentTracks());
                bodyJSON.put("vinfoext", vinfoExtendedJSON);
            }

        } else if (syncMessage instanceof SyncMessageEvent) {

            // In einfo, "type" holds the event name, not the command type already written under
            // cmd.
            JSONObject einfoJSON = new JSONObject();
            SyncMessageEvent eventsMsg = (SyncMessageEvent) syncMessage;
            einfoJSON.put("type", eventsMsg.getEventName());
            einfoJSON.put("data", eventsMsg.getEventData());
            bodyJSON.put("einfo", einfoJSON);
        }

        // Encode any error info
        if (syncMessage instanceof SenderTestGetVideoInfoMessage) {
            SenderTestGetVideoInfoMessage testGetVideoInfoMessage = (SenderTestGetVideoInfoMessage) syncMessage;
            // The error entry is added only when an error has been set; its shape comes from
            // encodeError.
            if (testGetVideoInfoMessage.error != null) {
                bodyJSON.put("error", testGetVideoInfoMessage.encodeError());
            }
        }

        // The header mixes values from the message (id, ss, ssinfo, tx) with values describing
        // this device (nm, ty, st) read from IDUtils at encode time; decodeHeader reads back only
        // id, tx, ss and ssinfo.
        JSONObject headerJSON = new JSONObject();
        headerJSON.put("id", syncMessage.getHeader().senderID);
        headerJSON.put("nm", IDUtils.getMyDeviceName());
        headerJSON.put("ss", syncMessage.getHeader().ss);
        headerJSON.put("ssinfo", syncMessage.getHeader().ssInfo);
        headerJSON.put("tx", syncMessage.getHeader().tx);
        headerJSON.put("ty", IDUtils.getMySenderType());
        headerJSON.put("st", IDUtils.getMySenderSubType());

        // Merge header and body to yield the final JSON message
        JSONObject syncMessageJSON = new JSONObject();
        // Resulting shape, e.g.
        // {"h":{"id":...,"tx":3,...},"b":{"vers":1,"cmd":{"type":...,"ns":...,"name":"status"},...}}.
        syncMessageJSON.put("h", headerJSON);
        syncMessageJSON.put("b", bodyJSON);

        // Logs the whole encoded JSON at debug level, with every header and body field in it.
        Logger.d(LOG_TAG, "encode msg: " + syncMessageJSON.toString());

        return syncMessageJSON;
    }

    /**
     * True only for StartMessage and SenderTestGetVideoInfoMessage; encode uses it to decide
     * whether a video info message gets the full vinfoext section.
     */
    private boolean shouldIncludeExtendedInfo(SyncMessage syncMessage) {
        return (syncMessage instanceof StartMessage
                ||
                syncMessage instanceof SenderTestGetVideoInfoMessage);
    }

    /**
     * Builds the cmd object from the message's type, namespace, name and optional param; on the
     * way back, decodeBody dispatches on the name written here.
     */
    private JSONObject encodeCommand(SyncMessage syncMessage) throws JSONException {

        JSONObject commandJSON = new JSONObject();

        commandJSON.put("type", syncMessage.getType());
        commandJSON.put("ns", syncMessage.getNamespace());
        commandJSON.put("name", syncMessage.getName());
        // The literal "NONE" means no parameter, so the key is left out; e.g. a param of "NONE"
        // gives {"type":..,"ns":..,"name":..} with no param key.
        if (!"NONE".equals(syncMessage.getParam()))
            commandJSON.put("param", syncMessage.getParam());
        return commandJSON;
    }

    @Override
    public SyncMessage decode(JSONObject syncMessageJSON) throws JSONException {
        // The header stays null when the envelope has no "h" key, and that null is still set on a
        // decoded message.
        SyncMessageHeader syncMessageHeader = null;
        if (syncMessageJSON.has("h")) {
            syncMessageHeader = decodeHeader(syncMessageJSON.getJSONObject("h"));
        }

        SyncMessage syncMessage = null;
        // Without a "b" key no message is built and decode returns null.
        if (syncMessageJSON.has("b")) {
            syncMessage = decodeBody(syncMessageJSON.getJSONObject("b"));
        }

        // The header is attached only when a body decoder produced a message.
        if (syncMessage != null) {
            syncMessage.setHeader(syncMessageHeader);
        }

        Logger.d(LOG_TAG, "decode msg: " + (syncMessage != null ? syncMessage.toString() : "null"));

        return syncMessage;
    }

    /**
     * Copies only the four keys it knows; each one is optional, and a missing key leaves that
     * field as SyncMessageHeader set it on construction.
     */
    private SyncMessageHeader decodeHeader(JSONObject headerJSON) throws JSONException {
        SyncMessageHeader syncMessageHeader = new SyncMessageHeader();

        if (headerJSON.has("id")) {
            syncMessageHeader.senderID = headerJSON.getString("id");
        }
        if (headerJSON.has("tx")) {
            syncMessageHeader.tx = headerJSON.getInt("tx");
        }
        if (headerJSON.has("ss")) {
            syncMessageHeader.ss = headerJSON.getString("ss");
        }
        if (headerJSON.has("ssinfo")) {
            // optJSONObject yields null, instead of throwing, when ssinfo is present but is not a
            // JSON object.
            syncMessageHeader.ssInfo = headerJSON.optJSONObject("ssinfo");
        }

        return syncMessageHeader;
    }

    /**
     * Dispatches on cmd.name. When the body has no cmd, or the cmd has no name, it logs an error
     * and returns null.
     */
    private SyncMessage decodeBody(JSONObject bodyJSON) throws JSONException {

        //Handle if the message is a command
        if (bodyJSON.has("cmd")) {
            JSONObject cmdJSON = bodyJSON.getJSONObject("cmd");
            if (cmdJSON.has("name")) {
                String cmdName = cmdJSON.getString("name");
                // String switch matching uses equals, so names are case-sensitive; any name not
                // listed, e.g. "Hello" or "foo", leaves the switch and is decoded as a hello.
                switch (cmdName) {
                    case "hello":
                        return decodeHello(bodyJSON);
                    case "olleh":
                        return decodeOlleh(bodyJSON);
                    case "status":
                        return decodeVideoStatusBody(bodyJSON);
                    case "launch_applet":
                        return decodeAppletLaunch(bodyJSON);
                    case "start_video":
                        return decodeVideoStart(bodyJSON);
                    case "play":
                        return decodeVideoPlay(bodyJSON);
                    case "pause":
                        return decodeVideoPause(bodyJSON);
                    case "stop":
                        return decodeVideoStop(bodyJSON);
                    case "mute":
                        return decodeVideoMute(bodyJSON);
                    case "unmute":
                        return decodeVideoUnMute(bodyJSON);
                    case "vol_up":
                        return decodeVideoVolumeUp(bodyJSON);
                    case "vol_down":
                        return decodeVideoVolumeDown(bodyJSON);
                    case "exit":
                        return decodeVideoExit(bodyJSON);
                    case "seek":
                        return decodeVideoSeek(bodyJSON);
                    case "ccavailable":
                        return decodeVideoCC(bodyJSON);
                    case "test_get_video_info":
                        return decodeTestGetVideoInfo(bodyJSON);
                    case "event":
                        return decodeEvent(bodyJSON);
                }

                // For now, anything unknown becomes a hello
                return decodeHello(bodyJSON);
            }
        }

        // Reached only when the cmd object or its name key is missing.
        Logger.e(LOG_TAG,
                String.format("Cannot decode SYNC command %s", bodyJSON != null ? bodyJSON.toString() : "NULL"));

        return null;
    }

    /**
     * Video fields are read only when hstatus has vip set to true; vip false, or no vip key,
     * leaves vstatus, vinfo and vinfoext unread even when they are present.
     */
    private SyncMessage decodeHello(JSONObject bodyJSON) throws JSONException {

        HelloMessage syncMessage = new HelloMessage();

        if (bodyJSON.has("cmd")) { // optional
            decodeSyncCommand(syncMessage, bodyJSON.getJSONObject("cmd"));
        }

        if (bodyJSON.has("hstatus")) {
            JSONObject statusJSON = bodyJSON.getJSONObject("hstatus");
            if (statusJSON.has("id"))
                syncMessage.setSenderID(statusJSON.getString("id"));
            if (statusJSON.has("type"))
                syncMessage.setSenderType(statusJSON.getString("type"));
            if (statusJSON.has("vip")) { // optional element
                boolean bVideoInProgress = statusJSON.getBoolean("vip");
                syncMessage.setVideoInProgress(bVideoInProgress);
                // vstatus is decoded straight onto the hello through the shared ISyncVideoStatus
                // helper.
                if (bVideoInProgress && bodyJSON.has("vstatus")) {
                    decodeVideoStatus(syncMessage, bodyJSON.getJSONObject("vstatus"));
                }
                if (bVideoInProgress && bodyJSON.has("vinfo")) {
                    JSONObject videoInfoJSON = bodyJSON.getJSONObject("vinfo");
                    // Only islive is taken from vinfo; the id and url that encode writes there are
                    // not read back.
                    if (videoInfoJSON.has("islive"))
                        syncMessage.setIsLive(videoInfoJSON.getBoolean("islive"));
                }
                if (bVideoInProgress && bodyJSON.has("vinfoext")) {
                    decodeExtendedVideoInfo(syncMessage, bodyJSON.getJSONObject("vinfoext"));
                }
            }
        }

        return syncMessage;
    }

    /**
     * Reads cmd and hstatus the same way decodeHello does, but into an OllehMessage.
     */
    private SyncMessage decodeOlleh(JSONObject bodyJSON) throws JSONException {

        OllehMessage syncMessage = new OllehMessage();

        if (bodyJSON.has("cmd")) { // optional
            decodeSyncCommand(syncMessage, bodyJSON.getJSONObject("cmd"));
        }

        if (bodyJSON.has("hstatus")) {
            JSONObject ollehStatusJSON = bodyJSON.getJSONObject("hstatus");
            if (ollehStatusJSON.has("id"))
                syncMessage.setSenderID(ollehStatusJSON.getString("id"));
            if (ollehStatusJSON.has("type"))
                syncMessage.setSenderType(ollehStatusJSON.getString("type"));
            if (ollehStatusJSON.has("vip")) { // optional element
                boolean bVideoInProgress = ollehStatusJSON.getBoolean("vip");
                syncMessage.setVideoInProgress(bVideoInProgress);
                if (bVideoInProgress) {
                    decodeVideoStatus(syncMessage, bodyJSON);
                }
            }
        }

        return syncMessage;
    }

    /**
     * Each section of a status body is optional and is read independently of the others.
     */
    private SyncMessage decodeVideoStatusBody(JSONObject bodyJSON) throws JSONException {
        VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
        if (bodyJSON.has("cmd")) {
            decodeSyncCommand(videoStatusMessage, bodyJSON.getJSONObject("cmd"));
        }
        if (bodyJSON.has("vinfo")) {
            // optional element
            JSONObject videoInfoJSON = bodyJSON.getJSONObject("vinfo");
            if (videoInfoJSON.has("islive")) {
                videoStatusMessage.setIsLive(videoInfoJSON.getBoolean("islive"));
            }
        }

        if (bodyJSON.has("vinfoext")) {
            // optional element
            decodeExtendedVideoInfo(videoStatusMessage, bodyJSON.getJSONObject("vinfoext"));
        }

        if (bodyJSON.has("vstatus")) {
            // optional element
            decodeVideoStatus(videoStatusMessage, bodyJSON.getJSONObject("vstatus"));
        }

        // Load up the ad status if it exists.
        videoStatusMessage.setHasAd(bodyJSON.has("adstatus"));
        // hasAd was just set from whether the adstatus key exists, so the section is decoded only
        // when that key is present.
        if (videoStatusMessage.hasAd()) {
            // optional element
            decodeAdStatus(videoStatusMessage, bodyJSON.getJSONObject("adstatus"));
        }

        return videoStatusMessage;
    }

    /**
     * Only the command fields are read; nothing else in the body is decoded for this command.
     */
    private SyncMessage decodeTestGetVideoInfo(JSONObject bodyJSON) throws JSONException {
        SenderTestGetVideoInfoMessage syncMessage = new SenderTestGetVideoInfoMessage();

        // optJSONObject returns null both when cmd is absent and when it is not an object, so
        // either case skips the command fields instead of throwing.
        JSONObject cmdJSON = bodyJSON.optJSONObject("cmd"); // optional
        if (cmdJSON != null) {
            decodeSyncCommand(syncMessage, cmdJSON);
        }

        return syncMessage;
    }

    /**
     * Copies each cmd key that is present onto the message and leaves the others untouched; "st"
     * here is a command status, separate from the header's ss.
     */
    private void decodeSyncCommand(SyncMessage syncMessage, JSONObject commandJSON) throws JSONException {
        if (commandJSON.has("type"))
            syncMessage.setType(commandJSON.getString("type"));
        if (commandJSON.has("ns"))
            syncMessage.setNamespace(commandJSON.getString("ns"));
        if (commandJSON.has("name"))
            syncMessage.setName(commandJSON.getString("name"));
        if (commandJSON.has("param"))
            syncMessage.setParam(commandJSON.getString("param"));
        if (commandJSON.has("st"))
            syncMessage.setStatus(commandJSON.getString("st"));
    }

    /**
     * Fills a video status target from a vstatus-shaped object; du and po are read as longs, vol
     * and caps as ints.
     */
    private void decodeVideoStatus(ISyncVideoStatus videoStatus, JSONObject vstatusJSON) throws JSONException {
        if (vstatusJSON.has("id"))
            videoStatus.setGUID(vstatusJSON.getString("id"));
        if (vstatusJSON.has("st"))
            videoStatus.setVideoStatus(vstatusJSON.getString("st"));
        if (vstatusJSON.has("du"))
            videoStatus.setVideoDuration(vstatusJSON.getLong("du"));
        if (vstatusJSON.has("po"))
            videoStatus.setVideoPosition(vstatusJSON.getLong("po"));
        // A vol explicitly set to JSON null is skipped in the same way as a missing vol, so the
        // volume setter only receives real values.
        if (vstatusJSON.has("vol") && !vstatusJSON.isNull("vol")) // optional
            videoStatus.setVolumeLevel(vstatusJSON.getInt("vol"));

        if (vstatusJSON.has("tr")) {
            // The same tr object feeds both the text track status and the audio track status;
            // optJSONObject gives null if tr is not an object.
            Logger.i(LOG_TAG, "Decoding video tracks\n " + vstatusJSON.optJSONObject("tr"));
            videoStatus.setClosedCaptions(new SyncTextTrackStatus(vstatusJSON.optJSONObject("tr")));
            videoStatus.setAudioTracks(new SyncAudioTrackStatus(vstatusJSON.optJSONObject("tr")));
        }
        if (vstatusJSON.has("caps")) {
            videoStatus.setCapabilities(vstatusJSON.getInt("caps"));
        }
        if (vstatusJSON.has("islive")) {
            videoStatus.setIsLive(vstatusJSON.getBoolean("islive"));
        }

    }

    /**
     * Reads only title, subtitle, imgurl, desc and isdvrsupported; other keys that encode writes,
     * such as cuepoints or drmtype, are ignored here.
     */
    private void decodeExtendedVideoInfo(ISyncVideoInfo videoInfoExt, JSONObject vInfoJSON) throws JSONException, NullPointerException {
        if (vInfoJSON.has("title")) {
            videoInfoExt.setTitle(vInfoJSON.getString("title"));
        }
        if (vInfoJSON.has("subtitle")) {
            videoInfoExt.setSubTitle(vInfoJSON.getString("subtitle"));
        }
        if (vInfoJSON.has("imgurl")) {
            videoInfoExt.setImageURL(vInfoJSON.getString("imgurl"));
        }
        if (vInfoJSON.has("desc")) {
            videoInfoExt.setVideoDescription(vInfoJSON.getString("desc"));
        }
        if (vInfoJSON.has("isdvrsupported")) {
            // optBoolean falls back to false when the value cannot be read as a boolean, e.g. a
            // number.
            videoInfoExt.setIsDVRSupported(vInfoJSON.optBoolean("isdvrsupported", false));
        }
    }

    /**
     * Ad keys follow the vstatus naming: st is the status, du the duration and po the position as
     * longs, and qu the quartile as an int.
     */
    private void decodeAdStatus(ISyncAdStatus adStatus, JSONObject adStatusJSON) throws JSONException {
        if (adStatusJSON.has("id")) {
            adStatus.setAdID(adStatusJSON.getString("id"));
        }
        if (adStatusJSON.has("st")) {
            adStatus.setAdStatus(adStatusJSON.getString("st"));
        }
        if (adStatusJSON.has("du")) {
            adStatus.setAdDuration(adStatusJSON.getLong("du"));
        }
        if (adStatusJSON.has("po")) {
            adStatus.setAdPosition(adStatusJSON.getLong("po"));
        }
        if (adStatusJSON.has("qu")) {
            adStatus.setAdQuartile(adStatusJSON.getInt("qu"));
        }
    }

    // Video Status Messages

    private SyncMessage decodeVideoStart(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoPlay(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoPause(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoStop(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoMute(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoUnMute(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoVolumeUp(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoVolumeDown(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoExit(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoSeek(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeVideoCC(JSONObject bodyJSON) {
        return null;
    }

    private SyncMessage decodeAppletLaunch(JSONObject bodyJSON) {
        return null;
    }

    /**
     * einfo.data must be a JSON object, because getJSONObject throws JSONException for any other
     * value, such as a string.
     */
    private SyncMessage decodeEvent(JSONObject bodyJSON) throws JSONException {
        Logger.d(LOG_TAG, "Decode event from " + bodyJSON);
        SyncMessageEvent syncMessage = new SyncMessageEvent();
        if (bodyJSON.has("cmd")) { // optional
            decodeSyncCommand(syncMessage, bodyJSON.getJSONObject("cmd"));
        }
        if (bodyJSON.has("einfo")) {
            JSONObject einfoJSON = bodyJSON.getJSONObject("einfo");
            if (einfoJSON.has("type"))
                syncMessage.setEventName(einfoJSON.getString("type"));
            if (einfoJSON.has("data"))
                syncMessage.setEventData(einfoJSON.getJSONObject("data"));
        }
        return syncMessage;
    }
}
