/*
 * Reads a text log of NMEA sentences and turns each line starting with $GPRMC into a GPSModel,
 * skipping all other lines. getGpsInfos reads the whole file into memory first, so a missing file
 * fails the call instead of returning a partial list. parseLine splits the line on commas and
 * fills in the date, time, speed in km/h, heading and a signed decimal-degree position. Whenever
 * the status field is not A, the position is set to zero.
 */
package com.peldevia.gekogear.mstart.dv

import com.altavan.driverecorder.gpsparser.GPSModel
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.truncate

class GPSInfoParser(private val file: File) {

    @Throws(FileNotFoundException::class)
    fun getGpsInfos(): Array<GPSModel> {
        val list = ArrayList<GPSModel>()
        file.readLines().forEach {
            // The backslash escapes Kotlin's template sign, so this is the literal prefix, and
            // only lines that begin with it are parsed.
            if (it.startsWith("\$GPRMC")) {
                list.add(parseLine(it))
            }
        }
        return list.toTypedArray()
    }

    private fun parseLine(line: String): GPSModel {
        // Fields are read by position: 1 is the time, 2 the status, 3 to 6 the position and
        // hemispheres, 7 the speed (knots), 8 the angle and 9 the date. A missing or non-numeric field
        // becomes 0.
        val list = line.split(",")
        val model = GPSModel()
        val date = getDate(list.getOrNull(9))
        model.Year = date[0]
        model.Month = date[1]
        model.Day = date[2]
        val time = getTime(list.getOrNull(1))
        model.Hour = time[0]
        model.Minute = time[1]
        model.Second = time[2]

        // Worked example: a speed field of 10 knots gives 10 × 1.852, which is 18.52 km/h.
        model.Speed = (list.getOrNull(7)?.toFloatOrNull() ?: 0f) * 1.852f // knots -> km/h
        model.Angle = list.getOrNull(8)?.toFloatOrNull() ?: 0f

        model.Latitude = list.getOrNull(3)?.toDoubleOrNull() ?: 0.0
        model.Longitude = list.getOrNull(5)?.toDoubleOrNull() ?: 0.0

        // Worked example: 4807.038 becomes 48 + 703800 / 6000000, which is 48.1173. The modulo
        // keeps the minute digits, and dividing by 6000000 turns minutes into degrees.
        model.Latitude = calculate(model.Latitude)
        model.Longitude = calculate(model.Longitude)

        // A missing field compares false here, so the latitude stays positive.
        if (list.getOrNull(4).equals("S")) {
            // Only positive values are negated, so a zero position stays zero.
            if (model.Latitude > 0) {
                model.Latitude = -model.Latitude
            }
        }
        if (list.getOrNull(6).equals("W")) {
            if (model.Longitude > 0) {
                model.Longitude = -model.Longitude
            }
        }

        // A void or missing status clears only the position. Date, time, speed and angle keep
        // their parsed values.
        if (!list.getOrNull(2).equals("A")) {
            model.Latitude = 0.0
            model.Longitude = 0.0
        }

        // Status is set only for a non-empty field. Otherwise it keeps GPSModel's default.
        list.getOrNull(2)?.let {
            if (it.isNotEmpty()) {
                model.Status = it.first()
            }
        }

        println("==========" + list.getOrNull(2))
        return model
    }

    private fun getDate(text: String?): IntArray {
        val res = intArrayOf(0, 0, 0)
        text ?: return res
        if (text.isEmpty()) {
            return res
        }
        // Expects at least six characters in DDMMYY order, and the two-digit year is prefixed with
        // 20. Digits that fail to parse give 0.
        res[0] = ("20" + text.substring(4, 6)).toIntOrNull() ?: 0
        res[1] = text.substring(2, 4).toIntOrNull() ?: 0
        res[2] = text.substring(0, 2).toIntOrNull() ?: 0
        return res
    }

    private fun getTime(text: String?): IntArray {
        val res = intArrayOf(0, 0, 0)
        text ?: return res
        if (text.isEmpty()) {
            return res
        }
        // Worked example: "123519.00" gives 12, 35 and 19. Anything after the sixth character,
        // such as fractional seconds, is ignored.
        res[0] = text.substring(0, 2).toIntOrNull() ?: 0
        res[1] = text.substring(2, 4).toIntOrNull() ?: 0
        res[2] = text.substring(4, 6).toIntOrNull() ?: 0
        return res
    }

    private fun calculate(num: Double): Double {
        // NMEA ddmm.mmmm -> decimal degrees
        return truncate(num / 100) + (num * 100000 % 10000000 / 6000000)
    }
}
