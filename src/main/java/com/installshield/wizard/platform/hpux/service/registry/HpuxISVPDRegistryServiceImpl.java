/*
 * Keeps two product registries in step on HP-UX: the inherited pure-Java registry and a native
 * registry held in one static HpuxRegistryServiceImpl that every instance of this class shares.
 * Most changes go to the pure-Java registry first and then to the native one with the same
 * arguments, while key-version updates run in the reverse order. Where one side's call might alter
 * a key or instance number, the value is cloned or saved beforehand so that the other side sees it
 * as it was on entry. initializeRegistry loads the native library and must run before the native
 * side is used.
 */
package com.installshield.wizard.platform.hpux.service.registry;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.service.registry.PureJavaRegistryServiceImpl;
import com.installshield.wizard.platform.hpux.HpuxUtils;
import com.installshield.wizard.service.ServiceException;

public class HpuxISVPDRegistryServiceImpl extends PureJavaRegistryServiceImpl {
    /**
     * Created when the class loads and shared by all instances, so every instance of this service
     * writes to the same native registry.
     */
    private static HpuxRegistryServiceImpl nativeServiceImpl = new HpuxRegistryServiceImpl();

    public HpuxISVPDRegistryServiceImpl() {
    }

    /**
     * Pure-Java first, then native; an exception from the superclass stops the native update.
     */
    public void addParentSoftwareObjects(SoftwareObjectKey key, SoftwareObjectKey[] parents) throws ServiceException {
        super.addParentSoftwareObjects(key, parents);
        nativeServiceImpl.addParentSoftwareObjects(key, parents);
    }

    public void addRequiredSoftwareObjects(SoftwareObjectKey key, SoftwareObjectReference[] references) throws ServiceException {
        super.addRequiredSoftwareObjects(key, references);
        nativeServiceImpl.addRequiredSoftwareObjects(key, references);
    }

    public void finalizeRegistry() throws ServiceException {
        super.finalizeRegistry();
        nativeServiceImpl.finalizeRegistry();
    }

    /**
     * Package-private, so that classes in this package can reach the shared native registry.
     */
    HpuxRegistryServiceImpl getNativeServiceImpl() {
        return nativeServiceImpl;
    }

    public int getSystemCompatibility() {
        return nativeServiceImpl.getSystemCompatibility();
    }

    /**
     * The native library is loaded before the native registry is initialized. A non-empty is.debug
     * value is parsed as an integer debug level; a non-numeric value throws NumberFormatException,
     * which this catch does not handle. A ServiceException from native initialization is only
     * logged, and the already initialized pure-Java registry stays in use.
     */
    public void initializeRegistry() throws ServiceException {
        super.initializeRegistry();
        nativeServiceImpl.say("initialized()");
        HpuxUtils.loadLibrary(this.getServices());

        try {
            String value = System.getProperty("is.debug");
            if (value != null && value.length() > 0) {
                nativeServiceImpl.setDebug(Integer.parseInt(value));
            }

            nativeServiceImpl.initializeRegistry();
        } catch (ServiceException e) {
            this.logEvent(this, "err", e);
        }

    }

    public void removeParentSoftwareObjects(SoftwareObjectKey key, SoftwareObjectKey[] parents) throws ServiceException {
        super.removeParentSoftwareObjects(key, parents);
        nativeServiceImpl.removeParentSoftwareObjects(key, parents);
    }

    public void removeRequiredSoftwareObjects(SoftwareObjectKey key, SoftwareObjectReference[] references) throws ServiceException {
        super.removeRequiredSoftwareObjects(key, references);
        nativeServiceImpl.removeRequiredSoftwareObjects(key, references);
    }

    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        // The clone is taken before the superclass call, so the native registry receives the key
        // as it was on entry, whatever the superclass does to the original.
        SoftwareObjectKey myKey = (SoftwareObjectKey)key.clone();
        super.removeSoftwareObject(key);
        nativeServiceImpl.removeSoftwareObject(myKey);
    }

    public SoftwareObjectKey setSoftwareObject(SoftwareObject softwareObject) throws ServiceException {
        // The caller's instance number is saved before the superclass stores the object and is
        // restored below, so the native registry records the object under that number.
        int orig_instance = softwareObject.getKey().getInstance();
        SoftwareObjectKey key = super.setSoftwareObject(softwareObject);
        // The native registry is skipped when the object's class is GenericSoftwareObject or a
        // supertype of it.
        if (!softwareObject.getClass().isAssignableFrom(GenericSoftwareObject.class)) {
            softwareObject.getKey().setInstance(orig_instance);
            nativeServiceImpl.setSoftwareObject(softwareObject);
        }

        // The key returned comes from the superclass, not from the native registry.
        return key;
    }

    public void updateParentSoftwareObject(SoftwareObjectKey oldParentKey, SoftwareObjectKey newParentKey) {
        super.updateParentSoftwareObject(oldParentKey, newParentKey);
        nativeServiceImpl.updateParentSoftwareObject(oldParentKey, newParentKey);
    }

    public void updateRequiredSoftwareObject(SoftwareObjectKey oldRequiredKey, SoftwareObjectKey newRequiredKey) {
        super.updateRequiredSoftwareObject(oldRequiredKey, newRequiredKey);
        nativeServiceImpl.updateRequiredSoftwareObject(oldRequiredKey, newRequiredKey);
    }

    /**
     * The native registry is updated first with the caller's keys. The superclass then works on
     * clones taken beforehand, so any change the native call makes to the keys does not reach it.
     * The key returned is the superclass's result.
     */
    public SoftwareObjectKey updateSoftwareObjectKeyVersion(SoftwareObjectKey oldKey, SoftwareObjectKey newKey) throws ServiceException {
        SoftwareObjectKey oldClone = (SoftwareObjectKey)oldKey.clone();
        SoftwareObjectKey newClone = (SoftwareObjectKey)newKey.clone();
        nativeServiceImpl.updateSoftwareObjectKeyVersion(oldKey, newKey);
        return super.updateSoftwareObjectKeyVersion(oldClone, newClone);
    }
}
