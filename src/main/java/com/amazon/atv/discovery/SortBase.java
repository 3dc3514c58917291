/*
 * Abstract base for sort types that carry a required text and an int version. Subclasses extend
 * Builder, fill its public fields and pass it to the protected constructor. equals, hashCode and
 * toString cover only these two fields, so subclasses can add their own on top. Parser hands each
 * JSON value to the subtype chosen through ParserConstants.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Common base for sort types: text is required, and version is a primitive that defaults to 0 when
 * never set.
 */
public abstract class SortBase
{
	public final String text;

	public final int version;

	protected SortBase(final Builder builder)
	{
		// Rejects a builder without text.
		this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
		// Copied without a range check, so any int, including negatives, is kept.
		this.version = builder.version;
	}

    @Override
    public boolean equals(final Object other)
    {
		if (other == this) {
			return true;
		}
		// Uses instanceof, so subclasses can call this for the shared fields and then compare
		// their own.
		if (!(other instanceof SortBase)) {
			return false;
		}

		final SortBase castOther = (SortBase) other;
		// Objects.equal also handles a null text, although the constructor already rejects one.
		return Objects.equal(this.text, castOther.text)
			&& Objects.equal(this.version, castOther.version);
    }

    @Override
    public int hashCode()
    {
		// Built from the same two fields that equals compares, so equal objects hash alike.
		return Objects.hashCode(this.text, this.version);
    }

    @Override
    public String toString()
    {
		return MoreObjects.toStringHelper(this)
			.add("text", this.text)
			.add("version", this.version)
			.toString();
    }

    public static abstract class Builder
    {
		public String text;

		public int version;
    }

	/**
	 * Parses any SortBase subtype; the concrete parser is chosen through the map function in
	 * ParserConstants.
	 */
	public static class Parser extends PolymorphicJsonParser<SortBase>
	{
		public Parser(@Nonnull final ObjectMapper mapper)
		{
			super(mapper, ParserConstants.SORTBASE_TYPE_PARSER_MAP_FUNCTION);
		}
	}
}
