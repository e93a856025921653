/*
 * Bridges a java.util.Timer to a Handler: each time the timer fires on its own thread, run posts a
 * CapacityTickRunnable for this task, so the tick's work runs on the Handler's thread.
 */
package com.mitavan.smartagentpro.services;

import android.os.Handler;

import java.util.TimerTask;

class HandlerTimerTask extends TimerTask {
    final Handler handler;
    final TestScriptServiceBackground.CapacityTest.CapacityTestTask task;

    HandlerTimerTask(TestScriptServiceBackground.CapacityTest.CapacityTestTask capacityTestTask, Handler handler) {
        this.task = capacityTestTask;
        this.handler = handler;
    }

    public void run() {
        this.handler.post(new CapacityTickRunnable(this));
    }
}
