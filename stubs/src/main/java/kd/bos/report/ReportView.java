// Stand-in for the platform (kd.bos): a report form's view that records what it is told (tips, refreshed fields, shown forms).
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class ReportView implements IReportView {

    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final IDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final ReportQueryParam queryParam = new ReportQueryParam();
    private final List<String> tips = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public ReportView(String formId) {
        formShowParameter.setFormId(formId);
        this.model = new DataModel(formId);
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showTipNotification(String msg) {
        // Collects the tip for getTips instead of showing it to the user.
        tips.add(msg);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void updateView(String key) {
        // Only records the key, readable through getUpdatedKeys; the platform's view refreshes
        // that control on the page.
        updatedKeys.add(key);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Only records the parameter, readable through getShownForms; no form opens, unlike the
        // platform's view.
        shownForms.add(parameter);
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
