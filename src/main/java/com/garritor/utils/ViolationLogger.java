package com.garritor.utils;

import com.garritor.GarriTor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Oyuncu ihlallerini log dosyasına ve (varsa) Discord webhook'una kaydeder.
 *
 * <p>Format ve diğer ayarlar config.yml'deki {@code log.*} bölümünden gelir.
 */
public final class ViolationLogger {

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every call.
     */
    private static final DateTimeFormatter TARIH_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final GarriTor plugin;
    private final DiscordYardimcisi discord;
    private volatile boolean logAktif;
    private volatile String logFormat;
    private File logDosya;
    private PrintWriter writer;

    public ViolationLogger(GarriTor plugin, DiscordYardimcisi discord) {
        this.plugin = plugin;
        this.discord = discord;
        hazirla();
    }

    /** Log ayarlarını config'ten okur ve dosyayı (yeniden) açar. */
    public synchronized void hazirla() {
        // The old writer is closed before reopening, so a reload does not leave the previous file
        // handle open.
        kapatWriter();
        FileConfiguration cfg = plugin.getConfig();
        this.logAktif = cfg.getBoolean("log.aktif", true);
        this.logFormat =
                cfg.getString(
                        "log.format",
                        "[{tarih}] [{seviye}] {oyuncu}: \"{mesaj}\" | Sebep: {tur} | {detay}");

        String dosyaAdi = cfg.getString("log.dosya", "violations.log");
        File klasor = plugin.getDataFolder();
        if (!klasor.exists()) klasor.mkdirs();
        this.logDosya = new File(klasor, dosyaAdi);

        // With logging off, no writer is opened, so yaz becomes a no-op.
        if (!logAktif) return;
        try {
            // Opened in append mode, so earlier lines survive restarts and reloads.
            this.writer =
                    new PrintWriter(new BufferedWriter(new FileWriter(logDosya, true), 4096));
        } catch (IOException e) {
            plugin.getLogger().warning("Log dosyası açılamadı: " + e.getMessage());
            // With a null writer, lines are dropped, but Discord notifications still go out
            // because logAktif stays true.
            this.writer = null;
        }
    }

    /**
     * Otomatik ihlali log + Discord bildirimine kaydeder.
     *
     * @param oyuncuAdi oyuncu adı
     * @param mesaj yakalanan mesaj
     * @param tur ihlal türü adı
     * @param uyariNo bu ihlalin uyarı numarası (1-based)
     * @param uyariMaks maksimum uyarı sayısı
     */
    public void uyariKaydet(
            String oyuncuAdi, String mesaj, String tur, int uyariNo, int uyariMaks) {
        // log.aktif=false also suppresses the Discord notification for this event.
        if (!logAktif) return;
        // For example, warning 2 of 3 gives level "UYARI 2/3" and detail "2/3 uyarı".
        String seviye = "UYARI " + uyariNo + "/" + uyariMaks;
        String detay = uyariNo + "/" + uyariMaks + " uyarı";
        yaz(formatla(oyuncuAdi, mesaj, tur, seviye, detay));
        // The mute length comes from the manager's current setting, not from this call.
        discord.uyariGonder(oyuncuAdi, tur, uyariNo, uyariMaks, plugin.getKorumaManager().getMuteSuresiMs());
    }

    /**
     * Otomatik mute kaydı.
     *
     * @param oyuncuAdi oyuncu adı
     * @param mesaj son ihlal mesajı
     * @param tur ihlal türü
     * @param muteSureMs mute süresi (ms)
     */
    public void muteKaydet(
            String oyuncuAdi, String mesaj, String tur, long muteSureMs) {
        if (!logAktif) return;
        String sure = MesajYardimcisi.turkceZaman(plugin, muteSureMs);
        // The level is fixed to "MUTE"; the detail reads, for example, "10 dk mute".
        yaz(formatla(oyuncuAdi, mesaj, tur, "MUTE", sure + " mute"));
        discord.muteGonder(oyuncuAdi, tur, muteSureMs);
    }

    /**
     * Manuel admin mute kaydı.
     *
     * @param adminAdi yetki veren admin adı
     * @param hedefAdi mute edilen oyuncu adı
     * @param muteSureMs mute süresi (ms)
     */
    public void manuelMuteKaydet(String adminAdi, String hedefAdi, long muteSureMs) {
        if (!logAktif) return;
        // Manual mutes use this fixed layout, not log.format.
        String tarih = LocalDateTime.now().format(TARIH_FORMAT);
        String sure = MesajYardimcisi.turkceZaman(plugin, muteSureMs);
        yaz(
                "["
                        + tarih
                        + "] [MANUEL MUTE] "
                        + hedefAdi
                        + " | Admin: "
                        + adminAdi
                        + " | Süre: "
                        + sure);
        discord.manuelMuteGonder(adminAdi, hedefAdi, muteSureMs);
    }

    /** Writer'ı kapatır. */
    public synchronized void kapat() {
        kapatWriter();
    }

    private String formatla(
            String oyuncu, String mesaj, String tur, String seviye, String detay) {
        // "{mesaj}" is replaced last, so tokens inside a chat message are logged as written.
        return logFormat
                .replace("{tarih}", LocalDateTime.now().format(TARIH_FORMAT))
                .replace("{seviye}", seviye)
                .replace("{oyuncu}", oyuncu)
                .replace("{tur}", tur)
                .replace("{detay}", detay)
                .replace("{mesaj}", mesaj);
    }

    /**
     * Synchronized with hazirla and kapat, so a line is never written to a writer that is being
     * swapped or closed.
     */
    private synchronized void yaz(String satir) {
        if (writer == null) return;
        writer.println(satir);
        // Flushed after every line so the file stays current even if the server stops abruptly.
        writer.flush();
    }

    /**
     * Called only from synchronized methods. Flush and close each get their own try so a failed
     * flush still closes the file.
     */
    private void kapatWriter() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (Exception ignored) {
            }
            try {
                writer.close();
            } catch (Exception ignored) {
            }
            writer = null;
        }
    }
}
