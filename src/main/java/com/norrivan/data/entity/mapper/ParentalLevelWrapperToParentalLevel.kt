/*
 * Builds a ParentalLevelsCollection from a ParentalLevelWrapper. Every ParentalLevelEntity is
 * mapped to a ParentalLevel in input order, the id is copied unchanged and a null name becomes an
 * empty string.
 */
package com.norrivan.data.entity.mapper

import com.norrivan.data.entity.ParentalLevelEntity
import com.norrivan.data.entity.ParentalLevelWrapper
import com.norrivan.domain.model.ParentalLevel
import com.norrivan.domain.model.ParentalLevelsCollection

class ParentalLevelWrapperToParentalLevel {

    companion object {
        fun map(parentalLevelsWrapper: ParentalLevelWrapper): ParentalLevelsCollection {

            return ParentalLevelsCollection(
                items = buildParentalLevelsCollection(parentalLevelsWrapper.items)
            )
        }

        /**
         * Empty input returns the still-empty mutable list early. Otherwise that same list is
         * filled through apply with one ParentalLevel per entity, so three entities give three
         * levels.
         */
        private fun buildParentalLevelsCollection(items: List<ParentalLevelEntity>): List<ParentalLevel> {
            val parentalLevels = mutableListOf<ParentalLevel>()

            if (items.isEmpty()) {
                return parentalLevels
            }

            return parentalLevels.apply {
                items.forEach {
                    this.add(
                        mapEntity(it)
                    )
                }
            }
        }

        private fun mapEntity(parentalLevel: ParentalLevelEntity): ParentalLevel =
            ParentalLevel(
                id = parentalLevel.id,
                name = parentalLevel.name ?: ""
            )
    }
}
