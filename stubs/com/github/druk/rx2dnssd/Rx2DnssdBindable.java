// Stand-in for com.github.druk.rx2dnssd.Rx2DnssdBindable of the rx2dnssd library, which the registry does not
// serve (the real one binds to Android's system mDNS daemon). Only the members the app calls; the DNS-SD work
// is done by jmDNS (org.jmdns:jmdns) on the address of the setting "ttm.dnssdAddress" (the system property),
// by default the loopback address.
package com.github.druk.rx2dnssd;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

public class Rx2DnssdBindable implements Rx2Dnssd {

    private final JmDNS jmdns;

    public Rx2DnssdBindable(Context context) throws IOException {
        String address = System.getProperty("ttm.dnssdAddress");
        jmdns = JmDNS.create(address == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address));
    }

    /** "_x._tcp" or "_x._tcp." in "local." is jmDNS's "_x._tcp.local." */
    private static String fullType(String regType, String domain) {
        return (regType.endsWith(".") ? regType : regType + ".") + domain;
    }

    @Override
    public Flowable<BonjourService> browse(String regType, String domain) {
        String type = regType.endsWith(".") ? regType : regType + ".";
        return Flowable.create((FlowableEmitter<BonjourService> e) -> {
            FlowableEmitter<BonjourService> emitter = e.serialize();
            ServiceListener listener = new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                    emitter.onNext(new BonjourService(event.getName(), type, domain, false));
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    emitter.onNext(new BonjourService(event.getName(), type, domain, true));
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                }
            };
            jmdns.addServiceListener(fullType(type, domain), listener);
            emitter.setCancellable(() -> jmdns.removeServiceListener(fullType(type, domain), listener));
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public FlowableTransformer<BonjourService, BonjourService> resolve() {
        return upstream -> upstream.flatMap(service -> {
            if (service.isLost()) {
                return Flowable.just(service);
            }
            // jmDNS waits for the answer (its default timeout); no answer, nothing resolved
            return Maybe.fromCallable(() -> withTxt(jmdns.getServiceInfo(fullType(service.getRegType(), service.getDomain()), service.getServiceName())))
                    .subscribeOn(Schedulers.io())
                    .map(info -> new BonjourService(service.getServiceName(), service.getRegType(), service.getDomain(), false, txtRecords(info)))
                    .toFlowable();
        });
    }

    /**
     * jmDNS counts a service resolved by its SRV and address records alone and takes in an answer's records one by one
     * on its own thread: where the host's address is known already, the service may be resolved before the TXT record
     * of the same answer is in. The info waits for it (jmDNS wakes it on each record it takes in), at most jmDNS's
     * timeout for a service that has none.
     */
    private static ServiceInfo withTxt(ServiceInfo info) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000;
        if (info != null) {
            synchronized (info) {
                while (!info.getPropertyNames().hasMoreElements() && System.currentTimeMillis() < end) {
                    info.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        }
        return info;
    }

    private static Map<String, String> txtRecords(ServiceInfo info) {
        Map<String, String> records = new HashMap<>();
        for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            records.put(name, info.getPropertyString(name));
        }
        return records;
    }
}
