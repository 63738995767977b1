/*
 * Holds one lazily created instance that returns the device guid from SmttServiceWrapper, either
 * as bytes or as a hex string. The hex string is cached and is regenerated from the bytes on each
 * call until the cached value ends with "88cb".
 */
package com.tencent.mtt.miniqb.basemodule.guid;

import android.text.TextUtils;

import com.tencent.common.utils.ByteUtils;
import com.tencent.mtt.miniqb.base.SmttServiceWrapper;
import com.tencent.mtt.miniqb.basemodule.log.LogUtil;

public class GuidFactory {
    public static GuidFactory instance = null;
    boolean loaded = false;
    private String cachedGuid = null;

    private GuidFactory() {
    }

    public static GuidFactory getInstance() {
        if (instance == null) {
            instance = new GuidFactory();
        }
        return instance;
    }

    public String getGuidString() {
        // Regenerate unless the cached guid ends with "88cb"
        if(TextUtils.isEmpty(cachedGuid) || !cachedGuid.endsWith("88cb")){
            // The hex string is recomputed from the current guid bytes, so the fallback array
            // below also yields a hex string.
            cachedGuid = ByteUtils.byteToHexString(this.getGuidBytes());
        }
        LogUtil.log("MiniQbGUIDFactory", "getStrGuid:" + cachedGuid);
        return cachedGuid;
    }

    public byte[] getGuidBytes() {
        // When the service has no guid, a fresh 16-byte array is returned in its place, so callers
        // never receive null.
        byte[] guid = SmttServiceWrapper.getInstance().getByteGuid();
        if (guid == null) {
            guid = new byte[16];
        }
        LogUtil.log("MiniQbGUIDFactory", "getByteGuid:" + ByteUtils.byteToHexString(guid));
        return guid;
    }
}
