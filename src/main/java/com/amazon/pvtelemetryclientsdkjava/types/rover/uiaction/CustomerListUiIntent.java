/*
 * Describes the intent to change a customer list: which kind of list, whether the title is added
 * or removed, the list's name and the title's identifier. All four fields are final and are set
 * only through the constructors. getType fixes the serialized "_type" to CustomerList.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public class CustomerListUiIntent extends UiIntent {
    /**
     * Leaves all four fields null.
     */
    public CustomerListUiIntent() {
        listType = null;
        operation = null;
        listName = null;
        titleId = null;
    }

    public CustomerListUiIntent(CustomerListType listType,
                                CustomerListOperation operation,
                                String listName,
                                String titleId) {
        this.listType = listType;
        this.operation = operation;
        this.listName = listName;
        this.titleId = titleId;
    }

    private final CustomerListType listType;
    private final CustomerListOperation operation;

    /**
     * Stored as given; nothing here checks that it is non-null or non-empty.
     */
    private final String listName;

    /**
     * Stored as given, like listName, with no check on its format.
     */
    private final String titleId;

    @Override
    public UiIntentType getType() { return UiIntentType.CustomerList; }

    public CustomerListType getListType() { return this.listType; }
    public CustomerListOperation getOperation() { return this.operation; }
    public String getListName() { return this.listName; }
    public String getTitleId() { return this.titleId; }
}
