package standin.backend

/** When the stand-in last heard a heartbeat for each stream it handed out, by heartbeat token (0: never). */
fun BackendServer.lastBeats(): Map<String, Long> = state.streams.mapValues { it.value.lastBeat }

/** The title keys on the user's list ("movie:104"), in the order they were added. */
fun BackendServer.queueOf(email: String): List<String> = state.queue(BackendState.ownerKey(state.usersByEmail[email]!!)).values.toList()
