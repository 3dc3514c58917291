/*
 * Holds a dotted numeric version string checked at construction and orders versions part by part
 * as integers. isAtLeast builds two versions and reports whether the first is not lower than the
 * second, throwing IllegalArgumentException for null or malformed input.
 */
package tv.belsario.repackaged;

/**
 * Helper class to compare and verify version number strings.
 */
public class Version implements Comparable<Version> {

    private String version;

    public Version(String version) throws IllegalArgumentException {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        }
        // Accepts forms like "1" or "1.2.3"; "", "1.", "1..2" and "v1" are rejected.
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        this.version = version;
    }

    public static boolean isAtLeast(String versionStr1, String versionStr2) throws IllegalArgumentException {
        Version versionObj1 = new Version(versionStr1);
        Version versionObj2 = new Version(versionStr2);
        return (versionObj1.compareTo(versionObj2) >= 0);
    }

    @Override
    public int compareTo(Version that) {
        // A null argument always sorts below this version.
        if(that == null) return 1; // this is greater
        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = that.getVersion().split("\\.");
        // Missing parts count as 0, so "1.2" and "1.2.0" compare equal. Parts compare as numbers,
        // so "1.10" is greater than "1.9".
        int length = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart)
                return -1; // this is less than
            if(thisPart > thatPart)
                return 1; // this is greater than
        }
        return 0; // equal
    }

    public final String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object that) {
        if(this == that) return true;
        if(that == null) return false;
        if(this.getClass() != that.getClass()) return false;
        // Equality follows compareTo, so "1" equals "1.0" even though the strings differ.
        return this.compareTo((Version) that) == 0;
    }
}
