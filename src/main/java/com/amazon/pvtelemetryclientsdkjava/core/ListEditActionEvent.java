package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a list edit action event (add/remove from watchlist or favorites).
 * Tracks when a user adds or removes a title from their watchlist or favorites.
 */
public class ListEditActionEvent implements PVEvent {
    
    private static final String SCHEMA = "Rover";
    
    private final long timestamp;
    private final long reltime;
    private final ListType listType;
    private final ListAction listAction;
    private final String listName;
    private final String titleId;
    private final PageContext pageContext;
    
    /**
     * Default constructor.
     */
    public ListEditActionEvent() {
        // The no-arg form sets every reference field to null and both times to 0.
        this.timestamp = 0L;
        this.reltime = 0L;
        this.listType = null;
        this.listAction = null;
        this.listName = null;
        this.titleId = null;
        this.pageContext = null;
    }
    
    /**
     * Constructs a ListEditActionEvent.
     *
     * @param timestamp Event timestamp from TelemetryTime
     * @param listType Type of list (watchlist or favorites)
     * @param listAction Action performed (add or remove)
     * @param listName Name of the list
     * @param titleId Title identifier
     * @param pageContext UX context of the action
     */
    public ListEditActionEvent(TelemetryTime timestamp, ListType listType, ListAction listAction,
                               String listName, String titleId, PageContext pageContext) {
        // A null TelemetryTime falls back to System.currentTimeMillis(), so this constructor
        // accepts a missing time.
        this.timestamp = timestamp != null ? timestamp.getTimestamp() : System.currentTimeMillis();
        // nanoTime has an arbitrary origin, so reltime only compares between events in the same
        // JVM. For example, 3_000_500_000 ns gives 3000 ms, with the remainder truncated.
        this.reltime = System.nanoTime() / 1_000_000; // Relative time in milliseconds
        this.listType = listType;
        this.listAction = listAction;
        this.listName = listName;
        this.titleId = titleId;
        // pageContext is kept by reference and PageContext is mutable, so setter calls after
        // construction change what toJSON and toString report.
        this.pageContext = pageContext;
    }
    
    /**
     * Gets the list type.
     */
    public ListType getListType() {
        return listType;
    }
    
    /**
     * Gets the list action (add/remove).
     */
    public ListAction getListAction() {
        return listAction;
    }
    
    /**
     * Gets the list name.
     */
    public String getListName() {
        return listName;
    }
    
    /**
     * Gets the title ID.
     */
    public String getTitleId() {
        return titleId;
    }
    
    /**
     * Gets the page context.
     */
    public PageContext getPageContext() {
        return pageContext;
    }
    
    @Override
    public String getSchema() {
        return SCHEMA;
    }
    
    @Override
    public long getTimestamp() {
        return timestamp;
    }
    
    @Override
    public long getReltime() {
        return reltime;
    }
    
    @Override
    public String toString() {
        return "ListEditActionEvent{" +
                "schema='" + getSchema() + '\'' +
                ", listType=" + listType +
                ", listAction=" + listAction +
                ", listName='" + listName + '\'' +
                ", titleId='" + titleId + '\'' +
                ", pageContext=" + pageContext +
                ", timestamp=" + timestamp +
                ", reltime=" + reltime +
                '}';
    }

    @JsonProperty
    public Object toJSON() {
        final Map<String, Object> eventObject = new HashMap<>();
        eventObject.put("_schema", getSchema());
        eventObject.put("_type", "ListEditAction");
        eventObject.put("timestamp", timestamp);
        eventObject.put("reltime", reltime);
        eventObject.put("sequence", 0);
        final Map<String, Object> body = new HashMap<>();
        // Enum values are sent as constant names, and missing ones as null.
        body.put("listType", listType != null ? listType.toString() : null);
        body.put("listAction", listAction != null ? listAction.toString() : null);
        body.put("listName", listName);
        body.put("titleId", titleId);
        // The PageContext object itself goes into the body for the JSON mapper to expand; a null
        // context stays null.
        body.put("pageContext", pageContext);
        eventObject.put("body", body);
        System.out.println("[Reporting flow] ListEditActionEvent JSON: schema=" + eventObject.get("_schema") + ", type=" + eventObject.get("_type"));
        return eventObject;
    }
}
