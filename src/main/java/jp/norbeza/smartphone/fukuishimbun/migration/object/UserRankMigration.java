/*
 * Copies the rank string from a serialized JSONObject onto the stored User whose userId is the one
 * held in AppPreferences, and writes that user back in the same transaction. A missing rank key,
 * invalid rank JSON or null data throws before Realm is opened, which execute reports as
 * ERROR_PROCESS. When no user matches, nothing changes.
 */
package jp.norbeza.smartphone.fukuishimbun.migration.object;

import io.realm.Realm;

import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.json.JSONObject;

public class UserRankMigration extends FileMigrationTask<JSONObject, User>{

    public UserRankMigration(String filePath) {
        super(filePath);
    }
    @Override
    public void process() throws Exception {
        String rankData = data.getString("rank");
        // Fails with a JSONException when the rank data is not a JSON object
        new JSONObject(rankData);
        Realm realm = Realm.getDefaultInstance();
        try {
            if (realm != null) {
                User user = realm.where(User.class).equalTo("userId", AppPreferences.getInstance().getNorbeZaUserId()).findFirst();
                if (user != null) {
                    try {
                        // Errors inside the transaction are swallowed here, so they still count as
                        // success and the file is deleted.
                        realm.executeTransaction((transactionRealm) -> {
                            user.setRankData(rankData);
                            saveUser(user,transactionRealm);
                        });
                    }catch (Exception e){}

                }
            }
        }catch (Exception e){
            throw e;
        }finally {
            if(realm!=null){
                realm.close();
            }
        }
    }

    private static void saveUser(final User u,Realm realm){
        realm.insertOrUpdate(u);
    }
}
