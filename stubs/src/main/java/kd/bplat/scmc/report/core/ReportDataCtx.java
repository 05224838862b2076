// Stand-in for the report engine (kd.bplat.scmc): the context of one report query, shared by the data handle's hooks.
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.ReportConf;

public class ReportDataCtx {

    private final ReportConf reportConf;
    private final Map<String, Object> params;
    private List<QFilter> fixedFs;
    private final List<QFilter> pageFs = new ArrayList<>();
    private final Set<String> showKeyCols = new LinkedHashSet<>();
    private final Set<String> sumKeyCols = new LinkedHashSet<>();
    private final Set<String> showQtyCols = new LinkedHashSet<>();
    private Set<String> sumKeyCols4Count = new LinkedHashSet<>();
    private Set<String> sumQtyCols4Count = new LinkedHashSet<>();

    /** params: the query's custom parameters. */
    public ReportDataCtx(ReportConf reportConf, Map<String, Object> params) {
        this.reportConf = reportConf;
        this.params = params;
    }

    public ReportConf getReportConf() {
        return reportConf;
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public List<QFilter> getFixedFs() {
        return fixedFs;
    }

    public void setFixedFs(List<QFilter> fixedFs) {
        this.fixedFs = fixedFs;
    }

    public List<QFilter> getPageFs() {
        return pageFs;
    }

    public Set<String> getShowKeyCols() {
        return showKeyCols;
    }

    public Set<String> getSumKeyCols() {
        return sumKeyCols;
    }

    public Set<String> getShowQtyCols() {
        return showQtyCols;
    }

    /** The keys the sum rows are grouped by. */
    public Set<String> getSumKeyCols4Count() {
        return sumKeyCols4Count;
    }

    public void setSumKeyCols4Count(Set<String> sumKeyCols4Count) {
        this.sumKeyCols4Count = sumKeyCols4Count;
    }

    /** The columns the sum rows add up. */
    public Set<String> getSumQtyCols4Count() {
        return sumQtyCols4Count;
    }

    public void setSumQtyCols4Count(Set<String> sumQtyCols4Count) {
        this.sumQtyCols4Count = sumQtyCols4Count;
    }
}
