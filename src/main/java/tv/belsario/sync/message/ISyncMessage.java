/*
 * Gives every common field a getter and setter, so codecs and message classes can read and write
 * them; every field except the header is a string.
 */
package tv.belsario.sync.message;

/**
 * A Sync protocol message: its header and its common parts (type, namespace, name, param, status).
 */
public interface ISyncMessage {

    SyncMessageHeader getHeader();

    void setHeader(SyncMessageHeader header);

    String getType();

    void setType(String type);

    String getNamespace();

    void setNamespace(String namespace);

    String getName();

    void setName(String name);

    String getParam();

    void setParam(String param);

    String getStatus();

    void setStatus(String status);
}
