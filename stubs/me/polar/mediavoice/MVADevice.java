// Stand-in for Polar MediaVoice: the device model and OS version its pixels report.
package me.polar.mediavoice;

import android.os.Build;

final class MVADevice {

    String deviceModel() {
        return Build.MODEL;
    }

    String osVersion() {
        return Build.VERSION.RELEASE;
    }
}
