/*
 * Plays the video at R.string.video_url in a VideoView that fills the screen, then finishes itself
 * when playback completes. No MediaController is attached, so there are no on-screen controls.
 */
package com.sydador.uralyuvelir.jd.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.sydador.uralyuvelir.jd.R;

public class FullScreenPlayerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                finish();
            }
        });
        video.setVideoURI(Uri.parse(getString(R.string.video_url)));
        // start() may be called before the stream is prepared; VideoView begins playing once
        // preparation ends.
        video.start();
    }
}
