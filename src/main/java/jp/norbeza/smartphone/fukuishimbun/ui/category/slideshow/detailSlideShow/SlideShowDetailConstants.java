/*
 * A final class that declares no members.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.detailSlideShow;

public final class  SlideShowDetailConstants {
}
