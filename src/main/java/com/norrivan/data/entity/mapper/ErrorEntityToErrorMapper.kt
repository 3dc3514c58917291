/*
 * Copies each ErrorEntity's source and details into a domain Error in input order. A null or empty
 * input gives an empty list, never null.
 */
package com.norrivan.data.entity.mapper

import com.norrivan.data.entity.ErrorEntity
import com.norrivan.domain.model.Error

class ErrorEntityToErrorMapper {

    companion object {
        fun map(errorsEntity: List<ErrorEntity>?): List<Error> {
            val errors = mutableListOf<Error>()

            errorsEntity?.forEach {
                errors.add(
                    Error(
                        source = it.source,
                        details = it.details
                    )
                )
            }

            return errors
        }
    }

}
