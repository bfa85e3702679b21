/*
 * Drives the ISVPD registry service and HpuxSoftObj records directly, using one service that all
 * tests share and that is started once, so records made by one test stay in place for the tests
 * after it. Records the service makes are read back through getNativeServiceImpl().findRecord.
 * Tests that need a standalone record build one with a number taken from one million up. The last
 * test compares the printed output of both HpuxSoftObj.main and LegacyHpuxSoftObj.main with one
 * expected text.
 */
package com.installshield.wizard.platform.hpux.service.registry;

import com.installshield.exception.UnexpectedException;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.Product;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.platform.hpux.extras.HpuxFeatureInfoExtra;
import com.installshield.wizard.platform.hpux.extras.HpuxProductInfoExtra;
import com.installshield.wizard.platform.legacyhpux.service.registry.LegacyHpuxSoftObj;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.jupiter.api.Assertions.*;

class HpuxRegistryTest {
    private static final HpuxISVPDRegistryServiceImpl registry = new HpuxISVPDRegistryServiceImpl();
    /**
     * Starts far above the numbers setSoftwareObject hands out from 1, so a standalone record
     * never shares a number with one the service made.
     */
    private static long nextRecord = 1_000_000;

    @TempDir
    Path dir;

    @BeforeAll
    static void initialize() throws ServiceException {
        registry.setServices(new ServiceRegistry());
        // Called once, so every test sees whatever records earlier tests left.
        registry.initializeRegistry();
    }

    static SoftwareObjectKey key(String uid, String major) {
        // Version major.0 with instance 0; only the uid and the major tell these keys apart.
        return new SoftwareObjectKey(uid, new SoftwareVersion(major, "0", null, null, null), 0);
    }

    private static SoftwareObjectReference ref(SoftwareObjectKey key) {
        SoftwareObjectReference ref = new SoftwareObjectReference();
        ref.setKey(key);
        return ref;
    }

    private static Product product(String uid) {
        Product product = new Product();
        product.setKey(key(uid, "1"));
        return product;
    }

    private static HpuxSoftObj record(SoftwareObjectKey key) {
        return registry.getNativeServiceImpl().findRecord(key);
    }

    @Test
    void productIsMirroredIntoTheNativeRegistry() throws Exception {
        Product p = product("pack");
        p.setName("Pack Product");
        p.setDisplayName("Pack Title");
        p.setVendor("Acme Inc.");
        // The directory attribute keeps only the folders before the first segment that holds a
        // space: /opt/pack dir/bin gives /opt.
        p.setInstallLocation("/opt/pack dir/bin");
        p.setRemoveOption(1);
        // A | inside a source survives unchanged.
        p.setSources(new String[] {"/src/a|b", "/src/c"});
        HpuxProductInfoExtra extra = new HpuxProductInfoExtra();
        extra.setTag("PACK");
        extra.setVendorTag("ACME");
        p.getExtendedProperties().put("HpuxProductInfo", extra);
        registry.setSoftwareObject(p);

        HpuxSoftObj r = record(p.getKey());
        assertEquals("PACK", r.getStringAttrib(HpuxSoftObj.tag_str));
        assertEquals("ACME", r.getStringAttrib(HpuxSoftObj.vendor_tag_str));
        assertEquals("Pack Title", r.getDisplayName());
        assertEquals("/opt/pack dir/bin", r.getInstallLocation());
        assertEquals("/opt", r.getStringAttrib(HpuxSoftObj.directory_str));
        assertEquals(1, r.getRemoveOption());
        assertArrayEquals(new String[] {"/src/a|b", "/src/c"}, r.getSources());
        // The record keeps the product's key, instance included.
        assertTrue(p.getKey().equalsWithInstance(r.getKey()));

        GenericSoftwareObject plain = new GenericSoftwareObject();
        plain.setKey(key("plain", "1"));
        // A plain GenericSoftwareObject leaves no record that findRecord can find, and removing
        // its key raises nothing.
        registry.setSoftwareObject(plain);
        assertNull(record(plain.getKey()));
        registry.removeSoftwareObject(plain.getKey());
    }

    @Test
    void linksUpdatesRemovalAndTheRegistryFile() throws Exception {
        Product parent = product("parent");
        Product child = product("child");
        Product gone = product("gone");
        registry.setSoftwareObject(parent);
        registry.setSoftwareObject(child);
        registry.setSoftwareObject(gone);
        SoftwareObjectKey lib = key("lib", "1");
        SoftwareObjectKey other = key("other", "1");
        // The child gets two parents and two prerequisites, then loses one of each.
        registry.addParentSoftwareObjects(child.getKey(), new SoftwareObjectKey[] {parent.getKey(), other});
        registry.addRequiredSoftwareObjects(child.getKey(), new SoftwareObjectReference[] {ref(lib), ref(other)});
        registry.removeParentSoftwareObjects(child.getKey(), new SoftwareObjectKey[] {other});
        registry.removeRequiredSoftwareObjects(child.getKey(), new SoftwareObjectReference[] {ref(other)});
        HpuxSoftObj r = record(child.getKey());
        assertEquals(1, r.getParents().length);
        assertTrue(r.isChildOf(parent.getKey()));
        assertEquals(1, r.getRequired().length);
        assertTrue(r.requires(lib));

        SoftwareObjectKey parent2 = key("parent", "2");
        SoftwareObjectKey lib2 = key("lib", "2");
        // The parent and lib move to major 2; the checks below read the same record object r, so
        // both slots were rewritten in place.
        registry.updateParentSoftwareObject(parent.getKey(), parent2);
        registry.updateRequiredSoftwareObject(lib, lib2);
        assertTrue(r.getParents()[0].equalsWithInstance(parent2));
        assertTrue(r.getRequired()[0].getKey().equalsWithInstance(lib2));
        // Rekeying the parent's own record: the old key no longer finds it and the new one does.
        registry.updateSoftwareObjectKeyVersion(parent.getKey(), parent2);
        assertNull(record(parent.getKey()));
        assertNotNull(record(parent2));

        registry.removeSoftwareObject(gone.getKey());
        assertNull(record(gone.getKey()));
        Path file = dir.resolve("registry.txt");
        // The property stays set for the rest of the JVM; finalizeRegistry writes to this path.
        System.setProperty("hpux.registry.file", file.toString());
        registry.finalizeRegistry();
        String text = Files.readString(file);
        assertTrue(text.contains("tag=child\n"));
        // The child's parent line carries the new major, 2.
        assertTrue(text.contains("ismp_parents==parent|=2|=0||||=0\n"));
        // A removed record is not written.
        assertFalse(text.contains("tag=gone"));
    }

    @Test
    void tagComesFromExtraThenNameThenUid() throws Exception {
        Product named = product("uid.1");
        // Brackets and spaces are dropped from the name: My [App] gives MyApp.
        named.setName("My [App]");
        HpuxSoftObj r = new HpuxSoftObj(nextRecord++);
        r.setAttributes(named, true);
        assertEquals("MyApp", r.getStringAttrib(HpuxSoftObj.tag_str));
        HpuxFeatureInfoExtra extra = new HpuxFeatureInfoExtra();
        extra.setTag("FEATURE");
        // Once present, the feature extra's tag is used ahead of the name.
        named.getExtendedProperties().put("HpuxFeatureInfo", extra);
        r.setAttributes(named, true);
        assertEquals("FEATURE", r.getStringAttrib(HpuxSoftObj.tag_str));
        r = new HpuxSoftObj(nextRecord++);
        // With no name and no extra, the uid minus its dot is used: uid.1 gives uid1.
        r.setAttributes(product("uid.1"), true);
        assertEquals("uid1", r.getStringAttrib(HpuxSoftObj.tag_str));
    }

    @Test
    void unknownOptionThrowsAndBuildDateKeepsItsDay() throws Exception {
        Product p = product("dated");
        // A build time with hours and minutes is stored as midnight of the same day.
        p.setDateBuilt(new GregorianCalendar(2020, Calendar.MARCH, 4, 15, 30).getTime());
        HpuxSoftObj r = new HpuxSoftObj(nextRecord++);
        r.setAttributes(p, true);
        assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 4).getTime(), r.getDateBuilt());
        // Install-failure option 4 is not accepted, so setAttributes throws UnexpectedException.
        p.setInstallFailureOption(4);
        assertThrows(UnexpectedException.class, () -> r.setAttributes(p, true));
    }

    @Test
    void sourcesAndCompatibleVersionsAreReplacedOnlyByNewOnes() throws Exception {
        SoftwareVersion v1 = new SoftwareVersion("1", null, "", null, "1.x");
        Product p = product("kept");
        p.setSources(new String[] {"/a", "/b"});
        p.setCompatibleVersions(new SoftwareVersion[] {v1});
        HpuxSoftObj r = new HpuxSoftObj(nextRecord++);
        r.setAttributes(p, true);
        // A product with no sources or compatible versions leaves the earlier values in place.
        r.setAttributes(product("kept"), true);
        assertArrayEquals(new String[] {"/a", "/b"}, r.getSources());
        assertArrayEquals(new SoftwareVersion[] {v1}, r.getCompatibleVersions());
        p.setSources(new String[] {"/c"});
        p.setCompatibleVersions(new SoftwareVersion[] {new SoftwareVersion("2", null, null, null, null)});
        // New values replace the old ones completely rather than being merged.
        r.setAttributes(p, true);
        assertArrayEquals(new String[] {"/c"}, r.getSources());
        assertEquals("2", r.getCompatibleVersions()[0].getMajor());
        assertEquals(1, r.getCompatibleVersions().length);
    }

    @Test
    void requiredKeyUpdateAndSeveralRemovalsChangeTheRecord() {
        SoftwareObjectKey a = key("a", "1"), b = key("b", "1"), c = key("c", "1"), a2 = key("a", "2");
        HpuxSoftObj r = new HpuxSoftObj(nextRecord++);
        r.setKey(key("owner", "1"));
        r.addRequired(new SoftwareObjectReference[] {ref(a), ref(b), ref(c)});
        // The matching entry is rewritten where it stands, at index 0.
        r.updateRequiredKey(a, a2);
        assertTrue(r.getRequired()[0].getKey().equalsWithInstance(a2));
        // Several entries go in one call, and it returns true here, where both were present.
        assertTrue(r.removeRequired(new SoftwareObjectReference[] {ref(a2), ref(c)}));
        assertEquals(1, r.getRequired().length);
        assertEquals(b, r.getRequired()[0].getKey());
        r.addParents(new SoftwareObjectKey[] {a, b, c});
        assertTrue(r.removeParents(new SoftwareObjectKey[] {a, c}));
        assertArrayEquals(new SoftwareObjectKey[] {b}, r.getParents());
    }

    @Test
    void tagPrintersShowTagsAndDirectories() {
        // Lines show input -> output, first for the tag cleaner and then, from /opt/ctt on, for
        // the directory cutter; an empty tag gives null and an empty path gives /.
        String expected = String.join(System.lineSeparator(),
            "` J[k' -> `Jk'", "`Jk' -> `Jk'", "`Jk ' -> `Jk'", "`J[k ' -> `Jk'", "`' -> `null'",
            "`/opt/ctt' -> `/opt/ctt'", "`/opt/c tt' -> `/opt'", "`/opt/ctt ' -> `/opt'", "`/opt/ctt /' -> `/opt'",
            "`/opt/ctt/ ' -> `/opt/ctt'", "`/' -> `/'", "`/ ' -> `/'", "` /' -> `/'", "`' -> `/'", "");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so output is captured here and the old stream is restored in
        // finally.
        System.setOut(new PrintStream(printed, true));
        try {
            HpuxSoftObj.main(new String[0]);
            assertEquals(expected, printed.toString());
            printed.reset();
            // The legacy class must print the very same lines.
            LegacyHpuxSoftObj.main(new String[0]);
            assertEquals(expected, printed.toString());
        } finally {
            System.setOut(out);
        }
    }
}
