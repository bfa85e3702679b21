package com.installshield.wizard.service.file;

/**
 * Stand-in for the host framework's file service contract. The host calls the implementation's
 * methods; nothing here calls through this type, so it declares none.
 */
public interface FileServiceImplementor {
}
