/*
 * Holds one GPS fix parsed from a comma-separated text record. The constructor reads fields by
 * position into the id, time, date, status, the two indicator characters, coordinates, speed and
 * angle. Conversions are lenient: a bad number becomes zero and an empty text field becomes a
 * space. Other code then reads derived views: isEmpty flags a fix with a zero coordinate, and
 * timestamp rebuilds epoch milliseconds from the date and time parts.
 */
package com.altavan.driverecorder.gpsparser

import java.text.SimpleDateFormat

class GpsInfo(data : String) {

    var id = ""
    var hour : Int = 0
    var minute : Int = 0
    var second : Int = 0
    var year : Int = 0
    var month : Int = 0
    var day : Int = 0
    var status : Char = ' '
    var nSind : Char = ' '
    var eWInd : Char = ' '
    var latitude : Double = 0.0
    var longitude : Double  = 0.0
    var speed : Float = 0f
    var angle : Float = 0f
    var gsensorX = 0
    var gsensorY = 0
    var gsensorZ = 0
    var mHour = 0
    var mMinute = 0
    var mSecond = 0
    var mYear = 0
    var mMonth = 0
    var mDay = 0

    /**
     * The pattern matches the fourteen-digit string built by timestamp, and parsing uses the JVM
     * default time zone.
     */
    private val dateFormat : SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")

    /**
     * These converters are used by init, where a blank or malformed field yields 0 instead of
     * throwing, so one bad column does not abort the whole record.
     */
    private fun toInt(value : String) : Int {
        return value.toIntOrNull() ?: 0;
    }

    private fun toFloat(value : String) : Float {
        return value.toFloatOrNull() ?: 0f;
    }

    private fun toDouble(value : String) : Double {
        return value.toDoubleOrNull() ?: 0.0;
    }

    /**
     * Takes only the first character, so "N" gives 'N'; an empty field falls back to a space, the
     * same as the property defaults.
     */
    private fun toChar(value : String) : Char {
        return if (value.isEmpty()) ' ' else  value.toCharArray().first()
    }

    val isEmpty : Boolean
        get() {
            // A coordinate is 0.0 both by default and after an unparsable field, so either one
            // being zero marks the fix as empty.
            return latitude == 0.0 || longitude == 0.0
        }

    val timestamp : Long
        get() {
            return try {
                // Prefixes "20" to the year: year 23, month 5, day 7 at 14:03:09 gives
                // "20230507140309".
                val timestamp = String.format("20%d%02d%02d%02d%02d%02d",year, month, day, hour, minute, second)
                val date = dateFormat.parse(timestamp)
                date?.time ?:0
            } catch (e : Exception) {
                0L
            }
        }


    // Parses a comma-separated record with at least 14 fields; otherwise defaults are kept
    init {
        if (data.isNotEmpty()) {
            val values = data.split(",")
            // Fields are positional: 0 id, 1–3 time, 4–6 date, 7 status, 8–9 indicators, 10
            // latitude, 11 longitude, 12 speed, 13 angle; any extra fields are ignored.
            if (values.size >= 14) {
                id = values[0]
                hour = toInt(values[1])
                minute = toInt(values[2])
                second = toInt(values[3])
                year = toInt(values[4])
                month = toInt(values[5])
                day = toInt(values[6])

                status = toChar(values[7])
                nSind = toChar(values[8])
                eWInd = toChar(values[9])
                longitude = toDouble(values[11])
                latitude = toDouble(values[10])
                speed = toFloat(values[12])
                angle = toFloat(values[13])
            }
        }
    }

    override fun toString(): String {
        return "GpsInfo(id='$id', hour=$hour, minute=$minute, second=$second, year=$year, month=$month, day=$day, status=$status, nSind=$nSind, eWInd=$eWInd, latitude=$latitude, longitude=$longitude, speed=$speed, angle=$angle, gsensorX=$gsensorX, gsensorY=$gsensorY, gsensorZ=$gsensorZ, mHour=$mHour, mMinute=$mMinute, mSecond=$mSecond, mYear=$mYear, mMonth=$mMonth, mDay=$mDay)"
    }
}
