/*
 * Statuses of an access bank, from accessed through exiting to exited.
 */
package kd.tmc.tmbrm.common.enums;

public enum AccessStatusEnum {
    ACCESSED("accessed"),
    EXITING("exiting"),
    EXITED("exited");

    private final String value;

    AccessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
