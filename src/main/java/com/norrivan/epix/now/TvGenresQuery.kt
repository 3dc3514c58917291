/*
 * Describes one GraphQL query for the Apollo client that fetches every genre with its id, name,
 * optional collection short name and optional image location. The two constructor properties are
 * the query's variables: imageType is required, and imageVariant defaults to Optional.Absent so it
 * can be left out. The Query overrides return constants held in the companion object. Variable
 * writing and response parsing are handed to separate adapter objects. Data, Genre and Image
 * mirror the nesting of the selection in the document text.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ExecutableDefinition
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.TvGenresQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.TvGenresQuery_VariablesAdapter
import com.norrivan.epix.now.selections.TvGenresQuerySelections
import com.norrivan.epix.now.type.ImageTypeEnum
import com.norrivan.epix.now.type.ImageVariantEnum

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "IncorrectFormatting", "LocalVariableName",
    "MemberVisibilityCanBePrivate", "UNUSED_VARIABLE")
/**
 * As a data class, two instances with equal imageType and imageVariant are equal. Optional.Absent
 * leaves the variable out of the request, while Optional.Present(null) sends an explicit null.
 */
data class TvGenresQuery(
  val imageType: ImageTypeEnum,
  val imageVariant: Optional<ImageVariantEnum?> = Optional.Absent
) : Query<TvGenresQuery.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    TvGenresQuery_VariablesAdapter.serializeVariables(writer, this,
        customScalarAdapters, withDefaultValues)
  }

  public override fun adapter(): Adapter<Data> = ADAPTER

  public override fun rootField(): CompiledField = ROOT_FIELD

  public data class Data(
    public val genres: List<Genre>
  ) : Query.Data

  /**
   * Only collectionShortName and image may be null. The query document selects id and name without
   * arguments.
   */
  public data class Genre(
    public val id: String,
    public val name: String,
    public val collectionShortName: String?,
    public val image: Image?
  )

  public data class Image(
    public val location: String
  )

  public companion object : ExecutableDefinition<Data> {
    public const val OPERATION_ID: String =
        "45c733090fad12f816992c3d37fefe8917a753ecf0bfc87387562a4aefb36eb2"

    /**
     * Only type and variant of the image come from variables; aspectRatio AR_16_6 and size large
     * are fixed in the text. The escaped dollar signs stop Kotlin from interpolating, so the
     * GraphQL variable references reach the server intact.
     */
    public val OPERATION_DOCUMENT: String
      get() =
        "query TvGenres(\$imageType: ImageTypeEnum!, \$imageVariant: ImageVariantEnum) { genres { id name collectionShortName image(type: { type: \$imageType aspectRatio: AR_16_6 size: large variant: \$imageVariant } ) { location } } }"

    public const val OPERATION_NAME: String = "TvGenres"

    /**
     * obj() wraps the Data adapter so the surrounding JSON object is opened and closed around its
     * fromJson and toJson.
     */
    override val ADAPTER: Adapter<Data> = TvGenresQuery_ResponseAdapter.Data.obj()

    /**
     * The root field is named "data" and typed as the schema's Query root type. Its selection tree
     * comes from TvGenresQuerySelections.__root.
     */
    override val ROOT_FIELD: CompiledField = CompiledField.Builder(
      name = "data",
      type = com.norrivan.epix.now.type.Query.type
    ).selections(TvGenresQuerySelections.__root).build()
  }
}
