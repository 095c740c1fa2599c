/*
 * Where an auto-score proposal takes its value from.
 */
package kd.tmc.tmbrm.common.enums;

public enum AutoScoreValueSourceEnum {
    QUOTA("quota");

    private final String value;

    AutoScoreValueSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
