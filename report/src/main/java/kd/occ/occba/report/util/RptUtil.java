/*
 * Static helpers for report forms and queries. setChannelAccountHeadFilter rewrites header filters
 * through a column map that buildTransHeadFiltersMap builds from the big-table column config and
 * getDisplayProp. It then adds the non-summed filters to the context's page filters. Other helpers
 * check that required form fields are filled and show a tip when one is empty. Others collect
 * base-data ids from multi-select collections through private overloads that read the view's data
 * entity, and truncate dates to midnight before shifting them.
 */
package kd.occ.occba.report.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.occba.report.channelaccount.ChannelAccountRptParam;

public class RptUtil {

    /**
     * Key of the base-data sub-object held in each multi-select collection row.
     */
    private static final String F_BASEDATAID = "fbasedataid";

    public static void setChannelAccountHeadFilter(ReportDataCtx ctx, ChannelAccountRptParam rptParam) {
        List<QFilter> headFilters = rptParam.getHeadFilters();
        Set<String> qtyCols = ctx.getSumQtyCols4Count();
        // With no header filters the method returns before building the map, and the page filters
        // are left unchanged.
        if(headFilters == null || headFilters.isEmpty()){
            return ;
        }
        Map<String, String> transHeadFiltersMap = buildTransHeadFiltersMap(ctx);
        List<QFilter> billHeadFilters = new LinkedList<>();
        for (QFilter headFilter : headFilters) {
            String originalProp = headFilter.getProperty();
            Object val = headFilter.getValue();
            String newProp = transHeadFiltersMap.get(originalProp);
            // Properties without a mapping keep their original name.
            newProp = newProp == null ? originalProp : newProp;
            String cp = headFilter.getCP();
            //汇总列不解析，返回最终结果才处理
            if(!qtyCols.contains(originalProp.split("_")[0]) ){
                headFilter.__setProperty(newProp);
                billHeadFilters.add(headFilter);
            }
            if("is null".equals(cp)
                    || "is not null".equals(cp)){
                //is null
                String qcp = "is null".equals(cp) ? "=" : "!=";
                headFilter.clearNests();
                //维度值为空时，不处理，又因为维度本身前面处理了，所以这里直接用原始值即可

                if (!originalProp.equals(newProp)
                        && !originalProp.contains("_ref_")) {
                    headFilter.__setProperty(originalProp);
                    headFilter.__setCP(qcp);
                    //数值改为0，因为其为空指为等于空
                    headFilter.__setValue(0);
                } else {
                    headFilter.__setCP(qcp);
                    headFilter.__setValue("");
                }
            }

            Map<String, DataType> dataTypeMap = ctx.getReportConf().getDataTypeMap();
            // cp was read before the null rewrite, so only filters that were "=" from the start
            // get the date conversion.
            if(DataType.TimestampType.equals(dataTypeMap.get(originalProp))
                    && "=".equals(cp)
                    && val instanceof String){
                //字符串日期转换为日期对象
                Date date = DateUtil.getDateFormat(val.toString());

                headFilter.__setValue(date);
            }
        }
        ctx.getPageFs().addAll(billHeadFilters);
    }

    public static boolean isNull(IReportView view, String colName) {
        IDataModel model = view.getModel();
        // A collection value counts as empty by CommonUtils.isNull even when it is not null.
        boolean isNull = model.getValue(colName) == null;
        if (model.getValue(colName) instanceof DynamicObjectCollection) {
            isNull = CommonUtils.isNull((DynamicObjectCollection) model.getValue(colName));
        }
        if (isNull) {
            String displayName = getColDisplayName(model, colName);
            String msg = MessageFormat.format("{0}不能为空。", displayName);
            view.showTipNotification(msg);
        }
        return isNull;
    }

    public static <T> List<T> getBaseDataIds(DynamicObjectCollection dys) {
        // A null collection yields an empty list. The cast is unchecked, so a wrong element type
        // only fails where the caller uses the ids.
        List<T> ids = new ArrayList<>(20);
        if (dys != null) {
            for (DynamicObject dy : dys) {
                ids.add((T)dy.getDynamicObject(F_BASEDATAID).getPkValue());
            }
        }
        return ids;
    }

    public static <T> List<T> getBaseDataIds(DynamicObjectCollection dys, String key) {
        List<T> ids = new ArrayList<>(20);
        if (dys != null) {
            for (DynamicObject dy : dys) {
                // The key is joined with "_id", so the key "customer" reads "customer_id" from the
                // base-data object.
                ids.add((T)dy.getDynamicObject(F_BASEDATAID).get(String.join("_",key,"id")));
            }
        }
        return ids;
    }

    public static List<Long> getBaseDataLongIds(IReportView view, String col){
        // T is inferred as Long here, so the ids are not converted.
        return getBaseDataIds(view,col);
    }

    public static List<Long> getBaseDataLongIds(IReportView view, String col, String key) {
        return getBaseDataIds(view, col, key);
    }

    public static Date getShortDate(Date date) {
        return shortDate(date).getTime();
    }

    public static Date getShortDate(Date date, int addDays) {
        return getShortDate(date, Calendar.DATE, addDays);
    }

    public static Date getShortDate(Date date, int addType, int addDays) {
        // Truncation happens before the shift: a 15:30 time plus 2 DATE units gives midnight two
        // days later.
        Calendar calendar = shortDate(date);
        calendar.add(addType, addDays);
        return calendar.getTime();
    }

    private static <T> List<T> getBaseDataIds(IReportView view, String col) {
        // getDataEntity is called with true before the collection is read.
        DynamicObjectCollection dys = view.getModel().getDataEntity(true).getDynamicObjectCollection(col);
        return getBaseDataIds(dys);
    }

    private static <T> List<T> getBaseDataIds(IReportView view, String col, String key) {
        DynamicObjectCollection dys = view.getModel().getDataEntity(true).getDynamicObjectCollection(col);
        return getBaseDataIds(dys, key);
    }

    private static Calendar shortDate(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so midnight is local
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String getColDisplayName(IDataModel model, String colName) {
        MainEntityType type = model.getDataEntityType();
        DynamicProperty pro = type.getProperty(colName);
        // A column missing from the entity type yields the text "null" in the tip.
        return pro == null ? "null" : pro.getDisplayName().getLocaleValue();
    }

    /**
     * 构建报表转换后的查询集合 <br/>
     * 例如：col_ref_propid -> col.propid
     */
    private static Map<String, String> buildTransHeadFiltersMap(ReportDataCtx ctx) {
        ReportConf reportConf = ctx.getReportConf();
        List<BigTableColConf> bigTableColConf = reportConf.getBigTableColConf();
        Map<String, String> resultMap = new HashMap<>(bigTableColConf.size());
        for (BigTableColConf colConf : bigTableColConf) {
            String key = colConf.getCol();
            String val = key;
            String showProp = colConf.getShowProp();
            // Only LongType (base-data) columns map to their display property, e.g. column
            // "customer" with showProp "2" maps to "customer.number" and with "3" to
            // "customer.name,number". Other columns map to themselves.
            if (colConf.getDataType() == DataType.LongType) {
                val = String.join(".", key, getDisplayProp(showProp));
            }
            //基础资料列映射到其显示属性
            resultMap.put(key, val);
            //附加属性：col_ref_propid -> col.propid
            List<String> showRefProps = colConf.getShowRefProps();
            if (showRefProps != null && !showRefProps.isEmpty()) {
                // Each extra property adds an entry, e.g. "customer_ref_group" ->
                // "customer.group".
                showRefProps.stream().forEach(c -> resultMap.put(String.join("_ref_", key, c),
                        String.join(".", key, c)));
            }
        }
        return resultMap;
    }

    /**
     * 显示属性：1:名称 2:编码 3:名称,编码 4:编码,名称
     */
    public static String getDisplayProp(String type) {
        // A null code is treated as "1". Unknown codes also fall through to "name".
        type = type == null ? "1" : type;
        switch (type) {
            case "1":
                return "name";
            case "2":
                return "number";
            case "3":
                return "name,number";
            case "4":
                return "number,name";
        }
        return "name";
    }

}
