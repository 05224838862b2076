/*
 * Drives a channel reconciliation report form that has two modes, chosen by whether the form
 * entity is occba_purchlaccount_rpt. In the purchase mode, values come from the logged-in channel;
 * otherwise they come from the current user's permitted orgs, which are kept in the page cache.
 * When new data is created, the form trims quick-filter columns and fills in default dates and
 * settlement orgs. F7 lookups on the settlement org and balance channel header fields are narrowed
 * to allowed ids. Before a query runs, the header fields are checked and then packed into a
 * ChannelAccountRptParam stored in the query's custom params. The plugin also hides some result
 * columns, enables header filters, and opens the source bill when its number is clicked.
 */
package kd.occ.occba.report.channelaccount;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.ChannelUtil;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.SaleOrderUtil;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.occba.report.util.RptUtil;

/**
 * 渠道对账
 */

public final class ChannelAccountRptForm extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {

	/**
	 * Column names whose header filter is switched on in setSortAndFilter, matched against each
	 * event's column name.
	 */
	private static final Set<String> HEADFILTER_SET = Stream
			.of("settleorgid", "balancechannelid", "balancecustomerid", "remark", "srcbilltype", "srcbillno", "materialid").collect(Collectors.toCollection(HashSet::new));
	/**
	 * Columns hidden in every result; showDetailRpt still reads srcbillid and srcbillentity from
	 * the clicked row's data.
	 */
	private static final Set<String> HIDEFIELDSET = Stream.of("srcbillid", "srcbillentity", "accountdate", "saleorgid",
			"orderchannelid", "salechannelid", "srcbillid", "srcbillentryid", "srcbillentryseq", "paymentamounttype").collect(Collectors.toCollection(HashSet::new));
	/**
	 * Bill-detail columns, shown only while the showbilldetail checkbox is ticked when the columns
	 * are created.
	 */
	private static final Set<String> ENTRYHIDEFIELDSET = Stream.of("materialid", "ispresent", "unitid", "qty", "actualtaxprice").collect(Collectors.toCollection(HashSet::new));
	
	/**
	 * The cached value is the JSON text of the permitted org id list, so the permission service is
	 * asked once per page.
	 */
	private static final String CACHE_KEY_ORG_IDS = "hasPermissionOrg"; // 有权限组织的页面缓存键

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The F7 listeners are attached only when the header control is found, but the report list
		// control is used without a null check.
		BasedataEdit orgF7 = this.getControl("settleorgid_h");
		if (orgF7 != null) {
			orgF7.addBeforeF7SelectListener(this);
		}
		BasedataEdit channelF7 = this.getControl("balancechannelid_h");
		if (channelF7 != null) {
			channelF7.addBeforeF7SelectListener(this);
		}
		ReportList reportlist = this.getView().getControl("reportlistap");
		reportlist.addHyperClickListener(this);
	}
	
	@Override
	public void hyperLinkClick(HyperLinkClickEvent e) {
		String key = e.getFieldName();
		// Only the source bill number column reacts to a click; other hyperlink columns are
		// ignored.
		if("srcbillno".equals(key)) {
			showDetailRpt(e);
		}
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 删除部分快速过滤列
		removeCommonFilterGridCols();
		// 初始化参数默认值
		initQueryParamValue();
	}
	
	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		super.beforeFieldPostBack(e);
		Control source = (Control)e.getSource();
		String key = source.getKey();
		Object value = e.getValue();
		if("showkeycols".equals(key)) {
			// The summary-basis value arrives as a comma-separated string of column keys. For
			// example, "remark,srcbillno" contains neither settleorgid nor balancecustomerid, so
			// it is rejected.
			List<String> keyCols = Stream.of(((String) value).split(",")).collect(Collectors.toList());
			if(!keyCols.contains("settleorgid") && !keyCols.contains("balancecustomerid")) {
				this.getView().showTipNotification("“汇总依据”中的结算“组织、结算客户”必选其一。");
				e.setCancel(true);
				// Cancelling the postback and redrawing the field keeps the rejected selection
				// from staying on screen.
				this.getView().updateView(key);
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent f7) {
		String name = f7.getProperty().getName();
		switch (name) {
		case "settleorgid_h":
			// Settlement orgs are limited to getSettleOrgIdList, which depends on the form mode.
			// The isIncludeAllSub flag is passed to the F7 form as a custom parameter.
			F7Utils.addF7Filter(f7, new QFilter("id", "in", this.getSettleOrgIdList()));
			f7.getFormShowParameter().setCustomParam("isIncludeAllSub", true);
			break;
		case "balancechannelid_h":
            // Balance channels are derived from the channels the user is authorized for. The
            // customer != 0 clause drops channels without a linked customer, matching the removal
            // of customer id 0 in buildReportParams.
            Set<Long> balanceChannelIdSet = ChannelUtil.getBalanceChannelIdSet(CUserHelper.getAuthorizedChannelIdList(false));
            QFilter filter = new QFilter("id", "in", balanceChannelIdSet);
            filter.and(new QFilter("customer", "!=", 0L));
            F7Utils.addF7Filter(f7, filter);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证并构建报表参数
	 */
	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		IReportView view = this.getView();
		// 校验报表参数
		boolean isVerify = this.verifyRptParams(view);
		// 将业务参数设置到QueryParam的自定义参数中
		if (isVerify) {
			// Params are built only after validation passes; returning false stops the query, so
			// no param object is stored.
			this.buildReportParams();
		}
		return isVerify;
	}
	
	@Override
	public void afterCreateColumn(CreateColumnEvent event) {
		super.afterCreateColumn(event);
		List<AbstractReportColumn> columnList = event.getColumns();
		for (AbstractReportColumn reportColumn : columnList) {
			// Every column is cast to ReportColumn, so a column of another subtype would fail
			// here.
			ReportColumn column = (ReportColumn)reportColumn;
			if (HIDEFIELDSET.contains(column.getFieldKey())) {
				column.setHide(true);
			}
			if (ENTRYHIDEFIELDSET.contains(column.getFieldKey())) {
				// The checkbox state is read each time columns are created. For example, with
				// showbilldetail unticked, setHide(true) hides qty and the other detail columns.
				column.setHide(!this.getModel().getDataEntity().getBoolean("showbilldetail"));
			}
		}
	}
		
    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> list) {
        super.setSortAndFilter(list);
		for (SortAndFilterEvent event : list) {
			if (HEADFILTER_SET.contains(event.getColumnName())) {
				event.setFilter(true);
			}
		}
    }

	/**
	 * 构建报表参数
	 */
	private ChannelAccountRptParam buildReportParams() {
		ReportQueryParam param = this.getQueryParam();
		DynamicObject data = this.getModel().getDataEntity();
		ChannelAccountRptParam channelAccountRptParam = new ChannelAccountRptParam();
		// 设置结算组织ID列表
		channelAccountRptParam.setSettleOrgIdList(RptUtil.getBaseDataLongIds(this.getView(), "settleorgid_h"));
		// 设置结算渠道ID列表
		channelAccountRptParam.setSettleChannelIdList(RptUtil.getBaseDataLongIds(this.getView(), "balancechannelid_h"));
		// 设置结算客户ID列表
		List<Long> customerIdList	= RptUtil.getBaseDataLongIds(this.getView(), "balancechannelid_h", "customer");
		// 0L is boxed, so this calls remove(Object) and deletes the value 0 rather than the
		// element at index 0.
		customerIdList.remove(0L); // 删除客户ID=0的数据
		channelAccountRptParam.setSettleCustomerIdList(customerIdList);
		// 设置币别ID
		channelAccountRptParam.setCurrencyId(DynamicObjectUtils.getPkValue(data, "currencyid_h"));
		// 设置开始日期
		Date fromDate = RptUtil.getShortDate(data.getDate("startdate"));
		channelAccountRptParam.setFromDate(fromDate);
		// 设置结束日期
		Date toDate	= RptUtil.getShortDate(data.getDate("enddate"), 1);
		channelAccountRptParam.setToDate(toDate);
		// 设置显示单据明细行
		channelAccountRptParam.setShowBillDetail(data.getBoolean("showbilldetail"));
		// 设置仅显示行数
		channelAccountRptParam.setOnlyShowRowCount(data.getBoolean("onlyshowrowcount"));
		// 设置表头过滤
		channelAccountRptParam.setHeadFilters(param.getFilter().getHeadFilters());
		param.getCustomParam().put(ChannelAccountRptParam.class.getName(), channelAccountRptParam);
		
		return channelAccountRptParam;
	}
	
	/**
	 * 初始化参数默认值
	 */
	private void initQueryParamValue() {
		// Both dates default to the current calendar month.
		Date nowDate = KDDateUtils.now();
		this.getModel().setValue("startdate", DateUtil.getFirstDayOfMonth(nowDate));
		this.getModel().setValue("enddate", DateUtil.getLastDayOfMonth(nowDate));
		
		// Purchase mode defaults both header fields from the logged-in channel.
		if(this.isFromPurRpt()) {
			// 结算渠道：当前登录渠道的结算渠道
			long channelId =  B2BUserHelper.getLoginChannelId();
			Set<Long> channelIdSet = new HashSet<Long>(1);
			channelIdSet.add(channelId);
			Set<Long> balanceChannelIdSet = ChannelUtil.getBalanceChannelIdSet(channelIdSet);
			Object[] balanceChannelIds = null;
			if(!CommonUtils.isNull(balanceChannelIdSet)) {
				// Only the first id the iterator yields is used. If no balance channel is found,
				// the array stays null and the field is cleared.
				balanceChannelIds = new Object[]{balanceChannelIdSet.iterator().next()};
			}
			this.getModel().setValue("balancechannelid_h", balanceChannelIds);
			
			// 结算组织：与渠道绑定的销售组织挂载的结算组织
			DynamicObject channelAuthDynObj = SaleOrderUtil.getDefaultChannelAuthDynObj(null, channelId, null, "A");
			Object[] settleOrgIds = null;
			if(channelAuthDynObj != null) {
				// The settlement org is the company that getCompanyByOrg returns for the sale org
				// on the default channel authorization record, parsed from the map's id entry.
				Map<String, Object> map = OrgUnitServiceHelper.getCompanyByOrg(channelAuthDynObj.getLong("saleorg"), Boolean.FALSE, Boolean.TRUE);
				if(!CollectionUtils.isEmpty(map)) {
					settleOrgIds = new Object[] { Long.parseLong(map.get("id").toString()) };
				}	
			}
			this.getModel().setValue("settleorgid_h", settleOrgIds);
		}else{
			// 结算组织：当前用户所在组织，需有权限且为结算组织
			List<Long> orgIdList = getHasPermissionSettleOrg();
			Object[] ids = null;
			// The user's own org is defaulted only if it is in the permitted list and passes
			// checkOrgFunction with "10"; otherwise null clears the field.
			if (!CommonUtils.isNull(orgIdList) && orgIdList.contains(UserUtil.getOrgId()) && OrgUnitServiceHelper.checkOrgFunction(UserUtil.getOrgId(), "10")) {
				ids = new Object[] { UserUtil.getOrgId() };
			}
	        this.getModel().setValue("settleorgid_h", ids);
		}
	}
	
	/**
	 * 删除部分快速过滤列
	 */
	private Set<String> removeCommonFilterGridCols() {
		Set<String>	removedPros = new HashSet<String>();
		removedPros.add("srcbillid");
		removedPros.add("srcbillentryid");
		removedPros.add("srcbillentryseq");
		// Only the quick filter grid "commonfs" is changed; the list is rebuilt without the
		// internal source-bill id and entry columns.
		FilterGrid filterGrid = this.getView().getControl("commonfs");
		List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
		List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>(filterColumns.size());
		String fieldName = null;
		for(Map<String, Object> info : filterColumns) {
			fieldName = (String) info.get("fieldName");
			// Only the part before the first dot is compared, so "srcbillid.name" would also be
			// dropped.
			if(!removedPros.contains(fieldName.split("\\.")[0])) {
				cols.add(info);
			}
		}
		filterGrid.setFilterColumns(cols);
		return removedPros;
	}
	
	/**
	 * 高级查询前先进行必录字段合法性校验，满足校验规则后，方可进行报表查询
	 */
	private boolean verifyRptParams(IReportView view) {
		// Any missing required header field fails validation before the dates are compared.
		if(RptUtil.isNull(view, "settleorgid_h") || RptUtil.isNull(view, "balancechannelid_h")
				|| RptUtil.isNull(view, "currencyid_h") || RptUtil.isNull(view, "startdate")
				|| RptUtil.isNull(view, "enddate")) {
			return false;
		}
		
		DynamicObject data = this.getModel().getDataEntity();
		Date startDate = data.getDate("startdate");
		Date enddate = data.getDate("enddate");
		// before is strict, so a start and end on the same day pass.
		if(enddate.before(startDate)) {
			this.getView().showTipNotification("结束日期不能小于开始日期。");
			return false;
		}
		return true;
	}
	
	/**
	 * 获取有权限的结算组织列表
	 */
	private List<Long> getHasPermissionSettleOrg() {
		List<Long> orgIdList = null;
		String idStr = this.getView().getPageCache().get(CACHE_KEY_ORG_IDS);
		if (StringUtils.isEmpty(idStr)) {
			String formId = this.getModel().getDataEntity().getDataEntityType().getName();
			HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(UserUtil.getCurrUserId(), "10", "occba",formId,"47150e89000000ac",true);
			orgIdList = allPermOrgs.getHasPermOrgs();
			// An empty permission result becomes [0], so the id IN filter built from this list
			// gets one value instead of none.
			if (CommonUtils.isNull(orgIdList)) {
				orgIdList = new ArrayList<Long>(1);
				orgIdList.add(0L);
			}
			this.getView().getPageCache().put(CACHE_KEY_ORG_IDS, SerializationUtils.toJsonString(orgIdList));
		} else {
			// Later calls in the same page parse the cached JSON instead of querying permissions
			// again.
			orgIdList = SerializationUtils.fromJsonStringToList(idStr, Long.class);
		}
		return orgIdList;
	}
	
	/**
	 * 打开源单
	 */
	private void showDetailRpt(HyperLinkClickEvent e) {
		ReportList reportList = (ReportList)e.getSource();
		IReportListModel reportModel = reportList.getReportModel();
		// The row index from the click picks the report row whose source entity and bill id open
		// the bill.
		DynamicObject rowData = reportModel.getRowData(e.getRowIndex());
		String srcBillEntity = DynamicObjectUtils.getStrPkValue(rowData, "srcbillentity");
		long billId = rowData.getLong("srcbillid");

		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(srcBillEntity);
		parameter.setPkId(billId);
		// The source bill opens read-only in a new main tab.
		parameter.setStatus(OperationStatus.VIEW);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(parameter);
	}
	
	/**
	 * 获取结算组织ID列表
	 */
	private List<Long> getSettleOrgIdList() {
		List<Long> settleOrgIdList = null;
		if(this.isFromPurRpt()) {
			// Purchase mode collects the company of every sale org authorized for the logged-in
			// channel.
			DynamicObjectCollection channelAuthDynObjColl = SaleOrderUtil.getChannelAuthColl(null, B2BUserHelper.getLoginChannelId(), null, "A");
			List<Long> saleOrgIdList = channelAuthDynObjColl.stream().map(obj -> obj.getLong("saleorg")).collect(Collectors.toList());
			settleOrgIdList = new ArrayList<Long>(saleOrgIdList.size());
			for (Long saleOrgId : saleOrgIdList) {
				Map<String, Object> map = OrgUnitServiceHelper.getCompanyByOrg(saleOrgId, Boolean.FALSE, Boolean.TRUE);
				if(!CollectionUtils.isEmpty(map)) {
					long orgId = Long.parseLong(map.get("id").toString());
					// Duplicates are skipped, so two sale orgs under the same company yield one
					// settlement org id.
					if(!settleOrgIdList.contains(orgId)) {
						settleOrgIdList.add(orgId);
					}
				}
			}
			
		}else{
			// Other modes reuse the cached permission list, which may be [0] when the user has no
			// permitted org.
			settleOrgIdList = this.getHasPermissionSettleOrg();
		}	
		return settleOrgIdList;
	}
	
	// 是否采购方对账报表
	private boolean isFromPurRpt() {
		// The form entity name is the only switch between purchase-side and regular behaviour
		// across this class.
		return "occba_purchlaccount_rpt".equals(this.getModel().getDataEntity().getDataEntityType().getName());
	}

}
