/*
 * Renders Java values as SQL literal text for SqlBuilder: strings are quoted and escaped, and most
 * other values are written with toString.
 */
package com.peltario.bubble.middleware.source.collect;

import java.security.Timestamp;
import java.text.SimpleDateFormat;

public class SqlUtil {

    public static String quote(Object val) {
        if (val == null) {
            // Null becomes an empty string literal rather than NULL, so a null field is stored as
            // ''.
            return "''";
        } else if (val.getClass() == String.class) {
            // double single quotes so the value stays inside the literal
            return "'" + val.toString().replace("'", "''") + "'";
        } else if (val.getClass() == Timestamp.class) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return "'" + sdf.format(val) + "'";
        } else {
            // Numbers go in unquoted, e.g. 3 renders as 3.
            return val.toString();
        }
    }

    /**
     * No spaces are added between the parts, e.g. id, = and "a'b" give id='a''b'.
     */
    public static String condition(String columnName, String op, Object val) {
        return columnName + op + SqlUtil.quote(val);
    }

}
