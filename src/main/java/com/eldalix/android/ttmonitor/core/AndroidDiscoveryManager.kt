/*
 * Advertises this device as a DNS-SD service through Android's NsdManager, and browses for other
 * services through one Rx2Dnssd instance shared by all instances. Only one registration listener
 * is kept at a time. startServiceDiscovery unregisters it and clears the field, and a failed
 * registration also clears it, so a later broadcast can start. Browsing resolves each hit, turns
 * its TXT records into parameters, stores the service once in services and reports it to resolver;
 * a lost service is removed. Each new browse disposes the previous subscription, so only one runs
 * at a time.
 */
package com.eldalix.android.ttmonitor.core

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

import com.github.druk.rx2dnssd.Rx2Dnssd
import com.github.druk.rx2dnssd.Rx2DnssdBindable
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManager
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManagerService
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AndroidDiscoveryManager : DiscoveryManager() {


	/**
	 * Non-null from the registerService call until unregistration or failure; it blocks a second
	 * broadcast and is the handle passed to unregisterService.
	 */
	private var registrationListener: NsdManager.RegistrationListener? = null
	private var discoveryDisposable: Disposable? = null

	/**
	 * Shares the object lock with startServiceDiscovery and the failure callback, so the null
	 * check and the assignment cannot interleave with a clear.
	 */
	@Synchronized
	fun startBroadcastingImpl(service: DiscoveryManagerService) {
		CrashlyticsLogger.log("Start broadcasting ${service.name}, listener IS null = ${registrationListener == null}")
		if (registrationListener != null) {
			CrashlyticsLogger.logException(java.lang.IllegalStateException("We already broadcasting, cannot start another broadcasting"))
			return
		}

		val nsdManager = MyApp.getAppContext().getSystemService(Context.NSD_SERVICE) as NsdManager
		val nsdServiceInfo = NsdServiceInfo()
		nsdServiceInfo.port = 123
		nsdServiceInfo.serviceName = service.name
		nsdServiceInfo.serviceType = service.type
		// Each service parameter becomes a TXT attribute of the advertised record.
		service.parameters.entries.forEach({ entry -> nsdServiceInfo.setAttribute(entry.key, entry.value) })

		registrationListener = object : NsdManager.RegistrationListener {

			override fun onRegistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
				"onRegistrationFailed $serviceInfo"
				synchronized(this@AndroidDiscoveryManager) {
					// Identity check: a late failure from an older listener must not clear a newer
					// registration.
					if (registrationListener === this) {
						registrationListener = null
					}
				}
			}

			override fun onServiceRegistered(serviceInfo: NsdServiceInfo?) {
				"onServiceRegistered $serviceInfo"

			}

			override fun onServiceUnregistered(serviceInfo: NsdServiceInfo?) {
				"onServiceUnregistered $serviceInfo"
			}

			override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
				"onUnregistrationFailed $serviceInfo"
			}

		}
		nsdManager.registerService(nsdServiceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)
	}

	override fun onServiceFound(service: DiscoveryManagerService) = startBroadcastingImpl(service)

	/**
	 * Clears the current registration first, so startBroadcastingImpl passes its null check and
	 * registers again.
	 */
	override fun onServiceLost(service: DiscoveryManagerService) {
		startServiceDiscovery()
		startBroadcastingImpl(service)
	}

    @Synchronized
    override fun startServiceDiscovery() {
		CrashlyticsLogger.log("Stop broadcasting, listener NOT null = ${registrationListener != null}")
		// With no listener there is nothing to unregister, so repeated calls do nothing.
		if (registrationListener != null) {
			try {
				val nsdManager = MyApp.getAppContext().getSystemService(Context.NSD_SERVICE) as NsdManager
				nsdManager.unregisterService(registrationListener)
			} catch (e: Exception) {
				CrashlyticsLogger.logException(e)
			}
			// Cleared even when unregisterService threw, so a later broadcast is not blocked by a
			// stale listener.
			registrationListener = null
		}
	}

	override fun startAddressDiscovery() {
		// Disposes the current browse subscription, but only when the shared dnssd instance was
		// created.
		dnssd?.apply {
			discoveryDisposable?.dispose()
		}
	}

	override fun onAddressFound(address: String) = startDiscoveringImpl(address)

	/**
	 * Browses the "local." domain for the given type and resolves each hit, disposing any previous
	 * browse first.
	 */
	fun startDiscoveringImpl(serviceType: String) {
		val dnssd = AndroidDiscoveryManager.dnssd
		if (dnssd != null) { // null when Bonjour could not be initialised
			discoveryDisposable?.dispose()
			// Browse and resolve run on the io scheduler, and results arrive on the main thread,
			// where services is changed. After an error the stream ends, and nothing more arrives
			// until this method runs again.
			discoveryDisposable =
				dnssd.browse(serviceType, "local.")
					.compose(dnssd.resolve())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe({ service ->
						if (service.isLost) {
							// A lost service is rebuilt from domain, type and name only, without
							// parameters.
							val srv = DiscoveryManagerService(service.domain, service.regType, service.serviceName)
							removeService(srv)
						} else {
							// A resolved service with no TXT records is skipped: it is neither
							// stored nor reported.
							if (!service.txtRecords.isEmpty()) {
								val parameters = HashMap<String, String>()
								for ((key, value) in service.txtRecords) {
									if (value is String) {
										parameters[key] = value
									}
								}
								val srv = DiscoveryManagerService(service.domain, service.regType, service.serviceName, parameters)
								if (DiscoveryManager.logLevel.isVerbose()) {
									DiscoveryManager.logger.fine("Found service: $srv")
								}
								// A duplicate is not stored twice, but resolver still hears about
								// every resolution.
								if (!services.contains(srv)) {
									services.add(srv)
								}
								resolver?.onServiceFound(srv)
							}
						}
					}, { e -> CrashlyticsLogger.logException(Exception(e)) })
		}
	}

    companion object {

		/**
		 * Created once per process; it stays null if the constructor throws, and browsing then
		 * does nothing.
		 */
		var dnssd: Rx2Dnssd? = null
        init {
			try {
				dnssd = Rx2DnssdBindable(MyApp.getAppContext())
			} catch (t: Exception) {
				CrashlyticsLogger.logException(t)
			}
        }
    }

}
