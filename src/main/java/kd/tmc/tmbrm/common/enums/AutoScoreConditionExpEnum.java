/*
 * Condition expressions of an auto-score proposal row.
 */
package kd.tmc.tmbrm.common.enums;

public enum AutoScoreConditionExpEnum {
    LARGE_EQUALS_LESS("large_equals_less"),
    OTHERS("others");

    private final String value;

    AutoScoreConditionExpEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
