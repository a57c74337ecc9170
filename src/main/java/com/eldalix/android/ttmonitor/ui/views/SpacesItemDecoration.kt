/*
 * Pads each RecyclerView item by a fixed spacing, with the item at layout position 0 padded on all
 * four sides.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    private val includeEdges = true

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {

        // With spacing 8, position 0 gets left 8, top 8, right 8, bottom 8, and every other item
        // gets 8, 8, 0, 0.
        if (includeEdges) {
            outRect.top = spacing
            outRect.left = spacing

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.right = spacing

                outRect.bottom = spacing
            } else {
                outRect.right = 0

                outRect.bottom = 0
            }
        } else {
            // In this branch every item gets right and bottom spacing, and only position 0 also
            // gets top and left.
            outRect.right = spacing

            outRect.bottom = spacing

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = spacing

                outRect.left = spacing
            } else {
                outRect.top = 0

                outRect.left = 0
            }
        }
    }
}
