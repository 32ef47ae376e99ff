package com.prinenor.indeemo.widgets

import android.content.Context
import android.util.AttributeSet
import com.prinenor.indeemo.screens.results.ResultsFitVideoView

/**
 * The video view of the trimming and screen-recording result screens: a [ResultsFitVideoView],
 * which keeps the video's aspect ratio once [setVideoSize] is given the video's size.
 */
class FitVideoView : ResultsFitVideoView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
