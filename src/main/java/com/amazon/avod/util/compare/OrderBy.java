package com.amazon.avod.util.compare;

import com.google.common.base.Objects;

/**
 * Encapsulates a field to order by and its direction.
 */
public class OrderBy {
    
    /**
     * Field name for ordering by title.
     */
    public static final String TITLE = "title";
    
    /**
     * Field name for ordering by order date.
     */
    public static final String ORDER_DATE = "order_date";
    
    /**
     * Field name for ordering by date added.
     */
    public static final String DATE_ADDED = "date_added";
    
    /**
     * Orders by title, ascending.
     */
    public static final OrderBy TITLE_ASC = new OrderBy(TITLE, Direction.ASC);
    
    /**
     * Orders by order date, descending.
     */
    public static final OrderBy ORDER_DATE_DESC = new OrderBy(ORDER_DATE, Direction.DESC);
    
    /**
     * Orders by date added, descending.
     */
    public static final OrderBy DATE_ADDED_DESC = new OrderBy(DATE_ADDED, Direction.DESC);
    
    /**
     * The direction of the ordering.
     */
    public enum Direction {
        /**
         * Descending.
         */
        DESC, 
        /**
         * Ascending.
         */
        ASC
    }
    
    /**
     * Both fields are final and never null, so instances are immutable and the shared constants
     * can be reused.
     */
    private final String mOrderBy;
    private final Direction mDirection;
    
    /**
     * Creates an OrderBy object.
     * 
     * @param sortBy A string representing the field to sort by.
     * @param direction The desired sort direction.
     * @throws IllegalArgumentException if sortBy or direction are null
     */
    public OrderBy(final String sortBy, final Direction direction) {
        if (sortBy == null || direction == null) {
            throw new IllegalArgumentException("Null argument.");
        }
        mOrderBy = sortBy;
        mDirection = direction;
    }
    
    /**
     * Gets the constraint by which content is sorted.
     * 
     * @return The constraint by which content is sorted.
     */
    public String getOrderBy() {
        return mOrderBy;
    }
    
    /**
     * Gets the direction of the sort.
     * 
     * @return The direction of the sort.
     */
    public Direction getDirection() {
        return mDirection;
    }

    @Override
    public String toString() {
        // Example: TITLE_ASC prints "title ASC", which parse reads back into an equal OrderBy.
        return mOrderBy + " " + mDirection;
    }
    
    /**
     * Utility method for parsing the form produced by {@link #toString()}.
     * @param str
     *            OrderBy to parse
     * @return OrderBy given by parameter
     * @throws IllegalArgumentException
     *             when given argument cannot be parsed into an OrderBy object
     */
    public static OrderBy parse(final String str) {
        if (str == null) {
            throw new IllegalArgumentException("Null argument.");
        }
        // Splits on single spaces. A field name containing a space, or a doubled space, yields
        // more than two parts and is rejected.
        String[] parts = str.split(" ");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Expected string in the format \"orderBy [ASC|DESC]\".");
        }
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for anything but ASC
        // or DESC, e.g. "title asc".
        return new OrderBy(parts[0], Enum.valueOf(Direction.class, parts[1]));
    }
    
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof OrderBy)) {
            return false;
        }
        OrderBy that = (OrderBy) object;
        // Equality is by value, so parsed objects equal the constants. hashCode uses the same two
        // fields.
        return Objects.equal(this.mOrderBy, that.mOrderBy) 
            && Objects.equal(this.mDirection, that.mDirection);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(this.mOrderBy, this.mDirection);
    }
}
