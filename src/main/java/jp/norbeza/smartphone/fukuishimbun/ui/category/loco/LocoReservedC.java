/*
 * Declares an empty final class with no fields or methods.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.loco;

public final class LocoReservedC {
}
