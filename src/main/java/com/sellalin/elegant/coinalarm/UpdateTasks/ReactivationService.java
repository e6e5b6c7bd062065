/*
 * Queues intents under the fixed JOB_ID 1 through a static enqueueWork; onHandleWork takes no
 * action on the work it receives.
 */
package com.sellalin.elegant.coinalarm.UpdateTasks;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class ReactivationService extends JobIntentService {
    private static final String TAG = "ReactivationService";



    public static final int JOB_ID = 1;  // must be unique in app



    @Override
    protected void onHandleWork(Intent intent) {
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ReactivationService.class, JOB_ID, work);
    }
}
