// Stand-in for the download library's minified ColumnConverterFactory (com.b.a.c.b.f): a(type, converter)
// registers how fields of that type are stored.
package com.b.a.c.b;

import java.util.HashMap;
import java.util.Map;

public class f {

    private static final Map<Class<?>, e> CONVERTERS = new HashMap<Class<?>, e>();

    public static synchronized void a(Class<?> type, e converter) {
        CONVERTERS.put(type, converter);
    }
}
