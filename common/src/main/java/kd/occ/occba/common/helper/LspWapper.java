/*
 * Adjusts a ListShowParameter in place before its list form opens, for example the dialog behind
 * an F7 selection. The constructor gives the parameter a default form id when it has none. Plugin
 * and user-option changes go through a FormConfig that is fetched once from FormMetadataCache by
 * that form id and then stored back on the parameter. Later calls therefore edit that same config.
 */
package kd.occ.occba.common.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class LspWapper {

    private ListShowParameter lsp;

    /**
     * The event's show parameter must be a ListShowParameter, or the cast throws
     * ClassCastException.
     */
    public LspWapper(BeforeF7SelectEvent beforeF7SelectEvent) {
        this((ListShowParameter) beforeF7SelectEvent.getFormShowParameter());
    }

    public LspWapper(ListShowParameter fsp) {
        lsp = fsp;
        // A form id is required because getOrCreateFormConfig looks up the metadata by it.
        if (lsp.getFormId() == null) {
            lsp.setFormId("bos_list");
        }
    }


    /**
     * Turns off organization isolation first, then replaces the filters.
     */
    public void setFilters(QFilter... filters) {
        lsp.setIsolationOrg(false);
        this.coverFilters(filters);
    }

    public void coverFilters(QFilter... filters) {
        this.coverFilters(Arrays.asList(filters));
    }

    public void coverFilters(List<QFilter> filters) {
        // Sets the given list as the parameter's filter list, replacing whatever it held before.
        lsp.getListFilterParameter().setQFilters(filters);
    }

    /**
     * Loads and attaches the form config if it is absent, then empties its plugin list.
     */
    public void clearPlugins() {
        List<Plugin> plugins = this.getOrCreateFormConfig().getPlugins();
        plugins.clear();
    }


    public void registerScript(String script) {
        List<Plugin> plugins = getOrCreateFormConfig().getPlugins();
        Plugin p = new Plugin();
        p.setClassName(script);
        p.setType(1);
        plugins.add(p);
    }

    /**
     * 打开动态反射插件功能
     */
    public void registerPlugin(Class<? extends AbstractListPlugin> plugin) {
        // Registers only the class name, so the plugin is created by name when the list opens.
        lsp.addCustPlugin(plugin.getName());
    }

    public void registerPlugin(String classFullName) {
        lsp.addCustPlugin(classFullName);
    }


    /**
     * 获取或创建FormConfig
     */
    private FormConfig getOrCreateFormConfig() {
        FormConfig formConfig = lsp.getFormConfig();
        if (formConfig == null) {
            formConfig = FormMetadataCache.getFormConfig(lsp.getFormId());
            lsp.setFormConfig(formConfig);
        }
        return formConfig;
    }

    private String getEntityKey() {
        return lsp.getBillFormId();
    }

    /**
     * 设置是否合并单元格
     */
    public void setMergeRow(boolean mergeRow) {
        // Starts from the current user's stored list options for the bill form, combined with the
        // config's list user option. Because of this, only the merge-row flag differs from what
        // the user already has.
        Map<String, Object> listUserOptions = ParameterHelper.getListOptions(RequestContext.get().getCurrUserId(),
                this.getEntityKey(), this.getOrCreateFormConfig().getListUserOption(), null);
        ListUserOption listUserOption = new ListUserOption(listUserOptions);
        listUserOption.setMergeRow(mergeRow);
        lsp.setListUserOption(listUserOption);
    }


    /**
     * 设置 ListShowParameter 打开 style 与父表单统一
     */
    public void setStyleWithParentView(IFormView parentView) {
        // Copies the parent's target container, show type and app id so the list opens the same
        // way as its parent.
        ShowType showType = parentView.getFormShowParameter().getFormConfig().getShowType();
        lsp.getOpenStyle().setTargetKey(parentView.getFormShowParameter().getOpenStyle().getTargetKey());
        lsp.getOpenStyle().setShowType(showType);
        lsp.setAppId(parentView.getFormShowParameter().getAppId());
        // 设置是否有权限
        lsp.setHasRight(true);
    }
}
