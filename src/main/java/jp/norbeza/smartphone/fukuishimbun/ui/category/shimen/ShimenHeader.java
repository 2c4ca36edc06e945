/*
 * Holds the category code, title and banner flag of one header row; the adapter's header holder
 * reads them to choose the drawable, the colors and the visibility.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.shimen;

public class ShimenHeader {
    public String categoryCode = "";
    public String title = "";
    public Boolean hasBanner = false;

    public ShimenHeader(String categoryCode,String title,Boolean hasBanner)
    {
        this.categoryCode = categoryCode;
        this.title = title;
        this.hasBanner = hasBanner;
    }
}
