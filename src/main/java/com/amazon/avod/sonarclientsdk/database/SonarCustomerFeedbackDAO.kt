/*
 * Declares the storage contract for customer feedback: insert one feedback, read back a stored
 * record, and clear all stored feedback.
 */
package com.amazon.avod.sonarclientsdk.database

import com.amazon.avod.sonarclientsdk.database.customerfeedback.SonarCustomerFeedbackRecord
import com.amazon.pvsonaractionservice.CustomerFeedback

interface SonarCustomerFeedbackDAO {
    fun insertFeedback(customerFeedback: CustomerFeedback): Boolean
    fun readFeedback(): SonarCustomerFeedbackRecord?
    fun clearFeedback(): Boolean
}
