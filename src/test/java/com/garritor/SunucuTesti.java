package com.garritor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Testlerin ortak temeli: GarriTor'u stand-in sunucuda geçici bir klasörde başlatır, konsol
 * satırlarını gönderir ve sunucunun yazdıklarını döner.
 */
abstract class SunucuTesti {

    @TempDir
    Path klasor;

    private final ByteArrayOutputStream cikti = new ByteArrayOutputStream();
    private StandInServer sunucu;

    /** Sunucuyu başlatır ve başlangıçta yazılanları döner. */
    String baslat(boolean luckPerms) throws Exception {
        int bas = cikti.size();
        sunucu = new StandInServer(klasor.toFile(), new PrintStream(cikti, true, StandardCharsets.UTF_8), luckPerms);
        sunucu.start();
        return yazilan(bas);
    }

    String baslat() throws Exception { return baslat(false); }

    /** Eklentiyi kapatır ve kapanırken yazılanları döner. */
    String durdur() throws Exception {
        int bas = cikti.size();
        sunucu.stop();
        sunucu = null;
        return yazilan(bas);
    }

    @AfterEach
    void kapat() throws Exception {
        if (sunucu != null) durdur();
    }

    /** Satırları konsola sırayla yazar ve bu satırların çıktısını döner. */
    String satir(String... satirlar) {
        int bas = cikti.size();
        for (String s : satirlar) sunucu.line(s);
        return yazilan(bas);
    }

    /** Parçanın metinde kaç kez geçtiği. */
    static int kez(String metin, String parca) { return metin.split(Pattern.quote(parca), -1).length - 1; }

    Path dosya(String ad) { return klasor.resolve("plugins/GarriTor/" + ad); }

    /** config.yml'de bir metni değiştirir, bir yöneticinin dosyayı elle düzenlemesi gibi. */
    void configDuzenle(String eski, String yeni) throws Exception {
        Path config = dosya("config.yml");
        Files.writeString(config, Files.readString(config).replace(eski, yeni));
    }

    private String yazilan(int bas) {
        byte[] b = cikti.toByteArray();
        return new String(b, bas, b.length - bas, StandardCharsets.UTF_8);
    }
}
