package com.eldalix.android.ttmonitor.ui.dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The app's alert dialogs: message, confirmation, question, text input, list and progress
 * dialogs with an optional round icon, and [PredefinedDialogs] for the common errors. Every
 * `show…` returns the dialog it showed.
 */
object CommonDialog {

    private fun builder(context: Context, title: String?, message: String?, @DrawableRes icon: Int?, cancelable: Boolean) =
        MaterialAlertDialogBuilder(context).apply {
            if (title != null) setTitle(title)
            if (message != null) setMessage(message)
            if (icon != null && icon != 0) setIcon(icon)
            setCancelable(cancelable)
        }

    /** A message with an OK button. */
    @JvmStatic
    fun show(
        activity: Context,
        title: String? = null,
        message: String? = null,
        @DrawableRes icon: Int? = null,
        cancelable: Boolean = true
    ): AlertDialog = builder(activity, title, message, icon, cancelable)
        .setPositiveButton(R.string.button_ok, null)
        .show()

    /**
     * A message with a confirm button (OK when no title is given) and, when a cancel title is
     * given, a cancel button. The confirm action is [onConfirm] (or [onPositiveButtonClicked]).
     */
    @JvmStatic
    fun showDialog(
        activity: Context,
        title: String?,
        message: String?,
        okButtonTitle: String? = null,
        cancelButtonTitle: String? = null,
        onConfirm: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        @DrawableRes icon: Int? = null,
        cancelable: Boolean = true,
        onPositiveButtonClicked: (() -> Unit)? = null,
        @DrawableRes iconResId: Int? = null,
        @DrawableRes headerIconResourceId: Int? = null
    ): AlertDialog {
        val confirm = onConfirm ?: onPositiveButtonClicked
        return builder(activity, title, message, icon ?: iconResId ?: headerIconResourceId, cancelable).apply {
            setPositiveButton(okButtonTitle ?: activity.getString(R.string.button_ok)) { _, _ -> confirm?.invoke() }
            if (cancelButtonTitle != null) setNegativeButton(cancelButtonTitle) { _, _ -> onCancel?.invoke() }
        }.show()
    }

    /** A generic error (or the given one) with an OK button. */
    @JvmStatic
    fun showErrorDialog(
        activity: Context,
        title: String? = null,
        message: String? = null,
        onPositive: (() -> Unit)? = null
    ): AlertDialog = showDialog(
        activity,
        title ?: activity.getString(R.string.error_dialog_title),
        message ?: activity.getString(R.string.message_try_later),
        onConfirm = onPositive,
        icon = R.drawable.ic_dialog_wrong_circled
    )

    /** A red (alerting) message dialog with one button. */
    @JvmStatic
    fun showRedDialog(
        activity: Context,
        title: String?,
        message: String?,
        buttonTitle: String? = null,
        @DrawableRes icon: Int? = null,
        onPositive: (() -> Unit)? = null,
        cancelable: Boolean = true
    ): AlertDialog = showDialog(activity, title, message, buttonTitle, onConfirm = onPositive, icon = icon, cancelable = cancelable)

    /** Asks to confirm [text]; OK runs the action. */
    @JvmStatic
    fun showConfirmDialog(activity: Context, text: String, onPositiveAction: () -> Unit): AlertDialog =
        showConfirmDialog(activity, null, text, onPositiveAction = onPositiveAction)

    @JvmStatic
    fun showConfirmDialog(
        activityContext: Context,
        titleText: String?,
        text: String?,
        positiveActionName: String? = null,
        negativeActionName: String? = null,
        onPositiveAction: (() -> Unit)? = null,
        okCallback: (() -> Unit)? = null,
        @DrawableRes icon: Int? = null,
        @DrawableRes iconId: Int? = null
    ): AlertDialog = showDialog(
        activityContext, titleText, text,
        positiveActionName ?: activityContext.getString(R.string.button_ok),
        negativeActionName ?: activityContext.getString(R.string.button_cancel),
        onConfirm = onPositiveAction ?: okCallback,
        icon = icon ?: iconId
    )

    /** Asks to confirm an action; [onConfirm] runs on the confirm button. */
    @JvmStatic
    fun showConfirmation(
        activity: Context,
        message: String,
        onConfirm: () -> Unit,
        title: String? = null,
        confirmButtonTitle: String? = null
    ): AlertDialog = showConfirmDialog(activity, title, message, confirmButtonTitle, null, onConfirm)

    /** A yes/no question with a picture; [onYes] runs on the positive answer. */
    @JvmStatic
    fun showQuestion(
        activity: Context,
        title: String?,
        message: String?,
        yesButtonTitle: String,
        noButtonTitle: String,
        onYes: () -> Unit,
        onNo: (() -> Unit)? = null,
        @DrawableRes imageId: Int? = null
    ): AlertDialog = showDialog(activity, title, message, yesButtonTitle, noButtonTitle, onYes, onNo, imageId)

    /** A list of items under a message, with the icon tinted in [iconColor]. */
    @JvmStatic
    fun showItemsDialog(
        activity: Context,
        title: String?,
        message: String?,
        items: List<String>,
        @DrawableRes icon: Int? = null,
        @ColorInt iconColor: Int? = null
    ): AlertDialog {
        val text = (listOfNotNull(message) + items.map { "• $it" }).joinToString("\n")
        val builder = builder(activity, title, text, null, true).setPositiveButton(R.string.button_ok, null)
        if (icon != null && icon != 0) {
            val drawable = activity.getDrawable(icon)?.mutate()
            if (drawable != null && iconColor != null) drawable.setTint(iconColor)
            builder.setIcon(drawable)
        }
        return builder.show()
    }

    /** A spinner with [message]; the caller shows and dismisses it. */
    @JvmStatic
    fun createProgressDialog(activity: Context, message: String): AlertDialog {
        val padding = AndroidUtils.dpToPx(24f)
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply {
                text = message
                setPadding(padding, 0, 0, 0)
            })
        }
        return MaterialAlertDialogBuilder(activity).setView(content).setCancelable(false).create()
    }

    /**
     * A text field under [message]. The positive button hands the text (null when empty) to
     * [okCallback] (or [onPositiveButtonClicked]); while [onShowErrorListener] answers an error for
     * the text, it is shown on the field and the button stays off.
     */
    @JvmStatic
    fun showInputDialog(
        activity: Context,
        title: String?,
        message: String? = null,
        okCallback: ((String?) -> Unit)? = null,
        buttonLabel: String? = null,
        cancelLabel: String? = null,
        hint: String? = null,
        @DrawableRes icon: Int? = null,
        isPassword: Boolean = false,
        onPositiveButtonClicked: ((String) -> Unit)? = null,
        positiveButtonTitle: String? = null,
        negativeButtonTitle: String? = null,
        suffix: String? = null,
        onShowErrorListener: ((String) -> String?)? = null,
        initialValue: String? = null,
        validateCallback: ((String) -> String?)? = null
    ): AlertDialog {
        val field = EditText(activity).apply {
            this.hint = hint
            if (isPassword) inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            if ((suffix ?: initialValue) != null) setText(suffix ?: initialValue)
        }
        val dialog = builder(activity, title, message, icon, true)
            .setView(FrameLayout(activity).apply {
                val padding = AndroidUtils.dpToPx(24f)
                setPadding(padding, 0, padding, 0)
                addView(field)
            })
            .setPositiveButton(positiveButtonTitle ?: buttonLabel ?: activity.getString(R.string.button_ok)) { _, _ ->
                val text = field.text.toString()
                okCallback?.invoke(text.ifEmpty { null })
                onPositiveButtonClicked?.invoke(text)
            }
            .setNegativeButton(negativeButtonTitle ?: cancelLabel ?: activity.getString(R.string.button_cancel), null)
            .show()
        val validator = onShowErrorListener ?: validateCallback
        if (validator != null) {
            val check = {
                val error = validator(field.text.toString())
                field.error = error
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = error == null
            }
            check()
            field.doAfterTextChanged { check() }
        }
        return dialog
    }

    /** A text field prefilled with [defaultText]; [validator] answers an error or null. */
    @JvmStatic
    fun showTextInputDialog(
        activity: Context,
        title: String?,
        message: String?,
        callback: (String?) -> Unit,
        buttonTitle: String? = null,
        defaultText: String? = null,
        validator: ((String) -> String?)? = null,
        @DrawableRes iconRes: Int? = null
    ): AlertDialog = showInputDialog(
        activity, title, message, okCallback = callback, buttonLabel = buttonTitle,
        icon = iconRes, suffix = defaultText, onShowErrorListener = validator
    )

    /** The dialogs several screens share. */
    object PredefinedDialogs {

        @JvmStatic
        fun show(activity: Activity, title: String? = null, message: String? = null): AlertDialog =
            CommonDialog.show(activity, title, message)

        @JvmStatic
        fun showDialog(
            context: Context,
            title: String? = null,
            message: String? = null,
            cancelable: Boolean = true,
            onActionListener: DialogInterface.OnClickListener? = null
        ): AlertDialog = builder(
            context,
            title ?: context.getString(R.string.error_dialog_title),
            message ?: context.getString(R.string.message_try_later),
            R.drawable.ic_dialog_wrong_circled,
            cancelable
        ).setPositiveButton(R.string.button_ok, onActionListener).show()

        @JvmStatic
        fun showErrorDialog(activity: Activity, title: String? = null, message: String? = null): AlertDialog =
            CommonDialog.showErrorDialog(activity, title, message)

        @JvmStatic
        fun showError(activity: Activity): AlertDialog = showErrorDialog(activity)

        @JvmStatic
        fun showInfoDialog(activity: Activity, title: String?, message: String?): AlertDialog =
            CommonDialog.show(activity, title, message)

        @JvmStatic
        fun showFeatureAlreadyInUseDialog(activity: Activity, title: String?, message: String?): AlertDialog =
            CommonDialog.show(activity, title, message, R.drawable.ic_dialog_warning_circled)

        /** Asks before leaving a screen with unsaved changes; [onDiscard] leaves. */
        @JvmStatic
        fun showDiscardChangesDialog(activity: Activity, onDiscard: () -> Unit): AlertDialog = showDialog(
            activity,
            activity.getString(R.string.discard_changes_dialog_title),
            activity.getString(R.string.discard_changes_dialog_message),
            activity.getString(R.string.button_discard),
            activity.getString(R.string.button_cancel),
            onDiscard
        )

        @JvmStatic
        fun showUnableToStartDialog(activity: Activity): AlertDialog = showErrorDialog(
            activity,
            activity.getString(R.string.unable_to_start_dialog_title),
            activity.getString(R.string.message_try_later)
        )

        @JvmStatic
        fun showVideoError(activity: Activity): AlertDialog = showErrorDialog(
            activity,
            activity.getString(R.string.video_error_dialog_title),
            activity.getString(R.string.message_try_later)
        )

        @JvmStatic
        fun showVideoStartFailed(activity: Activity): AlertDialog = showErrorDialog(
            activity,
            activity.getString(R.string.video_start_failed_dialog_title),
            activity.getString(R.string.message_try_later)
        )
    }
}
