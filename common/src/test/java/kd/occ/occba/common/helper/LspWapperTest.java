/*
 * Wraps the list parameter of a BeforeF7SelectEvent in LspWapper and checks what each wrapper call
 * leaves on it: form id bos_list, org isolation off, the filters, custom plugins, merged rows, and
 * an open style and app id taken from a parent view.
 */
package kd.occ.occba.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;

/**
 * LspWapper：包装F7事件的列表参数，设过滤、插件、合并行与父表单的打开方式
 */
public class LspWapperTest {

    @Test
    public void wrapsF7ListParameter() {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("ocdbd_channel");
        LspWapper wrapper = new LspWapper(new BeforeF7SelectEvent(null, lsp));
        wrapper.coverFilters(new QFilter("number", "=", "old"));
        QFilter filter = new QFilter("name", "is not null");
        // coverFilters then setFilters: only the later filter is expected to remain, so the "old"
        // number filter is replaced, not added to.
        wrapper.setFilters(filter);
        wrapper.registerPlugin("kd.occ.example.ListPlugin");
        wrapper.setMergeRow(true);
        // The parent form's show type is configured before the parent view opens, so
        // setStyleWithParentView can copy it; target key tabap and app id occba come from the
        // parent's show parameter.
        FormMetadataCache.getFormConfig("bos_org").setShowType(ShowType.MainNewTabPage);
        FormShowParameter parent = new FormShowParameter();
        parent.setFormId("bos_org");
        parent.setAppId("occba");
        parent.getOpenStyle().setTargetKey("tabap");
        wrapper.setStyleWithParentView(BillView.show(parent, null));

        assertEquals("bos_list", lsp.getFormId());
        assertFalse(lsp.isIsolationOrg());
        assertEquals(List.of(filter), lsp.getListFilterParameter().getQFilters());
        assertEquals(List.of("kd.occ.example.ListPlugin"), lsp.getCustPlugins());
        assertTrue(lsp.getListUserOption().isMergeRow());
        assertEquals(ShowType.MainNewTabPage, lsp.getOpenStyle().getShowType());
        assertEquals("tabap", lsp.getOpenStyle().getTargetKey());
        assertEquals("occba", lsp.getAppId());
        assertTrue(lsp.isHasRight());
    }
}
