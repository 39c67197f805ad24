// Stand-in for the printer SDK's task callback (net.posprinter), which is not served:
// the binder calls one of these on the main thread when a task ends.
package net.posprinter.posprinterface;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
