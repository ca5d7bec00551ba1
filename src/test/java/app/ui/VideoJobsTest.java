package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Base64;

import app.config.AppConfig;

import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.dueeeke.player.VideoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelectorActivity;
import com.quanetra.StartApp;
import com.quanetra.camera.CameraActivity;
import com.quanetra.camera.ScanCaptureActivity;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends BridgeTestBase {
    MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StartApp.answer(request);
            }
        });
        server.start();
        AppConfig.tokenUrl = server.url("/api/video/uploadToken").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    File video(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[4096]);
        return file;
    }

    String mainPage() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void shotVideoIsUploadedAndItsIdSentOrTheFailureShown() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.shootVideo();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        File file = video("clip1.mp4");
        activity.onActivityResult(2048, Activity.RESULT_OK, new Intent().putExtra("video", file.getPath()));
        waitFor(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:vue.upvideo1('vid-clip1.mp4','clip1.mp4')", mainPage());

        activity.onActivityResult(2048, Activity.RESULT_OK, new Intent().putExtra("video", new File(app.getFilesDir(), "gone.mp4").getPath()));
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("视频上传失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.mp4"));
    }

    @Test
    public void recordedShortVideoIsUploadedAndBothScreensClose() throws Exception {
        bridge.shortVideoRecord("http://127.0.0.1/record-info");
        Intent open = shadowOf(activity).getNextStartedActivity();
        AlivcSvideoRecordActivity record = Robolectric.buildActivity(AlivcSvideoRecordActivity.class, open).setup().get();
        File file = video("short1.mp4");
        AlivcSvideoRecordActivity.sFinishListener.recordDidFinish(file.getPath(), record, record);
        waitFor(() -> last() != null);
        assertEquals("javascript:configVideoInfo('vid-short1.mp4','short1.mp4')", last());
        assertTrue(record.isFinishing());
    }

    @Test
    public void pickedPhotosReachThePageOneByOne() throws Exception {
        bridge.selectPhotos(2);
        idle();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickerIntent).setup().get();
        Intent getContent = shadowOf(picker).getNextStartedActivityForResult().intent;
        File a = new File(app.getFilesDir(), "a.jpg");
        File b = new File(app.getFilesDir(), "b.jpg");
        Files.write(a.toPath(), new byte[]{1, 2});
        Files.write(b.toPath(), new byte[]{3, 4, 5});
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(getContent, Activity.RESULT_OK, picked);
        idle();
        idle();
        assertEquals("javascript:selectPhotoAt( 0, 2, '" + Base64.encodeToString(new byte[]{1, 2}, Base64.NO_WRAP) + "')", page.get(0));
        assertEquals("javascript:selectPhotoAt( 1, 2, '" + Base64.encodeToString(new byte[]{3, 4, 5}, Base64.NO_WRAP) + "')", page.get(1));
    }

    @Test
    public void playerPlaysTheUrlOrShowsItsError() {
        String url = "http://127.0.0.1/v/1.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        bridge.playVideo(url, "0", "1", "Lesson");
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Lesson", player.getTitle());
        assertTrue(player.player.isPlaying());

        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/v/missing.mp4"), new java.io.IOException("404"));
        bridge.playVideo("http://127.0.0.1/v/missing.mp4", "0", "0", "");
        Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeReachesThePageOrTheFailureIsShown() throws Exception {
        grant(Manifest.permission.CAMERA);
        bridge.scan();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1024, scan.requestCode);
        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class, scan.intent).setup().get();
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("hello 'scan'", BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(scanner.camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        activity.onActivityResult(1024, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("javascript:scanCodeBack(\"hello 'scan'\")", mainPage());

        activity.onActivityResult(1024, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }
}
