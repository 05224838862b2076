// Stand-in for the platform (kd.bos): a distributed lock, here an in-process lock per key.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final String key;
    private final String description;
    private final boolean reentrant;

    private DLock(String key, String description, boolean reentrant) {
        this.key = key;
        this.description = description;
        this.reentrant = reentrant;
    }

    public static DLock create(String key) {
        return new DLock(key, null, false);
    }

    public static DLock create(String key, String description) {
        return new DLock(key, description, false);
    }

    public static DLock createReentrant(String key, String description) {
        return new DLock(key, description, true);
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    /** Takes the key's lock within the time; a lock that is not reentrant is refused to a thread that already holds it. */
    public boolean tryLock(long waitMillis) {
        ReentrantLock lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
        if (!reentrant && lock.isHeldByCurrentThread()) {
            return false;
        }
        try {
            return lock.tryLock(waitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock() {
        ReentrantLock lock = LOCKS.get(key);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
