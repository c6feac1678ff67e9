package com.briretix.utils.etc.properties;

import java.util.Properties;

/**
 * Properties whose string lookups can also come back without surrounding whitespace; an absent key
 * still gives null rather than an empty string.
 */
public class ExtendedProperties extends Properties {

    private static final long serialVersionUID = -5485024114929262463L;

    /**
     * trim the namely produced value by removing leading and trailing
     * whitespaces.
     *
     * @param key name of property element.
     *
     * @return trimmed property value.
     */
    public String getTrimmedProperty(String key) {
        String value = this.getProperty(key);
        if (null != value) {
            value = value.trim();
        }
        return value;
    }

    /**
     * trim the namely produced value by removing leading and trailing
     * whitespaces.
     *
     * @param key          name of property element.
     * @param defaultValue value used when the property is not set. This
     *                     value may be <code>null</code>.
     *
     * @return trimmed property value.
     */
    public String getTrimmedProperty(String key, String defaultValue) {
        // The default is trimmed too when it is used, so a padded default comes back trimmed and a
        // null default gives null.
        String value = this.getProperty(key, defaultValue);
        if (null != value) {
            value = value.trim();
        }
        return value;
    }

}
