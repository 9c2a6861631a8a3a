package com.pelvino.app.download

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The download sheet's cut: both ends in time format, and the end after the start. */
class DownloadOptionsTest {
    @Test
    fun aCutIsValidOnlyWhenItsEndComesAfterItsStart() {
        assertTrue(DownloadOptions.isValidTime("0:10-0:40"))
        assertTrue(DownloadOptions.isValidTime("0:40-"))
        assertTrue(DownloadOptions.isValidTime("-0:10"))
        assertFalse(DownloadOptions.isValidTime("0:40-0:10"))
        assertFalse(DownloadOptions.isValidTime("1:00-1:00"))
        assertFalse(DownloadOptions.isValidTime("0:4x-1:00"))
    }
}
