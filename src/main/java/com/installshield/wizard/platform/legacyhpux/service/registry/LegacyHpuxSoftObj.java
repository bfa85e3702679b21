/*
 * Mirrors a legacy software object's properties into a native-backed attribute store, with each
 * property named by one of the string constants. Getters read through native accessors and turn
 * stored option and status words into integer codes, and setters turn codes back into words.
 * setAttributes copies every populated property from another LegacySoftwareObject and derives an
 * install directory and tag strings along the way. Parents and prerequisites are multi-valued
 * attributes, read by counting values with getNumValues and fetching each by index. The add
 * methods skip keys already stored, and the remove methods re-read the list after each removal so
 * each index they pass comes from the current list. The static helpers makeDirectory, makeTag and
 * makeKeyString build strings, and say prints debug text only when the is.debug system property is
 * non-empty.
 */
package com.installshield.wizard.platform.legacyhpux.service.registry;

import com.installshield.exception.UnexpectedException;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.LegacyGenericSoftwareObject;
import com.installshield.product.LegacySoftwareObject;
import com.installshield.product.LegacySoftwareObjectReference;
import com.installshield.product.Product;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObjectKey;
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
 * Most properties live behind the native accessors; only the uninstall-active flag is kept in a
 * Java field.
 */
public class LegacyHpuxSoftObj extends LegacyGenericSoftwareObject {
	
private static final String KEY = "hpuxppk";

	
	/**
	 * Names of the HP-UX attributes, used as keys for the native string, boolean and value-count
	 * accessors.
	 */
	public static final String bundle_str = "bundle";
	public static final String product_str = "product";
	public static final String subproduct_str = "subproduct";
	public static final String fileset_str = "fileset";
	public static final String description_str = "description";
	public static final String directory_str = "directory";
	public static final String object_class_str = "object_class";
	public static final String revision_str = "revision";
	public static final String tag_str = "tag";
	public static final String title_str = "title";
	public static final String vendor_tag_str = "vendor_tag";

	/**
	 * Names of the installer's own attributes; ismp_parents, ismp_required, ismp_sources and
	 * ismp_compat_vers are multi-valued and are counted with getNumValues.
	 */
	public static final String ismp_compat_vers_str = "ismp_compat_vers";
	public static final String ismp_date_built_str = "ismp_date_built";
	public static final String ismp_install_fail_opt_str = "ismp_install_fail_opt";
	public static final String ismp_replace_fail_opt_str = "ismp_replace_fail_opt";
	public static final String ismp_is_active_str = "ismp_is_active";
	public static final String ismp_is_shareable_str = "ismp_is_shareable";
	public static final String ismp_locale_str = "ismp_locale";
	public static final String ismp_location_str = "ismp_location";
	public static final String ismp_name_str = "ismp_name";
	public static final String ismp_parents_str = "ismp_parents";
	public static final String ismp_product_num_str = "ismp_product_num";
	public static final String ismp_remove_opt_str = "ismp_remove_opt";
	public static final String ismp_replace_opt_str = "ismp_replace_opt";
	public static final String ismp_required_str = "ismp_required";
	public static final String ismp_sources_str = "ismp_sources";
	public static final String ismp_status_str = "ismp_status";
	public static final String ismp_uninstaller_str = "ismp_uninstaller";
	public static final String ismp_vendor_str = "ismp_vendor";
	public static final String ismp_vendor_site_str = "ismp_vendor_site";


	/**
	 * Stored words for option and status codes. In all four option mappings always_prompt is 5 and
	 * default is 0.
	 */
	public static final String always_prompt_str = "always_prompt";
	public static final String always_remove_str = "always_remove";
	public static final String always_replace_str = "always_replace";
	public static final String cancel_str = "cancel";
	public static final String cancel_and_rollback_str = "cancel_and_rollback";
	public static final String continue_str = "continue";
	public static final String default_str = "default";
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
	 * Set once by the constructor; no Java method of this class reads it again.
	 */
	private long hpuxSOp;
	/**
	 * Not written to the attribute store; starts true and changes only through
	 * setActiveForUninstall.
	 */
	private boolean activeForUninstall = true;




public LegacyHpuxSoftObj( long hpuxSOp ) {
	this.hpuxSOp = hpuxSOp;
}


/**
 * Appends one compatible version; setAttributes calls it once per version after removeStringAttrib
 * on ismp_compat_vers.
 */
private native void addCompatVersion( SoftwareVersion compatVers )
	throws ServiceException;



/**
 * Appends a parent key without any duplicate check of its own; addParents does that check before
 * calling it.
 */
public native void addParent( SoftwareObjectKey parentKey )
	throws ServiceException;



// add the new parents w/o duplications
//
public boolean addParents( SoftwareObjectKey[] parents ) {

	// Null or empty input returns false without any native call.
	if (parents == null || parents.length == 0)
		return false;

	say("addParents()  num "+ parents.length);

	boolean retCode = false;
	
	// Read once and not refreshed after additions, so only keys stored before this call count as
	// present.
	SoftwareObjectKey[] tmpParents = getParents();

	for (int ix = 0; ix < parents.length; ++ix) {

		boolean bFound = false;
		SoftwareObjectKey key = parents[ix];


say("addParents()  "+ makeKeyString(key));

		// is key already ?
		if (tmpParents != null) {
			for (int iy = 0; iy < tmpParents.length; ++iy) {
				// Presence is tested with equals, while requires and the two-key updateRequiredKey
				// use equalsWithInstance.
				if (tmpParents[iy].equals(key)) {
					bFound = true;
					break;
				}
			}
		}

		// add if new
		if (! bFound) {
			try {
				addParent(key);
				// The result becomes true once any key is added; a failed addParent is printed and
				// the loop goes on with the next key.
				retCode = true;
			}
			catch (ServiceException x) {
				x.printStackTrace();
			}
		}
	}

	return retCode;
}



/**
 * Appends one prerequisite key; addRequired filters out keys already listed before calling it.
 */
private native void addPrereq( SoftwareObjectKey prereqKey )
	throws ServiceException;


/**
 * Same pattern as addParents, applied to the ismp_required list: each given reference's key is
 * appended only if no stored prerequisite key equals it, and the result is true if any append
 * succeeded.
 */
public boolean addRequired( LegacySoftwareObjectReference[] requiredRef ) {

	if (requiredRef == null || requiredRef.length == 0)
		return false;

	say(makeKeyString(getKey())+".addRequired()");

	boolean retCode = false;
	
	LegacySoftwareObjectReference[] tmpRequires = getRequired();

	SoftwareObjectKey[] tmpPrereqs = null;

	if (tmpRequires != null && tmpRequires.length > 0) {

		// Only the keys take part in the comparison, so the stored references are flattened to a
		// key array once, before the loop.
		tmpPrereqs = new SoftwareObjectKey[tmpRequires.length];

		for (int ix = 0; ix < tmpRequires.length; ++ix) {
			tmpPrereqs[ix] = tmpRequires[ix].getKey();
		}
	}

	
	for (int iz = 0; iz < requiredRef.length; ++iz) {

		SoftwareObjectKey prereqKey = requiredRef[iz].getKey();
		boolean bFound = false;

		if (tmpPrereqs != null) {

			for (int iy = 0; iy < tmpPrereqs.length; ++iy) {

				if (tmpPrereqs[iy].equals(prereqKey)) {
					bFound = true;
					break;
				}
			}
		}


		// if prereq is NOT listed, add it
		if (! bFound) {
			try {
				addPrereq(prereqKey);
				retCode = true;
			}
			catch (ServiceException x) {
				x.printStackTrace();
			}
		}
	}

	return retCode;
}



/**
 * Adds one value to a multi-valued string attribute; setAttributes uses it for ismp_sources.
 */
private native void addStringAttrib( String attribKey, String attribValue );



private native boolean getBoolAttrib( String attribKey );



/**
 * ix runs from 0 to getNumValues(ismp_compat_vers_str) - 1.
 */
private native SoftwareVersion getCompatVersion( int ix )
	throws ServiceException;


/**
 * Sizes the array from the value count and fills it by index. Any ServiceException discards the
 * partial array and returns an empty one, so the array itself is not null.
 */
public SoftwareVersion[] getCompatibleVersions() {

	say("getCompatibleVersions()");

	SoftwareVersion[] compatVers = new SoftwareVersion[0];

	try {
		int numVals = getNumValues(ismp_compat_vers_str);

		compatVers = new SoftwareVersion[numVals];
		for (int ix = 0; ix < numVals; ++ix) {

			compatVers[ix] = getCompatVersion(ix);
		}
	}
	catch (ServiceException x) {
		x.printStackTrace();
		compatVers = new SoftwareVersion[0];
	}

	return compatVers;
}


/**
 * Parses ismp_date_built with the US MEDIUM date format, the same one setDateBuilt writes, so the
 * time of day is lost. A missing attribute or unparseable text gives null.
 */
public Date getDateBuilt() {

	say("getDateBuilt()");

	Date dateBuilt = null;
	try {
		String dateStr = getStringAttrib(ismp_date_built_str);

		if (dateStr != null)
			dateBuilt = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).parse(dateStr);
	}
	catch (ParseException x) {
		x.printStackTrace();
	}

	return dateBuilt;
}


	
public String getDescription() {
	return getStringAttrib(description_str);
}


	
/**
 * The display name is stored under the HP-UX title attribute, which setDisplayName writes.
 */
public String getDisplayName() {
	return getStringAttrib(title_str);
}


	
/**
 * Codes are default 0, continue 1, cancel 2, cancel_and_rollback 3 and always_prompt 5. A missing
 * or unrecognized word gives -1, which setAttributes treats as not set.
 */
public int getInstallFailureOption() {

	int failureOp = -1;

	String failureStr = getStringAttrib(ismp_install_fail_opt_str);

	if (failureStr != null) {

		if (failureStr.equals(always_prompt_str))
			failureOp = 5;
		else if (failureStr.equals(cancel_str))
			failureOp = 2;
		else if (failureStr.equals(cancel_and_rollback_str))
			failureOp = 3;
		else if (failureStr.equals(continue_str))
			failureOp = 1;
		else if (failureStr.equals(default_str))
			failureOp = 0;
	}

	say("getInstallFailureOption()  option "+ failureOp);
	return failureOp;
}



/**
 * Returns the full path stored under ismp_location, not the trimmed directory attribute that
 * setAttributes writes for products.
 */
public String getInstallLocation() {
	return getStringAttrib(ismp_location_str);
}



/**
 * Codes are succeeded 0, ready_to_install 1, installing 2, installed 3, uninstalled 4 and failed
 * 5; a missing or unrecognized word gives -1.
 */
public int getInstallStatus() {

	int stat = -1;

	String statStr = getStringAttrib(ismp_status_str);

	if (statStr != null) {

		if (statStr.equals(failed_str))
			stat = 5;
		else if (statStr.equals(installed_str))
			stat = 3;
		else if (statStr.equals(installing_str))
			stat = 2;
		else if (statStr.equals(ready_to_install_str))
			stat = 1;
		else if (statStr.equals(succeeded_str))
			stat = 0;
		else if (statStr.equals(uninstalled_str))
			stat = 4;
	}

	say("getInstallStatus()  status "+ stat);
	return stat;
}


private native int getIntAttrib( String attribKey );


	
public native SoftwareObjectKey getKey();


	
public String getLocale() {
	return getStringAttrib(ismp_locale_str);
}



public String getName() {
	return getStringAttrib(ismp_name_str);
}



/**
 * Number of values stored for a multi-valued attribute; the index-based getters accept 0 up to
 * this count minus one.
 */
private native int getNumValues( String attribKey );


private native SoftwareObjectKey getParent( int ix )
	throws ServiceException;

/**
 * Same count-then-index read as getCompatibleVersions; a ServiceException yields an empty array
 * rather than partial results.
 */
public SoftwareObjectKey[] getParents() {

	say("getParents()");

	SoftwareObjectKey[] parentKeys = new SoftwareObjectKey[0];


	try {
		int numVals = getNumValues(ismp_parents_str);

		parentKeys = new SoftwareObjectKey[numVals];

		for (int ix = 0; ix < numVals; ++ix) {

			parentKeys[ix] = getParent(ix);
		}
	}
	catch (ServiceException x) {
		x.printStackTrace();
		parentKeys = new SoftwareObjectKey[0];
	}

	return parentKeys;
}



public String getProductNumber() {
	return getStringAttrib(ismp_product_num_str);
}



/**
 * Codes are default 0, always_remove 1, never_remove 2, remove_if_unmodified 3, prompt_if_modified
 * 4 and always_prompt 5; anything else gives -1.
 */
public int getRemoveOption() {

	say("getRemoveOption()");

	int removeOp = -1;

	String removeStr = getStringAttrib(ismp_remove_opt_str);

	if (removeStr != null) {

		if (removeStr.equals(always_prompt_str))
			removeOp = 5;
		else if (removeStr.equals(always_remove_str))
			removeOp = 1;
		else if (removeStr.equals(default_str))
			removeOp = 0;
		else if (removeStr.equals(never_remove_str))
			removeOp = 2;
		else if (removeStr.equals(prompt_if_modified_str))
			removeOp = 4;
		else if (removeStr.equals(remove_if_unmodified_str))
			removeOp = 3;
	}

	return removeOp;
}



/**
 * Same word-to-code table as getInstallFailureOption, read from ismp_replace_fail_opt.
 */
public int getReplaceFailureOption() {

	int failureOp = -1;

	String failureStr = getStringAttrib(ismp_replace_fail_opt_str);

	if (failureStr != null) {

		if (failureStr.equals(always_prompt_str))
			failureOp = 5;
		else if (failureStr.equals(cancel_str))
			failureOp = 2;
		else if (failureStr.equals(cancel_and_rollback_str))
			failureOp = 3;
		else if (failureStr.equals(continue_str))
			failureOp = 1;
		else if (failureStr.equals(default_str))
			failureOp = 0;
	}

	say("getReplaceFailureOption()  option "+ failureOp);
	return failureOp;
}



/**
 * Codes are default 0, always_replace 1, never_replace 2, replace_if_newer 3, prompt_if_older 4
 * and always_prompt 5; anything else gives -1.
 */
public int getReplaceOption() {

	say("getReplaceOption()");

	int replaceOp = -1;

	String replaceStr = getStringAttrib(ismp_replace_opt_str);

	if (replaceStr != null) {

		if (replaceStr.equals(always_prompt_str))
			replaceOp = 5;
		else if (replaceStr.equals(always_replace_str))
			replaceOp = 1;
		else if (replaceStr.equals(default_str))
			replaceOp = 0;
		else if (replaceStr.equals(never_replace_str))
			replaceOp = 2;
		else if (replaceStr.equals(prompt_if_older_str))
			replaceOp = 4;
		else if (replaceStr.equals(replace_if_newer_str))
			replaceOp = 3;
	}

	return replaceOp;
}



/**
 * Wraps each stored prerequisite key in a new reference that holds only the key. Array positions
 * match the native indexes, which removeRequired and updateRequiredKey pass to removePrereq and
 * updatePrereq.
 */
public LegacySoftwareObjectReference[] getRequired() {

	LegacySoftwareObjectReference[] requiredRef = new LegacySoftwareObjectReference[0];

	try {
		int numVals = getNumValues(ismp_required_str);

		say(makeKeyString(getKey())+".getRequired()  num "+ numVals);

		requiredRef = new LegacySoftwareObjectReference[numVals];

		for (int ix = 0; ix < numVals; ++ix) {

			SoftwareObjectKey prereqKey = getRequired(ix);
			requiredRef[ix] = new LegacySoftwareObjectReference();
			requiredRef[ix].setKey(prereqKey);

			say("  "+ makeKeyString(prereqKey));
		}
	}
	catch (ServiceException x) {
		x.printStackTrace();
		requiredRef = new LegacySoftwareObjectReference[0];
	}

	return requiredRef;
}



private native SoftwareObjectKey getRequired( int ix )
	throws ServiceException;



public native String[] getSources();


/**
 * Backs every string getter, which returns its result unchanged; the option and status getters map
 * a null result to -1.
 */
public native String getStringAttrib( String attribKey );



public String getUninstaller() {
	return getStringAttrib(ismp_uninstaller_str);
}



public String getVendor() {
	return getStringAttrib(ismp_vendor_str);
}



public String getVendorWebsite() {
	return getStringAttrib(ismp_vendor_site_str);
}



public boolean isActive() {
	return getBoolAttrib(ismp_is_active_str);
}



public boolean isActiveForUninstall() {
	return activeForUninstall;
}




/**
 * Compares with parentKey.equals, so parentKey must be non-null; an empty parent list gives false.
 */
public boolean isChildOf( SoftwareObjectKey parentKey ) {

	SoftwareObjectKey[] myParents = getParents();

	if (myParents == null)
		return false;

	for (int ix = 0; ix < myParents.length; ++ix) {

		if (parentKey.equals(myParents[ix]))
			return true;
	}

	return false;
}



public boolean isPubliclyShareable() {
	return getBoolAttrib(ismp_is_shareable_str);
}


/**
 * Prints each sample through makeTag and makeDirectory. For example, " J[k" trims to "J[k" and
 * becomes "Jk", while "" gives null and prints as `null'.
 */
public static void main( String[] args ) {

	String[] myTags = {" J[k", "Jk", "Jk ", "J[k ", ""};
	String[] myDirs = {"/opt/ctt", "/opt/c tt", "/opt/ctt ", "/opt/ctt /", "/opt/ctt/ ", "/", "/ ", " /", ""};

	for (int ix = 0; ix < myTags.length; ++ix)
		System.out.println("`"+ myTags[ix] +"' -> `"+ makeTag(myTags[ix]) +"'");

	for (int iy = 0; iy < myDirs.length; ++iy)
		System.out.println("`"+ myDirs[iy] +"' -> `"+ makeDirectory(myDirs[iy]) +"'");
}


// cut the path back to the last directory before the first disallowed character:

// '/opt/ctt ' -> '/opt'
// '/opt/c tt' -> '/opt'
// '/opt/ctt/ ' -> '/opt/ctt'
// '/opt/ctt /' -> '/opt'
// '/' -> '/'

private static String makeDirectory( String instPath ) {

	// A path with none of these characters is returned unchanged, e.g. "/opt/ctt". instPath must
	// be non-null.
	String invalidChars = " \t\r\n[]*?!";

	String path = null;

	// find the first disallowed character
	int pathLen = instPath.length();
	for (int ix = 0; ix < pathLen; ++ix) {

		char ch = instPath.charAt(ix);

		if (invalidChars.indexOf(ch) == -1)
			continue;

		// If the first bad character is at index 0, as in " /", tmpPath is empty and has no slash,
		// so the result is root.
		String tmpPath = instPath.substring(0, ix);

		// trim back to the last slash
		int pos = tmpPath.lastIndexOf('/');

		// no slash at all; make it root
		if (pos == -1)
			path = "/";

		// slash is at position 0 ==> make it root
		else if (pos == 0)
			path = "/";

		else
			path = tmpPath.substring(0, pos);

		break;
	}

	if (path == null)
		path = instPath;

	if (path == "")
		path = "/";

	return path;
}


/**
 * Builds the UID followed by a parenthesized comma list that holds only the non-empty version
 * parts and a non-zero instance. For example, UID "abc" with major "1", minor "2" and instance 0
 * gives "abc(major=1,minor=2)", and a key with none of these gives just "abc". The key and its
 * version must be non-null.
 */
public static String makeKeyString( SoftwareObjectKey swk ) {


	StringBuffer sb = new StringBuffer(swk.getUID());

	SoftwareVersion swv = swk.getVersion();

	// Decides whether the next part opens the parenthesis or adds a comma, and at the end whether
	// a closing parenthesis is needed.
	boolean bFirst = true;

	String tmpStr = swv.getMajor();
	if (tmpStr != null && tmpStr.length() > 0) {

		sb.append("(");
		bFirst = false;
		sb.append("major=");
		sb.append(tmpStr);
	}

	tmpStr = swv.getMinor();
	if (tmpStr != null && tmpStr.length() > 0) {

		sb.append(bFirst ? "(" : ",");
		bFirst = false;
		sb.append("minor=");
		sb.append(tmpStr);
	}

	tmpStr = swv.getMaintenance();
	if (tmpStr != null && tmpStr.length() > 0) {

		sb.append(bFirst ? "(" : ",");
		bFirst = false;
		sb.append("maint=");
		sb.append(tmpStr);
	}

	tmpStr = swv.getUpdate();
	if (tmpStr != null && tmpStr.length() > 0) {

		sb.append(bFirst ? "(" : ",");
		bFirst = false;
		sb.append("update=");
		sb.append(tmpStr);
	}

	tmpStr = swv.getFormatted();
	if (tmpStr != null && tmpStr.length() > 0) {

		sb.append(bFirst ? "(" : ",");
		bFirst = false;
		sb.append("format=");
		sb.append(tmpStr);
	}


	int inst = swk.getInstance();
	if (inst != 0) {

		sb.append(bFirst ? "(" : ",");
		bFirst = false;
		sb.append("instan=");
		sb.append(inst);
	}

	if (! bFirst)
		sb.append(")");

	return sb.toString();
}



// build a tag of at most 63 chars, dropping the characters not allowed in a tag

private static String makeTag( String appName ) {

	// Characters dropped from the name; all other characters are kept in their order.
	String invalidChars = " \t\r\n[]*?!/.,:#;&(){}|<>\"`'\\";
	int maxLen = 63;

	StringBuffer sb = new StringBuffer(40);

	appName = appName.trim();

	String newTag = null;

	int wordLen = appName.length();

	// Stops once 63 characters are kept, so a longer valid name keeps only its first 63. For
	// example, "My App 2.0" becomes "MyApp20".
	for (int ix = 0; ix < wordLen && sb.length() < maxLen; ++ix) {

		char ch = appName.charAt(ix);

		if (invalidChars.indexOf(ch) == -1)
			sb.append(ch);
	}


	// An empty name, or one made only of dropped characters, gives null rather than an empty
	// string.
	if (sb.length() > 0)
		newTag = sb.toString();

	return newTag;
}



/**
 * ix must come from a current getParents result; removeParents re-reads the list after each call
 * for this reason.
 */
public native void removeParent( int ix )
	throws ServiceException;


/**
 * Each key removes at most one stored parent, the first equal entry in the stored list, which is
 * read again after each removal. The result is true if any removal succeeded.
 */
public boolean removeParents( SoftwareObjectKey[] parentKeys ) {

	say("removeParents()");
	if (parentKeys == null || parentKeys.length == 0)
		return false;

	boolean retCode = false;

	SoftwareObjectKey[] tmpKeys = getParents();

	if (tmpKeys == null) {
		return false;
	}

	for (int iz = 0; iz < parentKeys.length; ++iz) {

		SoftwareObjectKey ppk = parentKeys[iz];

		for (int ix = 0; ix < tmpKeys.length; ++ix) {

			SoftwareObjectKey existKey = tmpKeys[ix];

			if (ppk.equals(existKey)) {
				try {
					removeParent(ix);
					retCode = true;
					// Re-read after each removal, so the next index refers to the list as it is
					// now.
					tmpKeys = getParents();
				}
				catch (ServiceException x) {
					x.printStackTrace();
				}

				// Also reached after a failure, so a key whose removal failed is not tried against
				// later entries.
				break;
			}
		}
	}

	return retCode;
}


public native void removePrereq( int index )
	throws ServiceException;


/**
 * Mirror of removeParents for prerequisites: each given reference removes at most the first stored
 * prerequisite with an equal key, the list is re-read after each removal, and the result is true
 * if any removal succeeded.
 */
public boolean removeRequired( LegacySoftwareObjectReference[] requiredRef ) {

	say("removeRequired()");
	if (requiredRef == null || requiredRef.length == 0)
		return false;

	boolean retCode = false;

	say(makeKeyString(getKey())+".removeRequired()");

	LegacySoftwareObjectReference[] prereqs = getRequired();

	if (prereqs == null) {
		return false;
	}

	for (int ix = 0; ix < requiredRef.length; ++ix) {

		SoftwareObjectKey reqKey = requiredRef[ix].getKey();

		for (int iy = 0; iy < prereqs.length; ++iy) {

			SoftwareObjectKey ppk = prereqs[iy].getKey();

			if (reqKey.equals(ppk)) {
				try {
					removePrereq(iy);
					retCode = true;
					// Refreshed so that the next removePrereq index matches the current stored
					// list.
					prereqs = getRequired();
				}
				catch (ServiceException x) {
					x.printStackTrace();
				}

				break;
			}
		}
	}

	return retCode;
}



/**
 * setAttributes calls this before its add loops for ismp_sources and ismp_compat_vers.
 */
private native void removeStringAttrib( String attribKey );



/**
 * Matches with equalsWithInstance rather than the equals used by addRequired and removeRequired.
 */
public boolean requires( SoftwareObjectKey reqKey ) {

	LegacySoftwareObjectReference[] requiredRef = getRequired();

	if (requiredRef == null)
		return false;

	for (int ix = 0; ix < requiredRef.length; ++ix) {

		if (reqKey.equalsWithInstance(requiredRef[ix].getKey()))
			return true;
	}

	return false;
}



/**
 * Reads is.debug on each call, so output follows the property's current value; an unset or empty
 * property prints nothing.
 */
private static void say( String msg ) {

	String debugStr = System.getProperty("is.debug");
	if (debugStr != null && debugStr.length() > 0)
		System.out.println("HpuxSoftObj: "+ msg);
}



/**
 * A failure to write ismp_is_active is swallowed, and the caller gets no signal.
 */
public void setActive( boolean isActive ) {

	try {
		setBoolAttrib(ismp_is_active_str, isActive);
	}
	catch (ServiceException x) {  // ignore
	}
}



/**
 * Changes only the Java field; nothing is written to the attribute store.
 */
public void setActiveForUninstall( boolean isActive ) {

	activeForUninstall = isActive;
}



/**
 * Copies the key first, then each property only when lso has a usable value (non-null and
 * non-empty, not -1, or a date after the epoch), so unset properties leave stored values as they
 * are. The tag and vendor tag come from injected HP-UX extras if present; otherwise they come from
 * makeTag applied to the name (or, failing that, the key UID) and the vendor. Parents are copied
 * only when bSetDeps is true, while prerequisites are always merged.
 */
public void setAttributes( LegacySoftwareObject lso, boolean bSetDeps ) throws ServiceException {

	say("setAttributes()");

	String tag = null;
	String vendorTag = null;


	// Set before anything else, so later steps such as addRequired, which formats getKey for debug
	// output, see the new key.
	setKey(lso.getKey());

	// get the injected extras
	if (lso instanceof GenericSoftwareObject) {

		GenericSoftwareObject object = (GenericSoftwareObject)lso;

		// Each extra's key selects its type. If more than one HP-UX extra supplies a tag, the one
		// enumerated last wins.
		Dictionary extras = object.getExtendedProperties();

		Enumeration en = extras.keys();
		while (en.hasMoreElements()) {

			Object extraKey = en.nextElement();
			Object extra = extras.get(extraKey);

say("Extra key: "+ extraKey.toString());

			// Only the product extra supplies a vendor tag, and an empty tag or vendor tag from it
			// is ignored.
			if (extraKey.equals("HpuxProductInfo")) {

				HpuxProductInfoExtra tmpExtra = (HpuxProductInfoExtra)extra;

				String tmpStr = tmpExtra.getTag();
				if (tmpStr != null && tmpStr.length() > 0)
					tag = tmpStr;

				tmpStr = tmpExtra.getVendorTag();
				if (tmpStr != null && tmpStr.length() > 0)
					vendorTag = tmpStr;
			}

			else if (extraKey.equals("HpuxFeatureInfo")) {

				HpuxFeatureInfoExtra tmpExtra = (HpuxFeatureInfoExtra)extra;

				String tmpStr = tmpExtra.getTag();
				if (tmpStr != null && tmpStr.length() > 0)
					tag = tmpStr;
			}

			else if (extraKey.equals("HpuxComponentInfo")) {

				HpuxComponentInfoExtra tmpExtra = (HpuxComponentInfoExtra)extra;

				String tmpStr = tmpExtra.getTag();
				if (tmpStr != null && tmpStr.length() > 0)
					tag = tmpStr;
			}
		}
	}


	setActive(lso.isActive());

	Date dateBuilt = lso.getDateBuilt();
	// Dates at or before the epoch count as unset; setDateBuilt checks the same bound.
	if (dateBuilt != null && dateBuilt.after(new Date(0)))
		setDateBuilt(dateBuilt);

	String tmpStr = lso.getDescription();
	if (tmpStr != null && tmpStr.length() > 0)
		setStringAttrib(description_str, tmpStr);

	tmpStr = lso.getDisplayName();
	if (tmpStr != null && tmpStr.length() > 0)
		setDisplayName(tmpStr);

	// -1 is the getters' not-set code, so it is skipped here; the option setters throw
	// UnexpectedException for other unknown codes.
	int tmpOp = lso.getInstallFailureOption();
	if (tmpOp != -1)
		setInstallFailureOption(tmpOp);

	tmpOp = lso.getReplaceFailureOption();
	if (tmpOp != -1)
		setReplaceFailureOption(tmpOp);

	// set instPath, instLoc
	String instPath;

	// use the proper method
	if (lso instanceof GenericSoftwareObject) {

		// When lso has a product tree, the tree computes its install location; otherwise lso's own
		// value is used.
		GenericSoftwareObject gso = (GenericSoftwareObject)lso;

		ProductTree productTree = gso.getProductTree();

		if (productTree != null)
			instPath = productTree.getInstallLocation(gso);
		else
			instPath = lso.getInstallLocation();
	}

	else
		instPath = lso.getInstallLocation();


	// Only a Product gets the HP-UX directory attribute, trimmed by makeDirectory; for example,
	// "/opt/app dir/bin" has its first space at index 8, leaving "/opt/app", whose last slash
	// gives "/opt". Every kind of object gets the full path in ismp_location.
	if (instPath != null && instPath.length() > 0) {

		// set install directory
		if (lso instanceof Product)
			setStringAttrib(directory_str, makeDirectory(instPath));

		// set full install-location
		setStringAttrib(ismp_location_str, instPath);
	}


	int stat = lso.getInstallStatus();
	if (stat != -1)
		setInstallStatus(stat);

	tmpStr = lso.getLocale();
	if (tmpStr != null && tmpStr.length() > 0)
		setStringAttrib(ismp_locale_str, tmpStr);

	tmpStr = lso.getProductNumber();
	if (tmpStr != null && tmpStr.length() > 0)
		setStringAttrib(ismp_product_num_str, tmpStr);

	// Written even when false, unlike the string properties, so false overwrites a stored true.
	setBoolAttrib(ismp_is_shareable_str, lso.isPubliclyShareable());

	tmpStr = lso.getName();
	// The name fills ismp_name and, when no extra supplied a tag, also the tag; without a name the
	// key's UID is used instead.
	if (tmpStr != null && tmpStr.length() > 0) {
		setStringAttrib(ismp_name_str, tmpStr);

		// set tag from name if not injected 
		if (tag == null)
			tag = makeTag(tmpStr);
	}

	if (tag == null)
		tag = makeTag(lso.getKey().getUID());

	setStringAttrib(tag_str, tag);

	int tmpVal = lso.getRemoveOption();
	if (tmpVal != -1)
		setRemoveOption(tmpVal);

	tmpVal = lso.getReplaceOption();
	if (tmpVal != -1)
		setReplaceOption(tmpVal);

	tmpStr = lso.getUninstaller();
	if (tmpStr != null && tmpStr.length() > 0)
		setStringAttrib(ismp_uninstaller_str, tmpStr);

	tmpStr = lso.getVendor();
	if (tmpStr != null && tmpStr.length() > 0) {

		setStringAttrib(ismp_vendor_str, tmpStr);

		// set vend-tag from vendor
		if (vendorTag == null)
			vendorTag = makeTag(tmpStr);
	}

	// A vendor tag from the product extra takes precedence over one derived from the vendor name.
	if (vendorTag != null && vendorTag.length() > 0)
		setStringAttrib(vendor_tag_str, vendorTag);

	tmpStr = lso.getVendorWebsite();
	if (tmpStr != null && tmpStr.length() > 0)
		setStringAttrib(ismp_vendor_site_str, tmpStr);

	String[] sources = lso.getSources();
	if (sources != null && sources.length > 0) {

		// Removal and re-adding happen only when lso has sources; with none, the stored sources
		// stay untouched.
		removeStringAttrib(ismp_sources_str);

		for (int i = 0; i < sources.length; i++) {
			addStringAttrib(ismp_sources_str, sources[i]);
		}
	}

	SoftwareVersion[] compatVers = lso.getCompatibleVersions();
	if (compatVers != null && compatVers.length > 0) {

		removeStringAttrib(ismp_compat_vers_str);

		for (int ix = 0; ix < compatVers.length; ++ix) {
			// Unlike the parent and prerequisite additions, a failure here propagates out of
			// setAttributes, and the parent and prerequisite steps are then not done.
			addCompatVersion(compatVers[ix]);
		}
	}

	// parents only when requested
	if (bSetDeps) {

		// addParents skips parents that are already stored, and its result is ignored.
		SoftwareObjectKey[] parents = lso.getParents();
		if (parents != null && parents.length > 0) {

			// add all the parents that are not listed yet
			addParents(parents);
		}
	}


	LegacySoftwareObjectReference[] required = lso.getRequired();
	if (required != null && required.length > 0) {

		// Runs regardless of bSetDeps; addRequired skips keys that are already listed.
		addRequired(required);
	}
}



private native void setBoolAttrib( String attribKey, boolean attribVal )
	throws ServiceException;


/**
 * Stores the date as US MEDIUM date text, dropping the time of day, and ignores dates not after
 * the epoch. A null date throws NullPointerException, and a store failure becomes
 * UnexpectedException.
 */
public void setDateBuilt( Date dateBuilt ) {

say("setDateBuilt()");

	try {
		// set date only for sensible  dates
		if (dateBuilt.after(new Date(0))) {

			String dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(dateBuilt);
			setStringAttrib(ismp_date_built_str, dateStr);
		}
	}
	catch (ServiceException x) {
		throw new UnexpectedException(x);
	}
}



/**
 * An empty name is ignored, null throws NullPointerException, and a store failure is swallowed.
 */
public void setDisplayName( String displayName ) {

	if (displayName.length() > 0) {

		try {
			setStringAttrib(title_str, displayName);
		}
		catch (ServiceException x) {   // ignore
		}
	}
}


/**
 * Inverse of getInstallFailureOption. Any code other than 0, 1, 2, 3 or 5, including -1 and 4,
 * raises an UnexpectedException wrapping the ServiceException built here, as does a store failure.
 */
public void setInstallFailureOption( int failOp ) {

	String failureStr = null;

	switch (failOp) {

		case 5:
			failureStr = always_prompt_str;
			break;

		case 2:
			failureStr = cancel_str;
			break;

		case 3:
			failureStr = cancel_and_rollback_str;
			break;

		case 1:
			failureStr = continue_str;
			break;

		case 0:
			failureStr = default_str;
			break;
	}

	try {
		if (failureStr != null)
			setStringAttrib(ismp_install_fail_opt_str, failureStr);

		else
			throw new ServiceException(399, "unknown install failure option: "+ failOp);
	}
	catch (ServiceException x) {
		throw new UnexpectedException(x);
	}
}



/**
 * Inverse of getInstallStatus. Unlike the option setters, both an unknown code and a store failure
 * are ignored silently.
 */
public void setInstallStatus( int status ) {

	String statusStr = null;

	switch (status) {

		case 5:
			statusStr = failed_str;
			break;

		case 3:
			statusStr = installed_str;
			break;

		case 2:
			statusStr = installing_str;
			break;

		case 1:
			statusStr = ready_to_install_str;
			break;

		case 0:
			statusStr = succeeded_str;
			break;

		case 4:
			statusStr = uninstalled_str;
			break;
	}

	if (statusStr != null) {
		try {
			setStringAttrib(ismp_status_str, statusStr);
		}
		catch (ServiceException x) {  // ignore
		}
	}
}



private native void setIntAttrib( String attribKey, int attribVal )
	throws ServiceException;


public native void setKey( SoftwareObjectKey smKey );



/**
 * Inverse of getRemoveOption; codes outside 0 to 5, and store failures, raise UnexpectedException.
 */
public void setRemoveOption( int removeOp ) {

	String removeStr = null;

	switch (removeOp) {

		case 5:
			removeStr = always_prompt_str;
			break;

		case 1:
			removeStr = always_remove_str;
			break;

		case 0:
			removeStr = default_str;
			break;

		case 2:
			removeStr = never_remove_str;
			break;

		case 4:
			removeStr = prompt_if_modified_str;
			break;

		case 3:
			removeStr = remove_if_unmodified_str;
			break;
	}

	try {
		if (removeStr != null)
			setStringAttrib(ismp_remove_opt_str, removeStr);

		else
			throw new ServiceException(399, "unknown remove option: "+ removeOp);
	}
	catch (ServiceException x) {
		throw new UnexpectedException(x);
	}
}


/**
 * Same code-to-word table as setInstallFailureOption, written to ismp_replace_fail_opt; code 4 is
 * unknown here too.
 */
public void setReplaceFailureOption( int failOp ) {

	String failureStr = null;

	switch (failOp) {

		case 5:
			failureStr = always_prompt_str;
			break;

		case 2:
			failureStr = cancel_str;
			break;

		case 3:
			failureStr = cancel_and_rollback_str;
			break;

		case 1:
			failureStr = continue_str;
			break;

		case 0:
			failureStr = default_str;
			break;
	}

	try {
		if (failureStr != null)
			setStringAttrib(ismp_replace_fail_opt_str, failureStr);

		else
			throw new ServiceException(399, "unknown replace failure option: "+ failOp);
	}
	catch (ServiceException x) {
		throw new UnexpectedException(x);
	}
}



/**
 * Inverse of getReplaceOption; codes outside 0 to 5, and store failures, raise
 * UnexpectedException.
 */
public void setReplaceOption( int replaceOp ) {

	String replaceStr = null;

	switch (replaceOp) {

		case 5:
			replaceStr = always_prompt_str;
			break;

		case 1:
			replaceStr = always_replace_str;
			break;

		case 0:
			replaceStr = default_str;
			break;

		case 2:
			replaceStr = never_replace_str;
			break;

		case 4:
			replaceStr = prompt_if_older_str;
			break;

		case 3:
			replaceStr = replace_if_newer_str;
			break;
	}

	try {
		if (replaceStr != null)
			setStringAttrib(ismp_replace_opt_str, replaceStr);

		else
			throw new ServiceException(399, "unknown replace option: "+ replaceOp);
	}
	catch (ServiceException x) {
		throw new UnexpectedException(x);
	}
}



private native void setStringAttrib( String attrName, String attrVal )
	throws ServiceException;


public native void updateParent( int ix, SoftwareObjectKey newKey )
	throws ServiceException;


public native void updatePrereq( int ix, SoftwareObjectKey newKey )
	throws ServiceException;



// update version of dependent
public void updateRequiredKey( SoftwareObjectKey key ) {

	// Finds the first stored prerequisite that equals key and writes key at that same index. Only
	// the first match changes, and a failure is printed.
	LegacySoftwareObjectReference[] requiredRef = getRequired();
	if (requiredRef == null)
		return;

	for (int ix = 0; ix < requiredRef.length; ++ix) {

		LegacySoftwareObjectReference swRef = requiredRef[ix];

		if (key.equals(swRef.getKey())) {

			try {
				updatePrereq(ix, key);
			}
			catch (ServiceException x) {
				x.printStackTrace();
			}
			break;
		}
	}
}

/**
 * Matches oldKey with equalsWithInstance and writes newKey at the first matching index; later
 * matches are left as they are.
 */
public void updateRequiredKey( SoftwareObjectKey oldKey, SoftwareObjectKey newKey ) {

	LegacySoftwareObjectReference[] requiredRef = getRequired();
	if (requiredRef == null)
		return;

	for (int ix = 0; ix < requiredRef.length; ++ix) {

		LegacySoftwareObjectReference swRef = requiredRef[ix];

		if (oldKey.equalsWithInstance(swRef.getKey())) {

			try {
				updatePrereq(ix, newKey);
			}
			catch (ServiceException x) {
				x.printStackTrace();
			}
			break;
		}
	}
}


}
