package com.installshield.wizard.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's service registry: the services that the wizard has created,
 * each under its name.
 */
public class ServiceRegistry {
    private final Map<String, Object> services = new HashMap<>();

    public void putService(String name, Object service) {
        services.put(name, service);
    }

    /**
     * The service registered under the name, or null.
     */
    public Object getService(String name) {
        return services.get(name);
    }
}
