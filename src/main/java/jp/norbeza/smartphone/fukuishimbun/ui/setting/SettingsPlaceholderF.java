/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting;

public final class SettingsPlaceholderF {}
