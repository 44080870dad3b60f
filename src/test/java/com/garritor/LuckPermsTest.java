/*
 * Checks group exemption with LuckPerms on: members of an exempt group skip the chat checks, and
 * group suggestions come from the groups players actually hold.
 */
package com.garritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** LuckPerms grubuyla muafiyet ve grup önerileri, LuckPerms stand-in'i ile. */
class LuckPermsTest extends SunucuTesti {

    @Test
    void muafGrubunUyesiKorumayiAtlarUyeOlmayanUyarilir() throws Exception {
        // Passing true starts the server with LuckPerms, and the startup summary reports it as
        // active.
        assertTrue(baslat(true).contains("LuckPerms    : AKTİF"));
        satir("ck spam kapat", "lp user Ali parent add vip", "ck yetkili ekle vip");
        String c = satir("Ali: selam", "Ali: selam", "Veli: selam", "Veli: selam");
        // Ali, in the exempt vip group, sends the same message twice without a warning. Veli, in
        // no exempt group, is warned.
        assertEquals(2, kez(c, "<Ali> selam"));
        assertTrue(c.contains("[Veli] KORUMA » Uyarı 1/2"));
        assertFalse(c.contains("[Ali] KORUMA » Uyarı"));

        satir("ck yetkili kaldir vip");
        // Once vip is removed from the list, Ali is checked again.
        assertTrue(satir("Ali: selam", "Ali: selam").contains("[Ali] KORUMA » Uyarı 1/2"));
    }

    @Test
    void yetkiliEkleVerilenGruplariOnerir() throws Exception {
        baslat(true);
        satir("lp user Ali parent add vip", "lp user Veli parent add mod");
        String c = satir("tab ck yetkili ekle ");
        // Suggestions cover default plus the groups given. The fixed "owner" does not appear.
        assertTrue(c.contains("default") && c.contains("vip") && c.contains("mod"));
        assertFalse(c.contains("owner"));
    }
}
