/*
 * Reports a login to the current-user endpoint at most about once per calendar day. refresh
 * compares the time saved in the login-time file with now. When an update is due and a token is
 * stored, it builds a query URL and enqueues a one-time FormRequestWorker job. A
 * LoginUpdateObserver posted to the main thread watches that job and, on success, calls
 * storeLoginTime, which writes the timestamp the next refresh reads.
 */
package app.login;

import app.device.config.FileName;
import app.device.config.ApiEndpoint;
import app.device.config.Logger;
import app.sdk.core.device.util.TokenStore;
import app.core.StorageUtils;
import app.device.DeviceInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ralterel.sdk.core.works.FormRequestWorker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginControllerImpl extends Thread implements LoginController {

    public final String apiKey;
    public final int website;
    public final Context context;


    public LoginControllerImpl(Context context, String apiKey, int website) {
        this.context = context;

        this.apiKey = apiKey;
        this.website = website;
    }

    /**
     * Static bridge used by LoginUpdateObserver to write the timestamp once the request has
     * succeeded.
     */
    public static void saveLoginTime(LoginControllerImpl controller) {
        controller.storeLoginTime();
    }
    public final void storeLoginTime() {
        // Uses the same pattern that refresh parses, so the saved string reads back; a different
        // pattern would make every refresh fail to parse and send again.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.US);
        StorageUtils.writeFile(context, FileName.LAST_UPDATE_LOGIN_TIME.value, dateFormat.format(new Date(System.currentTimeMillis())));
    }

    @Override
    public void run() {
        refresh();
    }

    @Override
    public void refresh() {
        Logger.debug("LoginController", "updateLastLogin: initialized");
        // Update only if it is a new day
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.US);
        boolean updateLogin = true;
        //******** Compute if should update or not /
        String lastUpdateLoginTime = StorageUtils.readFile(this.context, FileName.LAST_UPDATE_LOGIN_TIME.value);
        // A missing file leaves updateLogin true, so the first run always sends the request.
        if (lastUpdateLoginTime != null) {
            try {
                Date lastLoginTimeDate = dateFormat.parse(lastUpdateLoginTime);
                Date oneDayAgo = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24));
                // Skips only when the last login is under 24 hours old and has the same weekday,
                // month and year as now; a login saved yesterday evening and checked this morning
                // is under 24 hours old but differs in weekday, so it updates.
                updateLogin = !(oneDayAgo.before(lastLoginTimeDate) &&
                        lastLoginTimeDate.getDay() == (new Date(System.currentTimeMillis()).getDay()) &&
                        lastLoginTimeDate.getMonth() == (new Date(System.currentTimeMillis()).getMonth()) &&
                        lastLoginTimeDate.getYear() == (new Date(System.currentTimeMillis()).getYear()));
            } catch (ParseException ex) {
                // An unparsable timestamp forces an update instead of blocking updates for good.
                updateLogin = true;
            }
        }
        // Send a request for updateing
        if (updateLogin && DeviceInfo.hasStoredToken(this.context)) {
            StringBuilder sb = new StringBuilder();
            String url = ApiEndpoint.API_CURRENT_USER.url + "?";
            sb.append(url);

            HashMap<String, String> params = new HashMap<>();
            params.put("update_time", "1");
            params.put("get_token", "1");

            params.put("api_key", this.apiKey);
            params.put("website", String.valueOf(this.website));

            // Sends the token without its first 12 characters and its last character; a token
            // shorter than 13 characters makes substring throw, and the parameter is then left
            // out.
            String ralterelToken = TokenStore.getInstance(this.context).getToken();
            if(ralterelToken != null) {
                try {
                    params.put("ralterel\u0640token", ralterelToken.substring(12, ralterelToken.length() - 1));
                } catch (Exception ignored) {

                }
            }


            // HashMap order is unspecified, so the parameters can appear in any order; each pair
            // gets a trailing "&" and the last one is removed, giving for example
            // url?update_time=1&get_token=1&...
            for (String key : params.keySet()) {
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));
                sb.append("&");
            }
            if (params.size() > 0)
                sb.deleteCharAt(sb.length() - 1);
            final String finalUrl = sb.toString();
            // Random 32-character hex id, passed to the worker as "name" and also used to name the
            // two preference files opened next.
            final String work = UUID.randomUUID().toString().replaceAll("-", "");
            SharedPreferences postPreferences = this.context.getSharedPreferences("post" + work, Context.MODE_PRIVATE);
            SharedPreferences headerPreferences = this.context.getSharedPreferences("header" + work, Context.MODE_PRIVATE);

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED).build();
            Data.Builder localDataBuilder = new Data.Builder();
            localDataBuilder.putString("url", finalUrl);
            localDataBuilder.putInt("method", 0);
            localDataBuilder.putString("name", work);
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FormRequestWorker.class)
                    .setInputData(localDataBuilder.build())
                    .setConstraints(constraints)
                    .addTag("ralterel.workmanager")
                    .addTag("FormRequestWorker")
                    .addTag(finalUrl)
                    .build();
            WorkManager.getInstance(this.context).enqueue(workRequest);
            LiveData liveData = WorkManager.getInstance().getWorkInfoByIdLiveData(workRequest.getId());

            // Observe the work on the main thread and store the login time once it succeeds
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // observeForever must be called on the main thread, which is why the observer is
            // posted to the main looper instead of running here.
            Runnable observer = new LoginUpdateObserver(this, liveData);
            mainHandler.post(observer);
        }
    }
}
