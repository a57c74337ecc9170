package callbacks

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback
import com.eldalix.ttm.backend.common.tasks.pairing.IGeneratePairingCodeCallback
import com.eldalix.ttm.backend.common.tasks.pairing.PairingParseCallback
import org.json.JSONObject

/**
 * The answer of "generatePairingCode" for the wizard's show-code screen: read as the pairing
 * callbacks read a generated code (kind 2), which caches it and hands it to [callback].
 */
class GeneratePairingCodeHandler(private val callback: IGeneratePairingCodeCallback) : IParseFunctionCallback {
    override fun done(result: JSONObject?, e: ParseException?) {
        PairingParseCallback(2, callback).done(result, e)
    }
}
