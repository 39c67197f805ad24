package application;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app speaks Chinese (language 0) or English (language 1): a Chinese system gets Chinese,
 * any other gets English.
 */
public class LocaleManager {

    public static int getLanguage() {
        // Only the default locale's language counts, so every Chinese region gives 0.
        return Locale.getDefault().getLanguage().equals("zh") ? 0 : 1;
    }

    public Context setLocale(Context base) {
        Locale locale = base.getResources().getConfiguration().getLocales().get(0);
        // A Chinese default, or a first configured locale already in English, keeps the context as
        // it is. Anything else gets an English copy.
        if (getLanguage() == 0 || locale.getLanguage().equals("en")) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // Locale.ENGLISH carries no country.
        config.setLocale(Locale.ENGLISH);
        return base.createConfigurationContext(config);
    }
}
