// Stand-in for Paper's org.bukkit.scheduler.BukkitTask: a scheduled repeating task.
package org.bukkit.scheduler;

/**
 * Lacks cancel(); Bukkit's BukkitTask can cancel itself.
 */
public class BukkitTask {
    private final int taskId;
    final Runnable task;
    final long period;
    long nextRun;

    BukkitTask(int taskId, Runnable task, long nextRun, long period) {
        this.taskId = taskId;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }
}
