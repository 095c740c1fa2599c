// Stand-in for the platform's operation options: the sources only create an empty one.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
