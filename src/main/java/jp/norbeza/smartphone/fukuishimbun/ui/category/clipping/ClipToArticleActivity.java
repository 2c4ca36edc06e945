/*
 * Toggles one news item's clipping without showing a screen. onCreate reads the news id and
 * top-news flag from the launching intent and finds the TopNews or Article in Realm. It removes
 * the clipping if the id is already clipped and adds it otherwise, then broadcasts the change,
 * returns the news and category ids as the result and finishes. The Realm instance opened here
 * stays open until onDestroy, because the objects found come from it.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.clipping;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;

import jp.norbeza.smartphone.fukuishimbun.AppBuildConfig;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class ClipToArticleActivity extends AppCompatActivity {
    private boolean isTopNews = false;
    private TopNews topNews = null;
    private Article article = null;
    private Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which the check below treats as no id.
        int sNewsId = Integer.valueOf(getIntent().getIntExtra("clipping_news_id", -1));
        isTopNews = getIntent().getBooleanExtra("IS_TOP_NEWS", false);
        DebugLog.debug(DebugLog.getCallerLocation(), "newsId=[" + sNewsId + "]");
        // This early return happens before Realm is opened, so realm is still null when onDestroy
        // runs.
        if (sNewsId < 0) {
            DebugLog.error(DebugLog.getCallerLocation(), "newsId is null.");
            return;
        }

        String sCategoryId = getIntent().getStringExtra("category_id");
        String sCategoryName = "";
        realm = Realm.getDefaultInstance();
        // Top news is matched on its news_id field as a string, and its category name comes from
        // the Category table by the intent's category_id.
        if (isTopNews) {
            topNews = realm
                    .where(TopNews.class)
                    .equalTo("news_id", String.valueOf(sNewsId))
                    .findFirst();
            Category category = realm
                    .where(Category.class)
                    .equalTo("id", sCategoryId)
                    .findFirst();
            if (category != null) {
                sCategoryName = category.getName();
            }
        } else {
            article = realm
                    .where(Article.class)
                    .equalTo("newsId", String.valueOf(sNewsId))
                    .findFirst();
            // With push enabled the category name is read from the article itself; otherwise it is
            // looked up by category_id. The name is only logged.
            if(AppBuildConfig.PUSH_ENABLED) {
                if (article != null) {
                    sCategoryName = article.getCategory();
                }
            } else {
                Category category = realm
                        .where(Category.class)
                        .equalTo("id", sCategoryId)
                        .findFirst();
                if (category != null) {
                    sCategoryName = category.getName();
                }
            }
        }
        // When the lookup fails there is nothing to add or remove, so the activity ends without
        // setting a result.
        if (article == null && topNews == null) {
            DebugLog.error(DebugLog.getCallerLocation(), "article data is null.");
            finish();
            return;
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "sCategoryId=[" + sCategoryId + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), "sCategoryName=[" + sCategoryName + "]");

        Clipping clipping = new Clipping(true);
        // The id is removed if it is clipped in either list, and isTopNews alone picks the remove
        // call: for id 42 clipped as an article and opened with IS_TOP_NEWS true,
        // removeClippingTopNews(42) runs.
        if (clipping.checkNewsIdOnClip(sNewsId)) {
            if (isTopNews) {
                clipping.removeClippingTopNews(sNewsId);
            } else {
                clipping.removeClipping(sNewsId);
            }
        } else if (clipping.checkNewsIdOnClipTopNews(sNewsId)) {
            if (isTopNews == true) {
                clipping.removeClippingTopNews(sNewsId);
            } else {
                clipping.removeClipping(sNewsId);
            }
        } else {
            if (isTopNews) {
                clipping.addClippingTopNews(topNews);
            } else {
                clipping.addClipping(article);
            }
        }

        // Open lists such as ClippingFragment reload on this action.
        Intent intent = new Intent();
        intent.setAction("LOCAL_BROADCAST_CLIP_CHANGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Intent returnIntent = new Intent();

        // The caller gets back the same news and category ids it sent.
        returnIntent.putExtra("clipping_news_id", sNewsId);
        returnIntent.putExtra("category_id", sCategoryId);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug("queryClass", this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }
}
