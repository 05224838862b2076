// Stand-in for the platform (kd.bos): the column names of a data set.
package kd.bos.algo;

import java.io.Serializable;
import java.util.Arrays;

public class RowMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] fieldNames;

    public RowMeta(String... fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public int getFieldIndex(String name) {
        int index = Arrays.asList(fieldNames).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + name);
        }
        return index;
    }
}
