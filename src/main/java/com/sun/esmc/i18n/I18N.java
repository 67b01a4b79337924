package com.sun.esmc.i18n;

import java.util.ResourceBundle;

/**
 * Localized strings of a class, from the resource bundle named after it.
 */
public class I18N {

    private ResourceBundle bundle;

    private I18N(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /** throws MissingResourceException when the class has no bundle. */
    public static I18N get(Class c) {
        return new I18N(ResourceBundle.getBundle(c.getName()));
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
