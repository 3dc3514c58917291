package com.amazon.avod.media.playback.iva

import com.amazon.video.sdk.player.AdPlayerFeature
import com.amazon.video.sdk.player.iva.IVAConfig

/**
 * Responsible to initialize IVA with provided [IVAConfig].
 */
interface IvaPlayerFeature : AdPlayerFeature {

    /**
     * Initializes IVA with appropriate [IVAConfig].
     * @param ivaConfig Config to initialize IVA.
     */
    fun initializeIva(ivaConfig: IVAConfig)

}
