// Stand-in for the Bukkit API, which no registry here serves: only what GarriTor calls (see README).
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /** Online player whose name matches, ignoring case; null when there is none. */
    Player getPlayerExact(String name);

    Collection<? extends Player> getOnlinePlayers();

    /** A command declared in plugin.yml, or null. */
    PluginCommand getPluginCommand(String name);
}
