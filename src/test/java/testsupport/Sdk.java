package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.InstanceIdResult;
import com.ralterel.sdk.RalterelClient;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.core.StorageUtils;
import app.device.SessionManager;
import app.device.config.Logger;
import app.location.LocationApiWrapper;
import app.sdk.core.device.util.RequestQueue;
import app.sdk.core.device.util.TokenStore;
import pushserver.PushServer;

/** Shared steps of the tests. */
public final class Sdk {

    private Sdk() {
    }

    /**
     * Forgets the SDK's singletons, which outlive each test's Application, and gives the new
     * Application a WorkManager whose constraints await() meets.
     */
    public static void reset() {
        // A test WorkManager must exist for the new Application before anything enqueues work.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        RalterelClient.instance = null;
        RalterelClient.configuration = null;
        RalterelClient.ownsDefaultFirebaseApp = false;
        TokenStore.instance = null;
        RequestQueue.instance = null;
        LocationApiWrapper.instance = null;
        SessionManager.instance = null;
        StorageUtils.apiKey = null;
        StorageUtils.tokenId = null;
        StorageUtils.websiteId = 0;
        Logger.enabled = true;
        // Clears the Firebase apps of earlier tests, since registering the same name twice throws.
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Runs the main looper and the SDK's enqueued works (the network is there) until condition
     * holds; fails after 15 seconds.
     */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted to the main looper, such as SDK callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            // Only works under this tag are released. Others stay enqueued until their constraints
            // are met.
            for (WorkInfo work : works("ralterel.workmanager")) {
                if (work.getState() == WorkInfo.State.ENQUEUED) {
                    // The test WorkManager holds constrained work until it is marked met.
                    WorkManagerTestInitHelper.getTestDriver().setAllConstraintsMet(work.getId());
                }
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            // 20 ms between polls, so at most about 750 polls in 15 s.
            Thread.sleep(20);
        }
    }

    /** The works enqueued under tag. */
    public static List<WorkInfo> works(String tag) {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Resets the SDK before each test, and runs the push server stand-in around it. */
    public static class WithPushServer extends ExternalResource {
        public PushServer server;

        @Override
        protected void before() throws Throwable {
            reset();
            // The port is fixed, so a second server on the same host fails to bind while one is
            // running.
            server = new PushServer(8765);
        }

        @Override
        protected void after() {
            // Stopping frees port 8765 for the next test's server.
            server.stop();
        }
    }

    /** What FCM hands to the listener that FirebaseInitThread attaches. */
    public static InstanceIdResult fcmToken(String token) {
        return new InstanceIdResult() {
            @Override
            public String getId() {
                // The id is fixed; only the token varies between tests.
                return "instance-id";
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }
}
