// Part of the stand-in for the HTML parser library (org.b): a tag with its name and attributes; the named
// tag classes in org.b.h extend it. d(name) gives an attribute (null when absent).
package org.b.e;

import org.b.a_2;
import org.b.b_2;

import java.util.Map;

public class TagNode extends b_2 {

    private String name = "";
    private Map<String, String> attributes;

    public void init(String name, Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getTagName() {
        return name;
    }

    public a_2 d(String attribute) {
        String value = attributes == null ? null : attributes.get(attribute.toLowerCase());
        return value == null ? null : new a_2(value);
    }

    @Override
    public String l() {
        return name;
    }
}
