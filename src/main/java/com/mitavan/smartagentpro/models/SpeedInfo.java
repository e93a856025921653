/*
 * Turns an elapsed time in milliseconds and a byte count into a rate, returned as a new SpeedInfo.
 */
package com.mitavan.smartagentpro.models;

public class SpeedInfo {

    public double kilobits = 0;
    public double megabits = 0;
    public double downspeed = 0;

    public static SpeedInfo calculate(double milliseconds, double bytes) {
        SpeedInfo speedInfo = new SpeedInfo();

        // For example, 500000 bytes over 2000 ms gives 250000 bytes per second, which is 2000
        // kilobits and 2 megabits. A time of zero ms yields infinity or NaN.
        double downspeed = bytes / milliseconds * 1000;

        double bits = downspeed * 8;
        double kilobits = bits / 1000;
        double megabits = bits / 1000000;

        speedInfo.downspeed = downspeed;
        speedInfo.kilobits = kilobits;
        speedInfo.megabits = megabits;

        return speedInfo;
    }
}
