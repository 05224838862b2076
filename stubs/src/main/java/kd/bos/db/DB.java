// Stand-in for the platform (kd.bos): database id generation.
package kd.bos.db;

import kd.bos.orm.MemoryStore;

public class DB {

    public static long genLongId(String tableName) {
        return MemoryStore.newId();
    }
}
