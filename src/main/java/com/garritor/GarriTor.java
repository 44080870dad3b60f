/*
 * Sets up the chat-protection plugin. On enable it writes the default config if none exists and
 * builds the protection manager, the LuckPerms group helper, the Discord helper and the violation
 * logger. It then registers the chat listener and the garritor command and logs a summary of the
 * settings. Other classes reach this shared state through the static instance and the getters. A
 * reload re-reads the config and refreshes the manager, the Discord helper and the logger in that
 * order, and disabling closes the logger.
 */
package com.garritor;

import com.garritor.commands.GarriTorKomut;
import com.garritor.listeners.ChatDinleyici;
import com.garritor.managers.KorumaManager;
import com.garritor.utils.DiscordYardimcisi;
import com.garritor.utils.LuckPermsYardimcisi;
import com.garritor.utils.MesajYardimcisi;
import com.garritor.utils.ViolationLogger;

import org.bukkit.plugin.java.JavaPlugin;

public class GarriTor extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static GarriTor instance;
    private KorumaManager korumaManager;
    private ViolationLogger violationLogger;
    private LuckPermsYardimcisi luckPermsYardimcisi;
    private DiscordYardimcisi discordYardimcisi;

    @Override
    public void onEnable() {
        instance = this;
        // The default config is written before any helper is built, so the file exists by the time
        // the helpers are created.
        saveDefaultConfig();

        // Order matters: ChatDinleyici reads getKorumaManager() in its constructor, and
        // ViolationLogger takes the Discord helper, so both must exist before the listener and the logger.
        korumaManager = new KorumaManager(this);
        luckPermsYardimcisi = new LuckPermsYardimcisi(this);
        discordYardimcisi = new DiscordYardimcisi(this);
        violationLogger = new ViolationLogger(this, discordYardimcisi);

        getServer().getPluginManager().registerEvents(
            new ChatDinleyici(this, violationLogger), this);

        // The same object serves as both the executor and the tab completer.
        GarriTorKomut komut = new GarriTorKomut(this);
        // getCommand returns null when "garritor" is not declared in plugin.yml, which would
        // make enabling fail here.
        getCommand("garritor").setExecutor(komut);
        getCommand("garritor").setTabCompleter(komut);

        logBaslangic();
    }

    @Override
    public void onDisable() {
        // This is null when onEnable stopped before the logger was created, so disabling after a
        // failed start does not throw here.
        if (violationLogger != null) violationLogger.kapat();
        getLogger().info("GarriTor devre d\u0131\u015f\u0131 b\u0131rak\u0131ld\u0131.");
    }

    public static GarriTor getInstance() { return instance; }
    public KorumaManager          getKorumaManager() { return korumaManager; }
    public ViolationLogger        getViolationLogger() { return violationLogger; }
    public LuckPermsYardimcisi   getLuckPerms() { return luckPermsYardimcisi; }
    public DiscordYardimcisi     getDiscord() { return discordYardimcisi; }

    /**
     * reloadConfig must run first so that the three refresh calls after it run once the new file
     * is loaded.
     */
    public void yenidenYukle() {
        reloadConfig();
        korumaManager.guncelle();
        discordYardimcisi.guncelle();
        violationLogger.hazirla();
        getLogger().info("Konfigurasyon yeniden y\u00fcklendi.");
    }

    /**
     * Builds one status line per feature and shows KAPALI when a feature is off. For example,
     * flood enabled with a count of 5 prints 5 mesaj / followed by the formatted window.
     */
    private void logBaslangic() {
        String spam = korumaManager.isSpamAktif()
            ? MesajYardimcisi.turkceZaman(this, korumaManager.getSpamSuresiMs()) : "KAPALI";
        String flood = korumaManager.isFloodAktif()
            ? korumaManager.getFloodMesajSayisi() + " mesaj / " +
              MesajYardimcisi.turkceZaman(this, korumaManager.getFloodSureMs()) : "KAPALI";
        String harf = korumaManager.isHarfUzatmaAktif()
            ? "max " + korumaManager.getHarfUzatmaMaks() + " tekrar (" +
              (korumaManager.isHarfUzatmaDuzelt() ? "d\u00fczelt" : "engelle") + ")" : "KAPALI";
        String uyari = korumaManager.isUyariAktif()
            ? korumaManager.getUyariSayisi() + " uyar\u0131 \u2192 " +
              MesajYardimcisi.turkceZaman(this, korumaManager.getMuteSuresiMs()) + " mute" : "KAPALI";
        // The Discord status is read straight from the config key with a default of false, not
        // asked of the Discord helper.
        boolean discordAktif = getConfig().getBoolean("discord.aktif", false);

        getLogger().info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        getLogger().info("  GarriTor v" + getDescription().getVersion() + " \u2014 by exampledev");
        getLogger().info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        getLogger().info("  Spam         : " + spam);
        getLogger().info("  Flood        : " + flood);
        getLogger().info("  Caps         : " + (korumaManager.isCapsAktif() ? "AKT\u0130F" : "KAPALI"));
        getLogger().info("  Harf Uzatma  : " + harf);
        getLogger().info("  Uyar\u0131\u2192Mute   : " + uyari);
        getLogger().info("  LuckPerms    : " + (luckPermsYardimcisi.isAktif() ? "AKT\u0130F" : "KAPALI"));
        getLogger().info("  Discord      : " + (discordAktif ? "AKT\u0130F" : "KAPALI"));
        getLogger().info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }
}
