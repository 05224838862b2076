// Stand-in for the platform (kd.bos): a listener for clicks on hyperlink cells.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent e);
}
