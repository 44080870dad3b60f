/*
 * Runs the plugin's admin command and its tab completion for a set of chat protections. The help
 * text names the command /garritor or /ck. onCommand checks the garritor.admin permission and then
 * hands off to one private handler per subcommand, chosen by the first argument. Each handler
 * checks the remaining arguments and then does one of two things: it calls a setter or action on
 * the shared KorumaManager, or it writes a value or exempt list into the plugin config, saves it
 * and calls guncelle on the manager. onTabComplete follows the same subcommand tree and offers
 * prefix-filtered suggestions for the first three arguments.
 */
package com.garritor.commands;

import com.garritor.GarriTor;
import com.garritor.managers.KorumaManager;
import com.garritor.utils.MesajYardimcisi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * One instance implements both CommandExecutor and TabCompleter, so execution and completion share
 * the same plugin and manager references. It keeps no per-sender state: every call works only from
 * its arguments, the plugin config and the KorumaManager.
 */
public class GarriTorKomut implements CommandExecutor, TabCompleter {

    private final GarriTor plugin;
    /**
     * Fetched once in the constructor, so the plugin must already have built its KorumaManager
     * before this object is created. Every setter, mute and query in the handlers below goes
     * through this reference.
     */
    private final KorumaManager koruma;

    public GarriTorKomut(GarriTor plugin) {
        this.plugin  = plugin;
        this.koruma  = plugin.getKorumaManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before any argument is read. A sender without garritor.admin
        // gets neither the help text nor the settings.
        if (!sender.hasPermission("garritor.admin")) {
            MesajYardimcisi.gonder(plugin, sender, "mesajlar.yetki-yok");
            // Returning true here and at the end of the method means Bukkit never prints the
            // command's usage line; each error is reported by the handlers themselves.
            return true;
        }
        // A bare command with no arguments shows the help screen, the same as "yardim", "help" or
        // "?".
        if (args.length == 0) { yardimGoster(sender); return true; }

        // The first argument is lowercased before matching, so "SPAM" and "Spam" both reach
        // spamKomut. Each handler receives the full args array and reads its own values from index
        // 1 onward.
        switch (args[0].toLowerCase()) {
            case "yardim", "help", "?" -> yardimGoster(sender);
            case "durum",  "status"    -> durumGoster(sender);

            case "spam"     -> spamKomut(sender, args);
            case "flood"    -> floodKomut(sender, args);
            case "caps"     -> capsKomut(sender, args);
            case "tekrar"   -> tekrarKomut(sender, args);
            case "karakter" -> karakterKomut(sender, args);

            case "harf"     -> harfKomut(sender, args);

            case "uyari"    -> uyariKomut(sender, args);

            case "yetkili"      -> yetkiliKomut(sender, args);
            case "oyuncu"       -> oyuncuKomut(sender, args);
            case "mute"         -> muteKomut(sender, args);
            case "unmute"       -> unmuteKomut(sender, args);
            case "uyarilar"     -> uyarilarKomut(sender, args);
            case "sifirla", "reset" -> sifirlaKomut(sender, args);
            case "reload"       -> reloadKomut(sender);
            // An unknown first argument gets the same invalid-argument message key that yanlis
            // sends.
            default             -> MesajYardimcisi.gonder(plugin, sender, "mesajlar.gecersiz-arguman");
        }
        return true;
    }

    private void spamKomut(CommandSender sender, String[] args) {
        // Every handler that needs a second argument guards it this way first, so the args[1]
        // reads that follow can't go out of bounds.
        if (args.length < 2) { yanlis(sender); return; }
        String p = MesajYardimcisi.prefix(plugin);
        switch (args[1].toLowerCase()) {
            // Besides the on/off words, "aç" with the Turkish letter is accepted as a spelling of
            // "ac"; toLowerCase keeps it as is, so "AÇ" matches too.
            case "ac", "aç", "on"  -> { koruma.setSpamAktif(true);  ac(sender, "Spam"); }
            case "kapat",    "off" -> { koruma.setSpamAktif(false); kapat(sender, "Spam"); }
            // Any other second argument is read as a cooldown in milliseconds. For example "/ck
            // spam 1500" stores 1500, while "abc" or "-5" both land in the catch and get the same
            // hint.
            default -> {
                try {
                    long ms = Long.parseLong(args[1]);
                    // Throwing NumberFormatException on purpose sends negative values to the same
                    // error message as text that does not parse.
                    if (ms < 0) throw new NumberFormatException();
                    koruma.setSpamSuresiMs(ms);
                    tamam(sender);
                    sender.sendMessage(p + "§7Spam bekleme: §a" + MesajYardimcisi.turkceZaman(plugin, ms));
                } catch (NumberFormatException e) {
                    sender.sendMessage(p + "§cGeçerli ms değeri girin. Örn: §e1500");
                }
            }
        }
    }

    private void floodKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        String p = MesajYardimcisi.prefix(plugin);
        switch (args[1].toLowerCase()) {
            case "ac","aç","on"   -> { koruma.setFloodAktif(true);  ac(sender, "Flood"); }
            case "kapat",   "off" -> { koruma.setFloodAktif(false); kapat(sender, "Flood"); }
            // "sure" sets the flood time window and takes its millisecond value from the third
            // argument.
            case "sure" -> {
                if (args.length < 3) { yanlis(sender); return; }
                try {
                    long ms = Long.parseLong(args[2]);
                    koruma.setFloodSureMs(ms); tamam(sender);
                    sender.sendMessage(p + "§7Flood pencere: §a" + MesajYardimcisi.turkceZaman(plugin, ms));
                } catch (NumberFormatException e) { sender.sendMessage(p + "§cGeçerli ms girin."); }
            }
            case "sayi","sayı" -> {
                if (args.length < 3) { yanlis(sender); return; }
                try {
                    int n = Integer.parseInt(args[2]);
                    // The flood message count must be at least 2. Values below that are rejected
                    // through the shared catch, which prints the "2+" hint.
                    if (n < 2) throw new NumberFormatException();
                    koruma.setFloodMesajSayisi(n); tamam(sender);
                    sender.sendMessage(p + "§7Flood max mesaj: §a" + n);
                } catch (NumberFormatException e) { sender.sendMessage(p + "§c2+ sayı girin."); }
            }
            default -> yanlis(sender);
        }
    }

    private void capsKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        String p = MesajYardimcisi.prefix(plugin);
        switch (args[1].toLowerCase()) {
            case "ac","aç","on"   -> { koruma.setCapsAktif(true);  ac(sender, "Caps"); }
            case "kapat",   "off" -> { koruma.setCapsAktif(false); kapat(sender, "Caps"); }
            default -> {
                try {
                    // The comma is turned into a dot before parsing, so a value typed with a
                    // decimal comma such as "0,6" is read as 0.6.
                    double oran = Double.parseDouble(args[1].replace(",", "."));
                    // Only ratios from 0.0 to 1.0 inclusive are stored. "1.5" or "-0.1" goes to
                    // the catch and shows the example hint.
                    if (oran < 0.0 || oran > 1.0) throw new NumberFormatException();
                    koruma.setCapsOrani(oran); tamam(sender);
                    // The reply shows the ratio as a whole percent; the int cast truncates, so
                    // 0.75 prints as %75.
                    sender.sendMessage(p + "§7Caps oranı: §a%" + (int)(oran * 100));
                } catch (NumberFormatException e) {
                    sender.sendMessage(p + "§c0.0-1.0 arası değer girin. Örn: §e0.6");
                }
            }
        }
    }

    /**
     * The repeated-message protection only has on/off switches; any other word, including a
     * number, counts as an invalid argument.
     */
    private void tekrarKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        switch (args[1].toLowerCase()) {
            case "ac","aç","on"   -> { koruma.setTekrarAktif(true);  ac(sender, "Tekrar"); }
            case "kapat",   "off" -> { koruma.setTekrarAktif(false); kapat(sender, "Tekrar"); }
            default -> yanlis(sender);
        }
    }

    /**
     * Sets the minimum message length for the caps check (the reply and help label it that way);
     * the value must be a whole number of at least 1.
     */
    private void karakterKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        String p = MesajYardimcisi.prefix(plugin);
        try {
            int k = Integer.parseInt(args[1]);
            if (k < 1) throw new NumberFormatException();
            koruma.setEnAzKarakter(k); tamam(sender);
            sender.sendMessage(p + "§7Caps min. karakter: §a" + k);
        } catch (NumberFormatException e) { sender.sendMessage(p + "§c1+ sayı girin."); }
    }

    private void harfKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        String p = MesajYardimcisi.prefix(plugin);
        switch (args[1].toLowerCase()) {
            case "ac","aç","on" -> { koruma.setHarfUzatmaAktif(true);  ac(sender, "Harf Uzatma"); }
            case "kapat","off"  -> { koruma.setHarfUzatmaAktif(false); kapat(sender, "Harf Uzatma"); }
            // "duzelt" and "engelle" only flip the single HarfUzatmaDuzelt flag: true means the
            // message is corrected, false means the stretch counts as a violation. Neither word
            // changes whether the protection is on.
            case "duzelt" -> {
                koruma.setHarfUzatmaDuzelt(true); tamam(sender);
                sender.sendMessage(p + "§7Mod: §aDüzelt (mesaj otomatik düzeltilir)");
            }
            case "engelle" -> {
                koruma.setHarfUzatmaDuzelt(false); tamam(sender);
                sender.sendMessage(p + "§7Mod: §cEngelle (ihlal sayılır)");
            }
            // maks sets how many repeats of one letter are allowed; it must be at least 1, and
            // "1+" is printed on anything else.
            case "maks" -> {
                if (args.length < 3) { yanlis(sender); return; }
                try {
                    int maks = Integer.parseInt(args[2]);
                    if (maks < 1) throw new NumberFormatException();
                    koruma.setHarfUzatmaMaks(maks); tamam(sender);
                    sender.sendMessage(p + "§7Harf uzatma max tekrar: §a" + maks);
                } catch (NumberFormatException e) { sender.sendMessage(p + "§c1+ sayı girin."); }
            }
            // Any second word not listed above, such as "durum", shows the current settings and
            // the command list instead of an error.
            default -> {
                sender.sendMessage(p + "§7Harf Uzatma: §a" + (koruma.isHarfUzatmaAktif() ? "AKTİF" : "§cPASİF"));
                sender.sendMessage(p + "§7Max tekrar : §e" + koruma.getHarfUzatmaMaks());
                sender.sendMessage(p + "§7Mod        : §e" + (koruma.isHarfUzatmaDuzelt() ? "Düzelt" : "Engelle"));
                sender.sendMessage(p + "§7Komutlar   : §e/ck harf maks <n> §8| §eduzelt §8| §eengelle §8| §eac §8| §ekapat");
            }
        }
    }

    private void uyariKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        String p = MesajYardimcisi.prefix(plugin);
        switch (args[1].toLowerCase()) {
            case "ac","aç","on"  -> { koruma.setUyariAktif(true);  ac(sender, "Uyarı Sistemi"); }
            case "kapat","off"   -> { koruma.setUyariAktif(false); kapat(sender, "Uyarı Sistemi"); }
            // Three spellings, "sayisi", "sayi" and "sayı", all set how many warnings come before
            // an automatic mute; the value must be at least 1.
            case "sayisi","sayi","sayı" -> {
                if (args.length < 3) { yanlis(sender); return; }
                try {
                    int n = Integer.parseInt(args[2]);
                    if (n < 1) throw new NumberFormatException();
                    koruma.setUyariSayisi(n); tamam(sender);
                    sender.sendMessage(p + "§7Mute öncesi uyarı: §a" + n);
                } catch (NumberFormatException e) { sender.sendMessage(p + "§c1+ sayı girin."); }
            }
            // This branch writes straight to uyari.sifirlama-ms in the config and saves it. Unlike
            // the setter-based branches, it then calls guncelle on the manager so the new value is
            // read in. Zero is allowed and is reported as "Devre dışı".
            case "sifirlama" -> {
                if (args.length < 3) { yanlis(sender); return; }
                try {
                    long ms = Long.parseLong(args[2]);
                    if (ms < 0) throw new NumberFormatException();
                    plugin.getConfig().set("uyari.sifirlama-ms", ms);
                    plugin.saveConfig();
                    koruma.guncelle(); tamam(sender);
                    // Zero is checked before calling turkceZaman, so a 0 ms value is shown as the
                    // disabled label rather than formatted as a time.
                    sender.sendMessage(p + "§7Uyarı sıfırlama: §a" + (ms == 0 ? "Devre dışı" : MesajYardimcisi.turkceZaman(plugin, ms)));
                } catch (NumberFormatException e) { sender.sendMessage(p + "§cGeçerli ms girin (0=kapalı)."); }
            }
            case "mute-sure","mute" -> {
                if (args.length < 3) { yanlis(sender); return; }
                try {
                    long ms = Long.parseLong(args[2]);
                    // The automatic mute duration must be at least 1 ms; zero and negative values
                    // are rejected the same way as unparsable text.
                    if (ms < 1) throw new NumberFormatException();
                    koruma.setMuteSuresiMs(ms); tamam(sender);
                    sender.sendMessage(p + "§7Otomatik mute süresi: §a" + MesajYardimcisi.turkceZaman(plugin, ms));
                } catch (NumberFormatException e) { sender.sendMessage(p + "§cGeçerli ms girin."); }
            }
            default -> {
                sender.sendMessage(p + "§7Uyarı sistemi  : §a" + (koruma.isUyariAktif() ? "AKTİF" : "§cPASİF"));
                sender.sendMessage(p + "§7Mute öncesi uyarı: §e" + koruma.getUyariSayisi());
                sender.sendMessage(p + "§7Mute süresi    : §e" + MesajYardimcisi.turkceZaman(plugin, koruma.getMuteSuresiMs()));
                sender.sendMessage(p + "§7Komutlar       : §e/ck uyari sayisi <n> §8| §emute-sure <ms> §8| §esifirlama <ms> §8| §eac §8| §ekapat");
            }
        }
    }

    private void yetkiliKomut(CommandSender sender, String[] args) {
        String p = MesajYardimcisi.prefix(plugin);
        // With no second argument, the exempt group list is read straight from the config key
        // muaf-gruplar and printed joined with colour-coded commas, or an empty-list message is
        // sent.
        if (args.length < 2) {
            List<String> liste = plugin.getConfig().getStringList("muaf-gruplar");
            if (liste.isEmpty())
                MesajYardimcisi.gonder(plugin, sender, "mesajlar.yetkili-liste-bos");
            else
                MesajYardimcisi.gonder(plugin, sender, "mesajlar.yetkili-liste",
                        "{liste}", String.join("§8, §e", liste));
            return;
        }
        switch (args[1].toLowerCase()) {
            case "ekle","add" -> {
                if (args.length < 3) { yanlis(sender); return; }
                // Group names are lowercased before checking and storing. As long as every entry
                // was added through this path, "VIP" and "vip" count as the same group.
                String grup = args[2].toLowerCase();
                // The config list is copied into a new ArrayList, edited, and written back with
                // set. saveConfig then persists it and guncelle lets the manager rebuild from the
                // saved list.
                List<String> liste = new ArrayList<>(plugin.getConfig().getStringList("muaf-gruplar"));
                if (liste.contains(grup)) {
                    MesajYardimcisi.gonder(plugin, sender, "mesajlar.yetkili-zaten-var", "{grup}", grup);
                    return;
                }
                liste.add(grup);
                plugin.getConfig().set("muaf-gruplar", liste);
                plugin.saveConfig();
                plugin.getKorumaManager().guncelle();
                MesajYardimcisi.gonder(plugin, sender, "mesajlar.yetkili-eklendi", "{grup}", grup);
            }
            case "kaldir","sil","remove" -> {
                if (args.length < 3) { yanlis(sender); return; }
                String grup = args[2].toLowerCase();
                List<String> liste = new ArrayList<>(plugin.getConfig().getStringList("muaf-gruplar"));
                if (!liste.contains(grup)) {
                    MesajYardimcisi.gonder(plugin, sender, "mesajlar.yetkili-bulunamadi", "{grup}", grup);
                    return;
                }
                // remove(Object) deletes the first equal entry. Because the name was lowercased
                // above, it finds entries that were stored in lowercase.
                liste.remove(grup);
                plugin.getConfig().set("muaf-gruplar", liste);
                plugin.saveConfig();
                plugin.getKorumaManager().guncelle();
                MesajYardimcisi.gonder(plugin, sender, "mesajlar.yetkili-kaldirildi", "{grup}", grup);
            }
            // "liste" calls this method again with a one-element array. That takes the args.length
            // < 2 path above and prints the list.
            case "liste","list" -> yetkiliKomut(sender, new String[]{"yetkili"});
            default -> sender.sendMessage(p + "§7Kullanım: §e/ck yetkili §8| §e/ck yetkili ekle <grup> §8| §e/ck yetkili kaldir <grup>");
        }
    }

    private void oyuncuKomut(CommandSender sender, String[] args) {
        String p = MesajYardimcisi.prefix(plugin);
        // A missing second argument and "liste"/"list" both print the exempt player list; the
        // match is case-insensitive.
        if (args.length < 2 || args[1].equalsIgnoreCase("liste") || args[1].equalsIgnoreCase("list")) {
            List<String> liste = plugin.getConfig().getStringList("muaf-oyuncular");
            if (liste.isEmpty())
                MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-liste-bos");
            else
                MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-liste",
                        "{liste}", String.join("§8, §e", liste));
            return;
        }
        switch (args[1].toLowerCase()) {
            case "ekle","add" -> {
                if (args.length < 3) { yanlis(sender); return; }
                // Player names are kept exactly as typed and are not checked against online
                // players. The duplicate check ignores case, so "steve" is refused if "Steve" is
                // already listed.
                String ad = args[2];
                List<String> liste = new ArrayList<>(plugin.getConfig().getStringList("muaf-oyuncular"));
                if (liste.stream().anyMatch(o -> o.equalsIgnoreCase(ad))) {
                    MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-zaten-var", "{oyuncu}", ad);
                    return;
                }
                liste.add(ad);
                plugin.getConfig().set("muaf-oyuncular", liste);
                plugin.saveConfig();
                plugin.getKorumaManager().guncelle();
                MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-eklendi", "{oyuncu}", ad);
            }
            case "kaldir","sil","remove" -> {
                if (args.length < 3) { yanlis(sender); return; }
                String ad = args[2];
                List<String> liste = new ArrayList<>(plugin.getConfig().getStringList("muaf-oyuncular"));
                // The stored spelling is looked up case-insensitively first and that exact string
                // is removed. For example, with "Steve" stored and "steve" typed, remove("Steve")
                // deletes it, while remove("steve") would find nothing.
                String bulunan = liste.stream().filter(o -> o.equalsIgnoreCase(ad)).findFirst().orElse(null);
                if (bulunan == null) {
                    MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-listede-yok", "{oyuncu}", ad);
                    return;
                }
                liste.remove(bulunan);
                plugin.getConfig().set("muaf-oyuncular", liste);
                plugin.saveConfig();
                plugin.getKorumaManager().guncelle();
                MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-kaldirildi", "{oyuncu}", ad);
            }
            default -> sender.sendMessage(p + "§7Kullanım: §e/ck oyuncu §8| §e/ck oyuncu ekle <oyuncu> §8| §e/ck oyuncu kaldir <oyuncu>");
        }
    }

    private void muteKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        String p = MesajYardimcisi.prefix(plugin);
        // getPlayerExact only finds an online player whose name matches the argument; offline or
        // partial names get the player-not-found message.
        Player hedef = Bukkit.getPlayerExact(args[1]);
        if (hedef == null) {
            MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-bulunamadi", "{oyuncu}", args[1]);
            return;
        }
        // The duration defaults to the manager's automatic mute time. An optional third argument
        // replaces it, for example "/ck mute Name 60000" for 60000 ms.
        long sure = koruma.getMuteSuresiMs();
        if (args.length >= 3) {
            try {
                sure = Long.parseLong(args[2]);
                if (sure < 1) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                sender.sendMessage(p + "§cGeçerli ms girin. Örn: §e30000");
                return;
            }
        }
        // The mute is keyed by UUID. Afterwards the same formatted duration is sent to both the
        // sender and the target, and the action is passed to the violation logger with the
        // sender's name.
        koruma.mute(hedef.getUniqueId(), sure);
        String sureStr = MesajYardimcisi.turkceZaman(plugin, sure);
        MesajYardimcisi.gonder(plugin, sender, "mesajlar.mute-yapildi",
                "{oyuncu}", hedef.getName(), "{sure}", sureStr);
        MesajYardimcisi.gonder(plugin, hedef, "mesajlar.mute", "{sure}", sureStr);
        plugin.getViolationLogger().manuelMuteKaydet(sender.getName(), hedef.getName(), sure);
    }

    private void unmuteKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        Player hedef = Bukkit.getPlayerExact(args[1]);
        if (hedef == null) {
            MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-bulunamadi", "{oyuncu}", args[1]);
            return;
        }
        // Checking muteMi first lets an unmuted player get a separate "no mute" reply instead of a
        // false success message.
        if (!koruma.muteMi(hedef.getUniqueId())) {
            MesajYardimcisi.gonder(plugin, sender, "mesajlar.mute-zaten-yok", "{oyuncu}", hedef.getName());
            return;
        }
        koruma.unmute(hedef.getUniqueId());
        MesajYardimcisi.gonder(plugin, sender, "mesajlar.mute-kaldirildi", "{oyuncu}", hedef.getName());
    }

    private void uyarilarKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        Player hedef = Bukkit.getPlayerExact(args[1]);
        if (hedef == null) {
            MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-bulunamadi", "{oyuncu}", args[1]);
            return;
        }
        // Reports the target's current warning counter next to the configured warning limit, both
        // turned into strings for the placeholders.
        MesajYardimcisi.gonder(plugin, sender, "mesajlar.uyari-bilgi",
                "{oyuncu}", hedef.getName(),
                "{uyari}",  String.valueOf(koruma.getWarnSayaci(hedef.getUniqueId())),
                "{maks}",   String.valueOf(koruma.getUyariSayisi()));
    }

    private void sifirlaKomut(CommandSender sender, String[] args) {
        if (args.length < 2) { yanlis(sender); return; }
        Player hedef = Bukkit.getPlayerExact(args[1]);
        if (hedef == null) {
            MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-bulunamadi", "{oyuncu}", args[1]);
            return;
        }
        // The target must be online; the reset itself is done by the manager, keyed by the
        // player's UUID.
        koruma.sifirla(hedef.getUniqueId());
        MesajYardimcisi.gonder(plugin, sender, "mesajlar.oyuncu-sifirlandi", "{oyuncu}", hedef.getName());
    }

    private void reloadKomut(CommandSender sender) {
        // The reload is done by the plugin itself; this handler only triggers it and confirms with
        // the reload message.
        plugin.yenidenYukle();
        MesajYardimcisi.gonder(plugin, sender, "mesajlar.reload");
    }

    private void yardimGoster(CommandSender sender) {
        String ver = plugin.getDescription().getVersion();
        String p   = MesajYardimcisi.prefix(plugin);
        // The LuckPerms state only changes the hint under the yetkili help lines: without
        // LuckPerms the text tells the admin to give the group the bypass permission.
        boolean lp = plugin.getLuckPerms().isAktif();

        // Lines built with renk turn &-codes into colours; lines that start with the prefix use §
        // codes directly or go through renk.
        sender.sendMessage(MesajYardimcisi.renk("&3&lGarriTor &8v" + ver + " &7| by &bdevuser"));
        sender.sendMessage("");
        sender.sendMessage(MesajYardimcisi.renk("&e&lKomutlar &8(/garritor veya /ck)"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck yardim &8→ &7Bu yardım menüsü"));
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck durum &8→ &7Tüm koruma ayarlarının anlık durumu"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck spam &a<ms | ac | kapat>"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Spam bekleme süresi &8(Örn: &e1500&8ms)"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck flood &aac/kapat &8| &3sure &a<ms> &8| &3sayi &a<n>"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Flood koruması &8(Örn: &e/ck flood sayi 5&8)"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck caps &a<oran | ac | kapat>"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Büyük harf oranı &8(Örn: &e0.6 &8= %60)"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck tekrar &aac | kapat"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Aynı mesajı arka arkaya gönderme koruması"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck karakter &a<n>"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Caps için gereken minimum karakter sayısı"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck harf &amaks <n> &8| &aduzelt &8| &aengelle &8| &aac &8| &akapat"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Harf uzatma koruması &8(Örn: &eheyyyyy &8→ &eheyyy&8)"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8   &eduzelt &8= düzelterek gönder &8| &eengelle &8= ihlal say"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck uyari &asayisi <n> &8| &amute-sure <ms> &8| &asifirlama <ms> &8| &aac &8| &akapat"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Uyarı sistemi &8(N uyarı → mute)"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck yetkili"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Muaf grup listesini gösterir"));
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck yetkili ekle &a<grup> &8| &3/ck yetkili kaldir &a<grup>"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Grubu bypass listesine ekler/çıkarır" +
                (lp ? " &8(LuckPerms aktif)" : " &c(LuckPerms yok — gruba bypass yetkisi verin)")));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck oyuncu"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Muaf oyuncu listesini gösterir"));
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck oyuncu ekle &a<oyuncu> &8| &3/ck oyuncu kaldir &a<oyuncu>"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Oyuncuyu bypass listesine ekler/çıkarır (isim ile)"));
        sender.sendMessage("");
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck mute &a<oyuncu> &8[ms]"));
        sender.sendMessage(p + MesajYardimcisi.renk("   &8→ &7Manuel mute &8(Örn: &e/ck mute Notch 60000&8)"));
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck unmute &a<oyuncu> &8→ &7Mute kaldır"));
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck uyarilar &a<oyuncu> &8→ &7Oyuncunun uyarı sayısı"));
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck sifirla &a<oyuncu> &8→ &7Tüm sayaçları sıfırla"));
        sender.sendMessage(p + MesajYardimcisi.renk("&3/ck reload &8→ &7config.yml yeniden yükle"));
        sender.sendMessage("");
        sender.sendMessage(MesajYardimcisi.renk("&7Yetki: &egarritor.admin &8(op) &8| &7Bypass: &egarritor.bypass"));
    }

    /**
     * Each status line is a template from the durum-ekrani config section, with a built-in default
     * when the key is missing. {detay} is filled into the active format first, and that result
     * then fills {deger} in the line template.
     */
    private void durumGoster(CommandSender sender) {
        String p    = MesajYardimcisi.prefix(plugin);
        FileConfiguration cfg = plugin.getConfig();

        String baslik      = cfg.getString("durum-ekrani.baslik",      "&3&lGarriTor &8| &7Koruma Durumu");
        String spamSatir   = cfg.getString("durum-ekrani.spam",        "&7Spam          : {deger}");
        String floodSatir  = cfg.getString("durum-ekrani.flood",       "&7Flood         : {deger}");
        String capsSatir   = cfg.getString("durum-ekrani.caps",        "&7Caps          : {deger}");
        String tekrarSatir = cfg.getString("durum-ekrani.tekrar",      "&7Tekrar        : {deger}");
        String harfSatir   = cfg.getString("durum-ekrani.harf-uzatma", "&7Harf Uzatma   : {deger}");
        String uyariSatir  = cfg.getString("durum-ekrani.uyari-mute",  "&7Uyarı → Mute  : {deger}");
        String muafSatir   = cfg.getString("durum-ekrani.muaf-gruplar","&7Muaf Gruplar  : {deger}");
        String discordSatir = cfg.getString("durum-ekrani.discord",    "&7Discord        : {deger}");
        String fmtAktif    = cfg.getString("durum-ekrani.aktif",       "&aAKTİF &8({detay})");
        String fmtAktifK   = cfg.getString("durum-ekrani.aktif-kisa",  "&aAKTİF");
        String fmtPasif    = cfg.getString("durum-ekrani.pasif",       "&cPASİF");
        String muafYok     = cfg.getString("durum-ekrani.muaf-yok",    "&7(tanımlı yok)");


        // Each protection shows the active format with its settings, or the passive format. For
        // example, enabled spam with 1500 ms puts the turkceZaman text for 1500 into the {detay}
        // slot.
        String spam  = koruma.isSpamAktif()  ? fmtAktif.replace("{detay}", MesajYardimcisi.turkceZaman(plugin, koruma.getSpamSuresiMs())) : fmtPasif;
        String flood = koruma.isFloodAktif() ? fmtAktif.replace("{detay}", koruma.getFloodMesajSayisi() + " mesaj / " + MesajYardimcisi.turkceZaman(plugin, koruma.getFloodSureMs())) : fmtPasif;
        // The caps detail joins the truncated percent with the minimum length, for example 0.6 and
        // 5 giving "%60, 5+ karakter".
        String caps  = koruma.isCapsAktif()  ? fmtAktif.replace("{detay}", "%" + (int)(koruma.getCapsOrani()*100) + ", " + koruma.getEnAzKarakter() + "+ karakter") : fmtPasif;
        // The repeat protection has no settings, so it uses the short active format with no
        // {detay} placeholder.
        String tekrar= koruma.isTekrarAktif()? fmtAktifK : fmtPasif;
        String harf  = koruma.isHarfUzatmaAktif() ? fmtAktif.replace("{detay}", "max "+koruma.getHarfUzatmaMaks()+" tekrar, "+(koruma.isHarfUzatmaDuzelt()?"düzelt":"engelle")) : fmtPasif;
        String uyari = koruma.isUyariAktif() ? fmtAktif.replace("{detay}", koruma.getUyariSayisi()+" uyarı → "+MesajYardimcisi.turkceZaman(plugin, koruma.getMuteSuresiMs())+" mute") : fmtPasif;

        String muafOySatir = cfg.getString("durum-ekrani.muaf-oyuncular", "&7Muaf Oyuncular: {deger}");
        // The exempt lists are read from the config rather than from the manager, so this screen
        // shows what the config holds at the moment of the call.
        List<String> muafGruplar = cfg.getStringList("muaf-gruplar");
        String muafGDeger = muafGruplar.isEmpty() ? muafYok
                : "&e" + String.join("&8, &e", muafGruplar);
        List<String> muafOyuncular = cfg.getStringList("muaf-oyuncular");
        String muafODeger = muafOyuncular.isEmpty() ? muafYok
                : "&e" + String.join("&8, &e", muafOyuncular);

        // The Discord line only reflects the discord.aktif config boolean, which counts as off
        // when the key is missing.
        boolean discordAktif = cfg.getBoolean("discord.aktif", false);
        String discordDeger = discordAktif ? fmtAktifK : fmtPasif;

        // renk runs after every placeholder has been replaced, so &-codes inside the inserted
        // values are turned into colours along with the template.
        sender.sendMessage(p + MesajYardimcisi.renk(baslik));
        sender.sendMessage(p + MesajYardimcisi.renk(spamSatir.replace("{deger}", spam)));
        sender.sendMessage(p + MesajYardimcisi.renk(floodSatir.replace("{deger}", flood)));
        sender.sendMessage(p + MesajYardimcisi.renk(capsSatir.replace("{deger}", caps)));
        sender.sendMessage(p + MesajYardimcisi.renk(tekrarSatir.replace("{deger}", tekrar)));
        sender.sendMessage(p + MesajYardimcisi.renk(harfSatir.replace("{deger}", harf)));
        sender.sendMessage(p + MesajYardimcisi.renk(uyariSatir.replace("{deger}", uyari)));
        sender.sendMessage(p + MesajYardimcisi.renk(muafSatir.replace("{deger}", muafGDeger)));
        sender.sendMessage(p + MesajYardimcisi.renk(muafOySatir.replace("{deger}", muafODeger)));
        sender.sendMessage(p + MesajYardimcisi.renk(discordSatir.replace("{deger}", discordDeger)));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Senders without the admin permission get no suggestions, matching the permission check
        // in onCommand.
        if (!sender.hasPermission("garritor.admin")) return List.of();
        // The first-level list holds only the main Turkish subcommand names; aliases such as
        // "help", "status" and "reset" still work in onCommand but are not suggested.
        if (args.length == 1)
            return filter(args[0], "yardim","durum","spam","flood","caps","tekrar","karakter",
                    "harf","uyari","yetkili","oyuncu","mute","unmute","uyarilar","sifirla","reload");
        // For the second argument, subcommands that take a player name list online players; the
        // others offer fixed keywords or sample values, filtered by what has been typed so far.
        if (args.length == 2) return switch (args[0].toLowerCase()) {
            case "spam"     -> filter(args[1], "ac","kapat","500","1000","1500","2000");
            case "flood"    -> filter(args[1], "ac","kapat","sure","sayi");
            case "caps"     -> filter(args[1], "ac","kapat","0.5","0.6","0.7","0.8");
            case "tekrar"   -> filter(args[1], "ac","kapat");
            case "karakter" -> filter(args[1], "3","4","5","8","10");
            case "harf"     -> filter(args[1], "maks","duzelt","engelle","ac","kapat");
            case "uyari"    -> filter(args[1], "sayisi","mute-sure","sifirlama","ac","kapat");
            case "yetkili"  -> filter(args[1], "ekle","kaldir","liste");
            case "oyuncu"         -> filter(args[1], "ekle","kaldir","liste");
            case "mute","unmute","uyarilar","sifirla" -> onlinePlayers(args[1]);
            default         -> List.of();
        };
        // Third-argument suggestions depend on both the subcommand and its second word; every
        // other combination returns an empty list.
        if (args.length == 3) return switch (args[0].toLowerCase()) {
            case "flood"  -> switch (args[1].toLowerCase()) {
                case "sure" -> filter(args[2], "1000","2000","3000","5000");
                case "sayi" -> filter(args[2], "3","4","5","6","8");
                default     -> List.of();
            };
            case "harf"  -> args[1].equalsIgnoreCase("maks") ? filter(args[2], "1","2","3","4","5") : List.of();
            case "uyari" -> switch (args[1].toLowerCase()) {
                case "sayisi"     -> filter(args[2], "1","2","3","4","5");
                case "mute-sure"   -> filter(args[2], "10000","30000","60000","120000","300000");
                case "sifirlama"  -> filter(args[2], "0","60000","300000","600000");
                default           -> List.of();
            };
            case "yetkili"  -> {
                if (args[1].equalsIgnoreCase("ekle") || args[1].equalsIgnoreCase("kaldir")) {
                    // Group suggestions come from LuckPerms when it reports any groups; otherwise
                    // four fixed sample names are offered. The values are copied into a list and
                    // then passed to filter as an array.
                    Set<String> lpGruplar = plugin.getLuckPerms().tumGruplar();
                    // LuckPerms grup vermezse varsayılan öneriler kullanılır
                    List<String> sonuc = new ArrayList<>(lpGruplar.isEmpty()
                            ? List.of("admin","mod","owner","vip")
                            : lpGruplar);
                    yield filter(args[2], sonuc.toArray(new String[0]));
                }
                yield List.of();
            }
            case "oyuncu" -> {
                // Adding an exempt player suggests online names. Removing suggests the names
                // already stored in muaf-oyuncular, so the spelling offered matches a stored
                // entry.
                if (args[1].equalsIgnoreCase("ekle")) yield onlinePlayers(args[2]);
                if (args[1].equalsIgnoreCase("kaldir") || args[1].equalsIgnoreCase("sil")) {
                    List<String> mevcut = plugin.getConfig().getStringList("muaf-oyuncular");
                    yield filter(args[2], mevcut.toArray(new String[0]));
                }
                yield List.of();
            }
            // The mute duration suggestions are millisecond values, from 10000 up to 600000.
            case "mute"   -> filter(args[2], "10000","30000","60000","300000","600000");
            default       -> List.of();
        };
        // Arguments past the third never get suggestions.
        return List.of();
    }


    /**
     * tamam, yanlis, ac and kapat only wrap MesajYardimcisi.gonder with a fixed message key. ac
     * and kapat also fill {tur} with the protection's display name.
     */
    private void tamam(CommandSender s) { MesajYardimcisi.gonder(plugin, s, "mesajlar.ayar-guncellendi"); }
    private void yanlis(CommandSender s) { MesajYardimcisi.gonder(plugin, s, "mesajlar.gecersiz-arguman"); }
    private void ac(CommandSender s, String tur)    { MesajYardimcisi.gonder(plugin, s, "mesajlar.koruma-acildi", "{tur}", tur); }
    private void kapat(CommandSender s, String tur) { MesajYardimcisi.gonder(plugin, s, "mesajlar.koruma-kapatildi", "{tur}", tur); }

    /**
     * Keeps the options whose lowercased text starts with the lowercased input, in the order
     * given. An empty input matches every option, so an empty argument lists them all.
     */
    private List<String> filter(String input, String... secenekler) {
        List<String> list = new ArrayList<>();
        for (String s : secenekler) if (s.toLowerCase().startsWith(input.toLowerCase())) list.add(s);
        return list;
    }

    /**
     * Same prefix rule as filter, applied to the names of online players in the order Bukkit
     * returns them; each name is returned with its original case.
     */
    private List<String> onlinePlayers(String input) {
        List<String> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.getName().toLowerCase().startsWith(input.toLowerCase())) list.add(p.getName());
        return list;
    }
}
