/*
 * Drives the shared PbFrequencyControlUtils singleton against a real resumed fragment hosted by
 * Robolectric. Every task run is recorded in one list, and PbAppDriver pumps the app's looper
 * until the expected runs appear or a timeout passes. The three phases share that list and the one
 * singleton, so each later assertion also counts the earlier runs: one run, then two, then still
 * two.
 */
package com.galrero.pbmobile.utils;

import android.support.v4.app.FragmentActivity;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.PbBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * S13 rules of the keyed debounce the trade tabs use: a repeated task id within its delay runs once, with
 * the latest work and without restarting the delay; a replacing add restarts it; a fragment's pending tasks
 * are dropped when it stops being resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class PbFrequencyControlUtilsTest {

    /**
     * Public static, with its implicit no-argument constructor, as a Fragment subclass must be so
     * the framework can re-create it.
     */
    public static class Page extends PbBaseFragment {
    }

    @Test
    public void repeatedTaskRunsOnceAndPausedFragmentDropsItsTasks() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Page page = new Page();
        // setup() has already taken the host to resumed, and commitNow attaches the page at once,
        // so the page is resumed before any task is added; the later host.pause() then really
        // takes it out of that state.
        host.get().getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        PbFrequencyControlUtils utils = PbFrequencyControlUtils.getInstance();
        // A thread-safe list, because runs may be appended from whatever thread executes the tasks
        // while the test reads the list.
        List<String> ran = new CopyOnWriteArrayList<>();

        long start = System.currentTimeMillis();
        utils.addSingleTaskInSpecificIntervalWithFragmentLifecycle(
                new PbFrequencyControlUtils.MyTask(7, () -> ran.add("first"), 1000, false), page);
        utils.addSingleTaskInSpecificIntervalWithFragmentLifecycle(
                new PbFrequencyControlUtils.MyTask(7, () -> ran.add("latest"), 1000, false), page);
        assertTrue(PbAppDriver.pump(() -> !ran.isEmpty(), 5000));
        // The time from the first add to the first run, kept to size the final wait.
        long firstRun = System.currentTimeMillis() - start;
        // Keeps pumping for another 600 ms, so that a second run of id 7, had one been scheduled,
        // would break the size check.
        PbAppDriver.pump(600);
        assertEquals(1, ran.size());
        assertEquals("latest", ran.get(0));

        // replacing: the delay starts again from the new task
        utils.addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(8, () -> ran.add("a"), 600, false));
        // Only 300 of the 600 ms have passed, so "a" is still pending when "b" replaces it.
        PbAppDriver.pump(300);
        utils.addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(8, () -> ran.add("b"), 600, false));
        assertTrue(PbAppDriver.pump(() -> ran.size() == 2, 5000));
        assertEquals("b", ran.get(1));

        // the page pauses before its task is due: the task never runs
        utils.addSingleTaskInSpecificIntervalWithFragmentLifecycle(
                new PbFrequencyControlUtils.MyTask(9, () -> ran.add("paused"), 600, false), page);
        host.pause();
        // Waits at least 1.5 s and at least twice the delay seen earlier. With firstRun = 1100 it
        // pumps 2200 ms, well past the 600 ms the paused task would have needed.
        PbAppDriver.pump(Math.max(1500, 2 * firstRun));
        assertEquals(2, ran.size());
    }
}
