/*
 * Holds the version and item list shared by item containers. Subclass builders fill Builder, and
 * the protected constructor copies version and rejects a null itemList. Equality, hashing and text
 * output use only these two fields, and Parser delegates to PolymorphicJsonParser.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Abstract base for containers of items. itemList is required; version defaults to 0 when unset.
 */
public abstract class ItemsBase {

    public final int version;
    public final ImmutableList<Item> itemList;

    protected ItemsBase(Builder builder) {
        this.version = builder.version;
        // A null itemList throws a NullPointerException; an empty list is accepted.
        this.itemList = Preconditions.checkNotNull(builder.itemList, "Unexpected null field: itemList");
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The check is against ItemsBase, so instances of two different subclasses with equal
        // version and itemList compare equal unless a subclass overrides equals.
        if (!(o instanceof ItemsBase)) {
            return false;
        }
        ItemsBase other = (ItemsBase) o;
        // Comparison is order-sensitive, because ImmutableList equality compares elements position
        // by position.
        return Objects.equal(version, other.version) && Objects.equal(itemList, other.itemList);
    }

    @Override
    public int hashCode() {
        // version is boxed and combined with the list's hash, which keeps this consistent with
        // equals: equal fields give equal hashes.
        return Objects.hashCode(version, itemList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("version", version).add("itemList", itemList).toString();
    }

    public static class Parser extends PolymorphicJsonParser<ItemsBase> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // The concrete subclass is resolved through
            // ParserConstants.ITEMSBASE_TYPE_PARSER_MAP_FUNCTION.
            super(objectMapper, ParserConstants.ITEMSBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    /**
     * The fields are public and unchecked until a subclass constructor passes the Builder up,
     * where the null check on itemList runs.
     */
    public static abstract class Builder {
        public int version;
        public ImmutableList<Item> itemList;
    }
}
