/*
 * Names the loader state function: config and UI flag in, a Callable yielding PlayerSdk out.
 */
package com.amazon.video.sdk

import java.util.concurrent.Callable

internal typealias PlayerLoaderStateFunction = Function2<PlayerSdkConfig, Boolean, Callable<PlayerSdk>>
