/*
 * Room type converters that store track lists and skip-intro data as Gson JSON text and read them
 * back.
 */
package com.norrivan.data.databaseEntity

import androidx.room.TypeConverter
import com.norrivan.domain.model.Track
import com.norrivan.domain.playFlowActions.SkipIntro
import com.google.gson.Gson

class Converters {
  private val gson = Gson()

  @TypeConverter
  fun fromTrackToJson(value: List<Track>?): String {
    // Null and empty lists both become an empty string, which reads back as an empty list, never
    // null.
    return value?.takeIf { it.isNotEmpty() }?.let { gson.toJson(it)} ?: ""
  }

  @TypeConverter
  fun fromJsonToTrack(value: String?): List<Track> {
    return value?.takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, Array<Track>::class.java).toList() } ?: listOf()
  }

  @TypeConverter
  fun fromSkipIntroToJson(value: SkipIntro?): String {
    // A skip-intro with all-zero timings and a blank cta is stored as an empty string, so it reads
    // back as null.
    return value?.let { if (!isEmptySkipIntro(it)) gson.toJson(it) else "" } ?: ""
  }

  @TypeConverter
  fun fromJsonToSkipIntro(value: String?): SkipIntro? {
    return value?.let { json ->
      if (json.isNotEmpty()) {
        // Malformed JSON yields null rather than throwing.
        try {
          gson.fromJson(json, SkipIntro::class.java)
        } catch (e: Exception) {
          null
        }
      } else null
    }
  }

  private fun isEmptySkipIntro(skipIntro: SkipIntro): Boolean {
    return skipIntro.showAt.value == 0 &&
            skipIntro.skipTo.value == 0 &&
            skipIntro.showDuration.value == 0 &&
            skipIntro.cta.isBlank()
  }
}
