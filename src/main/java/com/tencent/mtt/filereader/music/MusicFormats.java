/*
 * Decides by file extension whether the music player takes a file and whether this device's CPU
 * rules it out. isSupported checks a fixed set; CpuSupport.isUnsupported first narrows to the
 * ARM-only formats, then scans the ABIs the device reports.
 */
package com.tencent.mtt.filereader.music;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * The audio extensions the music player takes, and the ones this device's CPU can't decode.
 */
public class MusicFormats
{
  private static final HashSet<String> AUDIO = new HashSet<>(Arrays.asList(
    "mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "mid", "midi", "opus", "ape", "wma"));

  /** ext without the dot, any case. */
  public static boolean isSupported(String ext)
  {
    return (ext != null) && (AUDIO.contains(ext.toLowerCase(Locale.ROOT)));
  }

  public static class CpuSupport
  {
    /**
     * No platform decoder plays these; where a device plays them it is through a vendor decoder
     * built for ARM only.
     */
    private static final HashSet<String> ARM_ONLY = new HashSet<>(Arrays.asList("ape", "wma"));

    /** True for an ARM-only format on a device whose reported ABIs have no ARM one. */
    public static boolean isUnsupported(String ext)
    {
      if ((ext == null) || (!ARM_ONLY.contains(ext.toLowerCase(Locale.ROOT)))) {
        return false;
      }
      // One ABI starting with "arm" is enough to return false; a list holding only x86 and x86_64
      // returns true.
      for (String abi : Build.SUPPORTED_ABIS) {
        if ((abi != null) && (abi.startsWith("arm"))) {
          return false;
        }
      }
      return true;
    }
  }
}
