// Stand-in for the platform (kd.bos): the event before an F7 selector opens, as the project's code calls it.
package kd.bos.form.field.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {

    private final FormShowParameter formShowParameter;
    private DynamicProperty property;

    public BeforeF7SelectEvent(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public BeforeF7SelectEvent(FormShowParameter formShowParameter, DynamicProperty property) {
        this(formShowParameter);
        this.property = property;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
