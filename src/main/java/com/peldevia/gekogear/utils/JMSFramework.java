/*
 * Converts a raw value by subtracting a fixed base and dividing: type 1 uses LONBASE and halves,
 * and any other type uses LATBASE and divides by 3.
 */
package com.peldevia.gekogear.utils;

public class JMSFramework {

    private static final double LATBASE=187.98217;
    private static final double LONBASE=2199.19876;


    public static void main(String[] args) {
        // Prints (0 - 187.98217) / 3, about -62.66.
        System.out.println(changetoLatLon(0.0, 0));
    }

    public static double changetoLatLon(double value,int type){
        if(type==1){
            return (value - LONBASE)/2;
        }
        return (value - LATBASE)/3;
    }

}
