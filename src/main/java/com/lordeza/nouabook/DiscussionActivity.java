/*
 * Shows one question and its answers as a chat list, and lets the matching elected user reply with
 * text, a held-down audio clip of up to 60 seconds, or a recorded or picked video of about 30
 * seconds. The question comes either as JSON in the launch extras, turned into rows by
 * afficheListe, or by id from a notification, fetched by loadQuestions. Both paths fill
 * list_reponses with the same row objects, which the adapter displays. Every reply goes through
 * repondreQuestion, which posts type_envoi, file_base_64 and file_extension as set just before by
 * the audio dialog or by onActivityResult. The audio button's touch events, the recorder's limit
 * callback and a handler-driven counter share the recording flags, and tapping an audio answer
 * streams it in a popup with a progress bar.
 */
package com.lordeza.nouabook;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lordeza.adapters.DiscussionAdapter;
import com.lordeza.object.AppController;
import com.lordeza.object.VideoPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener of the send and video buttons and as the info listener of its own
 * MediaRecorder, so those events arrive in onClick and onInfo below.
 */
public class DiscussionActivity extends MyActivity implements View.OnClickListener, MediaRecorder.OnInfoListener {

    EditText editMessage;

    ListView liste;
    DiscussionAdapter adapter;
    JSONObject question;
    /**
     * Rows shown by the adapter, each with nom, prenom, url_image, date and message. Answer rows
     * also carry type and file. Index 0 is always the question itself. The adapter holds this same
     * list, so every change must be followed by notifyDataSetChanged.
     */
    ArrayList<JSONObject> list_reponses = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Set once in onCreate to a fixed name in the external cache directory, so each recording
     * overwrites the previous one and dialogEndRecord reads whatever was recorded last.
     */
    private static String mFileName = null;
    private MediaRecorder mRecorder = null;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 0;
    /**
     * Updated only for the audio request code; onRequestPermissionsResult closes the screen
     * whenever it is false.
     */
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * True until the first notice dialog is dismissed. While it is true, a press on the audio
     * button only shows the length notice and records nothing.
     */
    private boolean firstRecord = true;

    /**
     * Both request codes lead to the same handling in onActivityResult, which does not check which
     * one came back.
     */
    int VIDEO_REQUEST = 101;
    int VIDEO__PICK_REQUEST = 102;
    private Uri uriVideo = null;
    /**
     * Compared in onCreate with the code stored in preferences to decide whether the reply footer
     * is shown.
     */
    String code_Elu = "";
    /**
     * Starts at "0" and goes back to "0" after each accepted reply. The audio dialog sets "1" and
     * a video result sets "2" just before sending; "1" is also the type whose rows play audio on
     * tap.
     */
    String type_envoi = "0";
    /**
     * Base64 payload sent as the file parameter. It is cleared after a reply the server accepts.
     */
    String file_base_64 = "";
    /**
     * Sent as destination_file: "2" for audio and "4" for video. It is not reset after sending, so
     * a later text reply carries the last value.
     */
    String file_extension = "";

    public MediaPlayer mediaPlayer;
    private long startHTime = 0L;
    private Handler customHandler = new Handler();
    TextView compteur;
    String nomElu;
    String prenomElu;
    String image_Elu;
    /**
     * Counter state: timeInMilliseconds is the time since the current start, and timeSwapBuff
     * collects the length of each recording whose stop succeeded. The counter shows their sum.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(DiscussionActivity.this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        // The toggle is registered as the drawer listener so it follows the drawer's open and
        // close events.
        drawerLayout.setDrawerListener(drawerToggle);

        super.setMenu(DiscussionActivity.this, drawerLayout);

        liste = (ListView) findViewById(R.id.list_reponses);
        // The adapter gets the list object itself, not a copy, which is why later code mutates
        // list_reponses in place.
        adapter = new DiscussionAdapter(getApplicationContext(), list_reponses);
        liste.setAdapter(adapter);

        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The question row at index 0 has no "type" key, so getString throws there and the
                // catch ignores the tap. Only answer rows of type "1" that have a file open the
                // player.
                JSONObject j = list_reponses.get(position);
                try {
                    if (j.getString("type").equals("1")) {
                        if (j.has("file")) {
                            String nomAudio = j.getString("file");
                            // The stream address is URL_WEB, then upload, then upload_audio, then
                            // the stored file name.
                            String url_audio = getString(R.string.URL_WEB) + getString(R.string.upload) + getString(R.string.upload_audio) + nomAudio;

                            Log.e("url_audiourl_audio", url_audio);
                            popup(url_audio);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Two ways in: a notification carries only id_question, so the question is fetched;
        // otherwise the whole question is passed as a JSON string together with the elected user's
        // name and image.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("fromNotification")) {
            // The fetch is asynchronous, so the list fills later; code_elu is read here without
            // waiting for it.
            loadQuestions();

            if (extras.containsKey("code_elu")) {
                code_Elu = extras.getString("code_elu");
            }
        } else if (extras != null && extras.containsKey("question")) {
            try {
                nomElu = extras.getString("nom");
                prenomElu = extras.getString("prenom");
                image_Elu = extras.getString("image");
                code_Elu = extras.getString("code_elu");

                question = new JSONObject(extras.getString("question"));
                // Builds the rows at once from the passed JSON, with no network call.
                afficheListe(question);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String code_utilisateur = sharedPref.getString(getString(R.string.code_elu), "");

        // Replying is open only to session types of 2 or more whose stored code equals this
        // question's code_Elu. For example, type 1 hides the footer, and type 2 with a matching
        // code shows it.
        if (getTypeSession() < 2) {
            findViewById(R.id.footer).setVisibility(View.GONE);
            findViewById(R.id.separateur).setVisibility(View.GONE);
        } else {
            if (!code_Elu.equals(code_utilisateur)) {
                findViewById(R.id.footer).setVisibility(View.GONE);
                findViewById(R.id.separateur).setVisibility(View.GONE);

            }
        }

        editMessage = (EditText) findViewById(R.id.editMessage);
        findViewById(R.id.btn_envoyer).setOnClickListener(this);
        findViewById(R.id.btn_video_record).setOnClickListener(this);
        findViewById(R.id.btn_video_picker).setOnClickListener(this);
        compteur = (TextView) findViewById(R.id.compteur);

        // Asked on every creation. A refusal closes the screen in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(DiscussionActivity.this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
        mFileName = getExternalCacheDir().getAbsolutePath();
        mFileName += "/AudioResponseRecord.3gp";

        // True means the next press starts a recording; false means one is running and the next
        // release stops it.
        mStartRecording = true;

        btn_audio = (ImageButton) findViewById(R.id.btn_audio);
        btn_audio.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();

                if (action == MotionEvent.ACTION_UP) {
                    // Only a recording still going is stopped here: one that reached its limit has
                    // already been stopped and offered for sending in onInfo.
                    if (!firstRecord && !mStartRecording) {

                        findViewById(R.id.img_sound).setVisibility(View.GONE);
                        compteur.setVisibility(View.GONE);

                        // Reset before stopping, so the next press starts a fresh recording.
                        mStartRecording = true;
                        stopRecording();
                        // The stopped file is only sent if the user confirms in this dialog.
                        dialogEndRecord();
                    }
                }

                if (action == MotionEvent.ACTION_DOWN) {

                    if (firstRecord) {
                        AlertDialog alertDialog = new AlertDialog.Builder(DiscussionActivity.this).create();
                        alertDialog.setMessage(getString(R.string.msgLongeurAudio));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });


                        // Recording becomes possible only after this notice has been dismissed
                        // once, by OK or by any other means.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                firstRecord = false;

                            }
                        });

                        alertDialog.show();
                    } else {

                        // onRecord(true) starts the recorder, and the flag turns false so the
                        // matching release stops it.
                        onRecord(mStartRecording);
                        mStartRecording = false;
                        findViewById(R.id.img_sound).setVisibility(View.VISIBLE);
                        compteur.setVisibility(View.VISIBLE);

                        Log.e("ACTION_DOWN", "ACTION_DOWN");
                    }
                }
                // The touch is not consumed, so the button's own touch handling still runs after
                // this listener.
                return false;
            }

        });
    }

    boolean mStartRecording;
    ImageButton btn_audio;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (!permissionToRecordAccepted) finish();

    }

    /**
     * Dispatches on the flag: true starts a new recording, false stops the current one.
     */
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {

        // A new recorder each time, since stopRecording releases and discards the previous one.
        // The setters follow the order MediaRecorder requires: source, output format, output file,
        // then encoder, all before prepare.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // At 60000 ms the recorder stops itself and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
        mRecorder.setMaxDuration(60000);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }

        // The listener is attached before start so that the duration limit reaches onInfo.
        mRecorder.setOnInfoListener(this);
        mRecorder.start();

        // The counter measures from this moment and is refreshed by updateTimerThread until
        // stopRecording removes it.
        startHTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Formats the elapsed time as minutes and seconds. For 75000 ms: secs = 75, mins = 1, secs %
     * 60 = 15, giving "01:15". It posts itself again with no delay, so it runs until
     * removeCallbacks stops it.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startHTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            if (compteur != null) {
                compteur.setText("" + String.format("%02d", mins) + ":"
                        + String.format("%02d", secs));
            }

            customHandler.postDelayed(this, 0);
        }

    };

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

        Log.e("ddd", "i=" + what);
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED fires once the 60000 ms limit set in
        // startRecording is hit. Recording then stops as if the button had been released.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.v("AudioRecord", "Maximum Duration Reached");
            // onRecord(false) goes to stopRecording, which also stops the counter and releases the
            // recorder.
            onRecord(false);
            // Reset here so that the release that follows is ignored by the touch handler and the
            // next press starts a new recording.
            mStartRecording = true;

            findViewById(R.id.img_sound).setVisibility(View.GONE);
            compteur.setVisibility(View.GONE);
            dialogEndRecord();
        }
    }

    /**
     * Confirmation step for audio. Yes reads the recorded file, encodes it and sends it as type
     * "1". No only closes the dialog, and the file is overwritten by the next recording.
     */
    private void dialogEndRecord() {
        final AlertDialog alertDialog = new AlertDialog.Builder(DiscussionActivity.this).create();
        alertDialog.setMessage("voulez-vous vraiment envoyer l'audio");

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OUI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("ACTION_UP", "ACTION_UP");

                // Reads the single file at mFileName that the last recording wrote.
                final File file = new File(mFileName);
                byte[] fileArray = new byte[0];

                try {
                    fileArray = FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Encoded with the loopj Base64 class, while videos use android.util.Base64 in
                // encoder.
                file_base_64 = com.loopj.android.http.Base64.encodeToString(fileArray, com.loopj.android.http.Base64.DEFAULT);
                Log.e("CODE", "" + file_base_64);

                type_envoi = "1";
                file_extension = "2";

                try {
                    // A notification launch has no question JSON, so the id comes from the extras.
                    // Otherwise it is code_question from the passed question.
                    Bundle extras = getIntent().getExtras();
                    if (extras != null && extras.containsKey("fromNotification")) {
                        String id_question = extras.getString("id_question");
                        // Audio replies send an empty text; the content travels in the file
                        // parameter.
                        repondreQuestion(id_question, "");
                    } else {
                        String code_question = question.getString("code_question");
                        repondreQuestion(code_question, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                alertDialog.dismiss();


            }
        });


        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        // Dismissal by either button, or by any other means, clears firstRecord.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                firstRecord = false;

            }
        });

        alertDialog.show();
    }

    private void stopRecording() {

        try {
            mRecorder.stop();
            // The elapsed time is banked only when stop() succeeds.
            timeSwapBuff += timeInMilliseconds;
        } catch (Exception e) {
            Log.e("STOP_RECORDING_ERROR", "CHECK AUDIO.CLASS");
        } finally {
            // stop() throws after a press too short to record anything: the counter is stopped
            // and the recorder released all the same.
            customHandler.removeCallbacks(updateTimerThread);
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }


    /**
     * Releases any earlier player first, so only one stream plays at a time.
     */
    public void playAudio(String url) throws Exception {
        killMediaPlayer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);

        // prepareAsync() buffers the remote url off the calling thread. Playback starts once it
        // is prepared.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.prepareAsync();
    }

    /**
     * Releases the player but leaves the field pointing at it; playAudio replaces it with a new
     * one.
     */
    public void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created again by each popup; onDestroy clears everything posted on it.
     */
    Handler handler;

    /**
     * Opens a full-screen popup, starts streaming the url and keeps a progress bar in step until
     * the popup is dismissed.
     */
    public void popup(String url_audio) {

        final PopupWindow popupWindow = new PopupWindow(getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        final View view = inflater.inflate(R.layout.popup_audio, null);

        popupWindow.setContentView(view);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOutsideTouchable(false);
        // Focusable with a background drawable set, so the popup takes key input and the back key
        // closes it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        try {
            // A failure to set the source is only logged, and the popup still opens with an idle
            // bar.
            playAudio(url_audio);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler();
        // Polls every 100 ms for as long as the popup is open; the dismiss listener removes it.
        final Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                // Progress is a percentage: 15000 ms played of 60000 ms gives 25. With a duration
                // of 0 the ratio is NaN, whose intValue() is 0. The duration is only known once
                // the player is prepared and playing.
                if (mediaPlayer.isPlaying()) {
                    Double position = Double.valueOf(mediaPlayer.getCurrentPosition());
                    Double duration = Double.valueOf(mediaPlayer.getDuration());
                    Double res = (position / duration) * 100;

                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
                    progressBar.setProgress(res.intValue());
                }

                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(progressUpdater, 100);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Closing the popup stops playback but keeps the player object until the next
                // playAudio or the screen's end. A player still preparing does not start
                // afterwards.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.stop();
                handler.removeCallbacks(progressUpdater);
            }
        });

        // The full-screen touch_outside layer closes the popup when tapped anywhere outside the
        // progress area.
        view.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Swallows taps on the progress area so they do not reach the dismiss layer
        view.findViewById(R.id.relative_progress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Centred over the content view; the zero offsets keep it exactly centred.
        popupWindow.showAtLocation((View) findViewById(R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Rebuilds the list from a question JSON: first the question row, then one row per element of
     * "reponses", each credited to the elected user from the extras.
     */
    private void afficheListe(JSONObject q) {

        try {

            String nom = "", prenom = "";
            String url_img = "";
            String date = "";
            // Accepts either "date" or "date_question" as the question's date key.
            if (q.has("date")) {
                date = q.getString("date");
            } else {
                date = q.getString("date_question");
            }

            String question = q.getString("question");
            String code = "";

            if (q.has("nom")) {
                nom = q.getString("nom");
                prenom = q.getString("prenom");
                url_img = getString(R.string.URL_WEB) + getString(R.string.upload) + getString(R.string.upload_cityoen) + q.getString("image_profile");
            } else if (getTypeSession() == 1) {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                nom = sharedPref.getString(getString(R.string.last_name), "");
                prenom = sharedPref.getString(getString(R.string.first_name), "");
                code = sharedPref.getString(getString(R.string.image_profile), "");
                url_img = getString(R.string.URL_WEB) + getString(R.string.upload) + getString(R.string.upload_cityoen) + code;
            }

            JSONObject json = new JSONObject();
            json.put("nom", nom);
            json.put("prenom", prenom);
            json.put("url_image", url_img);
            json.put("date", date);
            json.put("message", question);
            // Cleared first, so calling this again replaces the rows instead of adding to them.
            list_reponses.clear();
            list_reponses.add(json);

            JSONArray array = q.getJSONArray("reponses");

            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                JSONObject js = new JSONObject();
                js.put("nom", nomElu);
                js.put("prenom", prenomElu);
                // Answer avatars use URL_WEB, upload and image_Elu, without the upload_cityoen
                // segment used for the question's author.
                js.put("url_image", getString(R.string.URL_WEB) + getString(R.string.upload) + image_Elu);
                js.put("date", j.getString("date"));
                js.put("message", j.getString("reponse"));
                js.put("type", j.getString("type"));
                js.put("file", j.getString("file"));

                list_reponses.add(js);
            }

        } catch (Exception e) {
            // A missing key stops the build part-way; rows added so far stay, and the adapter is
            // still refreshed.
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Posts one reply and, if the server reports status true, appends it to the list locally
     * rather than reloading the question.
     */
    private void repondreQuestion(final String code_question, final String reponse) {
        // The send button is hidden until a response or an error arrives, so the same text cannot
        // be sent twice while waiting.
        findViewById(R.id.btn_envoyer).setVisibility(View.GONE);
        findViewById(R.id.progress_send).setVisibility(View.VISIBLE);

        String URL = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "Elu/createReponse";
        Log.e("url = ", URL);

        StringRequest req = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response", "Response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean status = jObj.getBoolean("status");


                    if (status) {

                        editMessage.setText("");

                        // The row shows the device's current date and time, not a date from the
                        // server.
                        String date = DateFormat.getDateTimeInstance().format(new Date());

                        JSONObject jo = jObj.getJSONObject("results");

                        JSONObject json = new JSONObject();
                        json.put("nom", nomElu);
                        json.put("prenom", prenomElu);
                        json.put("url_image", getString(R.string.URL_WEB) + getString(R.string.upload) + image_Elu);
                        json.put("date", date);
                        // Empty for audio and video replies; type and file come from the server's
                        // results object.
                        json.put("message", reponse);
                        json.put("type", jo.getString("type"));
                        json.put("file", jo.getString("file"));

                        Snackbar qsnackbar = Snackbar.make(findViewById(R.id.content), getString(R.string.msg_success_rep), Snackbar.LENGTH_LONG);
                        qsnackbar.show();

                        list_reponses.add(json);

                        adapter.notifyDataSetChanged();
                        // Scrolls to the row just appended at the end.
                        liste.smoothScrollToPosition(adapter.getCount());
                        file_base_64 = "";
                        type_envoi = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                // Restored whatever the status, including after a parse error.
                findViewById(R.id.btn_envoyer).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_send).setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                setCharging(View.GONE);

                findViewById(R.id.btn_envoyer).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_send).setVisibility(View.GONE);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code_question", code_question);
                params.put("reponse", reponse);
                params.put("type", type_envoi);
                params.put("file", file_base_64);
                params.put("destination_file", file_extension);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The stored token is sent as the authorization header; when none is stored, an
                // empty value is sent.
                String token = sharedPref.getString(getString(R.string.token), "");

                headers.put("authorization", token);

                return headers;
            }

        };

        // Allows a 30000 ms timeout, one retry, and a backoff multiplier of 1, so the retry also
        // waits 30000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        AppController.getInstance().addToRequestQueue(req, "TAG");
    }

    /**
     * Permissions checked before either video action. They are requested under PERMISSION_ALL.
     */
    String[] PERMISSIONS =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };

    int PERMISSION_ALL = 2;

    /**
     * True unless some listed permission is not granted. A null context, a null array or an empty
     * array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {

            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both capture and pick results the same way. A cancelled result does nothing.
        if (resultCode == RESULT_OK) {
            uriVideo = data.getData();

            Log.e("uriVideo ", String.valueOf(uriVideo));
            VideoPath.setVideoPath(getRealPathFromUri(getApplicationContext(), uriVideo), uriVideo);
            // The encoder shows its own message when it refuses a clip, and returns an empty
            // string.
            file_base_64 = encoder(uriVideo);
            // A clip that is too long, too large or unreadable has been refused with a message:
            // nothing is sent.
            if (file_base_64.isEmpty())
                return;

            try {
                // Marks the reply as video before sending; this goes out as type "2" with
                // destination_file "4".
                type_envoi = "2";
                file_extension = "4";
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey("fromNotification")) {
                    String id_question = extras.getString("id_question");
                    repondreQuestion(id_question, "");
                } else {
                    String code_question = question.getString("code_question");
                    repondreQuestion(code_question, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the content resolver for the DATA column of the first row. Any failure returns null.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            // A document provider may give no cursor or no DATA column: the path is then unknown.
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the stream into the file in 1024-byte chunks and closes both streams, even after an
     * error.
     */
    void writeFile(InputStream in, File file) {
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ensure that the InputStreams are closed even if there's an exception.
            try {
                if (out != null) {
                    out.close();
                }

                // If you want to close the "in" InputStream yourself then remove this
                // from here but ensure that you close it yourself eventually.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds up file lengths recursively. A plain file gives its own length; a folder holding files
     * of 10 and 20 bytes gives 30.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }


    /**
     * Reset at the start of every encoder call, so values left from an earlier clip cannot carry
     * over.
     */
    File file;
    int duration = 0;

    /**
     * Checks a video's length and size, then returns its whole content as a Base64 string.
     */
    public String encoder(Uri uri) {

        String encodedString = "";

        file = null;
        duration = 0;
        String selectedVideoPath = getRealPathFromUri(getApplicationContext(), uri);

        if (uri != null) {
            try {

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The duration metadata is in milliseconds.
                retriever.setDataSource(getApplicationContext(), uri);

                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                // From Android O on, the content is copied into test.mp4 in the cache and that
                // copy is read; each call overwrites it. Earlier versions read the path resolved
                // from the provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    InputStream in = getContentResolver().openInputStream(uri);
                    file = new File(getCacheDir().getAbsolutePath() + "/test.mp4");
                    writeFile(in, file);
                    selectedVideoPath = file.getAbsolutePath();
                }

                file = new File(selectedVideoPath);

                Log.e("file", "size=" + getFolderSize(file));
                Log.e("file", "duration=" + duration);


            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }

            // Up to 31000 ms is accepted. A 30400 ms clip passes; one of 31500 ms is refused with
            // the 30-second message.
            if (duration <= 31000) {
                // The size must stay under 25000000 bytes; a 24 MB file passes.
                if (file != null && getFolderSize(file) < 25000000) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        // The whole file goes into one array sized by its length, filled by a
                        // single read call.
                        byte[] byteArray = new byte[(int) file.length()];
                        fis.read(byteArray);
                        // DEFAULT flags break the Base64 output into lines.
                        encodedString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error error) {
                        error.printStackTrace();
                    }

                } else {

                    Toast.makeText(getApplicationContext(), "Ce fichier est très volumineux", Toast.LENGTH_LONG).show();
                }
            } else {

                Toast.makeText(getApplicationContext(), "Merci de choisir une video qui ne dépasse pas 30 secondes", Toast.LENGTH_LONG).show();

            }
        }

        // An empty string is returned when the clip is too long, too large or cannot be read.
        // The caller then sends nothing.
        return encodedString;
    }

    /**
     * Playback is stopped when the screen leaves view, but the player is kept. A later popup
     * releases it through killMediaPlayer, or the screen's end does.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            // A player still preparing does not start once the screen is left.
            mediaPlayer.setOnPreparedListener(null);
            if (mediaPlayer.isPlaying()) {
                Log.e("hsgdvhjdsgjhc", "enter");
                mediaPlayer.stop();
            } else {
                Log.e("hsgdvhjdsgjhc", "not enter");
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress poll goes first, as it reads the player.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        killMediaPlayer();
    }


    /**
     * Fetches the question by the id in the extras. It is only called on the notification path,
     * where extras are present.
     */
    private void loadQuestions() {

        setCharging(View.VISIBLE);
        Bundle extras = getIntent().getExtras();
        String id_question = extras.getString("id_question");

        String URL = getString(R.string.URL_WEB) + getString(R.string.URL_MOBILE) + "cemi/question?id=" + id_question;
        Log.e("url", "url=" + URL);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("responsedd", "response: " + response);

                try {
                    if (response.getBoolean("status")) {
                        // Only status true fills the list. Any other status leaves the loading
                        // indicator cleared and the list unchanged.
                        JSONObject jsObject = response.getJSONObject("results");

                        String nom = "", prenom = "";
                        String url_img = "";
                        String date = "";
                        if (jsObject.has("date")) {
                            date = jsObject.getString("date");
                        } else {
                            date = jsObject.getString("date_question");
                        }

                        String question = jsObject.getString("question");

                        // Unlike afficheListe, there is no fallback to the user's own profile when
                        // the author is missing.
                        if (jsObject.has("nom")) {
                            nom = jsObject.getString("nom");
                            prenom = jsObject.getString("prenom");
                            url_img = getString(R.string.URL_WEB) + getString(R.string.upload) + getString(R.string.upload_cityoen) + jsObject.getString("image_profile");
                        }

                        JSONObject json = new JSONObject();
                        json.put("nom", nom);
                        json.put("prenom", prenom);
                        json.put("url_image", url_img);
                        json.put("date", date);
                        json.put("message", question);
                        list_reponses.clear();
                        list_reponses.add(json);

                        // The elected user's details come from the response here, not from the
                        // extras. They fill the answer rows and any reply sent later.
                        JSONObject elu_detail = jsObject.getJSONObject("elu_detail");
                        nomElu = elu_detail.getString("last_name");
                        prenomElu = elu_detail.getString("first_name");
                        image_Elu = elu_detail.getString("image_profile");

                        JSONArray array = jsObject.getJSONArray("reponses");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject j = array.getJSONObject(i);
                            JSONObject js = new JSONObject();
                            js.put("nom", nomElu);
                            js.put("prenom", prenomElu);
                            js.put("url_image", getString(R.string.URL_WEB) + getString(R.string.upload) + image_Elu);
                            js.put("date", j.getString("date"));
                            js.put("message", j.getString("reponse"));
                            js.put("type", j.getString("type"));
                            js.put("file", j.getString("file"));

                            list_reponses.add(js);

                        }

                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after every success callback, whether or not the parsing worked.
                setCharging(View.GONE);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                setCharging(View.GONE);
                // The message stays until its retry action, which calls loadQuestions again, is
                // pressed.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.reessayer), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadQuestions();
                    }
                }).show();
            }
        });

        AppController.getInstance().addToRequestQueue(request, "TAG");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_envoyer:
                // An empty text field sends nothing.
                String message = editMessage.getText().toString();
                if (message.length() > 0) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard before sending.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        Bundle extras = getIntent().getExtras();
                        if (extras != null && extras.containsKey("fromNotification")) {
                            String id_question = extras.getString("id_question");
                            repondreQuestion(id_question, message);
                        } else {
                            String code_question = question.getString("code_question");
                            repondreQuestion(code_question, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case R.id.btn_video_record:

                // A length notice comes first. If a permission is missing, OK only requests it,
                // and the user must tap again to record.
                AlertDialog alertDialog = new AlertDialog.Builder(DiscussionActivity.this).create();
                alertDialog.setMessage(getString(R.string.msgLogneurVideo));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!hasPermissions(getApplicationContext(), PERMISSIONS)) {
                            ActivityCompat.requestPermissions(DiscussionActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else {
                            Intent intentRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // Recording is limited to 30 seconds, and quality 0 asks the camera
                            // app for low quality.
                            intentRecord.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                            intentRecord.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                            // Nothing happens when no app can handle video capture.
                            if (intentRecord.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(intentRecord, VIDEO_REQUEST);
                            }
                        }
                    }
                });
                alertDialog.show();


                break;
            case R.id.btn_video_picker:

                final AlertDialog dialogg = new AlertDialog.Builder(DiscussionActivity.this).create();
                dialogg.setMessage(getString(R.string.msgLogneurVideo));
                dialogg.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (!hasPermissions(getApplicationContext(), PERMISSIONS)) {
                            ActivityCompat.requestPermissions(DiscussionActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else {
                            Intent intent = new Intent();
                            intent.setType("video/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // The chooser lists apps that return any video type; the result
                            // arrives in onActivityResult.
                            startActivityForResult(Intent.createChooser(intent, "Select Video"), VIDEO__PICK_REQUEST);
                        }
                    }
                });
                dialogg.show();


                break;

        }
    }
}
