// Stand-in for the report engine (kd.bplat.scmc): a transform of the result data set.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;

public interface IDataTransform {

    DataSet doTransform(DataSet srcData);
}
