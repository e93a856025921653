package com.mitavan.smartagentpro.qoe.models;

public class SpeedInfo {
        public double kilobits = 0;
        public double megabits = 0;
        public double downspeed = 0;

        public static SpeedInfo calculate(double startTime, double endTime) {
            SpeedInfo speedInfo = new SpeedInfo();
            // Uses the ratio endTime / startTime times 1000. For example, 2.0 and 4.0 give 2000,
            // so kilobits is 16 and megabits is 0.016. A startTime of 0 gives Infinity or NaN, not
            // an exception.
            double totaltimeinSecond = (endTime / startTime)*1000;
            double totaltimeinSecond2 = 8 * totaltimeinSecond;
            speedInfo.downspeed = totaltimeinSecond;
            speedInfo.kilobits = totaltimeinSecond2 / 1000;
            speedInfo.megabits = totaltimeinSecond2 / 1000000;
            return speedInfo;
        }
    }
