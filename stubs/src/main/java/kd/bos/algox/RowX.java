// Stand-in for the platform (kd.bos): one row of a distributed data set, read and written by column index.
package kd.bos.algox;

import java.io.Serializable;
import java.math.BigDecimal;

public class RowX implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] values;

    public RowX(Object... values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(int index) {
        return values[index] == null ? null : values[index].toString();
    }

    public BigDecimal getBigDecimal(int index) {
        Object value = values[index];
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public Object[] values() {
        return values;
    }
}
