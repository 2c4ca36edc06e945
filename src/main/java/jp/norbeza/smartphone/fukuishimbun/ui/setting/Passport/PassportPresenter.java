/*
 * Fetches the member card through GetMemberInteractor and routes the outcome to the view. A
 * non-null JSON response goes to showMemberCard; a null response or a request error goes to
 * showError.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Passport;

import android.content.Context;

import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetMemberInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;

import org.json.JSONObject;

public class PassportPresenter extends BasePresenter<PassportContract.View2> implements PassportContract.Presenter {

  public PassportPresenter(Context context) {
    super(context);
  }

  @Override
  public void loadMemberCard() {
    // getView() is used without a null check, so a view must still be attached when the callback
    // arrives. onCancelRetry does nothing, which leaves the view unchanged.
    new GetMemberInteractor(getContext(), true).request(new RequestCallback<JSONObject>() {
      @Override
      public void onSuccess(JSONObject response) {
        if (response == null) {
          getView().showError();
        } else {
          getView().showMemberCard(response);
        }
      }

      @Override
      public void onError(String error) {
        getView().showError();
      }

      @Override
      public void onCancelRetry() {

      }
    });
  }
}
