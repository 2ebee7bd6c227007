/*
 * Two kinds of printed media: a still image or a video.
 */
package com.elsadex.instaxbod.ui.printhistory

enum class MediaKind{
    IMAGE, VIDEO
}
