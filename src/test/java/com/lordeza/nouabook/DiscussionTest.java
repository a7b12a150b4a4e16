package com.lordeza.nouabook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lordeza.fragments.MesQuestionsReponsesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The discussion of a question: read-only for a citizen, answered by its élu by text, audio or video.
 */
public class DiscussionTest extends AppTest {

    /** The phone's media store, as the video picker answers: a video with its path. */
    public static class Videos extends ContentProvider {
        static File video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{video.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The élu's discussion of his pending question, opened from his profile. */
    private static DiscussionActivity eluDiscussion() {
        ProfilActivity profil = click(loginElu(), R.id.btn_mes_infos, ProfilActivity.class);
        android.support.v4.view.ViewPager attente = profil.findViewById(R.id.pager_attente);
        waitFor(() -> attente.getChildCount() == 1);
        attente.getChildAt(0).performClick();
        DiscussionActivity discussion = open(DiscussionActivity.class);
        // The screen asks for the microphone as it opens: granted.
        Intent request = shadowOf(discussion).getNextStartedActivity();
        shadowOf(discussion).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        return discussion;
    }

    private static JSONObject lastRow(DiscussionActivity discussion) {
        return discussion.list_reponses.get(discussion.list_reponses.size() - 1);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    @Test
    public void citizenSeesTheThreadReadOnly() {
        loginCitoyen();
        DetailsEluActivity elu = DetailsEluTest.eluPage("Amira");
        elu.findViewById(R.id.tab4).performClick();
        waitFor(() -> fragmentView(elu, MesQuestionsReponsesFragment.class) != null
                && count(fragmentView(elu, MesQuestionsReponsesFragment.class), R.id.list) == 3);
        ((ListView) fragmentView(elu, MesQuestionsReponsesFragment.class).findViewById(R.id.list)).performItemClick(null, 0, 0);
        DiscussionActivity discussion = open(DiscussionActivity.class);
        assertEquals(View.GONE, discussion.findViewById(R.id.footer).getVisibility());
        assertEquals(3, count(discussion, R.id.list_reponses));
        ListView thread = discussion.findViewById(R.id.list_reponses);
        assertEquals("Haddad Yassine", text(thread.getAdapter().getView(0, null, thread), R.id.nom));
        assertEquals("Elle ouvrira à la rentrée prochaine.", text(thread.getAdapter().getView(1, null, thread), R.id.message));
    }

    @Test
    public void anotherEluSeesTheThreadReadOnly() {
        login(R.id.btn_elu, "karim@example.org", "elu2pass");
        DetailsEluActivity elu = DetailsEluTest.eluPage("Amira");
        elu.findViewById(R.id.tab4).performClick();
        waitFor(() -> fragmentView(elu, MesQuestionsReponsesFragment.class) != null
                && count(fragmentView(elu, MesQuestionsReponsesFragment.class), R.id.list) == 3);
        ((ListView) fragmentView(elu, MesQuestionsReponsesFragment.class).findViewById(R.id.list)).performItemClick(null, 2, 2);
        DiscussionActivity discussion = open(DiscussionActivity.class);
        assertEquals(View.GONE, discussion.findViewById(R.id.footer).getVisibility());
        assertEquals(1, count(discussion, R.id.list_reponses));
    }

    @Test
    public void eluRepliesWithARecordingThatIsServedBackAndPlaysInThePopup() throws Exception {
        DiscussionActivity discussion = eluDiscussion();
        byte[] recording = "3gp audio recording".getBytes("UTF-8");
        Files.write(new File(discussion.getExternalCacheDir(), "AudioResponseRecord.3gp").toPath(), recording);

        View audio = discussion.findViewById(R.id.btn_audio);
        touch(audio, MotionEvent.ACTION_DOWN);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        touch(audio, MotionEvent.ACTION_DOWN);
        touch(audio, MotionEvent.ACTION_UP);
        AlertDialog confirmer = ShadowAlertDialog.getLatestAlertDialog();
        confirmer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(discussion.getString(R.string.msg_success_rep), snackbar(discussion));

        JSONObject row = lastRow(discussion);
        assertEquals("1", row.getString("type"));
        assertArrayEquals(recording, get("upload/audio/" + row.getString("file")));

        String url = discussion.getString(R.string.URL_WEB) + "upload/audio/" + row.getString("file");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ListView thread = discussion.findViewById(R.id.list_reponses);
        thread.performItemClick(null, discussion.list_reponses.size() - 1, 0);
        assertNotNull(inPopup(R.id.progressBar1));
        inPopup(R.id.touch_outside).performClick();
        assertNull(inPopup(R.id.progressBar1));
    }

    @Test
    public void eluRepliesWithAPickedVideoThatIsServedBackAndPlays() throws Exception {
        DiscussionActivity discussion = eluDiscussion();
        byte[] clip = "mp4 video clip".getBytes("UTF-8");
        Videos.video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(Videos.video.toPath(), clip);
        Robolectric.setupContentProvider(Videos.class, "media.test");
        Uri uri = Uri.parse("content://media.test/video/1");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        discussion.findViewById(R.id.btn_video_picker).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(discussion).getNextStartedActivity();
        shadowOf(discussion).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(discussion.getString(R.string.msg_success_rep), snackbar(discussion));

        JSONObject row = lastRow(discussion);
        assertEquals("2", row.getString("type"));
        assertArrayEquals(clip, get("upload/video/" + row.getString("file")));

        ListView thread = discussion.findViewById(R.id.list_reponses);
        thread.getAdapter().getView(discussion.list_reponses.size() - 1, null, thread).findViewById(R.id.btn_play_video).performClick();
        VideoActivity video = open(VideoActivity.class);
        assertEquals(discussion.getString(R.string.URL_WEB) + "upload/video/" + row.getString("file"), video.getIntent().getStringExtra("url"));
    }
}
