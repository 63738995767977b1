/*
 * A one-method lookup from an int key to an object value.
 */
package com.tencent.mtt.miniqb.base;

public interface ValueGetter
{
  Object get(int key);
}
