/*
 * Exercises ItemSupplementPoolHelper against an in-memory store in which seed() saves one row with
 * id 1, named after its entity, in each dimension entity. param() builds a pool key on those ids
 * with only the channel and quantity varying. Tests insert a pool and find it by its dimensions,
 * apply an occupation and then a balance adjustment and check the quantities, and check duplicate
 * detection for adjustment bills and their details.
 */
package kd.occ.occba.business.itemsupplement;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.itemsup.ItemSuppParam;
import kd.occ.ocbase.common.entity.itemsup.ItemSupplement;
import kd.occ.occba.common.enums.ItemSupUpdateTypeEnum;

/**
 * 货补池查询、新增与调整单重复校验
 */
public class ItemSupplementPoolHelperTest {

    @BeforeEach
    public void seed() {
        MemoryStore.clear();
        for (String entity : new String[] {"bos_org", "ocdbd_channel", "ocdbd_iteminfo", "bd_material", "bd_auxproperty", "bd_measureunits"}) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
            row.set("id", 1L);
            // Naming each row after its entity lets a message that names a referenced row be
            // recognised, as the duplicate test does with "ocdbd_channel".
            row.set("name", entity);
            SaveServiceHelper.save(new DynamicObject[] {row});
        }
    }

    private static ItemSuppParam param(long channel, String qty) {
        ItemSuppParam param = new ItemSuppParam();
        param.setSettOrgId(1L);
        param.setChannelId(channel);
        param.setItemId(1L);
        param.setMaterialId(1L);
        param.setAuxptyId(1L);
        param.setUnitId(1L);
        param.setUpdateQty(new BigDecimal(qty));
        return param;
    }

    @Test
    public void insertedPoolsAreFoundByTheirDimensions() {
        // Inserting with the balanceadjust type writes one supplement record whose update type is
        // "B" and whose after-quantity is the inserted 8.
        ItemSupplementPoolHelper.insertItemSupplementList(List.of(param(1L, "8")), ItemSupUpdateTypeEnum.balanceadjust);
        DynamicObject[] records = BusinessDataServiceHelper.load("occba_suprecord", "id", null);
        assertEquals(1, records.length);
        assertEquals("B", records[0].getString("updatetype"));
        assertEquals(0, new BigDecimal("8").compareTo(records[0].getBigDecimal("afterqty")));

        // Only channel 1 has a pool, so two lookups give one result; the key with no pool yields
        // nothing rather than an error.
        List<ItemSupplement> found = ItemSupplementPoolHelper.getItemSupplementInfoList(List.of(param(1L, "0"), param(2L, "0")));
        assertEquals(1, found.size());
        assertEquals(0, new BigDecimal("8").compareTo(found.get(0).getAvailableQty()));
        assertEquals(found.get(0).getSupplementId(), ItemSupplementPoolHelper.getItemSupplementInfo(1L, 1L, 1L, 1L, 1L, 1L).getPkValue());
        // The seven-argument lookup, with a trailing 9, finds no pool and returns null.
        assertNull(ItemSupplementPoolHelper.getItemSupplementInfo(1L, 1L, 1L, 1L, 1L, 1L, 9L));
    }

    @Test
    public void balanceAdjustKeepsTheOccupiedQuantity() {
        // Worked quantities: pool 8, occupy 3, adjust 2 gives supply 8 + 2 = 10 and available 8 -
        // 3 + 2 = 7, so the adjustment adds to both and the 3 stay occupied.
        ItemSupplementPoolHelper.insertItemSupplementList(List.of(param(1L, "8")), ItemSupUpdateTypeEnum.balanceadjust);
        ItemSupplementPoolHelper.updateOccupyQty(List.of(param(1L, "3")));
        ItemSupplementPoolHelper.balanceAdjust(List.of(param(1L, "2")));
        DynamicObject pool = BusinessDataServiceHelper.loadSingle("occba_supplement", "id", null);
        assertEquals(0, new BigDecimal("10").compareTo(pool.getBigDecimal("supqty")));
        assertEquals(0, new BigDecimal("7").compareTo(pool.getBigDecimal("availableqty")));
    }

    @Test
    public void adjustBillWithSameDetailIsADuplicate() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occba_suppadjust");
        bill.set("billno", "SA-001");
        bill.set("org", 1L);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        for (String field : new String[] {"customer", "item", "material", "auxpty", "unit"}) {
            entry.set(field, 1L);
        }
        // The saved bill's key is kept so the check can be told to exclude that bill.
        long pk = (long) SaveServiceHelper.save(new DynamicObject[] {bill})[0].getPkValue();
        // Key 0 excludes no saved bill, so the saved entry with all ids 1 matches; the message is
        // expected to contain "ocdbd_channel", the name seed() gave row 1 of that entity.
        KDBizException error = assertThrows(KDBizException.class,
                () -> ItemSupplementPoolHelper.checkAdjustAccountExist(0L, 1L, 1L, 1L, 1L, 1L, 1L));
        assertTrue(error.getMessage().contains("ocdbd_channel"));
        assertDoesNotThrow(() -> ItemSupplementPoolHelper.checkAdjustAccountExist(pk, 1L, 1L, 1L, 1L, 1L, 1L));

        // 分录渠道2在单据组织1下已有货补池
        DynamicObject channel = BusinessDataServiceHelper.newDynamicObject("ocdbd_channel");
        channel.set("id", 2L);
        SaveServiceHelper.save(new DynamicObject[] {channel});
        ItemSupplementPoolHelper.insertItemSupplementList(List.of(param(2L, "8")), ItemSupUpdateTypeEnum.balanceadjust);
        // The entry is changed only in memory, not saved again, and checkDetailExist is handed
        // that unsaved collection.
        entry.set("customer", 2L);
        assertThrows(KDBizException.class, () -> ItemSupplementPoolHelper.checkDetailExist(bill.getDynamicObjectCollection("entryentity")));
    }
}
