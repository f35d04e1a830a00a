/*
 * Turns on a developer mode. enable stores an optional view and calls into native code;
 * _initializeFromJni, called from native code, stores a handle and then, on the UI thread, chooses
 * the view to watch (the stored one, or the first GLSurfaceView found in the window's view tree),
 * routes its touches into GestureDetectorMulti and enables WebView contents debugging. The
 * detector sorts each finished touch into a tap, multi-finger tap or swipe and keeps a history
 * that restarts whenever a gesture comes 600 ms or more after the previous one. When the last five
 * entries are all multi-finger taps it reports to native code with the stored handle, and any
 * touch listener already on the view keeps receiving every event.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

class DevMode {
    private static final String _tag = "dev-mode-java";
    /**
     * When null, _initializeFromJni searches the window for a GLSurfaceView instead.
     */
    private static View _mainView = null;
    /**
     * Handed back unchanged to DevModeOnGestureRecognized.
     */
    private static long _callback;
    /**
     * Built once and reused if initialization runs again, so its history and captured original
     * listener persist, while the wrapping listener is set again each time.
     */
    static DevMode.GestureDetectorMulti _gestureDetector;

    /**
     * The view is read only when the UI-thread task posted by _initializeFromJni runs.
     */
    public static void enable(View rootView) {
        _mainView = rootView;
        BradeRoSdkLib.DevModeEnable();
    }

    @SuppressWarnings("unused")
    // Called from jni
    private static void _initializeFromJni(long callback) {

        _callback = callback;

        // View lookup and listener changes are posted to the activity's UI thread.
        final Activity activity = Util.getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View mainView = _mainView;

                // Without a given view, look for the renderer view
                if (mainView == null) {

                    // Get root view
                    View rootView = activity.getWindow().getDecorView().getRootView();

                    // Depth-first search for a GLSurfaceView
                    Deque<View> viewQueue = new ArrayDeque<View>();
                    // push and pop act on the deque's head, so siblings come off in reverse index
                    // order and the search returns at the first GLSurfaceView it meets.
                    viewQueue.push(rootView);
                    while (!viewQueue.isEmpty() && mainView == null) {
                        View currView = viewQueue.pop();
                        // GLSurfaceView is not a ViewGroup, so it reaches the else-if branch.
                        if (currView instanceof ViewGroup) {
                            ViewGroup parentView = (ViewGroup) currView;
                            for (int i = 0; i < parentView.getChildCount(); i++) {
                                viewQueue.push(parentView.getChildAt(i));
                            }
                        } else if (currView instanceof GLSurfaceView) {
                            mainView = currView;
                        }
                    }
                }

                // With no view found, gesture detection is skipped but WebView debugging is still
                // enabled.
                if (mainView != null) {
                    if (_gestureDetector == null) {
                        // The existing listener must be captured before setOnTouchListener below
                        // replaces it.
                        _gestureDetector = new GestureDetectorMulti(mainView, _getOnTouchListener(mainView));
                    }
                    mainView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return _gestureDetector.onTouchEvent(event);
                        }
                    });
                }

                // Process-wide setting, applied whether or not a view was found.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        });
    }

    /**
     * Reads View's private listener fields by reflection; returns null when the view has no
     * listener info, has no touch listener, or the reflection throws.
     */
    private static View.OnTouchListener _getOnTouchListener(View view) {
        try {
            // android.view.View.ListenerInfo -> mListenerInfo
            Field mListenerInfoField = View.class.getDeclaredField("mListenerInfo");
            boolean mListenerInfoIsAccessible = mListenerInfoField.isAccessible();
            mListenerInfoField.setAccessible(true);
            Object mListenerInfo = mListenerInfoField.get(view);
            // Each field's accessibility flag is restored after reading.
            mListenerInfoField.setAccessible(mListenerInfoIsAccessible);

            // The mListenerInfo field will be null if an OnTouchListener hasn't been set yet (or any other listener)
            if (mListenerInfo == null) {
                return null;
            }

            // android.view.View.ListenerInfo -> mOnTouchListener
            Field mOnTouchListenerField = mListenerInfo.getClass().getDeclaredField("mOnTouchListener");
            boolean mOnTouchListenerIsAccessible = mOnTouchListenerField.isAccessible();
            mOnTouchListenerField.setAccessible(true);
            View.OnTouchListener mOnTouchListener = (View.OnTouchListener) mOnTouchListenerField.get(mListenerInfo);
            mOnTouchListenerField.setAccessible(mOnTouchListenerIsAccessible);

            if (mOnTouchListener != null) {
                EarlyLogger.info(_tag, "_getOnTouchListener: Found View.OnTouchListener '"+ mOnTouchListener + "' for View '" + view +"'. Touch events will be forwarded to it");
            }

            return mOnTouchListener;
        }
        catch (Exception e) {
            EarlyLogger.error(_tag, "_getOnTouchListener: exception caught");
            EarlyLogger.error(_tag, e);

            return null;
        }
    }

    /**
     * Classifies single touch sequences (down to up) and matches the recent sequence of gestures
     * against _gestureRef.
     */
    static class GestureDetectorMulti {
        public enum GestureType {
            kUnknown(-1),
            kDoubleTap(0),
            kSwipeLeft(1),
            kSwipeRight(2),
            kSwipeUp(3),
            kSwipeDown(4),
            kSingleTap(5),
            kSingleTapMulti(6),
            kDoubleTapMulti(7);

            private int _type;

            GestureType(int type) {
                this._type = type;
            }
        }

        /**
         * _totalDist is path length accumulated between down and up; _pointerCount is the most
         * pointers seen in that touch.
         */
        private int _activePointerId;
        private double _totalDist;
        private int _pointerCount;

        private MotionEvent _firstEvent;
        private MotionEvent _lastEvent;

        private List<GestureType> _gestureHistory = new ArrayList<GestureType>();
        /**
         * The trigger sequence: five multi-finger taps.
         */
        private List<GestureType> _gestureRef = Arrays.asList(GestureType.kSingleTapMulti,
                GestureType.kSingleTapMulti,
                GestureType.kSingleTapMulti,
                GestureType.kSingleTapMulti,
                GestureType.kSingleTapMulti);
        private long _lastTimeMs;
        /**
         * Maximum gap between consecutive gestures for them to count as one sequence.
         */
        private static long _timeBetweenActionsMs = 600;
        /**
         * Minimum displacement, in MotionEvent coordinates (pixels), along the dominant axis for a
         * swipe.
         */
        private static long _minSwipeDistance = 100;

        private final View.OnTouchListener _onTouchListener; // This will store any default listener that could have been previously set
        private final View _view;

        public GestureDetectorMulti(View view, View.OnTouchListener onTouchListener) {
            _view = view;
            _onTouchListener = onTouchListener;
        }

        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Copies are taken with obtain because the framework reuses the MotionEvent
                    // passed in.
                    this._firstEvent = MotionEvent.obtain(event);
                    this._lastEvent = MotionEvent.obtain(event);
                    this._activePointerId = event.getPointerId(0);
                    this._totalDist = 0.0;
                    // Reset to 0 here, then raised to the down event's pointer count after the
                    // switch.
                    this._pointerCount = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only moves that still carry the first pointer count; each adds the
                    // straight-line step from the previous event, e.g. a step of (3, 4) adds 5.
                    if (event.findPointerIndex(this._activePointerId) >= 0) {
                        double dist = event.getX() - this._lastEvent.getX();
                        double distY = event.getY() - this._lastEvent.getY();
                        _totalDist += Math.sqrt(dist * dist + distY * distY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    GestureType type = GestureType.kUnknown;
                    // A path under 50 counts as a tap, e.g. five moves of 8 each (40);
                    // pointer-down events are not in the switch but still raise _pointerCount, so
                    // two fingers give kSingleTapMulti.
                    if (_totalDist < 50) {
                        if (this._pointerCount == 1) {
                            type = GestureType.kSingleTap;
                        } else {
                            type = GestureType.kSingleTapMulti;
                        }
                    } else {
                        // Swipes use the straight displacement from the down event to the up
                        // event, not the accumulated path.
                        type = _evaluateSwipe(this._firstEvent, event);
                    }

                    _addHistory(type);
                    break;
            }
            // Runs for every action, including pointer-down events the switch ignores.
            this._pointerCount = Math.max(this._pointerCount, event.getPointerCount());

            this._lastEvent = MotionEvent.obtain(event);

            // Preserve any default onTouchListener that could have already been set for this view
            if (_onTouchListener != null) {
                // The original listener's result is returned; with none, false lets the view
                // process the event itself.
                return this._onTouchListener.onTouch(_view, event);
            }
            return false;
        }

        private static GestureType _evaluateSwipe(MotionEvent event1, MotionEvent event2) {
            float deltaX = event2.getX() - event1.getX();
            float deltaY = event2.getY() - event1.getY();
            float absX = Math.abs(deltaX);
            float absY = Math.abs(deltaY);
            // Example: deltaX -150, deltaY 30 gives absY/absX 0.2, horizontal, and -150 < -100, so
            // kSwipeLeft; deltaX 80, deltaY 60 gives ratios 0.75 and 1.33, so kUnknown.
            if (absY / absX < 0.5 || absX / absY < 0.5) { // horizontal or vertical swipe: one axis is less than half of the other
                if (absX > absY){
                    if(deltaX < -_minSwipeDistance)
                        return GestureType.kSwipeLeft;
                    else if(deltaX > _minSwipeDistance)
                        return GestureType.kSwipeRight;
                } else if (absY > absX) {
                    if(deltaY < -_minSwipeDistance)
                        return GestureType.kSwipeUp;
                    else if(deltaY > _minSwipeDistance)
                        return GestureType.kSwipeDown;
                }
            }
            return GestureType.kUnknown;
        }

        private boolean _isActionOnTime() {
            // nanoTime is monotonic, so wall-clock changes do not affect the interval.
            long currentTimeMs = System.nanoTime() / 1000000;
            boolean actionOnTime = (currentTimeMs - this._lastTimeMs < this._timeBetweenActionsMs);
            // Updated on every call, so the gap is measured between consecutive gestures, not from
            // the start of a sequence.
            this._lastTimeMs = currentTimeMs;
            return actionOnTime;
        }

        private boolean _addHistory(GestureType gesture) {
            // A late gesture clears the history and starts a new sequence; five multi-finger taps
            // 400 ms apart trigger, but a 700 ms pause before the fourth restarts the count at
            // that tap.
            if (!this._isActionOnTime()) {
                this._resetHistory();
            }

            this._gestureHistory.add(gesture);
            if (this._gestureDetected()) {
                return true;
            }

            return false;
        }

        private void _resetHistory()
        {
            this._gestureHistory.clear();
        }

        /**
         * Only the tail is compared, so any kSingleTap, swipe or kUnknown among the last five
         * blocks a match, and a sixth on-time multi-finger tap triggers again.
         */
        private boolean _gestureDetected() {
            if(this._gestureHistory.size() < this._gestureRef.size())
                return false;
            boolean detected = this._gestureHistory.subList(this._gestureHistory.size() - this._gestureRef.size(), this._gestureHistory.size()).equals(this._gestureRef);
            if(detected)
                BradeRoSdkLib.DevModeOnGestureRecognized(DevMode._callback);
            return detected;
        }
    }
}
