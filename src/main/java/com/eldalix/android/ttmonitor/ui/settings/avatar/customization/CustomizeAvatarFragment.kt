package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayoutMediator
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.databinding.FragmentCustomizeAvatarBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.settings.avatar.EditAvatarViewModel
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar

/**
 * The baby avatar's look, part by part (skin, face, clothes, accessories, one page each), over a
 * preview of the avatar. Each choice changes the edited avatar at once; the editor saves it.
 */
class CustomizeAvatarFragment : BaseFragment(R.layout.fragment_customize_avatar) {

    val binding: FragmentCustomizeAvatarBinding by viewBinding(FragmentCustomizeAvatarBinding::class.java)

    val viewModel: EditAvatarViewModel by activityViewModels()

    private var customizer: LottieViewAvatarCustomizer? = null

    private val avatar: BabyDbAvatar
        get() = viewModel.editorForAvatar!!.avatar as BabyDbAvatar

    /** The look as chosen so far. */
    val customizedAvatar: BabyAvatarAppearance
        get() = avatar.avatarAppearance

    /** How the parts' previews are drawn: 0 in the day's colours. */
    val mode: Int = 0

    /** Whether the screen shows its stop button: then no tab is locked for a free account (CallbackAdapter). */
    var stopButtonVisible = false

    /** Takes the look into the edited avatar and shows it. */
    fun updateAppearance(appearance: BabyAvatarAppearance) {
        val avatar = avatar
        avatar.avatarAppearance = appearance
        avatar.skinColor = appearance.skinColor
        avatar.updateSerialized()
        viewModel.isAppearanceCustomized = true
        viewModel.hasChanges = true
        customizer?.applyAppearance(appearance)
        viewModel.avatarChanged.value = Unit
    }

    fun updateCustomizedAvatar(appearance: BabyAvatarAppearance) = updateAppearance(appearance)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.run {
            title = getString(R.string.avatar_customize)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { findNavController().popBackStack() }
        }
        binding.lottieAvatar.setAnimation(getString(R.string.anim_file_avatar))
        customizer = LottieViewAvatarCustomizer.Builder().apply {
            appearance = customizedAvatar
            into(binding.lottieAvatar)
        }.build()
        binding.viewPager.adapter = CustomizationPageAdapter(this)
        val titles = resources.getStringArray(R.array.avatar_customization_pages)
        TabLayoutMediator(binding.tabs, binding.viewPager) { tab, position -> tab.text = titles[position] }.attach()
    }

    override fun onDestroyView() {
        customizer?.release()
        customizer = null
        super.onDestroyView()
    }
}
