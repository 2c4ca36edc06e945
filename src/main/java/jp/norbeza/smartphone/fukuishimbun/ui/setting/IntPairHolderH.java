/*
 * Mutable holder of two public int fields, both starting at zero.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting;

public class IntPairHolderH {
    public int first;
    public int second;
}
