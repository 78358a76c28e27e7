/*
 * Assembles SQLite statement strings for one table through chained calls that accumulate state,
 * which a to...Sql method then renders. Conditions from the where methods are joined with and.
 * setValue records each column twice: as an assignment for update, and as a column and
 * quoted-value pair for insert. columns() names the select list. Values are written inline through
 * SqlUtil.quote instead of being bound as parameters, and nothing is cleared after rendering.
 */
package com.peltario.bubble.middleware.source.collect;

import java.util.ArrayList;
import java.util.List;

/**
 *  sql语句构造器
 */
public class SqlBuilder {

    private String table;
    /**
     * Holds column=value assignments from setValue and plain names from columns(). Update renders
     * it as the set list and select renders it as the column list.
     */
    private List<String> columnValues;
    private List<String> conditions;
    /**
     * Parallel to quotedValues: index i of both lists comes from the same setValue call, and only
     * toInsertSql reads them.
     */
    private List<String> valueColumns;
    private List<String> quotedValues;
    /**
     * Whole clause text such as order by a, b desc, or null when no ordering is set.
     */
    private String orderBy;

    private SqlBuilder(String table) {
        this.table = table;
        columnValues = new ArrayList<>();
        conditions = new ArrayList<>();
        valueColumns = new ArrayList<>();
        quotedValues = new ArrayList<>();
    }

    public static SqlBuilder from(String table) {
        return new SqlBuilder(table);
    }

    public SqlBuilder whereEquals(String column, Object value) {
        return whereOp(column, "=", value);
    }

    public SqlBuilder whereNotEquals(String column, Object value) {
        return whereOp(column, "<>", value);
    }

    public SqlBuilder whereGreater(String column, Object value) {
        return whereOp(column, ">", value);
    }

    public SqlBuilder whereGreaterEqual(String column, Object value) {
        return whereOp(column, ">=", value);
    }

    public SqlBuilder whereLess(String column, Object value) {
        return whereOp(column, "<", value);
    }

    public SqlBuilder whereLessEqual(String column, Object value) {
        return whereOp(column, "<=", value);
    }

    public SqlBuilder whereLike(String column, String key) {
        // The key is wrapped in % on both sides so it matches anywhere in the column. The spaces
        // around like are needed because condition concatenates with no separator, e.g. key ab
        // gives name like '%ab%'.
        return whereOp(column, " like ", "%" + key + "%");
    }

    public SqlBuilder whereOp(String column, String op, Object value) {
        // SqlUtil.condition joins the parts with no spaces, e.g. id, = and "7" give id='7'.
        conditions.add(SqlUtil.condition(column, op, value));
        return this;
    }

    public SqlBuilder setValue(String column, Object value) {
        columnValues.add(SqlUtil.condition(column, "=", value));
        valueColumns.add(column);
        quotedValues.add(SqlUtil.quote(value));
        return this;
    }

    public SqlBuilder columns(String ... columns) {
        for (String column : columns) {
            columnValues.add(column);
        }
        return this;
    }

    public SqlBuilder orderBy(String ... orders) {
        // Only the first call takes effect, and later calls are ignored once orderBy is set. Each
        // order gets a trailing comma and the last one is removed, e.g. "a" and "b desc" give
        // order by a, b desc.
        if (orderBy == null) {
            StringBuilder sbOrders = new StringBuilder("order by");
            for (String order : orders) {
                sbOrders.append(" ").append(order).append(",");
            }
            orderBy = sbOrders.deleteCharAt(sbOrders.length() - 1).toString();
        }
        return this;
    }

    public String toInsertSql() {
        // Throws when nothing has been added through setValue or columns.
        if (columnValues.size() == 0) {
            throw new IllegalAccessError("maybe you should add some columnValues ( tip:columnValue() ) ?");
        }
        StringBuilder sb = new StringBuilder("insert into " + table);
        StringBuilder columns = new StringBuilder("");
        StringBuilder values = new StringBuilder("");
        // Each column and value gets a trailing comma, then the final comma of both is dropped.
        // For example, setValue(name, "x") then setValue(contentIndex, 3) gives insert into
        // T(name,contentIndex) values ('x',3).
        for (int i = 0; i < valueColumns.size(); i++) {
            columns.append(valueColumns.get(i)).append(",");
            values.append(quotedValues.get(i)).append(",");
        }
        columns.deleteCharAt(columns.length() - 1);
        values.deleteCharAt(values.length() - 1);
        sb.append("(").append(columns).append(")");
        sb.append(" values (").append(values).append(")");
        return sb.toString();
    }

    public String toDeleteSql() {
        StringBuilder sb = new StringBuilder("delete from " + table);
        String sql;
        if (conditions.size() == 0) {
            sql = sb.toString();
        } else {
            // Every condition gets a trailing " and", then the last one is cut off by its length,
            // e.g. two conditions give where a='1' and b='2'.
            sb.append(" where");
            for (String cond : conditions) {
                sb.append(" ").append(cond).append(" and");
            }
            sb.delete(sb.length() - " and".length(), sb.length());
            sql = sb.toString();
        }
        return sql;
    }

    public String toUpdateSql() {
        if (columnValues.size() == 0) {
            throw new IllegalAccessError("maybe you should add some columnValues ( tip:columnValue() ) ?");
        }
        StringBuilder sb = new StringBuilder("update " + table + " set ");
        // Assignments are comma-joined, with the last comma removed after the loop.
        for (String columnValue : columnValues) {
            sb.append(" ").append(columnValue).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        String sql;
        if (conditions.size() == 0) {
            sql = sb.toString();
        } else {
            sb.append(" where");
            for (String cond : conditions) {
                sb.append(" ").append(cond).append(" and");
            }
            sb.delete(sb.length() - " and".length(), sb.length());
            sql = sb.toString();
        }
        return sql;
    }

    public String toSelectSql() {
        // -2 for both values keeps the limit clause out, because offset fails the >= 0 test.
        return toSelectSql(-2, -2);
    }

    public String toSelectSql(int offset, int count) {
        StringBuilder sb = new StringBuilder("select");
        if (columnValues.size() == 0) {
            sb.append(" * from ");
        } else {
            for (String columnValue : columnValues) {
                sb.append(" ").append(columnValue).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(" from ");
        }
        sb.append(table);
        if (conditions.size() > 0) {
            // Conditions are joined with and the same way as in delete and update.
            sb.append(" where");
            for (String cond : conditions) {
                sb.append(" ").append(cond).append(" and");
            }
            sb.delete(sb.length() - " and".length(), sb.length());
        }
        if (orderBy != null) {
            sb.append(" ").append(orderBy);
        }
        // negative offset means no limit clause
        if (offset >= 0 && count >= -1) {
            // SQLite's limit offset, count form. A count of -1 means no upper bound, e.g. (20, -1)
            // skips 20 rows and returns the rest.
            sb.append(" limit ").append(offset).append(", ").append(count);
        }
        return sb.toString();
    }

}
