package application;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;

import net.posprinter.PrinterBinder;

/**
 * Holds the app-wide locale manager and the printer binder that every screen prints through, and
 * sets up Realm (the local label index).
 */
public class MyApplication extends Application {
    /**
     * Static, set once per process before any activity exists.
     */
    public static LocaleManager localeManager;
    public static PrinterBinder binder;

    @Override
    protected void attachBaseContext(Context base) {
        // Set before any activity attaches: BaseAndPermission wraps its context with it.
        localeManager = new LocaleManager();
        // Made here, one per process, so every screen shares the same binder.
        binder = new PrinterBinder();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The local label index (LTempLocal opens the default Realm as it is made).
        Realm.init(this);
    }
}
