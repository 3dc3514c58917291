/*
 * Abstract base for items that carry a required navigational action and a selected flag, layered
 * on Item. A subclass supplies a concrete builder extending the nested Builder, and the protected
 * constructor copies its public fields into final ones after Item's own fields are set.
 */
package com.amazon.atv.xrayv2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Link item contains a link.
 */
public abstract class LinkItem extends Item {
    /**
     * Navigational Action to be executed.
     */
    public final NavigationalAction link;
    /**
     * Default is false. Shows if link is selected.
     */
    public final boolean selected;

    protected LinkItem(@Nonnull final Builder builder) {
        super(builder);
        // Throws NullPointerException with this message when no link was set, so no LinkItem can
        // exist without one; selected needs no check because an unset primitive builder field is
        // false.
        this.link = Preconditions.checkNotNull(builder.link, "Unexpected null field: link");
        this.selected = builder.selected;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof LinkItem)) { return false; }
        final LinkItem other = (LinkItem)obj;

        return super.equals(obj) &&
                Objects.equal(this.link, other.link) &&
                Objects.equal(this.selected, other.selected);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Folds Item's hash into the result so it agrees with equals, which also requires
        // super.equals to hold.
        return Objects.hashCode(super.hashCode(), link, selected);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("link", this.link)
                .add("selected", this.selected)
                .toString();
    }

    /** Builder for LinkItem */
    public abstract static class Builder extends Item.Builder {
        public NavigationalAction link;
        public boolean selected;
    }

}
