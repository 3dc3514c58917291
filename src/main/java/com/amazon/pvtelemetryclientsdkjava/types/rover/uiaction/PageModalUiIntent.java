/*
 * Describes the intent to open a page modal, naming the modal by a free-form string rather than an
 * enum. getType fixes the serialized type to PageModal.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public class PageModalUiIntent extends UiIntent {
    /**
     * Leaves modalType null.
     */
    public PageModalUiIntent() {
        modalType = null;
    }

    public PageModalUiIntent(String modalType) {
        this.modalType = modalType;
    }

    private final String modalType;

    @Override
    public UiIntentType getType() { return UiIntentType.PageModal; }

    public String getModalType() { return this.modalType; }
}
