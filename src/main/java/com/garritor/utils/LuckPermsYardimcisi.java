package com.garritor.utils;

import com.garritor.GarriTor;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.entity.Player;

/**
 * LuckPerms API entegrasyonu.
 *
 * <p>Verilen muaf grup listesiyle eşleşen gruplara sahip oyuncular chat korumasından muaf
 * tutulabilir. LuckPerms plugin'i sunucuda yoksa otomatik olarak devre dışı kalır ve istisna
 * fırlatmaz.
 *
 * <p>Oyuncunun grup adları küçük harfe çevrilerek karşılaştırılır.
 * PEX, GroupManager gibi diğer izin plugin'lerinde çalışmaz (yalnızca LuckPerms).
 */
public final class LuckPermsYardimcisi {

    private final GarriTor plugin;
    /**
     * Stays null when aktif is false; every use is guarded by aktif.
     */
    private LuckPerms luckPerms;
    private final boolean aktif;

    /**
     * LuckPerms'i yükler. LuckPerms yok ya da başlatılamazsa {@code aktif=false} olarak devam eder.
     */
    public LuckPermsYardimcisi(GarriTor plugin) {
        this.plugin = plugin;
        boolean basarili = false;
        try {
            // LuckPermsProvider.get throws IllegalStateException when the LuckPerms API has not
            // been loaded.
            this.luckPerms = LuckPermsProvider.get();
            basarili = true;
            plugin.getLogger().info("LuckPerms entegrasyonu aktif — grup bypass desteği hazır.");
        } catch (IllegalStateException e) {
            // LuckPerms plugin'i server'da yok
            plugin.getLogger()
                    .info(
                            "LuckPerms bulunamadı — grup bypass devre dışı"
                                    + " (garritor.bypass yetkisi çalışır).");
        }
        // Decided once, at construction; LuckPerms becoming available later is not picked up.
        this.aktif = basarili;
    }

    /**
     * Verilen oyuncunun birincil grubu ya da ikincil kalıtım grupları, {@code muaflar} set'inde
     * (küçük harfe çevrilmiş) yer alıyor mu?
     *
     * <p>LuckPerms yok ya da oyuncu LuckPerms verisinde bulunamıyorsa {@code false} döner.
     *
     * @param oyuncu kontrol edilecek oyuncu
     * @param muaflar küçük harfe çevrilmiş, muaf tutulacak grup adları
     * @return oyuncu muaf grupta ise {@code true}
     */
    public boolean grubaMi(Player oyuncu, Set<String> muaflar) {
        // An empty exemption set means nobody is exempt, so the lookup is skipped.
        if (!aktif || muaflar.isEmpty()) return false;
        try {
            // getUser returns only users LuckPerms has loaded, normally online players; anyone
            // else gets null and is not exempt.
            User user = luckPerms.getUserManager().getUser(oyuncu.getUniqueId());
            if (user == null) return false;

            // Birincil grup
            if (muaflar.contains(user.getPrimaryGroup().toLowerCase())) return true;

            // İkincil kalıtım grupları
            for (InheritanceNode node : user.getNodes(NodeType.INHERITANCE)) {
                // Inherited groups are checked too, so membership via any inheritance node grants
                // the exemption.
                if (muaflar.contains(node.getGroupName().toLowerCase())) return true;
            }
            return false;
        } catch (Exception e) {
            // LuckPerms API beklenmedik hata fırlatırsa — güvenli taraf: muaf sayma
            return false;
        }
    }

    /**
     * Sunucuda LuckPerms'e yüklü tüm grupların adlarını döner.
     *
     * <p>LuckPerms yok ya da hata olursa boş set döner.
     *
     * @return grup adları kümesi (değiştirilemez)
     */
    public Set<String> tumGruplar() {
        if (!aktif) return Set.of();
        try {
            Collection<Group> gruplar = luckPerms.getGroupManager().getLoadedGroups();
            // Names are returned as LuckPerms stores them, in a set that cannot be modified.
            return gruplar.stream().map(Group::getName).collect(Collectors.toUnmodifiableSet());
        } catch (Exception e) {
            return Set.of();
        }
    }

    /** LuckPerms entegrasyonu aktif mi? */
    public boolean isAktif() {
        return aktif;
    }
}
