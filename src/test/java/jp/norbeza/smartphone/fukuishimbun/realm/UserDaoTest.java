/*
 * Calls addNewsId and setFontSize before and after a User row exists. Before it, nothing is kept:
 * history reads as "" and the font size as 0. After it, the history is JSON keyed by user id and
 * then by news id, each entry having an access_date.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;

import jp.norbeza.smartphone.fukuishimbun.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    /** Read articles and the font size are kept on the stored user, and only there. */
    @Test
    public void keepsReadHistoryAndFontSizeOnTheStoredUser() throws Exception {
        UserDao dao = UserDao.getInstance();
        dao.addNewsId("101");
        dao.setFontSize(3);
        assertEquals("", dao.readUserHistory());
        assertEquals(0, dao.getFontSize());

        User user = new User();
        user.setUserId("u1");
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(user));
        dao.addNewsId("101");
        dao.addNewsId("102");
        // A repeated id does not add an entry, so three calls leave two keys.
        dao.addNewsId("101");
        dao.setFontSize(3);

        JSONObject read = new JSONObject(dao.readUserHistory()).getJSONObject("u1");
        assertEquals(2, read.length());
        assertTrue(read.getJSONObject("102").has("access_date"));
        assertEquals(3, dao.getFontSize());
    }
}
