// Stand-in for the platform (kd.bos): a distributed data set, here rows in memory.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class DataSetX implements Iterable<RowX> {

    private final RowMeta rowMeta;
    private final List<RowX> rows;

    public DataSetX(RowMeta rowMeta, List<RowX> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public DataSetX map(MapFunction function) {
        List<RowX> mapped = new ArrayList<>(rows.size());
        for (RowX row : rows) {
            mapped.add(function.map(new RowX(row.values().clone())));
        }
        return new DataSetX(function.getResultRowMeta(), mapped);
    }

    public DataSetX filter(FilterFunction function) {
        List<RowX> kept = new ArrayList<>();
        for (RowX row : rows) {
            if (function.test(row)) {
                kept.add(row);
            }
        }
        return new DataSetX(rowMeta, kept);
    }

    /** The rows as a local data set, as the engine hands them to the result transforms. */
    public DataSet toDataSet() {
        List<Row> local = new ArrayList<>(rows.size());
        for (RowX row : rows) {
            local.add(new Row(rowMeta, row.values().clone()));
        }
        return new DataSet(rowMeta, local);
    }

    @Override
    public Iterator<RowX> iterator() {
        return rows.iterator();
    }
}
