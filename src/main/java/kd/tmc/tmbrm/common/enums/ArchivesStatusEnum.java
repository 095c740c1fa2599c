/*
 * Statuses of a financial-institution archive.
 */
package kd.tmc.tmbrm.common.enums;

/**
 * CHANGING is the only constant here; getValue returns its string "changing", not the constant's
 * name.
 */
public enum ArchivesStatusEnum {
    CHANGING("changing");

    private final String value;

    ArchivesStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
