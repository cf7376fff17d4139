/*
 * Stand-in for the upload-progress library (io.github.lizhangqu:coreprogress, not served here):
 * wraps a request body, counts the bytes really written through it and reports on the main thread.
 */
package progress.upload.request.body;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import a.a.a.a.f;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class ProgressRequestBodies {

    private ProgressRequestBodies() {
    }

    public static RequestBody withListener(final RequestBody body, final f listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final long start = SystemClock.elapsedRealtime();
                final Handler main = new Handler(Looper.getMainLooper());
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long bytes = written;
                        final float seconds = Math.max(1, SystemClock.elapsedRealtime() - start) / 1000f;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.b(bytes, total, total > 0 ? (float) bytes / total : 1f, bytes / seconds);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
