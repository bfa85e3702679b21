/*
 * Provides HP-UX file operations for the installer's file service, inheriting the pure-Java
 * behaviour for anything not overridden here. Copy, move, delete, file mode, owner, times, umask
 * and free space go through native methods, which need the library that initialized() loads.
 * Directory deletion instead runs rm and rmdir through sh. Partition queries read /etc/mnttab
 * through a FileSysTable that is cached on first use. When the native copy, move or delete hands
 * back a path, the Java wrapper passes it to the system utility service for deletion when the
 * program exits.
 */
package com.installshield.wizard.platform.hpux.service.file;

import com.installshield.boot.CoreFileUtils;
import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.FileAttributes;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.platform.common.util.GenericUnixCommands;
import com.installshield.wizard.platform.common.util.GenericUnixFileAttributes;
import com.installshield.wizard.platform.hpux.HpuxUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileServiceImplementor;
import com.installshield.wizard.service.file.PureJavaFileServiceImpl;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;

public class HpuxFileServiceImpl extends PureJavaFileServiceImpl implements FileServiceImplementor {
    /**
     * Parsed mount table, built by getMountTab on the first partition query and kept for the life
     * of this instance, so mounts added later are not seen.
     */
    private FileSysTable mnttab = null;

    /**
     * Always returns 0; failures surface only as the ServiceException from the native copy. A
     * non-null path from the native call is queued for deletion at exit, and left alone if no
     * systemUtilService is registered.
     */
    public int copyFile(String srcFileName, String destFileName, boolean append) throws ServiceException {
        say("copyFile(" + srcFileName + ", " + destFileName + ", " + append + ")");
        String file = this.hpuxCopyFile(srcFileName, destFileName, append);
        if (file != null) {
            say("adding " + file + " to deleteFileOnExit list");
            SystemUtilService s = (SystemUtilService)this.getServices().getService("systemUtilService");
            if (s != null) {
                s.deleteFileOnExit(file);
            }
        }

        return 0;
    }

    public void createSymbolicLink(String target, String linkName, boolean failIfExists) throws ServiceException {
        GenericUnixCommands.createSymbolicLink(target, linkName, failIfExists);
    }

    // Wraps a path in single quotes so the shell treats it as one literal word.
    private static String shellQuote(String path) {
        // Each embedded quote becomes '\'' (close quote, escaped quote, reopen), so a'b turns into
        // 'a'\''b'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * The name is first resolved against the current directory. A path that is not a directory
     * returns 0 and nothing is run. The root directory, recognised by having no parent, is refused
     * with code 305. Shell failures keep their stderr and are rethrown after the branch as
     * ServiceException code 2.
     */
    public int deleteDirectory(String fileName, boolean ifEmpty, boolean recursive) throws ServiceException {
        int result = 0;
        boolean error = false;
        String message = "";
        String qualifiedName = this.createFileName(this.getCurrentDirectory(), fileName);
        if (this.fileExists(qualifiedName) && this.isDirectory(qualifiedName) && this.getParent(qualifiedName) == null) {
            throw new ServiceException(305, "deleteDirectory cannot be used to delete the root directory");
        } else if (this.isDirectory(qualifiedName)) {
            String cmd;
            CommandResult cmdResult1;
            CommandResult cmdResult2;
            // Removes the entries directly inside, then the directory itself. The * sits outside
            // the quotes so that sh expands it; on an empty directory it stays literal and rm -f
            // ignores the missing name. Without -r, rm fails on any subdirectory, and rmdir fails
            // if anything is left, such as names starting with a dot, which * does not match.
            if (!ifEmpty && !recursive) {
                try {
                    cmd = shellQuote(CoreFileUtils.appendSeparator(qualifiedName, this.getSeparator())) + "*";
                    cmdResult1 = CommandUtils.executeCommand("sh", new String[]{"-c", "rm -f " + cmd});
                    if (cmdResult1.getExitCode() == 0) {
                        cmdResult2 = CommandUtils.executeCommand("sh", new String[]{"-c", "rmdir " + shellQuote(qualifiedName)});
                        if (cmdResult2.getExitCode() != 0) {
                            error = true;
                            message = cmdResult2.getStderr();
                        }
                    } else {
                        error = true;
                        message = cmdResult1.getStderr();
                    }
                } catch (Exception e) {
                    throw new ServiceException(e);
                }
            } else if (ifEmpty && !recursive) {
                try {
                    cmdResult1 = CommandUtils.executeCommand("sh", new String[]{"-c", "rmdir " + shellQuote(qualifiedName)});
                    if (cmdResult1.getExitCode() != 0) {
                        error = true;
                        message = cmdResult1.getStderr();
                    }
                } catch (Exception e) {
                    throw new ServiceException(e);
                }
            } else if (!ifEmpty && recursive) {
                try {
                    cmdResult1 = CommandUtils.executeCommand("sh", new String[]{"-c", "rm -rf " + shellQuote(qualifiedName)});
                    if (cmdResult1.getExitCode() != 0) {
                        error = true;
                        message = cmdResult1.getStderr();
                    }
                } catch (Exception e) {
                    throw new ServiceException(e);
                }
            } else {
                result = super.deleteDirectory(fileName, ifEmpty, recursive);
            }
        }

        if (error) {
            throw new ServiceException(2, "Error deleting directory: " + message);
        } else {
            return result;
        }
    }

    /**
     * Returns 1 when the native delete handed back a path, which is then queued for deletion at
     * exit, and 0 otherwise.
     */
    public int deleteFile(String file) throws ServiceException {
        say("deleteFile(" + file + ")");
        int retval = 0;
        String s = this.hpuxDeleteFile(file);
        if (s != null) {
            say("adding " + s + " to deleteFileOnExit list");
            SystemUtilService su = (SystemUtilService)this.getServices().getService("systemUtilService");
            if (su != null) {
                su.deleteFileOnExit(s);
            }

            retval = 1;
        }

        return retval;
    }

    public FileAttributes getFileAttributes(String fileName) throws ServiceException {
        // The numeric mode is read natively, and GenericUnixFileAttributes turns it into an
        // attribute object.
        return GenericUnixFileAttributes.getAttributeObject(fileName, this.getFileMode(fileName));
    }

    private native int getFileMode(String fileName) throws ServiceException;

    public native String getFileOwner(String fileName) throws ServiceException;

    public native String getFileOwnerGroup(String fileName) throws ServiceException;

    protected String getLogFileDirectory() {
        return File.separator + "var" + File.separator + "adm";
    }

    private FileSysTable getMountTab() throws ServiceException {
        if (this.mnttab == null) {
            String mntTabPath = File.separator + "etc" + File.separator + "mnttab";
            this.mnttab = new FileSysTable(mntTabPath);
        }

        return this.mnttab;
    }

    public String getPartitionFormat(String partition) throws ServiceException {
        return this.getMountTab().getEntry(partition).getFSType();
    }

    public native long getPartitionFreeSpace(String partition) throws ServiceException;

    /**
     * maxSpace is ignored; the result is whatever free space the native call reports.
     */
    public long getPartitionFreeSpace(String partition, long maxSpace) throws ServiceException {
        return this.getPartitionFreeSpace(partition);
    }

    public String[] getPartitionNames() throws ServiceException {
        return this.getMountTab().getMountPts();
    }

    public int getPartitionType(String partition) throws ServiceException {
        // A cdfs mount reports type 2 and every other file-system type reports 1.
        return this.getMountTab().getEntry(partition).getFSType().equals("cdfs") ? 2 : 1;
    }

    protected String getStandardInstallDirectory() throws ServiceException {
        return File.separator + "opt";
    }

    public int getSystemCompatibility() {
        return HpuxUtils.getCompatibilityScore();
    }

    public native int getSystemUMask() throws ServiceException;

    protected String getTempDirectory() throws ServiceException {
        return File.separator + "tmp";
    }

    private native String hpuxCopyFile(String srcFileName, String destFileName, boolean append) throws ServiceException;

    private native String hpuxDeleteFile(String fileName) throws ServiceException;

    private native String hpuxMoveFile(String srcFileName, String destFileName, boolean append) throws ServiceException;

    /**
     * The native library is loaded after the superclass has set up its services, and it must be
     * loaded before any native method in this class is called.
     */
    public void initialized() {
        super.initialized();
        HpuxUtils.loadLibrary(this.getServices());
    }

    /**
     * Mirrors copyFile: always returns 0, and a non-null path returned by the native move is
     * queued for deletion at exit.
     */
    public int moveFile(String srcFileName, String destFileName, boolean append) throws ServiceException {
        say("moveFile(" + srcFileName + ", " + destFileName + ", " + append + ")");
        String file = this.hpuxMoveFile(srcFileName, destFileName, append);
        if (file != null) {
            say("adding " + file + " to deleteFileOnExit list");
            SystemUtilService s = (SystemUtilService)this.getServices().getService("systemUtilService");
            if (s != null) {
                s.deleteFileOnExit(file);
            }
        }

        return 0;
    }

    public void removeSymbolicLink(String linkName) throws ServiceException {
        GenericUnixCommands.removeSymbolicLink(linkName);
    }

    /**
     * Prints only when the is.debug property is set to any non-empty value.
     */
    private void say(String msg) {
        String value = System.getProperty("is.debug");
        boolean debug = value != null && value.length() > 0;
        if (debug) {
            System.out.println("HpuxFileService: " + msg);
        }

    }

    public void setFileAttributes(String fileName, FileAttributes attributes) throws ServiceException {
        this.setFileMode(fileName, GenericUnixFileAttributes.getMode(attributes));
    }

    /**
     * Does nothing: this service does not set creation times.
     */
    public void setFileCreated(String fileName, long time) {
    }

    public void setFileExecutable(String fileName) throws ServiceException {
        // ORs in execute permission for owner, group and others and keeps every existing bit, so a
        // mode of rw-r----- becomes rwxr-x--x.
        int newMode = this.getFileMode(fileName) | GenericUnixFileAttributes.S_IXUSR | GenericUnixFileAttributes.S_IXGRP | GenericUnixFileAttributes.S_IXOTH;
        this.setFileMode(fileName, newMode);
    }

    private native void setFileMode(String fileName, int mode) throws ServiceException;

    public native void setFileModified(String fileName, long time) throws ServiceException;

    public native void setFileOwner(String fileName, String owner) throws ServiceException;

    public native void setFileOwnerGroup(String fileName, String group) throws ServiceException;

    public native void setFileTimes(String fileName, long created, long modified, long accessed) throws ServiceException;

    public native void setSystemUMask(int umask) throws ServiceException;

    public native boolean supportsLongFileNames(String path) throws ServiceException;

    /**
     * Throws code 315 at the first character found in the set below, and the localized message
     * lists the whole set. An empty name passes.
     */
    public void validateFileName(String filename) throws ServiceException {
        String invalid = ":*?\"<>|^!";

        for(int i = 0; i < filename.length(); ++i) {
            if (invalid.indexOf(filename.charAt(i)) != -1) {
                throw new ServiceException(315, LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "FileServiceImpl.invalidCharacters", new String[]{invalid}));
            }
        }

    }
}
