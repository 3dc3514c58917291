/*
 * Enumerates five retriever kinds, from THIRD_PARTY through NO_OP and MAP.
 */
package com.amazon.avod.session

enum class RetrieverType {
    THIRD_PARTY,
    DCM,
    QA_HOOKS,
    NO_OP,
    MAP
}
