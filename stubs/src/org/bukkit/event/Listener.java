// Stand-in for the Bukkit API, which no registry here serves: only what GarriTor calls (see README).
package org.bukkit.event;

/** Marks a class whose @EventHandler methods are registered with the plugin manager. */
public interface Listener {}
