/*
 * Defines the Play GraphQL query for an Apollo client. It holds the fixed query text and id, packs
 * the caller's id, context and behavior into variables, and maps the JSON reply into immutable
 * value objects. A caller builds an instance through builder() or the constructor, and the client
 * asks it for variables() or composeRequestBody(). The reply then goes through parse(), which
 * hands a ResponseReader to Data.Mapper. Data.Mapper reads the playFlow object through
 * PlayFlow.Mapper, which reads __typename and then passes the same reader to Fragments.Mapper to
 * build a PlayFlowAction. The marshaller() methods walk the same path in reverse to write the
 * objects back out.
 */
package com.norrivan.data;

import com.apollographql.apollo.api.Input;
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

import fragment.PlayFlowAction;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import type.BehaviorEnum;

/**
 * A Query whose data type and wrapped data type are both Data, so wrapData can return its argument
 * unchanged.
 */
public final class PlayQuery implements Query<PlayQuery.Data, PlayQuery.Data, PlayQuery.Variables> {
  /**
   * A fixed string returned by operationId(). Nothing in this class derives it from
   * QUERY_DOCUMENT, so changing the query text leaves it as it is.
   */
  public static final String OPERATION_ID = "78514067c5b8579b376f78aca446b26042eb0026d0ac92f534161048b7c4912e";

  /**
   * Minified once, when the class loads. It asks for playFlow with the three variables and a fixed
   * supportedActions list, then spreads PlayFlowAction, whose inline fragments pick per-type
   * fields such as streams, captions, next item and skip-opening data for PlayContent. The
   * supportedActions list here must stay in step with the literal argument in
   * Data.$responseFields.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query Play($id: String!, $context: String, $behavior: BehaviorEnum) {\n"
        + "  playFlow(id: $id, context: $context, behavior: $behavior, supportedActions: [noop, continue_play, play_content, "
        + "show_notice, open_url, log_in, start_billing, unlinked_provider, confirm_provider]) {\n"
        + "    __typename\n"
        + "    ... PlayFlowAction\n"
        + "  }\n"
        + "}\n"
        + "fragment PlayFlowAction on PlayFlowAction {\n"
        + "  __typename\n"
        + "  ... on PlayContent {\n"
        + "    ... PlayContent\n"
        + "  }\n"
        + "  ... on ShowNotice {\n"
        + "    ... ShowNotice\n"
        + "  }\n"
        + "  ... on OpenUrl {\n"
        + "    ... OpenUrl\n"
        + "  }\n"
        + "  ... on LogIn {\n"
        + "    ... LogIn\n"
        + "  }\n"
        + "  ... on StartBilling {\n"
        + "    ... StartBilling\n"
        + "  }\n"
        + "  ... on Noop {\n"
        + "    ...Noop\n"
        + "  }\n"
        + "  ... on ContinuePlay {\n"
        + "    ...ContinuePlay\n"
        + "  }\n"
        + "  ... on UnlinkedProvider {\n"
        + "    ... UnlinkedProvider\n"
        + "  }\n"
        + "  ... on ConfirmProvider {\n"
        + "    ... ConfirmProvider\n"
        + "  }\n"
        + "}\n"
        + "fragment PlayContent on PlayContent {\n"
        + "  __typename\n"
        + "  ...TypedFlowAction\n"
        + "  continuationContext\n"
        + "  playheadPosition\n"
        + "  streams(types: [{packagingSystem: DASH, encryptionScheme: CBCS}, {packagingSystem: DASH, encryptionScheme: CENC}, "
        + "{packagingSystem: HLS, encryptionScheme: NONE}]) {\n"
        + "    __typename\n"
        + "    widevine {\n"
        + "      __typename\n"
        + "      authenticationToken\n"
        + "      licenseServerUrl\n"
        + "    }\n"
        + "    packagingSystem\n"
        + "    encryptionScheme\n"
        + "    playlistUrl\n"
        + "  }\n"
        + "  belsarioStreamInfo {\n"
        + "    __typename\n"
        + "    customStreamInfo\n"
        + "  }\n"
        + "  closedCaptions {\n"
        + "    __typename\n"
        + "    vtt {\n"
        + "      __typename\n"
        + "      location\n"
        + "    }\n"
        + "  }\n"
        + "  currentItem {\n"
        + "    __typename\n"
        + "    content {\n"
        + "      __typename\n"
        + "      ...Content\n"
        + "    }\n"
        + "  }\n"
        + "  nextItem {\n"
        + "    __typename\n"
        + "    bingeShowNotice {\n"
        + "      __typename\n"
        + "      actions {\n"
        + "        __typename\n"
        + "        id\n"
        + "        text\n"
        + "        continuationContext\n"
        + "      }\n"
        + "      defaultActionId\n"
        + "      defaultActionTimer\n"
        + "    }\n"
        + "    content {\n"
        + "      __typename\n"
        + "      ...Content\n"
        + "    }\n"
        + "    showNotice {\n"
        + "      __typename\n"
        + "      ...ShowNotice\n"
        + "    }\n"
        + "    showNoticeAt\n"
        + "  }\n"
        + "  hints {\n"
        + "    __typename\n"
        + "    trackingEnabled\n"
        + "    trackingId\n"
        + "    videoId\n"
        + "    resourceId\n"
        + "    videoTitle\n"
        + "    isLive\n"
        + "  }\n"
        + "  skipOpening {\n"
        + "    __typename\n"
        + "    showAt\n"
        + "    skipTo\n"
        + "    showDuration\n"
        + "    cta\n"
        + "  }\n"
        + "}\n"
        + "fragment TypedFlowAction on TypedPlayFlowAction {\n"
        + "  __typename\n"
        + "  type\n"
        + "}\n"
        + "fragment Content on ContentUnion {\n"
        + "  __typename\n"
        + "  ... on Movie {\n"
        + "    title\n"
        + "    images(types: [{type: story_art, aspectRatio: AR_4_3, size: large}]) {\n"
        + "      __typename\n"
        + "      location\n"
        + "      height\n"
        + "      width\n"
        + "      type\n"
        + "    }\n"
        + "  }\n"
        + "  ... on Episode {\n"
        + "    title\n"
        + "    shortTitle\n"
        + "    number\n"
        + "    seasonNumber\n"
        + "    images(types: [{type: story_art, aspectRatio: AR_4_3, size: large}]) {\n"
        + "      __typename\n"
        + "      location\n"
        + "      height\n"
        + "      width\n"
        + "      type\n"
        + "    }\n"
        + "    series {\n"
        + "      __typename\n"
        + "      title\n"
        + "    }\n"
        + "  }\n"
        + "  ... on Channel {\n"
        + "    title\n"
        + "  }\n"
        + "}\n"
        + "fragment ShowNotice on ShowNotice {\n"
        + "  __typename\n"
        + "  ...TypedFlowAction\n"
        + "  title\n"
        + "  description\n"
        + "  actions {\n"
        + "    __typename\n"
        + "    continuationContext\n"
        + "    text\n"
        + "  }\n"
        + "}\n"
        + "fragment OpenUrl on OpenUrl {\n"
        + "  __typename\n"
        + "  ...TypedFlowAction\n"
        + "  url\n"
        + "}\n"
        + "fragment LogIn on LogIn {\n"
        + "  __typename\n"
        + "  ...TypedFlowAction\n"
        + "}\n"
        + "fragment StartBilling on StartBilling {\n"
        + "  __typename\n"
        + "  ...TypedFlowAction\n"
        + "}\n"
        + "fragment Noop on Noop {\n"
        + "  __typename\n"
        + "  ...TypedFlowAction\n"
        + "}\n"
        + "fragment ContinuePlay on ContinuePlay {\n"
        + "  __typename\n"
        + "  ...TypedFlowAction\n"
        + "}\n"
        + "fragment UnlinkedProvider on UnlinkedProvider {\n"
        + "  __typename\n"
        + "  ...TypedFlowAction\n"
        + "}\n"
        + "fragment ConfirmProvider on ConfirmProvider {\n"
        + "  __typename\n"
        + "  mso\n"
        + "  ...TypedFlowAction\n"
        + "}"
  );

  /**
   * One anonymous instance shared by every PlayQuery. name() returns the operation name used in
   * the query text.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override public String name() {
      return "Play";
    }
  };

  /**
   * Built once in the constructor and never replaced, so every call to variables() returns the
   * same object.
   */
  private final PlayQuery.Variables variables;

  public PlayQuery(@NotNull String id, @NotNull Input<String> context,
                   @NotNull Input<BehaviorEnum> behavior) {
    // id must be non-null. context and behavior must be Input wrappers, possibly absent, but never
    // null. Any failed check throws before the variables are built.
    Utils.checkNotNull(id, "id == null");
    Utils.checkNotNull(context, "context == null");
    Utils.checkNotNull(behavior, "behavior == null");
    variables = new PlayQuery.Variables(id, context, behavior);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public PlayQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<PlayQuery.Data> responseFieldMapper() {
    // A new mapper on each call, and each Data.Mapper builds its own PlayFlow.Mapper and
    // Fragments.Mapper chain.
    return new PlayQuery.Data.Mapper();
  }

  @Override
  public PlayQuery.Data wrapData(final PlayQuery.Data data) {
    return data;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public Response<PlayQuery.Data> parse(final BufferedSource source,
      final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Delegates to Apollo's parser, which builds Data from the JSON in source using this
    // operation's responseFieldMapper().
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<PlayQuery.Data> parse(final ByteString byteString,
      final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Copies the bytes into an Okio Buffer so the BufferedSource overload does the actual parsing.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<PlayQuery.Data> parse(final BufferedSource source) throws IOException {
    // Falls back to the default scalar adapters. BehaviorEnum does not depend on them, because the
    // variables marshaller writes it as its rawValue() string.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<PlayQuery.Data> parse(final ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(final ScalarTypeAdapters scalarTypeAdapters) {
    // Same as the three-argument overload with autoPersistQueries false and withQueryDocument
    // true, so the full query text goes into the request body.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody() {
    // The default-adapter form of the same call, with the same false/true flags.
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(final boolean autoPersistQueries, final boolean withQueryDocument,
      final ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * A mutable builder, created through PlayQuery.builder(). context and behavior start absent, so
   * leaving them unset keeps them out of the variables entirely. id has no default and must be set
   * before build().
   */
  public static final class Builder {
    private String id;

    private Input<String> context = Input.absent();

    private Input<BehaviorEnum> behavior = Input.absent();

    Builder() {
    }

    public Builder id(@NotNull String id) {
      this.id = id;
      return this;
    }

    /**
     * Wraps the value with Input.fromNullable. To leave context out of the request, skip this
     * setter or pass Input.absent() to contextInput().
     */
    public Builder context(@Nullable String context) {
      this.context = Input.fromNullable(context);
      return this;
    }

    /**
     * Same wrapping as context(). Use behaviorInput(Input.absent()) to take back an earlier call.
     */
    public Builder behavior(@Nullable BehaviorEnum behavior) {
      this.behavior = Input.fromNullable(behavior);
      return this;
    }

    /**
     * Takes the Input as given, so a caller can pass Input.absent() explicitly. A null Input
     * throws here, not at build().
     */
    public Builder contextInput(@NotNull Input<String> context) {
      this.context = Utils.checkNotNull(context, "context == null");
      return this;
    }

    public Builder behaviorInput(@NotNull Input<BehaviorEnum> behavior) {
      this.behavior = Utils.checkNotNull(behavior, "behavior == null");
      return this;
    }

    public PlayQuery build() {
      // id is checked only here, so a builder that never had id() called fails at build() rather
      // than earlier.
      Utils.checkNotNull(id, "id == null");
      return new PlayQuery(id, context, behavior);
    }
  }

  /**
   * Immutable holder for the three variables, plus a map built in advance for valueMap().
   */
  public static final class Variables extends Operation.Variables {
    private final @NotNull String id;

    private final @NotNull Input<String> context;

    private final @NotNull Input<BehaviorEnum> behavior;

    /**
     * Insertion-ordered, so the keys come out as id, context, behavior. It is transient, so it
     * stays out of the serialized form.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull String id, @NotNull Input<String> context,
        @NotNull Input<BehaviorEnum> behavior) {
      this.id = id;
      this.context = context;
      this.behavior = behavior;
      // id is always put. context and behavior are put only when their Input is defined, so an
      // absent Input leaves no key at all, while a defined null is stored as a null entry. For
      // example, absent context and behavior give the one-entry map {id}.
      this.valueMap.put("id", id);
      if (context.defined) {
        this.valueMap.put("context", context.value);
      }
      if (behavior.defined) {
        this.valueMap.put("behavior", behavior.value);
      }
    }

    public @NotNull String id() {
      return id;
    }

    public @NotNull Input<String> context() {
      return context;
    }

    public @NotNull Input<BehaviorEnum> behavior() {
      return behavior;
    }

    @Override
    public Map<String, Object> valueMap() {
      // A read-only view over the map filled in the constructor, so callers cannot add or remove
      // variables.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes the same keys under the same definedness rules as valueMap(). behavior goes out
          // as its rawValue() string, and a defined null behavior is written as an explicit null.
          writer.writeString("id", id);
          if (context.defined) {
            writer.writeString("context", context.value);
          }
          if (behavior.defined) {
            writer.writeString("behavior", behavior.value != null ? behavior.value.rawValue() : null);
          }
        }
      };
    }
  }

  /**
   * Root of the reply, holding the single playFlow field.
   */
  public static class Data implements Operation.Data {
    /**
     * One field description, used at index 0 by both Mapper and marshaller(). Its arguments point
     * id, context and behavior at the variables of the same names and carry supportedActions as a
     * literal list. The true flag marks playFlow as nullable, and no conditions apply.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("playFlow", "playFlow", new UnmodifiableMapBuilder<String, Object>(4)
        .put("id", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "id")
        .build())
        .put("context", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "context")
        .build())
        .put("behavior", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "behavior")
        .build())
        .put("supportedActions", "[noop, continue_play, play_content, show_notice, open_url, log_in, start_billing, unlinked_provider, "
            + "confirm_provider]")
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nullable PlayQuery.PlayFlow playFlow;

    /**
     * Caches filled on first use. They are transient so they stay out of serialization, and
     * volatile so a value written by one thread is seen by others.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(@Nullable PlayQuery.PlayFlow playFlow) {
      this.playFlow = playFlow;
    }

    public @Nullable PlayQuery.PlayFlow playFlow() {
      return playFlow;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null playFlow is written as a null object, not skipped, so the key still appears in
          // the output.
          writer.writeObject($responseFields[0], playFlow != null ? playFlow.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Built on the first call and reused after that. playFlow is final, so the reference the
        // string was built from never changes.
        $toString = "Data{"
          + "playFlow=" + playFlow
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlayQuery.Data) {
        PlayQuery.Data that = (PlayQuery.Data) o;
        // Two Data objects are equal when their playFlow values are both null or are equal.
        return ((this.playFlow == null) ? (that.playFlow == null) : this.playFlow.equals(that.playFlow));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The flag, not a zero check, marks the cache, so a hash that happens to be 0 is still
      // computed only once. Worked example with playFlow null: h = 1 * 1000003 = 1000003, and xor
      // with 0 leaves 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (playFlow == null) ? 0 : playFlow.hashCode();
        // The hash is stored before the flag is set. Both fields are volatile, so a thread that
        // sees the flag as true also sees the stored hash.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<PlayQuery.Data> {
      /**
       * One PlayFlow.Mapper is kept and reused for every map() call on this Data.Mapper.
       */
      final PlayQuery.PlayFlow.Mapper playFlowFieldMapper = new PlayQuery.PlayFlow.Mapper();

      @Override
      public PlayQuery.Data map(ResponseReader reader) {
        // readObject gives the ObjectReader a reader over the playFlow object, and the mapper's
        // result becomes Data.playFlow.
        final PlayQuery.PlayFlow playFlow = reader.readObject($responseFields[0],
            new ResponseReader.ObjectReader<PlayQuery.PlayFlow>() {
          @Override
          public PlayQuery.PlayFlow read(ResponseReader reader) {
            return playFlowFieldMapper.map(reader);
          }
        });
        return new PlayQuery.Data(playFlow);
      }
    }
  }

  /**
   * The playFlow object: its __typename plus the PlayFlowAction fragment, both read from the same
   * JSON object.
   */
  public static class PlayFlow {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final @NotNull String __typename;

    private final @NotNull PlayQuery.PlayFlow.Fragments fragments;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public PlayFlow(@NotNull String __typename,
        @NotNull PlayQuery.PlayFlow.Fragments fragments) {
      // Both parts are required, so a reply without __typename fails while mapping, when this
      // constructor throws.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    public @NotNull String __typename() {
      return this.__typename;
    }

    public PlayQuery.PlayFlow.Fragments fragments() {
      return this.fragments;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // __typename is written first, then the fragment writes its own fields into the same
          // writer. The output is therefore one flat playFlow object, not a nested fragment
          // object.
          writer.writeString($responseFields[0], __typename);
          fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "PlayFlow{"
          + "__typename=" + __typename + ", "
          + "fragments=" + fragments
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlayQuery.PlayFlow) {
        PlayQuery.PlayFlow that = (PlayQuery.PlayFlow) o;
        // Equality needs both the type name and the fragment contents to match, and neither can be
        // null after the constructor.
        return ((this.__typename.equals(that.__typename)) && (this.fragments.equals(that.fragments)));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // Each field is folded in turn with a multiply and then an xor, wrapping on int overflow:
        // h = ((1000003 ^ hash(__typename)) * 1000003) ^ hash(fragments).
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= fragments.hashCode();
        // Same order as in Data: store the hash, then set the volatile flag.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<PlayQuery.PlayFlow> {
      final PlayQuery.PlayFlow.Fragments.Mapper fragmentsFieldMapper = new PlayQuery.PlayFlow.Fragments.Mapper();

      @Override
      public PlayQuery.PlayFlow map(ResponseReader reader) {
        // __typename is read before the fragment mapper runs. Both read through the same reader,
        // so both read the same JSON object.
        final String __typename = reader.readString($responseFields[0]);
        final PlayQuery.PlayFlow.Fragments fragments = fragmentsFieldMapper.map(reader);
        return new PlayQuery.PlayFlow(__typename, fragments);
      }
    }

    /**
     * Holds the PlayFlowAction fragment spread on playFlow. Its fields sit on the playFlow object
     * itself, not under a key of their own.
     */
    public static class Fragments {
      final @NotNull PlayFlowAction playFlowAction;

      private transient volatile String $toString;

      private transient volatile int $hashCode;

      private transient volatile boolean $hashCodeMemoized;

      public Fragments(@NotNull PlayFlowAction playFlowAction) {
        // A null fragment is refused here, so a PlayFlow always carries a PlayFlowAction.
        this.playFlowAction = Utils.checkNotNull(playFlowAction, "playFlowAction == null");
      }

      public @NotNull PlayFlowAction playFlowAction() {
        return this.playFlowAction;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            // Passes the fragment's own marshaller to the writer of the enclosing playFlow object,
            // which is why PlayFlow writes __typename first and then calls this.
            writer.writeFragment(playFlowAction.marshaller());
          }
        };
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = "Fragments{"
            + "playFlowAction=" + playFlowAction
            + "}";
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof PlayQuery.PlayFlow.Fragments) {
          PlayQuery.PlayFlow.Fragments that = (PlayQuery.PlayFlow.Fragments) o;
          // Equality rests only on the fragment, which the constructor guarantees is non-null.
          return (this.playFlowAction.equals(that.playFlowAction));
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          // With one field: h = 1000003 ^ hash(playFlowAction), computed once and then cached.
          h ^= playFlowAction.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper implements ResponseFieldMapper<PlayQuery.PlayFlow.Fragments> {
        /**
         * A fragment field keyed on __typename with an empty condition list. readFragment uses it
         * to reach the fields of the current object.
         */
        static final ResponseField[] $responseFields = {
          ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
        };

        /**
         * Created once per Fragments.Mapper and reused for every map() call.
         */
        final PlayFlowAction.Mapper playFlowActionFieldMapper = new PlayFlowAction.Mapper();

        @Override
        public PlayQuery.PlayFlow.Fragments map(ResponseReader reader) {
          // readFragment passes a reader over the current playFlow object to
          // PlayFlowAction.Mapper. The result must be non-null, or the Fragments constructor below
          // throws.
          final PlayFlowAction playFlowAction = reader.readFragment($responseFields[0],
              new ResponseReader.ObjectReader<PlayFlowAction>() {
            @Override
            public PlayFlowAction read(ResponseReader reader) {
              return playFlowActionFieldMapper.map(reader);
            }
          });
          return new PlayQuery.PlayFlow.Fragments(playFlowAction);
        }
      }
    }
  }
}
