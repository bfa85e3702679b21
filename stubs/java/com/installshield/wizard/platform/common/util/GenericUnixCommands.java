package com.installshield.wizard.platform.common.util;

import com.installshield.wizard.service.ServiceException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the host framework's Unix commands: symbolic links, made and removed for real.
 */
public class GenericUnixCommands {
    /**
     * Without failIfExists, whatever stands at linkName is replaced by the link.
     */
    public static void createSymbolicLink(String target, String linkName, boolean failIfExists) throws ServiceException {
        Path link = Paths.get(linkName);
        try {
            if (!failIfExists) {
                Files.deleteIfExists(link);
            }
            Files.createSymbolicLink(link, Paths.get(target));
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public static void removeSymbolicLink(String linkName) throws ServiceException {
        Path link = Paths.get(linkName);
        try {
            if (!Files.isSymbolicLink(link)) {
                throw new ServiceException(2, "not a symbolic link: " + linkName);
            }
            Files.delete(link);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
