/*
 * Answers, as Observables, whether an interaction event or the message center may be shown, and
 * sets the user email.
 */
package com.norrivan.domain.repository

import io.reactivex.Observable

interface InteractionsRepository {
    fun canShowInteraction(eventName: String): Observable<Boolean>
    fun canShowMessageCenter(): Observable<Boolean>
    fun setUserEmail(userEmail: String): Observable<Unit>
}
