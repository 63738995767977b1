package com.tencent.mtt.miniqb.base;

public class DefaultEngineProvider implements ValueGetter {
    @Override
    public Object get(int checkedValue) {
        Object o = null;
        // Only 0 and 1 are mapped; any other value yields null.
        switch (checkedValue) {
        case 0:
            o = AppCore.getInstance().getProxyService((byte) 1);
            break;
        case 1:
            o = AppCore.getInstance().getMiniQBInstance();
            break;
        }
        return o;
    }
}
