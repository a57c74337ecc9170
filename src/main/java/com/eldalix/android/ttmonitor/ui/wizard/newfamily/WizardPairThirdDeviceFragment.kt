/*
 * A wizard page that shows its layout and turns its two buttons and the toolbar close icon into
 * WizardEvent posts on the default EventBus. Another listener on that bus acts on each event code.
 * When the page resumes inside WizardMainFragment, it also ends the pending new-family pairing. It
 * clears the shared pairing flag on MonitorAppEventObserver and calls the stored request's confirm
 * callback.
 */
package com.eldalix.android.ttmonitor.ui.wizard.newfamily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.events.MonitorAppEventObserver
import com.eldalix.android.ttmonitor.databinding.FragmentWizardPairThirdDeviceBinding
import com.eldalix.android.ttmonitor.otto.busevent.WizardEvent
import com.eldalix.android.ttmonitor.ui.wizard.WizardBaseFragment
import com.eldalix.android.ttmonitor.ui.wizard.WizardMainFragment
import org.greenrobot.eventbus.EventBus

class WizardPairThirdDeviceFragment : WizardBaseFragment(), View.OnClickListener {

    /**
     * CreateMethod.BIND binds to the view that onCreateView already inflated, so that method must
     * inflate the layout matching this binding class.
     */
    val binding by viewBinding<FragmentWizardPairThirdDeviceBinding>(CreateMethod.BIND)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wizard_pair_third_device, container, false)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, not just the first, and only under WizardMainFragment. Other
        // hosts leave the observer state untouched.
        if(parentFragment is WizardMainFragment) {
            MonitorAppEventObserver.pairingInProgress = false
            // notify the pending new-family pairing request
            MonitorAppEventObserver.pendingNewFamilyRequest?.onConfirm?.onDone()
        }
    }

    override fun getToolbar(): Toolbar {
        return binding.includeToolbar.wizardToolbar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnCreateFamilyContinue.setOnClickListener(this)
        binding.btnAlreadyHaveAccount.setOnClickListener(this)

        val mainLayout: ConstraintLayout = binding.root
        val image: ImageView = binding.imageview
        fitImageToLayout(mainLayout, image)
        val toolbar: Toolbar = binding.includeToolbar.wizardToolbar
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        // The close icon never navigates by itself; it only posts code 16 for the bus listener to
        // handle.
        toolbar.setNavigationOnClickListener {
            EventBus.getDefault().post(WizardEvent(16))
        }
    }

    override fun onClick(view: View) {
        // Views with other ids fall through the when and do nothing.
        when (view.id) {
            R.id.btnCreateFamilyContinue -> EventBus.getDefault().post(WizardEvent(15))
            R.id.btnAlreadyHaveAccount -> {
                EventBus.getDefault().post(WizardEvent(12))
            }
        }
    }
}
