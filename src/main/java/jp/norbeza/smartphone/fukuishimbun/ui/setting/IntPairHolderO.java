/*
 * Mutable holder of two public int fields, both starting at zero.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting;

public class IntPairHolderO {

    public int first, second;
}
