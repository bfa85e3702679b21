/*
 * Answers the JVM service's platform questions for HP-UX: the platform id, the launcher and
 * verify-class resources and the compatibility score, all taken from HpuxUtils.
 */
package com.installshield.wizard.platform.hpux.service.jvm;

import com.installshield.wizard.platform.common.jvmservice.AbstractJVMServiceImpl;
import com.installshield.wizard.platform.hpux.HpuxUtils;
import com.installshield.wizard.service.ServiceException;

public class HpuxJVMServiceImpl extends AbstractJVMServiceImpl {
    /**
     * Both PA-RISC ids map to hpux.parisc, the IA-64 id maps to hpux.ia64, and any other id maps
     * to hpux.unknown.
     */
    public String getPlatformId() {
        String pfid = HpuxUtils.getPlatformID();
        if (!pfid.equals("HPUX_1020_PARISC_ID") && !pfid.equals("HPUX_11x_PARISC_ID")) {
            return pfid.equals("HPUX_11x_IA64_ID") ? "hpux.ia64" : "hpux.unknown";
        } else {
            return "hpux.parisc";
        }
    }

    public String getPlatformLauncherResource() throws ServiceException {
        return HpuxUtils.getPlatformLauncherResource();
    }

    public int getSystemCompatibility() {
        return HpuxUtils.getCompatibilityScore();
    }

    public String getVerifyClassResource() throws ServiceException {
        return HpuxUtils.getVerifyClassResource();
    }
}
