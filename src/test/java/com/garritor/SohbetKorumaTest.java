/*
 * Sends chat lines and checks how each rule handles them: the wait between messages, flood within
 * a window, repeats, caps, and stretched letters. It also covers the escalation from warnings to a
 * mute, bypass and exempt players, what a player keeps after quitting, and mutes kept across a
 * restart. Each test starts fresh, and most turn spam off first so that the 1 sn wait does not
 * catch messages meant for another rule.
 */
package com.garritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Sohbet korumaları (ChatDinleyici üzerinden), uyarı → mute, muafiyet, kalıcılık ve log. */
class SohbetKorumaTest extends SunucuTesti {

    @Test
    void etkinlestirmeConfigYazarOzetLoglarKapatmaLoglar() throws Exception {
        // The first start writes config.yml with its messages section and logs a summary of the
        // settings.
        String acilis = baslat();
        assertTrue(Files.readString(dosya("config.yml")).contains("mesajlar:"));
        assertTrue(acilis.contains("GarriTor v1.0"));
        assertTrue(acilis.contains("Spam         : 1 sn"));
        assertTrue(acilis.contains("Flood        : 5 mesaj / 3 sn"));
        assertTrue(acilis.contains("LuckPerms    : KAPALI"));
        assertTrue(durdur().contains("GarriTor devre dışı bırakıldı."));
    }

    @Test
    void susturulanMesajiDuserKalanSureSoylenir() throws Exception {
        baslat();
        satir("Ali: selam", "ck mute Ali 60000");
        // A muted player's message is dropped and they are told the time left.
        String c = satir("Ali: duyan var mi");
        assertTrue(c.contains("[Ali] KORUMA » Susturuldun! Kalan süre: "));
        assertFalse(c.contains("<Ali>"));
    }

    @Test
    void floodPenceredeNMesajIhlaldir() throws Exception {
        baslat();
        satir("ck spam kapat");
        // The flood limit is 5 messages in 3 sn: four pass, and the fifth is blocked with warning
        // 1/2.
        String c = satir("Ali: bir", "Ali: iki", "Ali: uc", "Ali: dort", "Ali: bes");
        assertTrue(c.contains("<Ali> dort"));
        assertFalse(c.contains("<Ali> bes"));
        assertTrue(c.contains("Uyarı 1/2 - Sebep: Flood"));
    }

    @Test
    void beklemeBitmedenGelenMesajSpamdir() throws Exception {
        baslat();
        // With spam left on, the second message comes inside the 1 sn wait and is blocked.
        String c = satir("Ali: bir", "Ali: iki");
        assertTrue(c.contains("<Ali> bir"));
        assertFalse(c.contains("<Ali> iki"));
        assertTrue(c.contains("Uyarı 1/2 - Sebep: Spam"));
    }

    @Test
    void ayniMesajKucukBuyukHarfVeBoslukFarkiylaDaTekrardir() throws Exception {
        baslat();
        satir("ck spam kapat");
        // "Merhaba " differs only in case and a trailing space, yet it still counts as the same
        // message.
        String c = satir("Ali: merhaba", "Ali: Merhaba ");
        assertEquals(1, kez(c, "<Ali>"));
        assertTrue(c.contains("Uyarı 1/2 - Sebep: Aynı Mesaj"));
    }

    @Test
    void capsKucultulurGonderilirKisaMesajDokunulmaz() throws Exception {
        baslat();
        satir("ck spam kapat");
        // The long all-caps line is lowercased and sent with a notice. "OK!!" has only 4
        // characters, below the 5-character minimum, so it is untouched.
        String c = satir("Ali: SELAM ARKADASLAR", "Ali: OK!!");
        assertTrue(c.contains("<Ali> selam arkadaslar"));
        assertTrue(c.contains("[Ali] KORUMA » Lütfen büyük harf kullanma"));
        assertTrue(c.contains("<Ali> OK!!"));
    }

    @Test
    void harfUzatmaDuzeltModundaDuzelirEngelleModundaIhlaldir() throws Exception {
        baslat();
        satir("ck spam kapat");
        String c = satir("Ali: heyyyyy");
        // "heyyyyy" has five y and is cut to three. The "\n" checks that no more y follow.
        assertTrue(c.contains("<Ali> heyyy\n"));
        assertTrue(c.contains("en fazla 3 kez tekrarlayabilirsin, mesajın düzeltildi"));

        satir("ck harf engelle");
        c = satir("Ali: ooooo");
        assertFalse(c.contains("<Ali>"));
        assertTrue(c.contains("Uyarı 1/2 - Sebep: Harf Uzatma"));
    }

    @Test
    void uyarilarSonUyariVeOtomatikMute() throws Exception {
        baslat();
        satir("ck spam kapat");
        // Escalation goes pass, 1/2, last warning 2/2, then a 30 sn auto mute. The new message "b"
        // is dropped because Ali is now muted.
        String c = satir("Ali: a", "Ali: a", "Ali: a", "Ali: a", "Ali: b");
        assertTrue(c.contains("Uyarı 1/2 - Sebep: Aynı Mesaj"));
        assertTrue(c.contains("Son uyarı 2/2 - Sebep: Aynı Mesaj. Bir sonraki ihlalde 30 sn susturulacaksın!"));
        assertTrue(c.contains("30 sn susturuldun! Sebep: Aynı Mesaj (2/2 uyarı)"));
        assertTrue(c.contains("Kalan süre"));
        assertFalse(c.contains("<Ali> b"));
    }

    @Test
    void uyariKapaliykenIhlalYalnizcaTuruneGoreMesajVerir() throws Exception {
        baslat();
        satir("ck spam kapat", "ck uyari kapat");
        // With warnings off there is no count and no mute. Each of the three repeats gets only the
        // repeat message.
        String c = satir("Ali: a", "Ali: a", "Ali: a", "Ali: a");
        assertEquals(3, kez(c, "Aynı mesajı tekrar gönderme!"));
        assertFalse(c.contains("susturuldun"));
    }

    @Test
    void bypassYetkisiVeMuafOyuncuListesiKorumayiAtlar() throws Exception {
        baslat();
        // The exempt list ignores case, so "VELI" covers Veli.
        satir("perm Ali garritor.bypass", "ck oyuncu ekle VELI");
        String c = satir("Ali: a", "Ali: a", "Veli: b", "Veli: b");
        assertEquals(2, kez(c, "<Ali> a"));
        assertEquals(2, kez(c, "<Veli> b"));
        assertFalse(c.contains("Uyarı"));
    }

    @Test
    void cikanOyuncununSayaclariSilinirMutesiKalir() throws Exception {
        baslat();
        // Quitting clears the warnings and the last message. After that the first "a" passes again
        // and the second restarts at 1/2.
        satir("ck spam kapat", "Ali: a", "Ali: a", "quit Ali");
        String c = satir("Ali: a", "Ali: a");
        assertTrue(c.contains("<Ali> a"));
        assertTrue(c.contains("Uyarı 1/2"));

        // A mute survives quitting.
        satir("ck mute Ali 60000", "quit Ali");
        assertTrue(satir("Ali: selam").contains("Kalan süre"));
    }

    @Test
    void muteYenidenBaslatmadaKalirSuresiDolanSilinir() throws Exception {
        baslat();
        satir("Ali: selam", "ck mute Ali 60000");
        durdur();
        // A Veli entry with the value 1000 is appended to the saved mutes. After a restart Veli
        // can chat and the entry is gone from the file, while Ali's mute is kept.
        Files.writeString(dosya("mutes.yml"), "  " + StandInServer.offlineUuid("Veli") + ": 1000\n",
                StandardOpenOption.APPEND);

        baslat();
        assertTrue(satir("Ali: selam").contains("Kalan süre"));
        assertTrue(satir("Veli: selam").contains("<Veli> selam"));
        String mutes = Files.readString(dosya("mutes.yml"));
        assertTrue(mutes.contains(StandInServer.offlineUuid("Ali").toString()));
        assertFalse(mutes.contains(StandInServer.offlineUuid("Veli").toString()));
    }

    @Test
    void uyariOtomatikVeManuelMuteLogaYazilir() throws Exception {
        baslat();
        satir("ck spam kapat", "Ali: a", "Ali: a", "Ali: a", "Ali: a", "Veli: selam", "ck mute Veli 60000");
        // Stopping the server here comes before the log file is read. The log has one line per
        // warning, per auto mute and per manual mute.
        durdur();
        String log = Files.readString(dosya("violations.log"));
        assertTrue(log.contains("[UYARI 1/2] Ali: \"a\" | Sebep: Aynı Mesaj | 1/2 uyarı"));
        assertTrue(log.contains("[MUTE] Ali: \"a\" | Sebep: Aynı Mesaj | 30 sn mute"));
        assertTrue(log.contains("[MANUEL MUTE] Veli | Admin: CONSOLE | Süre: 1 dk"));
    }
}
