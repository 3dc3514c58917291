package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.util.DataUnit;

/**
 * Config for controlling behavior related to disk storage and the filesystem.
 *
 */
public class DiskStorageConfig extends MediaConfigBase {

    /**
     * Created eagerly when the class loads, unlike the holder-based configs.
     */
    public static final DiskStorageConfig INSTANCE = new DiskStorageConfig();
    
    //Allows configuration of the buffer size used by the GZIP input stream.
    private final ConfigurationValue<Integer> gzipBufferSizeBytes = 
    		newIntConfigValue("diskStorage_gzipBufferSizeBytes", (int) DataUnit.MEGABYTES.toBytes(2f));
    
    private DiskStorageConfig() { }
    
    /**
     * The default is 2 megabytes as DataUnit counts them, truncated to int. A server value
     * replaces it.
     */
    public int getGzipBufferSizeBytes() {
    	return gzipBufferSizeBytes.getValue();
    }
}
