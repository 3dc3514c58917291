/*
 * Abstract item that adds a required navigation link and a selected flag to Item, with equality,
 * hashing and text form that include both.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public abstract class LinkItem extends Item {
    public final NavigationalAction link;
    public final boolean selected;

    public static abstract class Builder extends Item.Builder {
        public NavigationalAction link;
        public boolean selected;
    }

    protected LinkItem(Builder builder) {
        super(builder);
        // Construction fails with the message below when the builder has no link, so every
        // LinkItem holds a non-null link.
        this.link = Preconditions.checkNotNull(builder.link, "Unexpected null field: link");
        this.selected = builder.selected;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkItem)) {
            return false;
        }
        LinkItem linkItem = (LinkItem) obj;
        // Both fields must match along with the Item part; instanceof lets any LinkItem subclass
        // compare.
        if (super.equals(obj) && Objects.equal(this.link, linkItem.link) && Objects.equal(this.selected, linkItem.selected)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return Objects.hashCode(Integer.valueOf(super.hashCode()), this.link, Boolean.valueOf(this.selected));
    }

    /**
     * Shows only link and selected, not the fields inherited from Item.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this).add("link", this.link).add("selected", this.selected).toString();
    }
}
