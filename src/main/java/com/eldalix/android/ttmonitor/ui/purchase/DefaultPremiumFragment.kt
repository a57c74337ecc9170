package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R

/**
 * The premium offer of nav_graph_main (destination featureChecklistPremiumFragment, argument
 * premiumBanner): the yearly and the monthly (or weekly) plan, each bought with its button; the
 * toolbar's menu restores a purchase or redeems a promo code. Written from its callers.
 */
class DefaultPremiumFragment : BasePremiumFragment() {

    override val toolbarView: Toolbar get() = requireView().findViewById(R.id.toolbar)
    override val descriptionView: TextView get() = requireView().findViewById(R.id.tvDescription)
    override val monthlyButton: View get() = requireView().findViewById(R.id.btnMonthly)
    override val annualButton: View get() = requireView().findViewById(R.id.btnAnnual)
    override val saveView: TextView get() = requireView().findViewById(R.id.tvSave)
    override val subscribeButton: View get() = requireView().findViewById(R.id.btnSubscribe)
    override val priceView: TextView get() = requireView().findViewById(R.id.tvPrice)
    override val progressBar: ProgressBar get() = requireView().findViewById(R.id.progressBar)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_premium_default, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView.setNavigationIcon(R.drawable.ic_close_cross)
        toolbarView.menu.add(R.string.btn_more).setIcon(R.drawable.ic_more)
            .setShowAsActionFlags(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
        toolbarView.setOnMenuItemClickListener {
            showPopupMenu(view.findViewById(R.id.menuAnchor))
            true
        }
    }
}
