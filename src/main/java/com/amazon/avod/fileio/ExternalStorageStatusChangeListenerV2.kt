package com.amazon.avod.fileio

/**
 * Every callback has an empty default body, so implementers override only the events they need.
 */
interface ExternalStorageStatusChangeListenerV2 {
    /*
     * Listener which is triggered when external storage is mounted.
     */
    fun onExternalStorageMounted() {}

    /*
     * Listener which is triggered when external storage is unmounted.
     */
    fun onExternalStorageUnmounted() {}

    /*
     * Listener which is triggered when external storage is ejected.
     */
    fun onExternalStorageMediaEject() {}
}
