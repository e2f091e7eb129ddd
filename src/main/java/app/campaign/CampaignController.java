/*
 * Registers the push token held in params with the server on a background thread, and skips the
 * request when that token matches the one saved last time. refresh saves the new token to storage
 * and enqueues a WorkManager form request to the subscriber endpoint. It then posts a
 * TokenObserver to the main looper, which watches that request's WorkInfo and acts when the
 * request finishes. Because the class is a Thread, start() runs the file reads and writes off the
 * calling thread.
 */
package app.campaign;

import app.core.StorageUtils;
import app.device.DeviceInfo;
import app.device.config.ApiEndpoint;
import app.device.config.FileName;
import app.device.config.Logger;
import app.location.LocationController;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralterel.sdk.core.works.FormRequestWorker;

import java.util.HashMap;

public class CampaignController extends Thread implements SubscriptionController {

    public final Context context;
    public final LocationController locationController;
    /**
     * Maps field names to values. It must hold "token_id", which is saved locally; every entry,
     * including that one, is sent as the request body.
     */
    public final HashMap<String, String> params;

    public CampaignController(Context context, LocationController locationController, HashMap<String, String> params) {
        this.context = context;
        this.locationController = locationController;
        this.params = params;
    }

    @Override
    public void refresh() {
        Logger.info("CampaignControllerImpl", "addSubscriberToCampaign: starting initialization");

        // The skip happens only when a token file from an earlier successful subscription exists
        // and the saved push token equals the new one after trimming whitespace. In every other
        // case the subscription is sent again.
        if (DeviceInfo.hasStoredToken(context)) {
            String newToken = this.params.get("token_id");
            String oldToken = StorageUtils.readFile(context, FileName.FIREBASE_TOKEN.value);
            boolean is_same_token =
                    oldToken != null && oldToken.trim().equals(newToken.trim());

            if (is_same_token) {
                Logger.info("CampaignControllerImpl", "addSubscriberToCampaign: already subscribed!");
                return;

            }
        }

        String token = params.get("token_id");
        // The token is saved before the request is sent, so a later call with the same token is
        // skipped even if this request fails.
        StorageUtils.writeFile(context, FileName.FIREBASE_TOKEN.value, token);


        FormRequestWorker.Builder builder = new FormRequestWorker.Builder(context);

        builder.url = ApiEndpoint.ADD_SUBSCRIBER_URL.url;
        builder.requestType = 1;
        OneTimeWorkRequest oneTimeWorkRequest = builder
                .setParams(params)
                .build();

        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);

        LiveData<WorkInfo> liveData = WorkManager.getInstance(context)
                        .getWorkInfoByIdLiveData(oneTimeWorkRequest.getId());

        // LiveData.observeForever must be called on the main thread, so attaching the observer is
        // posted to the main looper instead of being done on this thread.
        new Handler(Looper.getMainLooper()).post(new TokenObserver(this, liveData));

    }

    @Override
    public void run() {
        refresh();
    }
}
