/*
 * Holds one area's display name and integer code as public, mutable fields.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Area;

public class AreaEntry {
    public int code;
    public String name;

    public AreaEntry(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
