package com.fennovel.app.entitys;

/**
 * The server's response envelope {"code":0,"msg":"...","data":...}, parsed with Gson using the
 * Type that ServiceApi holds for each API name. code 0 means success.
 */
public class PackageModel<T> {
    public int code;
    public String msg;
    /**
     * Cast it to the Type that ServiceApi gave for the API. Null when the reply carries no data.
     */
    public T data;
    /** True when the reply carries no data record. */
    public boolean isNullRecord;

    public T getData() {
        return data;
    }
}
