package com.norrivan.domain.playFlowActions

/**
 * Kind of a server-driven media action: a basic list action or a play-flow action.
 */
interface ActionType
