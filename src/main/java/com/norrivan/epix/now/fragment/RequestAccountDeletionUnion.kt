/*
 * Holds a deletion result whose __typename decides which, if any, of onSuccess or onFailResult the
 * adapter fills.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class RequestAccountDeletionUnion(
  public val __typename: String,
  public val onSuccess: OnSuccess?,
  public val onFailResult: OnFailResult?
) : Fragment.Data {
  public data class OnSuccess(
    public val __typename: String,
    public val success: Success
  )

  public data class OnFailResult(
    public val __typename: String,
    public val failResult: FailResult
  )
}
