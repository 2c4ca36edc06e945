/*
 * Holds a group header's display name as a single public, mutable field.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Area;

public class AreaGroup {
    public String name;

    public AreaGroup(String name) {
        this.name = name;
    }
}
