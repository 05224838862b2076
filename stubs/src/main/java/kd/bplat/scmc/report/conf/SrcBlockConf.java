// Stand-in for the report engine (kd.bplat.scmc): one source block (entity and data filter) of a report.
package kd.bplat.scmc.report.conf;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class SrcBlockConf {

    private final String srcEntity;
    private final QFilter dataFs;
    private boolean allowNotMatch;
    private final Map<String, String> repoColFullSrcColMap = new LinkedHashMap<>();

    public SrcBlockConf(String srcEntity, QFilter dataFs) {
        this.srcEntity = srcEntity;
        this.dataFs = dataFs;
    }

    public String getSrcEntity() {
        return srcEntity;
    }

    public QFilter getDataFs() {
        return dataFs;
    }

    public boolean isAllowNotMatch() {
        return allowNotMatch;
    }

    public void setAllowNotMatch(boolean allowNotMatch) {
        this.allowNotMatch = allowNotMatch;
    }

    /** Report column to the source entity's field path. */
    public Map<String, String> getRepoColFullSrcColMap() {
        return repoColFullSrcColMap;
    }
}
