/*
 * Supplies the work that SerialAsyncTask runs in the background; a null return means failure.
 */
package net.posprinter.posprinterface;

public interface  BackgroundFunc {
    String doinbackground();
}
