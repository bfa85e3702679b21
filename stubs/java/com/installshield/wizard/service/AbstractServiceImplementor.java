package com.installshield.wizard.service;

/**
 * Stand-in for the host framework's service base: the host hands each service its registry of
 * services, then calls initialized().
 */
public abstract class AbstractServiceImplementor {
    private ServiceRegistry services;

    public void setServices(ServiceRegistry services) {
        this.services = services;
    }

    public ServiceRegistry getServices() {
        return services;
    }

    /**
     * Called by the host once the services are handed in. The base has nothing to set up.
     */
    public void initialized() {
    }

    public void logEvent(Object source, String type, Throwable error) {
        System.err.println(type + ": " + source.getClass().getName() + ": " + error);
    }
}
