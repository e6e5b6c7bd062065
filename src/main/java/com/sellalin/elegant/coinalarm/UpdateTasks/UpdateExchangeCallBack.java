/*
 * Two callbacks, one for refreshing coin details and one for showing a loading wheel.
 */
package com.sellalin.elegant.coinalarm.UpdateTasks;

public interface UpdateExchangeCallBack {
    void updateCoinDetails();
    void showLoadingWheel();
}
