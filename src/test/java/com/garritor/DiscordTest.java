/*
 * Checks that warnings, the last warning, an automatic mute and a manual mute each reach a Discord
 * webhook as an embed line carrying text, colour and author. It starts an HTTPS receiver that
 * prints what it gets into a buffer, points the webhook setting at it, drives chat and commands,
 * and checks the buffer only after the receiver has stopped.
 */
package com.garritor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import standin.DiscordReceiver;

/** Discord webhook bildirimleri, yerel HTTPS alıcısına (Discord stand-in'i). */
class DiscordTest extends SunucuTesti {

    @Test
    void uyariSonUyariOtomatikVeManuelMuteEmbedOlarakGider() throws Exception {
        ByteArrayOutputStream alinan = new ByteArrayOutputStream();
        HttpsServer alici = DiscordReceiver.start(0, new PrintStream(alinan, true, StandardCharsets.UTF_8));
        try {
            baslat();
            configDuzenle("aktif: false", "aktif: true");
            configDuzenle("webhook-url: \"\"", "webhook-url: \"https://localhost:" + alici.getAddress().getPort() + "/webhook\"");
            // The reload comes first so the edited file takes effect. Spam is off so that repeats
            // count as "Aynı Mesaj": the first selam passes, the second gives 1/2, the third 2/2,
            // and the fourth the 30 sn auto mute.
            satir("ck reload", "ck spam kapat", "Ali: selam", "Ali: selam", "Ali: selam", "Ali: selam", "ck mute Ali 60000");
            durdur();
        } finally {
            alici.stop(0);
        }
        String c = alinan.toString(StandardCharsets.UTF_8);
        assertTrue(c.contains("[Discord] GarriTor | **Ali** uyarıldı (1/2) — Sebep: Aynı Mesaj | #FFFF00 | by ornekyazar"), c);
        assertTrue(c.contains("**Ali** son uyarısını aldı (2/2) — Sebep: Aynı Mesaj, sonraki ihlalde 30 sn mute | #FFFF00"), c);
        assertTrue(c.contains("**Ali** otomatik olarak 30 sn susturuldu — Sebep: Aynı Mesaj | #FF0000"), c);
        assertTrue(c.contains("[Discord] GarriTor | **Ali**, **CONSOLE** tarafından 1 dk susturuldu | #FF0000"), c);
    }
}
