// Stand-in for the platform (kd.bos): a report form's view, as the project's code calls it.
package kd.bos.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public interface IReportView extends IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    void showTipNotification(String msg);

    void updateView(String key);

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    ReportQueryParam getQueryParam();
}
