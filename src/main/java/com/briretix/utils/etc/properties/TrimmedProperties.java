package com.briretix.utils.etc.properties;

import java.util.Properties;

/**
 * Properties whose String values are trimmed of leading and trailing
 * whitespace as they are stored, whether by load or by setProperty.
 */
public class TrimmedProperties extends Properties {

    private static final long serialVersionUID = 6302437150916027534L;

    /**
     * store the value trimmed of leading and trailing whitespaces.
     *
     * @param key   name of property element.
     * @param value property value; a String value is trimmed.
     *
     * @return the previous value, or null.
     */
    @Override
    public synchronized Object put(Object key, Object value) {
        if (value instanceof String) {
            value = ((String) value).trim();
        }
        return super.put(key, value);
    }

}
