/*
 * Class with no fields or methods, usable only as a type.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

public class WidgetPlaceholder {
}
