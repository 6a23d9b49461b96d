/*
 * Stand-in for the cocos2d-x engine's GL surface. The engine's GL thread is replaced by the main
 * looper: queued work runs there, in order, when the looper gets to it. No renderer is set, since
 * the native renderer is not part of this build.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private final Handler mGLThread = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable runnable) {
        mGLThread.post(runnable);
    }
}
