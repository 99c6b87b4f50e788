/*
 * Runs the app's camera, photo editor and recording screens through AppDriver, with helpers that
 * make the device inputs: a JPEG handed to the camera callback, a gallery photo file, a paced sine
 * tone from the microphone and NV21 preview frames. The @Before method registers two cameras and a
 * JPEG quality cache entry before each test. Results are read back from what the app uploads to
 * StubServer (images, messages, video containers) or saves to disk, then decoded and checked pixel
 * by pixel within a JPEG tolerance. The editor tests share the editorApp field, which hallEditor
 * sets and which must therefore be called first.
 */
package com.melvolix.poppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageButton;
import com.melvolix.poppy.video.PreviewVideoActivity;
import com.melvolix.poppy.widget.video.RecordProgressBar;
import com.melvolix.stubserver.Store;
import com.melvolix.stubserver.StubServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera, the photo editor and video recording, from the screens that open them. Robolectric's
 * camera, microphone and media player are the devices: the test gives the camera's pictures and
 * preview frames, the microphone's sound, and the gallery's photo.
 */
@RunWith(AppTestRunner.class)
public class CameraJobsTest {

    /** The device: a back camera and a front camera, and the JPEG qualities its media profile reports. */
    @Before
    public void cameras() {
        // Camera 0 faces back and camera 1 faces front (the CameraInfo facing values 0 and 1),
        // mounted at 90 and 270 degrees.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Fills CameraProfile's cached entry for camera 0 with three quality levels, so the app's
        // quality lookup for that camera reads them from the cache.
        ReflectionHelpers.<Map<Integer, int[]>>getStaticField(CameraProfile.class, "sCache")
                .put(0, new int[] {60, 80, 95});
    }

    @Test
    public void photoFromTheHallCameraGoesFilteredToTheEditor() throws Exception {
        AppDriver app = AppDriver.loggedIn("cam01");
        app.click("fragment_kaca").click("img_bar_right").click(app.current().getString(R.string.hall_camera_button_alert_camera));
        CameraActivity camera = (CameraActivity) app.current();
        // The flash is switched to on, and this is checked on the opened camera's own parameters.
        app.click("button_switch_flash").click("camera_falsh_up");
        assertEquals("on", camera.camera.getParameters().getFlashMode());
        app.click("button_switch_camera");
        // Switching must open the front camera, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        app.click("button_filter_camera").click("camera_filer_btn_4").click("button_capture");
        // The camera delivers the JPEG of the picture the app asked it to take.
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera.camera, "mJpegCallback");
        // Calling the app's JPEG callback directly is what delivers the photo; the editor opens
        // after follow.
        jpeg.onPictureTaken(sensorPicture(), camera.camera);
        app.follow();
        // The front camera's shot is mirrored and turned upright: the sensor's right (blue) half
        // comes out on top, the red half below; the grey filter turns them into their luminance.
        Bitmap shown = ((PsActivity) app.current()).doodleView.getBitmap();
        // 18 and 54 are 255 times the Rec. 709 luma weights of blue (0.0722) and red (0.2126),
        // read in the upper and lower parts of the editor's bitmap.
        assertColor(Color.rgb(18, 18, 18), shown.getPixel(160, 100));
        assertColor(Color.rgb(54, 54, 54), shown.getPixel(160, 370));
    }

    @Test
    public void albumPhotoOpensInTheEditor() throws Exception {
        AppDriver app = AppDriver.loggedIn("cam02");
        app.click("fragment_kaca").click("img_bar_right").click(app.current().getString(R.string.hall_camera_button_alert_album));
        // Choosing the album sends a GET_CONTENT intent out of the app; answer returns the
        // gallery's file Uri as its result.
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.getAction());
        app.answer(Activity.RESULT_OK, albumPhoto(240, 360));
        Bitmap shown = ((PsActivity) app.current()).doodleView.getBitmap();
        // y 370 lies beyond the photo's own 360 rows, so the editor's bitmap holds the photo
        // scaled up. The green top half is read at y 100 and the yellow bottom half at y 370.
        assertColor(Color.GREEN, shown.getPixel(160, 100));
        assertColor(Color.YELLOW, shown.getPixel(160, 370));
    }

    @Test
    public void drawingMosaicAndTextOnAPhotoGoToTheHall() throws Exception {
        PsActivity editor = hallEditor("cam03");
        editorApp.click("ps_brush_btn").click("red");
        // A red horizontal line across the photo at y 60.
        drag(editor.doodleView, 20, 60, 300, 60);
        editorApp.click("ps_brush_btn").click("mosaic");
        // A mosaic stroke down the middle at x 160, crossing the red line.
        drag(editor.doodleView, 160, 20, 160, 300);
        editorApp.click("ps_text_btn").type("editText", "hello");
        // Sending asks for confirmation first; the toast then reports the upload as done.
        editorApp.click("ps_send_btn").click(editor.getString(R.string.dialog_ok));
        editorApp.expectToast("发送成功");
        Store.Media sent = lastMedia(editorApp);
        assertEquals("space_private_photo", sent.type);
        Bitmap image = BitmapFactory.decodeByteArray(sent.image, 0, sent.image.length);
        // At x 100 the red line is away from the mosaic column and keeps the brush colour.
        assertColor(editor.getResources().getColor(R.color.ps_paint_red), image.getPixel(100, 60));
        // Under the mosaic stroke the photo is pixelated: the thin red line vanishes into a green block.
        assertColor(Color.GREEN, image.getPixel(160, 60));
        // The white text, in the middle of the green half.
        assertTrue(lightPixels(image, 130, 185, 190, 215) > 30);
    }

    @Test
    public void croppedAndTurnedPhotoGoesToMySpace() throws Exception {
        AppDriver app = AppDriver.loggedIn("cam04").click("fragment_my").click("my_space_cell");
        GridView grid = app.view("public_images_gridview");
        // The first ImageButton found in the grid is tapped, and its menu offers the album.
        app.tap(find(grid, ImageButton.class)).click(app.current().getString(R.string.hall_camera_button_alert_album));
        // A landscape photo is shown upright (its green half on top) and narrower than the screen;
        // the crop keeps the screen's proportions, and the cropped photo fills the screen.
        app.answer(Activity.RESULT_OK, albumPhoto(400, 200));
        PsActivity editor = (PsActivity) app.current();
        // White at (10, 235) is background beside the narrower, upright photo before cropping.
        assertColor(Color.WHITE, editor.doodleView.getBitmap().getPixel(10, 235));
        app.click("ps_crop_btn").click("done_btn");
        // After the crop the photo fills the bitmap, so the same left column is now green.
        assertColor(Color.GREEN, editor.doodleView.getBitmap().getPixel(10, 100));
        // Settings, then rotate, then send, pressed in that order through the editor's buttons.
        app.click("ps_set_btn").click("ps_rotate_btn").click("ps_send_btn");
        app.expectToast("发送成功");
        Store.Media sent = lastMedia(app);
        assertEquals("space_public_photo", sent.type);
        // Turned a quarter clockwise: the green half is on the right, in a landscape band.
        Bitmap image = BitmapFactory.decodeByteArray(sent.image, 0, sent.image.length);
        assertColor(Color.YELLOW, image.getPixel(80, 140));
        assertColor(Color.GREEN, image.getPixel(240, 330));
        assertColor(Color.WHITE, image.getPixel(160, 60));
    }

    @Test
    public void editedPhotoIsSavedToTheGallery() throws Exception {
        PsActivity editor = hallEditor("cam05");
        editorApp.click("ps_brush_btn").click("blue");
        drag(editor.doodleView, 20, 60, 300, 60);
        editorApp.click("ps_set_btn").click("ps_save_btn");
        // The toast gives the saved file's path after its "图片已保存：" prefix; stripping the prefix
        // yields the file to read back.
        byte[] file = Files.readAllBytes(new File(AppDriver.toast().replace("图片已保存：", "")).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
        // The saved file must keep both the drawn blue line at y 60 and the photo's green and
        // yellow halves.
        assertColor(editor.getResources().getColor(R.color.ps_paint_blue), saved.getPixel(160, 60));
        assertColor(Color.GREEN, saved.getPixel(160, 100));
        assertColor(Color.YELLOW, saved.getPixel(160, 370));
    }

    @Test
    public void leavingTheEditorWithChangesAsksFirst() throws Exception {
        PsActivity editor = hallEditor("cam06");
        // One stroke makes the editor count as changed, so going back shows a dialog instead of
        // leaving.
        drag(editor.doodleView, 20, 60, 300, 60);
        editorApp.click("ps_back");
        assertTrue(editorApp.current() instanceof PsActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        editorApp.click(editor.getString(R.string.dialog_ok));
        // Confirming the dialog leaves the editor for the main tabs.
        assertTrue(editorApp.current() instanceof MainTabActivity);
    }

    @Test
    public void voiceNoteTimerAndAnonymousGoWithAGroupSend() throws Exception {
        // The tone source is set before recording starts, since the app's AudioRecord reads from
        // it.
        microphone();
        Store.User friend = friendOf("cam08", "cam08friend");
        AppDriver app = AppDriver.loggedIn("cam08").click("fragment_chat").click("nav_more_btn").click("chat_menu_group_send");
        app.click(app.current().getString(R.string.menu_button_alert_album)).answer(Activity.RESULT_OK, albumPhoto(240, 360));
        app.click("ps_voice_btn");
        // The record button sits in a popup window and is found as the shown view with that id.
        View record = inPopup(R.id.voice_tube_btn);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        app.follow();
        // The microphone's reads take real time, so 2300 ms of real sleep between press and
        // release is what lets samples be recorded.
        Thread.sleep(2300);
        record.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        app.follow();
        // The recorded note is read from the cache file before sending, so its bytes can be
        // compared with the uploaded audio.
        byte[] voice = Files.readAllBytes(new File(app.current().getCacheDir(), "audio/message_temp_.spx").toPath());
        // Viewing time 3 and anonymity are set through the settings menu; the next button then
        // leads to the recipient picker.
        app.click("ps_set_btn").click("ps_time_btn").click("time_3");
        app.click("ps_set_btn").click("ps_anonymous_btn");
        app.click("下一步");
        assertTrue(app.current() instanceof ChatGroupSendActivity);
        app.clickRow("cam08friend").click("chat_over_btn");
        Store.Message sent = lastMessage(app);
        // Only the chosen friend receives it, with the chosen time, anonymity and the same audio
        // bytes.
        assertEquals(Set.of(friend.kid), sent.receivers);
        assertEquals(3, sent.validTime);
        assertTrue(sent.anonymous);
        assertTrue(voice.length > 100 && Arrays.equals(voice, sent.audio));
        Bitmap image = BitmapFactory.decodeByteArray(sent.image, 0, sent.image.length);
        assertColor(Color.GREEN, image.getPixel(160, 100));
    }

    @Test
    public void photoFromAChatGoesToTheFriendWithItsViewingTime() throws Exception {
        Store.User friend = friendOf("cam09", "cam09friend");
        AppDriver app = AppDriver.loggedIn("cam09").click("fragment_chat").click("nav_more_btn").click("chat_menu_new_conversation");
        app.clickRow("cam09friend").click("chat_camera_shot").click(app.current().getString(R.string.menu_button_alert_album));
        app.answer(Activity.RESULT_OK, albumPhoto(240, 360));
        // The chosen time_5 becomes the message's validTime of 5.
        app.click("ps_set_btn").click("ps_time_btn").click("time_5").click("ps_send_btn");
        assertTrue(app.current() instanceof ChatConversationActivity);
        Store.Message sent = lastMessage(app);
        assertEquals(Set.of(friend.kid), sent.receivers);
        assertEquals(5, sent.validTime);
        Bitmap image = BitmapFactory.decodeByteArray(sent.image, 0, sent.image.length);
        assertColor(Color.YELLOW, image.getPixel(160, 370));
    }

    @Test
    public void anEmptyBoardIsNotSentButADrawingAfterTheWarningIs() throws Exception {
        Store.User friend = friendOf("cam12", "cam12friend");
        AppDriver app = AppDriver.loggedIn("cam12").click("fragment_chat").click("nav_more_btn").click("chat_menu_new_conversation");
        app.clickRow("cam12friend").click("chat_camera_shot").click(app.current().getString(R.string.menu_button_alert_newboard));
        // Sending an empty new board is refused with a toast, and the editor stays open.
        PsActivity editor = (PsActivity) app.click("ps_send_btn").current();
        assertEquals("还没有内容，不能发送！", AppDriver.toast());
        // After one stroke, the same send goes straight to the conversation with no further
        // warning.
        drag(editor.doodleView, 20, 60, 300, 60);
        app.click("ps_send_btn");
        assertTrue(app.current() instanceof ChatConversationActivity);
        assertEquals(Set.of(friend.kid), lastMessage(app).receivers);
    }

    @Test
    public void recordedVideoIsPreviewedAndPublishedToTheHall() throws Exception {
        microphone();
        AppDriver app = AppDriver.loggedIn("cam07");
        app.click("fragment_kaca").click("img_bar_right").click(app.current().getString(R.string.hall_camera_button_alert_video));
        holdToRecord(app, 3500);
        // Holding for 3500 ms must fill the progress bar past 3000 and show the next button.
        assertTrue(((RecordProgressBar) app.view("progressbar")).getProgress() >= 3000);
        assertTrue(app.view("img_next").isShown());
        String path = preview(app);
        // The media player shadow needs info for this exact path, 3500 ms long, before the preview
        // can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3500, 0));
        app.click("playVideo");
        // Starting playback hides the play button.
        assertFalse(app.view("playVideo").isShown());
        app.click("btn_preview_ok").click(app.current().getString(R.string.dialog_ok));
        Store.Media sent = lastMedia(app);
        // All three video tests expect mtype 3 for a recorded video.
        assertEquals(3, sent.mtype);
        assertEquals("space_private_photo", sent.type);
        // The recorder's container: the camera frames, cropped square and turned upright (the
        // sensor's bright left part on top), then the microphone's encoded sound.
        DataInputStream video = new DataInputStream(new ByteArrayInputStream(StubServer.store().file(sent.videoUrl)));
        // The container must start with the magic RAVF; the 20 header bytes after it (4+8+4+4) are
        // skipped unread.
        byte[] magic = new byte[4];
        video.readFully(magic);
        assertEquals("RAVF", new String(magic, "US-ASCII"));
        video.skipBytes(4 + 8 + 4 + 4);
        int frames = 0;
        byte[] audio = null;
        // Reads records until the first audio record or the end. A 'V' record holds a long, the
        // width, the height, a length and the frame's bytes; any other tag is taken as audio, an
        // int length and its bytes.
        for (int tag; audio == null && (tag = video.read()) >= 0; ) {
            if (tag == 'V') {
                video.readLong();
                // 480 by 480: the 640x480 frame cropped square.
                assertEquals(480, video.readInt());
                assertEquals(480, video.readInt());
                byte[] picture = new byte[video.readInt()];
                video.readFully(picture);
                // In the middle column, row 10 must be bright (200) and row 470 dark (50), so the
                // sensor's bright left part ended up on top. The bytes are read unsigned because
                // 200 exceeds a signed byte.
                assertEquals(200, picture[10 * 480 + 240] & 0xff);
                assertEquals(50, picture[470 * 480 + 240] & 0xff);
                frames++;
            } else {
                audio = new byte[video.readInt()];
                video.readFully(audio);
            }
        }
        // holdToRecord delivers about 3500 / 62, that is 57, frames, so more than 30 means most of
        // them were kept.
        assertTrue("frames " + frames, frames > 30);
        // A nonzero byte well inside the audio shows that sound was encoded, not silence.
        assertTrue(audio.length > 1000 && audio[500] != 0);
    }

    @Test
    public void recordedVideoGoesToAGroupSend() throws Exception {
        microphone();
        Store.User friend = friendOf("cam10", "cam10friend");
        AppDriver app = AppDriver.loggedIn("cam10").click("fragment_chat").click("nav_more_btn").click("chat_menu_group_send");
        app.click(app.current().getString(R.string.hall_camera_button_alert_video));
        holdToRecord(app, 3200);
        // The file at the preview's path is the recording, and the server must hold exactly these
        // bytes.
        byte[] recorded = Files.readAllBytes(new File(preview(app)).toPath());
        app.click("btn_preview_ok");
        assertTrue(app.current() instanceof ChatGroupSendActivity);
        app.clickRow("cam10friend").click("chat_over_btn");
        Store.Message sent = lastMessage(app);
        assertEquals(3, sent.mtype);
        assertEquals(Set.of(friend.kid), sent.receivers);
        assertTrue(Arrays.equals(recorded, StubServer.store().file(sent.videoUrl)));
    }

    @Test
    public void recordedVideoGoesToTheChat() throws Exception {
        microphone();
        Store.User friend = friendOf("cam11", "cam11friend");
        AppDriver app = AppDriver.loggedIn("cam11").click("fragment_chat").click("nav_more_btn").click("chat_menu_new_conversation");
        app.clickRow("cam11friend").click("chat_camera_shot").click(app.current().getString(R.string.hall_camera_button_alert_video));
        holdToRecord(app, 3200);
        byte[] recorded = Files.readAllBytes(new File(preview(app)).toPath());
        app.click("btn_preview_ok");
        assertTrue(app.current() instanceof ChatConversationActivity);
        Store.Message sent = lastMessage(app);
        assertEquals(3, sent.mtype);
        assertEquals(Set.of(friend.kid), sent.receivers);
        assertTrue(Arrays.equals(recorded, StubServer.store().file(sent.videoUrl)));
    }

    // ---- helpers ----

    private AppDriver editorApp;

    /** The editor opened from the hall's album item with the gallery photo of albumPhoto(240, 360). */
    private PsActivity hallEditor(String user) throws Exception {
        // Sets the editorApp field, which the calling test keeps using after the editor is
        // returned.
        editorApp = AppDriver.loggedIn(user);
        editorApp.click("fragment_kaca").click("img_bar_right").click(editorApp.current().getString(R.string.hall_camera_button_alert_album));
        editorApp.answer(Activity.RESULT_OK, albumPhoto(240, 360));
        return (PsActivity) editorApp.current();
    }

    /** A picture as the camera sensor gives it (landscape 640x480 JPEG): the left half red, the right half blue. */
    private static byte[] sensorPicture() {
        // Blue fill, then the left half, x 0 to 320, painted red; compressed at quality 95.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        c.drawRect(0, 0, 320, 480, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * A photo in the gallery, green in its first half (the top, or the left when landscape) and
     * yellow in the other, handed back as the gallery does: a file Uri.
     */
    private static Intent albumPhoto(int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.YELLOW);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // Landscape gets a green left half (400x200 gives the rect 0,0 to 200,200); portrait gets
        // a green top half (240x360 gives 0,0 to 240,180).
        c.drawRect(0, 0, width > height ? width / 2f : width, width > height ? height : height / 2f, green);
        // Always the same cache file, so each call overwrites the previous photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album-photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** The microphone: a tone, paced like the device (a read takes as long as the samples it gives). */
    private static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Fills shorts, then writes each as two bytes, low byte first (16-bit
                // little-endian), and returns a byte count twice the number of samples read.
                short[] samples = new short[size / 2];
                int n = readInShortArray(samples, 0, samples.length, isBlocking);
                for (int i = 0; i < n; i++) {
                    data[offset + 2 * i] = (byte) samples[i];
                    data[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
                }
                return 2 * n;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                try {
                    // Sleeps as long as the samples would last at 11025 a second, at least 1 ms:
                    // 1024 samples take 1024000 / 11025 = 92 ms.
                    Thread.sleep(Math.max(1, size * 1000L / 11025));
                } catch (InterruptedException e) {
                    // An interrupted read reports no samples.
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    // A sine of amplitude 8000, its phase restarting at 0 on every read.
                    data[offset + i] = (short) (8000 * Math.sin(i / 5.0));
                }
                return size;
            }
        });
    }

    /**
     * Holds a finger on the recording screen for that long while the camera delivers its preview
     * frames (640x480 NV21, 16 a second): bright in the sensor's left part, dark elsewhere.
     */
    private static void holdToRecord(AppDriver app, long millis) throws Exception {
        // 640*480 luma bytes plus half as many interleaved chroma bytes, 460800 in all; the 128
        // fill makes the chroma neutral.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            // Each luma row is 50, with its first 240 columns then set to 200.
            Arrays.fill(frame, y * 640, y * 640 + 640, (byte) 50);
            Arrays.fill(frame, y * 640, y * 640 + 240, (byte) 200);
        }
        // The recording activity's camera is reached through its camera field.
        Camera camera = ReflectionHelpers.getField(app.current(), "camera");
        View area = app.view("previewLayout");
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Every 62 ms (about 16 times a second) one frame is delivered, the main looper advances
        // 62 ms and the same real time passes, so both the recorder's clock and its threads see
        // the hold. 3500 ms gives 57 frames.
        for (long held = 0; held < millis; held += 62) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(62));
            Thread.sleep(62);
        }
        // Lifting the finger ends the recording, with the event timed at the current uptime.
        area.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        app.follow();
    }

    /** "Next" on the recording screen, on to the preview once the video is put together; its file. */
    private static String preview(AppDriver app) throws Exception {
        app.click("img_next");
        // The video is put together in the background, so this allows up to ten follow rounds for
        // the preview to open.
        for (int i = 0; i < 10 && !(app.current() instanceof PreviewVideoActivity); i++) {
            app.follow();
        }
        // The preview screen's intent carries the video's file path.
        return app.current().getIntent().getStringExtra("KEY_VIDEO_PATH");
    }

    /** A user on the server who is that (new) user's friend: each follows the other. */
    private static Store.User friendOf(String me, String name) throws Exception {
        Store store = StubServer.start();
        Store.User friend = store.newUser();
        friend.username = name;
        friend.password = "secret1";
        friend.nickname = name;
        Store.User user = store.newUser();
        user.username = me;
        user.password = "secret1";
        user.nickname = me;
        // Follows are kept as "kid>kid" strings; adding both orders makes each user follow the
        // other.
        store.follows.add(user.kid + ">" + friend.kid);
        store.follows.add(friend.kid + ">" + user.kid);
        return friend;
    }

    /** A finger drawn across the view from one point to another. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 10 ms apart along the straight line: (20,60) to (300,60) steps 28 px, through
        // x 48, 76 and so on up to 300. The finger lifts at 120 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The shown view with that id in a popup window over the activity. */
    private static View inPopup(int id) {
        // Windows are scanned from first to last, and the first shown match is returned; hidden
        // views with the id are passed over.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no popup shows #" + id);
    }

    /** The first view of that class in the tree. */
    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first, each parent before its children; returns null when nothing in the tree
        // matches.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The colour, allowing a little for the JPEGs on the way. */
    private static void assertColor(int expected, int pixel) {
        // Each channel must be within 11 of the expected one; the failure message gives the pixel
        // in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 12
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 12);
    }

    /** How many near-white pixels that part of the image holds. */
    private static int lightPixels(Bitmap image, int left, int top, int right, int bottom) {
        int n = 0;
        // The ranges are half-open. The drawing test's text area is 60 x 30 = 1800 pixels, of
        // which more than 30 must be light.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int c = image.getPixel(x, y);
                // Light means all three channels are above 150.
                n += Color.red(c) > 150 && Color.green(c) > 150 && Color.blue(c) > 150 ? 1 : 0;
            }
        }
        return n;
    }

    private static Store.Media lastMedia(AppDriver app) throws Exception {
        // Media belong to a user by kid; messages, below, by sender.
        return last(app, StubServer.store().media.values(), m -> m.kid);
    }

    private static Store.Message lastMessage(AppDriver app) throws Exception {
        return last(app, StubServer.store().messages.values(), m -> m.sender);
    }

    /** The last of those on the server, once it is the app's user's (the upload runs on another thread). */
    private static <T> T last(AppDriver app, Collection<T> all, Function<T, String> owner) throws Exception {
        // The logged-in user's kid, which the newest item's owner must equal.
        String me = ChatJobsTest.kid(app);
        List<T> copy = new ArrayList<T>();
        app.until(() -> {
            // The copy is taken under the store's lock because the upload thread adds to the
            // collection. Polling ends when the newest item belongs to this user.
            synchronized (StubServer.store()) {
                copy.clear();
                copy.addAll(all);
            }
            return me.equals(owner.apply(copy.get(copy.size() - 1)));
        });
        // Returns the newest item of the last copy taken.
        return copy.get(copy.size() - 1);
    }
}
