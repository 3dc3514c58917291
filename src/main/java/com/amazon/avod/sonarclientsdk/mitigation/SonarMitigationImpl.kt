package com.amazon.avod.sonarclientsdk.mitigation

import com.amazon.avod.sonarclientsdk.SonarMitigation

/**
 * Implementation of [SonarMitigation]
 * @param type of the mitigation.
 * @param mitigationDetails of this mitigation.
 */
internal class SonarMitigationImpl(override val type: SonarMitigation.SonarMitigationType,
                                   private val mitigationDetails: String? = null) : SonarMitigation {

    /**
     * This is null when the mitigation was built without details, because null is the constructor
     * default.
     */
    override val details: String?
        get() = mitigationDetails
}
