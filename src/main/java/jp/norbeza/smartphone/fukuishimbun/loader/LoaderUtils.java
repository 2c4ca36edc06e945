/*
 * Final class with no members; it holds no state and defines no behaviour.
 */
package jp.norbeza.smartphone.fukuishimbun.loader;

public final class LoaderUtils {
}
