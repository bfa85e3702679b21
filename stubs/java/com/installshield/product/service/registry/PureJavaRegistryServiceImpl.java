/*
 * Keeps entries in a list found by a linear search on UID, version and instance; setSoftwareObject
 * adds an entry when that search throws and returns a clone, so a caller's setInstance leaves the
 * stored key alone. Parent and prerequisite lists skip duplicates by equals, which ignores the
 * instance, and the two update calls replace keys in every entry.
 */
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host framework's own registry service: software objects with their parents and
 * prerequisites, kept in memory. Only the calls that a platform's registry service makes on it are
 * here.
 */
public class PureJavaRegistryServiceImpl extends AbstractServiceImplementor {
    private static class Entry {
        SoftwareObjectKey key;
        final List<SoftwareObjectKey> parents = new ArrayList<>();
        final List<SoftwareObjectKey> required = new ArrayList<>();
    }

    private final List<Entry> entries = new ArrayList<>();

    public void initializeRegistry() throws ServiceException {
        entries.clear();
    }

    /**
     * The registry lives only in memory, so there is nothing to write.
     */
    public void finalizeRegistry() throws ServiceException {
    }

    private Entry entry(SoftwareObjectKey key) throws ServiceException {
        for (Entry e : entries) {
            if (e.key.equalsWithInstance(key)) {
                return e;
            }
        }
        throw new ServiceException(1, "no software object " + key.getUID() + " in the registry");
    }

    public SoftwareObjectKey setSoftwareObject(SoftwareObject softwareObject) throws ServiceException {
        Entry e;
        try {
            e = entry(softwareObject.getKey());
        } catch (ServiceException notYet) {
            e = new Entry();
            entries.add(e);
        }
        e.key = (SoftwareObjectKey) softwareObject.getKey().clone();
        return (SoftwareObjectKey) e.key.clone();
    }

    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        entries.remove(entry(key));
    }

    public void addParentSoftwareObjects(SoftwareObjectKey key, SoftwareObjectKey[] parents) throws ServiceException {
        List<SoftwareObjectKey> list = entry(key).parents;
        for (SoftwareObjectKey parent : parents) {
            if (!list.contains(parent)) {
                list.add(parent);
            }
        }
    }

    public void removeParentSoftwareObjects(SoftwareObjectKey key, SoftwareObjectKey[] parents) throws ServiceException {
        for (SoftwareObjectKey parent : parents) {
            entry(key).parents.remove(parent);
        }
    }

    public void addRequiredSoftwareObjects(SoftwareObjectKey key, SoftwareObjectReference[] references) throws ServiceException {
        List<SoftwareObjectKey> list = entry(key).required;
        for (SoftwareObjectReference reference : references) {
            if (!list.contains(reference.getKey())) {
                list.add(reference.getKey());
            }
        }
    }

    public void removeRequiredSoftwareObjects(SoftwareObjectKey key, SoftwareObjectReference[] references) throws ServiceException {
        for (SoftwareObjectReference reference : references) {
            entry(key).required.remove(reference.getKey());
        }
    }

    public void updateParentSoftwareObject(SoftwareObjectKey oldParentKey, SoftwareObjectKey newParentKey) {
        for (Entry e : entries) {
            Collections.replaceAll(e.parents, oldParentKey, newParentKey);
        }
    }

    public void updateRequiredSoftwareObject(SoftwareObjectKey oldRequiredKey, SoftwareObjectKey newRequiredKey) {
        for (Entry e : entries) {
            Collections.replaceAll(e.required, oldRequiredKey, newRequiredKey);
        }
    }

    public SoftwareObjectKey updateSoftwareObjectKeyVersion(SoftwareObjectKey oldKey, SoftwareObjectKey newKey) throws ServiceException {
        Entry e = entry(oldKey);
        e.key = (SoftwareObjectKey) newKey.clone();
        return (SoftwareObjectKey) e.key.clone();
    }
}
