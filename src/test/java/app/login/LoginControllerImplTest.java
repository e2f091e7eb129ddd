package app.login;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.StorageUtils;
import app.device.config.FileName;
import testsupport.Sdk;

/** The daily login update. */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerImplTest {

    private Application application;

    @Rule
    public final Sdk.WithPushServer push = new Sdk.WithPushServer();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sendsTheCurrentUserRequestOnceADay() throws Exception {
        StorageUtils.writeFile(application, FileName.TOKEN_FILE_NAME.value, "ralterel-0123456789abcdef");

        new LoginControllerImpl(application, "api-key-8", 8).refresh();

        Sdk.await(() -> StorageUtils.readFile(application, FileName.LAST_UPDATE_LOGIN_TIME.value) != null);
        Map<String, String> request = push.server.received("/current-user/").get(0);
        assertEquals("GET", request.get("method"));
        assertEquals("api-key-8", request.get("api_key"));
        assertEquals("8", request.get("website"));
        assertEquals("1", request.get("update_time"));
        assertEquals("3456789abcde", request.get("ralterel\u0640token"));

        new LoginControllerImpl(application, "api-key-8", 8).refresh();
        Sdk.await(() -> true);
        assertEquals(1, push.server.received("/current-user/").size());
    }
}
