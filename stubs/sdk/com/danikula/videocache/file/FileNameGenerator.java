/* Stand-in for the unserved library com.danikula.videocache (interface file.FileNameGenerator):
 * names the cache file of a video URL. */
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
