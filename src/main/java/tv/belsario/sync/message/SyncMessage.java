/*
 * Holds the parts shared by every sync message (header, type, namespace, name, parameter, status)
 * behind plain getters and setters, and builds a one-line summary for logging. Subclasses set the
 * defaults they need in their constructors after super() has run.
 */
package tv.belsario.sync.message;

import tv.belsario.utils.StringUtils;

/**
 * Base class representing a Sync protocol message
 *
 */
public abstract class SyncMessage implements ISyncMessage {

    // Instance variables
    // ------------------------------------------------------------------------

    // Internal State variables
    protected SyncMessageHeader mHeader = new SyncMessageHeader();

    // Common message parts
    protected String mType = "?";
    protected String mNamespace = "?";
    protected String mName = "?";
    /**
     * The literal "NONE" marks an absent parameter; toString leaves the param part out for it and
     * for null.
     */
    protected String mParam = "NONE";
    /**
     * Has no default, so a rsp message printed before setStatus shows "(null)".
     */
    protected String mStatus;

    // Getters / Setters
    // ------------------------------------------------------------------------

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public void setNamespace(String namespace) {
        mNamespace = namespace;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }


    public String getStatus() { return mStatus; }

    public void setStatus(String status) { mStatus = status; }

    @Override
    public SyncMessageHeader getHeader() {
        return mHeader;
    }

    @Override
    public void setHeader(SyncMessageHeader header) {
        mHeader = header;
    }


    // toString()
    // ------------------------------------------------------------------------

    @Override
    public String toString() {
        // Name and type pass through StringUtils.subString and are left-justified to widths 8 and
        // 4, so summaries line up in columns.
        String toStr = String.format("%s %s",
                mHeader,
                String.format("%-8s", StringUtils.subString(mName, 8)) + " "
                + String.format("%-4s", StringUtils.subString(mType, 4)));

        if ("rsp".equals(mType)) {
            toStr = String.format("%s(%s)", toStr, mStatus);
        }

        // The check is on the type, not the namespace: any type other than "video" adds ns=...,
        // e.g. a req message prints ns=video.
        if (!"video".equals(mType)) {
            toStr = String.format("%s ns=%s", toStr, mNamespace);
        }

        if (mParam != null && !"NONE".equals(mParam)) {
            toStr = String.format("%s param=%s", toStr, mParam);
        }

        return toStr;
    }
}
