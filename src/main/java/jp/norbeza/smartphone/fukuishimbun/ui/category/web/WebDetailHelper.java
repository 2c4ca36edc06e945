/*
 * Declares a final class that has no members of its own.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.web;

public final class WebDetailHelper {
}
