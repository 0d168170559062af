/*
 * Plays one video from a document URI in a VideoView with a MediaController. newInstance puts the
 * URI into the fragment arguments and onCreate reads it back. onCreateView sets up the player,
 * hides the progress bar and starts playback once the media is prepared. Playback errors go to the
 * host activity through PlaybackErrorListener. onAttach requires the host to implement that
 * interface, and onDetach drops the reference.
 */
package app.calverel.ui;

import app.resources2.IdRes;
import app.resources2.LayoutRes;

import androidx.documentfile.provider.DocumentFile;

import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class VideoPlaybackFragment extends Fragment {
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private PlaybackErrorListener listener;
    private VideoView videoView;
    private Uri videoUri;

    public static VideoPlaybackFragment newInstance(DocumentFile file) {
        VideoPlaybackFragment fragment = new VideoPlaybackFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putParcelable("video_uri", file.getUri());
        fragment.setArguments(args);
        return fragment;
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PlaybackErrorListener) {
            this.listener = (PlaybackErrorListener) activity;
            return;
        }
        // Without the listener, playback errors could not be reported, so attaching to any other
        // activity fails.
        throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments there is no video to play, so creation fails at once.
            throw new RuntimeException("Video file is not specified");
        }
        this.videoUri = (Uri) arguments.getParcelable("video_uri");
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(LayoutRes.fragment_video_playback, container, false);
        MediaController mediaController = new MediaController(getActivity());
        this.videoView = (VideoView) inflate.findViewById(IdRes.video_view);
        // Setting the URI starts preparing the media; onPrepared below fires when it is ready.
        this.videoView.setVideoURI(this.videoUri);
        this.videoView.setMediaController(mediaController);
        final ProgressBar progressBar = (ProgressBar) inflate.findViewById(IdRes.progress_bar);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // 8 is View.GONE; the progress bar hides once the media is prepared, right before
                // playback starts.
                progressBar.setVisibility(8);
                videoView.start();
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onPlaybackError();
                // Returning false tells VideoView the error was not handled here, so its own error
                // handling runs as well.
                return false;
            }
        });
        return inflate;
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity once it is detached.
        this.listener = null;
    }

    public interface PlaybackErrorListener {
        void onPlaybackError();
    }
}
