/*
 * Checks that transformAction turns a built PaginationActionV2 model into this package's
 * PaginationActionV2, mapping ActionType and PaginationType to the same-named constants.
 */
package com.amazon.avod.playbackresourcev2

import org.junit.Assert.assertEquals
import org.junit.Test

class PaginationActionV2Test {

    @Test
    fun transformActionMapsPaginationTypeByName() {
        // Fully qualified because the model types share simple names with this package's own.
        val model = com.amazon.atv.xrayv2.PaginationActionV2.Builder()
        model.api = "getPage"
        model.type = com.amazon.atv.xrayv2.ActionType.PAGINATION
        model.version = 1
        model.paginationType = com.amazon.atv.xrayv2.PaginationType.ITEMS

        val action = transformAction(model.build()) as PaginationActionV2

        assertEquals(ActionType.PAGINATION, action.type)
        assertEquals(PaginationType.ITEMS, action.paginationType)
    }
}
