package com.prinenor.indeemo.screens.results

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

open class ResultsFitVideoView : VideoView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0

    /**
     * Until this is called with positive sizes, onMeasure keeps the default measured size.
     */
    fun setVideoSize(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width: Int = getDefaultSize(mVideoWidth, widthMeasureSpec)
        var height: Int = getDefaultSize(mVideoHeight, heightMeasureSpec)

        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Keeps the video's aspect ratio at the measured height. For example, 1920x1080 at a
            // height of 540 gives a width of 960. A wider video keeps the width and lowers the height.
            if (mVideoWidth * height < width * mVideoHeight) {
                width = mVideoWidth * height / mVideoHeight
            } else if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth
            }
        }
        setMeasuredDimension(width, height)
    }

}
