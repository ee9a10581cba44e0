package com.fennovel.app.entitys;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's EventBus 2 event. Server replies carry flag (C.message success or failure flag of the
 * API name), caller ("SimpleClassName.method" of the code that sent the request), json (the reply
 * text, or the error text for a failure) and cls (the PackageModel type from ServiceApi).
 * getData() and getCode() parse json with cls once, on first use; json itself stays plain JSON.
 */
public class EventBusModel<T> {
    /**
     * flag and caller start empty rather than null, so equals comparisons need no null check.
     */
    public String flag = "";
    public String caller = "";
    public int type;
    public String msg;
    public T data;
    public String json;
    public Type cls;
    public String tag;
    public Object event;

    /**
     * Filled on the first getData call. Later changes to json or cls are not seen.
     */
    private PackageModel mPackageModel;

    public EventBusModel() {
    }

    public EventBusModel(int type) {
        this.type = type;
    }

    public EventBusModel(String flag) {
        this.flag = flag;
    }

    public EventBusModel(String tag, Object event) {
        this.tag = tag;
        this.event = event;
    }

    /**
     * The reply parsed as PackageModel. When json is no envelope (a failure's error text), the
     * model has code -1 and the text as msg. A reply without data counts as a null record.
     * Receivers assign it to the PackageModel of the type they expect.
     */
    public PackageModel getData() {
        if (mPackageModel == null) {
            Gson gson = new Gson();
            try {
                // Without cls the data has no set type, only the general PackageModel shape.
                mPackageModel = gson.fromJson(json, cls != null ? cls : PackageModel.class);
            } catch (Exception e) {
                try {
                    // The data did not match the expected type: keep code and msg.
                    mPackageModel = gson.fromJson(json, PackageModel.class);
                } catch (Exception e2) {
                    mPackageModel = null;
                }
            }
            // Gson gives null for null or empty json. Such a reply then falls back to code -1 as
            // well.
            if (mPackageModel == null) {
                mPackageModel = new PackageModel();
                mPackageModel.code = -1;
                mPackageModel.msg = json == null ? "" : json;
            }
            if (mPackageModel.data == null) {
                // Marks a reply whose data is missing or JSON null.
                mPackageModel.isNullRecord = true;
            }
        }
        return mPackageModel;
    }

    public int getCode() {
        return getData().code;
    }
}
