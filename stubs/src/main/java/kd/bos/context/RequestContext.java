// Stand-in for the platform (kd.bos): the signed-in user of the current request; the example and tests set it.
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext();

    private long currUserId;
    private long orgId;

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
