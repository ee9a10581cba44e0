// Replacement for TakePhoto's CompressConfig: the largest size in bytes a result image may have.
package com.jph.takephoto.compress;

public class CompressConfig {
    /**
     * This is 0 unless it is set, unlike TakePhoto's default of 100 KB.
     */
    private int maxSize;

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
