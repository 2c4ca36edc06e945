/*
 * Holds one public, reassignable String label, set by its only constructor.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting;

public class LabeledValue {
    public String label;

    public LabeledValue(String label) {
        this.label = label;
    }
}
