// Stand-in for aztec's AztecAttributes (not served here): the attributes of an <img>, "src" first.
package org.wordpress.aztec;

import java.util.LinkedHashMap;
import java.util.Map;

public class AztecAttributes {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    public String getValue(String name) {
        return values.get(name);
    }
}
