/*
 * Reads the SIM operator name, and reports whether a token file from an earlier subscription has
 * been saved.
 */
package app.device;

import app.core.StorageUtils;
import app.device.config.FileName;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {


    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        assert telephonyManager != null;
        return telephonyManager.getSimOperatorName();

    }

    /**
     * Returns true only when the token file exists and is non-empty. CampaignController checks
     * this before comparing push tokens.
     */
    public static boolean hasStoredToken(Context context) {
        String token = StorageUtils.readFile(context, FileName.TOKEN_FILE_NAME.value);
        return token != null && !token.isEmpty();
    }

}
