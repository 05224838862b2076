// Stand-in for the platform (kd.bos): a listener called before an F7 selector opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent e);
}
