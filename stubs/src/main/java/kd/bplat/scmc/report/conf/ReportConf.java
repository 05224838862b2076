// Stand-in for the report engine (kd.bplat.scmc): a report's configuration (its big-table columns).
package kd.bplat.scmc.report.conf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;

public class ReportConf {

    private final List<BigTableColConf> bigTableColConf;

    public ReportConf(List<BigTableColConf> bigTableColConf) {
        this.bigTableColConf = bigTableColConf;
    }

    public List<BigTableColConf> getBigTableColConf() {
        return bigTableColConf;
    }

    /** Each column's data type. */
    public Map<String, DataType> getDataTypeMap() {
        Map<String, DataType> map = new HashMap<>();
        for (BigTableColConf colConf : bigTableColConf) {
            map.put(colConf.getCol(), colConf.getDataType());
        }
        return map;
    }
}
