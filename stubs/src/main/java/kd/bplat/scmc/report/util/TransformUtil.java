// Stand-in for the report engine (kd.bplat.scmc): helpers for the data transforms.
package kd.bplat.scmc.report.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;

public class TransformUtil {

    /** Each column's index in the row meta. */
    public static Map<String, Integer> buildIndexs(RowMeta rowMeta, List<String> columns) {
        Map<String, Integer> indexs = new HashMap<>(columns.size());
        for (String column : columns) {
            indexs.put(column, rowMeta.getFieldIndex(column));
        }
        return indexs;
    }
}
