// Stand-in for the hiflying SmartLink library (com.hiflying.smartlink, not served): what a link run
// reports, on the linker's own thread.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    // A module took the credentials and answered.
    void onLinked(SmartLinkedModule module);

    // The run ended after a module was linked.
    void onCompleted();

    // The run ended with no module linked.
    void onTimeOut();
}
