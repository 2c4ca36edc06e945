/*
 * Pairs the passport view's two outcomes, a card payload or an error, with the presenter's single
 * load request.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Passport;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;

import org.json.JSONObject;

public interface PassportContract {

  interface View2 extends BaseView {

    void showMemberCard(JSONObject jsonObject);

    void showError();
  }

  interface Presenter {

    void loadMemberCard();
  }
}
