package com.norrivan.domain.useCase.faq

/**
 * The FAQ group collection to load, by its short name.
 */
data class FaqGroupParams(val identifier: String)
