// Stand-in for com.github.druk.rx2dnssd.BonjourService of the rx2dnssd library, which the registry does not
// serve; only the members the app reads: a browsed or resolved DNS-SD service.
package com.github.druk.rx2dnssd;

import java.util.Collections;
import java.util.Map;

public class BonjourService {

    private final String serviceName;
    private final String regType;
    private final String domain;
    private final boolean lost;
    private final Map<String, String> txtRecords;

    BonjourService(String serviceName, String regType, String domain, boolean lost, Map<String, String> txtRecords) {
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
        this.lost = lost;
        this.txtRecords = txtRecords;
    }

    BonjourService(String serviceName, String regType, String domain, boolean lost) {
        this(serviceName, regType, domain, lost, Collections.emptyMap());
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getRegType() {
        return regType;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isLost() {
        return lost;
    }

    /** The TXT records of a resolved service (key to value, null for a key without value); empty before. */
    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }
}
