/* Stand-in for the unserved Qiniu upload SDK (class Configuration): upload settings. Only the
   timeouts matter here: the upload goes in one request to the URL in the system property
   qiniu.upload.url, so chunk size, put threshold and the https choice have no effect. */
package com.qiniu.android.storage;

public class Configuration {
    final int connectTimeout;
    final int responseTimeout;

    private Configuration(Builder builder) {
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        /** No effect here. */
        public Builder chunkSize(int size) {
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
