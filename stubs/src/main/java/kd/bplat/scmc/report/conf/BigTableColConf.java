// Stand-in for the report engine (kd.bplat.scmc): one column of the report's big table.
package kd.bplat.scmc.report.conf;

import java.util.List;

import kd.bos.algo.DataType;

public class BigTableColConf {

    private final String col;
    private final DataType dataType;
    private final String showProp;
    private final List<String> showRefProps;

    /** showProp: 1 name, 2 number, 3 name and number, 4 number and name. */
    public BigTableColConf(String col, DataType dataType, String showProp, List<String> showRefProps) {
        this.col = col;
        this.dataType = dataType;
        this.showProp = showProp;
        this.showRefProps = showRefProps;
    }

    public String getCol() {
        return col;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getShowProp() {
        return showProp;
    }

    public List<String> getShowRefProps() {
        return showRefProps;
    }
}
