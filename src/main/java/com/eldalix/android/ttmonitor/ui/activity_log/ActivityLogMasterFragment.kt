/*
 * Shows finished sessions as a paged list grouped under month headers, fed by the activity-scoped
 * ActivityLogViewModel. Views, the adapter, the scroll listener and the reload button are set up
 * in onViewCreated, which also starts the first load when the view model has no sessions yet. The
 * observers attached in onActivityCreated then turn each finishedSessions value into header,
 * session and loading rows in the local items list, and hand that list to the adapter. The scroll
 * listener requests the next page near the end of the list. The observers and the scroll listener
 * share isLoading and hasMoreItems to keep more than one page request from being sent at once. On
 * tablets the list keeps exactly one selected row, while phones open a detail screen for the
 * tapped session.
 */
package com.eldalix.android.ttmonitor.ui.activity_log

import android.os.Bundle
import android.view.View
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.ScreenshotsActivity
import com.eldalix.android.ttmonitor.databinding.FragmentActivityLogMasterBinding
import com.eldalix.android.ttmonitor.extensions.navigate
import com.eldalix.android.ttmonitor.extensions.onBackPressed
import com.eldalix.android.ttmonitor.extensions.onClick
import com.eldalix.android.ttmonitor.manager.SettingsManager
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.activity_log.items.ActivityLogHeaderItem
import com.eldalix.android.ttmonitor.ui.activity_log.items.ActivityLogItem
import com.eldalix.android.ttmonitor.ui.activity_log.items.ActivityLogLoadingItem
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ActivityLogMasterFragment : BaseFragment(R.layout.fragment_activity_log_master) {

    private val binding: FragmentActivityLogMasterBinding by viewBinding()
    private val viewModel: ActivityLogViewModel by activityViewModels()

    /**
     * Holds the rows built so far, in display order, and is passed whole to the adapter after
     * every update. The scroll threshold and the search for the selected position both index into
     * this list rather than the adapter.
     */
    private val items: ArrayList<AbstractItem<*>> = arrayListOf()
    private val adapter: FastItemAdapter<AbstractItem<*>> = FastItemAdapter()

    private val settingsManager = SettingsManager()
    private val timeFormatter = TimeFormatter.create()

    /**
     * Set to true by the scroll listener after it requests a page, and cleared by either observer,
     * so scroll events in between do not fire duplicate requests.
     */
    private var isLoading = false
    /**
     * Taken from moreEntriesAvailable, and forced to false by mock data or CANNOT_LOAD_MORE, which
     * stops paging for good until a new value arrives.
     */
    private var hasMoreItems = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clearing all three values matters because onViewCreated reloads only when
        // finishedSessions is null, so the next visit starts from a fresh load instead of stale
        // data.
        onBackPressed {
            with(viewModel) {
                selectedSession.value = null
                finishedSessions.value = null
                loadingError.value = null
            }
            findNavController().popBackStack()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.finishedSessions.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.placeholder.loadingIndicator.visibility = View.GONE
                isLoading = false
                hasMoreItems = it.moreEntriesAvailable

                var sessionModels = it.items
                // A forced reset discards every row already built, so the loop below rebuilds the
                // list from the first session.
                if (it.forceReset) {
                    items.clear()
                    if (sessionModels.isNotEmpty()) {
                        val menu = binding.toolbar.toolbarWhite.menu
                        // Until the help has been shown, outside screenshot mode, the help item
                        // gets the icon with a dot, and its tint is removed so the icon keeps its
                        // own colours.
                        if (!settingsManager.preferences.getBoolean(
                                "activity_log_help_shown",
                                false
                            ) && !BuildConfig.isInScreenshotMode
                        ) {
                            menu.getItem(0).apply {
                                setIcon(R.drawable.ic_settings_help_with_dot)
                                MenuItemCompat.setIconTintList(this, null)
                            }
                        }
                    }
                }
                if (sessionModels.isNotEmpty()) {
                    val menu = binding.toolbar.toolbarWhite.menu
                    menu.getItem(0).isVisible = true
                    binding.recyclerView.visibility = View.VISIBLE

                    // With no rows yet, the reference date is set 31 days ahead, which always
                    // falls in a later calendar month than today, so the first session always gets
                    // a header. An example is today plus 31 days moving from Jan 31 to Mar 3.
                    var lastDate = if (items.isEmpty()) {
                        Date().apply { time += 31 * 24 * 60 * 60 * 1000L }
                    } else {
                        // The loading footer must be dropped first, because the cast below expects
                        // the last remaining row to be a session.
                        if (items.last() is ActivityLogLoadingItem) {
                            items.remove(items.last())
                        }
                        // The incoming list is cumulative. If the last shown session sits at index
                        // 19 of 40, only indices 20 to 39 are added. If it is not found, indexOf
                        // gives -1 and the whole list is appended.
                        val lastSessionInItems =
                            (items.last() as ActivityLogItem).activityLogSessionModel
                        // Only sessions after the last one already shown are appended
                        sessionModels = sessionModels
                            .subList(sessionModels.indexOf(lastSessionInItems) + 1, sessionModels.size)

                        // Continuing from the last shown session's date means a page that starts
                        // in the same month adds no duplicate header.
                        lastSessionInItems.startDate
                    }

                    // Computed once per update and passed to each session row.
                    val multipleAvatars = AvatarsDao().avatars.size > 1
                    for (session in sessionModels) {
                        // The first mock session ends the page: it and every session after it are
                        // skipped, and no loading footer is added.
                        if (session.isMockData) {
                            hasMoreItems = false
                            break
                        }
                        // A header goes in whenever a session's month differs from the month of
                        // the last header or shown session. The current month is titled with the
                        // localized "this month". Other months use the standalone month name,
                        // adding the year only when it differs from the current year.
                        if (!timeFormatter.isSameMonth(lastDate, session.startDate)) {
                            val displayedStartDate = session.startDate.time
                            val simpleDateFormat = DateFormat.getDateInstance(
                                DateFormat.MEDIUM,
                                Locale.getDefault()
                            ) as SimpleDateFormat
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = System.currentTimeMillis()
                            val sessionCalendar = Calendar.getInstance()
                            sessionCalendar.timeInMillis = displayedStartDate
                            val title = if (timeFormatter.isSameMonth(calendar.time, sessionCalendar.time)) {
                                timeFormatter.localization.thisMonth()
                            } else {
                                if (calendar[Calendar.YEAR] != sessionCalendar[Calendar.YEAR]) {
                                    simpleDateFormat.applyPattern("LLLL yyyy")
                                } else {
                                    simpleDateFormat.applyPattern("LLLL")
                                }
                                val monthString = simpleDateFormat.format(sessionCalendar.time)
                                // Only the first character is upper-cased, in the default locale,
                                // because some locales return standalone month names in lower
                                // case.
                                val capitalizedMonth = monthString.substring(0, 1)
                                    .uppercase(Locale.getDefault()) + monthString.substring(1)
                                capitalizedMonth
                            }
                            items.add(
                                ActivityLogHeaderItem(
                                    title
                                )
                            )
                            // Updating only here is enough, because sessions in between share this
                            // month.
                            lastDate = session.startDate
                        }
                        items.add(
                            ActivityLogItem(
                                session,
                                multipleAvatars
                            )
                        )
                    }
                    // The footer row marks that more pages exist, and it is removed again when the
                    // next page arrives.
                    if (hasMoreItems) {
                        items.add(ActivityLogLoadingItem())
                    }

                    adapter.setNewList(items, false)

                    // On tablets a row is chosen when nothing is selected. The choice is the view
                    // model's selected session if found, and otherwise position 1, the first
                    // session under the opening header. This call only marks the row and does not
                    // publish selectedSession.
                    if (AndroidUtils.isTablet()) {
                        binding.horizontalDivider?.visibility = View.VISIBLE
                        val selectExtension = adapter.getSelectExtension()
                        if (selectExtension.selectedItems.isEmpty()) {
                            var position = 1
                            if (viewModel.selectedSession.value != null) {
                                for (index in 1 until items.size) {
                                    if ((items[index] as? ActivityLogItem)?.activityLogSessionModel == viewModel.selectedSession.value) {
                                        position = index
                                        break
                                    }
                                }
                            }
                            selectExtension.select(position)
                        }
                    }
                } else {
                    // The empty state reuses the reload button as a "how it works" button. Its
                    // click handler tells the two roles apart by the current loadingError.
                    binding.recyclerView.visibility = View.INVISIBLE
                    binding.placeholder.apply {
                        content.visibility = View.VISIBLE
                        title.text = getString(R.string.activity_log_placeholder_title)
                        message.text = getString(R.string.activity_log_placeholder_message)
                        buttonReload.text = getString(R.string.button_how_it_works)
                    }
                    binding.toolbar.toolbarWhite.menu.getItem(0).isVisible = false

                    if (AndroidUtils.isTablet()) {
                        binding.horizontalDivider?.visibility = View.INVISIBLE
                    }
                }
            }
        }

        viewModel.loadingError.observe(viewLifecycleOwner) {
            // Errors that arrive after the view is gone are ignored, since every branch touches
            // the binding.
            it?.takeIf { hasView() }?.let { error ->
                binding.apply {
                    placeholder.loadingIndicator.visibility = View.GONE
                    when (error) {
                        ActivityLogViewModel.ActivityLogLoadError.LOAD_FAILED -> {
                            placeholder.apply {
                                content.visibility = View.VISIBLE
                                title.text = getString(R.string.activity_log_load_failed_title)
                                message.text = getString(R.string.activity_log_load_failed_message)
                                buttonReload.text = getString(R.string.button_retry)
                                buttonReload.visibility = View.VISIBLE
                            }
                        }
                        // Marks paging as finished, so the scroll listener stops asking for more
                        // pages.
                        ActivityLogViewModel.ActivityLogLoadError.CANNOT_LOAD_MORE -> {
                            isLoading = false
                            hasMoreItems = false
                        }
                        // Only the flag is reset, so a later scroll event may ask again.
                        ActivityLogViewModel.ActivityLogLoadError.ALREADY_LOADING -> {
                            isLoading = false
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.apply {
            title = getString(R.string.activity_log)
            setNavigationIcon(R.drawable.ic_close_cross)

            // Applies the same reset as the back handler, but leaves by navigating up instead of
            // popping the back stack.
            setNavigationOnClickListener {
                with(viewModel) {
                    selectedSession.value = null
                    finishedSessions.value = null
                    loadingError.value = null
                }
                findNavController().navigateUp()
            }
            setOnMenuItemClickListener(
                ToolbarMenuListener(
                    this@ActivityLogMasterFragment,
                    this
                )
            )

            // The menu stays hidden until the first non-empty page makes the help item visible.
            inflateMenu(R.menu.menu_with_help)
            menu.getItem(0).isVisible = false
        }

        adapter.onClickListener =
            { _: View?, _: IAdapter<AbstractItem<*>>, item: AbstractItem<*>, position: Int ->
                if (item is ActivityLogItem) {
                    // Phones open the detail as a separate screen. Larger screens only move the
                    // selection, and both paths publish the session through selectedSession.
                    if (AndroidUtils.isPhone(requireContext())) {
                        // Screenshot mode assumes the host activity is a ScreenshotsActivity and
                        // shows the detail through it instead of the navigation graph.
                        if (BuildConfig.isInScreenshotMode) {
                            (activity as ScreenshotsActivity).show(ActivityLogDetailFragment())
                        } else {
                            navigate(
                                ActivityLogMasterFragmentDirections.actionActivityLogMasterFragmentToActivityLogDetailFragment(),
                                null
                            )
                        }
                    } else {
                        adapter.getSelectExtension().select(position)
                    }
                    viewModel.selectedSession.value = item.activityLogSessionModel
                }
                true
            }

        // Allows a single selection made only by tap, which the tablet master-detail layout relies
        // on.
        adapter.getSelectExtension().apply {
            isSelectable = true
            multiSelect = false
            selectOnLongClick = false
        }

        with(binding.recyclerView) {
            adapter = this@ActivityLogMasterFragment.adapter
            layoutManager = LinearLayoutManager(activity)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Paging begins once the last visible position is within four of the end. With
                    // 30 rows, reaching position 26 triggers it. The view model's list state then
                    // either loads from nextSkip, or reports ALREADY_LOADING or CANNOT_LOAD_MORE
                    // through loadingError.
                    if (hasMoreItems && !isLoading && hasView()) {
                        val lastVisible =
                            (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        if (lastVisible >= items.size - 4) {
                            if (!BuildConfig.isInScreenshotMode) {
                                val functionality = viewModel.listFunctionality!!
                                if (functionality.loadedCount < functionality.totalCount && !functionality.isLoading) {
                                    functionality.loadEntries(functionality.nextSkip)
                                } else if (functionality.isLoading) {
                                    viewModel.loadingError.value =
                                        ActivityLogViewModel.ActivityLogLoadError.ALREADY_LOADING
                                } else {
                                    viewModel.loadingError.value =
                                        ActivityLogViewModel.ActivityLogLoadError.CANNOT_LOAD_MORE
                                }
                            }
                            isLoading = true
                        }
                    }
                }
            })
        }

        // After LOAD_FAILED the button retries, swapping the message for the spinner. In the empty
        // state it navigates to the screen explaining deleted noises instead.
        binding.placeholder.buttonReload.onClick {
            if (viewModel.loadingError.value == ActivityLogViewModel.ActivityLogLoadError.LOAD_FAILED) {
                binding.placeholder.apply {
                    loadingIndicator.visibility = View.VISIBLE
                    content.visibility = View.GONE
                    buttonReload.visibility = View.GONE
                }
                viewModel.loadEntries()
            } else {
                navigate(
                    ActivityLogMasterFragmentDirections.actionActivityLogMasterFragmentToNoisesWereDeletedFragment(),
                    null
                )
            }
        }

        // If sessions are already cached in the activity-scoped view model, no request is made,
        // because the finishedSessions observer receives the current value when it becomes active.
        if (viewModel.finishedSessions.value == null) {
            binding.placeholder.loadingIndicator.visibility = View.VISIBLE

            viewModel.loadEntries()
        }

        // The width check is posted so it runs after layout. A divider measured under 2 pixels is
        // widened to 2, or to 5 in screenshot mode.
        binding.horizontalDivider?.let {
            it.post {
                if (it.width < 2) {
                    if (BuildConfig.isInScreenshotMode) {
                        it.layoutParams.width = 5
                    } else {
                        it.layoutParams.width = 2
                    }
                    it.requestLayout()
                }
            }
        }
    }

    /**
     * Only phones are locked to portrait, so tablets can rotate with the list and detail side by
     * side.
     */
    override fun isPortraitOnly(): Boolean {
        return !AndroidUtils.isTablet()
    }
}
