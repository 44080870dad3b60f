package com.garritor.utils;

import com.garritor.GarriTor;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Konfigürasyondaki mesaj şablonlarını yükler, placeholder'ları doldurur ve renk kodlarını çevirir.
 *
 * <p>Tüm yanıtlar {@code prefix + config'ten gelen mesaj} birleşimiyle gönderilir. Zaman formatı
 * (süre) de config'ten kontrol edilir.
 */
public final class MesajYardimcisi {

    /**
     * Static helpers only; never instantiated.
     */
    private MesajYardimcisi() {}

    /**
     * Basit bir config mesajını bir oyuncuya gönderir (placeholder olmadan). Mesaj boşsa hiçbir şey
     * göndermez.
     */
    public static void gonder(GarriTor plugin, CommandSender alici, String yol) {
        // A missing or empty config entry sends nothing, so clearing a message in config silences
        // it.
        String mesaj = al(plugin, yol);
        if (mesaj == null) return;
        alici.sendMessage(prefix(plugin) + renk(mesaj));
    }

    /** Tek placeholder'lı bir mesaj gönderir. */
    public static void gonder(
            GarriTor plugin, CommandSender alici, String yol, String k1, String v1) {
        String mesaj = al(plugin, yol);
        if (mesaj == null) return;
        // A null value becomes an empty string rather than the text "null".
        mesaj = mesaj.replace(k1, v1 != null ? v1 : "");
        alici.sendMessage(prefix(plugin) + renk(mesaj));
    }

    /** İki placeholder'lı bir mesaj gönderir. */
    public static void gonder(
            GarriTor plugin,
            CommandSender alici,
            String yol,
            String k1,
            String v1,
            String k2,
            String v2) {
        String mesaj = al(plugin, yol);
        if (mesaj == null) return;
        mesaj = mesaj.replace(k1, v1 != null ? v1 : "").replace(k2, v2 != null ? v2 : "");
        alici.sendMessage(prefix(plugin) + renk(mesaj));
    }

    /** Üç placeholder'lı bir mesaj gönderir. */
    public static void gonder(
            GarriTor plugin,
            CommandSender alici,
            String yol,
            String k1,
            String v1,
            String k2,
            String v2,
            String k3,
            String v3) {
        String mesaj = al(plugin, yol);
        if (mesaj == null) return;
        mesaj =
                mesaj.replace(k1, v1 != null ? v1 : "")
                        .replace(k2, v2 != null ? v2 : "")
                        .replace(k3, v3 != null ? v3 : "");
        alici.sendMessage(prefix(plugin) + renk(mesaj));
    }

    /** Dört placeholder'lı bir mesaj gönderir. */
    public static void gonder(
            GarriTor plugin,
            CommandSender alici,
            String yol,
            String k1,
            String v1,
            String k2,
            String v2,
            String k3,
            String v3,
            String k4,
            String v4) {
        String mesaj = al(plugin, yol);
        if (mesaj == null) return;
        mesaj =
                mesaj.replace(k1, v1 != null ? v1 : "")
                        .replace(k2, v2 != null ? v2 : "")
                        .replace(k3, v3 != null ? v3 : "")
                        .replace(k4, v4 != null ? v4 : "");
        alici.sendMessage(prefix(plugin) + renk(mesaj));
    }

    /** Config'teki prefix'i (renk kodlarıyla birlikte) döner. */
    public static String prefix(GarriTor plugin) {
        // Read on every call so a config reload changes the prefix immediately.
        return renk(plugin.getConfig().getString("prefix", "&3&lKORUMA &8» "));
    }

    /** & ile başlayan renk kodlarını § ile değiştirir. null girilirse boş string döner. */
    public static String renk(String mesaj) {
        if (mesaj == null) return "";
        // Converts '&' colour codes to the '§' form Minecraft clients render.
        return ChatColor.translateAlternateColorCodes('&', mesaj);
    }

    /**
     * Milisaniyeleri config'in zaman formatına göre insan-dostu metne çevirir.
     *
     * <p>Örnek (kısa format): {@code turkceZaman(p, 134_346_000)} → {@code "37 sa ve 19 dk ve 6 sn"}
     *
     * @param plugin erişim için GarriTor
     * @param ms süre (milisaniye)
     * @return biçimlendirilmiş süre (0 ms için en küçük birim)
     */
    public static String turkceZaman(GarriTor plugin, long ms) {
        // Zero or negative durations print as "0" plus the millisecond unit, e.g. "0 ms".
        if (ms <= 0) return "0 " + msBirim(plugin);

        FileConfiguration cfg = plugin.getConfig();
        boolean kisaFormat = cfg.getBoolean("zaman.kisa-format", true);
        String saatBirim = birimSec(cfg, kisaFormat, "saat", "sa");
        String dakBirim = birimSec(cfg, kisaFormat, "dakika", "dk");
        String snBirim = birimSec(cfg, kisaFormat, "saniye", "sn");
        String msBirim = birimSec(cfg, kisaFormat, "milisaniye", "ms");
        String ve = cfg.getString("zaman.ve", "ve");

        // Hours are not rolled into days. For example, 90,061,500 ms becomes 25 sa ve 1 dk ve 1
        // sn, and the 500 ms remainder is dropped.
        long saat = ms / 3_600_000L;
        long kalan = ms % 3_600_000L;
        long dakika = kalan / 60_000L;
        kalan %= 60_000L;
        long saniye = kalan / 1_000L;
        long milsn = kalan % 1_000L;

        StringBuilder sb = new StringBuilder();
        ekle(sb, saat, saatBirim, ve);
        ekle(sb, dakika, dakBirim, ve);
        ekle(sb, saniye, snBirim, ve);
        // Milisaniyeleri sadece saat/dakika/saniye yoksa göster
        if (sb.length() == 0) {
            // Reached only for durations of 1 to 999 ms, e.g. 250 gives "250 ms".
            sb.append(Math.max(milsn, 1)).append(" ").append(msBirim);
        }
        return sb.toString();
    }

    private static String al(GarriTor plugin, String yol) {
        String mesaj = plugin.getConfig().getString(yol, "");
        // Turns "missing" and "empty" into a single null so callers need one check.
        return mesaj.isEmpty() ? null : mesaj;
    }

    private static String birimSec(
            FileConfiguration cfg, boolean kisa, String uzunKey, String kisaVarsayilan) {
        if (kisa) {
            // Short units live under zaman.kisa.<long key>. Long units under zaman.<key> default
            // to the key itself, e.g. "saat".
            return cfg.getString("zaman.kisa." + uzunKey, kisaVarsayilan);
        }
        return cfg.getString("zaman." + uzunKey, uzunKey);
    }

    /**
     * Same lookup as birimSec, needed for the zero case that returns before the units are
     * resolved.
     */
    private static String msBirim(GarriTor plugin) {
        FileConfiguration cfg = plugin.getConfig();
        boolean kisa = cfg.getBoolean("zaman.kisa-format", true);
        return kisa
                ? cfg.getString("zaman.kisa.milisaniye", "ms")
                : cfg.getString("zaman.milisaniye", "milisaniye");
    }

    private static void ekle(StringBuilder sb, long deger, String birim, String ve) {
        // Zero parts are skipped, e.g. 3,600,000 ms gives "1 sa", not "1 sa ve 0 dk ve 0 sn".
        if (deger <= 0) return;
        if (sb.length() > 0) {
            // The "ve" separator is placed only between parts, never before the first.
            sb.append(" ").append(ve).append(" ");
        }
        sb.append(deger).append(" ").append(birim);
    }
}
