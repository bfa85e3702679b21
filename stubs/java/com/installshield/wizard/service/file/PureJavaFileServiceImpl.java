package com.installshield.wizard.service.file;

import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.io.File;

/**
 * Stand-in for the host framework's portable file service, on java.io: only the calls that the
 * HP-UX file service makes on it.
 */
public class PureJavaFileServiceImpl extends AbstractServiceImplementor {
    /**
     * An absolute name stands as it is; a relative one is taken below dir.
     */
    public String createFileName(String dir, String name) throws ServiceException {
        return new File(name).isAbsolute() ? name : new File(dir, name).getPath();
    }

    public String getCurrentDirectory() throws ServiceException {
        return System.getProperty("user.dir");
    }

    public boolean fileExists(String name) throws ServiceException {
        return new File(name).exists();
    }

    public boolean isDirectory(String name) throws ServiceException {
        return new File(name).isDirectory();
    }

    /**
     * Null for the root, which has no parent.
     */
    public String getParent(String name) throws ServiceException {
        return new File(name).getParent();
    }

    public String getSeparator() {
        return File.separator;
    }

    /**
     * recursive takes the folders inside first; ifEmpty keeps files, so only folders left empty
     * go, and a folder that still holds files stays. Returns 0 when the folder is gone, else 1.
     */
    public int deleteDirectory(String name, boolean ifEmpty, boolean recursive) throws ServiceException {
        File dir = new File(name);
        File[] entries = recursive ? dir.listFiles() : null;
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].isDirectory()) {
                deleteDirectory(entries[i].getPath(), ifEmpty, true);
            } else if (!ifEmpty) {
                entries[i].delete();
            }
        }
        if (!dir.delete() && !ifEmpty) {
            throw new ServiceException(2, "Error deleting directory: " + name);
        }
        return dir.exists() ? 1 : 0;
    }
}
