package com.fennovel.app.entitys;

import java.util.List;

/**
 * Riding summary of one month, a record per day.
 */
public class TrackSummary {

    /**
     * Null when the reply has no records for the month.
     */
    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * One day: date "yyyy-MM-dd", avgSpeed in km/h, cost in seconds, mileage in metres, times the
     * number of rides, dayNum the day of the month.
     */
    public static class DetailBean {
        private String date;
        /**
         * Text, so parse it before averaging days.
         */
        private String avgSpeed;
        /**
         * Seconds: 5400 is 1.5 h.
         */
        private int cost;
        /**
         * Metres: 12500 is 12.5 km.
         */
        private int mileage;
        private int times;
        /**
         * The day of the month of date, 1 to 31.
         */
        private int dayNum;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }

        public int getMileage() {
            return mileage;
        }

        public void setMileage(int mileage) {
            this.mileage = mileage;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public int getDayNum() {
            return dayNum;
        }

        public void setDayNum(int dayNum) {
            this.dayNum = dayNum;
        }
    }
}
