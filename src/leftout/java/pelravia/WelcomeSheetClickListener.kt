/*
 * Click listener that forwards each click to the dialog's F2 method and ignores the clicked view.
 */
package pelravia

import android.view.View

/**
 * View.OnClickListener for Welcome Dialog.
 */
class WelcomeSheetClickListener(private val dialog: ParentWelcomeBottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.F2()
    }

}
