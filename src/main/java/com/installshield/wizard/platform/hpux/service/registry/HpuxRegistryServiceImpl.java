/*
 * Keeps the registry's records in a Vector in insertion order and finds each by a linear scan that
 * compares keys with equalsWithInstance. When no record matches, setSoftwareObject makes one with
 * the next static number, and either way it fills the record from the object. Removal takes the
 * record out of the list and then drops it on the native side. The parent and prerequisite methods
 * forward to the one matching record, while the two update-by-old-key methods scan every record.
 * initializeRegistry empties the list and restarts the native side, and finalizeRegistry writes
 * all records to a file.
 */
package com.installshield.wizard.platform.hpux.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.wizard.platform.hpux.HpuxUtils;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.util.Vector;

/**
 * The native HP-UX package registry as a service: one HpuxSoftObj record per software object,
 * found by its key with the instance. A key with no record, such as that of a plain
 * GenericSoftwareObject, which is never mirrored here, changes nothing and raises nothing. The
 * constructor touches no native method, since the library is loaded only by initializeRegistry.
 */
public class HpuxRegistryServiceImpl {
    /**
     * Only HpuxSoftObj instances are ever added, so the casts in the scans hold.
     */
    private Vector records = new Vector();

    /**
     * The native side tells records apart by the number each is made with, so numbers are never
     * given twice in a JVM, not even after the registry is started again.
     */
    private static long lastRecord = 0;

    /**
     * Returns the first record whose key equals the given one, instance included, or null. It is
     * package-private so tests reach records through it.
     */
    HpuxSoftObj findRecord(SoftwareObjectKey key) {
        for (int i = 0; i < records.size(); i ++) {
            HpuxSoftObj record = (HpuxSoftObj) records.elementAt(i);
            if (key.equalsWithInstance(record.getKey())) {
                return record;
            }
        }
        return null;
    }

    public void setSoftwareObject(SoftwareObject so) throws ServiceException {
        say("setSoftwareObject(" + HpuxSoftObj.makeKeyString(so.getKey()) + ")");
        HpuxSoftObj record = findRecord(so.getKey());
        if (record == null) {
            // Pre-increment, so the first record made in a JVM gets 1.
            record = new HpuxSoftObj(++lastRecord);
            records.addElement(record);
        }
        // An existing record is refilled in place rather than duplicated.
        record.setAttributes(so, true);
    }

    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        say("removeSoftwareObject(" + HpuxSoftObj.makeKeyString(key) + ")");
        HpuxSoftObj record = findRecord(key);
        if (record != null) {
            // The record leaves the list before the native drop, so even if dropRecord throws, the
            // record is no longer found.
            records.removeElement(record);
            this.dropRecord(record);
        }
    }

    public void addParentSoftwareObjects(SoftwareObjectKey key, SoftwareObjectKey[] parents) {
        HpuxSoftObj record = findRecord(key);
        if (record != null) {
            record.addParents(parents);
        }
    }

    public void removeParentSoftwareObjects(SoftwareObjectKey key, SoftwareObjectKey[] parents) {
        HpuxSoftObj record = findRecord(key);
        if (record != null) {
            record.removeParents(parents);
        }
    }

    public void addRequiredSoftwareObjects(SoftwareObjectKey key, SoftwareObjectReference[] references) {
        HpuxSoftObj record = findRecord(key);
        if (record != null) {
            record.addRequired(references);
        }
    }

    public void removeRequiredSoftwareObjects(SoftwareObjectKey key, SoftwareObjectReference[] references) {
        HpuxSoftObj record = findRecord(key);
        if (record != null) {
            record.removeRequired(references);
        }
    }

    /**
     * Parents match as in HpuxSoftObj.isChildOf, with equals(). A registry error is printed and the
     * other records are still updated.
     */
    public void updateParentSoftwareObject(SoftwareObjectKey oldParentKey, SoftwareObjectKey newParentKey) {
        say("updateParentSoftwareObject(" + HpuxSoftObj.makeKeyString(oldParentKey) + ")");
        for (int i = 0; i < records.size(); i ++) {
            HpuxSoftObj record = (HpuxSoftObj) records.elementAt(i);
            SoftwareObjectKey[] parents = record.getParents();
            for (int j = 0; j < parents.length; j ++) {
                if (oldParentKey.equals(parents[j])) {
                    try {
                        // The index j is passed, so every matching slot of this record is
                        // rewritten, not only the first.
                        record.updateParent(j, newParentKey);
                    }
                    catch (ServiceException se) {
                        se.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Prerequisites match as in HpuxSoftObj.requires, with the instance.
     */
    public void updateRequiredSoftwareObject(SoftwareObjectKey oldRequiredKey, SoftwareObjectKey newRequiredKey) {
        say("updateRequiredSoftwareObject(" + HpuxSoftObj.makeKeyString(oldRequiredKey) + ")");
        for (int i = 0; i < records.size(); i ++) {
            HpuxSoftObj record = (HpuxSoftObj) records.elementAt(i);
            if (record.requires(oldRequiredKey)) {
                record.updateRequiredKey(oldRequiredKey, newRequiredKey);
            }
        }
    }

    /**
     * Only this record's key changes; other records' parent and prerequisite links still name the
     * old key until the two update methods are called for it.
     */
    public void updateSoftwareObjectKeyVersion(SoftwareObjectKey oldKey, SoftwareObjectKey newKey) throws ServiceException {
        say("updateSoftwareObjectKeyVersion(" + HpuxSoftObj.makeKeyString(oldKey) + ")");
        HpuxSoftObj record = findRecord(oldKey);
        if (record != null) {
            record.setKey(newKey);
        }
    }

    /**
     * Starts the native registry empty, and this list of records with it. The library must be
     * loaded first.
     */
    public void initializeRegistry() throws ServiceException {
        say("initializeRegistry()");
        // Cleared before the native start, so the Java list is empty even if startRegistry throws.
        records.removeAllElements();
        this.startRegistry();
    }

    /**
     * Writes every record to the file named by hpux.registry.file, by default hpux_registry.txt in
     * the temporary folder.
     */
    public void finalizeRegistry() throws ServiceException {
        // E.g. with java.io.tmpdir at /tmp and no property set, the file is
        // /tmp/hpux_registry.txt.
        String file = System.getProperty("hpux.registry.file", System.getProperty("java.io.tmpdir") + File.separator + "hpux_registry.txt");
        say("finalizeRegistry()  " + file);
        this.writeRegistry(file);
    }

    public int getSystemCompatibility() {
        // Delegates to HpuxUtils, so the score follows the current os.* properties.
        return HpuxUtils.getCompatibilityScore();
    }

    /**
     * These natives live in the pack's library; calling one before the library is loaded raises
     * UnsatisfiedLinkError.
     */
    private native void startRegistry() throws ServiceException;

    private native void dropRecord(HpuxSoftObj record) throws ServiceException;

    public native void setDebug(int level);

    private native void writeRegistry(String fileName) throws ServiceException;

    /**
     * Any non-empty is.debug value turns on output to stdout.
     */
    void say(String msg) {
        // Read on every call, so setting is.debug while running takes effect at once; null or
        // empty keeps it quiet.
        String value = System.getProperty("is.debug");
        if (value != null && value.length() > 0) {
            System.out.println("HpuxRegistryService: " + msg);
        }
    }
}
