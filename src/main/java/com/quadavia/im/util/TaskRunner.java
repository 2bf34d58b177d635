package com.quadavia.im.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quadavia.im.util.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a task off the main thread for a target (usually the calling Activity), and lets the task
 * come back to the main thread with that target:
 * <pre>
 * TaskRunner.runAsync(this, e -&gt; log(e), task -&gt; {
 *     Data data = load();                          // background thread
 *     task.uiThread(activity -&gt; show(data));      // main thread
 * });
 * </pre>
 * The target is held weakly. A main-thread step is skipped when the target is gone, or is an
 * Activity that is finishing or destroyed. Anything the task throws goes to the error handler,
 * which always runs on the main thread.
 */
public class TaskRunner {

    public interface ErrorHandler {
        void onError(Throwable e);
    }

    public interface Task<T> {
        void run(AsyncContext<T> context) throws Exception;
    }

    public interface UiTask<T> {
        void run(T target);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskRunner-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * What a running task holds: the way back to the main thread with its target.
     */
    public static class AsyncContext<T> {
        private final WeakReference<T> targetRef;

        AsyncContext(T target) {
            this.targetRef = new WeakReference<>(target);
        }

        /**
         * Runs the step on the main thread with the target: at once when already there, else
         * posted. False when the target is already gone, so the step will not run.
         */
        public boolean uiThread(UiTask<T> task) {
            return postToUi(targetRef, task);
        }

        public boolean runOnUi(UiTask<T> task) {
            return uiThread(task);
        }

        public boolean runOnUiThread(UiTask<T> task) {
            return uiThread(task);
        }
    }

    public static <T> void runAsync(T target, ErrorHandler onError, Task<T> task) {
        final AsyncContext<T> context = new AsyncContext<>(target);
        EXECUTOR.execute(() -> {
            try {
                task.run(context);
            } catch (Throwable e) {
                MAIN.post(() -> {
                    if (onError != null) {
                        onError.onError(e);
                    } else {
                        AppLog.error("后台任务失败，", e);
                    }
                });
            }
        });
    }

    public static <T> void executeAsync(T target, ErrorHandler onError, Task<T> task) {
        runAsync(target, onError, task);
    }

    public static <T> void runInBackground(T target, ErrorHandler onError, Task<T> task) {
        runAsync(target, onError, task);
    }

    /**
     * Runs the step on the main thread with the target, under the same rules as
     * {@link AsyncContext#uiThread}.
     */
    public static <T> boolean runOnUi(T target, UiTask<T> task) {
        return postToUi(new WeakReference<>(target), task);
    }

    private static <T> boolean postToUi(WeakReference<T> targetRef, UiTask<T> task) {
        if (!isAlive(targetRef.get())) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run(targetRef.get());
        } else {
            MAIN.post(() -> {
                T target = targetRef.get();
                if (isAlive(target)) {
                    task.run(target);
                }
            });
        }
        return true;
    }

    private static boolean isAlive(Object target) {
        if (target == null) {
            return false;
        }
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
