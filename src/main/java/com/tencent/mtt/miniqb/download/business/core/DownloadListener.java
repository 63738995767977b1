package com.tencent.mtt.miniqb.download.business.core;

/**
 * Instances are map keys in QBDownloadManager, which caches one proxy wrapper per listener.
 */
public interface DownloadListener { 
}
