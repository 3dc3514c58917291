package com.amazon.avod.playback.renderer.shared;

/**
 *  Container class for DRM Metadata types.
 */
public class NativeDrmTypes {

    /** DRM Metadata block*/
    public static class DRMMetadataBlock {
        /**
         * Field widths add up to SIZEOF_DRM_METADATA_BLOCK with no padding: 3 ints (12) + 2 longs
         * (16) + 1 byte + 4 ints (16) = 45. Adding, removing or resizing a field changes that
         * total.
         */
        int          eType;                /**< type of DRM operation */
        int          encryptionOffset;     /**< offset in the data where the encryption begins */
        int          encryptionSize;       /**< size of data starting with encryptionOffset that is encrypted */
        long         qwBlockOffset;        /**< offset to the beginning of the encrypted data */
        long         qwInitializationVector;     /**< current iv */

        byte         bByteOffset;           /**< current iv's byte offset */

        int nSize;   /**< size of the structure in bytes */
        int nVersion; /**< DRMMetadataBlock structure version */
        int nPortIndex;  /**< index of the stream buffer (input port) this metadata is to be associated with */
        int nDataSize; /**< size of associated data that follows this header */
    }
    /** Size of DRMMetadataBlock type, in bytes */
    public static final int SIZEOF_DRM_METADATA_BLOCK = 45;

    /**
     * These sizes are byte counts of fixed layouts and are used as given, not computed from Java
     * types.
     */
    public static final int SIZEOF_AIVEXT_IVDATA = 17;

    public static final int SIZEOF_AIVEXT_ENCRYPTION_METADATA = 25;

    public static final int SIZEOF_BASIC_EXTRADATA_BLOCK = 20;

    // No extra data flags set.
    public static final int EXTRA_DATA_FLAG_NONE = 0x00000000;

    // Flag indicating the extra data carries IV data.
    public static final int EXTRA_DATA_FLAG_IV_DATA = 0x7F100004;
}
