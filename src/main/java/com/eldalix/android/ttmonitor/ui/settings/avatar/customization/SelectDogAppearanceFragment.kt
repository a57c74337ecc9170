package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentSelectDogAppearanceBinding
import com.eldalix.android.ttmonitor.extensions.animationFileName
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.settings.avatar.EditAvatarViewModel
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.DogAppearanceItem
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items.DogNotFoundItem
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogBreed
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar

/**
 * The dog's look: one breed to choose; a tap takes it into the edited avatar and returns to the
 * editor. A breed not listed leaves the look as it is.
 */
class SelectDogAppearanceFragment : BaseFragment(R.layout.fragment_select_dog_appearance) {

    val binding: FragmentSelectDogAppearanceBinding by viewBinding(FragmentSelectDogAppearanceBinding::class.java)

    val viewModel: EditAvatarViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.run {
            title = getString(R.string.avatar_breed)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { findNavController().popBackStack() }
        }
        val breeds = DogBreed.values()
        val width = resources.displayMetrics.widthPixels / 3
        val adapter = FastItemAdapter<AbstractItem<*>>()
        adapter.setNewList(breeds.map { DogAppearanceItem(it.animationFileName(requireContext()), width, false) } +
            DogNotFoundItem { findNavController().popBackStack() })
        adapter.onClickListener = { _, _, item, position ->
            if (item is DogAppearanceItem) {
                val avatar = viewModel.editorForAvatar!!.avatar as DogDbAvatar
                avatar.avatarAppearance = DogAvatarAppearance(breeds[position])
                avatar.updateSerialized()
                viewModel.hasChanges = true
                findNavController().popBackStack()
            }
            true
        }
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.recyclerView.adapter = adapter
    }
}
