package com.eldalix.ttm.backend.common.comm.discovery;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A DNS-SD service: domain, type and name, with its TXT records as properties. Two services are
 * the same service when domain, type and name match; the properties are not compared.
 */
public class DiscoveryManagerService {

    public final String domain;
    public final String type;
    public final String serviceName;
    public final Map<String, String> properties;

    public DiscoveryManagerService(String domain, String type, String serviceName) {
        this(domain, type, serviceName, new HashMap<>());
    }

    public DiscoveryManagerService(String domain, String type, String serviceName, Map<String, String> properties) {
        this.domain = domain;
        this.type = type;
        this.serviceName = serviceName;
        this.properties = properties;
    }

    public String getName() {
        return serviceName;
    }

    public Map<String, String> getParameters() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DiscoveryManagerService)) {
            return false;
        }
        DiscoveryManagerService other = (DiscoveryManagerService) o;
        return Objects.equals(domain, other.domain) && Objects.equals(type, other.type)
                && Objects.equals(serviceName, other.serviceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, type, serviceName);
    }

    @Override
    public String toString() {
        return "DiscoveryManagerService{" + serviceName + "." + type + domain + " " + properties + "}";
    }
}
