/*
 * An immutable track description. The Builder's constructor fixes the id and type, its setters fix
 * the optional strings and the subtype, and build copies them all into final fields. Reusing one
 * Builder after build gives independent objects, since each build reads the builder's current
 * values.
 */
package tv.belsario.api;

/**
 * One audio or text track of a video. Type 1 is a text track, 2 an audio track; subtype -1 means
 * none (1 = subtitles).
 */
public class VideoTrackInfo {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;

    /**
     * No equals is overridden, so two tracks with the same fields are still unequal unless they
     * are the same object.
     */
    private final long id;
    private final int type;
    private final String contentId;
    private final String contentType;
    private final String language;
    private final String name;
    private final int subtype;

    /**
     * Private, so a track can only be made through Builder.build.
     */
    private VideoTrackInfo(Builder b) {
        this.id = b.id;
        this.type = b.type;
        this.contentId = b.contentId;
        this.contentType = b.contentType;
        this.language = b.language;
        this.name = b.name;
        this.subtype = b.subtype;
    }

    public long getId() { return id; }

    /** Same as {@link #getId()}: the track's id on the screen device. */
    public long getTrackId() { return id; }

    public int getType() { return type; }

    public String getContentId() { return contentId; }

    public String getContentType() { return contentType; }

    public String getLanguage() { return language; }

    public String getName() { return name; }

    public int getSubtype() { return subtype; }

    @Override
    public String toString() {
        // Leaves out the content id, content type and subtype.
        return "VideoTrackInfo{id=" + id + ", type=" + type + ", language=" + language + ", name=" + name + "}";
    }

    /**
     * Fluent: each setter returns the builder, as in new Builder(3,
     * TYPE_AUDIO).setLanguage("en").build(), and strings that are not set stay null.
     */
    public static class Builder {
        private final long id;
        private final int type;
        private String contentId;
        private String contentType;
        private String language;
        private String name;
        /**
         * The -1 default applies whenever setSubtype is not called.
         */
        private int subtype = -1;

        public Builder(long id, int type) {
            this.id = id;
            this.type = type;
        }

        public Builder setContentId(String contentId) { this.contentId = contentId; return this; }

        public Builder setContentType(String contentType) { this.contentType = contentType; return this; }

        public Builder setLanguage(String language) { this.language = language; return this; }

        public Builder setName(String name) { this.name = name; return this; }

        public Builder setSubtype(int subtype) { this.subtype = subtype; return this; }

        public VideoTrackInfo build() { return new VideoTrackInfo(this); }
    }
}
