package com.norrivan.epix.now.type

import com.apollographql.apollo.api.Fragment
import com.apollographql.apollo.api.ObjectType

/**
 * data required to construct Amazon Playback for this media
 */
class AmazonPlayback {
  companion object {
    /**
     * Name must match the schema type "AmazonPlayback" exactly.
     */
    val type: ObjectType = ObjectType.Builder("AmazonPlayback").build()
  }

  interface Data : Fragment.Data
}
