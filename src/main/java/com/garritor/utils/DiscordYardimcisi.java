/*
 * Sends violation and mute notices to a Discord webhook as a single embed. The constructor calls
 * guncelle so the volatile settings are loaded before any send, and a later guncelle call re-reads
 * them. The three public senders each pick a template, fill its placeholders and pass the text and
 * a color to gonderiAsync. gonderiAsync builds the JSON on the calling thread and posts it from a
 * Bukkit async task. Every send failure is only logged.
 */
package com.garritor.utils;

import com.garritor.GarriTor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Discord Webhook üzerinden ihlal bildirimleri gönderir.
 *
 * <p>Webhook çağrıları ana thread'i bloke etmemek için async görevlerle gider.
 * Gönderim hataları yalnızca loglanır — Discord'a ulaşılamasa bile plugin çalışmaya devam eder.
 */
public final class DiscordYardimcisi {

    private final GarriTor plugin;
    /**
     * Acts as the master switch. It is false when config disables Discord, when the URL is empty
     * or not https, or when the URL fails URI parsing.
     */
    private volatile boolean aktif;
    private volatile String webhookUrl;
    private volatile String baslik;
    private volatile String altBaslik;
    private volatile String uyariMesaji;
    private volatile String uyariSonMesaji;
    private volatile String muteMesaji;
    private volatile String manuelMuteMesaji;
    private volatile int uyariRengi;
    private volatile int muteRengi;

    public DiscordYardimcisi(GarriTor plugin) {
        this.plugin = plugin;
        guncelle();
    }

    /** Discord ayarlarını config'ten (yeniden) okur. */
    public void guncelle() {
        FileConfiguration cfg = plugin.getConfig();
        this.aktif = cfg.getBoolean("discord.aktif", false);
        // Returning here leaves the remaining fields as they were. That is harmless because every
        // sender checks aktif first.
        if (!aktif) return;

        String url = cfg.getString("discord.webhook-url", "").trim();
        // Only https URLs are accepted. An empty URL disables notices without a warning, while a
        // non-empty bad one is logged.
        if (url.isEmpty() || !url.startsWith("https://")) {
            if (!url.isEmpty()) {
                plugin.getLogger()
                        .warning("discord.webhook-url geçersiz görünüyor — bildirimler devre dışı.");
            }
            this.aktif = false;
            this.webhookUrl = "";
            return;
        }
        try {
            // The URI object is built only to check the syntax and is then discarded; the trimmed
            // string is what gets stored.
            new URI(url);
        } catch (URISyntaxException e) {
            plugin.getLogger().warning("discord.webhook-url parse hatası: " + e.getMessage());
            this.aktif = false;
            this.webhookUrl = "";
            return;
        }

        this.webhookUrl = url;
        this.baslik = cfg.getString("discord.baslik", "GarriTor");
        this.altBaslik = cfg.getString("discord.alt-baslik", "by ornekyazar");
        this.uyariMesaji = cfg.getString("discord.uyari-mesaji", "");
        this.uyariSonMesaji = cfg.getString("discord.uyari-son-mesaji", "");
        this.muteMesaji = cfg.getString("discord.mute-mesaji", "");
        this.manuelMuteMesaji = cfg.getString("discord.manuel-mute-mesaji", "");
        // Colors are plain RGB ints written straight into the embed's color field. For example,
        // 0xFFFF00 is sent as 16776960.
        this.uyariRengi = cfg.getInt("discord.uyari-rengi", 0xFFFF00);
        this.muteRengi = cfg.getInt("discord.mute-rengi", 0xFF0000);
    }

    /**
     * Otomatik ihlal sonrası uyarı bildirimi gönderir.
     *
     * @param oyuncu  oyuncu adı
     * @param tur     ihlal türü adı
     * @param uyariNo mevcut uyarı numarası (1-based)
     * @param uyariMaks maksimum uyarı sayısı
     * @param muteSureMs mute süresi milisaniye cinsinden
     */
    public void uyariGonder(
            String oyuncu, String tur, int uyariNo, int uyariMaks, long muteSureMs) {
        if (!aktif) return;
        // The final-warning template is chosen once the count reaches the maximum. For example, 3
        // of 3 uses uyariSonMesaji, while 2 of 3 uses uyariMesaji.
        boolean sonUyari = uyariNo >= uyariMaks;
        String sablon = sonUyari ? uyariSonMesaji : uyariMesaji;
        // An empty template turns this kind of notice off without any network call.
        if (sablon == null || sablon.isEmpty()) return;

        // Placeholders are replaced in this order. {sure} is formatted through MesajYardimcisi
        // using the current time-unit config.
        String mesaj =
                sablon.replace("{oyuncu}", oyuncu)
                        .replace("{uyari}", String.valueOf(uyariNo))
                        .replace("{maks}", String.valueOf(uyariMaks))
                        .replace("{tur}", tur)
                        .replace("{sure}", MesajYardimcisi.turkceZaman(plugin, muteSureMs));
        gonderiAsync(mesaj, uyariRengi);
    }

    /** Otomatik mute bildirimi gönderir. */
    public void muteGonder(String oyuncu, String tur, long muteSureMs) {
        if (!aktif) return;
        if (muteMesaji == null || muteMesaji.isEmpty()) return;

        String mesaj =
                muteMesaji.replace("{oyuncu}", oyuncu)
                        .replace("{tur}", tur)
                        .replace("{sure}", MesajYardimcisi.turkceZaman(plugin, muteSureMs));
        gonderiAsync(mesaj, muteRengi);
    }

    /** Manuel admin mute bildirimi gönderir. */
    public void manuelMuteGonder(String admin, String oyuncu, long muteSureMs) {
        if (!aktif) return;
        if (manuelMuteMesaji == null || manuelMuteMesaji.isEmpty()) return;

        String mesaj =
                manuelMuteMesaji.replace("{oyuncu}", oyuncu)
                        .replace("{admin}", admin)
                        .replace("{sure}", MesajYardimcisi.turkceZaman(plugin, muteSureMs));
        gonderiAsync(mesaj, muteRengi);
    }

    private void gonderiAsync(String mesajIcerigi, int renk) {
        // Volatile alanların anlık kopyası async görevde kullanılır.
        final String url = webhookUrl;
        final String baslikStr = baslik;
        final String altBaslikStr = altBaslik;
        // This guards the snapshot taken above in case the URL was cleared between the aktif check
        // and now.
        if (url == null || url.isEmpty()) return;
        // Only title, description and footer text go through json() for escaping. The color is an
        // int, so it is concatenated unquoted.
        final String json =
                "{\"embeds\":[{\"title\":"
                        + json(baslikStr)
                        + ",\"description\":"
                        + json(mesajIcerigi)
                        + ",\"color\":"
                        + renk
                        + ",\"footer\":{\"text\":"
                        + json(altBaslikStr)
                        + "}}]}";

        // The POST runs off the main server thread. The lambda captures only the final snapshots,
        // so a concurrent guncelle cannot change a request already queued.
        plugin.getServer()
                .getScheduler()
                .runTaskAsynchronously(
                        plugin,
                        () -> {
                            HttpURLConnection con = null;
                            try {
                                URL urlObj = URI.create(url).toURL();
                                con = (HttpURLConnection) urlObj.openConnection();
                                con.setRequestMethod("POST");
                                con.setRequestProperty("Content-Type", "application/json");
                                con.setRequestProperty("User-Agent", "GarriTor/1.0");
                                con.setDoOutput(true);
                                // The connect and read timeouts are each 5 seconds. A dead webhook
                                // therefore holds an async worker for a bounded time rather than
                                // indefinitely.
                                con.setConnectTimeout(5000);
                                con.setReadTimeout(5000);

                                byte[] data = json.getBytes(StandardCharsets.UTF_8);
                                // The length is the UTF-8 byte count, not the character count. For
                                // example, a Turkish "ş" counts as 2 bytes, so using
                                // String.length() would mismatch the body.
                                con.setFixedLengthStreamingMode(data.length);
                                try (OutputStream os = con.getOutputStream()) {
                                    os.write(data);
                                }

                                // Reading the response code completes the exchange. Any status
                                // outside 200–299, including rate-limit or not-found replies, is
                                // only logged.
                                int kod = con.getResponseCode();
                                if (kod < 200 || kod >= 300) {
                                    plugin.getLogger()
                                            .warning(
                                                    "Discord webhook yanıtı: "
                                                            + kod
                                                            + " — webhook URL'ini kontrol edin.");
                                }
                            } catch (Exception e) {
                                plugin.getLogger()
                                        .warning("Discord bildirimi gönderilemedi: " + e.getMessage());
                            } finally {
                                // The connection is released whether the write succeeded or threw.
                                if (con != null) con.disconnect();
                            }
                        });
    }

    /** Basit bir JSON string encoder. */
    private static String json(String s) {
        // A null value, such as a title never loaded because the URL check failed earlier, becomes
        // an empty JSON string.
        if (s == null) return "\"\"";
        // Backslashes are doubled first so the ones added for quotes and newlines are not doubled
        // again. For example, a"b becomes "a\"b", and carriage returns are simply dropped.
        return "\""
                + s.replace("\\", "\\\\")
                        .replace("\"", "\\\"")
                        .replace("\n", "\\n")
                        .replace("\r", "")
                + "\"";
    }
}
