// Stand-in for the platform (kd.bos): a form's view, as the project's code calls it.
package kd.bos.form;

public interface IFormView {

    FormShowParameter getFormShowParameter();
}
