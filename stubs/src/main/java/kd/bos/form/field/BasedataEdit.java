// Stand-in for the platform (kd.bos): a base data field's editor and its F7 selector.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The user opens the selector: the listeners get the list's show parameter before it is shown. */
    public ListShowParameter clickF7(DynamicProperty property) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(property.getTarget());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(parameter, property);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(event);
        }
        return parameter;
    }
}
