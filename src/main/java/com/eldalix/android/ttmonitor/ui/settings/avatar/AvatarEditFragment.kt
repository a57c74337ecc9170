/*
 * Drives the screen that creates or edits one avatar, keeping the draft in an activity-scoped
 * EditAvatarViewModel. Its editor, sex, birthday, preview mode and picked image therefore outlive
 * the view and are shared across fragments of the same activity. onCreate starts the editor from
 * the navigation argument only when none exists yet. onViewCreated fills the fields and wires the
 * listeners, and onStart and most later events call updateUi to redraw the preview from the
 * editor's avatar. A profile image comes from a chain of steps: the image chooser, then a storage
 * permission request if one is needed, then the crop activity, whose output becomes
 * viewModel.imageUri. Saving goes through SaveAvatarAction and deleting through a cloud function
 * answered in AvatarDeleteCallback, and both end in leaveFragment.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.airbnb.lottie.LottieCompositionFactory
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.databinding.AvatarEditFragmentBinding
import com.eldalix.android.ttmonitor.extensions.ErrorResultHandler
import com.eldalix.android.ttmonitor.extensions.animationFileName
import com.eldalix.android.ttmonitor.extensions.hideKeyboard
import com.eldalix.android.ttmonitor.extensions.onClick
import com.eldalix.android.ttmonitor.extensions.safeNavigate
import com.eldalix.android.ttmonitor.extensions.setNavigationClickListener
import com.eldalix.android.ttmonitor.extensions.setOnBackPressedAction
import com.eldalix.android.ttmonitor.extensions.toDisplayText
import com.eldalix.android.ttmonitor.manager.PermissionManager
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidAppFocusImpl
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.settings.SexPickerDialogFragment
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizationPreviewsCache
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarPreviewMode
import com.eldalix.ttm.backend.monitors.tasks.avatars.CloudCallbackAdapter
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar
import com.eldalix.ttm.backend.monitors.types.Sex
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.util.Calendar
import kotlin.time.Duration.Companion.minutes

/**
 * Implements SexPickerDialogFragment.Listener, so the sex picker opened from etSex hands its
 * choice back through onSexSelected.
 */
class AvatarEditFragment : BaseFragment(R.layout.avatar_edit_fragment),
    SexPickerDialogFragment.Listener {

    companion object {
        /**
         * Request code for READ_EXTERNAL_STORAGE, asked only when a picked image needs it;
         * onRequestPermissionsResult matches on it.
         */
        private const val RESULT_CODE_STORAGE_ACCESS_PERMISSION_CROP_IMAGE = 201
        private const val RESULT_CODE_REQUEST_PICK_IMAGE = 200
        /**
         * Never passed to a call here; it is matched in onActivityResult as the code under which
         * CropImage's builder start() reports the crop.
         */
        private const val RESULT_CODE_REQUEST_CROP_IMAGE = 203
        /**
         * Edge length in pixels of the cropped image. The crop frame is fixed at 1:1 and
         * RESIZE_EXACT scales the output to 720 x 720.
         */
        private const val IMAGE_CROP_PROFILE_SIZE_EXACT = 720
    }

    val binding: AvatarEditFragmentBinding by viewBinding(AvatarEditFragmentBinding::class.java)

    val navArgs: AvatarEditFragmentArgs by navArgs()

    /**
     * Activity-scoped, so the draft survives view recreation and visits to other fragments of the
     * same activity; leaveFragment nulls its editor so the next open starts over.
     */
    val viewModel: EditAvatarViewModel by activityViewModels()

    val timeFormatter: TimeFormatter = TimeFormatter.create()

    /**
     * Built only for a BabyDbAvatar in onViewCreated and null otherwise, which is why each use
     * goes through ?.; it is released in onDestroyView.
     */
    var avatarCustomizer: LottieViewAvatarCustomizer? = null

    /**
     * The viewModel.imageUri that was current before a picked image overwrote it while the storage
     * permission is pending, so that a denial can put it back.
     */
    private var imageUriBeforePermissionRequest: Uri? = null

    /**
     * The setText fires etSex's TextWatcher, which may replace a baby's default appearance and
     * marks the draft changed.
     */
    override fun onSexSelected(male: Boolean) {
        viewModel.sex = if (male) Sex.MALE else Sex.FEMALE
        binding.etSex.setText(viewModel.sex.toDisplayText())
    }

    /**
     * Portrait is locked only on phones, and only when hosted by MainActivity.
     */
    override fun isPortraitOnly(): Boolean {
        return !AndroidUtils.isTablet() && activity is MainActivity
    }

    /**
     * The back press lands here. With unsaved changes, leaveFragment runs only if the user
     * confirms the discard dialog.
     */
    fun leaveFragmentIfPossible() {
        if (viewModel.hasChanges) {
            CommonDialog.PredefinedDialogs.showDiscardChangesDialog(requireActivity()) {
                leaveFragment()
            }
        } else {
            leaveFragment()
        }
    }

    /**
     * Clears shared state that outlives this fragment: the cached customization previews (only in
     * the isBibino build) and the view model's editor. A null editor makes onCreate call
     * initEditor again on the next open.
     */
    fun leaveFragment() {
        if (BuildConfig.isBibino) {
            CustomizationPreviewsCache.accessoryPreview = null
            CustomizationPreviewsCache.cheekPreview = null
            CustomizationPreviewsCache.clothesPreview = null
            CustomizationPreviewsCache.eyesPreview = null
            CustomizationPreviewsCache.hairPreview = null
            CustomizationPreviewsCache.nosePreview = null
        }

        viewModel.editorForAvatar = null
        findNavController().popBackStack()
    }

    /** The save of the entered values (menu's save). */
    fun avatarSaveAction(): () -> Unit = SaveAvatarAction(this)

    /**
     * Sets the flag that leaveFragmentIfPossible checks. It is skipped while the fragment is
     * detached, because listeners can still fire then.
     */
    fun markChanged() {
        if (isAdded) {
            viewModel.hasChanges = true
        }
    }

    /**
     * Redraws the preview from the avatar plus the view model's state after a mode switch, a crop,
     * a sex-driven appearance reset or onStart. ILLUSTRATION shows the illustration container.
     * PROFILE_IMAGE shows the image when a cropped imageUri or a stored URL exists; with neither
     * it shows the placeholder and hides the edit icon.
     */
    fun updateUi(avatar: DbAvatar) {
        when (viewModel.previewMode) {
            AvatarPreviewMode.ILLUSTRATION -> {
                binding.switchBar.selectFirst()
                binding.ivEdit.visibility = View.VISIBLE
                binding.includeAvatarPreview.illustrationContainer.visibility = View.VISIBLE
                binding.includeAvatarPreview.imageContainer.visibility = View.INVISIBLE
                binding.includeAvatarPreview.imagePlaceholder.visibility = View.INVISIBLE
            }
            AvatarPreviewMode.PROFILE_IMAGE -> {
                binding.switchBar.selectSecond()
                binding.includeAvatarPreview.illustrationContainer.visibility = View.INVISIBLE
                if (viewModel.imageUri == null) {
                    val fileUrl = avatar.getImageUrl()
                    if (fileUrl.isNullOrEmpty()) {
                        binding.includeAvatarPreview.imagePlaceholder.visibility = View.VISIBLE
                        binding.includeAvatarPreview.imageContainer.visibility = View.INVISIBLE
                        binding.ivEdit.visibility = View.INVISIBLE
                    } else {
                        binding.includeAvatarPreview.imagePlaceholder.visibility = View.INVISIBLE
                        binding.includeAvatarPreview.imageContainer.visibility = View.VISIBLE
                        binding.ivEdit.visibility = View.VISIBLE
                    }
                } else {
                    binding.includeAvatarPreview.imagePlaceholder.visibility = View.INVISIBLE
                    binding.includeAvatarPreview.imageContainer.visibility = View.VISIBLE
                    binding.ivEdit.visibility = View.VISIBLE
                }
            }
        }

        // Both image views are filled whatever the preview mode is, and a freshly cropped imageUri
        // takes precedence over the avatar's stored image.
        if (viewModel.imageUri == null) {
            val fileUrl = avatar.getImageUrl()
            if (fileUrl.isNullOrBlank()) {
                binding.avatarImageView.setImageDrawable(ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_avatar_empty
                ))
            } else {
                binding.avatarImageView.setAvatar(avatar)
                binding.includeAvatarPreview.imageView.setAvatar(avatar)
            }
        } else {
            binding.avatarImageView.setImageURI(viewModel.imageUri!!)
            binding.includeAvatarPreview.imageView.setImageURI(viewModel.imageUri!!)
        }

        // Pushes the avatar's current appearance into the lottie customizer; nothing happens when
        // no customizer was built.
        if (avatar is BabyDbAvatar) {
            avatarCustomizer?.let { nonNullCustomizer ->
                nonNullCustomizer.appearance = avatar.avatarAppearance
                nonNullCustomizer.applyAppearance()
            }
        }

        // Dogs have no customizer and instead get one animation file chosen by breed.
        if (avatar is DogDbAvatar) {
            binding.includeAvatarPreview.lottieAvatar.setAnimation(
                avatar.avatarAppearance.dogBreed.animationFileName(requireContext())
            )
        }
    }

    /**
     * Focus loss is ignored for one minute while the crop activity covers the app. For example,
     * now = 1,000,000 ms gives a deadline of 1,060,000 ms, and onActivityResult resets it to 0.
     */
    fun startCrop(uri: Uri) {
        val stopTimeout: Long =
            1.minutes.inWholeMilliseconds + System.currentTimeMillis()
        AndroidAppFocusImpl.ignoreFocusLossUntil = stopTimeout

        // Crops to an oval on a fixed 1:1 frame with flipping and rotation turned off; the result
        // comes back in onActivityResult.
        CropImage.activity(uri)
            .setCropShape(CropImageView.CropShape.OVAL)
            .setAllowFlipping(false)
            .setAllowRotation(false)
            .setAspectRatio(1, 1)
            .setFixAspectRatio(true)
            .setRequestedSize(
                IMAGE_CROP_PROFILE_SIZE_EXACT,
                IMAGE_CROP_PROFILE_SIZE_EXACT,
                CropImageView.RequestSizeOptions.RESIZE_EXACT
            )
            .start(requireActivity(), this)
    }

    /**
     * Unlike startCrop, this opens the focus-loss window only while the parent station is running.
     */
    fun startPickImageActivity() {
        if (Stations.ParentStation.isRunning()) {
            val stopTimeout: Long =
                1.minutes.inWholeMilliseconds + System.currentTimeMillis()
            AndroidAppFocusImpl.ignoreFocusLossUntil = stopTimeout
        }

        // Both permission outcomes launch the same chooser under request code 200, so the picker
        // opens whether or not storage access was granted.
        PermissionManager.requestStoragePermission(
            this,
            {
                startActivityForResult(
                        CropImage.getPickImageChooserIntent(requireActivity()), RESULT_CODE_REQUEST_PICK_IMAGE, null)
            },
            { _ ->
                startActivityForResult(
                        CropImage.getPickImageChooserIntent(requireActivity()), RESULT_CODE_REQUEST_PICK_IMAGE, null)
            },
            false
        )
    }

    /**
     * The first menu item is enabled only while the name is not blank; every name change runs this
     * check again.
     */
    fun updateMenuState() {
        val menuItem = binding.toolbar.toolbarWhite.menu.getItem(0)
        menuItem.isEnabled = !binding.etName.text.isNullOrBlank()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning activity closes the focus-loss window that startCrop or
        // startPickImageActivity opened.
        AndroidAppFocusImpl.ignoreFocusLossUntil = 0L

        when (requestCode) {
            RESULT_CODE_REQUEST_PICK_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val imageUri = CropImage.getPickImageResultUri(requireContext(), data)
                    // If reading the picked URI needs a permission, the URI is parked in
                    // viewModel.imageUri (the old value is kept aside) and the crop waits for
                    // onRequestPermissionsResult.
                    if (CropImage.isReadExternalStoragePermissionsRequired(requireContext(), imageUri)) {
                        imageUriBeforePermissionRequest = viewModel.imageUri
                        viewModel.imageUri = imageUri
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            RESULT_CODE_STORAGE_ACCESS_PERMISSION_CROP_IMAGE
                        )
                    } else {
                        startCrop(imageUri)
                    }
                }
            }

            RESULT_CODE_REQUEST_CROP_IMAGE -> {
                val result: CropImage.ActivityResult? =
                    data?.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT)

                // RESULT_OK stores the cropped file's URI, redraws and marks the draft changed.
                // The crop error code only prints the stack trace and leaves imageUri unchanged,
                // and a cancel matches neither branch.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        viewModel.imageUri = result!!.uri

                        viewModel.editorForAvatar!!.let { pendingEditor ->
                            updateUi(pendingEditor.avatar)
                            viewModel.hasChanges = true
                        }
                    }

                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                        val error = result!!.error
                        error.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initEditor runs only when the shared view model has no editor, so a recreated fragment
        // or a return from another screen keeps the draft. A missing argument, or one that is not
        // a DbAvatar, passes null.
        if (viewModel.editorForAvatar == null) {
            viewModel.initEditor(navArgs.avatar as? DbAvatar)
        }

        if (BuildConfig.isBibino) {
            // Preloads the customization animations
            val context = MyApp.appContext()

            LottieCompositionFactory.fromAsset(
                context,
                context.getString(R.string.anim_file_clothing_accessories)
            ).addListener { }
            LottieCompositionFactory.fromAsset(
                context,
                context.getString(R.string.anim_file_clothing_clothes)
            ).addListener { }
            LottieCompositionFactory.fromAsset(
                context,
                context.getString(R.string.anim_file_face_feature_cheek)
            ).addListener { }
            LottieCompositionFactory.fromAsset(
                context,
                context.getString(R.string.anim_file_face_feature_eyes)
            ).addListener { }
            LottieCompositionFactory.fromAsset(
                context,
                context.getString(R.string.anim_file_face_feature_eyes_awake)
            ).addListener { }
            LottieCompositionFactory.fromAsset(
                context,
                context.getString(R.string.anim_file_face_feature_hair)
            ).addListener { }
            LottieCompositionFactory.fromAsset(
                context,
                context.getString(R.string.anim_file_face_feature_nose)
            ).addListener { }
        }

        // Routes the back press through the discard check instead of popping directly.
        setOnBackPressedAction {
            leaveFragmentIfPossible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The customizer was handed this view's lottie view, so it is released together with the
        // view.
        avatarCustomizer?.release()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // Nothing happens if no uri was stored. An empty grantResults means the request was
            // interrupted. On denial the crop is skipped and imageUri gets back its earlier value.
            RESULT_CODE_STORAGE_ACCESS_PERMISSION_CROP_IMAGE -> if (viewModel.imageUri != null) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCrop(viewModel.imageUri!!)
                } else {
                    viewModel.imageUri = imageUriBeforePermissionRequest
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Redraws on every start, which picks up changes made to the avatar while another screen
        // was on top.
        viewModel.editorForAvatar!!.let { pendingEditor ->
            updateUi(pendingEditor.avatar)
        }
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    /**
     * Configures the toolbar, fields and listeners from the editor created in onCreate. The
     * TextWatchers are attached only after the fields are first filled, so the initial setText
     * calls do not mark the draft changed.
     */
    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = binding.toolbar.toolbarWhite
        toolbar.setNavigationClickListener(NavigationClickListener(this, 3))

        val menuCallbacks = AvatarEditCallbacks(this)
        toolbar.inflateMenu(R.menu.menu_create_or_edit)
        toolbar.setOnMenuItemClickListener(menuCallbacks)

        // Screenshot mode always shows the create screen without a delete button and re-inits the
        // editor with null.
        if (BuildConfig.isInScreenshotMode) {
            toolbar.setTitle(getString(R.string.avatar_create_new))
            toolbar.setNavigationIcon(R.drawable.ic_close_cross)
            binding.btnDelete.visibility = View.GONE
            viewModel.initEditor(null)
        } else {
            if (navArgs.avatar == null) {
                toolbar.setTitle(getString(R.string.avatar_create_new))
                toolbar.setNavigationIcon(R.drawable.ic_close_cross)
            } else {
                toolbar.setTitle(getString(R.string.avatar_edit_title))
            }
            // Delete is shown only when editing an existing avatar and only while the parent
            // station is not active.
            binding.btnDelete.visibility = if (navArgs.avatar == null) View.GONE else if (Stations.ParentStation.isActive()) View.GONE else View.VISIBLE
        }

        // An avatar that is neither a dog nor a baby leaves etBreed with its layout visibility.
        if (viewModel.editorForAvatar!!.avatar is DogDbAvatar) {
            binding.etBreed.visibility = View.VISIBLE
        } else if (viewModel.editorForAvatar!!.avatar is BabyDbAvatar) {
            binding.etBreed.visibility = View.GONE
        }

        viewModel.editorForAvatar!!.let { pendingEditor ->
            val avatar = pendingEditor.avatar
            // A baby gets a customizer bound to the preview's lottie view and a dog gets its breed
            // animation; any other type is only logged.
            when (avatar) {
                is BabyDbAvatar -> {
                    val builder = LottieViewAvatarCustomizer.Builder()
                    builder.appearance = avatar.avatarAppearance
                    builder.setLottieView(binding.includeAvatarPreview.lottieAvatar)
                    avatarCustomizer = builder.build()
                }
                is DogDbAvatar -> {
                    binding.includeAvatarPreview.lottieAvatar.setAnimation(
                        avatar.avatarAppearance.dogBreed.animationFileName(requireContext())
                    )
                }
                else -> {
                    CrashlyticsLogger.logException(IllegalStateException("Unknown avatar format"))
                }
            }

            // Sex, birthday and preview mode are seeded from the avatar only while nothing is
            // unsaved, so a recreated view keeps the user's pending picks. The birthday is stored
            // as epoch milliseconds.
            if (!viewModel.hasChanges) {
                viewModel.sex = avatar.getSex()

                val birthday = avatar.getBirthday()
                if (birthday != null) {
                    viewModel.birthday = Calendar.getInstance().apply {
                        timeInMillis = birthday.toLong()
                    }
                }

                viewModel.previewMode = avatar.avatarPreviewMode
            }


            binding.etName.setText(avatar.getName())
            binding.etSex.setText(viewModel.sex.toDisplayText())

            // The isBibino build hides the breed field entirely.
            if (BuildConfig.isBibino) {
                binding.textInputLayoutBreed.visibility = View.GONE
            }

            val millis = avatar.getBirthday()?.toLong()
            if (millis != null) {
                binding.etBirthday.setText(timeFormatter.formatDate(millis))
            }

            updateUi(avatar)
            if (avatar is DogDbAvatar) {
                binding.etBreed.setText(avatar.breed)
            }
        }

        updateMenuState()

        // On confirmation this shows a progress dialog and calls the deleteAvatar cloud function
        // with the avatar id. The reply passes through CloudCallbackAdapter and ErrorResultHandler
        // to AvatarDeleteCallback, which closes the dialog and then either leaves or shows an
        // error.
        val deleteAvatarClick = {
            CommonDialog.showConfirmDialog(
                activityContext = requireActivity(),
                titleText = getString(R.string.avatar_delete_dialog_title),
                text = getString(R.string.avatar_delete_dialog_text),
                positiveActionName = getString(R.string.button_ok),
                negativeActionName = getString(R.string.button_cancel),
                onPositiveAction = {
                    val deletingDialog = CommonDialog.createProgressDialog(
                        requireActivity(),
                        getString(R.string.avatar_deleting_in_progress)
                    )
                    deletingDialog.show()

                    val editor = viewModel.editorForAvatar!!
                    val deleteCallback = AvatarDeleteCallback(deletingDialog, this)
                    val avatarId = editor.avatar.getAvatarId()
                    val resultHandler = ErrorResultHandler(5, editor, avatarId, deleteCallback)
                    val params = HashMap<String, Any>()
                    params["avatarId"] = avatarId
                    ParseCloud.callFunction("deleteAvatar", params, CloudCallbackAdapter(1, resultHandler), true)
                },
                iconId = R.drawable.ic_dialog_delete_circled
            )
        }

        binding.btnDelete.onClick {
            deleteAvatarClick.invoke()
        }

        val imageChangeClickListener: () -> Unit = {
            startPickImageActivity()
        }
        // The avatar image and the pick button both open the image chooser.
        binding.avatarImageView.onClick(imageChangeClickListener)
        binding.btnPickImage.onClick(imageChangeClickListener)
        // Clearing the current focus first keeps the keyboard from staying attached to a text
        // field while the dialog is open.
        binding.etBirthday.onClick {
            activity?.currentFocus?.let { currentFocus -> currentFocus.clearFocus() }

            val currentDate = Calendar.getInstance()
            // The picker defaults to the draft birthday or today and is bounded from 1 January
            // 1920 (Calendar months start at 0) up to today. The picked date returns through
            // AvatarEditCallbacks.
            val selectedDate: Calendar = if (viewModel.birthday != null)
                viewModel.birthday!!
            else
                Calendar.getInstance()

            val callbacks = AvatarEditCallbacks(this)

            SpinnerDatePickerDialogBuilder()
                .context(activity)
                .callback(callbacks)
                .spinnerTheme(R.style.DatePickerSpinner)
                .defaultDate(
                        selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                        selectedDate.get(Calendar.DAY_OF_MONTH)
                )
                .maxDate(
                        currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DAY_OF_MONTH)
                )
                .minDate(1920, 0, 1)
                .showTitle(true)
                .build()
                .show()
        }
        binding.etSex.onClick {
            activity?.currentFocus?.let { currentFocus -> currentFocus.clearFocus() }

            // The picked value comes back through onSexSelected.
            val sexPickerDialog = SexPickerDialogFragment()
            sexPickerDialog.arguments = Bundle()
            sexPickerDialog.show(childFragmentManager, "sexPickerDialog")
        }

        // Selecting on the switch bar and tapping either of its two areas all map to index 0
        // (illustration) or 1 (profile image).
        binding.switchBar.setOnSelectListener { index ->
            onPreviewModeSelected(index)
        }
        binding.switchBarTapArea1.onClick {
            onPreviewModeSelected(index = 0)
        }
        binding.switchBarTapArea2.onClick {
            onPreviewModeSelected(index = 1)
        }

        // Opens the editor that matches the mode. For illustrations that is the customization
        // screen in the isBibino build or the dog appearance screen in the isBarkio build; for
        // profile images it is the image chooser.
        binding.bgAppearance.onClick {
            when (viewModel.previewMode) {
                AvatarPreviewMode.ILLUSTRATION -> {
                    if (BuildConfig.isBibino) {
                        safeNavigate(
                                ActionOnlyNavDirections(R.id.action_avatarEditFragment_to_customizeAvatarFragment),
                                null
                        )
                    }

                    if (BuildConfig.isBarkio) {
                        safeNavigate(
                                ActionOnlyNavDirections(R.id.action_avatarEditFragment_to_selectDogAppearanceFragment),
                                null
                        )
                    }
                }

                AvatarPreviewMode.PROFILE_IMAGE -> {
                    startPickImageActivity()
                }
            }
        }


        // A name change also re-evaluates whether the save item is enabled.
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                markChanged()
                updateMenuState()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
        binding.etBreed.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                markChanged()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
        // While a baby's appearance is not customized, each sex change replaces it with the
        // default for the new sex and copies its skin color, so the preview follows the sex until
        // the user customizes it.
        binding.etSex.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                viewModel.editorForAvatar!!.let { pendingEditor ->
                    val avatar = pendingEditor.avatar
                    if (isAdded) {
                        // With dog, we don't have to worry about the sex
                        if (!viewModel.isAppearanceCustomized && avatar is BabyDbAvatar) {
                            val updatedAppearance =
                                BabyAvatarAppearance.createDefault(viewModel.sex)
                            avatar.avatarAppearance = updatedAppearance
                            avatar.skinColor = updatedAppearance.skinColor
                            // updateSerialized runs after the appearance fields change and before
                            // the redraw.
                            avatar.updateSerialized()
                            updateUi(avatar)
                        }

                        markChanged()
                    }
                }
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
        binding.etBirthday.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                markChanged()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        binding.textInputLayoutBirthday.isHintAnimationEnabled = true
        binding.textInputLayoutSex.isHintAnimationEnabled = true
        binding.textInputLayoutName.isHintAnimationEnabled = true
        binding.textInputLayoutBreed.isHintAnimationEnabled = true
    }

    /**
     * Freemium accounts cannot switch: the bar snaps back to the current mode and the premium
     * screen opens. Otherwise the index picks the mode, and any index other than 0 or 1 throws.
     */
    fun onPreviewModeSelected(index: Int) {
        if (CloudAccount.isFreemium()) {
            when (viewModel.previewMode) {
                AvatarPreviewMode.ILLUSTRATION -> binding.switchBar.selectFirst()
                AvatarPreviewMode.PROFILE_IMAGE -> binding.switchBar.selectSecond()
            }

            PremiumFragmentNavigator.navigateToPremium(
                this,
                FreemiumBannerType.PREVIEW_MODE,
                null
            )
        } else {
            activity?.currentFocus?.clearFocus()

            viewModel.previewMode = when (index) {
                0 -> AvatarPreviewMode.ILLUSTRATION
                1 -> AvatarPreviewMode.PROFILE_IMAGE
                else -> throw IndexOutOfBoundsException("Unknown index")
            }

            // Redraws with the new mode and counts the switch as an unsaved change.
            viewModel.editorForAvatar!!.let { pendingEditor ->
                updateUi(pendingEditor.avatar)
            }

            markChanged()
        }

    }
}

/**
 * The outcome of deleting the avatar: the progress closes; the editor closes too, or an error is
 * shown.
 */
class AvatarDeleteCallback(private val dialog: AlertDialog, private val fragment: AvatarEditFragment) : ErrorCallback {
    /**
     * A null exception means success and closes the editor, while any exception shows the error
     * dialog. When the fragment has no activity, the whole block is skipped, dismiss included.
     */
    override fun onError(e: Exception?) {
        fragment.activity?.runOnUiThread {
            dialog.dismiss()
            if (e != null) {
                CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
            } else {
                fragment.leaveFragment()
            }
        }
    }
}
