/*
 * An empty final class; it declares no fields or methods.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.information;

public final class InformationKeys {}
