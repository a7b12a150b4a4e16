/*
 * Plays a video whose address arrives as the "url" extra of the launching intent, and sets up the
 * drawer menu through the parent activity. onCreate attaches a MediaController to the VideoView
 * before it sets the URI and starts playback, and closes the screen when no address was passed.
 */
package com.lordeza.nouabook;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The type Video activity.
 */
public class VideoActivity extends MyActivity implements View.OnClickListener {

    /**
     * The Video view.
     */
    VideoView videoView;
    /**
     * The Media controller.
     */
    MediaController mc;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The app_name string is used for both the open and the close description of the toggle,
        // and registering the toggle as the drawer listener lets it follow the drawer's slide
        // state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        super.setMenu(this, drawerLayout);

        videoView = (VideoView) findViewById(R.id.video_view);

        try {
            mc = new MediaController(VideoActivity.this);

            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            videoView.setMediaController(mc);

            Bundle b = this.getIntent().getExtras();
            if (b != null && b.containsKey("url")) {
                String videoUrl = b.getString("url");
                // Only spaces are escaped before parsing, so "my clip.mp4" becomes
                // "my%20clip.mp4"; other reserved characters pass through unchanged.
                videoUrl = videoUrl.replace(" ", "%20");
                Uri mUri = Uri.parse(videoUrl);
                videoView.setVideoURI(mUri);
                videoView.requestFocus();
                videoView.start();
            } else {
                // With no extras or no url key there is nothing to play, so the activity closes
                // itself.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {


            default:
                break;
        }

    }

}
