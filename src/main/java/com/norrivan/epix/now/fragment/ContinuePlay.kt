/*
 * Fragment model holding __typename and a required typedFlowAction value.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

data class ContinuePlay(
    val __typename: String,
    val typedFlowAction: TypedFlowAction
) : Fragment.Data
{
}
