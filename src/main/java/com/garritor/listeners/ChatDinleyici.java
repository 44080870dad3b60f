/*
 * Runs each chat message through the protection manager and turns hits into cancellations,
 * rewrites or warnings. Exempt players skip every check, and a muted player's message is cancelled
 * with the remaining time shown. Otherwise the flood, spam and repeat checks run in that order,
 * and the first hit goes through one shared violation path that asks the manager for a warning
 * count or a mute and records it with the logger. Messages that pass are lowercased when caps
 * trigger and then repaired or blocked for stretched letters.
 */
package com.garritor.listeners;

import com.garritor.GarriTor;
import com.garritor.managers.KorumaManager;
import com.garritor.utils.LuckPermsYardimcisi;
import com.garritor.utils.MesajYardimcisi;
import com.garritor.utils.ViolationLogger;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatDinleyici implements Listener {

    private final GarriTor      plugin;
    /**
     * The manager is fetched once at construction, so it must already exist on the plugin when the
     * listener is created.
     */
    private final KorumaManager   koruma;
    private final ViolationLogger logger;

    public ChatDinleyici(GarriTor plugin, ViolationLogger logger) {
        this.plugin = plugin;
        this.koruma = plugin.getKorumaManager();
        this.logger = logger;
    }

    /**
     * LOWEST priority lets this run before handlers at higher priorities, and ignoreCancelled
     * skips messages another handler already cancelled. This chat event may fire off the main
     * server thread, so every call made here can run on that thread.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        Player oyuncu = e.getPlayer();
        if (muafMi(oyuncu)) return;

        UUID id = oyuncu.getUniqueId();

        // Mute kontrolu
        long muteKalan = koruma.muteKalanSure(id);
        // A positive remaining time means the player is muted, and zero or a negative value falls
        // through to the checks.
        if (muteKalan > 0) {
            e.setCancelled(true);
            MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.mute",
                "{sure}", MesajYardimcisi.turkceZaman(plugin, muteKalan));
            return;
        }

        String mesaj = e.getMessage();

        // Ihlal kontrolleri
        if (koruma.floodKontrol(id)) {
            ihlalIsle(e, oyuncu, id, mesaj, koruma.getIhlalTuru("flood"));
            return;
        }
        // The spam check returns a number, and only a positive result counts as a hit.
        if (koruma.spamKontrol(id) > 0) {
            ihlalIsle(e, oyuncu, id, mesaj, koruma.getIhlalTuru("spam"));
            return;
        }
        if (koruma.tekrarKontrol(id, mesaj)) {
            ihlalIsle(e, oyuncu, id, mesaj, koruma.getIhlalTuru("tekrar"));
            return;
        }
        if (koruma.capsKontrol(mesaj)) {
            // The lowered text replaces the message but delivery continues, and the player only
            // gets a notice.
            e.setMessage(mesaj.toLowerCase());
            MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.caps");
        }
        // The message is re-read so that the stretched-letter check sees the lowercased text if
        // the caps step rewrote it.
        mesaj = e.getMessage();
        if (koruma.harfUzatmaKontrol(mesaj)) {
            // The config chooses between repairing the message, which still sends, and treating it
            // as a violation, which cancels it.
            if (koruma.isHarfUzatmaDuzelt()) {
                e.setMessage(koruma.harfUzatmaDuzelt(mesaj));
                MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.harf-uzatma-duzeltildi",
                    "{maks-harf}", String.valueOf(koruma.getHarfUzatmaMaks()));
            } else {
                ihlalIsle(e, oyuncu, id, mesaj, koruma.getIhlalTuru("harf-uzatma"));
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Hands the quitting player's UUID to the manager's cleanup.
        koruma.temizle(e.getPlayer().getUniqueId());
    }

    /**
     * A player is exempt through the bypass permission, the exempt-name list, or membership in an
     * exempt LuckPerms group.
     */
    private boolean muafMi(Player oyuncu) {
        if (oyuncu.hasPermission("garritor.bypass")) return true;
        String adKucuk = oyuncu.getName().toLowerCase();
        // The name is lowercased before the lookup, so only lowercase entries in the cache can
        // match.
        if (koruma.getMuafOyuncularCache().contains(adKucuk)) return true;
        Set<String> muafGruplar = koruma.getMuafGruplarCache();
        // An empty group set returns early without consulting LuckPerms, and a missing or inactive
        // helper means the player is not exempt.
        if (muafGruplar.isEmpty()) return false;
        LuckPermsYardimcisi lp = plugin.getLuckPerms();
        return lp != null && lp.isAktif() && lp.grubaMi(oyuncu, muafGruplar);
    }

    private void ihlalIsle(AsyncPlayerChatEvent e, Player oyuncu,
                           UUID id, String mesaj, String tur) {
        e.setCancelled(true);
        // The sign of the result carries the outcome. A negative value is an automatic mute
        // lasting its absolute value, a positive value is the current warning count, and zero is
        // neither.
        long sonuc = koruma.ihlalEkle(id);

        if (sonuc < 0) {
            // Otomatik mute
            long muteSure = -sonuc;
            String sure = MesajYardimcisi.turkceZaman(plugin, muteSure);
            String warnMaks = String.valueOf(koruma.getUyariSayisi());
            // Both {uyari} and {maks} receive the warning limit, because the player has used every
            // warning.
            MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.mute-otomatik",
                "{sure}", sure, "{tur}", tur,
                "{uyari}", warnMaks, "{maks}", warnMaks);
            logger.muteKaydet(oyuncu.getName(), mesaj, tur, muteSure);

        } else if (sonuc > 0) {
            String warn  = String.valueOf(sonuc);
            String maks  = String.valueOf(koruma.getUyariSayisi());
            String muteSure = MesajYardimcisi.turkceZaman(plugin, koruma.getMuteSuresiMs());

            // At or past the limit, the last-warning text also shows the configured mute length.
            // With a limit of 3, a count of 3 uses that text, while 1 or 2 use the plain warning.
            if (sonuc >= koruma.getUyariSayisi()) {
                MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.uyari-son",
                    "{uyari}", warn, "{maks}", maks, "{tur}", tur, "{sure}", muteSure);
            } else {
                MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.uyari",
                    "{uyari}", warn, "{maks}", maks, "{tur}", tur);
            }
            logger.uyariKaydet(oyuncu.getName(), mesaj, tur, (int) sonuc, koruma.getUyariSayisi());

        } else {
            // Ne uyari ne mute — sadece tur mesaji
            fallbackMesaj(oyuncu, tur);
        }
    }

    /**
     * Chooses the message by comparing the type label with the configured labels. Any other type,
     * flood included, gets the spam text with an empty {sure}.
     */
    private void fallbackMesaj(Player oyuncu, String tur) {
        if (tur.equals(koruma.getIhlalTuru("harf-uzatma")))
            MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.harf-uzatma-engellendi",
                "{maks-harf}", String.valueOf(koruma.getHarfUzatmaMaks()));
        else if (tur.equals(koruma.getIhlalTuru("tekrar")))
            MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.tekrar");
        else
            MesajYardimcisi.gonder(plugin, oyuncu, "mesajlar.spam", "{sure}", "");
    }
}
