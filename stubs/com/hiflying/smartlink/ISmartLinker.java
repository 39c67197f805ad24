// Stand-in for the hiflying SmartLink library (com.hiflying.smartlink, not served), which hands the
// phone's Wi-Fi name and password to a Wi-Fi module that has not joined a network yet.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    // Starts sending the password and the SSID(s) until a module answers or the time is up.
    void start(Context context, String password, String... ssid) throws Exception;

    // Stops sending; no callback follows.
    void stop();
}
