package com.eldalix.android.ttmonitor.ui.settings.command

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.drag.ItemTouchCallback
import com.mikepenz.fastadapter.drag.SimpleDragCallback
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.utils.DragDropUtil
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.setNavigationClickListener
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseListFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.settings.command.items.CommandItem
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.comm.MonitorComm
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.pairing.PairingResponseCallback
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand
import com.eldalix.ttm.backend.monitors.database.model.DbCommand
import com.eldalix.ttm.backend.monitors.tasks.commands.CloudResultHandler
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandPlayer
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsDidChangeNotification
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsManager
import com.yahoo.squidb.sql.Order
import com.yahoo.squidb.sql.Query

/**
 * Lists the stored commands as rows, each with an overflow menu for editing or deleting. Rows can
 * be dragged to reorder them, and the new order is written back to the database. An add button, an
 * empty-state button and the toolbar's navigation icon all use ManageCommandsClickListener, each
 * with its own number.
 */
class ManageCommandsFragment : BaseListFragment() {

    /**
     * One manager is used here for reading commands, for the change listener registered in
     * onResume, and as the target given to PairingResponseCallback when a command is deleted.
     */
    val commandsManager = CommandsManager()
    /**
     * Set only when a delete is confirmed. dismissDialog closes and clears it, and onDestroy calls
     * dismissDialog so the dialog does not outlive the fragment.
     */
    var progressDialog: AlertDialog? = null
    /**
     * Holds the popup shown most recently, so that opening another menu or pausing the fragment
     * can dismiss it.
     */
    var popupMenu: MyDroppyMenuPopup? = null

    /**
     * Wraps each fetched command in a CommandItem that shares the one commandPlayer, so
     * commandPlayer must already be set by onCreate; reading a lateinit property before that
     * throws.
     */
    override fun getItems(): ArrayList<AbstractItem<*>> {
        val commands = commandsManager.query.fetchCommands()
        return commands.mapTo(ArrayList()) { command -> CommandItem(command, commandPlayer) }
    }

    override fun createInitialSetup(fastItemAdapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition {
        // The click hook binds only to the overflow button of CommandItem view holders. Other
        // holders return null and get no hook, which is why onClick can cast item to CommandItem.
        fastItemAdapter.addEventHook(object : ClickEventHook<AbstractItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CommandItem.ViewHolder) {
                    return viewHolder.overflowButton
                } else null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*>>,
                item: AbstractItem<*>
            ) {
                // Builds a popup menu anchored to the tapped overflow button; the menu item that
                // is picked decides between editing and deleting.
                val builder = MyDroppyMenuPopup.MyBuilder(requireActivity(), v)
                builder.inflateMenu(R.menu.manage_commands_context_menu)
                builder.onItemSelected = { menuId, _ ->
                    when (menuId) {
                        R.id.action_edit -> {
                            val command = (item as CommandItem).command
                            val action = ManageCommandsFragmentDirections
                                .actionManageCommandsFragmentToCommandEditFragment(command)
                            findNavController().navigate(action)
                        }
                        // Deletion happens only after the user confirms. A progress dialog is
                        // shown, then the cloud function deleteCommand is called with the
                        // command's server id. The result goes through CloudResultHandler to a
                        // PairingResponseCallback that holds the manager, the command and a
                        // DeleteCommandCallback for this fragment.
                        R.id.action_delete -> CommonDialog.showDialog(
                            requireActivity(),
                            title = getString(R.string.title_dialog_commands_delete),
                            message = getString(R.string.message_dialog_commands_delete),
                            okButtonTitle = getString(R.string.button_ok),
                            cancelButtonTitle = getString(R.string.button_cancel),
                            onConfirm = {
                                progressDialog = CommonDialog.createProgressDialog(
                                    requireActivity(),
                                    getString(R.string.message_dialog_commands_deleting)
                                )
                                progressDialog?.show()

                                val command = (item as CommandItem).command
                                val callback = DeleteCommandCallback(this@ManageCommandsFragment)
                                val commandId = command.get(BaseDbCommand.serverId, true)
                                val responseCallback = PairingResponseCallback(
                                    commandsManager,
                                    commandId,
                                    command,
                                    callback,
                                    1
                                )
                                val params = HashMap<String, Any>()
                                params["commandId"] = commandId
                                ParseCloud.callFunction(
                                    "deleteCommand",
                                    params,
                                    CloudResultHandler(1, responseCallback),
                                    true
                                )
                            },
                            headerIconResourceId = R.drawable.ic_dialog_delete_circled
                        )
                    }
                }
                // The popup is shifted 16 dp along x, converted to pixels for this screen's
                // density.
                builder.xOffset = AndroidUtils.dpToPx(16f)
                builder.yOffset = 0

                val popupMenu = builder.build()
                popupMenu.setDisplayMode(PSDisplayMode.NORMAL)
                popupMenu.showMenu()
                // The new menu is shown first, then the previously stored one is dismissed and
                // replaced, so at most one stored menu stays open.
                this@ManageCommandsFragment.popupMenu?.dismissMenu()
                this@ManageCommandsFragment.popupMenu = popupMenu
            }
        })

        // create the drag and drop helper
        val touchCallback: ItemTouchCallback = object : ItemTouchCallback {
            // Nothing happens when a drag starts or stops; the row has already been moved in the
            // adapter by itemTouchOnMove.
            override fun itemTouchStartDrag(viewHolder: RecyclerView.ViewHolder) {
            }

            override fun itemTouchStopDrag(viewHolder: RecyclerView.ViewHolder) {
            }

            // Runs once the drag ends. The adapter already holds the new order, so the item at
            // newPosition is the moved command, while the database still holds the old sequence
            // order.
            override fun itemTouchDropped(oldPosition: Int, newPosition: Int) {
                val commandItem = fastItemAdapter.getAdapterItem(newPosition) as CommandItem

                // Reorder commands
                commandsManager.query.apply {
                    database.beginTransaction()
                    // Counts every command, since the criterion is null. The count decides whether
                    // the drop landed on the last row.
                    val count = database.count(DbCommand::class.java, null)

                    // Finds the row that will sit just before the drop, as an offset into the old
                    // order. Example with A B C D: moving A from 0 to 2 gives offset 2 (C) and
                    // next offset 3 (D). Moving D from 3 to 1 gives offset 0 (A) and next offset 1
                    // (B).
                    val index = if (newPosition > oldPosition) newPosition else newPosition - 1
                    // There is no previous command when the drop is at the top.
                    val prevCommand = if (newPosition != 0) {
                        val query = Query(*BaseDbCommand.properties)
                        query.orderBy(Order.asc(BaseDbCommand.sequence))
                        query.limit(1, index)
                        database.queryModels(DbCommand::class.java, query)[0]
                    } else null
                    // There is no next command when the drop is at the last position.
                    val nextCommand = if (newPosition < (count - 1)) {
                        val query = Query(*BaseDbCommand.properties)
                        query.orderBy(Order.asc(BaseDbCommand.sequence))
                        query.limit(1, index + 1)
                        database.queryModels(DbCommand::class.java, query)[0]
                    } else null

                    commandItem.command.apply {
                        // The moved command takes the previous command's sequence plus one, or 0
                        // at the top. In the A-to-2 example, C has 2, so A gets 3.
                        val sequence = if (prevCommand == null) 0 else (prevCommand.get(
                            BaseDbCommand.sequence,
                            true
                        ) + 1)
                        set(BaseDbCommand.sequence, sequence)
                    }

                    // Shift the following commands when the moved one takes their sequence
                    if (nextCommand != null && nextCommand.get(
                            BaseDbCommand.sequence,
                            true
                        ) == commandItem.command.get(BaseDbCommand.sequence, true)
                    ) {
                        // The new sequence matches the next command's, so every row at or above it
                        // is raised by one. In the example D goes from 3 to 4. The moved row's
                        // stored value may be raised too, but the persist below overwrites it with
                        // the in-memory value.
                        val sequence = BaseDbCommand.sequence.getName()
                        val sql = StringBuilder()
                        sql.append("update ").append(BaseDbCommand.table.getName())
                            .append(" set ")
                            .append(sequence).append(" = ")
                            .append(sequence).append(" + 1")
                            .append(" where ").append(sequence).append(" >= ")
                            .append(commandItem.command.get(BaseDbCommand.sequence, true))
                        // The raw update runs under the database's non-exclusive lock, and the
                        // lock is released even if the statement throws.
                        database.acquireNonExclusiveLock()
                        try {
                            database.execSqlOrThrow(sql.toString())
                        } finally {
                            database.releaseNonExclusiveLock()
                        }
                    }

                    database.persist(commandItem.command)

                    // Afterwards all commands are renumbered 0, 1, 2 … in the order fetchCommands
                    // returns them. This removes the gaps and duplicates left by the shift, so
                    // sequences stay contiguous.
                    for ((offset, command) in fetchCommands().withIndex()) {
                        command.set(BaseDbCommand.sequence, offset)
                        database.persist(command)
                    }
                    database.setTransactionSuccessful()
                    database.endTransaction()
                }
                // The change notification is posted only after the transaction has ended.
                MonitorComm.eventBus.post(CommandsDidChangeNotification())
                commandsManager.query.fetchCommands()
            }

            // Moves the row in the adapter while the drag is still in progress and accepts every
            // move; the database is not touched until itemTouchDropped.
            override fun itemTouchOnMove(oldPosition: Int, newPosition: Int): Boolean {
                DragDropUtil.onMove(fastItemAdapter.itemAdapter, oldPosition, newPosition)
                return true
            }
        }

        //create our dragCallback which will be used to create the ItemTouchHelper
        val dragCallback = SimpleDragCallback(touchCallback)
        //create the touch helper and attach it to the RecyclerView
        val touchHelper = ItemTouchHelper(dragCallback)
        touchHelper.attachToRecyclerView(binding.recyclerView)

        // Returning true consumes taps on a row, so only the overflow hook reacts to clicks.
        fastItemAdapter.onClickListener = { _, _, _, _ -> true }

        return InitialSetupDefinition(
            emptyView = EmptyViewSetup(
                title = getString(R.string.title_no_commands_yet),
                subtitle = getString(R.string.message_commands_record_first),
                imgResource = R.drawable.ic_empty_command,
                emptyButton = Button(
                    getString(R.string.title_commands_record),
                    ManageCommandsClickListener(this, 0)
                )
            ),
            addNewButton = Button(
                title = "",
                ManageCommandsClickListener(this, 1)
            )
        )
    }

    override fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = getString(R.string.title_commands)
        toolbar.setNavigationClickListener(ManageCommandsClickListener(this, 2))
    }

    /**
     * Safe to call when no dialog is open, and clears the field so a dismissed dialog is not kept.
     */
    fun dismissDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Freemium accounts are sent to the premium screen for commands and go no further. Other
     * accounts open the edit screen with no command, meaning a new command, sliding in from the
     * bottom and sliding out again on back.
     */
    fun showAddNewCommand() {
        val isFreemium = CloudAccount.isFreemium()
        if (isFreemium) {
            PremiumFragmentNavigator.navigateToPremium(
                this,
                FreemiumBannerType.COMMANDS, null
            )
            return
        }
        val action = ManageCommandsFragmentDirections.actionManageCommandsFragmentToCommandEditFragment()
        findNavController().navigate(action, navOptions {
            anim {
                enter = R.anim.slide_in_bottom
                exit = R.anim.slide_no_move
                popEnter = R.anim.slide_no_move
                popExit = R.anim.slide_out_bottom
            }
        })
    }

    /**
     * Created in onCreate, stopped in onPause and released in onDestroy, so a single player serves
     * every row for the fragment's lifetime.
     */
    lateinit var commandPlayer: CommandPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commandPlayer = CommandPlayer()
    }

    override fun onDestroy() {
        dismissDialog()
        commandPlayer.release()
        super.onDestroy()
    }

    /**
     * The change listener is registered only while the fragment is resumed and is cleared in
     * onPause, so updates never reach a paused fragment.
     */
    override fun onResume() {
        super.onResume()
        val observer = CommandsChangedListener(this)
        commandsManager.setListener(observer)
    }

    /**
     * Clears the listener before stopping playback and closing any open menu, so nothing keeps
     * playing or stays open after the screen is left.
     */
    override fun onPause() {
        commandsManager.setListener(null)
        commandPlayer.stop()
        popupMenu?.dismissMenu()
        super.onPause()
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
