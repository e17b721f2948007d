/*
 * A singleton runs delayed tasks keyed by id, and each task has a countdown. One scheduler thread
 * ticks every 200 ms. Each tick reduces every pending countdown and, once a countdown is at or
 * below zero, removes the task and submits it to a fixed pool, going through the current
 * activity's UI thread when runOnUi is set. Adding with an id that is already pending either keeps
 * the old timing or restarts it, depending on the add method. When the map empties, a placeholder
 * under Integer.MAX_VALUE counts down about 10 s and then shuts both executors down; the next add
 * starts them again.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PbFrequencyControlUtils {
    private final int defaultTaskDuration = 10000;

    public static class MyTask {
        /**
         * Lowered by INTERVAL each tick; the task fires on the first tick that sees it at or below
         * zero. Example: 500 is seen as 500, 300, 100, then -100 and fires on that fourth tick. A
         * start of 0 fires on the first tick.
         */
        int remainingMs;
        public int taskId;
        public Runnable task;
        boolean runOnUi = true;
        /**
         * Fragment the task belongs to; removeTasksOwnedBy matches it by identity.
         */
        Object owner = null;

        public MyTask(int taskId, Runnable task, int remainingMs) {
            this.taskId = taskId;
            this.task = task;
            this.remainingMs = remainingMs;
        }

        public MyTask(int taskId, Runnable task, int remainingMs, boolean runOnUi) {
            this.taskId = taskId;
            this.task = task;
            this.remainingMs = remainingMs;
            this.runOnUi = runOnUi;
        }
    }

    /**
     * Size of the pool that runs fired tasks: available processors plus one.
     */
    public final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;//当前系统可用处理器的个数再加上一个
    public static final int INTERVAL = 200;
    private ConcurrentHashMap<Integer, MyTask> tasks = new ConcurrentHashMap();
    private ScheduledExecutorService scheduler;
    private static final PbFrequencyControlUtils instance = new PbFrequencyControlUtils();
    private ExecutorService executor;

    private PbFrequencyControlUtils() {

    }

    public static PbFrequencyControlUtils getInstance() {

        return instance;
    }

    /**
     * Throttle: if a task with this id is pending, it keeps its countdown, owner and runOnUi, and
     * only its Runnable is swapped for the new one. Example: add id 7 with 1000 ms, then add id 7
     * again 600 ms later; it fires about 400 ms after that and runs the second Runnable.
     */
    public synchronized void addTaskAtIntervals(MyTask tk) {
        MyTask originalTask = tasks.put(tk.taskId, tk);
        if (originalTask != null) {
            originalTask.task = tk.task;
            tasks.put(originalTask.taskId, originalTask);
        }
        ensureSchedulerRunning();
    }

    /**
     * Debounce: the new task overwrites any pending one with the same id, so the countdown
     * restarts from the new remainingMs.
     */
    public synchronized void addTaskAndReplaceLastOne(MyTask task) {
        tasks.put(task.taskId, task);
        ensureSchedulerRunning();
    }

    /**
     * owner must be non-null, since getOwnerOfListenerObj is called on it first. The listener is
     * installed only when this controller is not already the fragment's listener owner, so
     * repeated calls don't reinstall it.
     */
    public void addSingleTaskInSpecificIntervalWithFragmentLifecycle(MyTask task, PbBaseFragment owner) {
        task.owner = owner;
        if (this != owner.getOwnerOfListenerObj()) {
            if (owner != null) {
                owner.setLifeChangedListenner(new PbInterfaceFragmentLifeChanged() {
                    @Override
                    public void onFragmentResumeChanged(boolean isResumed) {
                        PbFrequencyControlUtils.this.handleFragmentResume(owner, isResumed);
                    }
                }, this);
            }
        }
        addTaskAtIntervals(task);
    }

    void handleFragmentResume(PbBaseFragment owner, boolean isResumed) {
        // Only the change to not-resumed acts; resuming again does not restore the removed tasks.
        if (!isResumed) {
            removeTasksOwnedBy(owner);
        }
    }

    /**
     * Every add path calls this, so a controller that shut itself down when idle starts ticking
     * again with no initial delay. If scheduling fails, a new scheduler is made and tried once
     * more.
     */
    private void ensureSchedulerRunning() {
        if (scheduler == null || scheduler.isShutdown() || scheduler.isTerminated()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            try {
                scheduler.scheduleAtFixedRate(createTickRunnable(), 0, INTERVAL, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleAtFixedRate(createTickRunnable(), 0, INTERVAL, TimeUnit.MILLISECONDS);
            }
        }
    }

    private Runnable createTickRunnable() {
        // Catching here keeps the ticks going, because scheduleAtFixedRate cancels all later runs
        // once a run throws.
        return () -> {
            try {
                runTick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    private void removeTasksOwnedBy(Object owner) {
        // The ConcurrentHashMap iterator allows removal while the tick thread is also iterating.
        Iterator<Map.Entry<Integer, MyTask>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, MyTask> entry = iterator.next();
            MyTask mt = entry.getValue();
            if (mt == null || mt.owner == null || mt.owner != owner) {
                continue;
            }
            iterator.remove();
        }
    }

    private void runTick() {

        // 有其他任务时移除占位的终止任务
        if (tasks.size() > 1 && tasks.containsKey(Integer.MAX_VALUE)) {
            tasks.remove(Integer.MAX_VALUE);
        }
        // The executor is recreated here rather than in ensureSchedulerRunning, because the
        // shutdown branch below stops it together with the scheduler.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newFixedThreadPool(CORE_POOL_SIZE);
        }
        Iterator<Map.Entry<Integer, MyTask>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, MyTask> entry = iterator.next();
            MyTask mt = entry.getValue();
            if (mt.remainingMs <= 0) {
                // Removing the entry before running it makes each added entry fire only once.
                iterator.remove();

                if (mt.taskId == Integer.MAX_VALUE) {
                    // This lock is the same one the synchronized add methods hold. If a task was
                    // added meanwhile, the placeholder just disappears and ticking continues;
                    // otherwise both executors stop.
                    synchronized (this) {
                        if (!tasks.isEmpty()) {
                            continue;
                        } else {
                            scheduler.shutdown();
                            executor.shutdown();
                            tasks.clear();
                            PbLog.d("频率控制类终止====");
                            return;
                        }
                    }
                }
                if (mt.task != null) {
                    if (mt.runOnUi) {
                        // UI tasks are posted through the pool to the top activity's UI thread;
                        // with no current activity, the Runnable runs on a pool thread instead.
                        Activity activity = PbActivityStack.getInstance().currentActivity();
                        if (activity != null) {
                            executor.submit(() -> {
                                activity.runOnUiThread(mt.task);
                            });
                            continue;
                        }

                        executor.submit(mt.task);
                    } else {
                        executor.submit(mt.task);
                    }
                }

            } else {
                mt.remainingMs -= INTERVAL;
            }
        }
        // When idle, the placeholder is seeded with defaultTaskDuration (10000 ms, 50 decrements),
        // so the threads stop after about 10 s without new work.
        if (tasks.size() == 0) {
            tasks.put(Integer.MAX_VALUE, new MyTask(Integer.MAX_VALUE, null, defaultTaskDuration));
        }
    }
}
