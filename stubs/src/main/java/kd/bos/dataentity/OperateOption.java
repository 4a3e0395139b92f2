package kd.bos.dataentity;

/**
 * Stand-in for the host platform: the options of an operation. The stand-in reads none.
 */
public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}
