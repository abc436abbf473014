// Stand-in of Paper's BukkitTask: a task waiting for its tick, run once or every period ticks.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable task;
    long nextTick;
    final long period;
    volatile boolean cancelled;

    public BukkitTask(Runnable task, long nextTick, long period) {
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    // Runs the task when its tick has come; answers whether it is to run again
    public boolean tick(long now) {
        if (cancelled) return false;
        if (now < nextTick) return true;
        task.run();
        nextTick = now + period;
        return period > 0 && !cancelled;
    }
}
