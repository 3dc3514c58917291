/*
 * Decodes each optional JSON string from the wrapped flow into a DefaultChannel with Gson,
 * emitting exactly one channel per upstream value.
 */
package com.norrivan.data.dataStore

import com.norrivan.domain.model.DefaultChannel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultChannelDecodingFlow(private val flow : Flow<String?>): Flow<DefaultChannel> {
    override suspend fun collect(collector: FlowCollector<DefaultChannel>){
        flow.collect(
            object : FlowCollector<String?> {
                override suspend fun emit(value: String?){

                    // A missing or empty stored value falls back to an empty channel
                    val defaultChannel = if (!value.isNullOrEmpty()) {
                        // The TypeToken captures DefaultChannel as a reflective Type for Gson's
                        // generic fromJson.
                        val listType: Type = object : TypeToken<DefaultChannel>() {}.type
                        // Malformed JSON makes Gson throw, which ends collection with that
                        // exception, and the non-null assertion throws if Gson returns null.
                        Gson().fromJson<DefaultChannel>(value, listType)!!
                    } else {
                        DefaultChannel(null)
                    }

                    collector.emit(defaultChannel)
                }
            }
        )

    }
}
