/*
 * Supplies engine objects by numeric key: key 0 returns the application core's proxy service for
 * type 1, key 1 its statistics instance, and any other key null.
 */
package com.tencent.mtt.miniqb.base;

public class DefaultEngineProvider implements ValueGetter {
    @Override
    public Object get(int key) {
        Object result = null;
        switch (key) {
        case 0:
            result = AppCore.getInstance().getProxyService((byte) 1);
            break;
        case 1:
            result = AppCore.getInstance().getStatInstance();
            break;
        }
        return result;
    }
}
