/*
 * Works out which HP-UX platform the JVM runs on from os.name, os.version and os.arch, and derives
 * from that id the compatibility score, the launcher resource path and the verify class path.
 * Every call rereads the properties, so a change to them takes effect on the next call; the JVM
 * service tests rely on this. Separately, a static flag under a class lock makes the native
 * library load happen once.
 */
package com.installshield.wizard.platform.hpux;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceRegistry;

/**
 * What the HP-UX services need to know of the running system, and the loading of the pack's native
 * library.
 */
public class HpuxUtils {
    /**
     * Any system that is not one of the known HP-UX platforms.
     */
    private static final String UNKNOWN_ID = "UNKNOWN_PLATFORM_ID";

    /**
     * Set only after System.loadLibrary returns, so a load that fails leaves it false and the next
     * call tries again.
     */
    private static boolean libraryLoaded = false;

    /**
     * From os.name, os.version and os.arch. HP-UX 10.20 runs only on PA-RISC; 11.00 to 11.31 run
     * on PA-RISC and IA-64. Never null.
     */
    public static String getPlatformID() {
        // A missing version or arch reads as empty and then matches no known platform.
        String version = System.getProperty("os.version", "");
        String arch = System.getProperty("os.arch", "");
        if (!"HP-UX".equals(System.getProperty("os.name"))) {
            return UNKNOWN_ID;
        }
        // Any PA_RISC prefix counts, e.g. PA_RISC or PA_RISC2.0W, while IA-64 must be exactly
        // IA64N or IA64W.
        boolean parisc = arch.startsWith("PA_RISC");
        boolean ia64 = arch.equals("IA64N") || arch.equals("IA64W");
        if (version.equals("B.10.20") && parisc) {
            return "HPUX_1020_PARISC_ID";
        }
        // E.g. B.11.23 with IA64N gives the IA-64 id; B.11.23 with any other arch falls through to
        // unknown.
        if (version.equals("B.11.00") || version.equals("B.11.11") || version.equals("B.11.23") || version.equals("B.11.31")) {
            if (parisc) {
                return "HPUX_11x_PARISC_ID";
            }
            if (ia64) {
                return "HPUX_11x_IA64_ID";
            }
        }
        return UNKNOWN_ID;
    }

    /**
     * 100 on a known HP-UX platform, 50 on another HP-UX, where the pack may still work, and 0
     * elsewhere.
     */
    public static int getCompatibilityScore() {
        // E.g. HP-UX B.12.00 on IA64N is HP-UX but not a known id, so it scores 50.
        if (!getPlatformID().equals(UNKNOWN_ID)) {
            return 100;
        }
        return "HP-UX".equals(System.getProperty("os.name")) ? 50 : 0;
    }

    /**
     * The launcher is native code, so PA-RISC and IA-64 each have their own.
     */
    public static String getPlatformLauncherResource() throws ServiceException {
        String id = getPlatformID();
        // After the unknown check, only the 10.20 and 11.x PA-RISC ids remain, and both share the
        // PA-RISC launcher.
        if (id.equals("HPUX_11x_IA64_ID")) {
            return "com/installshield/wizard/platform/hpux/launcher/ia64/launcher";
        }
        if (id.equals(UNKNOWN_ID)) {
            throw new ServiceException(1, "no launcher for this platform: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        }
        return "com/installshield/wizard/platform/hpux/launcher/parisc/launcher";
    }

    /**
     * The verify class is Java, so every known HP-UX platform shares it.
     */
    public static String getVerifyClassResource() throws ServiceException {
        if (getPlatformID().equals(UNKNOWN_ID)) {
            throw new ServiceException(1, "no verify class for this platform: " + System.getProperty("os.name"));
        }
        return "com/installshield/wizard/platform/hpux/verify/Verify.class";
    }

    /**
     * Loads the pack's native library from java.library.path, once per JVM; every native method of
     * the pack works after it. The library is found on the path, so the host's services are not
     * needed here.
     */
    public static synchronized void loadLibrary(ServiceRegistry services) {
        // Because the method is synchronized, two threads calling at once cannot both see the flag
        // false and load the library twice.
        if (!libraryLoaded) {
            System.loadLibrary("hpux");
            libraryLoaded = true;
        }
    }
}
