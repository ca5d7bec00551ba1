// Stand-in for the WeBank emulator check's callback.
package com.webank.mbank.securecheck;

public interface CheckCallback {
    void callback(int score, String info);
}
