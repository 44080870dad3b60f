// Stand-in for the Bukkit API, which no registry here serves: only what GarriTor calls (see README).
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /** Set once by the host before the plug-in is enabled. */
    public static void setServer(Server s) { server = s; }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
