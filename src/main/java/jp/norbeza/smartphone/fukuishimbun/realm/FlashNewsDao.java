/*
 * Declares an empty class with no fields, constructors or methods.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

public class FlashNewsDao {
}
