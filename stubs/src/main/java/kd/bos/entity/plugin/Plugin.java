// Stand-in for the platform (kd.bos): a plug-in registered on a form configuration, as the project's code calls it.
package kd.bos.entity.plugin;

public class Plugin {

    private String className;
    private int type;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
