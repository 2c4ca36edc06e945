/*
 * Empty final class with no members, state or behaviour.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Blood;

public final class BloodPlaceholder {
}
