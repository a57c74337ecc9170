package com.eldalix.android.ttmonitor.ui.share

import android.content.DialogInterface

/** The snapshot could not be taken: the error dialog's OK closes the snapshot screen. */
class SharePhotoFragmentOnErrorAction(val fragment: SharePhotoFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.dialog = null
        if (fragment.isAdded) fragment.dismissAllowingStateLoss()
    }
}
