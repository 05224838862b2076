/*
 * Opens the B2B channel adjustment form (occba_cusbalancadjust_b2b) with CusAmountAdjFormPlugin as
 * current user 1, who is linked by a channel-user row to channel 25. seed() stores channels 21 to
 * 26 and channel authorization rows that vary the sale channel, supply relation and enable flag.
 * The tests check which order channels the channel F7 lists. offered() turns the filters the
 * plugin left on the F7 list parameter into the ids a load with those filters returns.
 */
package kd.occ.occba.formplugin.amountadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * B2B渠道调额表单：新单默认值、新增行的账户类型、渠道F7只列收款渠道的供货渠道
 */
public class CusAmountAdjFormPluginTest {

    @BeforeEach
    public void seed() {
        MemoryStore.clear();
        // The current user is set before the form opens; the test expects the receive channel
        // default to come from user 1's channel-user row, channel 25.
        RequestContext.get().setCurrUserId(1L);
        AmountAdjFormPluginTest.save("bos_user", "id", 1L);
        AmountAdjFormPluginTest.save("ocdbd_incentiveaccount", "id", 41L);
        for (long channel = 21L; channel <= 26L; channel++) {
            AmountAdjFormPluginTest.save("ocdbd_channel", "id", channel);
        }
        AmountAdjFormPluginTest.save("ocdbd_channeluser", "user", 1L, "channel", 25L);
        AmountAdjFormPluginTest.save("bos_billtype", "id", 93L, "billformid", "occba_cusbalancadjust_b2b", "isdefault", true);
        AmountAdjFormPluginTest.save("bos_billtypeparameter", "formid", "occba_cusbalancadjust_b2b", "billtype", 93L,
                "accounttype", 41L);
        // Of the rows for sale channel 25, only 23 and 24 have relation "1" and enable "1"; 22 is
        // disabled, 21 has relation "2", and 26 is authorised by sale channel 22, not 25.
        authorize(23L, 25L, "1", "1");
        authorize(24L, 25L, "1", "1");
        authorize(22L, 25L, "1", "0");
        authorize(21L, 25L, "2", "1");
        authorize(26L, 22L, "1", "1");
    }

    private static void authorize(long orderChannel, long saleChannel, String relation, String enable) {
        AmountAdjFormPluginTest.save("ocdbd_channel_authorize", "orderchannel", orderChannel, "salechannel", saleChannel,
                "supplyrelation", relation, "enable", enable);
    }

    private static BillView open() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("occba_cusbalancadjust_b2b");
        return BillView.show(parameter, null, new CusAmountAdjFormPlugin());
    }

    /** The ids of the channels the F7 list offers. */
    private static List<Object> offered(ListShowParameter f7) {
        // Loads the F7's own entity with its own filters, so the list holds exactly the rows those
        // filters let through.
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(f7.getBillFormId(), "id",
                f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]))) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    @Test
    public void b2bAdjustSession() {
        BillView view = open();
        // A new bill is expected to default to adjust type B and receive channel 25.
        assertEquals("B", view.getModel().getValue("adjusttype"));
        assertEquals(25L, ((DynamicObject) view.getModel().getValue("receivechannel")).getPkValue());
        // createNewEntryRow returns the new row's index, so the loop covers the starting row and
        // the added one, each expected to get account type 41 from default bill type 93.
        int row = view.getModel().createNewEntryRow("entryentity");
        for (int i = 0; i <= row; i++) {
            assertEquals(41L, ((DynamicObject) view.getModel().getValue("accounttype", i)).getPkValue());
        }
        assertEquals(List.of(23L, 24L), offered(view.showF7("channel")));
    }

    @Test
    public void channelF7FollowsReceiveChannel() {
        BillView view = open();
        // No authorization row has 26 as its sale channel, so the list is empty; with no receive
        // channel the list is also empty rather than listing every channel.
        view.getModel().setValue("receivechannel", 26L);
        assertEquals(List.of(), offered(view.showF7("channel")));
        view.getModel().setValue("receivechannel", null);
        assertEquals(List.of(), offered(view.showF7("channel")));
    }
}
