/*
 * Some step values end in _step and others don't, so send value exactly as declared. Don't build
 * it from the constant's name.
 */
package com.norrivan.domain.analytics

/**
 * Steps of the order and cancel flows named in analytics events.
 */
enum class Step(val value: String) {
    ACCOUNT_DETAILS_STEP("account_details_step"),
    BILLING_DETAILS_STEP("billing_details_step"),
    CANCELLATION_CONFIRMATION("cancellation_confirmation"),
    CANCELLATION_SURVEY("cancellation_survey"),
    MANAGE_SUBSCRIPTION("manage_subscription"),
    STARTUP_PAGE("startup_page"),
    SUCCESS_PAGE_STEP("success_page_step");
}
