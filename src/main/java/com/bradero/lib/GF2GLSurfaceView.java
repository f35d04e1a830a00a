/*
 * Turns UI-thread events into calls on its GF2Renderer that run on the GL thread. Each handler
 * copies what it needs from the event into final locals, then queueEvent hands a Runnable to the
 * render thread. Touches, the back and menu keys, soft-keyboard text and deletions, and pause and
 * resume all take this path; only size changes reach the renderer directly. setGF2Renderer has to
 * run before the view is sized or gets input, since every handler reads mRenderer.
 */
package com.bradero.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The engine's GL view: hands touches, keys, soft-keyboard text and pause/resume to its
 * GF2Renderer on the GL thread.
 */
public class GF2GLSurfaceView extends GLSurfaceView {

    /**
     * The most recently constructed view; each new view replaces it.
     */
    public static GF2GLSurfaceView mainView = null;

    private GF2Renderer mRenderer = null;

    public GF2GLSurfaceView(Context context) {
        super(context);
        mainView = this;
        // Requests an OpenGL ES 2.0 context, which GLSurfaceView requires before setRenderer is
        // called.
        setEGLContextClientVersion(2);
        // Lets the view take focus from a touch, which key events and the soft keyboard's input
        // connection need.
        setFocusableInTouchMode(true);
    }

    public void setGF2Renderer(GF2Renderer renderer) {
        mRenderer = renderer;
        setRenderer(renderer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size goes straight to the renderer on the UI thread, unlike the other events, which
        // are queued.
        mRenderer.setScreenWidthAndHeight(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onPause() {
        // The pause handler is queued before super.onPause pauses the GL thread, and the resume
        // handler is queued only after super.onResume has resumed it.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.handleOnPause();
            }
        });
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.handleOnResume();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every pointer's id and position are copied now, because the framework may recycle the
        // MotionEvent once this method returns, while the Runnables run later on the GL thread.
        final int count = event.getPointerCount();
        final int[] ids = new int[count];
        final float[] xs = new float[count];
        final float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        // The acting pointer: for a second finger going down getActionIndex gives 1, and that
        // pointer's id and position are what down and up events send.
        final int index = event.getActionIndex();
        final int id = event.getPointerId(index);
        final float x = event.getX(index);
        final float y = event.getY(index);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.handleActionDown(id, x, y);
                    }
                });
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.handleActionUp(id, x, y);
                    }
                });
                break;

            // Moves and cancels send the arrays for every pointer, since any finger may have
            // moved.
            case MotionEvent.ACTION_MOVE:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.handleActionMove(ids, xs, ys);
                    }
                });
                break;

            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.handleActionCancel(ids, xs, ys);
                    }
                });
                break;
        }
        // Returning true for every action, unhandled ones included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back and menu go to the renderer and are consumed; other keys keep the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.handleKeyDown(keyCode);
                    }
                });
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Plain text input for the soft keyboard, through a connection that is not a full editor,
        // so typed text is passed on by the two overrides below.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Each committed chunk is sent whole, as one string.
                final String insertText = text.toString();
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.handleInsertText(insertText);
                    }
                });
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // One handleDeleteBackward is queued per call, whatever beforeLength and
                // afterLength are.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.handleDeleteBackward();
                    }
                });
                return true;
            }
        };
    }
}
