/*
 * Helpers for eight-character category codes split into parts of two, three and three digits.
 * Non-zero values in the later parts mark a deeper level. The converters keep a prefix and zero
 * out the rest.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;

public class CategoryManager {
    private static final String TAG = "CategoryManager";
    private static CategoryManager instance;

    public static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * Accepts whatever Integer.parseInt accepts, so a leading sign passes. Null, empty text or a
     * value outside the int range, such as "3000000000", gives false.
     */
    public static boolean isNumeric(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Needs a code of at least eight digits, or substring or parseInt throws. The two slices cover
     * indices 2-4 and 5-7. Example: "01002000" gives first "002" = 2 and last "000" = 0, so the level is 1.
     */
    public int getCategoryLevel(String code) {
        String subFirst = code.substring(2, 5);
        String subLast = code.substring(5, 8);
        int valueFirst = Integer.parseInt(subFirst);
        int valueLast = Integer.parseInt(subLast);
        if (valueLast > 0) {
            return 2;
        } else if (valueFirst > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Keeps the first two characters and appends six zeros, so "01002003" becomes "01000000". The
     * code needs at least two characters.
     */
    public String toTopCategoryCode(String code) {
        String subCode = code.substring(0, 2);
        return String.format("%s%06d", subCode, 0);
    }

    /**
     * Keeps the first five characters and appends three zeros, so "01002003" becomes "01002000".
     */
    public String toSubCategoryCode(String code) {
        String subCode = code.substring(0, 5);
        return String.format("%s%03d", subCode, 0);
    }

    /**
     * Only a null result counts as none, so an empty non-null list still gives true.
     */
    public boolean hasSubCategories(String code, CategoryDao categoryDao) {
        return categoryDao.getListSubCategory(code) != null || categoryDao.getListSubofSubCategory(code) != null;
    }
}
