package com.beldeno.android.ergonomics.model;

import java.io.Serializable;

/**
 * A three-level location (primary, secondary, tertiary), as stored in the local location table.
 * Missing levels are empty strings, the way the table stores them.
 */
public class SBNLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String objectId;
    private String primary;
    private String secondary;
    private String tertiary;

    public SBNLocation(String primary, String secondary, String tertiary) {
        this.primary = primary == null ? "" : primary;
        this.secondary = secondary == null ? "" : secondary;
        this.tertiary = tertiary == null ? "" : tertiary;
    }

    public SBNLocation(long id, String objectId, String primary, String secondary, String tertiary) {
        this(primary, secondary, tertiary);
        this.id = id;
        this.objectId = objectId;
    }

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public String getTertiary() {
        return tertiary;
    }

    /**
     * The display label: the non-empty levels joined by " / ", e.g. "Plant / Line 2".
     */
    public String format() {
        StringBuilder sb = new StringBuilder(primary);
        for (String part : new String[] {secondary, tertiary}) {
            if (!part.isEmpty()) {
                sb.append(sb.length() > 0 ? " / " : "").append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Equal when all three levels are equal; the row id and object id are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SBNLocation that = (SBNLocation) o;
        return primary.equals(that.primary) && secondary.equals(that.secondary) && tertiary.equals(that.tertiary);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * primary.hashCode() + secondary.hashCode()) + tertiary.hashCode();
    }

    @Override
    public String toString() {
        return format();
    }
}
