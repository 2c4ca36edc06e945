/*
 * Fetches the tab menu for the stored token and user ID and flattens its map of menus into TabItem
 * objects. Any non-empty submenu map is turned into a RealmList of Sub entries on its tab item.
 * The items are stored asynchronously through TabItemDao, and the DAO listener's answer is
 * forwarded to the callback. request must run first, because it stores the callback the handlers
 * use.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmList;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.realm.OnRealmListener;
import jp.norbeza.smartphone.fukuishimbun.realm.TabItemDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.Sub;
import jp.norbeza.smartphone.fukuishimbun.service.response.TabItem;
import jp.norbeza.smartphone.fukuishimbun.service.response.TabMenu;
import jp.norbeza.smartphone.fukuishimbun.service.response.TabMenuResponse;
import retrofit2.Call;

public class GetTabMenuInteractor extends ApiCallHandler<TabMenuResponse> {
    /**
     * Set by request; the handlers and the DAO listener report to it.
     */
    private RequestCallback<Integer> requestCallback;

    public GetTabMenuInteractor(Context context, boolean showProgressBar) {
        super(context, showProgressBar);
    }

    /**
     * Errors, including a timeout that outlasts the retry, are reported to the callback.
     */
    @Override
    protected void handleError(Throwable error) {
        requestCallback.onError(error.getMessage());
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<Integer> requestCallback) {
        this.requestCallback = requestCallback;
        String token = UserDao.getInstance().getToken();
        String userID = UserDao.getInstance().getUserId();
        // The predicate allows a retry only while the count is below 2, so a timeout is retried
        // once, for two attempts in all. The token is passed before the user ID in this call.
        ApiClient.getService().getTabMenu(token, userID).retry((integer, throwable) ->
                integer < 2 && throwable instanceof SocketTimeoutException)
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe
                (this::handleResponse, this::handleError);
    }

    @Override
    public void handleResponse(TabMenuResponse response) {
        long result = response.getResult();
        Map<String, TabMenu> map = response.getData();
        ArrayList<TabItem> tabItems = new ArrayList<>();
        // Keys are copied into a list so they can be indexed. Each menu is then fetched by its own
        // key, so the tab order follows the map's iteration order.
        Set<String> key = map.keySet();
        ArrayList<TabMenu> values = new ArrayList<>(map.values());
        List<String> listKey = new ArrayList<String>(key);
        for (int i = 0; i < map.size(); i++) {
            TabMenu menu = map.get(listKey.get(i));
            TabItem tabItem = new TabItem();
            tabItem.setKey(listKey.get(i));
            tabItem.setName(menu.getName());
            tabItem.setImage(menu.getImage());
            tabItem.setURL(menu.getURL());
            tabItem.setType(menu.getType());
            Map<String, TabMenu> mapSubMenu = menu.getSub();
            // Sub-items are attached only when the submenu map has entries; with an empty map, the
            // tab item's sub list is not set here.
            if (mapSubMenu.size() > 0) {
                RealmList<Sub> listSub = new RealmList<>();
                Set<String> subMenu = mapSubMenu.keySet();
                List<String> listSubMenu = new ArrayList<>(subMenu);
                // Each Sub takes its key from the submenu map and copies name, URL and type. The
                // image field is not copied.
                for (int j = 0; j < mapSubMenu.size(); j++) {
                    Sub itemSub = new Sub();
                    TabMenu sub = mapSubMenu.get(listSubMenu.get(j));
                    itemSub.setKey(listSubMenu.get(j));
                    itemSub.setName(sub.getName());
                    itemSub.setURL(sub.getURL());
                    itemSub.setType(sub.getType());
                    listSub.add(itemSub);
                }
                tabItem.setListSubItem(listSub);
            }
            tabItems.add(tabItem);
        }
        // Success is reported only when the asynchronous insert calls back, and it always carries
        // the fixed value 2.
        TabItemDao.getInstance().insertTabItemListAsync(tabItems, new OnRealmListener() {
            @Override
            public void onError(String s) {
                requestCallback.onError(s);
            }

            @Override
            public void onSuccess() {
                requestCallback.onSuccess(2);
            }
        });
    }
    @Override
    public void retryApiSubmit(Call<TabMenuResponse> call) {

    }

    @Override
    public void dismissConnectTimeOut() {

    }
}
