/*
 * Builds a new mutable list on each call with eleven money-income field keys. One key,
 * "entryentity.settlechannel", is an entry-level field written as a dotted path. Callers may
 * change the returned list without affecting other callers.
 */
package kd.occ.occba.common.util;

import java.util.ArrayList;
import java.util.List;

public class MoneyIncomeUtil {

    public static List<String> getMoneyIncomeFieldKeyList() {
        List<String> fieldKeyList = new ArrayList<>(30);
        fieldKeyList.add("moneyaccountid");
        fieldKeyList.add("moneytypeid");
        fieldKeyList.add("billno");
        fieldKeyList.add("paychannelid");
        fieldKeyList.add("paycustomerid");
        fieldKeyList.add("currencyid");
        fieldKeyList.add("settleorgid");
        fieldKeyList.add("recamount");
        fieldKeyList.add("pooltype");
        fieldKeyList.add("receivechannel");
        fieldKeyList.add("entryentity.settlechannel");
        return fieldKeyList;
    }
}
