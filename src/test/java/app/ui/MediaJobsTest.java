/*
 * Exercises the bridge's media calls: shooting, picking and recording videos that are uploaded to
 * a local VideoUploadServer, playing videos, picking photos and scanning QR codes. One server runs
 * for the whole class. Before each test, AppConfig.tokenUrl is pointed at it and the camera, audio
 * and storage permissions are granted. Screens the bridge opens are captured from the shadows and
 * built with Robolectric, and their results are fed back to MainActivity by hand. The test then
 * waits for the page script or toast that ends the flow. Uploaded bytes are checked through
 * server.videos, keyed by the object name the page receives.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Base64;
import android.webkit.ValueCallback;

import app.config.AppConfig;

import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.VideoJSData;
import com.dueeeke.player.VideoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelectorActivity;
import com.quanetra.camera.CameraActivity;
import com.quanetra.camera.ScanCaptureActivity;

import java.io.File;
import java.nio.file.Files;

import media.player.VideoPlayerManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import server.VideoUploadServer;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends BridgeTestBase {
    /**
     * Started once before the first test and stopped after the last.
     */
    static VideoUploadServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new VideoUploadServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Reset before each test because some tests point it elsewhere, at a missing path or at
        // another token server.
        AppConfig.tokenUrl = server.url() + "api/video/uploadToken";
        // With these granted, the bridge's permission checks pass; the scan refusal test denies
        // CAMERA again to reach the other path.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** shootVideo: the choice dialog, the camera screen, then the shot video is uploaded. */
    String shoot(byte[] video) throws Exception {
        bridge.shootVideo();
        idle();
        // Item 1 of the choice dialog leads to the camera screen; item 0, used in aPickedVideo,
        // leads to the picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        CameraActivity shooter = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // With null, no file is written, so the later upload finds nothing at videoPath.
        if (video != null) {
            Files.write(new File(shooter.videoPath).toPath(), video);
        }
        shooter.finishWith(true);
        shadowOf(activity).receiveResult(camera, shadowOf(shooter).getResultCode(), shadowOf(shooter).getResultIntent());
        // The uploaded object key ends with "/" plus this file name.
        return new File(shooter.videoPath).getName();
    }

    @Test
    public void shootVideoUploadsItAndTellsThePage() throws Exception {
        byte[] video = "shot video bytes".getBytes();
        String name = shoot(video);
        // The upload finishes off the main thread, so the test polls until the page's last URL is
        // the upvideo1 call.
        waitFor(() -> String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).startsWith("javascript:vue.upvideo1"));
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        // Splitting on single quotes puts the first quoted argument at index 1 and the second, the
        // object key, at index 3. For a URL starting javascript:vue.upvideo1('x','video/x/v.mp4',
        // the pieces are "javascript:vue.upvideo1(", "x", ",", "video/x/v.mp4".
        String object = url.split("'")[3];
        assertTrue(object.endsWith("/" + name));
        // The first quoted argument must equal the key's second path segment, which is "x" in the
        // example above.
        assertTrue(url.startsWith("javascript:vue.upvideo1('" + object.split("/")[1] + "'"));
        assertArrayEquals(video, server.videos.get(object));
        assertEquals("视频上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShotThatWroteNoFileFailsTheUpload() throws Exception {
        shoot(null);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("视频上传失败"));
        // The failure toast carries the upload's message about the missing file, and the progress
        // dialog must be dismissed.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("file not exist"));
        assertFalse(activity.progressDialog.isShowing());
    }

    /** shootVideo's other choice: the picked video's path (FileUtils2) is uploaded the same way. */
    @Test
    public void aPickedVideoIsUploaded() throws Exception {
        File file = new File(app.getFilesDir(), "picked.mp4");
        Files.write(file.toPath(), "picked video".getBytes());
        bridge.shootVideo();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for result with request code 4096, and its answer is delivered
        // under that same intent.
        assertEquals(4096, pick.requestCode);
        // The picked file comes back as a file Uri; its name becomes the end of the object key.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).startsWith("javascript:vue.upvideo1"));
        String object = shadowOf(activity.webView).getLastLoadedUrl().split("'")[3];
        assertTrue(object.endsWith("/picked.mp4"));
        assertArrayEquals("picked video".getBytes(), server.videos.get(object));
    }

    /** shortVideoRecord: the record screen's page records and finishes; VideoUploader uploads it. */
    @Test
    public void shortVideoRecordUploadsTheRecording() throws Exception {
        bridge.shortVideoRecord("http://127.0.0.1/record");
        Intent started = shadowOf(app).getNextStartedActivity();
        AlivcSvideoRecordActivity recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class, started).setup().get();
        // The record screen's own WebView exposes a VideoJSData object as ykAPP, which the test
        // calls as that screen's page would.
        VideoJSData recordPage = (VideoJSData) shadowOf(recorder.webView).getJavascriptInterface("ykAPP");
        recordPage.shortVideoStart();
        // Idling between start and finish lets the work posted by shortVideoStart run first.
        idle();
        recordPage.shortVideoFinish();
        // The upload ends with a configVideoInfo script whose quoted arguments follow the same
        // layout as upvideo1's.
        waitFor(() -> last() != null && last().startsWith("javascript:configVideoInfo"));
        String object = last().split("'")[3];
        assertNotNull(server.videos.get(object));
        assertTrue(last().startsWith("javascript:configVideoInfo('" + object.split("/")[1] + "'"));
        assertTrue(recorder.isFinishing());
    }

    /** shortVideoRecord's screen finishes with a recorded file, then waits for VideoUploader's toast. */
    void finishRecording() throws Exception {
        bridge.shortVideoRecord("http://127.0.0.1/record");
        Activity recorder = Robolectric.buildActivity(AlivcSvideoRecordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        File video = new File(app.getFilesDir(), "v.mp4");
        // Eight zero bytes are enough, since no test using this helper checks the content.
        Files.write(video.toPath(), new byte[8]);
        // Calls the static finish listener directly, passing the recorder for both of its last two
        // arguments.
        AlivcSvideoRecordActivity.sFinishListener.recordDidFinish(video.getPath(), recorder, recorder);
        // Waits for any toast, since both success and failure end in one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aFailedTokenAnswerShowsItsMessage() throws Exception {
        // The token request goes to a path the server does not serve; the toast must mention 404
        // and no script may reach the page.
        AppConfig.tokenUrl = server.url() + "api/video/none";
        finishRecording();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("404"));
        assertTrue(page.isEmpty());
    }

    /** A store that refuses the auth ends both upload paths with its answer, not in a retry loop. */
    @Test
    public void aRefusedUploadShowsTheStoresAnswer() throws Exception {
        MockWebServer tokens = new MockWebServer();
        String auth = Base64.encodeToString("{\"AccessKeyId\":\"vod-x\",\"SecurityToken\":\"unknown\"}".getBytes(), Base64.NO_WRAP);
        // The token answer's uploadAuth and uploadAddress are Base64-encoded JSON. The address
        // sends the upload to the VideoUploadServer, bucket vod, file video/x/v.mp4. The auth
        // carries a security token the store answers with Forbidden.
        String address = Base64.encodeToString(("{\"Endpoint\":\"" + server.url() + "\",\"Bucket\":\"vod\",\"FileName\":\"video/x/v.mp4\"}").getBytes(), Base64.NO_WRAP);
        // Two identical answers are queued, one for each upload path, since each upload asks for
        // its own token.
        for (int i = 0; i < 2; i++) {
            tokens.enqueue(new MockResponse().setBody("{\"success\":true,\"message\":\"ok\",\"data\":{\"uploadAuth\":\"" + auth
                    + "\",\"uploadAddress\":\"" + address + "\",\"videoId\":\"x\"}}"));
        }
        AppConfig.tokenUrl = tokens.url("/api/video/uploadToken").toString();
        shoot("shot".getBytes());
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("视频上传失败"));
        assertEquals("视频上传失败：Forbidden", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());

        // finishRecording waits only for a non-null toast, which the first path's toast would
        // otherwise satisfy at once.
        ShadowToast.reset();
        finishRecording();
        assertEquals("视频上传失败：Forbidden", ShadowToast.getTextOfLatestToast());
        // The recording path's progress dialog belongs to bridge.videoUploader rather than to the
        // activity.
        assertFalse(bridge.videoUploader.progressDialog.isShowing());
        tokens.shutdown();
    }

    @Test
    public void playVideoPlaysThroughTheManagerAndReleases() {
        String url = "http://127.0.0.1/video.mp4";
        // ShadowMediaPlayer plays only sources registered beforehand; this one lasts 5000 ms and
        // prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), null), new ShadowMediaPlayer.MediaInfo(5000, 0));
        bridge.playVideo(url, "0", "1", "Title");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Title", started.getStringExtra("full"));
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, started).setup();
        VideoActivity player = screen.get();
        idle();
        // While the screen runs, its videoView is held by the VideoPlayerManager singleton;
        // destroying the screen must empty that list.
        assertTrue(VideoPlayerManager.getInstance().players.contains(player.videoView));
        screen.pause().stop().destroy();
        assertTrue(VideoPlayerManager.getInstance().players.isEmpty());
    }

    @Test
    public void aVideoThatCannotPlayShowsTheError() {
        String url = "http://127.0.0.1/broken.mp4";
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // Schedules an error 10 ms into playback with what 1 and extra 0.
        broken.scheduleErrorAtOffset(10, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), null), broken);
        bridge.playVideo(url, "0", "0", "Broken");
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Idled twice so playback gets far enough for the scheduled error and its toast to run.
        idle();
        idle();
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
    }

    /** selectPhotos: the picker's files reach the page one after another in base64. */
    @Test
    public void selectPhotosSendsEachPhotoInBase64() throws Exception {
        // This PageView records each script into page and answers its callback at once, so no real
        // page has to evaluate anything.
        bridge.webView = new PageView(activity, page) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                page.add(script);
                callback.onReceiveValue(null);
            }
        };
        File one = new File(app.getFilesDir(), "one.jpg");
        File two = new File(app.getFilesDir(), "two.jpg");
        Files.write(one.toPath(), new byte[]{1, 2, 3});
        Files.write(two.toPath(), new byte[]{4, 5});
        bridge.selectPhotos(2);
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The picker starts its own activity for result; the test answers it with a ClipData
        // holding both file Uris, as a multi-select would.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started).setup().get();
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(one));
        clip.addItem(new ClipData.Item(Uri.fromFile(two)));
        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        idle();
        idle();
        // One script per photo, with its index, the total and the Base64 bytes. For example, {1,
        // 2, 3} is sent as selectPhotoAt( 0, 2, 'AQID') and {4, 5} as selectPhotoAt( 1, 2,
        // 'BAU=').
        assertEquals(2, page.size());
        assertEquals("javascript:selectPhotoAt( 0, 2, '" + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP) + "')", page.get(0));
        assertEquals("javascript:selectPhotoAt( 1, 2, '" + Base64.encodeToString(new byte[]{4, 5}, Base64.NO_WRAP) + "')", page.get(1));
    }

    /** scan: the scan screen decodes a QR code from a preview frame; MainActivity sends it to the page. */
    @Test
    public void scanSendsTheCodeToThePage() throws Exception {
        bridge.scan();
        idle();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class, scan).setup().get();
        int size = 240;
        Camera.Parameters parameters = scanner.camera.getParameters();
        // The preview size is set to match the frame built below.
        parameters.setPreviewSize(size, size);
        scanner.camera.setParameters(parameters);
        BitMatrix code = new QRCodeWriter().encode("hello scan", BarcodeFormat.QR_CODE, size, size);
        // A YUV frame holds 240 × 240 = 57,600 luma bytes plus half as many chroma bytes, 86,400
        // in all. Only the luma plane is filled: 0 for dark modules and 255 for light ones.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        scanner.onPreviewFrame(frame, scanner.camera);
        // The result is read right after the frame with no idle and handed to MainActivity, which
        // loads scanCodeBack with the decoded text.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("javascript:scanCodeBack(\"hello scan\")", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void aScanWhoseCameraFailedShowsTheToast() {
        // Calls MainActivity's result handler directly with request 1024 and result_type 2, which
        // must produce the decode-failure toast.
        activity.onActivityResult(1024, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanWithoutTheCameraTellsThePage() {
        // Denying undoes the grant from pointAtServer, so scan asks, and the refusal sends
        // configAuthSate(3,0).
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        bridge.scan();
        answerPermissions(false);
        assertEquals("javascript:configAuthSate(3,0)", last());
    }
}
