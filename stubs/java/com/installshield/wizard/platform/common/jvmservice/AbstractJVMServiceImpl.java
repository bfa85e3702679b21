package com.installshield.wizard.platform.common.jvmservice;

import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the host framework's JVM service base: what each platform's JVM service answers.
 */
public abstract class AbstractJVMServiceImpl extends AbstractServiceImplementor {
    public abstract String getPlatformId();

    public abstract String getPlatformLauncherResource() throws ServiceException;

    public abstract int getSystemCompatibility();

    public abstract String getVerifyClassResource() throws ServiceException;
}
