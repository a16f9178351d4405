/*
 * Stand-in for the host platform's reference check result of one record.
 */
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private final BaseDataRefenceKey refenceKey;

    public BaseDataCheckRefrenceResult(BaseDataRefenceKey refenceKey) {
        this.refenceKey = refenceKey;
    }

    public BaseDataRefenceKey getRefenceKey() {
        return refenceKey;
    }
}
