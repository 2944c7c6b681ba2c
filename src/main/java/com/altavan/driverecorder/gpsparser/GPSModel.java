package com.altavan.driverecorder.gpsparser;

/**
 * One GPS fix of a track: time (Year may have two or four digits), status ('A' valid), hemispheres,
 * position in decimal degrees, speed in km/h and heading. The map players number the fixes in id.
 */
public class GPSModel {
    public int id;
    public String gpsid;
    public int Year;
    public int Month;
    public int Day;
    public int Hour;
    public int Minute;
    public int Second;
    public char Status;
    public char NSInd;
    public char EWInd;
    public double Latitude;
    public double Longitude;
    public float Speed;
    public float Angle;
}
