/*
 * Seeds data from data.json and sets user 1 and org 1 in the request context. It then runs the
 * examples named on the command line in order, or all five in registration order when none are
 * given.
 */
package kd.occ.occba.example;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * 示例程序：做平台的那一部分——初始化数据、设置当前用户，再按命令行所列（缺省为全部）逐个运行各业务入口
 */
public class Main {

    public static void main(String[] args) throws Exception {
        DataSeeder.seed("data.json");
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(1L);
        // LinkedHashMap keeps insertion order, so the default run goes pool, incentive, forms,
        // operations, report, and later examples see data left by earlier ones.
        Map<String, Runnable> starts = new LinkedHashMap<>();
        starts.put("pool", PoolServiceExample::run);
        starts.put("incentive", IncentiveServiceExample::run);
        starts.put("forms", FormsExample::run);
        starts.put("operations", OperationsExample::run);
        starts.put("report", ReportExample::run);
        if (args.length == 0) {
            args = starts.keySet().toArray(new String[0]);
        }
        for (String start : args) {
            System.out.println("==== " + start + " ====");
            starts.get(start).run();
        }
    }
}
