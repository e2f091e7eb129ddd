/*
 * Follows the activity stack through lifecycle callbacks and passes pause and resume events to
 * SessionManager, so a long gap starts a new session. Created activities are pushed and destroyed
 * ones are popped. The top entry is therefore the most recently created activity still alive, not
 * necessarily the one being paused or resumed. Every exception is swallowed, so these callbacks
 * never throw into the framework.
 */
package app.device;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

public class ActivityTracker extends Stack<ActivityTracker.ActivityEntry> implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The short class name is passed with its dots removed; for example, ".ui.MainActivity"
        // becomes "uiMainActivity".
        push(new ActivityEntry(activity.getComponentName().getShortClassName().replace(".", "")));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // pop() on an empty stack throws EmptyStackException, which is swallowed here.
            pop();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {


            // On an empty stack, peek() throws before recordPause runs, so no pause time is
            // recorded.
            peek().setState(1);

            SessionManager.getInstance().recordPause();

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {

            peek().setState(0);

            // Like the pause case, an empty stack skips the timeout check.
            SessionManager.getInstance().checkSessionTimeout();

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public class ActivityEntry {

        public ActivityEntry(String shortClassName) {

        }

        public void setState(int state) {

        }

    }
}
