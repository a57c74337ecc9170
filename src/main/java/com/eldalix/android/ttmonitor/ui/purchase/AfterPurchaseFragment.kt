/*
 * Screen shown after a purchase, with two buttons: one sets up a family account and one explains
 * what a family account is. Each button looks for an existing fragment by tag in the parent
 * fragment manager, creates one only if none is found, and moves to it with transitToFragment.
 */
package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentPurchaseAfterBinding
import com.eldalix.android.ttmonitor.extensions.transitToFragment
import com.eldalix.android.ttmonitor.ui.wizard.WizardBaseFragment
import com.eldalix.android.ttmonitor.ui.wizard.WizardCreateFamilyAccountFragment

class AfterPurchaseFragment : WizardBaseFragment() {

  /**
   * No toolbar is supplied to WizardBaseFragment for this screen.
   */
  override fun getToolbar(): Toolbar? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_purchase_after, container, false)
  }

  private val binding by viewBinding<FragmentPurchaseAfterBinding>(CreateMethod.BIND)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.btnSetUpFamilyAccount.setOnClickListener {
      // A fragment found by tag keeps its own arguments; only a newly created one gets
      // isShownOutsideWizard set to true.
      val fragment = parentFragmentManager.findFragmentByTag("WizardCreateFamilyAccountFragment")
        ?: WizardCreateFamilyAccountFragment().apply {
          arguments = Bundle().apply { putBoolean("isShownOutsideWizard", true) }
        }
      this@AfterPurchaseFragment.transitToFragment(parentFragmentManager, fragment, true)
    }

    binding.btnWhatIsFamilyAccount.setOnClickListener {
      // The same reuse-or-create lookup is done by tag for the explanation screen.
      val fragment = parentFragmentManager.findFragmentByTag("FamilyAccountExplainFragment")
        ?: FamilyAccountExplainFragment()
      this@AfterPurchaseFragment.transitToFragment(parentFragmentManager, fragment, true)
    }

    this.setupLayout(binding.root, binding.imageView)
  }

  companion object
}
