/*
 * A runnable given to a TaskScheduler that, when run, checks it is on the uploader's worker
 * thread, logs, then starts the worker's upload.
 */
package unnamed;

public final class DelayedUploadTask extends BaseRunnable {
    public final UploadManager uploader;

    public DelayedUploadTask(UploadManager uploadManagerInstance, TaskScheduler taskScheduler) {
        super(taskScheduler);
        this.uploader = uploadManagerInstance;
    }

    @Override
    public final void startUpload() {
        uploader.checkOnWorkerThread();
        uploader.service.getLogger().verbose().log("Starting upload from DelayedRunnable");
        uploader.worker.upload();
    }
}
