// Stand-in for the platform (kd.bos): the base of report form plug-ins, with the events the project's plug-ins override.
package kd.bos.report.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.report.IReportView;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SortAndFilterEvent;

public abstract class AbstractReportFormPlugin {

    private IReportView view;

    public void setView(IReportView view) {
        this.view = view;
    }

    public IReportView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public ReportQueryParam getQueryParam() {
        return view.getQueryParam();
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
    }

    /** Whether the query may run. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    public void setSortAndFilter(List<SortAndFilterEvent> list) {
    }
}
