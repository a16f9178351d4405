/*
 * Stand-in for the host platform's error of an operation: the message and the record's id.
 */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private final String message;
    private final Object pkValue;

    public OperateErrorInfo(String message, Object pkValue) {
        this.message = message;
        this.pkValue = pkValue;
    }

    public String getMessage() {
        return message;
    }

    public Object getPkValue() {
        return pkValue;
    }
}
