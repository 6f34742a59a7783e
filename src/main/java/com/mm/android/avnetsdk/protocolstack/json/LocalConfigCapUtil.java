/*
 * Turns device capability bit masks into codec and resolution name lists, and works out bitrate
 * ranges and frame-rate ceilings for configuring a channel's streams. Bit j of a codec mask
 * selects ECNAME[j], and bit k of a resolution mask selects RSNAME[k]; the index k is also the
 * resolution number passed to ResolutionTransform.GetFenbianLv. The bitrate range scales fixed
 * per-CIF-frame size bounds by that value and rounds the result. Frame ceilings come either from a
 * group budget of summed GetFenbianLv value times frames per second over the channels that share a
 * group, or from per-resolution caps in capture tables. All methods are static and keep no state
 * between calls.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalConfigCapUtil
{
  /**
   * Index order matters: getBaseEncode maps bit j of a mask to entry j, and getEncodeModeStr
   * replaces entry 7 with a profile-specific H.264 name.
   */
  private static final String[] ECNAME = { "MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPG", "FCC-MPEG4", "H.264" };
  /**
   * One frame per GOP is weighted as this many P-frames, so a GOP of gop frames counts as gop + 2
   * P-frame units in GetImageBitRate.
   */
  private static final int IFRAME_PFRAME_QUOTIENT = 3;
  /**
   * Upper and lower per-CIF P-frame size bounds, used for the maximum and minimum bitrate.
   */
  private static final int MAX_CIF_PFRAME_SIZE = 40;
  private static final int MIN_CIF_PFRAME_SIZE = 7;
  /**
   * Index order is shared with callers: mask bit k, map key k and the resolution number given to
   * GetFenbianLv all mean RSNAME[k].
   */
  private static final String[] RSNAME = { "D1", "HD1", "2CIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "SVGA", "XVGA", "WXGA", "SXGA", "WSXGA", "UXGA", "WUXGA", "LFT", "720P", "1080P", "1_3M", "2M", "5M", "3M", "5_0M", "1_2M", "1408*1024", "8M", "5_1M(2560*1920)", "960H", "960*720" };

  // Below version 5 the frame rate is an index that depends on the video standard
  private static int GetFramePerSec(int frameIndex, int version, int videoStandard)
  {
    if (version >= 5)
      return frameIndex;
    // Worked mapping: for standard 0, indexes 0..5 give 1, 2, 3, 6, 12, 25; for standard 1,
    // indexes 0..6 give 1, 2, 4, 7, 15, 20, 30. Any other index, and any other standard, gives 1.
    if (videoStandard == 0)
    {
      switch (frameIndex)
      {
      case 0:
      case 1:
      case 2:
        return frameIndex + 1;
      case 3:
        return 6;
      case 4:
        return 12;
      case 5:
        return 25;
      default:
        return 1;
      }
    }
    if (videoStandard == 1)
    {
      switch (frameIndex)
      {
      case 0:
      case 1:
        return frameIndex + 1;
      case 2:
        return 4;
      case 3:
        return 7;
      case 4:
        return 15;
      case 5:
        return 20;
      case 6:
        return 30;
      default:
        return 1;
      }
    }
    return 1;
  }

  /**
   * Returns {minimum, maximum} bitrate for the given resolution and frame rate; the encode mode
   * changes only the minimum.
   */
  public static int[] GetImageBitRate(int resolution, int frameRate, int quality, int videoStandard, String encodeMode, boolean fixedGop)
  {
    if (quality < 1)
      quality = 1;
    int[] bitRates = new int[2];
    int gop;
    // A variable GOP is twice the frame rate, so 25 fps gives 50, but anything above 149 falls
    // back to 50.
    if (!fixedGop)
    {
      gop = frameRate * 2;
      if (gop > 149)
        gop = 50;
    }
    else
    {
      gop = 50;
    }
    // Example with gop 50 and 25 fps: (50 + 2) * 25 * 7 = 9100; "H.264H" scales this to 6500 and
    // "MJPG" triples it to 27300.
    int minSize = (gop + IFRAME_PFRAME_QUOTIENT - 1) * frameRate * MIN_CIF_PFRAME_SIZE;
    if (encodeMode != null)
    {
      if (encodeMode.equals("H.264H"))
        minSize = minSize * 5 / 7;
      else if (encodeMode.equals("MJPG"))
        minSize = (gop + IFRAME_PFRAME_QUOTIENT - 1) * frameRate * MIN_CIF_PFRAME_SIZE * 3;
    }
    long area = ResolutionTransform.GetFenbianLv(resolution, videoStandard);
    // 101376 is the CIF frame area (352 x 288)
    long minRate = minSize * area / gop / 101376L;
    bitRates[0] = (int)minRate;
    // Rounds to a multiple of a quarter of the highest power of two: 182 has top bit 7, so the
    // step is 32 and the result is 192. Values below 4 are kept, because their step would be 0 and
    // Round_x would divide by zero.
    if (minRate >= 4L)
      bitRates[0] = Round_x((int)minRate, (1 << log2i((int)minRate)) / 4);
    // Same formula as the minimum but with 40 per frame and no encode-mode factor: CIF at 25 fps
    // gives 52 * 25 * 40 / 50 = 1040, which rounds with step 256 to 1024.
    long maxRate = area * ((gop + IFRAME_PFRAME_QUOTIENT - 1) * frameRate * MAX_CIF_PFRAME_SIZE) / gop / 101376L;
    bitRates[1] = (int)maxRate;
    if (maxRate >= 4L)
      bitRates[1] = Round_x((int)maxRate, (1 << log2i((int)maxRate)) / 4);
    return bitRates;
  }

  /**
   * Example: mask 0x81 gives ["MPEG4", "H.264"]; bits above 7 are ignored.
   */
  public static List getBaseEncode(int encodeMask)
  {
    ArrayList encodeList = new ArrayList();
    int count = ECNAME.length;
    for (int j = 0; j < count; j++)
      if ((encodeMask & 1 << j) != 0)
        encodeList.add(ECNAME[j]);
    return encodeList;
  }

  private static String getEncodeModeEx(String profile)
  {
    // A null profile maps to plain "H.264", but an unrecognised non-null profile leaves the result
    // null.
    String mode = null;
    if (profile == null)
      mode = "H.264";
    else if (profile.equals("Baseline"))
      mode = "H.264B";
    else if (profile.equals("Main"))
      mode = "H.264";
    else if (profile.equals("Extended"))
      mode = "H.264E";
    else if (profile.equals("High"))
      mode = "H.264H";
    return mode;
  }

  public static String getEncodeModeStr(int encodeIndex, String profile)
  {
    // encodeIndex must be in 0..7, or the array lookup throws; only index 7 looks at the profile.
    String mode = ECNAME[encodeIndex];
    if (encodeIndex == 7)
      mode = getEncodeModeEx(profile);
    return mode;
  }

  public static List getMainResolutionType(int resolutionMask, String deviceType, HashMap resolutionMap)
  {
    ArrayList resolutionList = new ArrayList();
    // deviceType must not be null. For these devices a given map's keys, not the mask, decide
    // which names are offered.
    if (((deviceType.equals("DH_DVR_N51")) || (deviceType.equals("DH_DVR_N5"))) && (resolutionMap != null))
    {
      // containsKey boxes i to an Integer, so the map's keys must be Integer resolution indexes
      // for any name to match.
      for (int i = 0; i < RSNAME.length; i++)
        if (resolutionMap.containsKey(i))
          resolutionList.add(RSNAME[i]);
      return resolutionList;
    }
    // Mask bits beyond the 30 RSNAME entries are ignored.
    for (int j = 0; j < RSNAME.length; j++)
      if ((resolutionMask & 1 << j) != 0)
        resolutionList.add(RSNAME[j]);
    return resolutionList;
  }

  /**
   * Returns the highest frame rate the chosen stream of a channel may use. capMode 0 and 1 use the
   * group's remaining total capacity, 2 uses main-stream load minus other sub-stream load, 4 uses
   * the capture table, and any other mode returns 25. channelsPerGroup must be non-zero.
   */
  public static int getMaxFrame(int totalCapacity, int channelsPerGroup, int videoStandard, int version, String deviceType, int capMode, int channel, ClassEncodeOption[] options, boolean isExtraStream, ClassPrevideoCapture[] captures)
  {
    byte imageSize;
    // imageSize is the resolution of the stream being configured, which is the divisor of the
    // remaining budget below.
    if (isExtraStream)
      imageSize = options[channel].ImageSize;
    else
      imageSize = options[channel].mainImageSize;
    int count = options.length;
    int maxFrame = 25;
    switch (capMode)
    {
    case 0:
    case 1:
    {
      int group = channel / channelsPerGroup;
      // Every group is visited, but only the channel's own group is counted, and groups past count
      // / channelsPerGroup are never reached.
      for (int g = 0; g < count / channelsPerGroup; g++)
      {
        if (g == group)
        {
          int used = 0;
          for (int k = 0; k < channelsPerGroup; k++)
          {
            byte mainImageSize = options[(g * channelsPerGroup + k)].mainImageSize;
            byte mainFrames = options[(g * channelsPerGroup + k)].mainFrames;
            byte subImageSize = options[(g * channelsPerGroup + k)].ImageSize;
            byte subFrames = options[(g * channelsPerGroup + k)].Frames;
            // For the extra stream, each channel's main-stream load counts, plus the sub-stream
            // load of other channels with VideoEnable set. The main-stream branch mirrors this
            // with the two streams swapped, so the channel's own configured stream is never
            // charged.
            if (isExtraStream)
            {
              used += ResolutionTransform.GetFenbianLv(mainImageSize, videoStandard) * GetFramePerSec(mainFrames, version, videoStandard);
              if ((options[(g * channelsPerGroup + k)].VideoEnable == 1) && (g * channelsPerGroup + k != channel))
                used += GetFramePerSec(subFrames, version, videoStandard) * ResolutionTransform.GetFenbianLv(subImageSize, videoStandard);
            }
            else
            {
              used += ResolutionTransform.GetFenbianLv(subImageSize, videoStandard) * GetFramePerSec(subFrames, version, videoStandard);
              if ((options[(g * channelsPerGroup + k)].mainVideoEnable == 1) && (g * channelsPerGroup + k != channel))
                used += ResolutionTransform.GetFenbianLv(mainImageSize, videoStandard) * GetFramePerSec(mainFrames, version, videoStandard);
            }
          }
          // Remaining budget divided by this stream's per-frame load gives frames, capped at 25,
          // or at 30 for standard 1. A budget that is already overdrawn yields zero or a negative
          // value, which is returned as is.
          int frames = (totalCapacity - used) / ResolutionTransform.GetFenbianLv(imageSize, videoStandard);
          maxFrame = 25;
          if (videoStandard == 1)
            maxFrame = 30;
          if (frames <= maxFrame)
            maxFrame = frames;
        }
      }
      break;
    }
    case 2:
    {
      // The budget here is the group's summed main-stream load, including this channel, minus the
      // sub-stream load of the other channels.
      int group = channel / channelsPerGroup;
      int mainUsed = 0;
      maxFrame = 25;
      int subUsed = 0;
      for (int g = 0; g < count / channelsPerGroup; g++)
      {
        if (g == group)
        {
          for (int k = 0; k < channelsPerGroup; k++)
          {
            byte mainImageSize = options[(g * channelsPerGroup + k)].mainImageSize;
            int mainFps = GetFramePerSec(options[(g * channelsPerGroup + k)].mainFrames, version, videoStandard);
            mainUsed += ResolutionTransform.GetFenbianLv(mainImageSize, videoStandard) * mainFps;
            if (g * channelsPerGroup + k != channel)
            {
              byte subImageSize = options[(g * channelsPerGroup + k)].ImageSize;
              int subFps = GetFramePerSec(options[(g * channelsPerGroup + k)].Frames, version, videoStandard);
              subUsed += ResolutionTransform.GetFenbianLv(subImageSize, videoStandard) * subFps;
            }
          }
          int frames = (mainUsed - subUsed) / ResolutionTransform.GetFenbianLv(imageSize, videoStandard);
          maxFrame = 25;
          if (videoStandard == 1)
            maxFrame = 30;
          if (frames <= maxFrame)
            maxFrame = frames;
        }
      }
      break;
    }
    case 4:
      // The last capture entry whose iCifCaps equals imageSize supplies the result. No match gives
      // 0, standard 0 is capped at 25, and a null or empty table keeps 25.
      if ((captures != null) && (captures.length > 0))
      {
        maxFrame = 0;
        for (int k = 0; k < captures.length; k++)
          if (captures[k].iCifCaps == imageSize)
            maxFrame = captures[k].iFrameCaps;
        if ((videoStandard == 0) && (maxFrame > 25))
          maxFrame = 25;
      }
      break;
    default:
      break;
    }
    return maxFrame;
  }

  /**
   * Main-stream ceilings for N5/N51 devices come from frameMap keyed by resolution. DHIPC devices
   * use the capture table, for the main or the sub resolution. Everything else, including a
   * missing map entry, gets 25.
   */
  public static int getSpecialMaxFrame(String deviceType, int channelCount, ClassPrevideoCapture[] captures, int videoStandard, int subResolution, int frameLimit, int resolution, boolean isMainStream, HashMap frameMap)
  {
    int maxFrame = 25;
    int captureFrame;
    if (isMainStream)
    {
      if ((deviceType.equals("DH_DVR_N51")) || (deviceType.equals("DH_DVR_N5")))
      {
        if ((frameMap != null) && (frameMap.containsKey(resolution)))
        {
          int frames = (Integer) frameMap.get(resolution);
          // The frameLimit cap applies only to N51 with 8 or 16 channels and a sub resolution
          // index from 0 to 2.
          if ((deviceType.equals("DH_DVR_N51")) && ((channelCount == 8) || (channelCount == 16)) && (subResolution >= 0) && (subResolution <= 2))
            maxFrame = frames <= frameLimit ? frames : frameLimit;
          else
            maxFrame = frames;
        }
        return maxFrame;
      }
      if ((!deviceType.equals("DHIPC")) || (captures == null) || (captures.length <= 0))
        return maxFrame;
      // Default 25 holds when no capture entry matches; if several match, the last one wins.
      captureFrame = 25;
      for (int k = 0; k < captures.length; k++)
        if (captures[k].iCifCaps == resolution)
          captureFrame = captures[k].iFrameCaps;
    }
    else
    {
      if ((!deviceType.equals("DHIPC")) || (captures == null) || (captures.length <= 0))
        return maxFrame;
      captureFrame = 25;
      for (int k = 0; k < captures.length; k++)
        if (captures[k].iCifCaps == subResolution)
          captureFrame = captures[k].iFrameCaps;
    }
    // Standard 0 caps the capture value at 25, while other standards return it uncapped, so 30
    // stays 30.
    if (videoStandard == 0)
    {
      if (captureFrame <= 25)
        maxFrame = captureFrame;
      return maxFrame;
    }
    return captureFrame;
  }

  /**
   * Lists sub-stream resolutions allowed for a main resolution. N5/N51 with a map use the map keys
   * alone; otherwise resolutionMasks[mainResolution] is read, so mainResolution must index that
   * array.
   */
  public static List getSubResolutionType(int[] resolutionMasks, int mainResolution, int capMode, int videoStandard, String deviceType, HashMap resolutionMap)
  {
    ArrayList resolutionList = new ArrayList();
    if (((deviceType.equals("DH_DVR_N51")) || (deviceType.equals("DH_DVR_N5"))) && (resolutionMap != null))
    {
      for (int j = 0; j < RSNAME.length; j++)
        if (resolutionMap.containsKey(j))
          resolutionList.add(RSNAME[j]);
      return resolutionList;
    }
    int mask = resolutionMasks[mainResolution];
    for (int k = 0; k < RSNAME.length; k++)
    {
      // A bit is kept only if it is set in the mask, and in capMode 2 with a map it also needs a
      // non-zero map entry. In capMode 3 or on DHIPC, its GetFenbianLv value must not exceed the
      // main resolution's, unless mainResolution lies past the RSNAME table.
      if (((mask & 1 << k) != 0)
          && ((capMode != 2) || (resolutionMap == null) || ((resolutionMap.containsKey(k)) && ((Integer) resolutionMap.get(k) != 0)))
          && (((capMode != 3) && (!deviceType.equals("DHIPC"))) || (mainResolution >= RSNAME.length) || (ResolutionTransform.GetFenbianLv(k, videoStandard) <= ResolutionTransform.GetFenbianLv(mainResolution, videoStandard))))
        resolutionList.add(RSNAME[k]);
    }
    return resolutionList;
  }

  // Index of the highest set bit
  private static int log2i(int value)
  {
    // Binary search on the top bit, shifting the value left as halves prove empty. For 182, the
    // top 16 bits and then the next 8 are clear, giving 15 then 7, and the remaining tests keep 7.
    // Both 0 and 1 return 0.
    int i = 31;
    if ((0xFFFF0000 & value) == 0)
    {
      i = 15;
      value <<= 16;
    }
    int j = i;
    if ((0xFF000000 & value) == 0)
    {
      j = i - 8;
      value <<= 8;
    }
    i = j;
    if ((0xF0000000 & value) == 0)
    {
      i = j - 4;
      value <<= 4;
    }
    j = i;
    if ((0xC0000000 & value) == 0)
    {
      j = i - 2;
      value <<= 2;
    }
    int k = j;
    if ((value & 0x80000000) == 0)
    {
      k = j - 1;
      value <<= 1;
    }
    return k;
  }

  // Rounds value to the nearest multiple of step
  private static int Round_x(int value, int step)
  {
    // step must be non-zero, and a remainder of exactly half a step rounds up: 48 with step 32
    // gives 64.
    if (value % step < step / 2)
      return value - value % step;
    return value + step - value % step;
  }
}
