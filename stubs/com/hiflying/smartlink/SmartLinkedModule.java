// Stand-in for the hiflying SmartLink library (com.hiflying.smartlink, not served): a module that
// answered a link run, with the MAC it reported and the address it answered from.
package com.hiflying.smartlink;

public class SmartLinkedModule {
    private final String mac;
    private final String moduleIP;

    public SmartLinkedModule(String mac, String moduleIP) {
        this.mac = mac;
        this.moduleIP = moduleIP;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleIP() {
        return moduleIP;
    }
}
