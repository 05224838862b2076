// Stand-in for the platform (kd.bos): the parameters for showing a list, as the project's code calls it.
package kd.bos.list;

import kd.bos.entity.filter.ListFilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean isolationOrg = true;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private ListUserOption listUserOption;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isIsolationOrg() {
        return isolationOrg;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }
}
