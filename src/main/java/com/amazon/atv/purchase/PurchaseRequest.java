/*
 * Carries the optional parameters of a purchase call and writes them out as one JSON object.
 * Callers set raw, possibly null values on a Builder. The protected constructor wraps each
 * reference in an Optional and copies the boolean flag as is. Generator.generate opens the object,
 * lets writeFields emit the present fields in a fixed order plus the flag, and then closes it.
 * When the instance is also a PurchaseVideoRequest or a PurchaseOfferRequest, writeFields appends
 * that type's fields into the same object through a generator created on first use. equals,
 * hashCode and toString all cover the same eleven fields.
 */
package com.amazon.atv.purchase;

import com.amazon.atv.purchase.activity.TestAuthorizationScope;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.MapGenerator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleGenerators.StringGenerator;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Fields are public and final. A value the builder left null is held as Optional.absent(), so no
 * field of this class is ever null.
 */
public class PurchaseRequest {
    public final Optional<String> purchaseChannel;
    public final Optional<TestAuthorizationScope> testAuthorizationScope;
    public final Optional<String> clientIP;
    public final Optional<String> ubid;
    public final Optional<String> authSupportedModel;
    /**
     * ImmutableMap keeps the key-to-string pairs fixed once the request is built.
     */
    public final Optional<ImmutableMap<OrderReferenceKey, String>> orderReferences;
    public final Optional<String> firmware;
    /**
     * A primitive, so it has no absent state: it is false unless the builder set it, and it is
     * always serialized.
     */
    public final boolean multiFactorAuthSupportedInApp;
    public final Optional<String> associateTag;
    public final Optional<String> testAuthorization;
    public final Optional<String> clientAppVersion;


    /**
     * Protected so subtypes can chain to it. It reads each builder field once, so reassigning
     * builder fields afterwards does not change this instance.
     */
    protected PurchaseRequest(@Nonnull final Builder builder) {
        // fromNullable maps a null builder field to Optional.absent() and any other value to
        // Optional.of(value).
        this.purchaseChannel = Optional.fromNullable(builder.purchaseChannel)
;
        this.testAuthorizationScope = Optional.fromNullable(builder.testAuthorizationScope)
;
        this.clientIP = Optional.fromNullable(builder.clientIP)
;
        this.ubid = Optional.fromNullable(builder.ubid)
;
        this.authSupportedModel = Optional.fromNullable(builder.authSupportedModel)
;
        this.orderReferences = Optional.fromNullable(builder.orderReferences)
;
        this.firmware = Optional.fromNullable(builder.firmware)
;
        this.multiFactorAuthSupportedInApp = builder.multiFactorAuthSupportedInApp
;
        this.associateTag = Optional.fromNullable(builder.associateTag)
;
        this.testAuthorization = Optional.fromNullable(builder.testAuthorization)
;
        this.clientAppVersion = Optional.fromNullable(builder.clientAppVersion)
;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // instanceof also accepts subtype instances, and only the eleven fields below are compared
        // here.
        if (!(obj instanceof PurchaseRequest)) {
            return false;
        }

        final PurchaseRequest that = (PurchaseRequest) obj;
        // Guava's Objects.equal is null-safe. For these Optionals, two absent values are equal and
        // two present ones compare their contents.
        return Objects.equal(this.purchaseChannel, that.purchaseChannel)
                && Objects.equal(this.testAuthorizationScope, that.testAuthorizationScope)
                && Objects.equal(this.clientIP, that.clientIP)
                && Objects.equal(this.ubid, that.ubid)
                && Objects.equal(this.authSupportedModel, that.authSupportedModel)
                && Objects.equal(this.orderReferences, that.orderReferences)
                && Objects.equal(this.firmware, that.firmware)
                && Objects.equal(this.multiFactorAuthSupportedInApp, that.multiFactorAuthSupportedInApp)
                && Objects.equal(this.associateTag, that.associateTag)
                && Objects.equal(this.testAuthorization, that.testAuthorization)
                && Objects.equal(this.clientAppVersion, that.clientAppVersion)
                ;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal requests produce equal hash
        // codes.
        return Objects.hashCode(
                this.purchaseChannel,
                this.testAuthorizationScope,
                this.clientIP,
                this.ubid,
                this.authSupportedModel,
                this.orderReferences,
                this.firmware,
                this.multiFactorAuthSupportedInApp,
                this.associateTag,
                this.testAuthorization,
                this.clientAppVersion
        );
    }

    @Override
    public String toString() {
        // Optional fields print through Optional's own toString, so absent values show as
        // Optional.absent() instead of being left out.
        return MoreObjects.toStringHelper(this)
                .add("purchaseChannel", this.purchaseChannel)
                .add("testAuthorizationScope", this.testAuthorizationScope)
                .add("clientIP", this.clientIP)
                .add("ubid", this.ubid)
                .add("authSupportedModel", this.authSupportedModel)
                .add("orderReferences", this.orderReferences)
                .add("firmware", this.firmware)
                .add("multiFactorAuthSupportedInApp", this.multiFactorAuthSupportedInApp)
                .add("associateTag", this.associateTag)
                .add("testAuthorization", this.testAuthorization)
                .add("clientAppVersion", this.clientAppVersion)
                .toString();
    }

    /**
     * Generator class for {@link PurchaseRequest}
     */
    public static class Generator implements JacksonJsonGenerator<PurchaseRequest> {
        /**
         * Created once per Generator and reused for every request it writes.
         */
        private final EnumGenerator<TestAuthorizationScope> mTestAuthorizationScopeGenerator =
                EnumGenerator.newGenerator(TestAuthorizationScope.class);
        private final MapGenerator<OrderReferenceKey, String> mOrderReferencesGenerator =
                MapGenerator.newGenerator(OrderReferenceKey.class, StringGenerator.INSTANCE);
        /**
         * All eight string fields share the one StringGenerator.INSTANCE; the separate fields only
         * give each value its own name.
         */
        private final StringGenerator mpurchaseChannelGenerator = StringGenerator.INSTANCE;
        private final StringGenerator mclientIPGenerator = StringGenerator.INSTANCE;
        private final StringGenerator mubidGenerator = StringGenerator.INSTANCE;
        private final StringGenerator mAuthSupportedModelGenerator = StringGenerator.INSTANCE;
        private final StringGenerator mfirmwareGenerator = StringGenerator.INSTANCE;
        private final StringGenerator massociateTagGenerator = StringGenerator.INSTANCE;
        private final StringGenerator mtestAuthorizationGenerator = StringGenerator.INSTANCE;
        private final StringGenerator mclientAppVersionGenerator = StringGenerator.INSTANCE;

        /**
         * Suppliers.memoize builds the PurchaseVideoRequest generator on the first get() and
         * returns that same instance afterwards. Writing plain PurchaseRequests therefore never
         * constructs it.
         */
        private final Supplier<PurchaseVideoRequest.Generator> mPurchaseVideoRequestGenerator = Suppliers.memoize(
                new Supplier<PurchaseVideoRequest.Generator>() {
                    @Override
                    public PurchaseVideoRequest.Generator get()
                    {
                        return new PurchaseVideoRequest.Generator();
                    }
                });;
        /**
         * Same lazy, build-once pattern for the PurchaseOfferRequest generator.
         */
        private final Supplier<PurchaseOfferRequest.Generator> mPurchaseOfferRequestGenerator = Suppliers.memoize(
                new Supplier<PurchaseOfferRequest.Generator>() {
                    @Override
                    public PurchaseOfferRequest.Generator get()
                    {
                        return new PurchaseOfferRequest.Generator();
                    }
                });;


        /**
         * Writes one complete object that wraps whatever writeFields emits, so the caller's
         * JsonGenerator must be at a point where a value is allowed.
         */
        @Override
        public void generate(@Nonnull final PurchaseRequest data, @Nonnull final JsonGenerator generator)
                throws IOException
        {
            generator.writeStartObject();
            writeFields(data, generator);
            generator.writeEndObject();
        }

        /**
         * Writes field name and value pairs without opening or closing braces, so it can add these
         * fields into an object the caller already started. The order is fixed: for a request with
         * only purchaseChannel "web" set, it writes purchaseChannel, then
         * multiFactorAuthSupportedInApp, and nothing else.
         */
        public void writeFields(@Nonnull final PurchaseRequest data, @Nonnull final JsonGenerator generator)
                throws IOException
        {
            // Absent fields are skipped entirely rather than written as JSON null, so the output
            // names only fields that were set.
            if (data.purchaseChannel.isPresent())
            {
                generator.writeFieldName("purchaseChannel");
                mpurchaseChannelGenerator.generate(data.purchaseChannel.get(), generator);
            }
            if (data.testAuthorizationScope.isPresent())
            {
                generator.writeFieldName("testAuthorizationScope");
                mTestAuthorizationScopeGenerator.generate(data.testAuthorizationScope.get(), generator);
            }
            if (data.clientIP.isPresent())
            {
                generator.writeFieldName("clientIP");
                mclientIPGenerator.generate(data.clientIP.get(), generator);
            }
            if (data.ubid.isPresent())
            {
                generator.writeFieldName("ubid");
                mubidGenerator.generate(data.ubid.get(), generator);
            }
            if (data.authSupportedModel.isPresent())
            {
                generator.writeFieldName("authSupportedModel");
                mAuthSupportedModelGenerator.generate(data.authSupportedModel.get(), generator);
            }
            if (data.orderReferences.isPresent())
            {
                generator.writeFieldName("orderReferences");
                mOrderReferencesGenerator.generate(data.orderReferences.get(), generator);
            }
            if (data.firmware.isPresent())
            {
                generator.writeFieldName("firmware");
                mfirmwareGenerator.generate(data.firmware.get(), generator);
            }
            // Written unconditionally because the primitive flag has no absent state.
            generator.writeFieldName("multiFactorAuthSupportedInApp");
            SimpleGenerators.generatePrimitiveBoolean(data.multiFactorAuthSupportedInApp, generator);
            if (data.associateTag.isPresent())
            {
                generator.writeFieldName("associateTag");
                massociateTagGenerator.generate(data.associateTag.get(), generator);
            }
            if (data.testAuthorization.isPresent())
            {
                generator.writeFieldName("testAuthorization");
                mtestAuthorizationGenerator.generate(data.testAuthorization.get(), generator);
            }
            if (data.clientAppVersion.isPresent())
            {
                generator.writeFieldName("clientAppVersion");
                mclientAppVersionGenerator.generate(data.clientAppVersion.get(), generator);
            }
            // Subtype fields come after all base fields, inside the same object. The two checks
            // are independent ifs, and each adds its own type's fields when it matches.
            if (data instanceof PurchaseVideoRequest)
            {
                mPurchaseVideoRequestGenerator.get()
                        .writeFields((PurchaseVideoRequest) data, generator);

            }
            if (data instanceof PurchaseOfferRequest)
            {
                mPurchaseOfferRequestGenerator.get()
                        .writeFields((PurchaseOfferRequest) data, generator);

            }
        }
    }
    /**
     * Mutable holder with public fields and only Java's defaults: every reference starts null and
     * the flag starts false.
     */
    public static class Builder {
        public String purchaseChannel;
        public TestAuthorizationScope testAuthorizationScope;
        public String clientIP;
        public String ubid;
        public String authSupportedModel;
        public ImmutableMap<OrderReferenceKey, String> orderReferences;
        public String firmware;
        public boolean multiFactorAuthSupportedInApp;
        public String associateTag;
        public String testAuthorization;
        public String clientAppVersion;


        /**
         * Does no validation, since every field of PurchaseRequest is optional. Each call returns
         * a new instance built from the builder's current values.
         */
        public PurchaseRequest build() {
            return new PurchaseRequest(this);
        }
    }
}
