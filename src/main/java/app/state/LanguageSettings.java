/*
 * Eagerly created singleton holding the current and default language names, both starting as the
 * same value; setLanguage overwrites both, so after any call they match.
 */
package app.state;

public class LanguageSettings {
    private static LanguageSettings instance = new LanguageSettings();
    private String language = "Telugu";
    private String defaultLanguage = "Telugu";

    private LanguageSettings() { }

    public static LanguageSettings getInstance() {
        return instance;
    }

    public String getLanguage() {
        return language;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setLanguage(String newLanguage) {
        language = newLanguage;
        // The default follows every change, so getDefaultLanguage returns the last value set, not
        // the initial one.
        defaultLanguage = newLanguage;
    }
}
