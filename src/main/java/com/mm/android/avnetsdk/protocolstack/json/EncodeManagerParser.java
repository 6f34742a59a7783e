/*
 * Converts encode settings among three forms: the binary ClassEncodeOption, which holds only
 * format 0 of the main and extra streams; the Encode entity; and the JSON
 * MainFormat/ExtraFormat/SnapFormat table. Binary values pass through toOption and encodeMode,
 * which map compression indexes to names and back, and through ResolutionTransform, which maps a
 * size index to width and height and back. The JSON writers merge into existing objects key by
 * key, so fields the entity does not model survive a read-modify-write of the device's reply;
 * jsonToEncode reads the same keys back.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encode settings between the binary block (ClassEncodeOption: format [0] of the main and extra
 * stream), the JSON table (MainFormat/ExtraFormat/SnapFormat, keys as CM_GetConfigEncodeResponse
 * reads them; the F5 "Encode" config uses the same table) and the Encode entity.
 */
public class EncodeManagerParser {
    /**
     * Upper bound of the compression index: indexes outside 0..7 and names that match no lower
     * index both map to it.
     */
    private static final int ENCODE_H264 = 7;

    /**
     * Produces one Encode per block, in array order, all using the same videoStd.
     */
    public static List<Encode> binaryToEncodeList(ClassEncodeOption[] options, int videoStd) {
        List<Encode> list = new ArrayList<Encode>();
        for (ClassEncodeOption o : options) {
            list.add(binaryToEncode(o, videoStd));
        }
        return list;
    }

    /** videoStd 0 = PAL, 1 = NTSC (sizes of the resolution index). */
    public static Encode binaryToEncode(ClassEncodeOption o, int videoStd) {
        Encode e = new Encode();
        // Only index 0 of the main and extra formats is filled; the snap formats keep what a new
        // Encode holds.
        e.mainFormat[0] = toOption(o.mainVideoEnable, o.mainAudioEnable, o.mainEncodeMode, o.mainImageSize,
                o.mainFrames, o.mainBitRateControl, o.mainQuality, o.mainIFrameInterval, o.mainBitRate, videoStd);
        e.extraFormat[0] = toOption(o.VideoEnable, o.AudioEnable, o.EncodeMode, o.ImageSize, o.Frames,
                o.BitRateControl, o.Quality, o.IFrameInterval, o.BitRate, videoStd);
        return e;
    }

    private static EncodeOption toOption(byte video, byte audio, int mode, byte size, byte frames, byte control,
            byte quality, int gop, int bitRate, int videoStd) {
        EncodeOption opt = new EncodeOption();
        opt.VideoEnable = video == 1;
        opt.AudioEnable = audio == 1;
        // A mode of -1 or 9 is clamped to 7 before the name lookup.
        opt.VideoCompression = LocalConfigCapUtil.getEncodeModeStr(mode >= 0 && mode <= ENCODE_H264 ? mode : ENCODE_H264,
                null);
        // The mask undoes byte sign extension, so a stored byte of 0x90 looks up index 144 rather
        // than -112.
        int[] wh = ResolutionTransform.size(size & 0xFF, videoStd);
        opt.VideoWidth = wh[0];
        opt.VideoHeight = wh[1];
        opt.VideoFPS = frames;
        // Only 1 means VBR; encodeToBinary maps back by an exact "VBR" match, so any other string
        // writes 0.
        opt.VideoBitRateControl = control == 1 ? "VBR" : "CBR";
        opt.VideoQuality = quality;
        opt.VideoGOP = gop;
        opt.VideoBitRate = bitRate;
        return opt;
    }

    /**
     * Returns the index whose getEncodeModeStr name equals the string, searching 0..6 in order;
     * null, an "H.264" prefix or no match gives 7.
     */
    private static int encodeMode(String compression) {
        if (compression == null || compression.startsWith("H.264")) {
            return ENCODE_H264;
        }
        for (int i = 0; i < ENCODE_H264; i++) {
            if (compression.equals(LocalConfigCapUtil.getEncodeModeStr(i, null))) {
                return i;
            }
        }
        return ENCODE_H264;
    }

    public static ClassEncodeOption encodeToBinary(Encode encode) {
        ClassEncodeOption o = new ClassEncodeOption();
        // A null Encode or a null format leaves the block's fields as a new ClassEncodeOption
        // holds them.
        EncodeOption m = encode == null ? null : encode.mainFormat[0];
        if (m != null) {
            o.mainVideoEnable = (byte) (m.VideoEnable ? 1 : 0);
            o.mainAudioEnable = (byte) (m.AudioEnable ? 1 : 0);
            o.mainEncodeMode = encodeMode(m.VideoCompression);
            // Resolution goes back through ResolutionTransform.index using width and height only;
            // no video standard is involved on this side.
            o.mainImageSize = ResolutionTransform.index(m.VideoWidth, m.VideoHeight);
            // Narrowing casts keep the low byte, so an FPS of 300 is stored as 44.
            o.mainFrames = (byte) m.VideoFPS;
            o.mainBitRateControl = (byte) ("VBR".equals(m.VideoBitRateControl) ? 1 : 0);
            o.mainQuality = (byte) m.VideoQuality;
            o.mainIFrameInterval = m.VideoGOP;
            o.mainBitRate = m.VideoBitRate;
        }
        EncodeOption x = encode == null ? null : encode.extraFormat[0];
        if (x != null) {
            o.VideoEnable = (byte) (x.VideoEnable ? 1 : 0);
            o.AudioEnable = (byte) (x.AudioEnable ? 1 : 0);
            o.EncodeMode = encodeMode(x.VideoCompression);
            o.ImageSize = ResolutionTransform.index(x.VideoWidth, x.VideoHeight);
            o.Frames = (byte) x.VideoFPS;
            o.BitRateControl = (byte) ("VBR".equals(x.VideoBitRateControl) ? 1 : 0);
            o.Quality = (byte) x.VideoQuality;
            o.IFrameInterval = x.VideoGOP;
            o.BitRate = x.VideoBitRate;
        }
        return o;
    }

    /** One table per Encode, a null Encode as JSON null. */
    public static JSONArray encodeToJSONArray(List list) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; list != null && i < list.size(); i++) {
            Encode e = (Encode) list.get(i);
            array.put(e == null ? JSONObject.NULL : encodeToJson(e, new JSONObject()));
        }
        return array;
    }

    /**
     * Merges the entity into the device's F5 reply {"Encode": table or [table]}: each set format
     * overwrites the keys it models and keeps the others.
     */
    public static void encodeToF5Json(Encode encode, JSONObject json) throws JSONException {
        // The reply's shape decides the target. An object, or an array whose first element is an
        // object, is edited in place, so json itself becomes the merged body. Anything else,
        // including a missing key, is replaced by a new single table.
        Object node = json.opt("Encode");
        JSONObject table;
        if (node instanceof JSONArray && ((JSONArray) node).optJSONObject(0) != null) {
            table = ((JSONArray) node).getJSONObject(0);
        } else if (node instanceof JSONObject) {
            table = (JSONObject) node;
        } else {
            table = new JSONObject();
            json.put("Encode", table);
        }
        encodeToJson(encode, table);
    }

    private static JSONObject encodeToJson(Encode e, JSONObject table) throws JSONException {
        putFormats(table, "MainFormat", e.mainFormat);
        putFormats(table, "ExtraFormat", e.extraFormat);
        putFormats(table, "SnapFormat", e.snapFormat);
        return table;
    }

    private static void putFormats(JSONObject table, String key, EncodeOption[] options) throws JSONException {
        // An existing array is reused so that entries at indexes the entity leaves null keep the
        // device's values.
        JSONArray array = table.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            table.put(key, array);
        }
        for (int i = 0; i < options.length; i++) {
            if (options[i] == null) {
                continue;
            }
            JSONObject f = array.optJSONObject(i);
            if (f == null) {
                f = new JSONObject();
                // org.json pads with nulls when i is past the end, so setting index 2 of a
                // one-element array leaves index 1 null.
                array.put(i, f);
            }
            EncodeOption o = options[i];
            f.put("AudioEnable", o.AudioEnable);
            f.put("VideoEnable", o.VideoEnable);
            // Existing Audio and Video objects are reused so their unmodelled keys survive; null
            // string fields remove their key instead.
            JSONObject audio = f.optJSONObject("Audio");
            if (audio == null) {
                f.put("Audio", audio = new JSONObject());
            }
            audio.put("Bitrate", o.AudioBitRate).put("Compression", o.AudioCompression)
                    .put("Frequency", o.AudioFrequency).put("Depth", o.AudioDepth)
                    .put("PacketPeriod", o.AudioPacketPeriod).put("Mode", o.AudioMode).put("Pack", o.AudioPack);
            JSONObject video = f.optJSONObject("Video");
            if (video == null) {
                f.put("Video", video = new JSONObject());
            }
            video.put("Compression", o.VideoCompression).put("Width", o.VideoWidth).put("Height", o.VideoHeight)
                    .put("CustomResolutionName", o.VideoCustomResolutionName)
                    .put("BitRateControl", o.VideoBitRateControl).put("BitRate", o.VideoBitRate)
                    .put("Size", o.VideoSize).put("FPS", o.VideoFPS).put("GOP", o.VideoGOP)
                    .put("QualityRange", o.VideoQualityRange).put("Quality", o.VideoQuality)
                    .put("Pack", o.VideoPack).put("Profile", o.VideoProfile);
        }
    }

    /** A JSON table into an Encode (the inverse of the table encodeToJSONArray writes). */
    public static Encode jsonToEncode(JSONObject table) throws JSONException {
        Encode e = new Encode();
        readFormats(table.optJSONArray("MainFormat"), e.mainFormat);
        readFormats(table.optJSONArray("ExtraFormat"), e.extraFormat);
        readFormats(table.optJSONArray("SnapFormat"), e.snapFormat);
        return e;
    }

    /**
     * Stops at the shorter of the JSON array and out; a non-object entry leaves out[i] untouched,
     * and a missing Audio or Video object leaves those fields at their defaults.
     */
    private static void readFormats(JSONArray array, EncodeOption[] out) {
        for (int i = 0; array != null && i < array.length() && i < out.length; i++) {
            JSONObject f = array.optJSONObject(i);
            if (f == null) {
                continue;
            }
            EncodeOption o = new EncodeOption();
            // Missing keys read as false or 0, while strings default to null so that an absent key
            // can be told apart from an empty value.
            o.AudioEnable = f.optBoolean("AudioEnable");
            o.VideoEnable = f.optBoolean("VideoEnable");
            JSONObject audio = f.optJSONObject("Audio");
            if (audio != null) {
                o.AudioBitRate = audio.optInt("Bitrate");
                o.AudioCompression = audio.optString("Compression", null);
                o.AudioFrequency = audio.optInt("Frequency");
                o.AudioDepth = audio.optInt("Depth");
                o.AudioPacketPeriod = audio.optInt("PacketPeriod");
                o.AudioMode = audio.optInt("Mode");
                o.AudioPack = audio.optString("Pack", null);
            }
            JSONObject video = f.optJSONObject("Video");
            if (video != null) {
                o.VideoCompression = video.optString("Compression", null);
                o.VideoWidth = video.optInt("Width");
                o.VideoHeight = video.optInt("Height");
                o.VideoCustomResolutionName = video.optString("CustomResolutionName", null);
                o.VideoBitRateControl = video.optString("BitRateControl", null);
                o.VideoBitRate = video.optInt("BitRate");
                o.VideoSize = video.optInt("Size");
                o.VideoFPS = video.optInt("FPS");
                o.VideoGOP = video.optInt("GOP");
                o.VideoQualityRange = video.optInt("QualityRange");
                o.VideoQuality = video.optInt("Quality");
                o.VideoPack = video.optString("Pack", null);
                o.VideoProfile = video.optString("Profile", null);
            }
            out[i] = o;
        }
    }
}
