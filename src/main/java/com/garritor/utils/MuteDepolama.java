package com.garritor.utils;

import com.garritor.GarriTor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Aktif mutelari sunucu restart'larinda da korunmak uzere diske yazar.
 *
 * <p>Dosya: plugin veri klasorundeki {@code mutes.yml} — YAML bicimde oyuncu UUID'sini mute bitis
 * timestamp'ine (epoch ms) gecirir.
 *
 * <p>Depolama API'si:
 *
 * <ul>
 *   <li>{@link #yukle()} — Tum aktif muteleri (suresi dolmamislar) bir harita olarak
 *       doner; suresi dolanlar dosyadan temizlenir.
 *   <li>{@link #kaydet(UUID, long)} — Bir muteyi hemen diske yazar.
 *   <li>{@link #sil(UUID)} — Bir muteyi dosyadan siler.
 * </ul>
 */
public final class MuteDepolama {

    /**
     * Root section; each child key is a UUID string whose value is the end time in epoch ms.
     */
    private static final String MUTES_YOLU = "muteler";

    private final GarriTor plugin;
    private final File dosya;

    public MuteDepolama(GarriTor plugin) {
        this.plugin = plugin;
        this.dosya = new File(plugin.getDataFolder(), "mutes.yml");

        // Plugin veri klasorunu olustur.
        if (!plugin.getDataFolder().exists()) {
            //noinspection ResultOfMethodCallIgnored
            plugin.getDataFolder().mkdirs();
        }
    }

    /**
     * mutes.yml icindeki aktif muteleri yukler. Suresi dolanlar sessizce temizlenir.
     *
     * @return aktif mute haritasi (oyuncu UUID → bitis timestamp ms)
     */
    public synchronized Map<UUID, Long> yukle() {
        Map<UUID, Long> sonuc = new HashMap<>();
        if (!dosya.exists()) return sonuc;

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dosya);
        ConfigurationSection bolum = yaml.getConfigurationSection(MUTES_YOLU);
        if (bolum == null) return sonuc;

        long simdi = System.currentTimeMillis();
        boolean degisti = false;

        for (String key : bolum.getKeys(false)) {
            // A missing or non-numeric value reads as 0, so that entry is treated as expired and
            // removed.
            long bitis = bolum.getLong(key, 0L);
            // The comparison is strict, so a mute ending exactly now counts as expired.
            if (bitis > simdi) {
                try {
                    sonuc.put(UUID.fromString(key), bitis);
                } catch (IllegalArgumentException ignored) {
                    // Bozuk UUID — atlanir
                    degisti = true;
                }
            } else {
                // Suresi dolmus — dosyadan temizle.
                bolum.set(key, null);
                degisti = true;
            }
        }

        // The file is rewritten only when an entry was dropped, so a plain load leaves it
        // untouched.
        if (degisti) {
            yaz(yaml);
        }
        return sonuc;
    }

    /**
     * Yeni bir muteyi diske kaydeder. Mevcut kayit varsa ustune yazar.
     *
     * @param oyuncuUUID oyuncu UUID'i
     * @param bitisMutlak mute bitis timestamp'i (epoch ms)
     */
    public synchronized void kaydet(UUID oyuncuUUID, long bitisMutlak) {
        // The whole file is reloaded and rewritten so other players' entries survive.
        YamlConfiguration yaml = mevcutYaml();
        yaml.set(MUTES_YOLU + "." + oyuncuUUID, bitisMutlak);
        yaz(yaml);
    }

    /**
     * Bir oyuncunun mutesini diskten siler.
     *
     * @param oyuncuUUID oyuncu UUID'i
     */
    public synchronized void sil(UUID oyuncuUUID) {
        // With no file there is nothing to remove, and no empty file is created.
        if (!dosya.exists()) return;
        YamlConfiguration yaml = mevcutYaml();
        // Setting null removes the key from the section.
        yaml.set(MUTES_YOLU + "." + oyuncuUUID, null);
        yaz(yaml);
    }

    private YamlConfiguration mevcutYaml() {
        return dosya.exists() ? YamlConfiguration.loadConfiguration(dosya) : new YamlConfiguration();
    }

    private void yaz(YamlConfiguration yaml) {
        try {
            yaml.save(dosya);
        } catch (IOException e) {
            // A failed save is only logged; callers are not told and memory state is not rolled
            // back.
            plugin.getLogger().warning("mutes.yml yazılamadı: " + e.getMessage());
        }
    }
}
