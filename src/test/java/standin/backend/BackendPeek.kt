package standin.backend

/** When the stand-in last heard a heartbeat for each stream it handed out, by heartbeat token (0: never). */
fun BackendServer.lastBeats(): Map<String, Long> = state.streams.mapValues { it.value.lastBeat }
