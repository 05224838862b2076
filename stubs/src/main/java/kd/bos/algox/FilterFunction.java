// Stand-in for the platform (kd.bos): a row test that keeps or drops rows of a distributed data set.
package kd.bos.algox;

import java.io.Serializable;

public abstract class FilterFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract boolean test(RowX row);
}
