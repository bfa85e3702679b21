/*
 * Checks the JVM service's platform answers by rewriting os.name, os.version and os.arch between
 * calls. Each test instance saves the real values when it is built, and restore puts them back
 * after each test. The tests rely on the service rereading the properties on every call and on the
 * machine running them not being HP-UX.
 */
package com.installshield.wizard.platform.hpux.service.jvm;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HpuxJVMServiceImplTest {
    /**
     * JUnit builds a new instance for each test, so each test restores exactly what it found.
     */
    private final String[] saved = {System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")};
    private final HpuxJVMServiceImpl jvm = new HpuxJVMServiceImpl();

    HpuxJVMServiceImplTest() {
        // An empty registry is enough, since these queries need no host service.
        jvm.setServices(new ServiceRegistry());
    }

    private static void system(String name, String version, String arch) {
        System.setProperty("os.name", name);
        System.setProperty("os.version", version);
        System.setProperty("os.arch", arch);
    }

    @AfterEach
    void restore() {
        system(saved[0], saved[1], saved[2]);
    }

    @Test
    void platformIdFollowsVersionAndArchitecture() {
        // Read before any property changes: the real machine, which the last assertion expects to
        // be unknown.
        String machine = jvm.getPlatformId();
        system("HP-UX", "B.10.20", "PA_RISC");
        assertEquals("hpux.parisc", jvm.getPlatformId());
        // Any PA_RISC-prefixed arch counts, so this maps to the same id as plain PA_RISC.
        system("HP-UX", "B.11.11", "PA_RISC2.0W");
        assertEquals("hpux.parisc", jvm.getPlatformId());
        system("HP-UX", "B.11.23", "IA64N");
        assertEquals("hpux.ia64", jvm.getPlatformId());
        // 10.20 never ran on IA-64.
        system("HP-UX", "B.10.20", "IA64W");
        assertEquals("hpux.unknown", jvm.getPlatformId());
        assertEquals("hpux.unknown", machine);
    }

    @Test
    void launcherDiffersByArchitectureAndIsRefusedElsewhere() throws ServiceException {
        // On the real, non-HP-UX machine both lookups throw.
        assertThrows(ServiceException.class, jvm::getPlatformLauncherResource);
        assertThrows(ServiceException.class, jvm::getVerifyClassResource);
        system("HP-UX", "B.11.31", "PA_RISC2.0");
        String parisc = jvm.getPlatformLauncherResource();
        String verify = jvm.getVerifyClassResource();
        system("HP-UX", "B.11.31", "IA64W");
        // The two architectures get different launchers but share one verify class.
        assertNotEquals(parisc, jvm.getPlatformLauncherResource());
        assertEquals(verify, jvm.getVerifyClassResource());
    }

    @Test
    void compatibilityPutsHpuxAboveThisMachine() {
        int machine = jvm.getSystemCompatibility();
        // An HP-UX release outside the known list, expected to score between a known release and
        // non-HP-UX.
        system("HP-UX", "B.12.00", "IA64N");
        int otherHpux = jvm.getSystemCompatibility();
        system("HP-UX", "B.11.23", "IA64N");
        assertTrue(jvm.getSystemCompatibility() > otherHpux);
        assertTrue(otherHpux > machine);
        assertEquals(0, machine);
    }
}
