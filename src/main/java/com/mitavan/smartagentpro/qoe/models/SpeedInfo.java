package com.mitavan.smartagentpro.qoe.models;

public class SpeedInfo {
        public double kilobits = 0;
        public double megabits = 0;
        public double downspeed = 0;

        public static SpeedInfo calculate(double milliseconds, double bytes) {
            SpeedInfo speedInfo = new SpeedInfo();
            // Bytes per second: bytes / milliseconds times 1000. For example, 2.0 ms and 4.0 bytes
            // give 2000, so kilobits is 16 and megabits is 0.016. A milliseconds value of 0 gives
            // Infinity or NaN, not an exception.
            double bytesPerSecond = (bytes / milliseconds)*1000;
            double bitsPerSecond = 8 * bytesPerSecond;
            speedInfo.downspeed = bytesPerSecond;
            speedInfo.kilobits = bitsPerSecond / 1000;
            speedInfo.megabits = bitsPerSecond / 1000000;
            return speedInfo;
        }
    }
