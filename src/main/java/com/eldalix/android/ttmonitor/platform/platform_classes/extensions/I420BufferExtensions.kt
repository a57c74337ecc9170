package com.eldalix.android.ttmonitor.platform.platform_classes.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import org.webrtc.VideoFrame
import java.io.ByteArrayOutputStream

/**
 * The picture of an I420 frame buffer as a JPEG, turned by [rotation] degrees (the frame's
 * rotation), for a snapshot of the camera.
 */
fun VideoFrame.I420Buffer.toByteArray(rotation: Int): ByteArray {
    val nv21 = ByteArray(width * height * 3 / 2)
    var pos = 0
    for (row in 0 until height) {
        for (col in 0 until width) nv21[pos++] = dataY.get(row * strideY + col)
    }
    for (row in 0 until (height + 1) / 2) {
        for (col in 0 until (width + 1) / 2) {
            if (pos + 1 >= nv21.size) break
            nv21[pos++] = dataV.get(row * strideV + col)
            nv21[pos++] = dataU.get(row * strideU + col)
        }
    }
    val jpeg = ByteArrayOutputStream()
    YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, jpeg)
    if (rotation % 360 == 0) return jpeg.toByteArray()
    val bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
    val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(rotation.toFloat()) }, true)
    return ByteArrayOutputStream().also { rotated.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
}
