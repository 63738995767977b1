/*
 * Holds a changeable scene id, set to 35 when the class loads and used as a stat key.
 */
package com.tencent.mtt.miniqb.base;

public class Constants
{
  public static int sceneId;

  static
  {
    sceneId = 35;
  }
}
