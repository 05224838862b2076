// Stand-in for the platform (kd.bos): the event before an F7 selector opens, as the project's code calls it.
package kd.bos.form.field.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {

    private final DynamicProperty property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(DynamicProperty property, FormShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
