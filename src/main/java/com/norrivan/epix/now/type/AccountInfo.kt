/*
 * Declares the GraphQL object type AccountInfo and a marker interface for fragment data of it.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.Fragment
import com.apollographql.apollo.api.ObjectType

/**
 * Profile info
 */
class AccountInfo {
  companion object {
    val type: ObjectType = ObjectType.Builder("AccountInfo").build()
  }

  interface Data : Fragment.Data
}
