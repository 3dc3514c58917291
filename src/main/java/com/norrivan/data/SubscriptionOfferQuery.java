/*
 * Defines one GraphQL query that fetches the subscription offer, each of its offers and each
 * offer's image at a chosen aspect ratio, and turns the response into immutable value objects. A
 * caller creates the query through the constructor or the Builder, and either path fixes the one
 * required variable. The Apollo runtime then reads queryDocument(), variables() and
 * composeRequestBody() to send the query, and calls parse(), which hands responseFieldMapper() to
 * the library parser. Parsing runs top down: Data.Mapper reads the root object and delegates to
 * SubscriptionOffer.Mapper, which maps every list item with Offer.Mapper, which in turn maps the
 * nested image with Image.Mapper. Each value type also has a marshaller that writes the same
 * fields back in the same order, and each caches its toString and hashCode after first use.
 */
package com.norrivan.data;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

import type.AspectRatioEnum;

public final class SubscriptionOfferQuery implements Query<SubscriptionOfferQuery.Data, SubscriptionOfferQuery.Data, SubscriptionOfferQuery.Variables> {
  /**
   * Fixed literal returned by operationId() so the runtime can name this operation; it is not
   * computed from QUERY_DOCUMENT, so editing the document text leaves it as it is.
   */
  public static final String OPERATION_ID = "fbe752a341c98acad9b991f443288032627774e51e06151da5647b4ef32e246a";

  /**
   * Minified once at class load. The selection set must match the $responseFields arrays below
   * field for field, because the mappers read exactly those names. The image field takes the
   * query's only variable, $aspectRatio, which is declared non-null.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query SubscriptionOffer($aspectRatio: AspectRatioEnum!) {\n"
        + "  subscriptionOffer {\n"
        + "    __typename\n"
        + "    offers {\n"
        + "      __typename\n"
        + "      externalIdentifier\n"
        + "      legal\n"
        + "      image(aspectRatio: $aspectRatio) {\n"
        + "        __typename\n"
        + "        aspectRatio\n"
        + "        url\n"
        + "        alt\n"
        + "      }\n"
        + "    }\n"
        + "  }\n"
        + "}"
  );

  /**
   * Returned by name(); one shared instance serves every query object.
   */
  @NotNull
  public static final OperationName OPERATION_NAME = new OperationName() {
    @NotNull
    @Override
    public String name() {
      return "SubscriptionOffer";
    }
  };

  /**
   * Set once in the constructor and returned unchanged by variables().
   */
  @NotNull
  private final SubscriptionOfferQuery.Variables variables;

  /**
   * Rejects a null aspect ratio before Variables is built, so every query instance carries a
   * usable variable; the package-private Variables constructor performs no check of its own.
   */
  public SubscriptionOfferQuery(@NotNull AspectRatioEnum aspectRatio) {
    Utils.checkNotNull(aspectRatio, "aspectRatio == null");
    variables = new SubscriptionOfferQuery.Variables(aspectRatio);
  }

  @Override
  @NotNull
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  @NotNull
  public SubscriptionOfferQuery.Variables variables() {
    return variables;
  }

  @Override
  @NotNull
  public ResponseFieldMapper<SubscriptionOfferQuery.Data> responseFieldMapper() {
    // Returns a new mapper on each call. That mapper creates its child mappers as fields, so one
    // call yields a full mapper tree for the Data, SubscriptionOffer, Offer and Image nesting.
    return new SubscriptionOfferQuery.Data.Mapper();
  }

  @Override
  @NotNull
  public SubscriptionOfferQuery.Data wrapData(@NotNull SubscriptionOfferQuery.Data data) {
    // Data is both the raw and the wrapped type of this query, so it is returned unchanged.
    return data;
  }

  @NotNull
  public static Builder builder() {
    // This is an alternative to the constructor; the null check on the variable waits until
    // Builder.build().
    return new Builder();
  }

  @Override
  @NotNull
  public OperationName name() {
    return OPERATION_NAME;
  }


  @Override
  @NotNull
  public Response<SubscriptionOfferQuery.Data> parse(final @NotNull BufferedSource source,
      final @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Every parse overload ends up here: the library parser reads the JSON from source and uses
    // responseFieldMapper() to build Data.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<SubscriptionOfferQuery.Data> parse(final @NotNull ByteString byteString,
      final @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Wraps the bytes in an Okio Buffer so the BufferedSource overload can do the parsing.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<SubscriptionOfferQuery.Data> parse(final @NotNull BufferedSource source) throws
      IOException {
    // Uses ScalarTypeAdapters.DEFAULT when the caller supplies no adapters.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public Response<SubscriptionOfferQuery.Data> parse(final @NotNull ByteString byteString) throws
      IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(final @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // With false and true, the request body does not use automatic persisted queries and does
    // include the full query document.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody() {
    // Same defaults as the overload above, with the default scalar adapters.
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(final boolean autoPersistQueries,
      final boolean withQueryDocument, final @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Passes the caller's own choice of persisted-query mode and document inclusion straight to
    // the composer.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
        scalarTypeAdapters);
  }

  @Override
  @NotNull
  public String operationId() {
    return OPERATION_ID;
  }

  /**
   * Holds the request variables. The typed field and the map hold the same single value, and the
   * marshaller writes it as the enum's raw string.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * Insertion-ordered and transient, so it is left out of Java serialization; outside code sees
     * it only through the read-only view from valueMap().
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @NotNull
    private final AspectRatioEnum aspectRatio;

    Variables(@NotNull AspectRatioEnum aspectRatio) {
      this.aspectRatio = aspectRatio;
      this.valueMap.put("aspectRatio", aspectRatio);
    }

    @NotNull
    public AspectRatioEnum aspectRatio() {
      return aspectRatio;
    }

    @Override
    @NotNull
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot add or remove variables through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    @NotNull
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(@NotNull InputFieldWriter writer) throws IOException {
          // Sends the enum as its rawValue() string, under the same key the query document
          // declares as $aspectRatio.
          writer.writeString("aspectRatio", aspectRatio.rawValue());
        }
      };
    }
  }

  /**
   * A mutable builder with one field. It can be reused, and each build() makes a new query with
   * the value set at that moment.
   */
  public static final class Builder {
    private AspectRatioEnum aspectRatio;

    Builder() {
    }

    /**
     * There is no null check here; a null value is caught only in build().
     */
    public Builder aspectRatio(@NotNull AspectRatioEnum aspectRatio) {
      this.aspectRatio = aspectRatio;
      return this;
    }

    @NotNull
    public SubscriptionOfferQuery build() {
      // Fails with the message "aspectRatio == null" when the setter was never called or was given
      // null.
      Utils.checkNotNull(aspectRatio, "aspectRatio == null");
      return new SubscriptionOfferQuery(aspectRatio);
    }
  }

  /**
   * Root of the response, holding just the non-null subscriptionOffer object.
   */
  public static class Data implements Operation.Data {
    /**
     * Describes the single root field as a non-null object with no arguments or conditions. The
     * mapper and the marshaller both use index 0.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("subscriptionOffer", "subscriptionOffer", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final SubscriptionOffer subscriptionOffer;

    /**
     * Caches for toString and hashCode. They are volatile so a value written by one thread is seen
     * by others, and transient so they are not serialized.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull SubscriptionOffer subscriptionOffer) {
      // A missing subscriptionOffer in a parsed response fails here, because null is rejected.
      this.subscriptionOffer = Utils.checkNotNull(subscriptionOffer, "subscriptionOffer == null");
    }

    @NotNull
    public SubscriptionOffer subscriptionOffer() {
      return this.subscriptionOffer;
    }

    @Override
    @NotNull
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(@NotNull ResponseWriter writer) {
          // Writes the nested object by delegating to that object's own marshaller.
          writer.writeObject($responseFields[0], subscriptionOffer.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call and reused afterward. Two threads racing here may each build the
      // string, but both produce the same text.
      if ($toString == null) {
        $toString = "Data{"
          + "subscriptionOffer=" + subscriptionOffer
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Equality depends only on the nested object, which compares its own fields one by one.
        return this.subscriptionOffer.equals(that.subscriptionOffer);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // $hashCode is stored before the flag is set, and both are volatile, so a thread that sees
      // the flag as true also sees the finished hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        // For example, a subscriptionOffer whose hashCode is 0 gives (1 * 1000003) ^ 0 = 1000003.
        h *= 1000003;
        h ^= subscriptionOffer.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once for each Data.Mapper and used for the root object.
       */
      final SubscriptionOffer.Mapper subscriptionOfferFieldMapper = new SubscriptionOffer.Mapper();

      @Override
      public Data map(@NotNull ResponseReader reader) {
        // readObject passes the reader for the nested subscriptionOffer object to the callback,
        // which hands it to the child mapper.
        final SubscriptionOffer subscriptionOffer = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<SubscriptionOffer>() {
          @Override
          @NotNull
          public SubscriptionOffer read(@NotNull ResponseReader reader) {
            return subscriptionOfferFieldMapper.map(reader);
          }
        });
        return new Data(subscriptionOffer);
      }
    }
  }

  /**
   * The subscriptionOffer object: its GraphQL type name and its list of offers, both required.
   */
  public static class SubscriptionOffer {
    /**
     * Index 0 is __typename and index 1 is offers. The mapper and the marshaller refer to these
     * indexes, so the order must stay as it is.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("offers", "offers", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    /**
     * Stored as passed in, not copied. It must not change after construction, because toString and
     * hashCode keep their first result.
     */
    @NotNull
    final List<Offer> offers;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public SubscriptionOffer(@NotNull String __typename, @NotNull List<Offer> offers) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.offers = Utils.checkNotNull(offers, "offers == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public List<Offer> offers() {
      return this.offers;
    }

    @NotNull
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(@NotNull ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each item is cast back to Offer and written as a nested object by that offer's own
          // marshaller.
          writer.writeList($responseFields[1], offers, new ResponseWriter.ListWriter() {
            @Override
            public void write(@NotNull List items, @NotNull ResponseWriter.ListItemWriter listItemWriter) {
              for (Object item : items) {
                listItemWriter.writeObject(((Offer) item).marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "SubscriptionOffer{"
          + "__typename=" + __typename + ", "
          + "offers=" + offers
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof SubscriptionOffer) {
        SubscriptionOffer that = (SubscriptionOffer) o;
        return this.__typename.equals(that.__typename)
         && this.offers.equals(that.offers);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // Each field is folded in as h = (h * 1000003) ^ fieldHash, in declaration order, with int
        // overflow wrapping silently, so the order of the fields affects the result.
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= offers.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<SubscriptionOffer> {
      final Offer.Mapper offerFieldMapper = new Offer.Mapper();

      @Override
      public SubscriptionOffer map(@NotNull ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readList calls this once for each element of the offers array, and the shared
        // Offer.Mapper maps each element as an object. An empty list passes the constructor's null
        // check.
        final List<Offer> offers = reader.readList($responseFields[1], new ResponseReader.ListReader<Offer>() {
          @Override
          public Offer read(@NotNull ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Offer>() {
              @Override
              @NotNull
              public Offer read(@NotNull ResponseReader reader) {
                return offerFieldMapper.map(reader);
              }
            });
          }
        });
        // A null __typename or a null offers list throws in the constructor.
        return new SubscriptionOffer(__typename, offers);
      }
    }
  }

  /**
   * One offer: its type name, external identifier, legal text and image, all required.
   */
  public static class Offer {
    /**
     * The image entry carries its argument map, in which aspectRatio is recorded as a reference to
     * the operation variable named aspectRatio rather than as a literal. The argument's value
     * therefore comes from the query's Variables. Indexes 0 to 3 are used in this order by the
     * mapper and the marshaller.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("externalIdentifier", "externalIdentifier", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("legal", "legal", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("image", "image", new UnmodifiableMapBuilder<String, Object>(1)
        .put("aspectRatio", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "aspectRatio")
        .build())
      .build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String externalIdentifier;

    @NotNull
    final String legal;

    /**
     * The image selected for the aspect ratio sent with the query.
     */
    @NotNull
    final Image image;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Offer(@NotNull String __typename, @NotNull String externalIdentifier,
        @NotNull String legal, @NotNull Image image) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.externalIdentifier = Utils.checkNotNull(externalIdentifier, "externalIdentifier == null");
      this.legal = Utils.checkNotNull(legal, "legal == null");
      this.image = Utils.checkNotNull(image, "image == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String externalIdentifier() {
      return this.externalIdentifier;
    }

    @NotNull
    public String legal() {
      return this.legal;
    }

    @NotNull
    public Image image() {
      return this.image;
    }

    @NotNull
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(@NotNull ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], externalIdentifier);
          writer.writeString($responseFields[2], legal);
          // Fields are written in $responseFields order, and the image is delegated to its own
          // marshaller.
          writer.writeObject($responseFields[3], image.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Offer{"
          + "__typename=" + __typename + ", "
          + "externalIdentifier=" + externalIdentifier + ", "
          + "legal=" + legal + ", "
          + "image=" + image
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Offer) {
        Offer that = (Offer) o;
        return this.__typename.equals(that.__typename)
         && this.externalIdentifier.equals(that.externalIdentifier)
         && this.legal.equals(that.legal)
         && this.image.equals(that.image);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // The same multiply-then-xor fold as above, applied over four fields, so a change in any
        // one field changes the cached value for a new instance.
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= externalIdentifier.hashCode();
        h *= 1000003;
        h ^= legal.hashCode();
        h *= 1000003;
        h ^= image.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Offer> {
      /**
       * One Image.Mapper for each Offer.Mapper, reused for every offer in the list.
       */
      final Image.Mapper imageFieldMapper = new Image.Mapper();

      @Override
      public Offer map(@NotNull ResponseReader reader) {
        // Reads the fields in $responseFields order. All the string fields are declared non-null,
        // and a null value would be rejected by the Offer constructor.
        final String __typename = reader.readString($responseFields[0]);
        final String externalIdentifier = reader.readString($responseFields[1]);
        final String legal = reader.readString($responseFields[2]);
        final Image image = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Image>() {
          @Override
          @NotNull
          public Image read(@NotNull ResponseReader reader) {
            return imageFieldMapper.map(reader);
          }
        });
        return new Offer(__typename, externalIdentifier, legal, image);
      }
    }
  }

  /**
   * The image of an offer. aspectRatio is kept as the raw response string, not as the enum used
   * for the query variable.
   */
  public static class Image {
    /**
     * Indexes 0 to 3 map to __typename, aspectRatio, url and alt, and the mapper and the
     * marshaller depend on that order.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("aspectRatio", "aspectRatio", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url", "url", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("alt", "alt", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String aspectRatio;

    @NotNull
    final String url;

    @NotNull
    final String alt;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Image(@NotNull String __typename, @NotNull String aspectRatio, @NotNull String url,
        @NotNull String alt) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.aspectRatio = Utils.checkNotNull(aspectRatio, "aspectRatio == null");
      this.url = Utils.checkNotNull(url, "url == null");
      this.alt = Utils.checkNotNull(alt, "alt == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String aspectRatio() {
      return this.aspectRatio;
    }

    @NotNull
    public String url() {
      return this.url;
    }

    @NotNull
    public String alt() {
      return this.alt;
    }

    @NotNull
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(@NotNull ResponseWriter writer) {
          // Written in the same order as $responseFields, and read back in that order by
          // Image.Mapper.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], aspectRatio);
          writer.writeString($responseFields[2], url);
          writer.writeString($responseFields[3], alt);
        }
      };
    }

    @Override
    public String toString() {
      // Built once and cached, as in the other value types; concurrent first calls yield equal
      // strings.
      if ($toString == null) {
        $toString = "Image{"
          + "__typename=" + __typename + ", "
          + "aspectRatio=" + aspectRatio + ", "
          + "url=" + url + ", "
          + "alt=" + alt
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Image) {
        Image that = (Image) o;
        return this.__typename.equals(that.__typename)
         && this.aspectRatio.equals(that.aspectRatio)
         && this.url.equals(that.url)
         && this.alt.equals(that.alt);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds four field hashes in declaration order; once the flag is set, later calls return the
      // stored value without recomputing it.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= aspectRatio.hashCode();
        h *= 1000003;
        h ^= url.hashCode();
        h *= 1000003;
        h ^= alt.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Needs no child mappers, because an image holds only strings.
     */
    public static final class Mapper implements ResponseFieldMapper<Image> {
      @Override
      public Image map(@NotNull ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String aspectRatio = reader.readString($responseFields[1]);
        final String url = reader.readString($responseFields[2]);
        final String alt = reader.readString($responseFields[3]);
        // If any of the four strings comes back null, the constructor throws.
        return new Image(__typename, aspectRatio, url, alt);
      }
    }
  }
}
