/*
 * Parses a mount table file once, in the constructor, into two parallel lists, mount points and
 * entries, kept at the same index so that a mount point's position finds its type. getMountPts
 * returns the mount points in file order, duplicates included, and getEntry finds one by its last
 * occurrence. A missing or unreadable file becomes a ServiceException from the constructor, and an
 * unknown mount point one with code 2 from getEntry.
 */
package com.installshield.wizard.platform.hpux.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A mount table in the HP-UX /etc/mnttab layout: one mount a line, with the special file, the
 * mount point, the file system type, the options and then numbers. Blank lines and # lines are
 * skipped. The file is read once, when the table is built.
 */
public class FileSysTable {
    /**
     * One line of the table. Only the type is asked for.
     */
    public static class Entry {
        private final String fsType;

        Entry(String fsType) {
            this.fsType = fsType;
        }

        public String getFSType() {
            return fsType;
        }
    }

    private final String path;
    private final List<String> mountPts = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();

    public FileSysTable(String path) throws ServiceException {
        this.path = path;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                // A line that trims to nothing splits into one empty field, which catches blank
                // lines; lines with fewer than three fields have no type and are skipped too.
                if (fields[0].length() == 0 || fields[0].startsWith("#") || fields.length < 3) {
                    continue;
                }
                // Both lists grow together, so index i of each describes the same line.
                mountPts.add(fields[1]);
                entries.add(new Entry(fields[2]));
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * In the order of the file.
     */
    public String[] getMountPts() {
        // A new array on every call, so callers cannot change the table through it.
        return mountPts.toArray(new String[0]);
    }

    /**
     * Where a mount point is mounted over, the later line is the mount in effect.
     */
    public Entry getEntry(String mountPoint) throws ServiceException {
        int i = mountPts.lastIndexOf(mountPoint);
        if (i == -1) {
            throw new ServiceException(2, "no mount point " + mountPoint + " in " + path);
        }
        return entries.get(i);
    }
}
