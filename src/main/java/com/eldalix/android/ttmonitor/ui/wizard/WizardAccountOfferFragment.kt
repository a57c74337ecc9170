/*
 * Shows the account offer step of the wizard and reports the user's choice as a WizardEvent on the
 * default EventBus. Skip logs a "registration_skipped" analytics event and posts code 19, and next
 * posts code 15. Whatever receives those events decides where the wizard goes. The screen has no
 * toolbar.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.events.MonitorAppEventObserver
import com.eldalix.android.ttmonitor.databinding.FragmentWizardAccountOfferBinding
import com.eldalix.android.ttmonitor.otto.busevent.WizardEvent
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import org.greenrobot.eventbus.EventBus

class WizardAccountOfferFragment : WizardBaseFragment() {

    /**
     * CreateMethod.BIND binds to the view returned by onCreateView, so that method must inflate
     * this layout.
     */
    private val binding by viewBinding(FragmentWizardAccountOfferBinding::class.java, CreateMethod.BIND)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_account_offer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared each time the view is created, before either button can be pressed.
        MonitorAppEventObserver.pairingInProgress = false
        binding.btnSkip.setOnClickListener {
            AnalyticsEventLogger.getInstance().logEvent("registration_skipped", null)
            EventBus.getDefault().post(WizardEvent(19))
        }
        binding.btnNext.setOnClickListener {
            EventBus.getDefault().post(WizardEvent(15))
        }
    }

    override fun getToolbar(): Toolbar? = null
}
