// Stand-in for the platform (kd.bos): a report form's view, as the project's code calls it.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public interface IReportView extends IFormView {

    void updateView(String key);

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    ReportQueryParam getQueryParam();
}
