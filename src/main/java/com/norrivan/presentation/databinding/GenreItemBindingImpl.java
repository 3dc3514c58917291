/*
 * Writes a GenreItem's title into the genre text view. setGenre stores the item, sets dirty bit
 * 0x1 and asks for a rebind, while invalidateAll sets bit 0x2. executeBindings takes and clears
 * the flags under the lock and, when either bit is set, reads the title and calls setText. No
 * observable is registered, so a title that changes inside the same GenreItem appears only after
 * setGenre or invalidateAll runs again.
 */
package com.norrivan.presentation.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GenreItemBindingImpl extends GenreItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public GenreItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Two slots: 0 holds the root LinearLayout and 1 the text view. No view needs an id
        // lookup, so sViewsWithIds is null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private GenreItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.genresText.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6 is the genre variable id, the same id setGenre reports through notifyPropertyChanged;
        // any other id returns false.
        if (6 == variableId) {
            setGenre((com.norrivan.presentation.genres.GenreItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGenre(@Nullable com.norrivan.presentation.genres.GenreItem Genre) {
        this.mGenre = Genre;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding was built with 0 local fields, so no observable is ever registered and no
        // field change can arrive.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norrivan.presentation.genres.GenreItem genre = mGenre;
        java.lang.String genreTitle = null;

        // 0x3 covers both a new genre (0x1) and a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

                    // read genre.title
                    genreTitle = genre != null ? genre.getTitle() : null;
        }

        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.genresText, genreTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
