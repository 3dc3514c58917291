package standin.backend

/** When the stand-in last heard a heartbeat for each stream it handed out, by heartbeat token (0: never). */
fun BackendServer.lastBeats(): Map<String, Long> = state.streams.mapValues { it.value.lastBeat }

/** The analytics events the app sent (POST track), as "name screen" lines, oldest first. */
fun BackendServer.trackedEvents(): List<String> =
    state.events.map { e -> listOfNotNull(e["name"]?.asString, e.getAsJsonObject("data")?.get("interface")?.takeIf { !it.isJsonNull }?.asString).joinToString(" ") }

/** The viewer watched [titleKeys] ("movie:101") before, on each device session the stand-in knows. */
fun BackendServer.watchedBefore(vararg titleKeys: String) =
    state.sessions.values.forEach { s -> titleKeys.forEach { state.playheads(BackendState.ownerKey(s))[it] = 600 } }

/** The stand-in forgets every session it issued (as a backend does when sessions expire). */
fun BackendServer.expireSessions() = state.sessions.clear()

/** The title keys on the user's list ("movie:104"), in the order they were added. */
fun BackendServer.queueOf(email: String): List<String> = state.queue(BackendState.ownerKey(state.usersByEmail[email]!!)).values.toList()
