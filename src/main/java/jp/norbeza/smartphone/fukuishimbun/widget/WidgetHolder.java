/*
 * Final class with no members, usable only as a type.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

public final class WidgetHolder {
}
