package com.amazon.avod.util

/** Interface to declare callbacks for initialization failures or success  */
interface InitializationCallback {
    /** To be invoked when the initialization succeeds  */
    fun onInitialized()

    /** To be invoked when the initialization fails  */
    fun onError(t: Throwable)
}
