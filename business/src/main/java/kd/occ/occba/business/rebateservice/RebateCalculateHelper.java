/*
 * Checks and posts rebate pool account movements, keeping each account's balance, occupied amount
 * and available balance, plus item-level supplement quantities when an account supports items.
 * Records are first checked one by one, then grouped by source bill number and simulated on deep
 * copies of the account and supplement maps. A bill passes only if all its records pass, and a
 * failed bill leaves no trace in the simulation. The caller's maps are not changed by that
 * simulation, except that accounts created for passing bills are added with zero amounts.
 * updateAccountAndSuppItem then repeats the arithmetic on those maps, saves ledger rows and
 * updates accounts and supplement rows.
 */
package kd.occ.occba.business.rebateservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.entity.itemsup.ItemSuppParam;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.CodeRuleUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.itemsupplement.ItemSupplementProvider;
import kd.occ.occba.business.rebate.RebateAccountHelper;
import kd.occ.occba.business.rebate.RebateServiceCheckHelper;
import kd.occ.occba.common.enums.ItemSupUpdateTypeEnum;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @Description 资金池计算帮助类
 **/
public class RebateCalculateHelper {

	/**
	 * Used only by deepCopy to log a failed copy.
	 */
	private static Log logger = LogFactory.getLog(RebateCalculateHelper.class);
	/**
	 * 校验资金池接口入参
	 * @param paramList 资金池接口入参集合
	 * @param serviceResultList 校验失败处理结果
	 */
	public static List<AccountRecord> getCalculateAccountParams(List<AccountRecord> paramList,
														 List<ServiceResult> serviceResultList, boolean isThrowException) {
		// A null or empty list is rejected outright, whatever isThrowException says.
		if (CollectionUtils.isEmpty(paramList)) {
			throw new KDBizException("资金池接口入参不允许为空。");
		}
		List<AccountRecord> calculateList = new ArrayList<>(paramList.size());
		for (AccountRecord param : paramList) {
			String errorMessage = RebateServiceCheckHelper.getErrorMessage(param, true);
			// A non-empty message marks a failed record. With isThrowException the first failure
			// aborts the whole call; otherwise the failure is reported with the bill number
			// prefixed and the record is left out of the returned list.
			if (StringUtils.isNotEmpty(errorMessage)) {
				if (isThrowException) {
					throw new KDBizException(errorMessage);
				}
				serviceResultList.add(buildErrorServiceResult(param, errorMessage));
				continue;
			}
			calculateList.add(param);
		}
		return calculateList;
	}

	/**
	 * 校验资金池账户及补货信息
	 * @param rebateAccountMap 查询资金池信息
	 * @param suppMap 补货sku信息
	 * @param calculateList 本次校验入参
	 * @param serviceResultList 返回结果信息
	 * @return 验证通过的资金池列表
	 */
	public static List<AccountRecord> getSatisfiedCalculateRebateList(Map<String, DynamicObject> rebateAccountMap, Map<String, DynamicObject> suppMap,
																	  List<AccountRecord> calculateList, List<ServiceResult> serviceResultList, boolean isThrowException) {
		if (CollectionUtils.isEmpty(calculateList)) {
			return calculateList;
		}
		// The simulation runs on deep copies, so the caller's account and supplement objects keep
		// their queried amounts for updateAccountAndSuppItem, which applies the same changes
		// again.
		Map<String, DynamicObject> calRebateMap = deepCopy(rebateAccountMap);
		Map<String, DynamicObject> calSuppMap = deepCopy(suppMap);
		List<AccountRecord> satisfiedList = new ArrayList<>(calculateList.size());
		// Records are grouped per source bill so each bill is accepted or rejected as a whole.
		// Bills come out of groupingBy in no guaranteed order, and later bills see the simulated
		// effect of earlier passing bills on shared accounts, so when funds run short the order
		// decides which bill fails.
		Map<String, List<AccountRecord>> accountMap = calculateList.stream().collect(Collectors.groupingBy(AccountRecord::getSourceBillNo));
		// Collects the accounts created for bills that passed; they are handed to the caller's map
		// at the end.
		Map<String, DynamicObject> addAllAccountMap = new HashMap<>(2);

		for (Map.Entry<String, List<AccountRecord>> calculateAccount: accountMap.entrySet()) {
			List<AccountRecord> calList = calculateAccount.getValue();
			// Stays -1 while every record of this bill passes; otherwise it holds the index of the
			// failing record.
			int rollbackIndex = -1;
			// Snapshots are taken before the bill's first record and restored if any record of the
			// bill fails, so earlier records of the same bill are undone in the simulation.
			// Example: if record 1 takes 40 from a balance of 100 and record 2 fails, the working
			// map goes back to 100.
			Map<String, DynamicObject> copySuppMap = deepCopy(calSuppMap);
			Map<String, DynamicObject> copyRebateAccountMap = deepCopy(calRebateMap);
			Map<String, DynamicObject> addAccountMap = new HashMap<>(2);
			for (int i = 0; i < calList.size(); i++) {
				AccountRecord param = calList.get(i);
				// The lookup uses the working map. A later record for the same key sees the
				// earlier simulated change, and an account created earlier in the run is found
				// instead of being created again.
				DynamicObject rebateAccount = calRebateMap.get(param.getKey());
				boolean isAddNew = false;
				if (rebateAccount == null) {
					// Only these bill types or entities may open a missing account; any other
					// record whose account is missing fails its bill.
					if ("E".equalsIgnoreCase(param.getBillType()) || "occba_moneyincome".equalsIgnoreCase(param.getBillEntity()) || "A".equalsIgnoreCase(param.getBillType())
					|| "occpic_rebatestatement".equalsIgnoreCase(param.getBillEntity()) || "C".equalsIgnoreCase(param.getBillType()) || "occba_balanceadjust".equalsIgnoreCase(param.getBillEntity())) {
						isAddNew = true;
						// The new account is saved to the database here, during validation. If the
						// bill is rolled back later, the account is deleted again.
						rebateAccount = createRebateAccount(param);
						addAccountMap.put(param.getKey(), rebateAccount);
					} else {
						if (isThrowException) {
							throw new KDBizException(String.format("单据编码为%s：入参数据对应的资金池账户不存在。",param.getSourceBillNo()));
						}
						// The bill is abandoned at its first failure, and its remaining records
						// are neither checked nor reported.
						rollbackIndex = i;
						calSuppMap = copySuppMap;
						calRebateMap = copyRebateAccountMap;
						serviceResultList.add(buildErrorServiceResult(param, "对应资金池账户数据不存在。"));
						break;
					}
				}
				// On success this writes the record's effect into rebateAccount and into the
				// supplement rows of calSuppMap, so later records build on the changed values.
				String errorMsg = checkRebateAccountAndSuppItem(rebateAccount, calSuppMap, param);
				if (StringUtils.isNotEmpty(errorMsg)) {
					ServiceResult serviceResult = buildErrorServiceResult(param, errorMsg);
					if (isThrowException) {
						throw new KDBizException(serviceResult.getErrorMsg());
					}
					rollbackIndex = i;
					calSuppMap = copySuppMap;
					calRebateMap = copyRebateAccountMap;
					serviceResultList.add(serviceResult);
					break;
				} else {
					// A new account enters the working map only after its first record passes, so
					// a failed record leaves it out and the bill's rollback deletes it.
					if (isAddNew) {
						calRebateMap.put(param.getKey(), rebateAccount);
					}
				}
			}
			// A passing bill keeps its new accounts and all its records. A failing bill's new
			// accounts are deleted from the database by id, because createRebateAccount had
			// already saved them.
			if (rollbackIndex == -1) {
				for (Map.Entry<String, DynamicObject> addInfo : addAccountMap.entrySet()) {
					addAllAccountMap.put(addInfo.getKey(), addInfo.getValue());
				}
				satisfiedList.addAll(calList);
			} else if (!addAccountMap.isEmpty()) {
				DeleteServiceHelper.delete("ocdbd_rebateaccount", new QFilter("id", "in",
						addAccountMap.values().stream().map(DynamicObject::getPkValue).collect(Collectors.toList())).toArray());
			}
		}

		// Runs after all bills, so only accounts of passing bills are handed back, by mutating the
		// caller's rebateAccountMap.
		for (Map.Entry<String, DynamicObject> addInfo : addAllAccountMap.entrySet()) {
			DynamicObject addAccount = addInfo.getValue();
			// Validation has already posted this bill's amounts onto the new account object. The
			// balance and occupied amount are reset so the real update adds them once, not twice.
			// For example, with an adjustment of +100, validation sets the balance to 100, the
			// reset makes it 0, and the update leaves it at 100 rather than 200.
			addAccount.set("balance", BigDecimal.ZERO);
			addAccount.set("occupyamount", BigDecimal.ZERO);
			rebateAccountMap.put(addInfo.getKey(), addAccount);
		}
		return satisfiedList;
	}

	/**
	 * 创建一个资金池
	 * @param param
	 * @return
	 */
	private static DynamicObject createRebateAccount(AccountRecord param) {
		DynamicObject rebateAccount = BusinessDataServiceHelper.newDynamicObject("ocdbd_rebateaccount");
		rebateAccount.set("number", CodeRuleUtil.getCodeRule("ocdbd_rebateaccount"));
		DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "org", param.getOrgId());
		DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "customer", param.getCustomerId());
		DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "channel", param.getChannelId());
		DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "accounttype", param.getAccountType());
		DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "setcurrency", param.getCurrencyId());
		// An empty pool type falls back to the BRANDS pool type.
		String poolType = StringUtils.isEmpty(param.getPoolType()) ? AccountPoolTypeEnum.BRANDS.getValue() : param.getPoolType();
		rebateAccount.set("type",poolType);
		DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "receivechannel", param.getReceiveChannelId());
		rebateAccount.set("updatedatetime",KDDateUtils.now());
		// After saving, the account is reloaded by its new id with the listed fields, so the
		// object carries balance, occupyamount and the other fields that the checks and the update
		// read, with the values the database stored.
		DynamicObject[] saveRebateAccount = SaveServiceHelper.save(new DynamicObject[]{rebateAccount});
		QFilter filters = new QFilter("id","=",saveRebateAccount[0].getPkValue());
		return BusinessDataServiceHelper.loadSingle("ocdbd_rebateaccount","id,org,customer,number,channel,accounttype,currency,setcurrency,occupyamount,balance,updatedatetime,availablebalance,receivechannel,type",filters.toArray());
	}

	/**
	 * 检查资金池账户和单品信息是否满足业务规则
	 * @param rebateAccount 查询的资金池账户
	 * @param suppItemMap 补货sku信息
	 * @param param 本次校验入参
	 */
	private static String checkRebateAccountAndSuppItem(DynamicObject rebateAccount, Map<String, DynamicObject> suppItemMap, AccountRecord param) {
		// 校验资金池账户
		String errorMsg = checkRebateAmountByUpdateType(param, rebateAccount, param.getUpdateType());
		// 校验单品资金池
		if (StringUtils.isEmpty(errorMsg) && RebateAccountHelper.isSupportItem(rebateAccount) &&
				!"C".equalsIgnoreCase(param.getBillType()) && !"occba_balanceadjust".equalsIgnoreCase(param.getBillEntity())) {
			// Item-level accounts need a supplement list on every record except C bills and
			// balance adjustments; without one the record fails with the account's message. The
			// item check runs only after the amount check passes, so a record with both problems
			// reports only the amount error.
			if (CollectionUtils.isEmpty(param.getSupList())) {
				return RebateAccountHelper.buildAccountParamErrorMsg(rebateAccount);
			}
			errorMsg = checkSuppItemParam(suppItemMap, param);
		}
		return errorMsg;
	}

	/**
	 * 检查补货sku信息
	 * @param suppItemMap
	 * @param param
	 * @return
	 */
	private static String checkSuppItemParam(Map<String, DynamicObject> suppItemMap, AccountRecord param) {
		// Checks each item line against its supplement row in the working map and writes the new
		// quantities into that row as soon as the line passes, so later lines and records see
		// them. A failure returns at once, leaving rows already changed in this call for the
		// bill's rollback to undo.
		List<ItemSuppParam> itemSuppParamList = RebateAccountHelper.buildItemSuppParam(param);
		String updateType = param.getUpdateType();
		List<ItemSuppParam> notExistList = new ArrayList<>(3);
		for (ItemSuppParam itemSuppParam : itemSuppParamList) {
			DynamicObject itemSuppInfo = suppItemMap.get(itemSuppParam.getKey());
			// A line with no supplement row is skipped and does not fail the record.
			if (itemSuppInfo == null) {
				notExistList.add(itemSuppParam);
				continue;
			}
			// A balance adjustment moves supplied and available quantity together. Example: supqty
			// 10, availableqty 4 and update -5 give availableqty -1, so the line fails.
			if (AccountUpdateTypeEnum.balanceAdjust.getValue().equalsIgnoreCase(updateType)) {
				BigDecimal afterSupQty = itemSuppInfo.getBigDecimal("supqty").add(itemSuppParam.getUpdateQty());
				BigDecimal afterAvailableQty = itemSuppInfo.getBigDecimal("availableqty").add(itemSuppParam.getUpdateQty());
				if (afterAvailableQty.compareTo(BigDecimal.ZERO) < 0) {
					return ItemSupplementProvider.buildItemSupErrorMsg(itemSuppInfo);
				}
				itemSuppInfo.set("supqty", afterSupQty);
				itemSuppInfo.set("availableqty", afterAvailableQty);
			}else if (AccountUpdateTypeEnum.useAmount.getValue().equalsIgnoreCase(updateType)) {
				BigDecimal afterOccupyQty = itemSuppInfo.getBigDecimal("occupyqty").subtract(itemSuppParam.getUpdateQty());
				BigDecimal afterSupQty = itemSuppInfo.getBigDecimal("supqty").subtract(itemSuppParam.getUpdateQty());
				BigDecimal afterAvailableQty = afterSupQty.subtract(afterOccupyQty);
				if (afterAvailableQty.compareTo(BigDecimal.ZERO) < 0) {
					return ItemSupplementProvider.buildItemSupErrorMsg(itemSuppInfo);
				}
				itemSuppInfo.set("occupyqty", afterOccupyQty);
				itemSuppInfo.set("supqty", afterSupQty);
				itemSuppInfo.set("availableqty", afterAvailableQty);
			}else if (AccountUpdateTypeEnum.useAmountRelease.getValue().equalsIgnoreCase(updateType)) {
				BigDecimal afterSupQty = itemSuppInfo.getBigDecimal("supqty").add(itemSuppParam.getUpdateQty());
				BigDecimal afterAvailableQty = afterSupQty.subtract(itemSuppInfo.getBigDecimal("occupyqty"));
				if (afterAvailableQty.compareTo(BigDecimal.ZERO) < 0) {
					return ItemSupplementProvider.buildItemSupErrorMsg(itemSuppInfo);
				}
				itemSuppInfo.set("supqty", afterSupQty);
				itemSuppInfo.set("availableqty", afterAvailableQty);
			}else if(AccountUpdateTypeEnum.amountOccupy.getValue().equalsIgnoreCase(updateType)){
				BigDecimal afterOccupyQty = itemSuppInfo.getBigDecimal("occupyqty").add(itemSuppParam.getUpdateQty());
				BigDecimal afterAvailableQty = itemSuppInfo.getBigDecimal("supqty").subtract(afterOccupyQty);
				if (afterAvailableQty.compareTo(BigDecimal.ZERO) < 0) {
					return ItemSupplementProvider.buildItemSupErrorMsg(itemSuppInfo);
				}
				itemSuppInfo.set("occupyqty", afterOccupyQty);
				itemSuppInfo.set("availableqty", afterAvailableQty);
			}else if(AccountUpdateTypeEnum.amountRelease.getValue().equalsIgnoreCase(updateType)){
				// The quantity is negated on the line object itself before use, so the occupied
				// quantity falls: occupyqty 6 with update 2 becomes 4, and availableqty becomes
				// supqty minus 4.
				itemSuppParam.setUpdateQty(itemSuppParam.getUpdateQty().negate());
				BigDecimal afterOccupyQty = itemSuppInfo.getBigDecimal("occupyqty").add(itemSuppParam.getUpdateQty());
				BigDecimal afterAvailableQty = itemSuppInfo.getBigDecimal("supqty").subtract(afterOccupyQty);
				if (afterAvailableQty.compareTo(BigDecimal.ZERO) < 0) {
					return ItemSupplementProvider.buildItemSupErrorMsg(itemSuppInfo);
				}
				itemSuppInfo.set("occupyqty", afterOccupyQty);
				itemSuppInfo.set("availableqty", afterAvailableQty);
			}
		}
		// An empty string means every line passed, which is also the result when the update type
		// matches none of the branches.
		return "";
	}

	/**
	 * 封装资金池接口返回结果：失败
	 * @param accountRecord
	 * @param errorMessage
	 */
	private static ServiceResult buildErrorServiceResult(AccountRecord accountRecord, String errorMessage){
		ServiceResult serviceResult = new ServiceResult();
		serviceResult.setSuccess(false);
		serviceResult.setCode(500);
		serviceResult.setBillNo(accountRecord.getSourceBillNo());
		serviceResult.setBillId(accountRecord.getSourceBillId());
		// The message is prefixed with the source bill number, so callers that throw
		// serviceResult.getErrorMsg() also show the bill number.
		errorMessage = String.format("单据编码为%1$s:%2$s",accountRecord.getSourceBillNo(),errorMessage);
		serviceResult.setErrorMsg(errorMessage);
		return serviceResult;
	}
	
	/**
	 * 封装资金池接口返回结果：成功
	 * @param accountRecord
	 * @return
	 */
	private static ServiceResult buildSuccessServiceResult(AccountRecord accountRecord){
		ServiceResult serviceResult = new ServiceResult();
		// Success results carry code 200 and no error message.
		serviceResult.setSuccess(true);
		serviceResult.setCode(200);
		serviceResult.setBillNo(accountRecord.getSourceBillNo());
		serviceResult.setBillId(accountRecord.getSourceBillId());
		return serviceResult;
	}
	
	/**
	 * 检查帐户余额是否满足业务规则
	 * @param accountRecord 帐户信息
	 * @param rebateAccount 资金池明细
	 * @param updateType 更新操作
	 */
	private static String checkRebateAmountByUpdateType(AccountRecord accountRecord, DynamicObject rebateAccount, String updateType) {
		// Returns an empty string when the record may be applied, after writing the new amount
		// into rebateAccount. On failure it returns the reason and leaves rebateAccount unchanged.
		// An update type that matches no branch passes with no change.
		BigDecimal afterAccountAmount = BigDecimal.ZERO;
		if (AccountUpdateTypeEnum.balanceAdjust.getValue().equalsIgnoreCase(updateType)) {
			// Example: balance 50 and amount -80 give -30, which fails unless the exemption below
			// applies.
			afterAccountAmount = rebateAccount.getBigDecimal("balance").add(accountRecord.getAmount());
			// The account type is loaded once per balance-adjust record.
			DynamicObject incentiveAccount = BusinessDataServiceHelper.loadSingle(accountRecord.getAccountType(), "ocdbd_incentiveaccount");
			// This account type decides both the negative-balance exemption for C bills and
			// balance adjustments and whether the balance-minus-amount rule below applies.
			String accountType = DynamicObjectUtils.getString(incentiveAccount, "accounttype");
			// 销售返利单据不需要余额大于0
			if (((("C".equalsIgnoreCase(accountRecord.getBillType()) || "occba_balanceadjust".equalsIgnoreCase(accountRecord.getBillEntity())) && "C".equalsIgnoreCase(accountType))
					|| "E".equalsIgnoreCase(accountRecord.getBillType()) || "occba_moneyincome".equalsIgnoreCase(accountRecord.getBillEntity())) || afterAccountAmount.compareTo(BigDecimal.ZERO) >= 0) {
				
			} else {
				return "调整后的账户金额不允许小于0。";
			}
			// 销售返利单据调整扣减占用金额时，账户金额不能小于0
			if (accountRecord.isUpdateOccupy() && ("occba_balanceadjust".equalsIgnoreCase(accountRecord.getBillEntity()) || "C".equalsIgnoreCase(accountRecord.getBillType()))) {
				// For these bills the balance is recomputed as balance minus amount, and that
				// value is what gets stored; when the incentive account type is C, the
				// balance-plus-amount value from above is kept. Example: balance 30 and amount 50
				// give -20, which fails.
				if (!"C".equalsIgnoreCase(accountType)) {
					afterAccountAmount = rebateAccount.getBigDecimal("balance").subtract(accountRecord.getAmount());
					if (afterAccountAmount.compareTo(BigDecimal.ZERO) < 0) {
						return "调整后的账户金额不允许小于0。";
					}
				}
			}
			accountRecord.setAdvance(true);
			rebateAccount.set("balance", afterAccountAmount);
		} else if (AccountUpdateTypeEnum.amountOccupy.getValue().equalsIgnoreCase(updateType)) {
			// The occupied amount may not exceed the balance, except for C bills and balance
			// adjustments. Example: balance 100, occupyamount 70 and amount 40 give 110, which
			// fails.
			BigDecimal afterOccupyAmount = rebateAccount.getBigDecimal("occupyamount").add(accountRecord.getAmount());
			if (!("C".equalsIgnoreCase(accountRecord.getBillType()) || "occba_balanceadjust".equalsIgnoreCase(accountRecord.getBillEntity())) &&
					rebateAccount.getBigDecimal("balance").compareTo(afterOccupyAmount) < 0) {
				return "更新后的占用金额不允许大于账户金额。";
			}
			accountRecord.setAdvance(true);
			rebateAccount.set("occupyamount", afterOccupyAmount);
		} else if (AccountUpdateTypeEnum.amountRelease.getValue().equalsIgnoreCase(updateType)) {
			// Example: occupyamount 20 and amount 30 give -10, which fails.
			BigDecimal afterOccupyAmount = rebateAccount.getBigDecimal("occupyamount").subtract(accountRecord.getAmount());
			if (afterOccupyAmount.compareTo(BigDecimal.ZERO) < 0) {
				return "释放后的占用金额后不允许小于0。";
			}
			accountRecord.setAdvance(true);
			rebateAccount.set("occupyamount", afterOccupyAmount);
		} else if (AccountUpdateTypeEnum.useAmount.getValue().equalsIgnoreCase(updateType)) {
			afterAccountAmount = rebateAccount.getBigDecimal("balance").subtract(accountRecord.getAmount());
			if (afterAccountAmount.compareTo(BigDecimal.ZERO) < 0) {
				return "资金账户余额不足，扣减失败。";
			}
			// When updateOccupy is set and the amount is positive, the same amount also leaves the
			// occupied amount. Example: balance 100, occupyamount 30 and amount 40 give balance 60
			// but occupyamount -10, so the record fails with 30 and 40 in the message.
			if (accountRecord.getAmount().compareTo(BigDecimal.ZERO) > 0 && accountRecord.isUpdateOccupy()) {
				BigDecimal occupyAmount = rebateAccount.getBigDecimal("occupyamount").subtract(accountRecord.getAmount());
				if (occupyAmount.compareTo(BigDecimal.ZERO) < 0) {
					return String.format("原账户占用金额为%1$s，本次释放占用金额为%2$s，占用总金额不允许小于0。",
							rebateAccount.getBigDecimal("occupyamount").toPlainString(), accountRecord.getAmount().toPlainString());
				}
				rebateAccount.set("occupyamount", occupyAmount);
			}
			accountRecord.setAdvance(true);
			rebateAccount.set("balance", afterAccountAmount);
		} else if (AccountUpdateTypeEnum.useAmountRelease.getValue().equalsIgnoreCase(updateType)) {
			// Return orders may drive the balance below zero here; every other entity must keep it
			// at zero or above.
			afterAccountAmount = rebateAccount.getBigDecimal("balance").add(accountRecord.getAmount());
			if (!"ocbsoc_returnorder".equalsIgnoreCase(accountRecord.getBillEntity()) && afterAccountAmount.compareTo(BigDecimal.ZERO) < 0) {
				return "资金账户余额不足，单据释放失败。";
			}
			accountRecord.setAdvance(true);
			rebateAccount.set("balance", afterAccountAmount);
		}
		return "";
	}
	
	/**
	 * 构建帐户更新记录类型
	 * @param accountUpdateType
	 * @return
	 */
	private static RecordUpdateTypeEnum getRecordUpdateType(String accountUpdateType) {
		// Any update type not listed here maps to JSZF.
		if (AccountUpdateTypeEnum.balanceAdjust.getValue().equalsIgnoreCase(accountUpdateType)) {
			return RecordUpdateTypeEnum.YETZ;
		} else if (AccountUpdateTypeEnum.amountOccupy.getValue().equalsIgnoreCase(accountUpdateType)) {
			return RecordUpdateTypeEnum.YEDJ;
		} else if (AccountUpdateTypeEnum.amountRelease.getValue().equalsIgnoreCase(accountUpdateType)) {
			return RecordUpdateTypeEnum.YESF;
		} else if (AccountUpdateTypeEnum.useAmount.getValue().equalsIgnoreCase(accountUpdateType)) {
			return RecordUpdateTypeEnum.APPLY;
		} else if (AccountUpdateTypeEnum.useAmountRelease.getValue().equalsIgnoreCase(accountUpdateType)) {
			return RecordUpdateTypeEnum.DJSF;
		} else {
			return RecordUpdateTypeEnum.JSZF;
		}
	}

	/**
	 * 获取补货sku信息
	 * @param calculateList 本次校验的入参信息
	 * @return
	 */
	public static Map<String, DynamicObject> getSupplementInfoMap(List<AccountRecord> calculateList) {
		// Only records with a supplement list add lines to the query.
		List<ItemSuppParam> itemSuppParamList = new ArrayList<>(calculateList.size());
		for (AccountRecord account : calculateList) {
			if (CollectionUtils.isNotEmpty(account.getSupList())) {
				itemSuppParamList.addAll(RebateAccountHelper.buildItemSuppParam(account));
			}
		}
		return ItemSupplementProvider.getExistSupplementInfoMap(itemSuppParamList);
	}

	/**
	 * Copies the map through Java serialization, so the map and its DynamicObject values must be
	 * serializable, and changes to the copy never reach the original. If any step throws, the
	 * error is logged and an empty map is returned.
	 */
	private static Map<String, DynamicObject> deepCopy(Map<String, DynamicObject> map) {
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteOut);
			out.writeObject(map);
			ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			return (Map<String, DynamicObject>) in.readObject();
		} catch (Exception e) {
			logger.error("deep copy error:" + e.getMessage());
		}
		return new HashMap<>();
	}

	/**
	 * 更新资金账户和补货表
	 * @param rebateAccountMap
	 * @param suppMap
	 * @param satisfiedAccountList 经过校验的账户
	 */
	public static void updateAccountAndSuppItem(Map<String, DynamicObject> rebateAccountMap, Map<String, DynamicObject> suppMap,
												List<AccountRecord> satisfiedAccountList) {
		// rebateAccountMap.size() serves only as the initial capacity of the four lists.
		int size = rebateAccountMap.size();
		List<DynamicObject> updateRebateAccountList = new ArrayList<>(size);
		List<DynamicObject> accountRecordList = new ArrayList<>(size);
		List<DynamicObject> updateSuppItemList = new ArrayList<>(size);
		List<DynamicObject> suppRecordList = new ArrayList<>(size);
		// Grouping by account key queues each account object once, however many records touch it.
		Map<String, List<AccountRecord>> accountMap = satisfiedAccountList.stream().collect(Collectors.groupingBy(AccountRecord::getKey));
		for (Map.Entry<String, List<AccountRecord>> calculateAccount: accountMap.entrySet()) {
			DynamicObject account = rebateAccountMap.get(calculateAccount.getKey());
			// Records whose key has no account in the map are skipped without error.
			if(CollectionUtils.isEmpty(calculateAccount.getValue()) || account == null) {
				continue;
			}
			// The real posting starts from the caller's objects, which still hold the queried
			// amounts, or zero for accounts created during validation.
			calculateRebateAccount(calculateAccount.getValue(), account,updateRebateAccountList,accountRecordList);
			if (RebateAccountHelper.isSupportItem(account)) {
				calculateSupplementItem(calculateAccount.getValue(), suppMap, updateSuppItemList, suppRecordList);
			}
		}
		// Ledger rows are saved before the accounts are updated, and nothing is written unless
		// both lists are non-empty; the same order holds for the supplement rows below.
		if (CollectionUtils.isNotEmpty(updateRebateAccountList) && CollectionUtils.isNotEmpty(accountRecordList)) {
			SaveServiceHelper.save(accountRecordList.toArray(new DynamicObject[0]));
			SaveServiceHelper.update(updateRebateAccountList.toArray(new DynamicObject[0]));
		}
		if (CollectionUtils.isNotEmpty(updateSuppItemList) && CollectionUtils.isNotEmpty(suppRecordList)) {
			SaveServiceHelper.save(suppRecordList.toArray(new DynamicObject[0]));
			SaveServiceHelper.update(updateSuppItemList.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * 计算单品资金池
	 * @param paramList
	 * @param suppItemMap
	 */
	private static void calculateSupplementItem(List<AccountRecord> paramList, Map<String, DynamicObject> suppItemMap,
			List<DynamicObject> updateSuppItemList, List<DynamicObject> suppRecordList) {
		Map<String, DynamicObject> updateItemMap = new HashMap<>(8);
		for (AccountRecord param : paramList) {
			// C bills and balance adjustments are skipped here, just as in the validation, so they
			// never change item quantities.
			if ("C".equalsIgnoreCase(param.getBillType()) || "occba_balanceadjust".equalsIgnoreCase(param.getBillEntity())) {
				continue;
			}
			List<ItemSuppParam> itemSuppParamList = RebateAccountHelper.buildItemSuppParam(param);
			String updateType = param.getUpdateType();
			for (ItemSuppParam itemSuppParam : itemSuppParamList) {
				DynamicObject itemSuppInfo = suppItemMap.get(itemSuppParam.getKey());
				if (itemSuppInfo == null) {
					continue;
				}
				ItemSupUpdateTypeEnum itemSupUpdateTypeEnum = getItemSupUpdateType(updateType);
				DynamicObject itemSupRecord = ItemSupplementProvider.buildItemSupRecord(itemSuppParam, itemSupUpdateTypeEnum);
				// beforeqty is read before updateSupplementItemQty and afterqty after it, so each
				// record captures supqty around this single line.
				itemSupRecord.set("beforeqty",itemSuppInfo.getBigDecimal("supqty"));
				ItemSupplementProvider.updateSupplementItemQty(itemSuppInfo, itemSuppParam,itemSupUpdateTypeEnum);
				itemSuppInfo.set("lastupdatetime", TimeServiceHelper.now());
				itemSupRecord.set("afterqty", itemSuppInfo.getBigDecimal("supqty"));
				itemSupRecord.set("updateqty",itemSuppParam.getUpdateQty());
				itemSupRecord.set("supplement", DynamicObjectUtils.getPkValue(itemSuppInfo));
				suppRecordList.add(itemSupRecord);
				// Keyed by supplement key, so a row changed by several lines or records is queued
				// once and carries all of their changes.
				updateItemMap.put(itemSuppParam.getKey(), itemSuppInfo);
			}
		}
		if (updateItemMap.size() > 0) {
			updateSuppItemList.addAll(updateItemMap.values());
		}
	}

	/**
	 * 构建补货类型
	 * @param updateType
	 * @return
	 */
	private static ItemSupUpdateTypeEnum getItemSupUpdateType(String updateType) {
		// Any update type not listed here, including balance adjustments, maps to balanceadjust.
		if (AccountUpdateTypeEnum.useAmount.getValue().equalsIgnoreCase(updateType)) {
			return ItemSupUpdateTypeEnum.orderreduce;
		} else if (AccountUpdateTypeEnum.useAmountRelease.getValue().equalsIgnoreCase(updateType)) {
			return ItemSupUpdateTypeEnum.orderreducerelease;
		} else if (AccountUpdateTypeEnum.amountOccupy.getValue().equalsIgnoreCase(updateType)) {
			return ItemSupUpdateTypeEnum.orderoccupy;
		} else if (AccountUpdateTypeEnum.amountRelease.getValue().equalsIgnoreCase(updateType)) {
			return ItemSupUpdateTypeEnum.orderrelease;
		} else {
			return ItemSupUpdateTypeEnum.balanceadjust;
		}
	}
	
	/**
	 * 计算资金池帐户更新后的金额
	 * @param calculateList 单据更新参数
	 * @param account 资金池帐户
	 * @param updateRebateAccountList 更新的资金池集合
	 * @param accountRecordList 资金池帐户更新记录
	 */
	private static void calculateRebateAccount(List<AccountRecord> calculateList,
											   DynamicObject account, List<DynamicObject> updateRebateAccountList, List<DynamicObject> accountRecordList){
		for (AccountRecord param : calculateList) {
			String updateType = param.getUpdateType();
			// A released use amount is negated before the ledger row is built, so the subtraction
			// in updateRebateAccountAmount adds it back. Example: balance 100 and amount 20 give
			// -20, and 100 minus -20 leaves 120; the record keeps the negated amount afterwards.
			if (AccountUpdateTypeEnum.useAmountRelease.getValue().equalsIgnoreCase(updateType)) {
				param.setAmount(param.getAmount().negate());
			}
			// Records are posted in list order, so each ledger row's beforeamount equals the
			// previous row's afteramount on the same account.
			DynamicObject rebateRecord = buildRebateRecord(param, account, updateType);
			updateRebateAccountAmount(param, account, updateType);
			rebateRecord.set("afteramount", account.getBigDecimal("balance"));
			accountRecordList.add(rebateRecord);
		}
		// The account is queued once per call, which means once per account key.
		updateRebateAccountList.add(account);
	}

	/**
	 * 构建单据流水账
	 * @param param
	 * @param account
	 * @param updateType
	 */
	private static DynamicObject buildRebateRecord(AccountRecord param, DynamicObject account, String updateType) {
		RecordUpdateTypeEnum recordUpdateType = getRecordUpdateType(updateType);
		// Balance adjustments from A or E bills, money income or rebate statements are logged as
		// JSZF instead of YETZ.
		if (AccountUpdateTypeEnum.balanceAdjust.getValue().equalsIgnoreCase(updateType) && ("A".equalsIgnoreCase(param.getBillType()) 
			|| "E".equalsIgnoreCase(param.getBillType()) || "occba_moneyincome".equalsIgnoreCase(param.getBillEntity()) 
			|| "occpic_rebatestatement".equalsIgnoreCase(param.getBillEntity()))) {
			recordUpdateType = RecordUpdateTypeEnum.JSZF;
		}
		DynamicObject rebateRecord = RebateAccountHelper.buildAccountRecord(param, recordUpdateType);
		// This has to be read before updateRebateAccountAmount changes the balance.
		rebateRecord.set("beforeamount", account.getBigDecimal("balance"));
		return rebateRecord;
	}

	/**
	 * 更新资金池金额
	 * @param param
	 * @param account
	 * @param updateType
	 */
	private static void updateRebateAccountAmount(AccountRecord param, DynamicObject account, String updateType) {
		if (AccountUpdateTypeEnum.balanceAdjust.getValue().equalsIgnoreCase(updateType)) {
			BigDecimal balance = account.getBigDecimal("balance").add(param.getAmount());
			// For these balance adjustments both balance and occupyamount drop by the amount.
			// Example: balance 200, occupyamount 50 and amount 30 give 170 and 20, so
			// availablebalance becomes 150.
			if (param.isUpdateOccupy() && ("occba_balanceadjust".equalsIgnoreCase(param.getBillEntity()) || "C".equalsIgnoreCase(param.getBillType()))) {
				balance = account.getBigDecimal("balance").subtract(param.getAmount());
				BigDecimal occupyAmount = account.getBigDecimal("occupyamount").subtract(param.getAmount());
				account.set("occupyamount", occupyAmount);
			}
			account.set("balance", balance);
		} else if (AccountUpdateTypeEnum.amountOccupy.getValue().equalsIgnoreCase(updateType)) {
			BigDecimal afterOccupyAmount = account.getBigDecimal("occupyamount").add(param.getAmount());
			account.set("occupyamount", afterOccupyAmount);
		} else if (AccountUpdateTypeEnum.amountRelease.getValue().equalsIgnoreCase(updateType)) {
			BigDecimal afterOccupyAmount = account.getBigDecimal("occupyamount").subtract(param.getAmount());
			account.set("occupyamount", afterOccupyAmount);
		} else if (AccountUpdateTypeEnum.useAmount.getValue().equalsIgnoreCase(updateType)) {
			BigDecimal afterAccountAmount = account.getBigDecimal("balance").subtract(param.getAmount());
			// Mirrors the check: the occupied amount is reduced only for a positive amount with
			// updateOccupy set.
			if (param.getAmount().compareTo(BigDecimal.ZERO) > 0 && param.isUpdateOccupy()) {
				BigDecimal occupyAmount = account.getBigDecimal("occupyamount").subtract(param.getAmount());
				account.set("occupyamount", occupyAmount);
			}
			account.set("balance", afterAccountAmount);
		} else if (AccountUpdateTypeEnum.useAmountRelease.getValue().equalsIgnoreCase(updateType)) {
			// The amount was negated by calculateRebateAccount, so subtracting it raises the
			// balance.
			BigDecimal afterAccountAmount = account.getBigDecimal("balance").subtract(param.getAmount());
			account.set("balance", afterAccountAmount);
		}
		account.set("updatedatetime", TimeServiceHelper.now());
		// availablebalance is recomputed as balance minus occupyamount after every update type,
		// including types with no branch.
		account.set("availablebalance",account.getBigDecimal("balance").subtract(account.getBigDecimal("occupyamount")));
	}

	/**
	 * 构建成功的结果集
	 * @param satisfiedAccountList
	 * @param serviceResultList
	 */
	public static void buildSuccessServiceResultList(List<AccountRecord> satisfiedAccountList,
													 List<ServiceResult> serviceResultList) {
		// Adds one success result per source bill, built from that bill's first record.
		Map<String, List<AccountRecord>> accountMap = satisfiedAccountList.stream().
				collect(Collectors.groupingBy(AccountRecord::getSourceBillNo));
		for (Map.Entry<String, List<AccountRecord>> calculateAccount: accountMap.entrySet()) {
			serviceResultList.add(buildSuccessServiceResult(calculateAccount.getValue().get(0)));
		}	
	}

	/**
	 * Loads the accounts for the records and writes each account's primary key onto the matching
	 * record as its id.
	 */
	public static Map<String, DynamicObject> getQueryRebateAccountInfoMap(List<AccountRecord> satisfiedAccountList) {
		Map<String, DynamicObject> rebateAccountMap = RebateAccountHelper.getQueryRebateAccountInfoMap(satisfiedAccountList);
		for(AccountRecord accountRecord : satisfiedAccountList) {
			DynamicObject accountInfo = rebateAccountMap.get(accountRecord.getKey());
			accountRecord.setId(DynamicObjectUtils.getPkValue(accountInfo));
		}
		return rebateAccountMap;
	}
}
