/*
 * Stand-in for the host platform's enabled language entry.
 */
package kd.bos.inte.api;

public class EnabledLang {
    public String number;

    public EnabledLang(String number) {
        this.number = number;
    }
}
