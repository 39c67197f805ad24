// Stand-in for the printer SDK's older task callback (net.posprinter), which is not served:
// the binder's older methods call one of these on the main thread when a task ends.
package net.posprinter.posprinterface;

public interface UiExecute {
    void onsucess();

    void onfailed();
}
