/*
 * Base for Gson-parsed node replies that exposes whether the JSON status field reports success.
 */
package org.solmetro.karbon.data.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("status")
    private String status;

    public boolean isOk() {
        // A null or empty status counts as failure, and the comparison ignores case, so both "OK"
        // and "ok" pass.
        return !TextUtils.isEmpty(status) && status.equalsIgnoreCase("ok");
    }

    @Override
    public String toString() {
        return "BaseResponse{" + "mStatus='" + status + '\'' + '}';
    }
}
