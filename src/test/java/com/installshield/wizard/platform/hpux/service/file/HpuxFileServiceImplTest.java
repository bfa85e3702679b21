/*
 * Exercises the HP-UX file service against the real local file system inside a JUnit temporary
 * folder, using one service instance that is shared by all tests and set up once. The host's
 * system utility service is a lambda that appends each string it receives to the queued list, so a
 * test can see what the service handed over. Helpers write files with exact POSIX permissions and
 * read modes back as rwx strings. Several tests need a POSIX system, /bin/sleep, a daemon user and
 * group, and the rights to change owners and to create /etc/mnttab.
 */
package com.installshield.wizard.platform.hpux.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceRegistry;
import com.installshield.wizard.service.system.SystemUtilService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class HpuxFileServiceImplTest {
    /**
     * Static because the service is static; the test that inspects it clears it first.
     */
    private static final List<String> queued = new ArrayList<>();
    /**
     * Shared by every test, so a test that changes process-wide state, such as the umask, puts it
     * back.
     */
    private static final HpuxFileServiceImpl service = new HpuxFileServiceImpl();

    @TempDir
    Path dir;

    @BeforeAll
    static void initialize() {
        ServiceRegistry services = new ServiceRegistry();
        // The cast makes the method reference a SystemUtilService, so each value the service
        // passes to its one method lands in queued.
        services.putService("systemUtilService", (SystemUtilService) queued::add);
        service.setServices(services);
        service.initialized();
    }

    /**
     * Writes the text, then sets the mode, so the result doesn't depend on the umask; e.g.
     * file("a", "x", "rwxr-x--x").
     */
    private Path file(String name, String text, String mode) throws Exception {
        Path path = Files.writeString(dir.resolve(name), text);
        Files.setPosixFilePermissions(path, PosixFilePermissions.fromString(mode));
        return path;
    }

    /**
     * Returns the nine-character form, e.g. rwxr-xr-x.
     */
    private static String mode(Path path) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
    }

    @Test
    void validateFileNameRefusesEachInvalidCharacter() throws ServiceException {
        // Each of these nine characters alone makes a name invalid, with code 315.
        for (char c : ":*?\"<>|^!".toCharArray()) {
            assertEquals(315, assertThrows(ServiceException.class, () -> service.validateFileName("a" + c + "b")).getCode());
        }
        // Names without them pass, the empty name included.
        service.validateFileName("plain-name.txt");
        service.validateFileName("");
    }

    @Test
    void deleteDirectoryInItsThreeShellModes() throws Exception {
        // The apostrophe and spaces check that paths with quotes and blanks survive every delete
        // mode.
        Path folder = dir.resolve("it's a folder");
        Files.createDirectories(folder.resolve("sub"));
        file("it's a folder/sub/f", "x", "rw-r--r--");
        // rmdir alone fails on a folder with entries.
        assertEquals(2, assertThrows(ServiceException.class, () -> service.deleteDirectory(folder.toString(), true, false)).getCode());
        // Flags (false, true) remove the folder with everything inside it, including files in
        // nested folders.
        assertEquals(0, service.deleteDirectory(folder.toString(), false, true));
        assertFalse(Files.exists(folder));

        Files.createDirectories(folder);
        file("it's a folder/a b", "x", "rw-r--r--");
        // Flags (false, false) remove a folder that holds a file at its top level.
        assertEquals(0, service.deleteDirectory(folder.toString(), false, false));
        assertFalse(Files.exists(folder));

        Files.createDirectories(folder);
        // Flags (true, false), refused above on a folder with contents, succeed once the folder is
        // empty.
        assertEquals(0, service.deleteDirectory(folder.toString(), true, false));
        assertFalse(Files.exists(folder));

        // Deleting / is refused with code 305 instead of being attempted.
        assertEquals(305, assertThrows(ServiceException.class, () -> service.deleteDirectory("/", false, true)).getCode());
    }

    @Test
    void symbolicLinkIsMadeAndRemoved() throws Exception {
        Path target = file("target", "x", "rw-r--r--");
        Path link = dir.resolve("link");
        service.createSymbolicLink(target.toString(), link.toString(), true);
        assertEquals(target, Files.readSymbolicLink(link));
        // A second call for a link that already exists throws.
        assertThrows(ServiceException.class, () -> service.createSymbolicLink(target.toString(), link.toString(), true));
        service.removeSymbolicLink(link.toString());
        // NOFOLLOW_LINKS makes the check look at the link itself, not its target.
        assertFalse(Files.exists(link, java.nio.file.LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    void partitionsComeFromTheMountTable() throws Exception {
        // Linux has no /etc/mnttab; /proc/mounts, with the same first three fields, stands in for
        // HP-UX's table.
        Path mnttab = Paths.get("/etc/mnttab");
        // Creating this link needs write access to /etc.
        if (!Files.exists(mnttab)) {
            Files.createSymbolicLink(mnttab, Paths.get("/proc/mounts"));
        }
        String rootType = null;
        // Splits on single spaces, as /proc/mounts uses them; a later line for / overwrites an
        // earlier one, matching getEntry's use of the last occurrence.
        for (String line : Files.readAllLines(mnttab)) {
            String[] fields = line.split(" ");
            if (fields[1].equals("/")) {
                rootType = fields[2];
            }
        }
        assertTrue(Arrays.asList(service.getPartitionNames()).contains("/"));
        assertEquals(rootType, service.getPartitionFormat("/"));
        // / is reported as partition type 1.
        assertEquals(1, service.getPartitionType("/"));
        assertThrows(ServiceException.class, () -> service.getPartitionFormat("/no/such/mount"));
    }

    @Test
    void tableFileGivesMountPointsInOrder() throws Exception {
        // The comment and the blank line are skipped, so the two data lines give / and then
        // /cdrom.
        Path table = Files.writeString(dir.resolve("mnttab"),
            "# special mount type options\n\n/dev/vg00/lvol3 / vxfs delaylog 0 1 1 0\n/dev/dsk/c1t2d0 /cdrom cdfs ro 0 0 2 0\n");
        FileSysTable mounts = new FileSysTable(table.toString());
        assertArrayEquals(new String[] {"/", "/cdrom"}, mounts.getMountPts());
        assertEquals("cdfs", mounts.getEntry("/cdrom").getFSType());
        assertThrows(ServiceException.class, () -> mounts.getEntry("/home"));
        // A missing table file fails when the table is built, not at the first lookup.
        assertThrows(ServiceException.class, () -> new FileSysTable(dir.resolve("none").toString()));
    }

    @Test
    void copyMoveAndDelete() throws Exception {
        Path src = file("src", "abc", "rwxr-x---");
        Path dest = dir.resolve("dest");
        // The copy keeps the source's mode, rwxr-x---, rather than taking a default.
        assertEquals(0, service.copyFile(src.toString(), dest.toString(), false));
        assertEquals("rwxr-x---", mode(dest));
        // true appends: abc onto abc gives abcabc.
        service.copyFile(src.toString(), dest.toString(), true);
        assertEquals("abcabc", Files.readString(dest));

        Path moved = dir.resolve("moved");
        // false moves to a new name; the move with true then appends src's abc, giving abcabcabc.
        service.moveFile(dest.toString(), moved.toString(), false);
        assertFalse(Files.exists(dest));
        service.moveFile(src.toString(), moved.toString(), true);
        assertFalse(Files.exists(src));
        assertEquals("abcabcabc", Files.readString(moved));

        assertEquals(0, service.deleteFile(moved.toString()));
        assertFalse(Files.exists(moved));
        // Deleting a file that is already gone throws.
        assertThrows(ServiceException.class, () -> service.deleteFile(moved.toString()));
    }

    @Test
    void copyOverARunningProgramQueuesTheOldOne() throws Exception {
        Path program = dir.resolve("program");
        // A copy of sleep runs from the target path, so the copy below overwrites a running
        // program.
        Files.copy(Paths.get("/bin/sleep"), program);
        Process running = new ProcessBuilder(program.toString(), "30").start();
        try {
            // Gives the process time to start before the copy.
            Thread.sleep(300);
            Path src = file("new", "#!/bin/sh\n", "rwxr-xr-x");
            queued.clear();
            // The copy still returns 0 and the new content is in place.
            assertEquals(0, service.copyFile(src.toString(), program.toString(), false));
            assertEquals("#!/bin/sh\n", Files.readString(program));
            // The old program was moved aside to a file whose path starts with the target's path;
            // that one path went to the system utility service, and its size shows it holds the
            // old program.
            assertEquals(1, queued.size());
            assertTrue(queued.get(0).startsWith(program.toString()));
            assertEquals(Files.size(Paths.get("/bin/sleep")), Files.size(Paths.get(queued.get(0))));
        } finally {
            // Ends the sleep and waits, so the process doesn't outlive the test.
            running.destroy();
            running.waitFor(5, TimeUnit.SECONDS);
        }
    }

    @Test
    void modesOwnersAndTimes() throws Exception {
        Path a = file("a", "x", "rwxr-x--x");
        Path b = file("b", "x", "rw-r--r--");
        FileAttributes attributes = service.getFileAttributes(a.toString());
        // Attributes read from a and applied to b carry a's mode across.
        service.setFileAttributes(b.toString(), attributes);
        assertEquals("rwxr-x--x", mode(b));
        Files.setPosixFilePermissions(b, PosixFilePermissions.fromString("rw-r--r--"));
        // Adds execute for owner, group and others: rw-r--r-- becomes rwxr-xr-x.
        service.setFileExecutable(b.toString());
        assertEquals("rwxr-xr-x", mode(b));

        // Changing the owner to daemon generally needs root.
        service.setFileOwner(a.toString(), "daemon");
        service.setFileOwnerGroup(a.toString(), "daemon");
        assertEquals("daemon", service.getFileOwner(a.toString()));
        assertEquals("daemon", service.getFileOwnerGroup(a.toString()));
        assertThrows(ServiceException.class, () -> service.setFileOwner(a.toString(), "no-such-user"));
        assertThrows(ServiceException.class, () -> service.getFileOwner(dir.resolve("none").toString()));

        // The modification time is given in milliseconds and reads back exactly through
        // File.lastModified.
        service.setFileModified(a.toString(), 1_000_000_000_000L);
        assertEquals(1_000_000_000_000L, new File(a.toString()).lastModified());
        // The assertions show the third argument becomes the modification time and the fourth the
        // access time; the second, 0, isn't checked.
        service.setFileTimes(a.toString(), 0L, 1_100_000_000_000L, 1_200_000_000_000L);
        assertEquals(1_100_000_000_000L, new File(a.toString()).lastModified());
        assertEquals(FileTime.fromMillis(1_200_000_000_000L), Files.getAttribute(a, "lastAccessTime"));
    }

    @Test
    void systemUMaskFreeSpaceAndLongNames() throws Exception {
        int old = service.getSystemUMask();
        try {
            // 027 is octal; the old value is restored in finally because the umask is
            // process-wide.
            service.setSystemUMask(027);
            assertEquals(027, service.getSystemUMask());
        } finally {
            service.setSystemUMask(old);
        }
        assertTrue(service.getPartitionFreeSpace("/") > 0);
        assertTrue(service.supportsLongFileNames(dir.toString()));
    }
}
