/*
 * Checks LegacyHpuxSoftObj records through their public calls: one test copies a legacy software
 * object in with setAttributes and reads the copied fields back, the other adds required
 * references and parents, renames a required key and removes several entries in one call.
 */
package com.installshield.wizard.platform.legacyhpux.service.registry;

import com.installshield.product.LegacyGenericSoftwareObject;
import com.installshield.product.LegacySoftwareObjectReference;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.platform.hpux.HpuxUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LegacyHpuxSoftObjTest {
    /**
     * Bumped on each use, so every record built here gets a number that no other test uses.
     */
    private static long nextRecord = 2_000_000;

    @BeforeAll
    static void load() {
        HpuxUtils.loadLibrary(null);
    }

    /**
     * Only the major part is set and the instance is 0; equal arguments give equal keys, while a
     * UID with major "2" differs from the same UID with major "1".
     */
    private static SoftwareObjectKey key(String uid, String major) {
        return new SoftwareObjectKey(uid, new SoftwareVersion(major, null, null, null, null), 0);
    }

    private static LegacySoftwareObjectReference ref(SoftwareObjectKey key) {
        LegacySoftwareObjectReference ref = new LegacySoftwareObjectReference();
        ref.setKey(key);
        return ref;
    }

    @Test
    void setAttributesStoresTheLegacyObject() throws Exception {
        LegacyGenericSoftwareObject giver = new LegacyGenericSoftwareObject();
        giver.setKey(key("legacy", "3"));
        giver.setName("Legacy App");
        giver.setInstallLocation("/opt/legacy");
        giver.setInstallStatus(3);
        LegacyHpuxSoftObj r = new LegacyHpuxSoftObj(nextRecord++);
        r.setAttributes(giver, true);
        assertEquals("Legacy App", r.getName());
        // Expected to be the name without its space: "Legacy App" gives "LegacyApp".
        assertEquals("LegacyApp", r.getStringAttrib(LegacyHpuxSoftObj.tag_str));
        assertEquals("/opt/legacy", r.getInstallLocation());
        assertEquals(3, r.getInstallStatus());
        assertEquals(giver.getKey(), r.getKey());
    }

    @Test
    void requiredKeyUpdateAndSeveralRemovalsChangeTheRecord() {
        SoftwareObjectKey a = key("a", "1"), b = key("b", "1"), c = key("c", "1"), a2 = key("a", "2");
        LegacyHpuxSoftObj r = new LegacyHpuxSoftObj(nextRecord++);
        r.setKey(key("owner", "1"));
        r.addRequired(new LegacySoftwareObjectReference[] {ref(a), ref(b), ref(c)});
        // a2 shares a's UID with a newer major, so the first required entry must now hold a2,
        // instance included.
        r.updateRequiredKey(a, a2);
        assertTrue(r.getRequired()[0].getKey().equalsWithInstance(a2));
        assertTrue(r.removeRequired(new LegacySoftwareObjectReference[] {ref(a2), ref(c)}));
        assertEquals(1, r.getRequired().length);
        assertEquals(b, r.getRequired()[0].getKey());
        r.addParents(new SoftwareObjectKey[] {a, b, c});
        assertTrue(r.removeParents(new SoftwareObjectKey[] {a, c}));
        assertArrayEquals(new SoftwareObjectKey[] {b}, r.getParents());
    }
}
