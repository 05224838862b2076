// Stand-in for the platform (kd.bos): how a form is shown, as the project's code calls it.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NonModal, InCurrentForm, Floating
}
