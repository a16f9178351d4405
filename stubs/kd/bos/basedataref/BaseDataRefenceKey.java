/*
 * Stand-in for the host platform's description of a reference: the referencing entity.
 */
package kd.bos.basedataref;

public class BaseDataRefenceKey {
    private final String refEntityKey;

    public BaseDataRefenceKey(String refEntityKey) {
        this.refEntityKey = refEntityKey;
    }

    public String getRefEntityKey() {
        return refEntityKey;
    }
}
