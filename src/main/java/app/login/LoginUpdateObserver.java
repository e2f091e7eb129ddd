/*
 * Watches one login request's WorkInfo from the main thread. On success it saves the login time
 * through the controller. On any other finished state it stops watching without saving, so the
 * next refresh sends again. Removing itself after a final state keeps the forever-observer from
 * staying attached.
 */
package app.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

public class LoginUpdateObserver implements Runnable {

    public final LoginControllerImpl controller;
    public final LiveData workInfoLiveData;

    public LoginUpdateObserver(LoginControllerImpl controller, LiveData workInfoLiveData) {
        this.controller = controller;
        this.workInfoLiveData = workInfoLiveData;
    }

    @Override
    public void run() {
        workInfoLiveData.observeForever(new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if(workInfo != null &&
                        workInfo.getState() ==
                                WorkInfo.State.SUCCEEDED) {
                    LoginControllerImpl.saveLoginTime(controller);

                    workInfoLiveData.removeObserver(this);
                } else if (workInfo != null && workInfo.getState().isFinished()) {
                    workInfoLiveData.removeObserver(this);
                }
            }
        });
    }
}
