/*
 * Ways an auto-score proposal scores.
 */
package kd.tmc.tmbrm.common.enums;

public enum ScoreWayEnum {
    /**
     * EvalTaskAutoScoreHelper scores an item only when its proposal's scoreway equals this
     * "condition" value.
     */
    CONDITION("condition");

    private final String value;

    ScoreWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
