/*
 * Builds and reads the JSON blocks exchanged with devices. Each add method copies one object's
 * fields into a new nested object, attaches it under a fixed key ("vstatus", "adstatus", "vinfo"
 * or "vinfoext") of the caller's top-level message, and returns that same message, or null if any
 * step throws. Each parse method starts from a default-constructed object, copies only the keys
 * that are present, and returns null if any read or conversion throws. An absent block gives the
 * default object, not null.
 */
package tv.belsario.repackaged;

import android.util.Log;

import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.Logger;

public class JsonStatusParser {
    public static final String TAG = "wc";

    /* Common interface for parsing JSON from devices */

    public static JSONObject addVideoStatus(JSONObject jsonMsgTop, DeviceVideoStatus status) {
        // The nested object is attached to jsonMsgTop only after all its fields are set, so an
        // exception in an earlier put leaves the caller's message unchanged and the method returns
        // null.
        JSONObject jsonVStatus = new JSONObject();

        try {

            jsonVStatus.put("id", status.guid);
            // A null status.status throws NullPointerException here; the catch turns that into a
            // null result.
            jsonVStatus.put("st", status.status.toString());
            jsonVStatus.put("du", status.duration);
            jsonVStatus.put("po", status.position);
            jsonVStatus.put("vol", status.width);
            jsonVStatus.put("caps", status.flags);

            jsonMsgTop.put("vstatus", jsonVStatus); // insert into msg


        } catch (Exception e) {
            return null;
        }

        return jsonMsgTop;
    }

    public static JSONObject addAdStatus(JSONObject jsonMsgTop, PlaybackInfo adStatus) {
        JSONObject jsonAdStatus = new JSONObject();

        try {

            jsonAdStatus.put("id", adStatus.guid);
            jsonAdStatus.put("st", adStatus.status.toString());
            jsonAdStatus.put("du", adStatus.duration);
            jsonAdStatus.put("po", adStatus.position);
            jsonAdStatus.put("qu", adStatus.quality);

            jsonMsgTop.put("adstatus", jsonAdStatus); // insert into msg


        } catch (Exception e) {
            return null;
        }

        return jsonMsgTop;
    }

    public static JSONObject addVideoInfo(JSONObject jsonMsgTop, VideoInfo info) {
        JSONObject jsonVinfo = new JSONObject();

        try {

            jsonVinfo.put("id", info.getId());
            // If getStreamInfo() returns null, this line throws and the whole call returns null
            // instead of a message without "url".
            jsonVinfo.put("url", info.getStreamInfo().getVideoURL());
            jsonVinfo.put("islive", info.isLive());

            jsonMsgTop.put("vinfo", jsonVinfo); // insert into msg


        } catch (Exception e) {
            return null;
        }

        return jsonMsgTop;
    }

    public static JSONObject addVideoInfoExt(JSONObject jsonMsgTop, VideoInfo info) {
        JSONObject jsonVinfoExt = new JSONObject();

        try {

            jsonVinfoExt.put("title", info.getTitle());
            // Title, description, image and cue points are required in the sense that a null
            // getDetails() throws and yields null. The stream info fields below are optional.
            jsonVinfoExt.put("desc", info.getDetails().getDescription());
            jsonVinfoExt.put("imgurl", info.getImageUrl());
            jsonVinfoExt.put("cuepoints", info.getCuePoints());

            VideoStreamInfo protocolData = info.getStreamInfo();
            // Without stream info, the four protocol and DRM keys are left out, but "vinfoext" is
            // still attached.
            if (protocolData != null) {
                jsonVinfoExt.put("protocoltype", protocolData.getScreenProtocol().getValue());
                jsonVinfoExt.put("drmtype", protocolData.getDRM().getValue());
                jsonVinfoExt.put("drmlicenseurl", protocolData.getDrmLicenseURL());
                jsonVinfoExt.put("drmcustomdata", protocolData.getDrmCustomData());
            }

            jsonMsgTop.put("vinfoext", jsonVinfoExt); // insert into msg


        } catch (Exception e) {
            return null;
        }

        return jsonMsgTop;
    }

    public static DeviceVideoStatus parseVideoStatus(JSONObject jsonMsgTop) {

        // An absent "vstatus" gives a default DeviceVideoStatus, not null. Null means the block could
        // not be parsed.
        DeviceVideoStatus status = new DeviceVideoStatus();

        try {

            if (jsonMsgTop.has("vstatus")) {

                // getJSONObject throws when "vstatus" holds something other than an object, so
                // such a message parses to null rather than to a default status.
                JSONObject jsonVStatus = jsonMsgTop.getJSONObject("vstatus");

                if (jsonVStatus.has("id")) {
                    status.guid = jsonVStatus.getString("id");
                }

                if (jsonVStatus.has("du")) {
                    // getInt accepts a number or a numeric string. Any other value throws, and the
                    // method returns null.
                    status.duration = jsonVStatus.getInt("du");
                }
                if (jsonVStatus.has("po")) {
                    status.position = jsonVStatus.getInt("po");
                }
                if (jsonVStatus.has("st")) {
                    // Upper-casing lets a lower-case state such as "paused" match an upper-case
                    // enum constant name. A name with no matching constant makes valueOf throw
                    // IllegalArgumentException, so the result is null.
                    String state = jsonVStatus.getString("st").toUpperCase();
                    status.status = PlaybackState.valueOf(state);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return status;
    }

    public static PlaybackInfo parseAdStatus(JSONObject jsonMsgTop) {

        // Uses the same rules as parseVideoStatus, plus quality and the two optional companion
        // fields.
        PlaybackInfo adStatus = new PlaybackInfo();

        try {

            if (jsonMsgTop.has("adstatus")) {

                JSONObject jsonAdStatus = jsonMsgTop.getJSONObject("adstatus");

                if (jsonAdStatus.has("id")) {
                    adStatus.guid = jsonAdStatus.getString("id");
                }

                if (jsonAdStatus.has("du")) {
                    adStatus.duration = jsonAdStatus.getInt("du");
                }
                if (jsonAdStatus.has("po")) {
                    adStatus.position = jsonAdStatus.getInt("po");
                }
                if (jsonAdStatus.has("qu")) {
                    adStatus.quality = jsonAdStatus.getInt("qu");
                }
                if (jsonAdStatus.has("ad_companion_image_url")) {
                    adStatus.companionImageUrl = jsonAdStatus.getString("ad_companion_image_url");
                }
                if (jsonAdStatus.has("ad_companion_click_url")) {
                    // The companion click URL is stored in the label field.
                    adStatus.label = jsonAdStatus.getString("ad_companion_click_url");
                }
                if (jsonAdStatus.has("st")) {
                    String state = jsonAdStatus.getString("st").toUpperCase();
                    adStatus.status = PlaybackState.valueOf(state);
                }

                // Logged only when an "adstatus" block was present and fully parsed.
                Logger.v(TAG, "AdStatus = " + adStatus.toString());
            }
        } catch (Exception e) {
            return null;
        }

        return adStatus;
    }

    public static VideoInfo parseVideoInfo(JSONObject jsonMsgTop) {

        VideoInfo info = new VideoInfo();

        try {

            if (jsonMsgTop.has("vinfo")) {

                JSONObject jsonVinfo = jsonMsgTop.getJSONObject("vinfo");

                if (jsonVinfo.has("id")) {
                    info.setId(jsonVinfo.getString("id"));
                }

                if (jsonVinfo.has("url")) {
                    // This writes into the stream info object that a fresh VideoInfo already
                    // holds. If that object is null, the call throws and returns null.
                    info.getStreamInfo().setVideoURL(jsonVinfo.getString("url"));
                }
                if (jsonVinfo.has("islive")) {
                    info.setLive(jsonVinfo.getBoolean("islive"));
                }
            }
        } catch (Exception e) {
            return null;
        }

        // Logged even when no "vinfo" block was present, in which case it shows the default
        // object.
        Log.i(TAG, info.toString());
        return info;
    }

    public static CardStatus parseCastStatus(JSONObject jsonMsgTop) {

        CardStatus status = new CardStatus();

        try {

            if (jsonMsgTop.has("cstatus")) {

                JSONObject jsonCStatus = jsonMsgTop.getJSONObject("cstatus");

                // Unlike the other parsers, "id" is read without a has() check, so a "cstatus"
                // block lacking "id" throws and returns null.
                status.cardId = jsonCStatus.getString("id");

            }
        } catch (Exception e) {
            return null;
        }

        Log.i(TAG, status.toString());
        return status;
    }

}
