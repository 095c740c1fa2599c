// Stand-in for the treasury base library's applications.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    TMBRM("tmbrm");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
