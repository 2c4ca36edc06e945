/*
 * A RequestCallback that records either the response or the error message and sets done. await
 * idles the main looper until done is true, failing the test after AppDriver's timeout. login
 * builds a LoginUserInteractor on the application and returns the awaited answer.
 */
package jp.norbeza.smartphone.fukuishimbun.service;

import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.LoginUserInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.service.response.LoginUserResponse;

import org.robolectric.RuntimeEnvironment;

/** An interactor's answer, received as the presenters receive it, with the main looper idled. */
final class Answer<R> implements RequestCallback<R> {
    boolean done;
    R value;
    String error;

    @Override
    public void onSuccess(R response) {
        value = response;
        done = true;
    }

    @Override
    public void onError(String message) {
        error = message;
        done = true;
    }

    /**
     * done stays false here, so an answer that only cancels makes await time out.
     */
    @Override
    public void onCancelRetry() {
    }

    Answer<R> await() {
        AppDriver.waitUntil("the server's answer", () -> done);
        return this;
    }

    /** Logs in as LoginPresenter.login does with LoginActivity's parameters. */
    static Answer<LoginUserResponse> login(String mail, String password) {
        Answer<LoginUserResponse> answer = new Answer<>();
        new LoginUserInteractor(RuntimeEnvironment.getApplication(), false)
                .request(answer, mail, password, "sp", "14701", null, null, null);
        return answer.await();
    }
}
