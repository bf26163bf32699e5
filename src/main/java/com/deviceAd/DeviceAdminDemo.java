package com.deviceAd;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device-admin receiver. DauTruongActivity names it in the ACTION_ADD_DEVICE_ADMIN
 * prompt; the manifest declares it with its policy file.
 */
public class DeviceAdminDemo extends DeviceAdminReceiver {
}
