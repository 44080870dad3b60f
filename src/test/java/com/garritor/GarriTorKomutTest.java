/*
 * Drives each /garritor subcommand, which is also reached as /ck, through console lines and checks
 * the replies. For settings it also checks the saved config.yml, and one test checks that changed
 * settings survive a reload and a restart. The tab tests check completions for subcommands,
 * players and values.
 */
package com.garritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** /garritor (/ck) alt komutları ve tab tamamlama, GarriTorKomut üzerinden. */
class GarriTorKomutTest extends SunucuTesti {

    /**
     * These replies are shared by many assertions below.
     */
    private static final String GECERSIZ = "Geçersiz kullanım.";
    private static final String GUNCELLENDI = "Ayar güncellendi.";

    /**
     * The file is read fresh on each call, so every assertion sees what the last command saved.
     */
    private String config() throws Exception { return Files.readString(dosya("config.yml")); }

    @Test
    void yetkisizOyuncuReddedilirGecersizVeEksikAltKomutUyarilir() throws Exception {
        baslat();
        // Veli has no admin permission and is refused. Ali gains garritor.admin on the next line
        // and gets the status.
        assertTrue(satir("Veli: /ck durum").contains("[Veli] KORUMA » Bu komutu kullanma yetkin yok."));
        satir("perm Ali garritor.admin");
        assertTrue(satir("Ali: /garritor durum").contains("[Ali] KORUMA » Spam"));
        // An unknown subcommand and a subcommand with no value both give the generic invalid-usage
        // reply.
        assertTrue(satir("ck bilinmeyen").contains(GECERSIZ));
        assertTrue(satir("ck spam").contains(GECERSIZ));
    }

    @Test
    void yardimRenkliVeDogruYetkileriGosterir() throws Exception {
        baslat();
        // The bare command and all three help aliases must print the same help text.
        for (String komut : new String[] {"ck", "ck yardim", "ck help", "ck ?"}) {
            String c = satir(komut);
            assertTrue(c.contains("/ck mute <oyuncu> [ms]"));
            assertTrue(c.contains("Yetki: garritor.admin (op) | Bypass: garritor.bypass"));
            // No '&' may remain, so the colour codes have been turned into real colours.
            assertFalse(c.contains("&"));
        }
    }

    @Test
    void durumHerKorumayiGosterir() throws Exception {
        baslat();
        String c = satir("ck status");
        // These are the values after a fresh start. The labels are padded with spaces, so the
        // spacing must match exactly.
        for (String satir : new String[] {"Spam          : AKTİF (1 sn)", "Flood         : AKTİF (5 mesaj / 3 sn)",
                "Caps          : AKTİF (%60, 5+ karakter)", "Tekrar        : AKTİF",
                "Harf Uzatma   : AKTİF (max 3 tekrar, düzelt)", "Uyarı → Mute  : AKTİF (2 uyarı → 30 sn mute)",
                "Muaf Gruplar  : (tanımlı yok)", "Muaf Oyuncular: (tanımlı yok)", "Discord        : PASİF"}) {
            assertTrue(c.contains(satir), satir);
        }
    }

    @Test
    void spamSuresiAyarlanirKaydedilirHataliDegerReddedilir() throws Exception {
        baslat();
        String c = satir("ck spam 2000");
        // 2000 ms is shown as "2 sn" and saved as the raw ms value.
        assertTrue(c.contains(GUNCELLENDI) && c.contains("Spam bekleme: 2 sn"));
        assertTrue(config().contains("spam-suresi-ms: 2000"));
        assertTrue(satir("ck spam abc").contains("Geçerli ms değeri girin."));
        // Text and negative values are rejected with the same reply.
        assertTrue(satir("ck spam -5").contains("Geçerli ms değeri girin."));
        assertTrue(satir("ck spam kapat").contains("Spam koruması kapatıldı."));
        // With spam off, two quick messages both reach chat.
        assertTrue(satir("Ali: a", "Ali: b").contains("<Ali> b"));
    }

    @Test
    void floodSayiVeSureAyarlanirHataliDegerReddedilir() throws Exception {
        baslat();
        assertTrue(satir("ck flood sayi 3").contains("Flood max mesaj: 3"));
        assertTrue(satir("ck flood sure 1000").contains("Flood pencere: 1 sn"));
        assertTrue(config().contains("mesaj-sayisi: 3") && config().contains("sure-ms: 1000"));
        // A bad count gets a reply naming the minimum of 2. A missing value or an unknown keyword
        // gets the generic reply.
        assertTrue(satir("ck flood sayi x").contains("2+ sayı girin."));
        assertTrue(satir("ck flood sure").contains(GECERSIZ));
        assertTrue(satir("ck flood abc").contains(GECERSIZ));
        assertTrue(satir("ck flood kapat").contains("Flood koruması kapatıldı."));
    }

    @Test
    void capsOraniVirgulleDeAlinirAralikDisiReddedilir() throws Exception {
        baslat();
        // A decimal comma is accepted: "0,8" is saved as 0.8 and shown as %80.
        assertTrue(satir("ck caps 0,8").contains("Caps oranı: %80"));
        assertTrue(config().contains("caps-orani: 0.8"));
        assertTrue(satir("ck caps 2").contains("0.0-1.0 arası değer girin."));
        // With caps and spam both off, the all-caps message passes unchanged.
        satir("ck caps kapat", "ck spam kapat");
        assertTrue(satir("Ali: SELAM ARKADASLAR").contains("<Ali> SELAM ARKADASLAR"));
    }

    @Test
    void tekrarKapatilincaAyniMesajGecer() throws Exception {
        baslat();
        assertTrue(satir("ck tekrar x").contains(GECERSIZ));
        // Spam is turned off as well, or the second identical message would be stopped by the 1 sn
        // wait and not by the repeat check.
        satir("ck spam kapat", "ck tekrar kapat");
        String c = satir("Ali: selam", "Ali: selam");
        assertEquals(2, kez(c, "<Ali> selam"));
    }

    @Test
    void karakterCapsIcinEnAzUzunluguAyarlar() throws Exception {
        baslat();
        // The minimum length must be at least 1.
        assertTrue(satir("ck karakter 0").contains("1+ sayı girin."));
        assertTrue(satir("ck karakter 10").contains("Caps min. karakter: 10"));
        // "SELAM" has 5 letters, below the new minimum of 10, so it is not lowercased.
        assertTrue(satir("Ali: SELAM").contains("<Ali> SELAM"));
    }

    @Test
    void harfMaksVeModAyarlanirBilinmeyenKelimeAyarlariGosterir() throws Exception {
        baslat();
        // Zero is refused. With a maximum of 2, "iyyi" (two y) passes and "iyyyi" (three y) is
        // blocked, since the mode is now engelle.
        assertTrue(satir("ck harf maks 0").contains("1+ sayı girin."));
        assertTrue(satir("ck harf maks 2").contains("Harf uzatma max tekrar: 2"));
        assertTrue(satir("ck harf engelle").contains("Mod: Engelle"));
        // An unknown keyword such as "bilgi" shows the current letter settings.
        String c = satir("ck harf bilgi");
        assertTrue(c.contains("Max tekrar : 2") && c.contains("Mod        : Engelle"));
        assertTrue(satir("ck spam kapat", "Ali: iyyi").contains("<Ali> iyyi"));
        assertTrue(satir("Ali: iyyyi").contains("Sebep: Harf Uzatma"));
    }

    @Test
    void uyariSayisiMuteSuresiVeSifirlamaAyarlanir() throws Exception {
        baslat();
        assertTrue(satir("ck uyari sayisi 0").contains("1+ sayı girin."));
        assertTrue(satir("ck uyari sayisi 3").contains("Mute öncesi uyarı: 3"));
        assertTrue(satir("ck uyari mute-sure 60000").contains("Otomatik mute süresi: 1 dk"));
        // Zero turns the warning reset off and is saved as 0.
        assertTrue(satir("ck uyari sifirlama 0").contains("Uyarı sıfırlama: Devre dışı"));
        assertTrue(config().contains("sifirlama-ms: 0"));
        // An unknown keyword shows the warning settings, which now hold the count of 3.
        assertTrue(satir("ck uyari x").contains("Mute öncesi uyarı: 3"));
        satir("ck spam kapat");
        // With 3 warnings before a mute, the first "a" passes and the second gets warning 1/3. The
        // third then gets 2/3.
        assertTrue(satir("Ali: a", "Ali: a", "Ali: a").contains("Uyarı 2/3"));
    }

    @Test
    void yetkiliGrupEklenirListelenirKaldirilir() throws Exception {
        baslat();
        assertTrue(satir("ck yetkili").contains("Muaf grup yok."));
        // Group names are saved in lower case ("VIP" becomes vip), so the later "vip" counts as a
        // duplicate.
        assertTrue(satir("ck yetkili ekle VIP").contains("vip muaf gruplara eklendi."));
        assertTrue(satir("ck yetkili ekle vip").contains("vip zaten muaf listesinde."));
        assertTrue(satir("ck yetkili liste").contains("Muaf gruplar: vip"));
        assertTrue(satir("ck yetkili kaldir yok").contains("yok muaf listesinde yok."));
        assertTrue(satir("ck yetkili kaldir vip").contains("vip muaf gruplardan çıkarıldı."));
        assertTrue(satir("ck yetkili ekle").contains(GECERSIZ));
    }

    @Test
    void oyuncuEklenirListelenirBuyukKucukHarfeBakmadanKaldirilir() throws Exception {
        baslat();
        assertTrue(satir("ck oyuncu").contains("Muaf oyuncu yok."));
        // Player names keep their case as typed, yet the duplicate check ignores case. Removing
        // "ALI" removes the saved "Ali", and the file no longer lists it.
        assertTrue(satir("ck oyuncu ekle Ali").contains("Ali muaf oyunculara eklendi."));
        assertTrue(satir("ck oyuncu ekle ali").contains("ali zaten muaf listesinde."));
        assertTrue(satir("ck oyuncu liste").contains("Muaf oyuncular: Ali"));
        assertTrue(satir("ck oyuncu kaldir Yok").contains("Yok muaf listesinde yok."));
        assertTrue(satir("ck oyuncu kaldir ALI").contains("ALI muaf oyunculardan çıkarıldı."));
        assertFalse(config().contains("- Ali"));
    }

    @Test
    void muteCevrimiciOyuncuyuSustururHatalariBildirir() throws Exception {
        baslat();
        assertTrue(satir("ck mute Yok").contains("Yok adlı çevrimiçi oyuncu bulunamadı."));
        // Ali chats before he is muted. The tab test below likewise lists players who have chatted
        // as online.
        satir("Ali: selam");
        assertTrue(satir("ck mute Ali abc").contains("Geçerli ms girin."));
        // 60000 ms is shown as "1 dk" to both the console and the muted player.
        String c = satir("ck mute Ali 60000");
        assertTrue(c.contains("[CONSOLE] KORUMA » Ali 1 dk susturuldu."));
        assertTrue(c.contains("[Ali] KORUMA » Susturuldun! Kalan süre: 1 dk"));
        // Without a duration the mute lasts 30 sn.
        assertTrue(satir("ck mute Ali").contains("Ali 30 sn susturuldu."));
    }

    @Test
    void unmuteSusturmayiKaldirirSusturulmamisiBildirir() throws Exception {
        baslat();
        satir("Ali: selam");
        // Unmuting a player who is not muted gets its own reply.
        assertTrue(satir("ck unmute Ali").contains("Ali zaten susturulmuş değil."));
        satir("ck mute Ali 60000");
        assertTrue(satir("ck unmute Ali").contains("Ali oyuncusunun susturması kaldırıldı."));
        // After the unmute, with spam off, Ali's next message reaches chat.
        assertTrue(satir("ck spam kapat", "Ali: yine selam").contains("<Ali> yine selam"));
        assertTrue(satir("ck unmute Yok").contains("bulunamadı"));
    }

    @Test
    void uyarilarOyuncununUyariSayisiniGosterir() throws Exception {
        baslat();
        // The second identical "a" gives the first warning, so the count reads 1/2.
        satir("ck spam kapat", "Ali: a", "Ali: a");
        assertTrue(satir("ck uyarilar Ali").contains("Ali uyarıları: 1/2"));
        assertTrue(satir("ck uyarilar").contains(GECERSIZ));
    }

    @Test
    void sifirlaSayaclariTemizler() throws Exception {
        baslat();
        satir("ck spam kapat", "Ali: a", "Ali: a");
        // The reset clears the warning count and also the last-message memory. That is why another
        // "a" passes and is not a repeat.
        assertTrue(satir("ck reset Ali").contains("Ali oyuncusunun sayaçları sıfırlandı."));
        assertTrue(satir("ck uyarilar Ali").contains("Ali uyarıları: 0/2"));
        assertTrue(satir("Ali: a").contains("<Ali> a"));
        assertTrue(satir("ck sifirla Yok").contains("bulunamadı"));
    }

    @Test
    void reloadDosyadakiDegisikligiUygular() throws Exception {
        baslat();
        // The fresh file holds 1500 ms, which status shows as "1 sn". After the hand edit to 4000
        // and a reload, status shows "4 sn".
        configDuzenle("spam-suresi-ms: 1500", "spam-suresi-ms: 4000");
        assertTrue(satir("ck reload").contains("Konfigürasyon yeniden yüklendi."));
        assertTrue(satir("ck durum").contains("Spam          : AKTİF (4 sn)"));
    }

    @Test
    void komutlaDegisenAyarlarReloadVeYenidenBaslatmadaKalir() throws Exception {
        baslat();
        satir("ck flood sayi 3", "ck caps 0.8", "ck harf engelle", "ck uyari sayisi 3",
                "ck oyuncu ekle Ali", "ck yetkili ekle vip");
        // Expected fragments are joined by '|' and split apart when checked. They are checked
        // after a reload and again after a restart, so the commands must have written them to
        // config.yml.
        String beklenen = "Flood         : AKTİF (3 mesaj / 3 sn)|Caps          : AKTİF (%80, 5+ karakter)"
                + "|max 3 tekrar, engelle|AKTİF (3 uyarı → 30 sn mute)|Muaf Gruplar  : vip|Muaf Oyuncular: Ali";
        String c = satir("ck reload", "ck durum");
        for (String s : beklenen.split("\\|")) assertTrue(c.contains(s), s);
        durdur();
        baslat();
        c = satir("ck durum");
        for (String s : beklenen.split("\\|")) assertTrue(c.contains(s), s);
    }

    @Test
    void tabAltKomutlariOyunculariVeKayitliIsimleriTamamlar() throws Exception {
        baslat();
        satir("Ali: selam", "Ayse: selam", "ck oyuncu ekle Veli");
        // With no text after "ck", every subcommand is offered in a fixed order.
        assertTrue(satir("tab ck ").contains("[tab] yardim, durum, spam, flood, caps, tekrar, karakter, harf, "
                + "uyari, yetkili, oyuncu, mute, unmute, uyarilar, sifirla, reload"));
        // The prefix "u" leaves only the subcommands starting with u.
        assertTrue(satir("tab ck u").contains("[tab] uyari, unmute, uyarilar"));
        // Online players whose names start with A are offered, and Veli, who never chatted, is
        // not.
        assertTrue(satir("tab ck mute A").contains("[tab] Ali, Ayse"));
        assertTrue(satir("tab ck mute Ali ").contains("[tab] 10000, 30000, 60000, 300000, 600000"));
        // Removal offers the saved exempt player names.
        assertTrue(satir("tab ck oyuncu kaldir ").contains("[tab] Veli"));
        // Without LuckPerms a fixed group list is offered.
        assertTrue(satir("tab ck yetkili ekle ").contains("[tab] admin, mod, owner, vip"));
        assertTrue(satir("tab ck flood sayi ").contains("[tab] 3, 4, 5, 6, 8"));
        // An extra word after a subcommand that takes none gives an empty list.
        assertTrue(satir("tab ck durum x ").contains("[tab] \n"));
    }
}
