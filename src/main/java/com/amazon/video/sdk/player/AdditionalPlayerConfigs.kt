package com.amazon.video.sdk.player

/**
 *  Config to pass additional config to the player
 *
 * @param enableDebugOptions Whether debug options are enabled.
 *  Value defaults to false
 *  @param clientId If providing a value, the clientId should unique and preferably be distinct
 *           from other clientIds used by other players on the same device that may play concurrently.
 *  Value defaults to null
 *  @param showFirstFrameOnLoad Whether the first frame is shown when the content loads.
 *  Value defaults to false
 */
internal data class AdditionalPlayerConfigs @JvmOverloads constructor(
    override val enableDebugOptions: Boolean = false,
    override val clientId: String? = null,
    override val showFirstFrameOnLoad: Boolean = false,
) : AdditionalPlayerConfig
