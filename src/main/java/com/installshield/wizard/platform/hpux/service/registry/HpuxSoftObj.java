/*
 * Keeps one installer software object's attributes behind private native getters and setters, each
 * keyed by one of the attribute-name constants below. Java code converts between the integer codes
 * used by the installer and the string values stored in the record, and builds arrays from
 * multi-valued attributes by reading a count and then each value by index. setAttributes copies
 * every field from another SoftwareObject, derives a tag, vendor tag and directory, then appends
 * parents and prerequisites. The remove and update methods locate entries by position in freshly
 * read lists, so indices must be re-read after each removal.
 */
package com.installshield.wizard.platform.hpux.service.registry;

import com.installshield.exception.UnexpectedException;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.Product;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.platform.hpux.extras.HpuxComponentInfoExtra;
import com.installshield.wizard.platform.hpux.extras.HpuxFeatureInfoExtra;
import com.installshield.wizard.platform.hpux.extras.HpuxProductInfoExtra;
import com.installshield.wizard.service.ServiceException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Overrides the GenericSoftwareObject getters so that values come from the record rather than from
 * in-memory fields; activeForUninstall is the one value held only in this Java object.
 */
public class HpuxSoftObj extends GenericSoftwareObject {
    private static final String KEY = "hpuxppk";
    
    // Attributes saved in ppk for the software object:
    public static final String bundle_str = "bundle";

    public static final String product_str = "product";
    public static final String subproduct_str = "subproduct";
    public static final String fileset_str = "fileset";
    public static final String description_str = "description";
        // description of the software object
    public static final String directory_str = "directory";
        // for a product, directory derived from the install location
    public static final String object_class_str = "object_class";
    public static final String revision_str = "revision";
    public static final String tag_str = "tag";
        // short name of the object, free of characters swpackage rejects
    public static final String title_str = "title";
        // display name of the object
    public static final String vendor_tag_str = "vendor_tag";
    
    // added to support uninstallation by IS.
    public static final String ismp_compat_vers_str = "ismp_compat_vers";
    /**
     * Stored as a US medium-style date string; setDateBuilt writes it and getDateBuilt parses it
     * back.
     */
    public static final String ismp_date_built_str = "ismp_date_built";
    public static final String ismp_install_fail_opt_str = "ismp_install_fail_opt";
    public static final String ismp_replace_fail_opt_str = "ismp_replace_fail_opt";
    public static final String ismp_is_active_str = "ismp_is_active";
    public static final String ismp_is_shareable_str = "ismp_is_shareable";
    public static final String ismp_locale_str = "ismp_locale";
    public static final String ismp_location_str = "ismp_location";
    public static final String ismp_name_str = "ismp_name";
    /**
     * Multi-valued: read with getNumValues and getParent(index), written with addParent and
     * removeParent.
     */
    public static final String ismp_parents_str = "ismp_parents";
    public static final String ismp_product_num_str = "ismp_product_num";
    public static final String ismp_remove_opt_str = "ismp_remove_opt";
    public static final String ismp_replace_opt_str = "ismp_replace_opt";
    /**
     * Multi-valued like ismp_parents, holding only keys; getRequired rebuilds references from
     * them.
     */
    public static final String ismp_required_str = "ismp_required";
    /**
     * Multi-valued string list; setAttributes clears it with removeStringAttrib and refills it
     * with addStringAttrib, one call per source.
     */
    public static final String ismp_sources_str = "ismp_sources";
    public static final String ismp_status_str = "ismp_status";
    public static final String ismp_uninstaller_str = "ismp_uninstaller";
    public static final String ismp_vendor_str = "ismp_vendor";
    public static final String ismp_vendor_site_str = "ismp_vendor_site";
    
    // values for option attributes, for example, a remove option:
    public static final String always_prompt_str = "always_prompt";
    public static final String always_remove_str = "always_remove";
    public static final String always_replace_str = "always_replace";
    /**
     * Shared by the install and replace failure options, where it maps to code 2 in both
     * directions.
     */
    public static final String cancel_str = "cancel";
    public static final String cancel_and_rollback_str = "cancel_and_rollback";
    public static final String continue_str = "continue";
    /**
     * Used by all four option attributes; it always maps to code 0.
     */
    public static final String default_str = "default";
    /**
     * Status strings map to codes 0 succeeded, 1 ready_to_install, 2 installing, 3 installed, 4
     * uninstalled and 5 failed.
     */
    public static final String failed_str = "failed";
    public static final String installed_str = "installed";
    public static final String installing_str = "installing";
    public static final String never_remove_str = "never_remove";
    public static final String never_replace_str = "never_replace";
    public static final String prompt_if_modified_str = "prompt_if_modified";
    public static final String prompt_if_older_str = "prompt_if_older";
    public static final String ready_to_install_str = "ready_to_install";
    public static final String remove_if_unmodified_str = "remove_if_unmodified";
    public static final String replace_if_newer_str = "replace_if_newer";
    public static final String succeeded_str = "succeeded";
    public static final String uninstalled_str = "uninstalled";

    /**
     * Value handed to the constructor; no Java code in this class changes it afterwards.
     */
    private long hpuxSOp;

    /**
     * Starts true for every new instance and is never written to the record, so two objects for
     * the same record can disagree on it.
     */
    private boolean activeForUninstall = true;
    
    /**
     * Prints each sample name with its makeTag result, then each sample path with its
     * makeDirectory result, so both helpers can be checked by eye.
     */
    public static void main(String[] args) {
        String[] toMake = new String[] { 
            " J[k",
            "Jk",
            "Jk ",
            "J[k ",
            ""
        };
        String s;
        s = null;
        for (int i = 0; i < toMake.length; i ++) {
            s = toMake[i];
            // ' J[k' is trimmed to 'J[k' and loses '[' to give 'Jk'; the empty entry keeps no
            // character, so makeTag returns null and the word null is printed.
            System.out.println("`" + s + "' -> `" + makeTag(s) + "'");
        }
        String[] toMakeDir = new String[] {
            "/opt/ctt",
            "/opt/c tt",
            "/opt/ctt ",
            "/opt/ctt /",
            "/opt/ctt/ ",
            "/",
            "/ ",
            " /",
            ""
        };
        for (int i = 0; i < toMakeDir.length; i ++) {
            s = toMakeDir[i];
            // '/opt/c tt' has its space at index 6, so the left part '/opt/c' is cut at its last
            // slash to '/opt'; '/opt/ctt/ ' gives '/opt/ctt'; ' /' has nothing left of the space
            // and gives '/'.
            System.out.println("`" + s + "' -> `" + makeDirectory(s) + "'");
        }
    }
    
    /************************************************************************
     @exception -- none
     */
    public HpuxSoftObj(long hpuxSOp) {
        // Nothing is written to the record here; the key and attributes are filled in by later
        // setKey or setAttributes calls.
        super();
        this.hpuxSOp = hpuxSOp;
    }
    

    /**
     * Called only from setAttributes, once per giver version, after ismp_compat_vers has been
     * removed.
     */
    private native void addCompatVersion(SoftwareVersion version) 
        throws ServiceException;


    /************************************************************************
     Append to the list the parent with the given key.
     @exception ServiceException -- HP-UX package registry error
     */
    public native void addParent(SoftwareObjectKey productKey) 
        throws ServiceException;
    

    /************************************************************************
     Append any parents that aren't already in the list to the parent list.
     @return true -- at least one parent was added.
     */
    public boolean addParents(SoftwareObjectKey[] parents) {
        boolean ok;
        ok = false;
        // Null and empty input return false at once, before the current parent list is read.
        if (parents == null || parents.length == 0) {
            // nothing to do
            return false;
        }
        say("addParents()  num " + parents.length);
        // Read once, before the loop; keys added during the loop are not checked against, so a key
        // repeated in parents is passed to addParent each time it appears.
        SoftwareObjectKey[] objParents = this.getParents();
        SoftwareObjectKey parent;
        for (int i = 0; i < parents.length; i ++) {
            boolean found = false;
            parent = parents[i];
            say("addParents()  " + makeKeyString(parent));
            if (objParents != null) {
                for (int j = 0; j < objParents.length; j ++) {
                    // Compared with equals(); requires() and the two-argument updateRequiredKey
                    // use equalsWithInstance instead.
                    if (objParents[j].equals(parent)) {
                        found = true;
                        break;  // out of j
                    }
                }
            }
            if (!found) {
                try {
                    this.addParent(parent);
                    ok = true;
                }
                catch (ServiceException ce) {
                    ce.printStackTrace();
                }
            }
        }
        return ok;
    }

    
    /************************************************************************
     @exception ServiceException -- HP-UX package registry error
     */
    private native void addPrereq(SoftwareObjectKey prereqKey) 
        throws ServiceException;

    
    /************************************************************************
     Add the given prerequisites that are not yet in the software object's
     list of required objects.
     @return true -- at least one prerequisite was added
     @exception none -- catch and complain
     */
    public boolean addRequired(SoftwareObjectReference[] prereqs) {
        boolean ok;
        ok = false;
        // Null and empty input return false before the current prerequisites are read.
        if (prereqs == null || prereqs.length == 0) {
            // nothing to do
            return false;
        }
        SoftwareObjectReference prereq;
        SoftwareObjectReference[] currentList = null;
        SoftwareObjectKey prereqList[] = null;
        say(makeKeyString(this.getKey()) + ".addRequired()");
        // The stored prerequisites are read once and reduced to their keys, so keys added in this
        // loop are not rechecked and a key repeated in prereqs reaches addPrereq each time.
        currentList = this.getRequired();
        if (currentList != null && currentList.length > 0) {
            prereqList = new SoftwareObjectKey[currentList.length];
            for (int i = 0; i < currentList.length; i ++) {
                prereqList[i] = currentList[i].getKey();
            }
        }
        for (int i = 0; i < prereqs.length; i ++) {
            // If prereqs[i] is not in currentList, then add it:
            prereq = prereqs[i];
            // Only the key of each reference is stored; getRequired later rebuilds references
            // carrying just that key.
            SoftwareObjectKey prereqKey = prereq.getKey();
            boolean needed = true;
            if (prereqList != null) {
                for (int j = 0; j < prereqList.length; j ++) {
                    if (prereqList[j].equals(prereqKey)) {
                        needed = false;
                        break;
                    }
                }
            }
            if (needed) {
                try {
                    this.addPrereq(prereqKey);
                    ok = true;
                }
                catch (ServiceException ce) {
                    ce.printStackTrace();
                }
            }
        }
        return ok;
    }

    
    /**
     * Appends one value to a multi-valued attribute; setAttributes pairs it with
     * removeStringAttrib to replace the whole list.
     */
    private native void addStringAttrib(String attribKey, String attribVal);


    /**
     * Backs isActive and isPubliclyShareable; setBoolAttrib writes the same keys.
     */
    private native boolean getBoolAttrib(String attribKey);
        

    /**
     * Index runs from 0 to one less than getNumValues(ismp_compat_vers).
     */
    private native SoftwareVersion getCompatVersion(int index) 
        throws ServiceException;
        

    /**
     * Sizes the array from the stored count, then reads each version by index; if any read throws,
     * the partial array is dropped and an empty array is returned instead of null.
     */
    public SoftwareVersion[] getCompatibleVersions() {
        
        SoftwareVersion[] oops;
        say("getCompatibleVersions()");
        try {
            int num = this.getNumValues(ismp_compat_vers_str);
            SoftwareVersion[] res = new SoftwareVersion[num];
            for (int i=0; i<num; i++) {
                res[i] = this.getCompatVersion(i);
            }
            return res;
        }
        catch (ServiceException se) {
            se.printStackTrace();
            oops = new SoftwareVersion[0];
        }
        return oops;
    }
    

    /**
     * Parses with the same US medium date format setDateBuilt writes, so only the calendar date
     * comes back, at the start of that day; a missing attribute gives null, and an unparsable one
     * prints the error and also gives null.
     */
    public Date getDateBuilt() {

        Date res = null;
        say("getDateBuilt()");
        try {
            String dateStr = this.getStringAttrib(ismp_date_built_str);
            if (dateStr != null) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, 
                        Locale.US);
                res = df.parse(dateStr);
            }
        }
        catch (ParseException pe) {
            pe.printStackTrace();
        }
        return res;
    }
    

    public String getDescription() {
        return this.getStringAttrib(description_str);
    }

    
    /**
     * The display name lives under the title attribute, written by setDisplayName, not under
     * ismp_name.
     */
    public String getDisplayName() {
        return this.getStringAttrib(title_str);
    }
    

    /**
     * Maps the stored string to a code: default 0, continue 1, cancel 2, cancel_and_rollback 3,
     * always_prompt 5; a missing or unknown string gives -1, which setAttributes treats as unset.
     */
    public int getInstallFailureOption() {
        int opRes = -1;
        String opt = this.getStringAttrib(ismp_install_fail_opt_str);
        if (opt != null) {
            if (opt.equals(always_prompt_str)) {
                opRes = 5;
            }
            else if (opt.equals(cancel_str)) {
                opRes = 2;
            }
            else if (opt.equals(cancel_and_rollback_str)) {
                opRes = 3;
            }
            else if (opt.equals(continue_str)) {
                opRes = 1;
            }
            else if (opt.equals(default_str)) {
                opRes = 0;
            }
        }
        say("getInstallFailureOption()  option " + opRes);
        return opRes;
    }
    
    /**
     * Returns the path as stored; the directory attribute holds the cut-down form made by
     * makeDirectory.
     */
    public String getInstallLocation() {
        return getStringAttrib(ismp_location_str);
    }


    /**
     * Inverse of setInstallStatus: for example 'installed' gives 3 and 'uninstalled' gives 4; a
     * missing or unknown string gives -1.
     */
    public int getInstallStatus() {
        int statRes = -1;
        String statStr = this.getStringAttrib(ismp_status_str);
        if (statStr != null) {
            if (statStr.equals(failed_str)) {
                statRes = 5;
            }
            else if (statStr.equals(installed_str)) {
                statRes = 3;
            }
            else if (statStr.equals(installing_str)) {
                statRes = 2;
            }
            else if (statStr.equals(ready_to_install_str)) {
                statRes = 1;
            }
            else if (statStr.equals(succeeded_str)) {
                statRes = 0;
            }
            else if (statStr.equals(uninstalled_str)) {
                statRes = 4;
            }
        }
        say("getInstallStatus()  status " + statRes);
        return statRes;
    }


    private native int getIntAttrib(String attribKey);
        

    /************************************************************************
     Return the key associated with this software object.  It is used to 
     uniquely identify the software object within the target environment.
     */
    public native SoftwareObjectKey getKey();
    
       
    public String getLocale() {
        return this.getStringAttrib(ismp_locale_str);
    } 
    
    
    /**
     * ismp_name is also the first fallback source of the tag in setAttributes.
     */
    public String getName() {
        return this.getStringAttrib(ismp_name_str);
    } 
    
    
    /**
     * Count of values under a multi-valued attribute; each list getter sizes its array from it
     * before reading by index.
     */
    private native int getNumValues(String attribKey);
        

    /**
     * Index runs from 0 to one less than getNumValues(ismp_parents).
     */
    private native SoftwareObjectKey getParent(int index) 
        throws ServiceException;
        

    /**
     * Reads the record afresh on every call, so a list taken before a removeParent call no longer
     * matches the stored indices; on a read error an empty array is returned.
     */
    public SoftwareObjectKey[] getParents() {
        SoftwareObjectKey[] oops;
        say("getParents()");
        try {
            int num = this.getNumValues(ismp_parents_str);
            SoftwareObjectKey[] res = new SoftwareObjectKey[num];
            for (int i=0; i<num; i++) {
                res[i] = this.getParent(i);
            }
            return res;
        }
        catch (ServiceException se) {
            se.printStackTrace();
            oops = new SoftwareObjectKey[0];
        }
        return oops;
    }
    
    
    public String getProductNumber() {
        return this.getStringAttrib(ismp_product_num_str);
    }
    
    
    /**
     * Maps default 0, always_remove 1, never_remove 2, remove_if_unmodified 3, prompt_if_modified
     * 4, always_prompt 5; a missing or unknown string gives -1.
     */
    public int getRemoveOption() {
        int uninstRes = -1;
        say("getRemoveOption()");
        String uninstStr = this.getStringAttrib(ismp_remove_opt_str);
        if (uninstStr != null) {
            if (uninstStr.equals(always_prompt_str)) {
                uninstRes = 5;
            }
            else if (uninstStr.equals(always_remove_str)) {
                uninstRes = 1;
            }
            else if (uninstStr.equals(default_str)) {
                uninstRes = 0;
            }
            else if (uninstStr.equals(never_remove_str)) {
                uninstRes = 2;
            }
            else if (uninstStr.equals(prompt_if_modified_str)) {
                uninstRes = 4;
            }
            else if (uninstStr.equals(remove_if_unmodified_str)) {
                uninstRes = 3;
            }
        }
        return uninstRes;
    }


    /**
     * Uses the same code table as getInstallFailureOption, read from ismp_replace_fail_opt.
     */
    public int getReplaceFailureOption() {
        int opRes = -1;
        String opt = this.getStringAttrib(ismp_replace_fail_opt_str);
        if (opt != null) {
            if (opt.equals(always_prompt_str)) {
                opRes = 5;
            }
            else if (opt.equals(cancel_str)) {
                opRes = 2;
            }
            else if (opt.equals(cancel_and_rollback_str)) {
                opRes = 3;
            }
            else if (opt.equals(continue_str)) {
                opRes = 1;
            }
            else if (opt.equals(default_str)) {
                opRes = 0;
            }
        }
        say("getReplaceFailureOption()  option " + opRes);
        return opRes;
    }
    
    
    /**
     * Maps default 0, always_replace 1, never_replace 2, replace_if_newer 3, prompt_if_older 4,
     * always_prompt 5; a missing or unknown string gives -1.
     */
    public int getReplaceOption() {
        int replRes = -1;
        say("getReplaceOption()");
        String replStr = this.getStringAttrib(ismp_replace_opt_str);
        if (replStr != null) {
            if (replStr.equals(always_prompt_str)) {
                replRes = 5;
            }
            else if (replStr.equals(always_replace_str)) {
                replRes = 1;
            }
            else if (replStr.equals(default_str)) {
                replRes = 0;
            }
            else if (replStr.equals(never_replace_str)) {
                replRes = 2;
            }
            else if (replStr.equals(prompt_if_older_str)) {
                replRes = 4;
            }
            else if (replStr.equals(replace_if_newer_str)) {
                replRes = 3;
            }
        }
        return replRes;
    }
    
    
    /**
     * Builds new references carrying only the stored key, so the methods here compare entries by
     * key; on a read error an empty array is returned.
     */
    public SoftwareObjectReference[] getRequired() { 
        SoftwareObjectReference[] oops;
        try {
            int num = this.getNumValues(ismp_required_str);
            say(makeKeyString(this.getKey()) + ".getRequired()  num " + num);
            SoftwareObjectReference[] res = new SoftwareObjectReference[num];
            SoftwareObjectKey reqKey;
            for (int i = 0; i < num; i ++) {
                reqKey = this.getRequired(i);
                // Each reference is created empty and given the stored key; no other reference
                // field is filled.
                res[i] = new SoftwareObjectReference();
                // Go from SoftwareObjectKey to SoftwareObjectReference:
                res[i].setKey(reqKey);
                say("  " + makeKeyString(reqKey));
            }
            return res;
        }
        catch (ServiceException se) {
            se.printStackTrace();
            oops = new SoftwareObjectReference[0];
        }        
        return oops;
    }
    
    
    /**
     * Index runs from 0 to one less than getNumValues(ismp_required), matching positions used by
     * removePrereq and updatePrereq.
     */
    private native SoftwareObjectKey getRequired(int index) 
        throws ServiceException;


    public native String[] getSources();


    /**
     * Single-value reader behind the string getters; getDateBuilt and the option getters treat a
     * null result as absent.
     */
    public native String getStringAttrib(String attribKey);
    
    
    public String getUninstaller() {
        return getStringAttrib(ismp_uninstaller_str);
    }

    public String getVendor() {
        return getStringAttrib(ismp_vendor_str);
    } 

    public String getVendorWebsite() {
        return getStringAttrib(ismp_vendor_site_str);
    } 

    
    /**
     * Read from the record, unlike isActiveForUninstall, which reads only the in-memory flag.
     */
    public boolean isActive() {
        return this.getBoolAttrib(ismp_is_active_str);
    }
    

    /**
     * Value set by setActiveForUninstall on this instance, or true if never set.
     */
    public boolean isActiveForUninstall() {
        return activeForUninstall;
    }
    
    
    /**
     * Return true iff this software object is a child of the given parent. This
     * method checks only its immediate parents.
     */
    public boolean isChildOf(SoftwareObjectKey key) {
        // Only direct parents are read, in a single fresh getParents call.
        SoftwareObjectKey parents[] = this.getParents();
        if (parents == null) {
            return false;
        }
        for (int i = 0; i < parents.length; i ++) {
            // Calls equals on the argument, so a null key throws NullPointerException when any
            // parent exists.
            if (key.equals(parents[i])) {
                return true;
            }
        }
        return false;
    }
    
    
    public boolean isPubliclyShareable() {
        return this.getBoolAttrib(ismp_is_shareable_str);
    }
    

    /************************************************************************
     Return a directory for the given path.  If the path contains no invalid
     character, it is returned as is.  Otherwise the part left of the first
     invalid character is cut back to its last "/"; if that leaves nothing,
     "/" is returned.
     Invalid characters: whitespace, [, ], *, ?, !
     @param -- given location, which is absolute
     */
    private static String makeDirectory(String given) {
        // Narrower set than makeTag's: dots, colons, commas and slashes stay in a directory, and
        // only whitespace and [ ] * ? ! cut it.
        final String invalidStuffs = " \t\r\n[]*?!";
        String got;
        int length = given.length();
        
        got = null;
        
        // Stops at the first invalid character; everything from there on is dropped, so later
        // invalid characters never matter.
        for (int i = 0; i < length; i ++) {
            char c = given.charAt(i);
            if (invalidStuffs.indexOf(c) != -1) {
                // Invalid char; take everything to the left of c:
                String left = given.substring(0, i);
                // For '/opt/c tt' the space is at 6, left is '/opt/c', its last slash is at 4, and
                // the result is '/opt'.
                int lastIx = left.lastIndexOf('/');
                // No slash left of the bad character, as in ' /' where left is empty, and a slash
                // only at index 0, as in '/a b' where left is '/a', both give the root.
                if (lastIx == -1) {
                    got = "/";
                }
                else if (lastIx == 0) {
                    got = "/";
                }
                else {
                    // '/opt/ctt/ ' gives left '/opt/ctt/' with its last slash at 8, so the result
                    // is '/opt/ctt' without a trailing slash.
                    got = left.substring(0, lastIx);
                }
                break;
            } 
        }
        
        // No invalid character found: the input is returned unchanged, a trailing slash included.
        if (got == null) {
            got = given;
        }
        
        if (got == "") {
            got = "/";
        }
        
        return got;
    }


    /**
     * Returns a readable string for the given key: its UID followed by the
     * non-empty version parts and the instance in parentheses.
     */
    public static String makeKeyString(SoftwareObjectKey key) {
        StringBuffer sb;
        // The key, its UID and its version must be non-null: StringBuffer(String) and
        // ver.getMajor() throw NullPointerException otherwise.
        sb = new StringBuffer(key.getUID());
        SoftwareVersion ver = key.getVersion();
        boolean needComma;
        // needComma also records that '(' has been written: the first non-empty part opens it,
        // later parts are preceded by ','.
        needComma = false;
        String mj = ver.getMajor();
        if (mj != null && mj.length() > 0) {
            sb.append("(");
            needComma = true;
            sb.append("major=");
            sb.append(mj);
        }
        String mn = ver.getMinor();
        if (mn != null && mn.length() > 0) {
            sb.append(needComma ? "," : "(");
            needComma = true;
            sb.append("minor=");
            sb.append(mn);
        }
        String main = ver.getMaintenance();
        if (main != null && main.length() > 0) {
            sb.append(needComma ? "," : "(");
            needComma = true;
            sb.append("maint=");
            sb.append(main);
        }
        String up = ver.getUpdate();
        if (up != null && up.length() > 0) {
            sb.append(needComma ? "," : "(");
            needComma = true;
            sb.append("update=");
            sb.append(up);
        }
        String fmt = ver.getFormatted();
        if (fmt != null && fmt.length() > 0) {
            sb.append(needComma ? "," : "(");
            needComma = true;
            sb.append("format=");
            sb.append(fmt);
        }
        int instan = key.getInstance();
        // Instance 0 is left out, like empty version parts.
        if (instan != 0) {
            sb.append(needComma ? "," : "(");
            needComma = true;
            sb.append("instan=");
            sb.append(instan);
        }
        // A UID 'abc' with major '1' and instance 2 gives 'abc(major=1,instan=2)'; with every part
        // empty and instance 0 it is just 'abc', with no parentheses.
        if (needComma) {
            sb.append(")");
        }

        return sb.toString();
    }
    
    /************************************************************************
     Return a tag made from the given name by dropping the characters that
     are not allowed in a tag:
         1.  No white space.
         2.  No [,], *, ?, !
         3.  No /.,:#;&(){}|<>\"`'\
     The tag is cut to at most 63 characters.
     @param given -- product name or software object name
     @return -- the tag, or null if no valid character is left
     */
    private static String makeTag(String given) {
        // Superset of makeDirectory's set: also drops slashes, dots and other punctuation, so a
        // tag is a single word.
        final String invalidStuffs = " \t\r\n[]*?!/.,:#;&(){}|<>\"`'\\";
        final int MAX_TAG_LENGTH = 63;
        StringBuffer tagBuf;
        String got;
        int length;
        
        got = null;
        tagBuf = new StringBuffer(40);
        
        // trim also strips leading and trailing control characters that the invalid set does not
        // list; such characters inside the name are kept.
        String trimmed = given.trim();
        
        length = trimmed.length();
        
        // The limit counts kept characters only; 'My App 2.0' loses its spaces and dot to give
        // 'MyApp20', and a longer name stops once 63 characters are kept.
        for (int i = 0; i < length && tagBuf.length() < MAX_TAG_LENGTH; i ++) {
            char c = trimmed.charAt(i);
            if (invalidStuffs.indexOf(c) == -1) {
                // Put c in the tag:
                tagBuf.append(c);
            } 
        }
        
        // A name made only of invalid characters gives null rather than an empty string.
        if (tagBuf.length() > 0) {
            got = tagBuf.toString();
        }

        return got;
    }


    /************************************************************************
     Remove the parent at the given offset in the list.
     @exception ServiceException -- HP-UX package registry error
     */
    public native void removeParent(int index) throws ServiceException;
    

    /************************************************************************
     Remove each of the given keys from the parent list, if present.
     @return true -- at least one parent was removed
     */
    public boolean removeParents(SoftwareObjectKey[] parents) {
        boolean ok;
        ok = false;
        say("removeParents()");
        if (parents == null || parents.length == 0) {
            // Null and empty input return false before the record is read.
            return false;
        }
        // Read before the loop and again after each successful removal, because the stored indices
        // shift and j must index the current list.
        SoftwareObjectKey[] objParents = this.getParents();
        if (objParents != null) {
            SoftwareObjectKey parent; 
            for (int i = 0; i < parents.length; i ++) {
                parent = parents[i];
                // Removes only the first match for each key; a key stored twice loses one copy for
                // each time it appears in parents.
                for (int j = 0; j < objParents.length; j ++) {
                    if (parent.equals(objParents[j])) {
                        try {
                            this.removeParent(j);
                            ok = true;
                            objParents = this.getParents();
                        }
                        catch (ServiceException ce) {
                            ce.printStackTrace();
                        }
                        break;  // out of j
                    }
                }
            }
        }
        return ok;
    }

    
    /************************************************************************
     Remove the required obj at the given offset in the list.
     @exception ServiceException -- HP-UX package registry error
     */
    public native void removePrereq(int index) throws ServiceException;

    
    /************************************************************************
     Remove each of the given references from the required list, if present.
     @return true -- at least one required object was removed
     @exception none -- catch and complain
     */
    public boolean removeRequired(SoftwareObjectReference[] prereqs) {
        boolean ok;
        ok = false;
        SoftwareObjectReference[] prereqList;
        say("removeRequired()");
        if (prereqs == null || prereqs.length == 0) {
            // nothing to do
            return false;
        }
        say(makeKeyString(this.getKey()) + ".removeRequired()");
        // Read before the loop and again after each successful removal so that j stays in step
        // with the stored positions.
        prereqList = this.getRequired();
        if (prereqList != null) {
            SoftwareObjectKey prereqKey;
            for (int i=0; i<prereqs.length; i++) {
                prereqKey = prereqs[i].getKey();
                for (int j=0; j<prereqList.length; j++) {
                    // Keys are compared with equals(), not equalsWithInstance.
                    if (prereqKey.equals(prereqList[j].getKey())) {
                        try {
                            this.removePrereq(j);
                            ok = true;
                            prereqList = this.getRequired();
                        }
                        catch (ServiceException ce) {
                            ce.printStackTrace();
                        }
                        break;  // out of j
                    }
                }
            }
        }
        return ok;
    }


    /**
     * Used by setAttributes just before the add loops, so that the giver's list replaces the
     * stored one.
     */
    private native void removeStringAttrib(String attribKey);


    /************************************************************************
     True iff the object requires the given object.  Like isChildOf(), we
     have to go through all of the required objects and compare them all
     to the given object.
     */
    public boolean requires(SoftwareObjectKey key) {
        // Unlike isChildOf, matching uses equalsWithInstance rather than equals.
        SoftwareObjectReference[] required = getRequired();
        if (required == null) {
            return false;
        }
        for (int i = 0; i < required.length; i ++) {
            if (key.equalsWithInstance(required[i].getKey())) {
                return true;
            }
        }
        return false;
    }


    /************************************************************************
     Print a message to stdout if the is.debug system property is set.
     */
    private static void say(String mess) {
        // Any non-empty is.debug value turns output on, 'false' included; an unset or empty
        // property keeps it off.
        String debug = System.getProperty("is.debug");
        if (debug != null && debug.length() > 0) {
            System.out.println("HpuxSoftObj: " + mess);
        }
    }


    /**
     * Registry errors are dropped, so a failed write leaves the caller with no sign of it.
     */
    public void setActive(boolean isActive) {
        try {
            this.setBoolAttrib(ismp_is_active_str, isActive);
        }
        catch (ServiceException se) {
            // Ignore it...
        }
    }


    /**
     * Changes only the in-memory flag; nothing is written to the record.
     */
    public void setActiveForUninstall(boolean isActive) {
        activeForUninstall = isActive;
    }

    
    /************************************************************************
     Read the fields of the given software object through its getters and
     store them in the HP-UX package registry.
     @param giver -- where the attribs come from
     @param getParents -- true iff the giver's parents are to be added too
     @exception ServiceException -- HP-UX package registry error
     */
    public void setAttributes(SoftwareObject giver, boolean getParents) 
        throws ServiceException {

        say("setAttributes()");

        // The giver's key is copied first, before any attribute is written.
        this.setKey(giver.getKey());
        // Tags given by the HP-UX extras, if any:
        String vendortag, tag;
        vendortag = tag = null;
        String s;

        // GenericSoftwareObject is a ProductBean, as the assignment further down shows, so this
        // cast holds; its extended properties carry the platform extras under fixed names.
        if (giver instanceof GenericSoftwareObject) {
            Dictionary dict = ((ProductBean) giver).getExtendedProperties();

            // If several extras give a tag, the one met last in the dictionary's key order wins;
            // only the product extra supplies a vendor tag, and empty values are skipped so the
            // fallbacks below still apply.
            Enumeration e = dict.keys();
            while (e.hasMoreElements()) {
                Object key, val;
                key = e.nextElement();
                val = dict.get(key);
                say("Extra key: " + key.toString());
                if (key.equals("HpuxProductInfo")) {
                    HpuxProductInfoExtra pe;
                    pe = (HpuxProductInfoExtra) val;
                    s = pe.getTag();
                    if (s != null && s.length() > 0) {
                        tag = s;
                    }
                    s = pe.getVendorTag();
                    if (s != null && s.length() > 0) {
                        vendortag = s;
                    }
                }
                else if (key.equals("HpuxFeatureInfo")) {
                    HpuxFeatureInfoExtra fe;
                    fe = (HpuxFeatureInfoExtra) val;
                    s = fe.getTag();
                    if (s != null && s.length() > 0) {
                        tag = s;
                    }
                }
                else if (key.equals("HpuxComponentInfo")) {
                    HpuxComponentInfoExtra ce;
                    ce = (HpuxComponentInfoExtra) val;
                    s = ce.getTag();
                    if (s != null && s.length() > 0) {
                        tag = s;
                    }
                }
            }
        }
        
        // Active:
        this.setActive(giver.isActive());
        
        Date aday;
        String us;
        int it;
                
        // Date built:
        aday = giver.getDateBuilt();
        // Dates at or before the epoch are skipped here, and setDateBuilt applies the same test
        // again.
        if (aday != null) {
            // Only dates after January 1, 1970 are saved.
            if (aday.after(new Date(0L))) {
                this.setDateBuilt(aday);
            }
        }
        
        // Description:
        us = giver.getDescription();
        if (us != null && us.length() > 0) {
            this.setStringAttrib(description_str, us);
        }
        
        // Display name:
        us = giver.getDisplayName();
        // Goes through setDisplayName, which stores the value as title and ignores registry
        // errors.
        if (us != null && us.length() > 0) {
            this.setDisplayName(us);
        }
        
        // Install failure option:
        it = giver.getInstallFailureOption();
        // -1 is the getters' code for unset; any other unmapped code reaches the setter, which
        // throws UnexpectedException and stops the rest of the copy.
        if (it != -1) {
            this.setInstallFailureOption(it);
        }
        
        // Replace failure option:
        it = giver.getReplaceFailureOption();
        if (it != -1) {
            this.setReplaceFailureOption(it);
        }
        
        // Install location, taken from the product tree when there is one:
        if (giver instanceof GenericSoftwareObject) {
            ProductBean prod;
            prod = (GenericSoftwareObject) giver;
            ProductTree prodTree;
            prodTree = prod.getProductTree();
            // With a product tree the tree resolves the location; without one the giver's own
            // location is used.
            if (prodTree != null) {
                us = prodTree.getInstallLocation(prod);
            }
            else {
                us = giver.getInstallLocation();
            }
        }
        else {
            us = giver.getInstallLocation();
        }
        if (us != null && us.length() > 0) {
            // Products also get the directory attribute:
            if (giver instanceof Product) {
                this.setStringAttrib(directory_str, makeDirectory(us));
            }
            this.setStringAttrib(ismp_location_str, us);
        }
        
        // Install status:
        it = giver.getInstallStatus();
        // Unmapped codes other than -1 are passed on, and setInstallStatus ignores them without
        // error.
        if (it != -1) {
            this.setInstallStatus(it);
        }
        
        // Locale:
        us = giver.getLocale();
        if (us != null && us.length() > 0) {
            this.setStringAttrib(ismp_locale_str, us);
        }
        
        // Product number:
        us = giver.getProductNumber();
        if (us != null && us.length() > 0) {
            this.setStringAttrib(ismp_product_num_str, us);
        }
        
        // Publicly shareable:
        this.setBoolAttrib(ismp_is_shareable_str, giver.isPubliclyShareable());
        
        // Name:
        us = giver.getName();
        // The name also feeds the tag when no extra gave one, so the order of precedence is extra
        // tag, then name, then key UID.
        if (us != null && us.length() > 0) {
            this.setStringAttrib(ismp_name_str, us);
            if (tag == null) {
                tag = makeTag(us);
            }
        }
        
        if (tag == null) {
            // Last fallback: the key UID run through makeTag, used when neither an extra nor the
            // name gave a tag.
            tag = makeTag(giver.getKey().getUID());
        }
        
        // Tag:
        this.setStringAttrib(tag_str, tag);
        
        // Remove option:
        it = giver.getRemoveOption();
        // Same -1 rule as the failure options; unmapped codes make setRemoveOption throw.
        if (it != -1) {
            this.setRemoveOption(it);
        }
        
        // Replace option:
        it = giver.getReplaceOption();
        // Same -1 rule; unmapped codes make setReplaceOption throw.
        if (it != -1) {
            this.setReplaceOption(it);
        }
    
        // Uninstaller:
        us = giver.getUninstaller();
        if (us != null && us.length() > 0) {
            this.setStringAttrib(ismp_uninstaller_str, us);
        }
        
        // Vendor (vendor name, not vendor tag):
        us = giver.getVendor();
        if (us != null && us.length() > 0) {
            this.setStringAttrib(ismp_vendor_str, us);
            // Vendor tag falls back to the vendor name through makeTag, so 'Sample Vendor' gives
            // 'SampleVendor'.
            if (vendortag == null) {
                vendortag = makeTag(us);
            }
        }
        
        // Vendor tag:
        if (vendortag != null && vendortag.length() > 0) {
            this.setStringAttrib(vendor_tag_str, vendortag);
        }
        
        // Vendor website:
        us = giver.getVendorWebsite();
        if (us != null && us.length() > 0) {
            this.setStringAttrib(ismp_vendor_site_str, us);
        }
        
        // Sources, replacing the existing ones:
        String[] source_uniquePrunedList;
        source_uniquePrunedList = giver.getSources();
        // A null or empty giver list leaves the stored sources as they are rather than clearing
        // them.
        if (source_uniquePrunedList != null && source_uniquePrunedList.length > 0) {
            this.removeStringAttrib(ismp_sources_str);
            for (int i = 0; i < source_uniquePrunedList.length; i ++) {
                us = source_uniquePrunedList[i];
                this.addStringAttrib(ismp_sources_str, us);
            }
        }
        
        // Compatible versions, replacing the existing ones:
        SoftwareVersion[] compat_versList;
        compat_versList = giver.getCompatibleVersions();
        // Same rule as sources; a ServiceException from addCompatVersion leaves this method with
        // the list partly written.
        if (compat_versList != null && compat_versList.length > 0) {
            this.removeStringAttrib(ismp_compat_vers_str);
            for (int i = 0; i < compat_versList.length; i ++) {
                this.addCompatVersion(compat_versList[i]);
            }
        }

        // Parents:
        SoftwareObjectKey[] parents;
        // Parents are copied only on request, while required objects below are always copied; both
        // only add entries and never remove stored ones.
        if (getParents) {
            parents = giver.getParents();
            if (parents != null && parents.length > 0) {
                this.addParents(parents);
            }
        }

        // Required:
        SoftwareObjectReference[] references;
        // addRequired skips keys already stored, so repeated calls with the same giver add nothing
        // new.
        references = giver.getRequired();
        if (references != null && references.length > 0) {
            this.addRequired(references);
        }
    }


    /**
     * Its ServiceException passes out of setAttributes for the shareable flag but is swallowed by
     * setActive.
     */
    private native void setBoolAttrib(String attribKey, boolean attribVal)
        throws ServiceException;
        

    /************************************************************************
     Set the date built, if it is after January 1, 1970.
     @exception UnexpectedException -- wraps an HP-UX package registry error
     */
    public void setDateBuilt(Date bestGuess) {
        // bestGuess must be non-null; a null throws NullPointerException at after().
        say("setDateBuilt()");
        try {
            // Epoch or earlier is skipped without error. Only the date in US medium style is kept,
            // so the time of day is lost on the round trip through getDateBuilt.
            if (bestGuess.after(new Date(0L))) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, 
                    Locale.US);
                String dateStr = df.format(bestGuess);
                this.setStringAttrib(ismp_date_built_str, dateStr);
            }
        }
        catch (ServiceException hpe) {
            throw new UnexpectedException(hpe);
        }
    }
    
    
    /************************************************************************
     Set the display name as the title attribute.  An empty name is ignored,
     as are registry errors.
     */
    public void setDisplayName(String disp) {
        // disp must be non-null, since length() is called on it directly; an empty name writes
        // nothing.
        if (disp.length() > 0) {
            try {
                this.setStringAttrib(title_str, disp);
            }
            catch (ServiceException hpe) {
                // Ignore it...
            }
        }
    }
    
    
    /************************************************************************
     Store the given install failure option.
     @exception UnexpectedException -- unknown option or HP-UX package
     registry error
     */
    public void setInstallFailureOption(int opt) {
        String str;
        str = null;
        // Inverse of getInstallFailureOption; code 4 has no string here, so it and any other
        // unmapped value, such as -1, end in the code-399 ServiceException below.
        switch(opt) {                
            case 5:
                str = always_prompt_str;
                break;              
            case 2:
                str = cancel_str;
                break;               
            case 3:
                str = cancel_and_rollback_str;
                break;             
            case 1:
                str = continue_str;
                break;            
            case 0:
                str = default_str;
                break;
        }
        try {
            if (str != null) {
                this.setStringAttrib(ismp_install_fail_opt_str, str);
            }
            else {
                // Thrown inside the try so that it is wrapped into an UnexpectedException in the
                // same way as a registry error.
                throw new ServiceException(399,
                    "unknown install failure option: " + opt);
            }
        }
        catch (ServiceException hpe) {
            throw new UnexpectedException(hpe);
        }
    }


    /************************************************************************
     Store the install status.  Unknown values and registry errors are
     ignored.
     */
    public void setInstallStatus(int opt) {
        String opStr = null;
        // Inverse of getInstallStatus; unlike the option setters it never throws, for unknown
        // codes or for registry errors.
        switch(opt) {
            case 0:
                opStr = succeeded_str;
                break;
            case 1:
                opStr = ready_to_install_str;
                break;
            case 2:
                opStr = installing_str;
                break;
            case 3:
                opStr = installed_str;
                break;
            case 4:
                opStr = uninstalled_str;
                break;
            case 5:
                opStr = failed_str;
                break;
        }
        
        try {
            if (opStr != null) {
                this.setStringAttrib(ismp_status_str, opStr);
            } else {
                // Don't know what to do -- completely ignore it
            }
        }
        catch (ServiceException hpe) {
            // Ignore it...
        }
    }
        

    private native void setIntAttrib(String attribKey, int attribVal)
        throws ServiceException;
        

    
    /************************************************************************
     @param newkey -- key from passed-in software object
     */
    public native void setKey(SoftwareObjectKey newkey);
    
    
    /************************************************************************
     Set the remove option.
     @exception UnexpectedException -- unknown option or HP-UX package
     registry error
     */
    public void setRemoveOption(int opt) {
 
        String opStr = null;
        // Inverse of getRemoveOption; any code outside 0 to 5, -1 included, ends in an
        // UnexpectedException.
        switch(opt) {
            case 5:
                opStr = always_prompt_str;
                break;
            case 1:
                opStr = always_remove_str;
                break;
            case 0:
                opStr = default_str;
                break;
            case 2:
                opStr = never_remove_str;
                break;
            case 4:
                opStr = prompt_if_modified_str;
                break;
            case 3:
                opStr = remove_if_unmodified_str;
                break;
        }
        try {
            if (opStr != null) {
                this.setStringAttrib(ismp_remove_opt_str, opStr);
            } else {
                throw new ServiceException(399,
                    "unknown remove option: " + opt);
            }
        }
        catch (ServiceException hpe) {
            throw new UnexpectedException(hpe);
        }
    }
    
    
    /**
     * Same code table and failure handling as setInstallFailureOption, written under
     * ismp_replace_fail_opt; 4 and any other unmapped code throw UnexpectedException.
     */
    public void setReplaceFailureOption(int opt) {
        String str;
        str = null;
        switch(opt) {                
            case 5:
                str = always_prompt_str;
                break;              
            case 2:
                str = cancel_str;
                break;               
            case 3:
                str = cancel_and_rollback_str;
                break;             
            case 1:
                str = continue_str;
                break;            
            case 0:
                str = default_str;
                break;            
        }
        
        try {
            if (str != null) {
                this.setStringAttrib(ismp_replace_fail_opt_str, str);
            } else {
                throw new ServiceException(399,
                    "unknown replace failure option: " + opt);
            }
        }
        catch (ServiceException hpe) {
            throw new UnexpectedException(hpe);
        }
    }
    

    /**
     * Inverse of getReplaceOption; any code outside 0 to 5 throws UnexpectedException wrapping a
     * code-399 ServiceException.
     */
    public void setReplaceOption(int opt) {
        String opStr = null;
        switch(opt) {
            case 5:
                opStr = always_prompt_str;
                break;
            case 1:
                opStr = always_replace_str;
                break;
            case 0:
                opStr = default_str;
                break;
            case 2:
                opStr = never_replace_str;
                break;
            case 4:
                opStr = prompt_if_older_str;
                break;
            case 3:
                opStr = replace_if_newer_str;
                break;
        }
        try {
            if (opStr != null) {
                this.setStringAttrib(ismp_replace_opt_str, opStr);
            } else {
                throw new ServiceException(399,
                    "unknown replace option: " + opt);
            }
        }
        catch (ServiceException hpe) {
            throw new UnexpectedException(hpe);
        }
    }


    /**
     * Single-value writer behind every string attribute; callers handle its ServiceException
     * differently: wrapped, ignored, or passed on from setAttributes.
     */
    private native void setStringAttrib(String attribKey, String attribVal)
        throws ServiceException;
        

    /************************************************************************
     @exception ServiceException -- HP-UX
     */
    public native void updateParent(int index, SoftwareObjectKey key) 
        throws ServiceException;

    /************************************************************************
     @exception ServiceException
     */
    public native void updatePrereq(int index, SoftwareObjectKey key) 
        throws ServiceException;
        

    /************************************************************************
     Find the first required object whose key equals the given key and
     rewrite that prerequisite in the record with the given key.
     */
    public void updateRequiredKey(SoftwareObjectKey newKey) {
        // Matches with equals() and changes only the first matching prerequisite.
        SoftwareObjectReference[] list;
        SoftwareObjectReference ref;
        // Positions in this list follow the record order, since getRequired reads indices 0 to
        // n-1, so i can be passed straight to updatePrereq.
        list = this.getRequired();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length; i ++) {
            ref = list[i];
            if (newKey.equals(ref.getKey())) {
                try {
                    this.updatePrereq(i, newKey);
                }
                catch (ServiceException se) {
                    // A failed write is printed and no later match is tried.
                    se.printStackTrace();
                }
                break;  // out of i
            }
        }
    }
        

    /************************************************************************
     Find the first required object whose key equals the old key, including
     the instance, and rewrite that prerequisite in the record with the new
     key.
     */
    public void updateRequiredKey(SoftwareObjectKey oldKey, SoftwareObjectKey newKey) {
        SoftwareObjectReference[] list;
        SoftwareObjectReference ref;
        // Read once; its positions match the stored ones because getRequired reads them in index
        // order.
        list = this.getRequired();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length; i ++) {
            ref = list[i];
            // Matches on the old key with equalsWithInstance, so the key written can differ from
            // the matched one in any part.
            if (oldKey.equalsWithInstance(ref.getKey())) {
                try {
                    this.updatePrereq(i, newKey);
                }
                catch (ServiceException se) {
                    // A failed write is printed and no later match is tried.
                    se.printStackTrace();
                }
                break;  // out of i
            }
        }
    }
    
}
