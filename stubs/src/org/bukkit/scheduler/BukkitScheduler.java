// Stand-in for the Bukkit API, which no registry here serves: only what GarriTor calls (see README).
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** Runs the task on another thread. */
    public void runTaskAsynchronously(Plugin plugin, Runnable task) { pool.execute(task); }

    /** Called by the host at shutdown: waits up to 15 s for tasks that are still running. */
    public void shutdown() throws InterruptedException {
        pool.shutdown();
        pool.awaitTermination(15, TimeUnit.SECONDS);
    }
}
