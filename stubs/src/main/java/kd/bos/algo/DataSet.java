// Stand-in for the platform's data set: rows in memory, with the select list evaluated on each
// record: field paths, integer literals and "case when <field>='<v>' then <a> else <b> end", each
// with an optional "as <alias>".
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private static final Pattern ALIAS = Pattern.compile("(?i)(.+?)\\s+as\\s+(\\w+)");
    private static final Pattern CASE = Pattern.compile(
            "(?i)case\\s+when\\s+([\\w.]+)\\s*=\\s*'([^']*)'\\s+then\\s+(-?\\d+)\\s+else\\s+(-?\\d+)\\s+end");
    final List<Row> rows;

    DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public static DataSet of(List<DynamicObject> records, String selectFields) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject record : records) {
            Row row = new Row();
            for (String field : selectFields.split(",")) {
                String expression = field.trim();
                String alias = expression;
                Matcher aliased = ALIAS.matcher(expression);
                if (aliased.matches()) {
                    expression = aliased.group(1).trim();
                    alias = aliased.group(2);
                }
                row.values.put(alias, evaluate(record, expression));
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }

    private static Object evaluate(DynamicObject record, String expression) {
        if (expression.matches("-?\\d+")) {
            return Long.valueOf(expression);
        }
        Matcher caseWhen = CASE.matcher(expression);
        if (caseWhen.matches()) {
            Object value = fieldValue(record, caseWhen.group(1));
            String text = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
            return Long.valueOf(text.equals(caseWhen.group(2)) ? caseWhen.group(3) : caseWhen.group(4));
        }
        return fieldValue(record, expression);
    }

    /** A reference gives its id, as a query of a base-data field does. */
    public static Object fieldValue(DynamicObject record, String path) {
        Object value = record.get(path);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
    public void close() {
    }
}
