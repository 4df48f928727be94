/*
 * Stand-in for the Umeng push SDK's UmengRegistrar, which no registry serves: no push service
 * registers the device here, so there is no registration id.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /**
     * Empty: the device is not registered with any push service.
     */
    public static String getRegistrationId(Context context) {
        return "";
    }
}
