/*
 * Sets up a B2B channel amount-adjustment bill and limits which channels its rows may pick. A new
 * bill gets adjust type "B", the logged-in user's channel as receive channel and a default account
 * type on row 0. Rows added later to the entry get the same default, read from the B2B bill type
 * parameter. The channel picker, wired in registerListener, offers only channels authorized under
 * the receive channel.
 */
package kd.occ.occba.formplugin.amountadjust;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.enums.channel.ChannelSupplyRelation;
import kd.occ.ocbase.common.util.BillTypeParameterHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description B2B渠道调额
 */
public class CusAmountAdjFormPlugin extends OcbaseBillPlugin implements BeforeF7SelectListener  {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 默认渠道账户
        this.setValue("adjusttype", "B");
        // The receive channel comes from the logged-in B2B user, and the row channel picker below
        // is filtered by it.
        this.setValue("receivechannel", B2BUserHelper.getLoginChannelId());

        // 账户根据单据类型带出
        this.getModel().setValue("accounttype", this.getAmountAccount(),0);
    }

    /**
     * Reads the default account type from the B2B bill type parameter, not the back-office one.
     */
    private long getAmountAccount(){
        DynamicObject billType = this.getF7Value("billtype");
        // The lookup is keyed by the bill type's primary key, so the default account type follows
        // whatever bill type is set on the header.
        DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter("occba_cusbalancadjust_b2b", DynamicObjectUtils.getPkValue(billType));
        return DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Only rows added to the main entry get the default account type; other entries are left
        // as they are.
        if ("entryentity".equals(e.getEntryProp()
                .getName())) {
            RowDataEntity[] rowDataEntity = e.getRowDataEntities();
            if (rowDataEntity != null && rowDataEntity.length > 0) {
                // The default is looked up once per event, so every row added in one batch gets
                // the same account type.
                long amountAccount = this.getAmountAccount();
                for (RowDataEntity rowData : rowDataEntity) {
                    this.setValue("accounttype", amountAccount, rowData.getRowIndex());
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the channel field reaches beforeF7Select, so other keys fall to the empty default
        // branch.
        this.addF7Listener(this, new String[] { "channel" });
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key) {
            // 渠道只能来自收款渠道的供货渠道授权列表
            case "channel" :
                long receiveChannelId = DynamicObjectUtils.getPkValue(getF7Value("receivechannel"));
                // A receive channel id of zero or less counts as none chosen.
                if (receiveChannelId > 0) {
                    // Only enabled authorization rows count where the receive channel is the sale
                    // channel under a supply-channel relation; each row's order channel becomes
                    // one allowed pick.
                    DynamicObjectCollection resultCol = QueryServiceHelper.query("ocdbd_channel_authorize",
                            "orderchannel",
                            F7Utils.getEnableFilter().and("supplyrelation", "=", ChannelSupplyRelation.SUPPLY_CHANNEL.getValue())
                                    .and("salechannel", "=", receiveChannelId)
                                    .toArray());
                    // When no authorization rows exist, the filter is on id 0, so no channel is offered.
                    if (CollectionUtils.isNotEmpty(resultCol)) {
                        Set<Long> channelIdSet = new HashSet<>(100);
                        // The set removes duplicates when a channel appears in several
                        // authorization rows.
                        channelIdSet.addAll(resultCol.stream().map(r -> r.getLong("orderchannel")).collect(Collectors.toSet()));
                        // Example: authorization rows with order channels 5, 5 and 8 give the
                        // filter id in {5, 8}.
                        F7Utils.addF7Filter(beforeF7SelectEvent, new QFilter("id", "in", channelIdSet));
                    } else {
                        F7Utils.addF7Filter(beforeF7SelectEvent, new QFilter("id", "in", 0L));
                    }
                }else{
                    // With no receive channel chosen, the filter is on id 0, so no real channel is
                    // offered.
                    F7Utils.addF7Filter(beforeF7SelectEvent, new QFilter("id", "in", 0L));
                }
                break;
            default:
                break;
        }
    }
}
