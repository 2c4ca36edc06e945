/*
 * Loads all stored slideshows and passes them to the attached view, marking the first as the top
 * item when the category is a purchase code.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.model.SlideShow;
import jp.norbeza.smartphone.fukuishimbun.realm.SlideDao;

public class SlideShowPresenter extends BasePresenter<SlideShowContract.SlideShowView> implements SlideShowContract.ResultCallback2 {

    SlideShowPresenter(Context context) {
        super(context);
    }

    @Override
    public void onResult(boolean removeCache, String categoryId) {
        SlideDao slideDao = new SlideDao();
        // Copied into a List<Object> because the view takes items of mixed types.
        List<Object> slideShows = new ArrayList<>(slideDao.getListSlideShow());

        // Flagging needs a non-empty list; the category id affects only this flag, not which
        // slideshows are loaded.
        if (Arrays.asList(AppConstants.PURCHASE_CODES_ARRAY).contains(categoryId) && slideShows.size() > 0) {
            SlideShow sr = (SlideShow)slideShows.get(0);
            sr.setTop(true);
        }

        // 表示する
        if (getView() != null) {
            getView().showSlideShows(slideShows);
        }
    }
}
