// Stand-in for the WeBank emulator check (device SDK): reports a phone, not an emulator.
package com.webank.mbank.securecheck;

import android.content.Context;

public class EmulatorCheck {
    public static CheckSysEmuInfo readSysProperty(Context context) {
        return new CheckSysEmuInfo(0, "stand-in");
    }

    // 10 means not x86
    public static void isX86(Context context, CheckCallback callback) {
        callback.callback(10, "stand-in");
    }
}
