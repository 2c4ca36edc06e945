/*
 * Builds one category's display list from ShimenDao and passes it to the attached view. For
 * category "81000000" the first page is marked top and no headers are added. Otherwise a
 * latest-issue header goes first, the first page is marked top, and a back-number header follows
 * it when more pages exist.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.shimen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.model.Shimen;
import jp.norbeza.smartphone.fukuishimbun.realm.ShimenDao;

public class ShimenPresenter extends BasePresenter<ShimenContract.ShimenView2> implements ShimenContract.ShimenPresenterContract {

    ShimenPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadArticles(boolean reverse, String category) {

        ShimenDao shimenDao = new ShimenDao();

        // Copied into a List<Object> so that ShimenHeader entries can sit among the Shimen items.
        List<Object> total = new ArrayList<>(shimenDao.getListShimenByCategory(category));


        if (category.equals("81000000")) {
            if (total.size() > 0) {
                ((Shimen) total.get(0)).setTop(true);
            }
        } else {
            total.add(0, new ShimenHeader(category, "最新号", Boolean.TRUE));
            // With 3 pages the result is [latest header, page1 (top), back-number header, page2,
            // page3]. With 1 page it is [latest header, page1], since the size is then 2. With
            // none it is [latest header] alone, so the view's empty text stays hidden.
            if (total.size() > 1) {
                ((Shimen) total.get(1)).setTop(true);
            }
            if (total.size() > 2) {
                total.add(2, new ShimenHeader(category, "バックナンバー", Boolean.FALSE));
            }
        }
        // With no attached view, the built list is discarded.
        if (getView() != null) {
            getView().showItems(total);
        }

    }
}
