/*
 * Reads six capability flags, generic, image, network, storage, intelliDrive and time, from the
 * param object; it only parses and writes no JSON of its own, and each flag has one getter in
 * declaration order.
 */
package com.calverel.library.model.param;

import org.json.JSONObject;

public class FunctionSupportParam extends BaseBO {
    private boolean generic;
    private boolean image;
    private boolean network;
    private boolean storage;
    private boolean intelliDrive;
    private boolean time;

    public boolean getInstance() {
        return generic;
    }

    public boolean getMsgCounter() {
        return image;
    }

    public boolean getResultCode() {
        return network;
    }

    public boolean isTokenValid() {
        return storage;
    }

    public boolean isConnecting() {
        return intelliDrive;
    }

    public boolean isRtspConnected() {
        return time;
    }

    @Override
    public void resolve(JSONObject object) {
        final JSONObject param = resolveParamObject(object);
        // A null param leaves every flag as it was, false on a new instance.
        if (param != null) {
            // Only 1 counts as true: an absent key falls to the explicit default 0, and any other
            // number such as 2 also gives false.
            generic = param.optInt("generic", 0) == 1;
            image = param.optInt("image", 0) == 1;
            network = param.optInt("network", 0) == 1;
            storage = param.optInt("storage", 0) == 1;
            intelliDrive = param.optInt("intelliDrive", 0) == 1;
            time = param.optInt("time", 0) == 1;
        }
    }
}
