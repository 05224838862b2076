/*
 * Keeps the rebate balance adjustment form in step as fields are edited. When a field changes, it
 * fills in the fields that depend on it, refreshes each affected row's current rebate account
 * balance and recomputes the adjusted amount as balance plus adjustment. The edits cascade: a sign
 * party sets the organization, a channel sets the row's customer, currency and account type, and
 * those values are the keys of the balance query in getAccountBalance. The default account type
 * comes from the bill type parameter and is reapplied after a bill type change and after every
 * operation. On load, balances are refreshed for statuses A and B, and the required fields switch
 * with the adjustment type.
 */
package kd.occ.occba.formplugin.amountadjust;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.util.BillTypeParameterHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.IsBusinessOrgUtil;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.ocbase.formplugin.base.OcbaseBillPlugin;
import kd.occ.occba.business.rebate.IncentiveBalanceHelper;

public class AmountAdjFormPlugin extends OcbaseBillPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String cname = e.getProperty().getName();
        ChangeData[] data = e.getChangeSet();
        // Only the first change in the set gives the target row, and the row-specific branches
        // below all write to this index.
        int index = data[0].getRowIndex();
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        if ("signparty".equals(cname)) {
            DynamicObject signparty = (DynamicObject) this.getModel().getValue("signparty");
            if(signparty != null){
                // The organization is taken from the sign party's representative organization, and
                // it is a key of every row's balance query.
                this.getModel().setValue("org", signparty.getDynamicObject("frepresentativeorg"));
            }
        }
        // Every row's balance depends on the header organization, so each row is queried again
        // rather than only the edited one.
        if("org".equals(cname) && !entry.isEmpty()){
            for (int i = 0; i < entry.size(); i++) {
                // 查找当前的余额
                this.getModel().setValue("accountamount", this.getAccountBalance(entry.get(i)), i);
            }
        }
        if(("channel".equals(cname))){
            String adjustType = this.getStringValue("adjusttype");
            // 品牌商调整时根据渠道自动带出客户
            if(AccountPoolTypeEnum.BRANDS.getValue().equalsIgnoreCase(adjustType)){
                DynamicObject channel = data[0].getDataEntity().getDynamicObject("channel");
                if(null != channel){
                    Long channelid = channel.getLong("id");
                    // Loads the full channel record by id to read its customer field.
                    DynamicObject chanl = BusinessDataServiceHelper.loadSingle(channelid, "ocdbd_channel");
                    DynamicObject customer = chanl.getDynamicObject("customer");
                    if(null != customer){
                        this.getModel().setValue("customer", customer.get("id"),index);
                    }else{
                        // The customer is cleared and a warning is shown, so a customer from the
                        // previously chosen channel cannot stay on the row.
                        this.getModel().setValue("customer", null,index);
                        this.getView().showTipNotification(ResManager.loadKDString("该渠道没有直接客户,请重新选择渠道。","AmountAdjFormPlugin_0", "occ-occpic-formplugin", new Object[0]));
                    }
                }
            
            }else{
                // For adjustment types other than brand owner, no customer is derived from the
                // channel, and any earlier value is wiped.
                this.getModel().setValue("customer", null,index);
            }
            
            DynamicObject channelInfo = this.getF7Value("channel",index);
            
            if (channelInfo!= null) {
                // The row currency follows the channel's currency, and a row whose channel was
                // cleared also loses its currency.
                this.getModel().setValue("currency", DynamicObjectUtils.getPkValue(channelInfo.getDynamicObject("currency")),index);
            }else{
                this.getModel().setValue("currency", null,index);
            }
            DynamicObject billType = this.getF7Value("billtype");
            // The account type for the row is reset to the default held in the balance adjustment
            // bill type parameter, replacing any manual choice.
            DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter("occba_balanceadjust", DynamicObjectUtils.getPkValue(billType));
            long defaultAccountTypeId = DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
            this.getModel().setValue("accounttype",defaultAccountTypeId,index);
        }
        // Channel, currency, customer and account type are balance query keys. For a channel
        // change, customer and currency were set above, so this lookup sees the new values.
        if (index >= 0
                && ("channel".equals(cname) || "currency".equals(cname)
                || "customer".equals(cname) || "accounttype".equals(cname))){
                // For example, a balance of 500 with an adjustment of 120 gives an adjusted amount
                // of 620. If no account is found, the balance is zero and the adjusted amount
                // equals the adjustment.
                BigDecimal accountAmount = this.getAccountBalance(entry.get(index));
                this.getModel().setValue("accountamount", accountAmount,index);
                BigDecimal addAmount = entry.get(index).getBigDecimal("adjustamount");
                this.getModel().setValue("adjustedamount", accountAmount.add(addAmount),index);
        }
        // The adjusted amount is recomputed when either operand changes. For example, an
        // adjustment of -50 on a balance of 200 gives 150.
        if("adjustamount".equals(cname) || "accountamount".equals(cname)){
            // 调整后金额=账户金额+调整金额
            BigDecimal addAmount = entry.get(index).getBigDecimal("adjustamount");
            BigDecimal beforeAmount = entry.get(index).getBigDecimal("accountamount");
            this.getModel().setValue("adjustedamount", addAmount.add(beforeAmount),index);
        }
        if("billtype".equalsIgnoreCase(cname)){
            DynamicObject billType = this.getF7Value("billtype");
            // Without a bill type there is no parameter to read the default account type from, so
            // processing stops after the warning.
            if(null == billType){
                this.getView().showTipNotification(ResManager.loadKDString("单据类型不能为空。","AmountAdjFormPlugin_2", "occ-occpic-formplugin", new Object[0]));
                return;
            }
            DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter("occba_balanceadjust", DynamicObjectUtils.getPkValue(billType));
            long defaultAccountTypeId = DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
            if (entry.isEmpty()) {
                return;
            }
            // Every existing row takes the new bill type's default account type, which in turn
            // triggers balance lookups keyed on account type.
            for (int i = 0; i < entry.size(); i++) {
                this.getModel().setValue("accounttype",defaultAccountTypeId, i);
            }
        }
    }

    /**
     * Builds the balance query from the header organization and the row's customer, channel,
     * account type and currency. Returns zero when no matching rebate account exists.
     */
    private BigDecimal getAccountBalance(DynamicObject entry){
        DynamicObject receiveChannel = this.getF7Value("receivechannel");
        // The receiving channel is a query key only for channel adjustments. Any other type passes
        // 0, so the receivechannel field is ignored for them.
        long receiveChannelId = AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(this.getStringValue("adjusttype"))?
                DynamicObjectUtils.getPkValue(receiveChannel):0L;
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        DynamicObject channel = entry.getDynamicObject("channel");
        DynamicObject customer = entry.getDynamicObject("customer");
        DynamicObject accounttype = entry.getDynamicObject("accounttype");
        DynamicObject currency = entry.getDynamicObject("currency");
        DynamicObject rebateAccount = IncentiveBalanceHelper.queryRebateAccount(
                DynamicObjectUtils.getPkValue(org),DynamicObjectUtils.getPkValue(customer),
                DynamicObjectUtils.getPkValue(channel),receiveChannelId,
                DynamicObjectUtils.getPkValue(accounttype),DynamicObjectUtils.getPkValue(currency));
        return rebateAccount == null ? BigDecimal.ZERO : rebateAccount.getBigDecimal("balance");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // After any operation, every row's account type is forced back to the bill type default.
        DynamicObject billType = this.getF7Value("billtype");
        DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter("occba_balanceadjust", DynamicObjectUtils.getPkValue(billType));
        long defaultAccountTypeId = DynamicObjectUtils.getPkValue(billTypeParam.getDynamicObject("accounttype"));
        DynamicObjectCollection entryList = this.getModel().getEntryEntity("entryentity");
        // An empty entry needs no reset, but the bill type parameter has already been read at this
        // point.
        if (entryList.isEmpty()) {
            return;
        }
        for (int i = 0; i < entryList.size(); i++) {
            this.getModel().setValue("accounttype",defaultAccountTypeId, i);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only bills in status A or B get their balances refreshed from live account data. Other
        // statuses keep the stored account amount.
        if(this.getModel().getValue("billstatus").toString().equals("A") ||
                this.getModel().getValue("billstatus").toString().equals("B")){
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            for (int index = 0; index < entryEntity.getRowCount(); index++) {
                this.getModel().setValue("accountamount", this.getAccountBalance(entryEntity.get(index)), index);
            }
        }
        hideBusinessOrg();
        String adjustType = this.getStringValue("adjusttype");
        // Brand owner adjustments require an organization and a customer. Every other type
        // requires a receiving channel instead, matching the keys that getAccountBalance uses for
        // each case.
        if(AccountPoolTypeEnum.BRANDS.getValue().equalsIgnoreCase(adjustType)){
            this.setMustInput("org",true);
            this.setMustInput("customer",true);
            this.setMustInput("receivechannel",false);
        }else{
            this.setMustInput("org",false);
            this.setMustInput("customer",false);
            this.setMustInput("receivechannel",true);
        }
    }

    /**
     * 隐藏非业务组织域字段
     * */
    private void hideBusinessOrg(){
        // When the business organization system parameter is off, the area department, reporting
        // office and country are filled from the records whose numbers match, and then hidden.
        boolean isbusinessorg = SysParamsUtil.isBusinessOrg();
        if(!isbusinessorg){
            DynamicObject[] promotiondeployList = IsBusinessOrgUtil.hideBusinessOrg();
            for(DynamicObject promotiondeploy : promotiondeployList){
                String number = promotiondeploy.getString("number");
                if("001".equals(number)){
                    this.setValue("areadept", promotiondeploy);
                }
                if("00101".equals(number)){
                    this.setValue("rptoffice", promotiondeploy);
                }
                if("0010101".equals(number)){
                    // The country field takes the record's country area rather than the record
                    // itself.
                    this.setValue("country", promotiondeploy.getDynamicObject("countryarea"));
                }
            }
            this.getView().setVisible(false,new String[]{"areadept"});
            this.getView().setVisible(false,new String[]{"rptoffice"});
            this.getView().setVisible(false,new String[]{"country"});
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new bill starts with its adjustment time set to the current moment.
        this.setValue("adjusttime", KDDateUtils.now());
    }
}
