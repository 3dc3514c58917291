/*
 * Lets Gson read a CreditType from a JSON string by upper-casing the text before matching it
 * against the enum names.
 */
package com.norrivan.data.entity.adapter

import com.norrivan.data.entity.CreditType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CreditAdapter : JsonDeserializer<CreditType> {


    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CreditType {
        // An unmatched name makes valueOf throw rather than return null.
        return CreditType.valueOf(json.asString.uppercase())
    }

}
