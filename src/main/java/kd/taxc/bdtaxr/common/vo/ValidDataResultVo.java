/*
 * Holds the outcome of a check: a success flag, a message and, on failure, optional data such as
 * an operation result, all set once by the constructor.
 */
package kd.taxc.bdtaxr.common.vo;

/**
 * 校验结果：是否成功、提示信息和结果数据
 */
public class ValidDataResultVo {
    private final Boolean success;
    private final String message;
    //失败时为对应的操作结果
    private final Object data;

    public ValidDataResultVo(Boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
