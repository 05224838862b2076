/*
 * Verifies pool combining through OperationRunner. pool stores a supplement pool plus one record
 * pointing at it. The first test merges two matching pools and checks quantities, moved records
 * and backups. The second shows that mismatched pools, or pools held by an unaudited adjust bill,
 * are refused before anything is backed up or changed.
 */
package kd.occ.occba.opplugin.supplement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.occba.opplugin.OperationRunner;

/**
 * 货补池合并：合并到第一个货补池并迁移其他货补池的记录，先写备份
 */
public class SupplementCombineOpTest {

    @BeforeEach
    public void seed() {
        OperationRunner.seed("bos_org:1", "ocdbd_channel:1", "ocdbd_iteminfo:1", "bd_material:1", "bd_measureunits:1");
    }

    /**
     * Available quantity is stored as supqty minus occupyqty, so "10","2" gives 8. The record's
     * source bill number SRC-number later identifies its original pool, and the pool is returned
     * reloaded from the store.
     */
    private static DynamicObject pool(String number, long channel, String supqty, String occupyqty) {
        DynamicObject pool = BusinessDataServiceHelper.newDynamicObject("occba_supplement");
        pool.set("number", number);
        pool.set("org", 1L);
        pool.set("channel", channel);
        pool.set("item", 1L);
        pool.set("material", 1L);
        pool.set("unitid", 1L);
        pool.set("supqty", new BigDecimal(supqty));
        pool.set("occupyqty", new BigDecimal(occupyqty));
        pool.set("availableqty", new BigDecimal(supqty).subtract(new BigDecimal(occupyqty)));
        SaveServiceHelper.save(new DynamicObject[] {pool});
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("occba_suprecord");
        record.set("supplement", pool);
        record.set("sourcebillno", "SRC-" + number);
        SaveServiceHelper.save(new DynamicObject[] {record});
        return BusinessDataServiceHelper.loadSingle(pool.getPkValue(), "occba_supplement");
    }

    private static int count(String entity) {
        return BusinessDataServiceHelper.load(entity, "id", null).length;
    }

    @Test
    public void combineMergesIntoFirstAndMovesRecords() {
        DynamicObject first = pool("SP1", 1L, "10", "2");
        DynamicObject second = pool("SP2", 1L, "5", "1");
        // first is passed first, so it is the pool that is kept.
        OperationRunner.run(new SupplementCombineOp(), "combine", first, second);

        DynamicObject[] pools = BusinessDataServiceHelper.load("occba_supplement", "id", null);
        // SP2 is gone after the merge; only SP1 remains.
        assertEquals(1, pools.length);
        assertEquals("SP1", pools[0].getString("number"));
        // Quantities are summed: supply 10+5=15, occupied 2+1=3, available 8+4=12, which also
        // equals 15−3.
        assertEquals("15|3|12", pools[0].getBigDecimal("supqty").toPlainString() + "|"
                + pools[0].getBigDecimal("occupyqty").toPlainString() + "|" + pools[0].getBigDecimal("availableqty").toPlainString());
        // SP2's record now points at SP1 and carries the combine mark.
        DynamicObject[] moved = BusinessDataServiceHelper.load("occba_suprecord", "id", new QFilter("sourcebillno", "=", "SRC-SP2").toArray());
        assertEquals(1, moved.length);
        assertEquals(first.getPkValue(), moved[0].getDynamicObject("supplement").getPkValue());
        assertEquals("货补池合并", moved[0].getString("mark"));
        // Records are moved, not copied or deleted, so the count stays at two.
        assertEquals(2, count("occba_suprecord"));
        // Both pools and both records were backed up during the merge.
        assertEquals(2, count("occba_supplement_bak"));
        assertEquals(2, count("occba_suprecord_bak"));
    }

    @Test
    public void poolsThatDifferOrAreHeldByAnUnauditedAdjustBillAreNotCombined() {
        DynamicObject first = pool("SP1", 1L, "10", "0");
        DynamicObject otherChannel = pool("SP2", 2L, "5", "0");
        // Pools on channels 1 and 2 do not match, so combining throws.
        assertThrows(KDBizException.class, () -> OperationRunner.run(new SupplementCombineOp(), "combine", first, otherChannel));

        // SP3 matches SP1 but is referenced by an adjust bill left in status B.
        DynamicObject second = pool("SP3", 1L, "5", "0");
        DynamicObject adjust = BusinessDataServiceHelper.newDynamicObject("occba_suppadjust");
        adjust.set("billno", "SA-001");
        adjust.set("billstatus", "B");
        adjust.getDynamicObjectCollection("entryentity").addNew().set("itemsupplement", second);
        SaveServiceHelper.save(new DynamicObject[] {adjust});
        KDBizException error = assertThrows(KDBizException.class,
                () -> OperationRunner.run(new SupplementCombineOp(), "combine", first, second));
        assertTrue(error.getMessage().contains("SA-001"));
        // All three pools survive the two refused merges and no backup was written, so the checks
        // run before the backup step.
        assertEquals(3, count("occba_supplement"));
        assertEquals(0, count("occba_supplement_bak"));
    }
}
