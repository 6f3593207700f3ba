// Stands in for the interface of the same name in AndroidVideoCache (com.danikula:videocache),
// which no registry the build uses serves: names the cache file for a url.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
