/* Stand-in for CameraKit's event callback (com.wonderkiln:camerakit, not served here). */
package com.wonderkiln.camerakit;

public interface g<T> {
    void a(T event);
}
