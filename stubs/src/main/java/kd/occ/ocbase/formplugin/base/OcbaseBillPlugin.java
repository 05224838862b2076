// Stand-in for the product's base module (kd.occ.ocbase): the base of bill form plug-ins, with short ways to read and write the model.
package kd.occ.ocbase.formplugin.base;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class OcbaseBillPlugin extends AbstractBillPlugIn {

    protected DynamicObject getF7Value(String key) {
        return (DynamicObject) this.getModel().getValue(key);
    }

    protected DynamicObject getF7Value(String key, int row) {
        return (DynamicObject) this.getModel().getValue(key, row);
    }

    /** The field's value as text; empty when not set. */
    protected String getStringValue(String key) {
        Object value = this.getModel().getValue(key);
        return value == null ? "" : value.toString();
    }

    protected void setValue(String key, Object value) {
        this.getModel().setValue(key, value);
    }

    protected void setValue(String key, Object value, int row) {
        this.getModel().setValue(key, value, row);
    }

    protected void setMustInput(String key, boolean mustInput) {
        FieldEdit edit = this.getView().getControl(key);
        edit.setMustInput(mustInput);
    }

    protected void addF7Listener(BeforeF7SelectListener listener, String... keys) {
        for (String key : keys) {
            BasedataEdit edit = this.getView().getControl(key);
            edit.addBeforeF7SelectListener(listener);
        }
    }
}
