/*
 * Waits on the main thread for the subscriber request to finish, and completes the subscription
 * once it succeeds. On success it notifies the location controller, reads "cookie_token" from the
 * JSON response and hands it to the host app by broadcast, shared preferences and a file. It then
 * enqueues a second request that reports the SIM operator, device model, Android version, Android
 * ID, manufacturer and app version. Context and location controller are both read through the
 * controller passed in.
 */
package app.campaign;

import app.core.StorageUtils;
import app.device.DeviceInfo;
import app.device.config.ApiEndpoint;
import app.device.config.FileName;
import app.device.config.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralterel.sdk.core.works.FormRequestWorker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenObserver implements Runnable {

    public final CampaignController controller;
    /**
     * Raw LiveData for the subscriber request's WorkInfo. The observer below receives its values
     * as WorkInfo.
     */
    public final LiveData liveData;

    public TokenObserver(CampaignController controller, LiveData liveData) {
        this.controller = controller;
        this.liveData = liveData;
    }

    @Override
    public void run() {
        // This call must run on the main thread, which is why CampaignController posts this
        // runnable to the main looper.
        this.liveData.observeForever(new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo info) {

                // Unfinished states are ignored. The observer stays attached until the work
                // succeeds, fails or is cancelled.
                if (info != null && info.getState() == WorkInfo.State.SUCCEEDED) {

                    Logger.info("CampaignControllerImpl", "Subscribed token received");

                    // The "response" output entry carries the worker's reply body. If parsing it
                    // fails or "cookie_token" is missing, the catches below skip only the token
                    // handoff, and the device-info request is still sent.
                    String response = info.getOutputData().getString("response");
                    // Runs before parsing, so the location controller learns of the subscription
                    // even when the response holds no token.
                    controller.locationController.onSubscribed();

                    try {
                        JSONObject requestBodyJson = new JSONObject(response);
                        String token = requestBodyJson.getString("cookie_token");

                        // setPackage limits delivery to receivers inside the host app.
                        // ActionReceiver picks its listener by the "action" extra set below.
                        Intent broadcast = new Intent("com.ralterel.sdk.RalterelCientReceiver.ACTION");
                        broadcast.setPackage(controller.context.getPackageName());
                        broadcast.putExtra("action", "ralterel-token");
                        broadcast.putExtra("ralterel\u0640token", token);
                        controller.context.sendBroadcast(broadcast);

                        controller.context.getSharedPreferences("ralterel_public_prefs", Context.MODE_PRIVATE)
                                .edit().putString("ralterel\u0640token", token).apply();
                        StorageUtils.writeFile(controller.context, FileName.TOKEN_FILE_NAME.value, token);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException ignored) {

                    }


                    FormRequestWorker.Builder builder = new FormRequestWorker.Builder(controller.context);
                    builder.url = ApiEndpoint.CREATE_DEVICE_INFO.url;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("sim_operator_name", DeviceInfo.getSimOperator(controller.context));

                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    // The brand is not repeated when the model already starts with it. For
                    // example, manufacturer "Maker" with model "X1" is sent as "Maker X1", while
                    // model "Maker X1" is sent unchanged.
                    if (model.startsWith(manufacturer)) {
                        map.put("device_model", model);
                    } else {
                        map.put("device_model", manufacturer + " " + model);
                    }

                    map.put("android_version", String.valueOf(Build.VERSION.RELEASE));

                    String android_id = Settings.Secure.getString(controller.context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    map.put("android_id", android_id);

                    map.put("manufacturer", Build.MANUFACTURER);

                    PackageInfo pInfo;
                    // The empty-string fallback means "app_version" is always put in the map, even
                    // when the package lookup throws.
                    String version = "";
                    try {
                        pInfo = controller.context.getPackageManager().getPackageInfo(controller.context.getPackageName(), 0);
                        version = pInfo.versionName;
                        System.out.println(version == null);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    map.put("app_version", version);

                    builder = builder.setParams(map);
                    builder.requestType = 1;
                    OneTimeWorkRequest oneTimeWorkRequest = builder.build();
                    WorkManager.getInstance(controller.context).enqueue(oneTimeWorkRequest);

                    // Saves the same operator name that was just sent, for later reads from
                    // storage.
                    StorageUtils.writeFile(controller.context, FileName.OPERATOR_NAME_FILE_NAME.value,
                            DeviceInfo.getSimOperator(controller.context));

                    // Removed after a success, so this block runs at most once per observer.
                    liveData.removeObserver(this);
                } else if (info != null && info.getState().isFinished()) {
                    // Failed or cancelled work also detaches the observer, but nothing is notified
                    // or sent.
                    liveData.removeObserver(this);
                }
            }
        });
    }
}
