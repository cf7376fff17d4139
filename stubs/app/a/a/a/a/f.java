/*
 * Stand-in for the upload-progress library's listener (io.github.lizhangqu:coreprogress, not served
 * here), under the obfuscated name the app extends.
 */
package a.a.a.a;

public abstract class f {

    /** Called on the main thread as bytes are written; progress runs from 0 to 1, speed in bytes/s. */
    public abstract void b(long bytesWritten, long totalSize, float progress, float networkSpeed);
}
