/*
 * Checks that both GPS sources give the same fixes for a video on a generated card: the embedded
 * track read by GPSParser and the .NMEA file read by GPSInfoParser. A second case checks that a
 * video with no track reports none. The camera is started only to fill the card and is stopped at
 * once, then its HTTP side is shut down, so the tests read files directly.
 */
package com.peldevia.gekogear.mstart

import com.altavan.driverecorder.gpsparser.GPSParser
import com.peldevia.gekogear.mstart.dv.GPSInfoParser
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import standin.MStartCamera
import standin.StandIn

/** The two track sources of the map player: a video's embedded track, and the MStart camera's .NMEA file of it. */
class GpsTrackTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun embeddedTrackAndNmeaFileGiveTheSameFixes() {
        val card = folder.newFolder("card")
        // start() writes the sample card and returns a stop runnable, which is run at once because
        // only the files are needed.
        MStartCamera(card, false).start().run()
        StandIn.stopHttp()
        val video = File(card, "Normal/F/FILE240520-083000F.MOV").path

        assertTrue(GPSParser().hasGpsDataType(video))
        val embedded = GPSParser().parserGPS(video, "")
        assertEquals(10, embedded.size)
        with(embedded[1]) {
            // The embedded parser gives a two-digit year (24) where the NMEA parser gives 2024, so
            // the years are compared in each source's own form.
            assertArrayEquals(intArrayOf(24, 5, 20, 8, 30, 1), intArrayOf(Year, Month, Day, Hour, Minute, Second))
            assertEquals('A', Status)
            assertEquals(22.5432, Latitude, 1e-6)
            assertEquals(41f, Speed)
        }

        // The track file sits beside the video: FILE240520-083000F.MOV becomes
        // FILE240520-083000F.NMEA.
        val nmea = GPSInfoParser(File(video.replace(".MOV", ".NMEA"))).getGpsInfos()
        assertEquals(10, nmea.size)
        with(nmea[1]) {
            assertArrayEquals(intArrayOf(2024, 5, 20, 8, 30, 1), intArrayOf(Year, Month, Day, Hour, Minute, Second))
            // NMEA coordinates are compared at 1e-4, which is coarser than the 1e-6 used for the
            // embedded fix.
            assertEquals(22.5432, Latitude, 1e-4)
            assertEquals(114.058, Longitude, 1e-4)
            assertEquals(41f, Speed, 0.01f) // km/h, as the player shows it
        }
    }

    @Test
    fun videoWithoutTrackHasNone() {
        val card = folder.newFolder("card")
        MStartCamera(card, false).start().run()
        StandIn.stopHttp()
        val video = File(card, "Normal/R/FILE240520-083000R.MOV").path
        assertFalse(GPSParser().hasGpsDataType(video))
        // A video without a track yields null, not an empty list.
        assertNull(GPSParser().parserGPS(video, ""))
    }
}
