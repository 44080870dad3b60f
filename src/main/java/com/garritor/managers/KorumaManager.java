/*
 * Applies chat protection rules per player (minimum gap between messages, bursts within a time
 * window, an exact repeat of the last message, mostly upper-case text, over-long runs of one
 * character) and turns violations into warnings and timed mutes. guncelle reads and clamps every
 * setting from the plugin config into volatile fields, and each setter applies the same bounds,
 * writes the value back and saves the config. Per-player state lives in ConcurrentHashMaps keyed
 * by UUID, and each check changes it inside compute so that its read and its update happen as one
 * step for that key. Mute end times are loaded from MuteDepolama at construction, written on mute
 * and deleted on unmute. ihlalEkle counts warnings, and going past uyariSayisi calls mute, which
 * also clears the warnings.
 */
package com.garritor.managers;

import com.garritor.GarriTor;
import com.garritor.utils.MuteDepolama;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;

public class KorumaManager {

    private final GarriTor plugin;

    /**
     * Settings are written by guncelle or a setter and read by the checks, so volatile makes a new
     * value visible to every thread without locking.
     */
    private volatile long spamSuresiMs;
    private volatile boolean spamAktif;
    private volatile boolean floodAktif;
    private volatile long floodSureMs;
    private volatile int floodMesajSayisi;
    private volatile boolean tekrarAktif;
    private volatile boolean capsAktif;
    private volatile double capsOrani;
    private volatile int enAzKarakter;
    private volatile boolean harfUzatmaAktif;
    private volatile int harfUzatmaMaks;
    private volatile boolean harfUzatmaDuzelt;
    private volatile boolean uyariAktif;
    private volatile int uyariSayisi;
    private volatile long uyariSifirlamaMs;
    private volatile boolean muteAktif;
    private volatile long muteSuresiMs;

    /**
     * Display names for violation types, looked up by key through getIhlalTuru.
     */
    private volatile String ihlalSpam;
    private volatile String ihlalFlood;
    private volatile String ihlalTekrar;
    private volatile String ihlalHarfUzatma;
    private volatile String ihlalCaps;

    /**
     * Each reload swaps in a whole new lowercase set, so a reader sees either the old set or the
     * new one and never a half-built one.
     */
    private volatile Set<String> muafOyuncularCache = Set.of();
    private volatile Set<String> muafGruplarCache = Set.of();

    private MuteDepolama muteDepolama;

    /**
     * Time of the last message that got past spamKontrol. Blocked messages do not update it.
     */
    private final ConcurrentHashMap<UUID, Long> sonMesajZamani = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, String> sonMesaj = new ConcurrentHashMap<>();
    /**
     * Timestamps still inside the flood window. Each array is replaced and never changed in place.
     */
    private final ConcurrentHashMap<UUID, long[]> floodZamanlari = new ConcurrentHashMap<>();
    /**
     * Mute end time in epoch milliseconds.
     */
    private final ConcurrentHashMap<UUID, Long> muteListesi = new ConcurrentHashMap<>();
    /**
     * Holds {warning count, time the current count started}. The second slot is set only when a
     * count starts or restarts.
     */
    private final ConcurrentHashMap<UUID, long[]> warnVerileri = new ConcurrentHashMap<>();

    public KorumaManager(GarriTor plugin) {
        this.plugin = plugin;
        // Storage must exist before the saved mutes are read. The saved entries are then copied
        // into muteListesi so muteMi sees them.
        this.muteDepolama = new MuteDepolama(plugin);
        guncelle();
        muteDepolama.yukle().forEach(this.muteListesi::put);
    }

    public void guncelle() {
        FileConfiguration c = plugin.getConfig();

        // 0 turns the spam check off. The flood window is at least 100 ms and the flood count is
        // at least 2, so a single message is never a flood.
        spamSuresiMs = Math.max(0, c.getLong("spam-suresi-ms", 1500));
        spamAktif = c.getBoolean("spam-aktif", true);

        floodAktif = c.getBoolean("flood.aktif", true);
        floodSureMs = Math.max(100, c.getLong("flood.sure-ms", 3000));
        floodMesajSayisi = Math.max(2, c.getInt("flood.mesaj-sayisi", 5));

        tekrarAktif = c.getBoolean("tekrar-aktif", true);

        capsAktif = c.getBoolean("caps-aktif", true);
        capsOrani = clamp(c.getDouble("caps-orani", 0.6), 0.0, 1.0);
        enAzKarakter = Math.max(1, c.getInt("en-az-karakter", 5));

        harfUzatmaAktif = c.getBoolean("harf-uzatma.aktif", true);
        harfUzatmaMaks = Math.max(1, c.getInt("harf-uzatma.maks", 3));
        harfUzatmaDuzelt = c.getBoolean("harf-uzatma.duzelt", true);

        uyariAktif = c.getBoolean("uyari.aktif", true);
        uyariSayisi = Math.max(1, c.getInt("uyari.sayisi", 2));
        // Not clamped. A value of 0 or less means warnings never reset with time (see ihlalEkle).
        uyariSifirlamaMs = c.getLong("uyari.sifirlama-ms", 5 * 60_000L);
        muteAktif = c.getBoolean("mute.aktif", true);
        muteSuresiMs = Math.max(1000, c.getLong("mute.sure-ms", 30_000L));

        ihlalSpam = c.getString("ihlal-turleri.spam", "Spam");
        ihlalFlood = c.getString("ihlal-turleri.flood", "Flood");
        ihlalTekrar = c.getString("ihlal-turleri.tekrar", "Aynı Mesaj");
        ihlalHarfUzatma = c.getString("ihlal-turleri.harf-uzatma", "Harf Uzatma");
        ihlalCaps = c.getString("ihlal-turleri.caps", "Büyük Harf");

        muafOyuncularCache = buildLowercaseSet(c.getStringList("muaf-oyuncular"));
        muafGruplarCache = buildLowercaseSet(c.getStringList("muaf-gruplar"));
    }

    public boolean muteMi(UUID id) {
        Long bitis = muteListesi.get(id);
        if (bitis == null) return false;
        // A mute ends at its end time exactly. The two-argument remove only deletes this end time,
        // so a new mute written by another thread in the meantime stays.
        if (System.currentTimeMillis() >= bitis) {
            muteListesi.remove(id, bitis);
            return false;
        }
        return true;
    }

    public long muteKalanSure(UUID id) {
        Long bitis = muteListesi.get(id);
        if (bitis == null) return 0;
        long kalan = bitis - System.currentTimeMillis();
        // Also removes an expired entry, but only from memory, using the same conditional remove
        // as muteMi.
        if (kalan <= 0) { muteListesi.remove(id, bitis); return 0; }
        return kalan;
    }

    public void mute(UUID id, long sureMs) {
        // A sureMs close to Long.MAX_VALUE overflows to a negative end time, which muteMi treats
        // as already expired.
        long bitis = System.currentTimeMillis() + sureMs;
        muteListesi.put(id, bitis);
        // Warnings are dropped so that counting starts again from zero after the mute.
        warnVerileri.remove(id);
        muteDepolama.kaydet(id, bitis);
    }

    public void unmute(UUID id) {
        muteListesi.remove(id);
        muteDepolama.sil(id);
    }

    /**
     * Returns the milliseconds left to wait, or 0 if the message is allowed. Example: with a 1500
     * ms gap, a last message at 10000 and now at 10600, it returns 900 and the stored time stays
     * 10000.
     */
    public long spamKontrol(UUID id) {
        if (!spamAktif || spamSuresiMs == 0) return 0;
        long simdi = System.currentTimeMillis();

        // A one-element array carries the result out of the lambda, because a lambda can only
        // capture variables that are effectively final.
        final long[] kalan = {0};
        sonMesajZamani.compute(id, (k, son) -> {
            if (son == null) return simdi;
            long gecen = simdi - son;
            if (gecen < spamSuresiMs) {
                kalan[0] = spamSuresiMs - gecen;
                return son;
            }
            return simdi;
        });
        return kalan[0];
    }

    /**
     * Sliding window in which every call is recorded, flagged ones too. Example: window 3000,
     * count 5, stored times 1000, 2000, 2500, 3500 and now 4200 give a cutoff of 1200, so 1000 is
     * dropped and four times remain, which returns false.
     */
    public boolean floodKontrol(UUID id) {
        if (!floodAktif) return false;
        long simdi = System.currentTimeMillis();
        final boolean[] flood = {false};

        floodZamanlari.compute(id, (k, zamanlar) -> {
            long pencere = simdi - floodSureMs;
            long[] kaynaklar = (zamanlar != null) ? zamanlar : new long[0];

            // One slot larger than the old array to make room for the current time.
            long[] gecici = new long[kaynaklar.length + 1];
            int yeni = 0;
            for (long z : kaynaklar) {
                if (z > pencere) gecici[yeni++] = z;
            }
            gecici[yeni++] = simdi;

            if (yeni >= floodMesajSayisi) flood[0] = true;

            return Arrays.copyOf(gecici, yeni);
        });
        return flood[0];
    }

    /**
     * Always stores the new message. On the first message the previous value is null, so equals
     * returns false. Case and outer spaces are ignored, and toLowerCase uses the default locale.
     */
    public boolean tekrarKontrol(UUID id, String mesaj) {
        if (!tekrarAktif) return false;
        String norm = mesaj.trim().toLowerCase();

        final String[] onceki = {null};
        sonMesaj.compute(id, (k, son) -> {
            onceki[0] = son;
            return norm;
        });
        return norm.equals(onceki[0]);
    }

    public boolean capsKontrol(String mesaj) {
        if (!capsAktif) return false;
        int len = mesaj.length();
        // The minimum is measured on the full length, spaces and digits included, but the ratio
        // counts letters only. Example: "HELLO world!" has length 12, 10 letters and 5 upper-case,
        // so 0.5 is below 0.6 and the result is false.
        if (len < enAzKarakter) return false;
        int buyuk = 0, toplam = 0;
        for (int i = 0; i < len; i++) {
            char c = mesaj.charAt(i);
            if (Character.isLetter(c)) {
                toplam++;
                if (Character.isUpperCase(c)) buyuk++;
            }
        }
        return toplam > 0 && ((double) buyuk / toplam) >= capsOrani;
    }

    /**
     * Counts runs of any repeated character, not only letters, and returns as soon as a run is
     * longer than maks. Example: with maks 3, "heeeey" has a run of four e's and returns true.
     */
    public boolean harfUzatmaKontrol(String mesaj) {
        if (!harfUzatmaAktif) return false;
        char prev = 0; int count = 0; int maks = harfUzatmaMaks;
        for (int i = 0, len = mesaj.length(); i < len; i++) {
            char c = mesaj.charAt(i);
            if (c == prev) {
                if (++count > maks) return true;
            } else {
                prev = c; count = 1;
            }
        }
        return false;
    }

    /**
     * Cuts every run down to maks characters, for example "heeeey" becomes "heeey" with maks 3. It
     * does not look at harfUzatmaAktif.
     */
    public String harfUzatmaDuzelt(String mesaj) {
        int maks = harfUzatmaMaks; int count = 0; char prev = 0;
        StringBuilder sb = new StringBuilder(mesaj.length());
        for (int i = 0, len = mesaj.length(); i < len; i++) {
            char c = mesaj.charAt(i);
            if (c == prev) {
                if (++count <= maks) sb.append(c);
            } else {
                sb.append(c); prev = c; count = 1;
            }
        }
        return sb.toString();
    }

    // Susturma uygulanırsa süre negatif olarak döner, aksi halde uyarı sayacı döner
    public long ihlalEkle(UUID id) {
        // Returns 0 when warnings are off, so nothing is counted.
        if (!uyariAktif) return 0;
        long simdi = System.currentTimeMillis();
        long sifirlamaMs = uyariSifirlamaMs;
        final long[] sonuc = {0};

        warnVerileri.compute(id, (k, warn) -> {
            // A count restarts at 1 when it has no entry or when more than sifirlamaMs has passed
            // since it started. Later warnings do not push that start time forward.
            if (warn == null || (sifirlamaMs > 0 && simdi - warn[1] > sifirlamaMs)) {
                warn = new long[]{1, simdi};
                sonuc[0] = 1;
            } else {
                warn[0]++;
                sonuc[0] = warn[0];
            }
            return warn;
        });

        long sayac = sonuc[0];
        // Runs after compute, so muting happens outside the per-key atomic update. Example: with
        // uyariSayisi 2, the third warning mutes the player and returns -30000 for the default
        // duration. When mutes are off, the count keeps growing.
        if (sayac > uyariSayisi && muteAktif) {
            mute(id, muteSuresiMs);
            return -muteSuresiMs;
        }
        return sayac;
    }

    public int getWarnSayaci(UUID id) {
        long[] d = warnVerileri.get(id);
        // The long count is narrowed to int.
        return d == null ? 0 : (int) d[0];
    }

    public String getIhlalTuru(String anahtar) {
        // An unknown key is returned unchanged as its own display name.
        return switch (anahtar) {
            case "spam"         -> ihlalSpam;
            case "flood"        -> ihlalFlood;
            case "tekrar"       -> ihlalTekrar;
            case "harf-uzatma"  -> ihlalHarfUzatma;
            case "caps"         -> ihlalCaps;
            default             -> anahtar;
        };
    }

    public Set<String> getMuafOyuncularCache() { return muafOyuncularCache; }
    public Set<String> getMuafGruplarCache()   { return muafGruplarCache; }

    /**
     * Clears the tracking for messages and warnings, but leaves any mute in place.
     */
    public void temizle(UUID id) {
        sonMesajZamani.remove(id);
        sonMesaj.remove(id);
        floodZamanlari.remove(id);
        warnVerileri.remove(id);
    }

    public void sifirla(UUID id) { temizle(id); }

    public long    getSpamSuresiMs()     { return spamSuresiMs; }
    public boolean isSpamAktif()         { return spamAktif; }
    public boolean isFloodAktif()        { return floodAktif; }
    public long    getFloodSureMs()      { return floodSureMs; }
    public int     getFloodMesajSayisi() { return floodMesajSayisi; }
    public boolean isTekrarAktif()       { return tekrarAktif; }
    public boolean isCapsAktif()         { return capsAktif; }
    public double  getCapsOrani()        { return capsOrani; }
    public int     getEnAzKarakter()     { return enAzKarakter; }
    public boolean isHarfUzatmaAktif()   { return harfUzatmaAktif; }
    public int     getHarfUzatmaMaks()   { return harfUzatmaMaks; }
    public boolean isHarfUzatmaDuzelt()  { return harfUzatmaDuzelt; }
    public boolean isUyariAktif()        { return uyariAktif; }
    public int     getUyariSayisi()      { return uyariSayisi; }
    public boolean isMuteAktif()         { return muteAktif; }
    public long    getMuteSuresiMs()     { return muteSuresiMs; }

    /**
     * Each setter clamps to the same bounds as guncelle, then writes the value to the config and
     * saves it at once.
     */
    public void setSpamSuresiMs(long v)     { spamSuresiMs = Math.max(0, v);
        save("spam-suresi-ms", spamSuresiMs); }
    public void setSpamAktif(boolean v)     { spamAktif = v;
        save("spam-aktif", v); }
    public void setFloodAktif(boolean v)    { floodAktif = v;
        save("flood.aktif", v); }
    public void setFloodSureMs(long v)      { floodSureMs = Math.max(100, v);
        save("flood.sure-ms", floodSureMs); }
    public void setFloodMesajSayisi(int v)  { floodMesajSayisi = Math.max(2, v);
        save("flood.mesaj-sayisi", floodMesajSayisi); }
    public void setTekrarAktif(boolean v)   { tekrarAktif = v;
        save("tekrar-aktif", v); }
    public void setCapsAktif(boolean v)     { capsAktif = v;
        save("caps-aktif", v); }
    public void setCapsOrani(double v)      { capsOrani = clamp(v, 0.0, 1.0);
        save("caps-orani", capsOrani); }
    public void setEnAzKarakter(int v)      { enAzKarakter = Math.max(1, v);
        save("en-az-karakter", enAzKarakter); }
    public void setHarfUzatmaAktif(boolean v) { harfUzatmaAktif = v;
        save("harf-uzatma.aktif", v); }
    public void setHarfUzatmaMaks(int v)    { harfUzatmaMaks = Math.max(1, v);
        save("harf-uzatma.maks", harfUzatmaMaks); }
    public void setHarfUzatmaDuzelt(boolean v) { harfUzatmaDuzelt = v;
        save("harf-uzatma.duzelt", v); }
    public void setUyariAktif(boolean v)    { uyariAktif = v;
        save("uyari.aktif", v); }
    public void setUyariSayisi(int v)       { uyariSayisi = Math.max(1, v);
        save("uyari.sayisi", uyariSayisi); }
    public void setMuteAktif(boolean v)     { muteAktif = v;
        save("mute.aktif", v); }
    public void setMuteSuresiMs(long v)     { muteSuresiMs = Math.max(1000, v);
        save("mute.sure-ms", muteSuresiMs); }

    private void save(String yol, Object deger) {
        plugin.getConfig().set(yol, deger);
        plugin.saveConfig();
    }

    /**
     * NaN goes through unchanged, and a NaN caps ratio makes the >= test in capsKontrol always
     * false.
     */
    private static double clamp(double val, double min, double max) {
        return Math.max(min, Math.min(max, val));
    }

    private static Set<String> buildLowercaseSet(List<String> liste) {
        // Null entries are skipped and duplicates that differ only in case merge. The result
        // cannot be modified.
        if (liste == null || liste.isEmpty()) return Set.of();
        Set<String> set = new HashSet<>(liste.size() * 2);
        for (String s : liste) if (s != null) set.add(s.toLowerCase());
        return Collections.unmodifiableSet(set);
    }
}
