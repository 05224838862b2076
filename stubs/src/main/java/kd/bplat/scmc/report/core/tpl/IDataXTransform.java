// Stand-in for the report engine (kd.bplat.scmc): a transform of the distributed data set.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algox.DataSetX;

public interface IDataXTransform {

    DataSetX doTransform(DataSetX srcData);
}
