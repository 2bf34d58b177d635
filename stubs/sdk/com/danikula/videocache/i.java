/* Stand-in for the unserved library com.danikula.videocache (class i, the HttpProxyCacheServer):
 * no proxy server; hands back the cached file's path when the video is already in the cache
 * directory, otherwise the original URL. */
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

public class i {

    private final File cacheDir;
    private final FileNameGenerator fileNameGenerator;

    public i(Context context) {
        this(context, new FileNameGenerator() {
            @Override
            public String generate(String url) {
                return p.a(url);
            }
        });
    }

    public i(Context context, FileNameGenerator fileNameGenerator) {
        File base = context.getExternalCacheDir() != null
                ? context.getExternalCacheDir() : context.getCacheDir();
        this.cacheDir = new File(base, "video-cache");
        this.fileNameGenerator = fileNameGenerator;
    }

    /** The URL to play: a cached local file path if there is one, else the URL itself. */
    public String getProxyUrl(String url) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        File cached = new File(cacheDir, fileNameGenerator.generate(url));
        return cached.exists() ? cached.getAbsolutePath() : url;
    }

    /** Same as getProxyUrl. */
    public String a(String url) {
        return getProxyUrl(url);
    }
}
