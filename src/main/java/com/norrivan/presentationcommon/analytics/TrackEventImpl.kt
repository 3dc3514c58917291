/*
 * Turns any Event into a tracking call without per-event code. execute reflects over the event's
 * fields into a name-to-value map, and looks up each tracking parameter in it by name, so an event
 * that lacks a field sends null for it. An enum is reduced to its value property when it has one,
 * else to its constant name. enqueue only logs to the store; only execute reaches the repository.
 */
package com.norrivan.presentationcommon.analytics

import com.norrivan.domain.ApiResult
import com.norrivan.domain.analytics.Event
import com.norrivan.domain.repository.TrackRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

/**
 * Sends an analytics event to the tracking backend. enqueue only hands the event to the event
 * store; the event consumer later sends it through invoke.
 *
 * Each event class carries its own subset of the tracking fields; a field is sent under the
 * tracking field of the same name. Enum values (screens, steps, selection types) are sent as their
 * raw value.
 */
class TrackEventImpl(
    private val trackRepository: TrackRepository,
    private val eventStore: EventStore,
    getSession: GetSession,
) : UseCaseImpl<Event, ApiResult<Unit>>(getSession), TrackEvent {

    override fun enqueue(event: Event) {
        eventStore.log(event)
    }

    override suspend fun execute(params: Event): ApiResult<Unit> {
        val fields = params.fieldValues()
        // The helpers tolerate missing or mistyped fields. string turns whatever is there into
        // text, int accepts any Number and truncates it (e.g. 2.9 becomes 2), and boolean yields
        // null for anything not a Boolean.
        fun string(name: String) = fields[name]?.toString()
        fun int(name: String) = (fields[name] as? Number)?.toInt()
        fun boolean(name: String) = fields[name] as? Boolean
        // screen falls back to a screenName field when the event has no screen field or its value
        // is null.
        return trackRepository.create(
            eventName = params.name.value,
            step = string("step"),
            screen = string("screen") ?: string("screenName"),
            movieId = string("movieId"),
            movieTitle = string("movieTitle"),
            showId = string("showId"),
            episodeId = string("episodeId"),
            episodeTitle = string("episodeTitle"),
            videoId = string("videoId"),
            cta = string("cta"),
            selectionPosition = int("selectionPosition"),
            selectionType = string("selectionType"),
            selectionName = string("selectionName"),
            displayType = string("displayType"),
            type = string("type"),
            deeplink = string("deeplink"),
            castViewing = boolean("castViewing"),
            stream4K = boolean("stream4K"),
            resourceId = string("resourceId"),
            hardPressAction = string("hardPressAction"),
            trailerStarted = boolean("trailerStarted"),
            trailerEnded = boolean("trailerEnded"),
            id = int("id"),
            key = string("key"),
            templateName = string("templateName"),
            contentType = string("contentType"),
            destination = string("destination"),
            eventTime = string("eventTime"),
            recommendedOverlayList = string("recommendedOverlayList"),
            heartbeatToken = string("heartbeatToken"),
            layer = int("layer"),
            action = string("action"),
            displayedTopics = string("displayedTopics"),
            selectedTopic = string("selectedTopic"),
            selectedTopicPosition = int("selectedTopicPosition"),
            recommendedContent = string("recommendedContent"),
            recommendationsCount = int("recommendationsCount"),
            selectedContentPosition = int("selectedContentPosition"),
            version = string("version"),
            priority = int("priority")
        )
    }

    /**
     * The event's own fields by name (the name field excluded), enums replaced by their raw value.
     */
    private fun Event.fieldValues(): Map<String, Any?> {
        val values = mutableMapOf<String, Any?>()
        // Walks from the event's own class up through its superclasses and stops at Any. The first
        // name seen wins, so a field declared in a subclass shadows a same-named one higher up.
        var type: Class<*>? = javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                // Static fields are skipped, and so is name, which is sent separately as
                // eventName.
                if (java.lang.reflect.Modifier.isStatic(field.modifiers) || field.name == "name") continue
                if (values.containsKey(field.name)) continue
                // Private backing fields need access enabled before get can read them.
                field.isAccessible = true
                values[field.name] = field.get(this)?.let { rawValue(it) }
            }
            type = type.superclass
        }
        return values
    }

    private fun rawValue(value: Any): Any {
        if (value !is Enum<*>) return value
        // Looks for a public getValue method, that is, a property named value. If it is missing,
        // throws or returns null, the constant's name is used instead.
        return runCatching { value.javaClass.getMethod("getValue").invoke(value) }.getOrNull() ?: value.name
    }
}
