// Stand-in for the product's base module (kd.occ.ocbase): the result of a service call.
package kd.occ.ocbase.common.entity;

import java.io.Serializable;

import com.alibaba.fastjson.JSON;

public class ServiceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private int code;
    private String billNo;
    private long billId;
    private String errorMsg;
    private Object data;

    /** The result as JSON text: its fields, and the data's getters as a nested object. */
    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
