/*
 * The light's parameters live only in the nested Builder, a mutable pair of level and duration
 * with fluent setters; the presenter keeps the Builder and reads it directly. A new Builder starts
 * at level 0 and duration 0, which means a steady light with no timeout.
 */
package com.daltarel.flashlight.flash.device;

/**
 * How the light is lit: the level (0 steady, 1 to 3 blinking, 4 SOS) and a duration in ms after
 * which it goes off (0: until turned off).
 */
public class FlashParams {

    public static class Builder {
        private int level;
        private long duration;

        public Builder() {
        }

        public Builder(int level) {
            this.level = level;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public int getLevel() {
            return level;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public long getDuration() {
            return duration;
        }
    }
}
