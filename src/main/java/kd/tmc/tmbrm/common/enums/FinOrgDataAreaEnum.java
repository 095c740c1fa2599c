/*
 * Areas that co-data figures are split into: banks in China and banks abroad.
 */
package kd.tmc.tmbrm.common.enums;

public enum FinOrgDataAreaEnum {
    DOMESTIC("domestic"),
    OVERSEA("oversea");

    private final String value;

    FinOrgDataAreaEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
