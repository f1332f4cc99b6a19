/*
 * Checks ApiUrlBuilder's two size helpers. parseSizeToBytes reads a number with a B, KB, MB or GB
 * unit as bytes, at 1024 per step. formatSize writes bytes back with two decimals in the largest
 * unit that fits.
 */
package com.jaldevex.install

import app.net.api.ApiUrlBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiUrlBuilderTest {
    @Test
    fun parseSizeToBytesReadsTheNumberAndUnitAndGivesZeroOtherwise() {
        // The tolerance of 1 absorbs float rounding in products such as 45.6 × 1024 × 1024.
        // Whole-unit sizes must match exactly.
        assertEquals(45.6f * 1024 * 1024, ApiUrlBuilder.parseSizeToBytes("45.6MB"), 1f)
        assertEquals(1.2f * 1024 * 1024 * 1024, ApiUrlBuilder.parseSizeToBytes("1.2GB"), 1f)
        assertEquals(300f * 1024, ApiUrlBuilder.parseSizeToBytes("300KB"), 0f)
        assertEquals(512f, ApiUrlBuilder.parseSizeToBytes("512B"), 0f)
        // Text before the number is skipped. A space before the unit, a second decimal point or an
        // empty string all give 0.
        assertEquals(56.3f * 1024 * 1024, ApiUrlBuilder.parseSizeToBytes("大小：56.3MB"), 1f)
        assertEquals(0f, ApiUrlBuilder.parseSizeToBytes("45.6 MB"), 0f)
        assertEquals(0f, ApiUrlBuilder.parseSizeToBytes("1.2.3MB"), 0f)
        assertEquals(0f, ApiUrlBuilder.parseSizeToBytes(""), 0f)
    }

    @Test
    fun formatSizePicksTheLargestUnitBelowTheSize() {
        // Zero alone is written without decimals. Every other size keeps two, even plain bytes.
        assertEquals("0B", ApiUrlBuilder.formatSize(0L))
        assertEquals("512.00B", ApiUrlBuilder.formatSize(512L))
        assertEquals("1.50KB", ApiUrlBuilder.formatSize(1536L))
        // This is a round trip: 45.6MB is parsed, truncated to a Long and formatted back to
        // 45.60MB.
        assertEquals("45.60MB", ApiUrlBuilder.formatSize(ApiUrlBuilder.parseSizeToBytes("45.6MB").toLong()))
        assertEquals("2.00GB", ApiUrlBuilder.formatSize(2L * 1024 * 1024 * 1024))
    }
}
