package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;

import com.ralterel.sdk.RalterelClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.Sdk;

/** The SDK's lifecycle callbacks drive sessions. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        Sdk.reset();
    }

    @Test
    public void resumeAfterThirtyMinutesStartsANewSession() {
        Application application = RuntimeEnvironment.getApplication();
        application.registerActivityLifecycleCallbacks(new RalterelClient(application));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        SessionManager sessions = SessionManager.getInstance();
        String first = sessions.sessionId;

        activity.pause();
        sessions.lastActiveTime -= SessionManager.SESSION_TIMEOUT - 60000;
        activity.resume();
        assertEquals(first, sessions.sessionId);

        activity.pause();
        sessions.lastActiveTime -= SessionManager.SESSION_TIMEOUT;
        activity.resume();
        assertNotEquals(first, sessions.sessionId);
    }
}
