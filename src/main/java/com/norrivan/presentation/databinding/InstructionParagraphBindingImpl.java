/*
 * Binds an InstructionParagraph to a two-TextView layout. setInstruction, or setVariable with id
 * 8, stores the object, ORs a dirty bit into mDirtyFlags and requests a rebind. executeBindings
 * then reads the title and description Spanned values and pushes them into the views. mDirtyFlags
 * is shared state guarded by synchronized(this): setters OR bits in, and executeBindings copies
 * then clears it, so a set that races a pass is kept for the next pass.
 */
package com.norrivan.presentation.databinding;

import android.text.Spanned;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class InstructionParagraphBindingImpl extends InstructionParagraphBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public InstructionParagraphBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's three tagged views into an array indexed 0 to 2. Both
        // static tables are null because there are no included layouts and no extra id lookups.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private InstructionParagraphBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 goes to description and slot 1 to title, in the order the base constructor takes
        // them; slot 0 is the ConstraintLayout root.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The tags that mapBindings used to find the views are reset to null once the views are
        // held.
        this.description.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. Bit 0x2 alone is enough because executeBindings
                // tests mask 0x3, so either a new instruction or a full invalidate rebinds both
                // texts.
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
        // 8 is the only variable id this layout accepts; any other id returns false so the caller
        // can tell it was not handled.
        if (8 == variableId) {
            setInstruction((com.norrivan.presentation.subscriptions.cancelInstructions.InstructionParagraph) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInstruction(@Nullable com.norrivan.presentation.subscriptions.cancelInstructions.InstructionParagraph Instruction) {
        this.mInstruction = Instruction;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Spanned instructionDescription = null;
        com.norrivan.presentation.subscriptions.cancelInstructions.InstructionParagraph instruction = mInstruction;
        Spanned instructionTitle = null;

        // Mask 0x3 covers both flags; for example, setInstruction sets 0x1, and 0x1 & 0x3 = 1, so
        // the texts are re-read. With a null instruction both texts stay null and the views are
        // cleared.
        if ((dirtyFlags & 0x3L) != 0) {



                if (instruction != null) {
                    // read instruction.description
                    instructionDescription = instruction.getDescription();
                    // read instruction.title
                    instructionTitle = instruction.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, instructionDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, instructionTitle);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): instruction
        flag 1 (0x2L): null
    flag mapping end*/
}
