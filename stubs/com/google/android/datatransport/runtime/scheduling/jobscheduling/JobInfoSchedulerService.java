// Stand-in for datatransport's JobInfoSchedulerService: a started job is finished on the main thread.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;
import app.tasks.TaskDispatcher;

public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return new Handler(Looper.getMainLooper()).post(new TaskDispatcher(this, params, 1));
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returns false here, so a stopped job is not rescheduled; the datatransport service
        // returns true.
        return false;
    }
}
