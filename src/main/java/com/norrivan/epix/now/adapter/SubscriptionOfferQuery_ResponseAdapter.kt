/*
 * Converts the SubscriptionOfferQuery response between JSON and Kotlin objects. Data holds one
 * subscriptionOffer, whose offers array is decoded element by element through Offer, and each
 * Offer nests one Image. All four adapters follow the same pattern: loop over member names into
 * nullable locals, then build the object only when every field was found. toJson writes each
 * object's members in the order of its RESPONSE_NAMES list.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.SubscriptionOfferQuery

object SubscriptionOfferQuery_ResponseAdapter {

  object Data : Adapter<SubscriptionOfferQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SubscriptionOfferQuery.Data {
      var _subscriptionOffer: SubscriptionOfferQuery.SubscriptionOffer? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _subscriptionOffer = SubscriptionOffer.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SubscriptionOfferQuery.Data(
        subscriptionOffer = _subscriptionOffer ?: missingField(reader, "subscriptionOffer")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SubscriptionOfferQuery.Data
    ) {
      writer.name("subscriptionOffer")
      SubscriptionOffer.obj().toJson(writer, customScalarAdapters, value.subscriptionOffer)
    }

    val RESPONSE_NAMES: List<String> = listOf("subscriptionOffer")
  }

  object SubscriptionOffer : Adapter<SubscriptionOfferQuery.SubscriptionOffer> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SubscriptionOfferQuery.SubscriptionOffer {
      var _offers: List<SubscriptionOfferQuery.Offer>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Each array element is decoded as its own object through Offer; an empty array yields
          // an empty list and passes the missingField check below.
          0 -> _offers = Offer.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SubscriptionOfferQuery.SubscriptionOffer(
        offers = _offers ?: missingField(reader, "offers")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SubscriptionOfferQuery.SubscriptionOffer
    ) {
      writer.name("offers")
      Offer.obj().list().toJson(writer, customScalarAdapters, value.offers)
    }

    val RESPONSE_NAMES: List<String> = listOf("offers")
  }

  object Offer : Adapter<SubscriptionOfferQuery.Offer> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SubscriptionOfferQuery.Offer {
      var _externalIdentifier: String? = null
      var _legal: String? = null
      var _image: SubscriptionOfferQuery.Image? = null
      while (true) {
        // The branch is picked by the member's name through its index in RESPONSE_NAMES: 0 is
        // externalIdentifier, 1 is legal, 2 is image. If a name repeats, the later value
        // overwrites the earlier one.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _externalIdentifier = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _legal = StringAdapter.fromJson(reader, customScalarAdapters)
          // This Image is the adapter nested in this same object, not the one in
          // SeriesPosterQuery_ResponseAdapter; the two read different fields.
          2 -> _image = Image.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Arguments are checked in the order written, so a response lacking both legal and image
      // raises the error for legal first.
      return SubscriptionOfferQuery.Offer(
        externalIdentifier = _externalIdentifier ?: missingField(reader, "externalIdentifier"),
        legal = _legal ?: missingField(reader, "legal"),
        image = _image ?: missingField(reader, "image")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SubscriptionOfferQuery.Offer
    ) {
      // The enclosing braces come from the obj() wrapper that SubscriptionOffer applies, so only
      // the three members are written here.
      writer.name("externalIdentifier")
      StringAdapter.toJson(writer, customScalarAdapters, value.externalIdentifier)
      writer.name("legal")
      StringAdapter.toJson(writer, customScalarAdapters, value.legal)
      writer.name("image")
      Image.obj().toJson(writer, customScalarAdapters, value.image)
    }

    val RESPONSE_NAMES: List<String> = listOf("externalIdentifier", "legal", "image")
  }

  object Image : Adapter<SubscriptionOfferQuery.Image> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SubscriptionOfferQuery.Image {
      var _aspectRatio: String? = null
      var _url: String? = null
      var _alt: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Indices follow RESPONSE_NAMES below: 0 is aspectRatio, 1 is url, 2 is alt, all read as
          // plain strings.
          0 -> _aspectRatio = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _url = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _alt = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All three strings are required; a missing alt fails the whole Image, and with it the
      // enclosing Offer and Data.
      return SubscriptionOfferQuery.Image(
        aspectRatio = _aspectRatio ?: missingField(reader, "aspectRatio"),
        url = _url ?: missingField(reader, "url"),
        alt = _alt ?: missingField(reader, "alt")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SubscriptionOfferQuery.Image
    ) {
      writer.name("aspectRatio")
      StringAdapter.toJson(writer, customScalarAdapters, value.aspectRatio)
      writer.name("url")
      StringAdapter.toJson(writer, customScalarAdapters, value.url)
      writer.name("alt")
      StringAdapter.toJson(writer, customScalarAdapters, value.alt)
    }

    /**
     * Keep this list and the branch numbers in fromJson in step; the indices returned by
     * selectName come from positions in this list.
     */
    val RESPONSE_NAMES: List<String> = listOf("aspectRatio", "url", "alt")
  }
}
