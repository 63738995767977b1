package com.tencent.mtt.miniqb.base;

/**
 * Returns a value chosen by an integer key; implementations define the keys.
 */
public abstract interface ValueGetter
{
  public abstract Object get(int paramInt);
}
