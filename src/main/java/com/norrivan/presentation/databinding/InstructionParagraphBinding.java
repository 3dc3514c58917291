/*
 * Abstract binding for the instruction_paragraph layout. It exposes two TextViews, title and
 * description, and a bindable InstructionParagraph variable. setInstruction is left for a concrete
 * subclass, which stores into mInstruction; getInstruction reads that back. The overloads without
 * a component pass DataBindingUtil's default component to the deprecated overloads, which inflate
 * or bind R.layout.instruction_paragraph.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.R;
import com.norrivan.presentation.subscriptions.cancelInstructions.InstructionParagraph;

public abstract class InstructionParagraphBinding extends ViewDataBinding {
    @NonNull
    public final TextView description;
    /**
     * Set through the subclass's setInstruction and null until then. It is protected so the
     * subclass can read it when binding.
     */
    @Bindable
    protected InstructionParagraph mInstruction;
    @NonNull
    public final TextView title;

    /**
     * Subclasses pass description before title. Swapping the arguments would swap the two fields.
     */
    protected InstructionParagraphBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView description, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.description = description;
        this.title = title;
    }


    /**
     * The implementation is expected to store the paragraph and schedule a rebind so both
     * TextViews refresh.
     */
    public abstract void setInstruction(@Nullable com.norrivan.presentation.subscriptions.cancelInstructions.InstructionParagraph Instruction);

    @Nullable
    public com.norrivan.presentation.subscriptions.cancelInstructions.InstructionParagraph getInstruction() {
        return mInstruction;
    }

    @NonNull
    public static InstructionParagraphBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static InstructionParagraphBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates through the resource id, attaching to root only when attachToRoot is true.
        return ViewDataBinding.<InstructionParagraphBinding>inflateInternal(inflater, R.layout.instruction_paragraph, root, attachToRoot, component);
    }
    @NonNull
    public static InstructionParagraphBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static InstructionParagraphBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The result has no parent, so the caller must add its root view to a hierarchy.
        return ViewDataBinding.<InstructionParagraphBinding>inflateInternal(inflater, R.layout.instruction_paragraph, null, false, component);
    }
    public static InstructionParagraphBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static InstructionParagraphBinding bind(@NonNull View view, @Nullable Object component) {
        // view must come from instruction_paragraph for the cast to succeed.
        return (InstructionParagraphBinding)bind(component, view, R.layout.instruction_paragraph);
    }
}
