// Stand-in for the platform (kd.bos): a bill form's view; it opens the bill with its plug-ins, fires their events and records what it is told.
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillView implements IFormView {

    private final FormShowParameter formShowParameter;
    private final List<AbstractBillPlugIn> plugIns;
    private BillModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();

    private BillView(FormShowParameter formShowParameter, AbstractBillPlugIn[] plugIns) {
        this.formShowParameter = formShowParameter;
        this.plugIns = Arrays.asList(plugIns);
        if (formShowParameter.getFormConfig() == null) {
            formShowParameter.setFormConfig(FormMetadataCache.getFormConfig(formShowParameter.getFormId()));
        }
    }

    /**
     * Shows the bill of the parameter's form: the stored bill with id pkId, or a new one when pkId is null.
     * The plug-ins get the view and register their listeners; a new bill takes its defaults (status A, the
     * form's default bill type, one row in each entry) and fires afterCreateNewData; then afterBindData.
     */
    public static BillView show(FormShowParameter parameter, Object pkId, AbstractBillPlugIn... plugIns) {
        BillView view = new BillView(parameter, plugIns);
        String entityName = parameter.getFormId();
        DynamicObject bill = pkId == null ? BusinessDataServiceHelper.newDynamicObject(entityName)
                : BusinessDataServiceHelper.loadSingle(pkId, entityName);
        view.model = new BillModel(bill, view.plugIns);
        EventObject event = new EventObject(view);
        for (AbstractBillPlugIn plugIn : view.plugIns) {
            plugIn.setView(view);
            plugIn.registerListener(event);
        }
        if (pkId == null) {
            if (bill.containsProperty("billstatus")) {
                bill.set("billstatus", "A");
            }
            if (bill.containsProperty("billtype")) {
                bill.set("billtype", BusinessDataServiceHelper.loadSingle("bos_billtype", "id",
                        new QFilter("billformid", "=", entityName).and("isdefault", "=", true).toArray()));
            }
            for (DynamicProperty property : bill.getDataEntityType().getProperties().values()) {
                if ("entry".equals(property.getType())) {
                    bill.getDynamicObjectCollection(property.getName()).addNew();
                }
            }
            for (AbstractBillPlugIn plugIn : view.plugIns) {
                plugIn.afterCreateNewData(event);
            }
        }
        for (AbstractBillPlugIn plugIn : view.plugIns) {
            plugIn.afterBindData(event);
        }
        return view;
    }

    /** Tells the plug-ins that an operation ran on the bill. */
    public void afterDoOperation() {
        for (AbstractBillPlugIn plugIn : plugIns) {
            plugIn.afterDoOperation(new AfterDoOperationEventArgs());
        }
    }

    /** Opens the F7 of a base data field: a list of the field's entity, handed to the field's F7 listeners. */
    public ListShowParameter showF7(String key) {
        BasedataEdit edit = getControl(key);
        return edit.clickF7(model.getProperty(key));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public BillModel getModel() {
        return model;
    }

    /** The field's edit control (a base data edit for a reference field), made on first use. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            DynamicProperty property = model.getProperty(k);
            return property == null ? new Control(k) : property.isReference() ? new BasedataEdit(k) : new FieldEdit(k);
        });
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }
}
