/* Stand-in for the unserved Qiniu upload SDK (class Configuration): upload settings. The upload
   goes in one request to the URL in the system property qiniu.upload.url, so the put threshold
   and the https choice have no effect; progress is told after each chunk of chunk size. */
package com.qiniu.android.storage;

public class Configuration {
    final int chunkSize;
    final int connectTimeout;
    final int responseTimeout;

    private Configuration(Builder builder) {
        chunkSize = builder.chunkSize;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
    }

    public static class Builder {
        private int chunkSize = 256 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        /** In bytes: the step of the upload's progress. */
        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        /** No effect here. */
        public Builder putThreshhold(int size) {
            return this;
        }

        /** No effect here. */
        public Builder useHttps(boolean useHttps) {
            return this;
        }

        /** In seconds. */
        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        /** In seconds. */
        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
