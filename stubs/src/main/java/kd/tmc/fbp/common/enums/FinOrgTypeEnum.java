// Stand-in for the treasury base library's financial-institution types.
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {
    BANK("bank");

    private final String number;

    FinOrgTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
