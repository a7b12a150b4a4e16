/*
 * Drives the discussion screen of a question. A citizen or another élu sees the thread with the
 * reply footer hidden. The élu who owns the pending question reaches it from his profile, grants
 * the microphone, and replies either by holding the audio button or by picking a video served by
 * the Videos provider. Each reply is confirmed in a dialog, acknowledged in a Snackbar and
 * appended to list_reponses with type "1" for audio or "2" for video. Its file is then fetched
 * back from the server and compared byte for byte, and playback is checked through Robolectric's
 * media shadows, fed durations beforehand.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lordeza.fragments.MesQuestionsReponsesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The discussion of a question: read-only for a citizen, answered by its élu by text, audio or video.
 */
public class DiscussionTest extends AppTest {

    /**
     * The phone's media store, as the video picker answers: a video with its path, or under
     * "document" a document provider's, which gives no path.
     */
    public static class Videos extends ContentProvider {
        /**
         * Static so the test can set the file before the provider is registered; both query and
         * openFile serve this one file.
         */
        static File video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The first path segment picks the column: DISPLAY_NAME with the bare file name for
            // "document" URIs, DATA with the absolute path otherwise.
            boolean document = uri.getPathSegments().get(0).equals("document");
            MatrixCursor cursor = new MatrixCursor(new String[]{document ? OpenableColumns.DISPLAY_NAME : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{document ? video.getName() : video.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Any URI opens the same file read-only, whatever mode is asked.
            return ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Any URI is reported as MP4 video.
            return "video/mp4";
        }

        /**
         * Writes are not supported: insert answers null, delete and update report no rows.
         */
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
        // Once loaded, the profile's pending pager holds one page for this élu; clicking it opens
        // the discussion.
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

    private static void pickVideo(DiscussionActivity discussion, Uri uri) {
        discussion.findViewById(R.id.btn_video_picker).performClick();
        // The neutral button is the dialog choice that leads to the chooser; idling lets that
        // intent be started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(discussion).getNextStartedActivity();
        // The result carries only the content URI, which the screen resolves through the provider
        // registered by the test.
        shadowOf(discussion).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static JSONObject lastRow(DiscussionActivity discussion) {
        return discussion.list_reponses.get(discussion.list_reponses.size() - 1);
    }

    private static void touch(View view, int action) {
        // A single event at 0,0 with the current uptime; only the action matters to the audio
        // button.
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
        // Opening position 0 of the questions list yields a thread of three rows.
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
        // The file is written beforehand under the external cache, with the name the screen
        // uploads, so the served bytes can be compared below.
        Files.write(new File(discussion.getExternalCacheDir(), "AudioResponseRecord.3gp").toPath(), recording);

        View audio = discussion.findViewById(R.id.btn_audio);
        // The first press raises a dialog, which is dismissed; the next press and release produce
        // the reply that is sent.
        touch(audio, MotionEvent.ACTION_DOWN);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        touch(audio, MotionEvent.ACTION_DOWN);
        touch(audio, MotionEvent.ACTION_UP);
        AlertDialog confirmer = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button confirms the upload.
        confirmer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(discussion.getString(R.string.msg_success_rep), snackbar(discussion));

        JSONObject row = lastRow(discussion);
        assertEquals("1", row.getString("type"));
        // The row holds the stored file name; the server must serve exactly the bytes written
        // above.
        assertArrayEquals(recording, get("upload/audio/" + row.getString("file")));

        String url = discussion.getString(R.string.URL_WEB) + "upload/audio/" + row.getString("file");
        // The shadow player reports 4000 ms of media ready after a 2000 ms prepare delay, which is
        // why two idle seconds below start playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 2000));
        ListView thread = discussion.findViewById(R.id.list_reponses);
        long tap = SystemClock.uptimeMillis();
        thread.performItemClick(null, discussion.list_reponses.size() - 1, 0);
        // The audio is fetched off the main thread: the tap returns at once, playback follows.
        assertEquals(tap, SystemClock.uptimeMillis());
        // The popup shows its progress bar while the audio is prepared.
        assertNotNull(inPopup(R.id.progressBar1));
        // Advancing two seconds covers the prepare delay, so the player is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(discussion.mediaPlayer.isPlaying());
        // Touching outside closes the popup, after which no window holds the progress bar.
        inPopup(R.id.touch_outside).performClick();
        assertNull(inPopup(R.id.progressBar1));

        // A second recording starts and counts; held up to the 60 s limit, it is offered once.
        shadowOf(Looper.getMainLooper()).idle();
        touch(audio, MotionEvent.ACTION_DOWN);
        // Advancing the clock five seconds and running one posted task updates the counter once,
        // to "00:05".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("00:05", text(discussion, R.id.compteur));
        // The count of shown dialogs is saved so that exactly one new confirmation can be checked.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The screen's recorder info callback is called directly; the release that follows must
        // not raise a second dialog.
        discussion.onInfo(null, 800, 0);
        touch(audio, MotionEvent.ACTION_UP);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(discussion.getString(R.string.msg_success_rep), snackbar(discussion));
        assertEquals("1", lastRow(discussion).getString("type"));
    }

    @Test
    public void eluRepliesWithAPickedVideoThatIsServedBackAndPlays() throws Exception {
        DiscussionActivity discussion = eluDiscussion();
        byte[] clip = "mp4 video clip".getBytes("UTF-8");
        // The clip lives in the app's cache dir and is served by Videos under the authority
        // "media.test".
        Videos.video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(Videos.video.toPath(), clip);
        Robolectric.setupContentProvider(Videos.class, "media.test");
        Uri uri = Uri.parse("content://media.test/video/1");
        // Durations are fed per URI: 12000 ms (12 s) for the media URI, accepted, and 40000 ms (40
        // s) for the document URI, over the 30 s limit and refused.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        Uri document = Uri.parse("content://media.test/document/2");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), document),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "40000");
        // Storage and camera permissions are granted up front, so picking does not stop on a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // A clip of 40 s, from a provider that gives no path: refused with a message, nothing sent.
        int rows = discussion.list_reponses.size();
        pickVideo(discussion, document);
        // A refusal gives nothing to wait on, so settle lets any stray request return before the
        // row count is compared.
        settle();
        assertEquals("Merci de choisir une video qui ne dépasse pas 30 secondes", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, discussion.list_reponses.size());

        pickVideo(discussion, uri);
        assertEquals(discussion.getString(R.string.msg_success_rep), snackbar(discussion));

        JSONObject row = lastRow(discussion);
        assertEquals("2", row.getString("type"));
        assertArrayEquals(clip, get("upload/video/" + row.getString("file")));

        ListView thread = discussion.findViewById(R.id.list_reponses);
        // The row's view is built from the adapter to reach its play button, which starts the
        // video screen with the file's URL.
        thread.getAdapter().getView(discussion.list_reponses.size() - 1, null, thread).findViewById(R.id.btn_play_video).performClick();
        VideoActivity video = open(VideoActivity.class);
        assertEquals(discussion.getString(R.string.URL_WEB) + "upload/video/" + row.getString("file"), video.getIntent().getStringExtra("url"));
    }
}
