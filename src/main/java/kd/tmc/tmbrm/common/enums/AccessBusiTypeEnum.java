/*
 * Business types of an access type.
 */
package kd.tmc.tmbrm.common.enums;

public enum AccessBusiTypeEnum {
    NEW("new");

    private final String value;

    AccessBusiTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
