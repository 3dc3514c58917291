package com.amazon.avod.perf;

import com.amazon.avod.util.Preconditions2;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link Extra}s provide additional, user-defined information about metrics.
 */
public class Extra {
    private final String mName;
    private final ImmutableList<String> mExtraData;

    /**
     * Instantiates an Extra.
     *
     * @param name name of the extra information
     */
    public Extra(final @Nullable String name) {
        // An Extra built from a name alone carries an empty data list.
        this(name, ImmutableList.<String>of());
    }

    /**
     * Instantiates an Extra.
     *
     * @param name name of the extra information
     * @param extraData information which was included in the Extra
     */
    public Extra(final @Nullable String name,
                 final @Nonnull ImmutableList<String> extraData
    ) {
        Preconditions2.checkNotNullWeakly(name, "name");
        // A null name is stored as the string "null", so getName never returns null and toString
        // stays readable.
        mName = name == null ? "null" : name;
        // Stored as given; being an ImmutableList, callers cannot change it afterwards.
        mExtraData = extraData;
    }

    /**
     * Returns the name of this extra.
     */
    public @Nonnull String getName() {
        return mName;
    }

    /**
     * Gets the extra information associated with this extra.
     */
    public @Nonnull ImmutableList<String> getExtraData() {
        return mExtraData;
    }

    @Override
    public @Nonnull String toString() {
        return String.format(Locale.US, "Extra[%s]", mName);
    }
}
