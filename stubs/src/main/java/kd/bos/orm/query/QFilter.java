// Stand-in for the platform (kd.bos): a query condition, built and combined as the platform's is, and evaluated on rows by the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String property;
    private String cp;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public void clearNests() {
        nests.clear();
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public static boolean matchAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.match(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the row meets this condition and the ones joined to it, taken in the order joined. */
    public boolean match(DynamicObject row) {
        boolean result = matchSelf(row);
        for (Object[] nest : nests) {
            result = "and".equals(nest[0]) ? result && ((QFilter) nest[1]).match(row)
                    : result || ((QFilter) nest[1]).match(row);
        }
        return result;
    }

    private boolean matchSelf(DynamicObject row) {
        if (property.matches("-?\\d+(\\.\\d+)?")) {
            return compare(new BigDecimal(property));
        }
        return matchPath(row, property);
    }

    private boolean matchPath(DynamicObject row, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        DynamicProperty prop = row.getDataEntityType().getProperty(head);
        if (prop == null && head.endsWith("_id")) {
            return compare(row.get(head));
        }
        if (prop == null) {
            throw new IllegalArgumentException(row.getDataEntityType().getName() + " has no field " + head);
        }
        Object current = row.get(head);
        if (dot < 0) {
            // an empty reference is stored as id 0, as "<field>_id" reads it
            return compare(current == null && prop.isReference() && !cp.endsWith("null") ? (Object) 0L : current);
        }
        String rest = path.substring(dot + 1);
        if (prop.isCollection()) {
            for (DynamicObject item : (Collection<DynamicObject>) current) {
                if (matchPath(item, rest)) {
                    return true;
                }
            }
            return false;
        }
        if (current == null) {
            return compare(null);
        }
        return matchPath((DynamicObject) current, rest);
    }

    private boolean compare(Object actual) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        switch (cp) {
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            case "in":
            case "not in":
                boolean found = false;
                for (Object candidate : values()) {
                    found |= compareTo(actual, candidate) == 0;
                }
                return found == "in".equals(cp);
            default:
                int c = compareTo(actual, value);
                switch (cp) {
                    case "=":
                        return c == 0;
                    case "!=":
                    case "<>":
                        return c != 0;
                    case ">":
                        return c != Integer.MIN_VALUE && c > 0;
                    case ">=":
                        return c != Integer.MIN_VALUE && c >= 0;
                    case "<":
                        return c != Integer.MIN_VALUE && c < 0;
                    case "<=":
                        return c != Integer.MIN_VALUE && c <= 0;
                    default:
                        throw new IllegalArgumentException("unsupported compare " + cp);
                }
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return Arrays.asList(value);
    }

    /** Compares two values as numbers, dates or text; Integer.MIN_VALUE when one of them is null. */
    private static int compareTo(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b ? 0 : Integer.MIN_VALUE;
        }
        if (a instanceof Number && b instanceof Number || a instanceof Number && isNumber(b) || b instanceof Number && isNumber(a)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return a.toString().equalsIgnoreCase(b.toString()) ? 0 : 1;
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean isNumber(Object o) {
        return o.toString().matches("-?\\d+(\\.\\d+)?");
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (value == null ? "" : " " + value));
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
