/*
 * Robolectric tests drive a GameActivity through its GL surface view's renderer and the static
 * handler on GF2BaseActivity, covering two start paths: with a game data file present and without
 * one. setUp resets two private static renderer flags, builds and starts the activity, takes the
 * renderer out of the static GF2GLSurfaceView.mainView by reflection, and deletes the data file.
 * Native engine calls are checked through log lines under the tag "engine", and dialogs and toasts
 * through Robolectric shadows. Work posted to the main thread runs only when a test idles the main
 * looper, which send and idleUntil do.
 */
package com.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bradero.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GF2ActivityTest {

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GF2Renderer renderer;
    private File dataFile;

    @Before
    public void setUp() throws Exception {
        // Passing null to set only works on static fields, so these flags outlive each test and
        // must be cleared, or a later test would start already initialized.
        rendererFlag("initialized").set(null, false);
        rendererFlag("downloadedAndinitialized").set(null, false);
        ShadowProcess.clearKilledProcesses();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // The renderer field is private, so it is read by reflection from the view that the
        // started activity left in mainView.
        renderer = (GF2Renderer) viewRenderer().get(GF2GLSurfaceView.mainView);
        dataFile = new File(GF2BaseActivity.getExternalFilesDir(), activity.m_DataFileName);
        // Deleting the file makes missing game data the default, so only a test that creates the
        // file takes the data-present path.
        dataFile.delete();
    }

    @Test
    public void gameDataPresentStartsTheNativeGameAndPacesFrames() throws Exception {
        dataFile.getParentFile().mkdirs();
        assertTrue(dataFile.createNewFile());

        // With data present, surface creation marks the download done but leaves initialization to
        // the first frame.
        renderer.onSurfaceCreated(null, null);
        assertTrue(activity.downloadingDone);
        assertFalse((Boolean) rendererFlag("initialized").get(null));

        // An interval of 0.05 s means a paced frame should take at least 50,000,000 ns. The 1/60
        // default is restored before the asserts, so a failing assert does not leave slow pacing
        // for later tests.
        GF2Renderer.setAnimationInterval(0.05);
        long start = System.nanoTime();
        renderer.onDrawFrame(null);
        GF2Renderer.setAnimationInterval(1.0 / 60);
        assertTrue(System.nanoTime() - start >= 50000000L);
        assertTrue((Boolean) rendererFlag("initialized").get(null));
        assertTrue((Boolean) rendererFlag("downloadedAndinitialized").get(null));
        // A second frame follows initialization, so the log must show nativeRender after
        // nativeInit.
        renderer.onDrawFrame(null);

        GF2GLSurfaceView view = GF2GLSurfaceView.mainView;
        List<String> engine = engineLog();
        // nativeInit is expected to receive the view's own width and height.
        int init = engine.indexOf("nativeInit(" + view.getWidth() + ", " + view.getHeight() + ")");
        assertTrue(init >= 0);
        assertTrue(engine.indexOf("nativeRender()") > init);
    }

    @Test
    public void inputReachesTheRendererOnTheGlThread() throws Exception {
        final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
        // Each handler records whether it ran on a thread whose name starts with "GLThread", so
        // every expected entry is prefixed with "true".
        GF2Renderer recorder = new GF2Renderer(activity) {
            private void record(String call) {
                calls.add(Thread.currentThread().getName().startsWith("GLThread") + " " + call);
            }
            @Override public void handleActionDown(int id, float x, float y) { record("down " + id + " " + x + " " + y); }
            @Override public void handleActionUp(int id, float x, float y) { record("up " + id + " " + x + " " + y); }
            @Override public void handleActionMove(int[] ids, float[] xs, float[] ys) { record("move " + ids.length + " " + xs[1]); }
            @Override public void handleActionCancel(int[] ids, float[] xs, float[] ys) { record("cancel " + ids.length); }
            @Override public void handleKeyDown(int keyCode) { record("key " + keyCode); }
            @Override public void handleInsertText(String text) { record("insert " + text); }
            @Override public void handleDeleteBackward() { record("delete"); }
            @Override public void handleOnPause() { record("pause"); }
            @Override public void handleOnResume() { record("resume"); }
        };
        GF2GLSurfaceView view = GF2GLSurfaceView.mainView;
        // Swapping the private renderer field routes the view's input to the recorder instead of
        // the real renderer.
        viewRenderer().set(view, recorder);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 10f));
        // The pointer index 1 is shifted into the action bits. The touch helper puts pointer 1 at
        // 10 + 100 = 110, giving "down 1 110.0 20.0".
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 10f));
        // With two pointers at x = 30, pointer 1 sits at 130, which is the xs[1] value recorded as
        // "move 2 130.0".
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 30f));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 30f));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 30f));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 30f));
        // KEYCODE_BACK is 4, which is why "key 4" is expected.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        input.commitText("hi", 1);
        input.deleteSurroundingText(1, 0);
        // Pausing and resuming the controller is expected to reach handleOnPause and
        // handleOnResume.
        controller.pause();
        controller.resume();

        String[] expected = {"down 0 10.0 20.0", "down 1 110.0 20.0", "move 2 130.0", "up 1 130.0 20.0",
                "up 0 30.0 20.0", "cancel 1", "key 4", "insert hi", "delete", "pause", "resume"};
        // Calls arrive on the GL thread, so each one is polled for up to 5 s. They must arrive in
        // this order, and a call that never comes polls as null and fails the assert.
        for (String call : expected) {
            assertEquals("true " + call, calls.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void gameDataMissingChecksTheLicenceAndShowsTheRefusal() throws Exception {
        renderer.onSurfaceCreated(null, null);
        // Without a data file, the check finishes off the main thread, so the test polls until the
        // progress dialog carries the error title.
        idleUntil(() -> activity.progressDialog != null
                && activity.getString(R.string.text_error).equals(shadowOf(activity.progressDialog).getTitle().toString()));

        // The first dialog shown is the connecting one, and it must already be closed by the time
        // the error appears.
        Dialog connecting = ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.progress_dialog_title_connecting), shadowOf(connecting).getTitle().toString());
        assertFalse(connecting.isShowing());
        ProgressDialog dialog = activity.progressDialog;
        assertEquals("3. don't allow: 20561", shadowOf(dialog).getMessage().toString());
        // The same refusal text must appear both as the dialog message and as the latest toast.
        assertEquals("3. don't allow: 20561", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.downloadingDone);

        Button quit = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, quit.getVisibility());
        assertEquals(activity.getString(R.string.text_quit), quit.getText().toString());
        quit.performClick();
        // The click's work is posted to the main looper, so it must be idled before checking that
        // the activity is finishing and its process is killed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void downloadMessagesDriveTheProgressDialog() {
        // arg1 carries the download size, which becomes the horizontal progress maximum (2048
        // here); obj carries the file name.
        send(GF2Activity.MESSAGE_DOWNLOAD_STARTED, 2048, "main.obb");
        ProgressDialog progress = activity.progressDialog;
        assertTrue(progress.isShowing());
        assertEquals(ProgressDialog.STYLE_HORIZONTAL, shadowOf(progress).getProgressStyle());
        assertEquals(2048, progress.getMax());

        // The neutral button asks for confirmation. Answering with the negative button must keep
        // the progress dialog up and leave the process alive.
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_are_you_sure), shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sure.isShowing());
        assertTrue(progress.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A message with the raw code 1012 is expected to produce a nativeToggleDebugMenu call in
        // the engine log.
        send(1012, 0, null);
        assertTrue(engineLog().contains("nativeToggleDebugMenu()"));
        // Completion must dismiss the dialog, clear the field and mark the download done.
        send(GF2Activity.MESSAGE_DOWNLOAD_COMPLETE, 0, null);
        assertFalse(progress.isShowing());
        assertNull(activity.progressDialog);
        assertTrue(activity.downloadingDone);
    }

    @Test
    public void retryPromptStartsTheDownloadAgain() throws Exception {
        send(GF2Activity.HANDLER_SHOW_NO_WIFI, 0, null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_no_wifi), shadowOf(prompt).getMessage().toString());
        assertEquals(activity.getString(R.string.text_quit), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The positive button retries, which must bring a progress dialog back while mainActivity
        // still refers to this activity.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.progressDialog != null);
        assertSame(activity, GF2BaseActivity.mainActivity.get());
    }

    private void send(int what, int arg1, Object obj) {
        // arg2 is always 0. Idling right after sending makes the handler run before the caller's
        // asserts.
        GF2BaseActivity.handler.sendMessage(Message.obtain(GF2BaseActivity.handler, what, arg1, 0, obj));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the engine stand-in heard, one line a native call.
    private static List<String> engineLog() {
        return ShadowLog.getLogsForTag("engine").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once.
        // Otherwise it is retried for at most 500 rounds of 10 ms, about 5 s, and the final assert
        // fails if it never holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    // Pointer 0 at (x, 20); with two pointers, pointer 1 at (x + 100, 20).
    private static MotionEvent touch(int action, int pointers, float x) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so the handlers see ids 0 and 1.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 100 * i;
            coords[i].y = 20f;
        }
        // Down and event times are 0, meta and button state are 0, x and y precision are 1, and
        // device id, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, pointers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static Field rendererFlag(String name) throws Exception {
        // getDeclaredField reaches private fields, and setAccessible lets the tests read and write
        // them.
        Field field = GF2Renderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Field viewRenderer() throws Exception {
        Field field = GF2GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return field;
    }
}
