/*
 * Forwards domain metric attributes and user identity changes to the Braze SDK.
 */
package com.norrivan.presentation

import com.braze.Braze
import com.norrivan.domain.model.MetricAttribute
import com.norrivan.domain.model.MetricAttributeType
import com.norrivan.domain.repository.MetricsRepository

class MetricsBrazeRepository(private val braze: Braze) : MetricsRepository {

    override fun updateUserAttributes(attributes: List<MetricAttribute>) {
        val currentUser = braze.currentUser
        attributes.forEach {
            // When Braze has no current user, every attribute is skipped without error.
            currentUser?.apply {
                // Boolean-typed attributes are stored as true only when the value is exactly true,
                // and any other value becomes false. All other types are stored in their string
                // form.
                if (it.type == MetricAttributeType.Boolean) {
                    setCustomUserAttribute(it.name, it.value == true)
                } else {
                    setCustomUserAttribute(it.name, it.value.toString())
                }
            }
        }
    }

    override suspend fun changeUser(userId: String, authToken: String?) {
        braze.changeUser(userId, authToken)
    }
}
