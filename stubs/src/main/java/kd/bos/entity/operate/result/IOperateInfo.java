package kd.bos.entity.operate.result;

/**
 * Stand-in for the host platform: one error of an operation.
 */
public interface IOperateInfo {
    String getMessage();
}
