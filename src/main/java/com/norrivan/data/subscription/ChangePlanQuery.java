/*
 * Describes one GraphQL query that fetches a subscription's plan-change options and its
 * cancellation flag for a given list of supported action types, and converts its JSON response
 * into immutable Java objects. A caller creates the query from a list of
 * SubscriptionActionTypeEnum values, either through the constructor or through Builder. Variables
 * holds that list and writes it into the request body next to QUERY_DOCUMENT. On the way back,
 * parse hands the response to Apollo, which runs Data.Mapper; that mapper calls
 * Subscription.Mapper, which calls PlanChange.Mapper (with its Fragments.Mapper) and
 * CanCancelSubscription.Mapper to build the object tree. Each response class can write itself back
 * through a ResponseWriter in the same field order, and caches its toString and hashCode.
 */
package com.norrivan.data.subscription;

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

import type.SubscriptionActionTypeEnum;

/**
 * Data is declared as both the operation data type and the wrapped result type, which is why
 * wrapData can return its argument unchanged.
 */
public final class ChangePlanQuery implements Query<ChangePlanQuery.Data, ChangePlanQuery.Data, ChangePlanQuery.Variables> {
    /**
     * Opaque constant returned by operationId(); nothing in this class computes it or checks it
     * against QUERY_DOCUMENT.
     */
    public static final String OPERATION_ID = "e43ac1d2f8a770e190a221fe1be1d029ca2e9740c2b765d94dc7bd667e57a402";

    /**
     * Minified once, when the class is loaded. The text selects subscription with planChange (its
     * cta plus the PlanChange fragment, which branches on PlanSelection and
     * PlanChangeNotSupported) and canCancelSubscription.value. $supportedActions is declared as a
     * required list of non-null enum values. A field added here also needs a matching
     * ResponseField and a mapper step below; otherwise it is fetched but never read into the
     * objects.
     */
    public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
            "query ChangePlan($supportedActions: [SubscriptionActionTypeEnum!]!) {\n"
                    + "  subscription(supportedActions: $supportedActions) {\n"
                    + "    __typename\n"
                    + "    planChange {\n"
                    + "      __typename\n"
                    + "      cta\n"
                    + "      ... PlanChange\n"
                    + "    }\n"
                    + "    canCancelSubscription {\n"
                    + "      __typename\n"
                    + "      value\n"
                    + "    }\n"
                    + "  }\n"
                    + "}\n"
                    + "fragment PlanChange on PlanChange {\n"
                    + "  __typename\n"
                    + "  ... on PlanSelection {\n"
                    + "    ...PlanSelection\n"
                    + "  }\n"
                    + "  ... on PlanChangeNotSupported {\n"
                    + "    ... PlanChangeNotSupported\n"
                    + "  }\n"
                    + "}\n"
                    + "fragment PlanSelection on PlanSelection {\n"
                    + "  __typename\n"
                    + "  cta\n"
                    + "  selection {\n"
                    + "    __typename\n"
                    + "    ... Plan\n"
                    + "  }\n"
                    + "}\n"
                    + "fragment Plan on Plan {\n"
                    + "  __typename\n"
                    + "  ... on AlternativePlan {\n"
                    + "    ... AlternativePlan\n"
                    + "  }\n"
                    + "  ... on CurrentPlan {\n"
                    + "    ... CurrentPlan\n"
                    + "  }\n"
                    + "}\n"
                    + "fragment AlternativePlan on AlternativePlan {\n"
                    + "  __typename\n"
                    + "  label {\n"
                    + "    __typename\n"
                    + "    text\n"
                    + "  }\n"
                    + "  legal\n"
                    + "  product {\n"
                    + "    __typename\n"
                    + "    ...Product\n"
                    + "  }\n"
                    + "  changeDirection\n"
                    + "}\n"
                    + "fragment Product on Product {\n"
                    + "  __typename\n"
                    + "  externalIdentifier\n"
                    + "  name\n"
                    + "  displayBillingCycle\n"
                    + "  price {\n"
                    + "    __typename\n"
                    + "    formattedAmount\n"
                    + "  }\n"
                    + "}\n"
                    + "fragment CurrentPlan on CurrentPlan {\n"
                    + "  __typename\n"
                    + "  label {\n"
                    + "    __typename\n"
                    + "    text\n"
                    + "  }\n"
                    + "  legal\n"
                    + "  product {\n"
                    + "    __typename\n"
                    + "    ...Product\n"
                    + "  }\n"
                    + "}\n"
                    + "fragment PlanChangeNotSupported on PlanChangeNotSupported {\n"
                    + "  __typename\n"
                    + "  cta\n"
                    + "  reason\n"
                    + "}"
    );

    /**
     * Returns "ChangePlan", the same name the query text declares. One shared instance serves
     * every query object.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override public String name() {
            return "ChangePlan";
        }
    };

    /**
     * Created once in the constructor and returned by variables(), so a query object keeps the
     * same variables for its whole life.
     */
    private final ChangePlanQuery.Variables variables;

    /**
     * Rejects a null list up front. The list is kept by reference, not copied, so later changes
     * the caller makes to it show up in what Variables returns and marshals.
     */
    public ChangePlanQuery(List<SubscriptionActionTypeEnum> supportedActions) {
        Utils.checkNotNull(supportedActions, "supportedActions == null");
        variables = new ChangePlanQuery.Variables(supportedActions);
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @Override
    public ChangePlanQuery.Variables variables() {
        return variables;
    }

    /**
     * Returns a new Data.Mapper on each call, and each one creates its own tree of child mappers.
     */
    @Override
    public ResponseFieldMapper<ChangePlanQuery.Data> responseFieldMapper() {
        return new ChangePlanQuery.Data.Mapper();
    }

    /**
     * The Builder lets callers set the list before any query exists; build() still requires it to
     * be non-null.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    /**
     * Every other parse overload ends up here; SimpleOperationResponseParser reads the JSON and
     * drives the mapper returned by responseFieldMapper().
     */
    @Override
    public Response<Data> parse(final BufferedSource source,
            final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
        return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
    }

    @Override
    public Response<ChangePlanQuery.Data> parse(final ByteString byteString,
            final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
        // Copies the bytes into an Okio Buffer so the BufferedSource overload above can read them.
        return parse(new Buffer().write(byteString), scalarTypeAdapters);
    }

    @Override
    public Response<ChangePlanQuery.Data> parse(final BufferedSource source) throws IOException {
        // Uses ScalarTypeAdapters.DEFAULT. The response fields this class reads directly are only
        // strings and booleans.
        return parse(source, ScalarTypeAdapters.DEFAULT);
    }

    @Override
    public Response<ChangePlanQuery.Data> parse(final ByteString byteString) throws IOException {
        return parse(byteString, ScalarTypeAdapters.DEFAULT);
    }

    @Override
    public ByteString composeRequestBody(final ScalarTypeAdapters scalarTypeAdapters) {
        // Sets autoPersistQueries to false and withQueryDocument to true, so the full
        // QUERY_DOCUMENT text goes into the body.
        return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
    }

    @Override
    public ByteString composeRequestBody() {
        return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
    }

    @Override
    public ByteString composeRequestBody(final boolean autoPersistQueries,
            final boolean withQueryDocument, final ScalarTypeAdapters scalarTypeAdapters) {
        // Passes both flags through unchanged; the two shorter overloads fix them to false and
        // true.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
    }

    @Override
    public String operationId() {
        return OPERATION_ID;
    }

    @Override
    public ChangePlanQuery.Data wrapData(final ChangePlanQuery.Data data) {
        // Identity, because Data is both the data type and the wrapped type of this operation.
        return data;
    }

    /**
     * Holds the one operation variable in two forms: the typed list for supportedActions(), and a
     * name-keyed map for code that reads variables generically.
     */
    public static final class Variables extends Operation.Variables {
        private final List<SubscriptionActionTypeEnum> supportedActions;

        /**
         * Transient, and filled only by the constructor. It holds a single key that matches the
         * variable name in QUERY_DOCUMENT.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * Package-private and does no null check of its own; both the public query constructor and
         * Builder.build check first.
         */
        Variables(List<SubscriptionActionTypeEnum> supportedActions) {
            this.supportedActions = supportedActions;
            this.valueMap.put("supportedActions", supportedActions);
        }

        public List<SubscriptionActionTypeEnum> supportedActions() {
            return supportedActions;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Returns a read-only view over valueMap. Neither the map nor the list inside it is
            // copied.
            return Collections.unmodifiableMap(valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // The key must match $supportedActions in QUERY_DOCUMENT. With any other name,
                    // the server would find the required variable unset.
                    writer.writeList("supportedActions", new InputFieldWriter.ListWriter() {
                        @Override
                        public void write(final InputFieldWriter.ListItemWriter listItemWriter)
                                throws IOException {
                            // Reads the list through the outer Variables instance each time
                            // marshal runs, so each call writes the list's current elements in
                            // order, one string per element, taken from rawValue(). A null element
                            // becomes a null item instead of being skipped; for example, a
                            // two-element list with a null in second place writes two items, the
                            // second one null.
                            for (SubscriptionActionTypeEnum sate : ChangePlanQuery.Variables.this.supportedActions) {
                                listItemWriter.writeString(sate != null ? sate.rawValue() : null);
                            }
                        }
                    });
                }
            };
        }
    }

    /**
     * Immutable subscription object. All three fields are required and are checked for null in the
     * constructor.
     */
    public static class Subscription {
        /**
         * Order matters: marshaller and Mapper refer to entries only by index 0, 1 and 2. The
         * false argument marks each field as non-optional.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forObject("planChange", "planChange", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forObject("canCancelSubscription", "canCancelSubscription", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        final String __typename;

        final PlanChange planChange;

        final CanCancelSubscription canCancelSubscription;

        /**
         * Together with the two fields below, this caches toString and hashCode. They are
         * transient and volatile, so a value one thread stores is seen by others. If two threads
         * race, both compute the same value, because every field they read is final.
         */
        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public Subscription(String __typename, PlanChange planChange,
                CanCancelSubscription canCancelSubscription) {
            this.__typename = Utils.<String>checkNotNull(__typename, "__typename == null");
            this.planChange = Utils.<PlanChange>checkNotNull(planChange, "planChange == null");
            this.canCancelSubscription = Utils.<CanCancelSubscription>checkNotNull(canCancelSubscription, "canCancelSubscription == null");
        }

        public String __typename() {
            return __typename;
        }

        public PlanChange planChange() {
            return planChange;
        }

        public CanCancelSubscription canCancelSubscription() {
            return canCancelSubscription;
        }

        /**
         * Writes fields in $responseFields order. Nested objects use their own marshallers, so the
         * fragment fields of planChange end up inside the planChange object.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString(Subscription.$responseFields[0], __typename);
                    writer.writeObject(Subscription.$responseFields[1], planChange.marshaller());
                    writer.writeObject(Subscription.$responseFields[2], canCancelSubscription.marshaller());
                }
            };
        }

        @Override
        public String toString() {
            // Built on first use and reused afterwards. The nested objects' own toString output is
            // embedded as they report it.
            if ($toString == null) {
                $toString = "Subscription{"
                        + "__typename=" + __typename + ", "
                        + "planChange=" + planChange + ", "
                        + "canCancelSubscription=" + canCancelSubscription
                        + "}";
            }
            return $toString;
        }

        /**
         * Compares field by field, with no null checks, because the constructor already rejected
         * nulls. The instanceof test lets an instance of a subclass of this non-final class
         * compare equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Subscription) {
                Subscription that = (Subscription) o;
                return this.__typename.equals(that.__typename)
                        && this.planChange.equals(that.planChange)
                        && this.canCancelSubscription.equals(that.canCancelSubscription);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Starts at 1. For each field, multiplies by 1000003 (int overflow wraps silently) and
            // XORs in that field's hash; after the first field, h is 1000003 ^
            // __typename.hashCode(). It uses exactly the fields that equals compares, so equal
            // objects get equal hashes.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= planChange.hashCode();
                h *= 1000003;
                h ^= canCancelSubscription.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Child mappers are created once per Mapper and reused on every map call.
         */
        public static final class Mapper implements ResponseFieldMapper<Subscription> {
            final PlanChange.Mapper planChangeFieldMapper = new PlanChange.Mapper();

            final CanCancelSubscription.Mapper canCancelSubscriptionFieldMapper = new CanCancelSubscription.Mapper();

            @Override
            public Subscription map(ResponseReader reader) {
                // Reads the fields in response order. If any of the three comes back null, the
                // constructor's checks throw instead of returning a partial object.
                final String __typename = reader.readString(Subscription.$responseFields[0]);
                // readObject moves into the nested planChange JSON object and hands that reader to
                // the child mapper.
                final PlanChange planChange = reader.readObject(Subscription.$responseFields[1], new ResponseReader.ObjectReader<PlanChange>() {
                    @Override
                    public PlanChange read(ResponseReader reader) {
                        return planChangeFieldMapper.map(reader);
                    }
                });
                final CanCancelSubscription canCancelSubscription = reader.readObject(Subscription.$responseFields[2], new ResponseReader.ObjectReader<CanCancelSubscription>() {
                    @Override
                    public CanCancelSubscription read(ResponseReader reader) {
                        return canCancelSubscriptionFieldMapper.map(reader);
                    }
                });
                return new Subscription(__typename, planChange, canCancelSubscription);
            }
        }
    }

    /**
     * Combines the fields read directly on planChange with the fragment data. Apollo reads the
     * fragment data from the same JSON object, not from a nested one.
     */
    public static class PlanChange {
        /**
         * Only indexes 0 and 1 are read and written by Mapper and marshaller; the fragment data
         * goes through Fragments instead.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("cta", "cta", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        final String __typename;

        final String cta;

        private final Fragments fragments;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public PlanChange(String __typename, String cta, Fragments fragments) {
            this.__typename = Utils.<String>checkNotNull(__typename, "__typename == null");
            this.cta = Utils.<String>checkNotNull(cta, "cta == null");
            this.fragments = Utils.<Fragments>checkNotNull(fragments, "fragments == null");
        }

        public String __typename() {
            return __typename;
        }

        public String cta() {
            return cta;
        }

        public Fragments fragments() {
            return fragments;
        }

        /**
         * Writes __typename and cta, then lets the fragment write its own fields into the same
         * writer, so everything lands in one output object.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString(PlanChange.$responseFields[0], __typename);
                    writer.writeString(PlanChange.$responseFields[1], cta);
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "PlanChange{"
                        + "__typename=" + __typename + ", "
                        + "cta=" + cta + ", "
                        + "fragments=" + fragments
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof PlanChange) {
                PlanChange that = (PlanChange) o;
                return this.__typename.equals(that.__typename)
                        && this.cta.equals(that.cta)
                        && this.fragments.equals(that.fragments);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= cta.hashCode();
                h *= 1000003;
                h ^= fragments.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * One Fragments.Mapper per PlanChange.Mapper, reused on every call.
         */
        public static final class Mapper implements ResponseFieldMapper<PlanChange> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            @Override
            public PlanChange map(ResponseReader reader) {
                final String __typename = reader.readString(PlanChange.$responseFields[0]);
                final String cta = reader.readString(PlanChange.$responseFields[1]);
                // Passes the same reader on without opening a nested object, because the
                // fragment's selections are spread into planChange itself.
                final Fragments fragments = fragmentsFieldMapper.map(reader);
                return new PlanChange(__typename, cta, fragments);
            }
        }

        /**
         * Wraps the fragment.PlanChange object built from the ... PlanChange spread; it is
         * required.
         */
        public static class Fragments {
            final fragment.PlanChange planChange;

            private transient volatile String $toString;

            private transient volatile int $hashCode;

            private transient volatile boolean $hashCodeMemoized;

            public Fragments(fragment.PlanChange planChange) {
                this.planChange = Utils.<fragment.PlanChange>checkNotNull(planChange, "planChange == null");
            }

            public fragment.PlanChange planChange() {
                return planChange;
            }

            public ResponseFieldMarshaller marshaller() {
                return new ResponseFieldMarshaller() {
                    @Override
                    public void marshal(ResponseWriter writer) {
                        final ResponseFieldMarshaller $fieldMarshaller = planChange.marshaller();
                        // writeFragment merges the fragment's output into the enclosing object
                        // instead of writing it under a field of its own.
                        writer.writeFragment($fieldMarshaller);
                    }
                };
            }

            @Override
            public String toString() {
                if ($toString == null) {
                    $toString = "Fragments{"
                            + "planChange=" + planChange
                            + "}";
                }
                return $toString;
            }

            @Override
            public boolean equals(final Object o) {
                if (o == this) {
                    return true;
                }
                if (o instanceof Fragments) {
                    Fragments that = (Fragments) o;
                    return this.planChange.equals(that.planChange);
                }
                return false;
            }

            @Override
            public int hashCode() {
                // With one field the result is 1000003 ^ planChange.hashCode(), computed once and
                // then cached.
                if (!$hashCodeMemoized) {
                    int h = 1;
                    h *= 1000003;
                    h ^= planChange.hashCode();
                    $hashCode = h;
                    $hashCodeMemoized = true;
                }
                return $hashCode;
            }

            public static final class Mapper implements ResponseFieldMapper<Fragments> {
                /**
                 * A fragment field keyed on __typename; readFragment uses it to read the fragment
                 * from the current object.
                 */
                static final ResponseField[] $responseFields = {
                        ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
                };

                final fragment.PlanChange.Mapper planChangeFieldMapper = new fragment.PlanChange.Mapper();

                @Override
                public Fragments map(ResponseReader reader) {
                    // The ObjectReader hands the reader to fragment.PlanChange.Mapper. If the
                    // result is null, the Fragments constructor throws.
                    final fragment.PlanChange planChange = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<fragment.PlanChange>() {
                        @Override
                        public fragment.PlanChange read(ResponseReader reader) {
                            return planChangeFieldMapper.map(reader);
                        }
                    });
                    return new Fragments(planChange);
                }
            }
        }
    }

    /**
     * Root of the response. It holds only the subscription field, which is required.
     */
    public static class Data implements Operation.Data {
        /**
         * The arguments map says the subscription field's supportedActions argument is the
         * operation variable of that name, not a literal value. The builder sizes 1 and 2 match
         * the number of entries each map receives.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forObject("subscription", "subscription", new UnmodifiableMapBuilder<String, Object>(1)
                        .put("supportedActions", new UnmodifiableMapBuilder<String, Object>(2)
                                .put("kind", "Variable")
                                .put("variableName", "supportedActions").build())
                        .build(), false, Collections.<ResponseField.Condition>emptyList())
        };

        final Subscription subscription;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public Data(Subscription subscription) {
            this.subscription = Utils.<Subscription>checkNotNull(subscription, "subscription == null");
        }

        public Subscription subscription() {
            return subscription;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // Writes the root field through the Subscription marshaller, which recurses
                    // into planChange and canCancelSubscription.
                    writer.writeObject(Data.$responseFields[0], subscription.marshaller());
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                        + "subscription=" + subscription
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Data) {
                Data that = (Data) o;
                return this.subscription.equals(that.subscription);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // With one field, the cached value is 1000003 ^ subscription.hashCode().
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= subscription.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created once per Data.Mapper, and it in turn holds the PlanChange and
             * CanCancelSubscription mappers.
             */
            final Subscription.Mapper subscriptionFieldMapper = new Subscription.Mapper();

            @Override
            public Data map(ResponseReader reader) {
                // Reads the single root field. A null subscription makes the Data constructor
                // throw.
                final Subscription subscription = reader.readObject(Data.$responseFields[0], new ResponseReader.ObjectReader<Subscription>() {
                    @Override
                    public Subscription read(ResponseReader reader) {
                        return subscriptionFieldMapper.map(reader);
                    }
                });
                return new Data(subscription);
            }
        }
    }

    /**
     * Holds a required boolean as a primitive, so the object itself never stores a null value.
     */
    public static class CanCancelSubscription {
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forBoolean("value", "value", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        final String __typename;

        /**
         * Primitive, so equals compares it with == and hashCode boxes it before hashing.
         */
        final boolean value;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public CanCancelSubscription(String __typename, boolean value) {
            this.__typename = Utils.<String>checkNotNull(__typename, "__typename == null");
            this.value = value;
        }

        public String __typename() {
            return __typename;
        }

        public boolean value() {
            return value;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString(CanCancelSubscription.$responseFields[0], __typename);
                    writer.writeBoolean(CanCancelSubscription.$responseFields[1], value);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "CanCancelSubscription{"
                        + "__typename=" + __typename + ", "
                        + "value=" + value
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof CanCancelSubscription) {
                CanCancelSubscription that = (CanCancelSubscription) o;
                return this.__typename.equals(that.__typename)
                        && this.value == that.value;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Boolean's hash is 1231 for true and 1237 for false. Two objects with the same
            // __typename therefore differ only in the last XOR, by 1231 ^ 1237.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= Boolean.valueOf(value).hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<CanCancelSubscription> {
            @Override
            public CanCancelSubscription map(ResponseReader reader) {
                final String __typename = reader.readString(CanCancelSubscription.$responseFields[0]);
                // The result of readBoolean is unboxed into a primitive, so a null value in the
                // response throws here, before the constructor runs.
                final boolean value = reader.readBoolean(CanCancelSubscription.$responseFields[1]);
                return new CanCancelSubscription(__typename, value);
            }
        }
    }

    /**
     * Collects supportedActions before build. Calling the setter again replaces the earlier list;
     * lists are not merged.
     */
    public static final class Builder {
        private List<SubscriptionActionTypeEnum> supportedActions;

        Builder() {
        }

        public Builder supportedActions(List<SubscriptionActionTypeEnum> supportedActions) {
            // Stores the reference as given, and accepts null here; the check happens only in
            // build.
            this.supportedActions = supportedActions;
            return this;
        }

        public ChangePlanQuery build() {
            // Throws if supportedActions was never set or was set to null. The query constructor
            // then repeats the same check.
            Utils.checkNotNull(supportedActions, "supportedActions == null");
            return new ChangePlanQuery(supportedActions);
        }
    }
}
