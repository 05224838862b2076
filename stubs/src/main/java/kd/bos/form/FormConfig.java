// Stand-in for the platform (kd.bos): a form's configuration (plug-ins, show type, default list options), as the project's code calls it.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.Plugin;

public class FormConfig {

    private final List<Plugin> plugins = new ArrayList<>();
    private ShowType showType;
    private final Map<String, Object> listUserOption = new HashMap<>();

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public Map<String, Object> getListUserOption() {
        return listUserOption;
    }
}
