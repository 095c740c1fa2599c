// Stand-in for the platform's permission constants.
package kd.bos.permission.constant;

public class PermApiConst {
    public static final Long THREE_STRATEGY_3_SECURITY_ENTRYID = 3L;
}
