package com.eldalix.android.ttmonitor.ui.settings.avatar

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseListFragment
import com.eldalix.android.ttmonitor.ui.settings.avatar.items.AvatarItem
import com.eldalix.ttm.backend.common.comm.MonitorComm
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsManager
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsManagerListener

/**
 * The account's profiles (avatars): a tap edits one, the add button makes a new one.
 */
class ManageAvatarsFragment : BaseListFragment() {

    private val avatarsManager = AvatarsManager<DbAvatar>()

    /** Held here: it also listens for changed avatars while the list is shown. */
    private val callbacks = AvatarEditCallbacks(this)

    override fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = getString(R.string.title_avatars)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        toolbar.setNavigationOnClickListener(NavigationClickListener(this, 2))
    }

    override fun createInitialSetup(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition {
        adapter.onClickListener = { _, _, item, _ ->
            val avatar = (item as AvatarItem).avatar
            findNavController().navigate(
                ManageAvatarsFragmentDirections.actionManageAvatarsFragmentToDogEditFragment(avatar, false)
            )
            true
        }
        return InitialSetupDefinition(
            emptyView = EmptyViewSetup(
                title = getString(R.string.title_no_avatars_yet),
                subtitle = getString(R.string.message_avatars_create_first),
                imgResource = R.drawable.ic_avatar_empty,
                emptyButton = Button(getString(R.string.avatar_create_new), NavigationClickListener(this, 0))
            ),
            addNewButton = Button("", NavigationClickListener(this, 1))
        )
    }

    override fun getItems(): ArrayList<AbstractItem<*>> =
        avatarsManager.getAvatars().filter { it.get(DbAvatar.deleted) != true }.mapTo(ArrayList()) { AvatarItem(it) }

    override fun onResume() {
        super.onResume()
        // Changes are told on the sender's thread; the list is rebuilt on the main thread.
        avatarsManager.listener = AvatarsManagerListener { view?.post(callbacks::onAvatarsUpdated) }
        MonitorComm.eventBus.register(avatarsManager)
    }

    override fun onPause() {
        MonitorComm.eventBus.unregister(avatarsManager)
        avatarsManager.listener = null
        super.onPause()
    }
}
