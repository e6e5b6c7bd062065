/*
 * Carries one flag saying whether the push token should be refreshed. The key
 * "needToRefreshPushToken" fills the is-prefixed field, which stays false when the key is missing.
 */
package com.sellalin.elegant.coinalarm.api.models;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class LaunchAppDto {
    @SerializedName("needToRefreshPushToken")
    boolean isNeedToRefreshPushToken;

    public boolean isNeedToRefreshPushToken() {
        return isNeedToRefreshPushToken;
    }

    public void setNeedToRefreshPushToken(boolean needToRefreshPushToken) {
        isNeedToRefreshPushToken = needToRefreshPushToken;
    }
}
