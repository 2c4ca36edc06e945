/*
 * Holds the server endpoint links for the app and a process-wide current location string.
 * loadFromJson parses a JSON object and passes it to saveLocationLinks, which writes each link
 * onto the Realm-backed User inside one Realm transaction. The Realm instance is always closed in
 * a finally block.
 */
package jp.norbeza.smartphone.fukuishimbun.manager;

import io.realm.Realm;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationStore {

	/**
	 * Lazily creates one shared instance on first call; later calls return the same object.
	 */
	public static LocationStore getInstance() {
		if (instance == null) {
			instance = new LocationStore();
		}
		
		return instance;
	}

	public void loadFromJson(String json) {
		try {
			this.json = new JSONObject(json);
			// Links are saved only when the whole string parses; a parse error is logged and
			// nothing is written.
			this.saveLocationLinks(this.json);
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.error(logTag, String.format("JSON Exception! message=%1$s", e.getMessage()));
		}
	}
	
	/**
	 * Static, so every caller shares one value whether or not it goes through getInstance.
	 */
	private static String currentLocation = "";
	public static void setCurrentLocation(String currentLocation) {
		LocationStore.currentLocation = currentLocation;
	}
	public static String getCurrentLocation() {
		return currentLocation;
	}
	
	private JSONObject json;
	private final String fileName; 
	private static LocationStore instance;
	private static final String logTag = "NorbeZa.Location";
	private static BaseApp app = BaseApp.getInstance();
	
	public LocationStore() {
		fileName = "Location.json";
	}
		
	
	public void clear() {
	}	
	
	public void saveLocationLinks(final JSONObject linkJson) {
		BaseApp.getInstance().initRealm();
		Realm realm = null;
		try {
			realm = Realm.getDefaultInstance();
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					try {
						// category, article, gcm, settings, terms and credit are required. A
						// missing one throws, skipping every setter after it. The exception is
						// caught inside the transaction, so the links already set are still
						// committed; for example, with no "gcm" key only category and article
						// change.
						User user = UserDao.getInstance().getRealmUser();
						user.setCategoryLink(linkJson.getString("category"));
						user.setArticleLink(linkJson.getString("article"));
						user.setGcmLink(linkJson.getString("gcm"));
						user.setSettingsLink(linkJson.getString("settings"));
						// breaking, image and relation are optional: a missing key skips only its
						// own setter.
						try {
							user.setBreakingLink(linkJson.getString("breaking"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							user.setImageLink(linkJson.getString("image"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						user.setTermsLink(linkJson.getString("terms"));
						user.setCreditLink(linkJson.getString("credit"));
						try {
							user.setRelationLink(linkJson.getString("relation"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DebugLog.error(logTag, String.format("JSON Exception! message=%1$s", e.getMessage()));
					}
				}
			});
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}
}
