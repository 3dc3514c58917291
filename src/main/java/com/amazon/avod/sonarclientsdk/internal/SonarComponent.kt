package com.amazon.avod.sonarclientsdk.internal

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface

interface SonarComponent {
    fun updatePreferences(sonarConfig: SonarConfigInterface)

    /**
     * Components read and modify the shared mutable context in place.
     */
    fun process(sonarContext: SonarInternalContext)

    // Should remove the current instance of the component, if present.
    fun removeInstance()
}
