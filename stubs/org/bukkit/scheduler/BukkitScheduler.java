// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: repeating tasks, run as the stand-in Server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, BukkitTask> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int nextId = 1;

    /**
     * The plugin argument is ignored; Bukkit refuses to schedule for a disabled plugin.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(nextId++, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.put(scheduled.getTaskId(), scheduled);
        return scheduled;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks.values())) {
            if (tasks.containsKey(task.getTaskId()) && task.nextRun <= currentTick) {
                task.nextRun += task.period;
                task.task.run();
            }
        }
    }
}
