/*
 * Holds the content to share. Builder sets the fields one by one, and build() returns a copy.
 */
package com.brirator.core.common.share

/**
 * What to share, and on which platform.
 */
data class ShareObject(
    var sharePlatform: String = "",
    var title: String = "",
    var des: String = "",
    var shareUrl: String = ""
) {
    class Builder {
        private val shareObject = ShareObject()

        fun sharePlatform(value: String) = apply { shareObject.sharePlatform = value }
        fun title(value: String) = apply { shareObject.title = value }
        fun des(value: String) = apply { shareObject.des = value }
        fun shareUrl(value: String) = apply { shareObject.shareUrl = value }
        /**
         * A copy, so later builder calls never change an object already built.
         */
        fun build() = shareObject.copy()
    }
}
