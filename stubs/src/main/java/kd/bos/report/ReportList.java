// Stand-in for the platform (kd.bos): a report's list control, its rows and hyperlink clicks.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    private final List<HyperLinkClickListener> listeners = new ArrayList<>();
    private IReportListModel reportModel;

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public IReportListModel getReportModel() {
        return reportModel;
    }

    public void setReportModel(IReportListModel reportModel) {
        this.reportModel = reportModel;
    }

    /** The user clicks a hyperlink cell. */
    public void clickHyperLink(String fieldName, int rowIndex) {
        for (HyperLinkClickListener listener : listeners) {
            listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, rowIndex));
        }
    }
}
