/*
 * Loads a UTF-8 JSON resource shaped as entity name to an array of row objects and saves each
 * entity's rows together in one save call. fill copies each field onto a new object of that
 * entity. An array value is treated as entry rows, each filled recursively into a new row of that
 * collection.
 */
package kd.occ.occba.example;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 按数据文件初始化数据：{ 实体: [ { 字段: 值 } ] }，引用字段填主键，分录填行数组
 */
public class DataSeeder {

    public static void seed(String resource) throws IOException {
        // getResourceAsStream returns null for a missing resource, so in.readAllBytes then throws
        // NullPointerException; try-with-resources closes the stream either way.
        try (InputStream in = DataSeeder.class.getClassLoader().getResourceAsStream(resource)) {
            JSONObject data = JSON.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> entity : data.entrySet()) {
                List<DynamicObject> rows = new ArrayList<>();
                for (Object row : (JSONArray) entity.getValue()) {
                    DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity.getKey());
                    fill(obj, (JSONObject) row);
                    rows.add(obj);
                }
                // Each entity's rows go in one save, so rows that reference another entity depend
                // on that entity being saved before them.
                SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
            }
        }
    }

    private static void fill(DynamicObject obj, JSONObject row) {
        for (Map.Entry<String, Object> field : row.entrySet()) {
            // Each element of an array value is cast to JSONObject, so an array of plain values
            // throws ClassCastException.
            if (field.getValue() instanceof JSONArray) {
                for (Object item : (JSONArray) field.getValue()) {
                    fill(obj.getDynamicObjectCollection(field.getKey()).addNew(), (JSONObject) item);
                }
            } else {
                obj.set(field.getKey(), field.getValue());
            }
        }
    }
}
