package com.ralvalor.drs.ppc.bean;

/**
 * One page of a SOD catalog sync reply, the "data" node of the ResDataBean that
 * /ppc/syncApps, /ppc/syncAppResource and /ppc/resource/syncAll return. data holds the changed
 * records (SodApp, SodAppRes or SodRes); SyncSodServiceImpl keeps asking for the next page while
 * a page comes back full.
 */
public class SodSynResult<T> {

    private String message;

    private T data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
