/*
 * Abstract base for a sort option: display text, a required order, an applied flag, a version, and
 * optional analytics and prefetch policy. Subclass builders fill the public fields of the nested
 * Builder and pass it to the protected constructor, which wraps the two optional inputs and
 * rejects missing text or order. The nested Parser hands concrete-type selection to
 * PolymorphicJsonParser with a mapping function from ParserConstants.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public abstract class SortOptionBase
{
	public final Optional<com.amazon.atv.discovery.Analytics> analytics;

	public final boolean currentlyApplied;

	public final Optional<PrefetchPolicy> prefetchPolicy;

	public final String text;

	public final int version;

	public final SortOrder order;

	protected SortOptionBase(final Builder builder)
	{
		// A null builder value becomes Optional.absent(), so callers test for presence rather than
		// null, and two absent values compare equal.
		this.analytics = Optional.fromNullable(builder.analytics);
		// Primitives have no missing state: a builder that never sets them leaves currentlyApplied
		// false and version 0.
		this.currentlyApplied = builder.currentlyApplied;
		this.prefetchPolicy = Optional.fromNullable(builder.prefetchPolicy);
		this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
		this.version = builder.version;
		// order is required like text; a builder with either one unset throws NullPointerException
		// here.
		this.order = Preconditions.checkNotNull(builder.order, "Unexpected null field: order");
	}

    @Override
    public boolean equals(final Object other)
    {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SortOptionBase)) {
			return false;
		}

		final SortOptionBase castOther = (SortOptionBase) other;
		return Objects.equal(this.analytics, castOther.analytics)
			&& Objects.equal(this.currentlyApplied, castOther.currentlyApplied)
			&& Objects.equal(this.prefetchPolicy, castOther.prefetchPolicy)
			&& Objects.equal(this.text, castOther.text)
			&& Objects.equal(this.version, castOther.version)
			&& Objects.equal(this.order, castOther.order);
    }

    @Override
    public int hashCode()
    {
		return Objects.hashCode(this.analytics, this.currentlyApplied, this.prefetchPolicy, this.text, this.version, this.order);
    }

    @Override
    public String toString()
    {
		return MoreObjects.toStringHelper(this)
			.add("analytics", this.analytics)
			.add("currentlyApplied", this.currentlyApplied)
			.add("prefetchPolicy", this.prefetchPolicy)
			.add("text", this.text)
			.add("version", this.version)
			.add("order", this.order)
			.toString();
    }

    public static abstract class Builder
    {
		public Analytics analytics;

		public boolean currentlyApplied;

		public PrefetchPolicy prefetchPolicy;

		public String text;

		public int version;

		public SortOrder order;
    }

	public static class Parser extends PolymorphicJsonParser<SortOptionBase>
	{
		public Parser(@Nonnull final ObjectMapper mapper)
		{
			super(mapper, ParserConstants.SORTOPTIONBASE_TYPE_PARSER_MAP_FUNCTION);
		}
	}
}
