/*
 * Full-screen player that plays an HLS stream URL either locally through an ExoPlayer or on a Cast
 * receiver through a CastPlayer, and switches between them as Cast sessions come and go. The URL
 * arrives in the launching intent. When it is missing, a LiveStreaming lookup is started, with
 * this activity registered as its PlayVideoListener, and setQuality and playVideo receive the
 * result. Locally, a progressive preroll clip is queued ahead of the stream, and media-item
 * transitions toggle the seek bar, transport buttons, Cast and picture-in-picture buttons by media
 * id. Teardown releases players in combinations chosen by Cast state, and setCurrentPlayer carries
 * position and play state from one player to the other.
 */
package welravio.premiersports.com.freesports.exoplayer;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.DefaultMediaItemConverter;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.dynamite.DynamiteModule;

import java.util.Objects;

import model.LiveStreaming;

import welravio.premiersports.com.freesports.PlayVideoListener;
import welravio.premiersports.com.freesports.R;
import welravio.premiersports.com.freesports.utils.Constants;
import welravio.premiersports.com.freesports.utils.FileTypePlay;
import welravio.premiersports.com.freesports.utils.SharedPrefsUtils;

/**
 * The activity is its own listener for player events, for Cast session availability and for
 * LiveStreaming results, so the methods below are entered from those sources as well as from the
 * lifecycle.
 */
public class ExoplayerActivity extends AppCompatActivity implements Player.Listener, SessionAvailabilityListener, PlayVideoListener {

    /**
     * Also the key under which this activity registers with LiveStreaming and later unregisters on
     * close or back.
     */
    public static final String TAG = "ExoplayerActivity";

    private static final int UPDATE_DELAY = 16;

    /**
     * Null until initializePlayer runs and again after releaseExoplayerPlayer, which is why most
     * callers null-check it.
     */
    private ExoPlayer exoPlayer;
    /**
     * Created once in onCreate; the release paths release it but never set the field back to null.
     */
    private CastPlayer castPlayer;

    private ProgressBar progressBar;
    private StyledPlayerView styledPlayerControlView;
    private MediaRouteButton mediaRouteButton;
    /**
     * Made visible only on devices that support picture-in-picture and while no Cast session is
     * active.
     */
    private AppCompatImageView pipImageButton;

    private AppCompatImageView closeImageButton;

    /**
     * Stays null only when onCreate hits a Cast module loading failure, in which case the activity
     * finishes at once.
     */
    private CastContext castContext;

    /**
     * Whichever player the view is bound to: castPlayer, exoPlayer, or null after
     * releaseCurrentPlayer. Only setCurrentPlayer assigns a non-null value.
     */
    Player currentPlayer;

    /**
     * Created only when no stream URL came with the intent.
     */
    LiveStreaming liveStreaming;

    /**
     * The HLS URL actually played, from the "lowQuality" extra or from setQuality; null means the
     * URL still has to be fetched.
     */
    public String lowQuality = null;

    String uniqueIdentifier;

    /**
     * Used as the metadata title on every media item built in setCurrentPlayer.
     */
    String title = "";

    /**
     * Loaded as the player's default artwork; null or empty falls back to the bundled ps_mono_gram
     * drawable.
     */
    String thumbnailUrl = "";

    String content_id = "";

    /**
     * Static, so it holds the value from the most recently created instance; true selects VOD
     * controls (seek bar, rewind, fast-forward) and false the live layout.
     */
    public static boolean isVod;

    boolean isLocalPlayed = false;

    boolean castSeekCompleted = false;

    /**
     * SystemClock.elapsedRealtime() at the moment playWhenReady last became true, or 0 while no
     * interval is being counted.
     */
    long playingSince = 0;

    /**
     * Milliseconds watched but not yet written to preferences; releaseExoplayerPlayer flushes
     * whole seconds and keeps the remainder.
     */
    long playedMillis = 0;

    /**
     * Holds the preroll at index 0 and the stream at index 1; the local error handler removes the
     * entry that failed.
     */
    ConcatenatingMediaSource concatenatingMediaSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CastContext.getSharedInstance throws a RuntimeException when the Cast module cannot be
        // loaded, so Cast setup comes before any layout work.
        try{
            // Obtain the shared Cast context.
            castContext = CastContext.getSharedInstance(getApplicationContext());
            // Create the player.
            castPlayer = new CastPlayer(castContext, new DefaultMediaItemConverter());
            castPlayer.addListener(this);
            castPlayer.setSessionAvailabilityListener(this);
        }catch (RuntimeException e) {
            // A DynamiteModule.LoadingException anywhere in the cause chain makes the activity
            // finish without a layout; every other RuntimeException propagates.
            Throwable cause = e.getCause();
            while (cause != null) {
                if (cause instanceof DynamiteModule.LoadingException) {
                    finish();
                    return;
                }
                cause = cause.getCause();
            }
            // Unknown error. We simply rethrow the exception.
            throw e;
        }

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_exoplayer);

        styledPlayerControlView = findViewById(R.id.styled_player_control_view);
        progressBar = findViewById(R.id.progress_bar);
        // The spinner stays up until a player first reports isPlaying true.
        showProgressBar();

        Intent intent = getIntent();

        uniqueIdentifier = intent.getStringExtra("uniqueIdentifier");
        title = intent.getStringExtra("programmeTitle");
        // A non-null value here means onStart or onResume builds the players directly and no
        // LiveStreaming lookup is made.
        lowQuality = intent.getStringExtra("lowQuality");

        thumbnailUrl = intent.getStringExtra("programmeImage");

        // Missing extra defaults to false, i.e. the live layout.
        isVod = intent.getBooleanExtra("isVod", false);

        mediaRouteButton =  findViewById(R.id.media_route_button);

        // Wires the route button to the Cast framework so tapping it opens device selection.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);

        pipImageButton = findViewById(R.id.image_button_pip);

        // Picture-in-picture needs API 24 and the device feature; without both the button keeps
        // its layout visibility and gets no click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // Show the Picture-in-Picture button.
            pipImageButton.setVisibility(View.VISIBLE);
            // Open Picture-in-Picture mode when the Picture-in-Picture button is clicked.
            pipImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button does nothing while a Cast session is connected or connecting,
                    // since video is then shown on the receiver.
                    if (castContext.getCastState() != CastState.CONNECTED && castContext.getCastState() != CastState.CONNECTING) {


                        // Aspect ratio parameters exist only from API 26; below that the
                        // platform's default window shape is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Rational rational = new Rational(16, 9);
                            final PictureInPictureParams params =
                                    new PictureInPictureParams.Builder()
                                            .setAspectRatio(rational)
                                            .build();
                            setPictureInPictureParams(params);
                        }

                        ExoplayerActivity.this.enterPictureInPictureMode();

                    }
                }
            });
        }

        closeImageButton = findViewById(R.id.image_button_close_player);

        // Close performs the same teardown as onBackPressed.
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The session listener is removed first, so onCastSessionAvailable or
                // onCastSessionUnavailable cannot run setCurrentPlayer during teardown.
                castPlayer.setSessionAvailabilityListener(null);

                if (liveStreaming != null){
                    liveStreaming.unRegisterInterface(TAG);
                }


                if (castContext != null) {
                    // While connected, castPlayer is left unreleased so receiver playback is not
                    // stopped from here; currentPlayer is released only when it is not the Cast
                    // player.
                    if (castContext.getCastState() == CastState.CONNECTED) {

                        releaseExoplayerPlayer();

                        if(currentPlayer != null && castPlayer != null){
                            if(currentPlayer != castPlayer){
                                releaseCurrentPlayer();
                            }
                        }

                        finish();
                    }else{
                        // Not connected: every player is released before finishing.
                        releaseExoplayerPlayer();

                        releaseCurrentPlayer();

                        releaseCastPlayer();

                        finish();
                    }
                }else{
                    releaseExoplayerPlayer();

                    releaseCurrentPlayer();

                    releaseCastPlayer();

                    finish();
                }

            }
        });

    }

    /**
     * On API above 23, playback is set up here; API 23 and below do it in onResume instead.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Re-attaches the listener that onStop removed.
        if (castPlayer != null) {
            castPlayer.setSessionAvailabilityListener(this);
        }

        if (Util.SDK_INT > 23) {

            // A local player that survived and no Cast session active or connecting: just resume
            // it.
            if (exoPlayer != null && castContext.getCastState() != CastState.CONNECTED && castContext.getCastState() != CastState.CONNECTING) {
                startPlayer();
            }else {

                // Otherwise the players are built from the known URL; initializePlayer already
                // ends in setCurrentPlayer, which prepares, so prepareWithoutCast runs only when
                // there is no Cast context.
                if (lowQuality != null) {

                    initializePlayer(lowQuality);
                    if (castContext == null) {
                        prepareWithoutCast();
                    }

                }else if (lowQuality == null){

                    // No URL yet: a lookup is started with this activity registered under TAG, and
                    // playback begins only when the result arrives through playVideo.
                    liveStreaming = new LiveStreaming (ExoplayerActivity.this, ExoplayerActivity.this);
                    liveStreaming.addListener(TAG, ExoplayerActivity.this);
                    liveStreaming.channelName = getIntent().getStringExtra("channel");
                    liveStreaming.uniqueIdentifier = uniqueIdentifier;

                    liveStreaming.new GetStreamingURL().execute();
                }

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // System bars can reappear while the activity is in the background, so the immersive flags
        // are applied again on each resume.
        hideHomeNavigationBarForFullScreen();
        // Keeps the display on while the activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (exoPlayer != null && castContext.getCastState() != CastState.CONNECTED && castContext.getCastState() != CastState.CONNECTING) {
            startPlayer();
        }else {

            if (lowQuality != null) {

                // Only API 23 and below build players here, and only once, since exoPlayer stays
                // non-null on later resumes.
                if (Util.SDK_INT <= 23 && exoPlayer == null) {


                    initializePlayer(lowQuality);
                    if (castContext == null) {
                        prepareWithoutCast();
                    }
                }
            }else if (lowQuality == null){

                // On API 23 and below, every resume with no URL yet starts a new lookup.
                if (Util.SDK_INT <= 23) {

                    liveStreaming = new LiveStreaming (ExoplayerActivity.this, ExoplayerActivity.this);
                    liveStreaming.addListener(TAG, ExoplayerActivity.this);
                    liveStreaming.channelName = getIntent().getStringExtra("channel");
                    liveStreaming.uniqueIdentifier = uniqueIdentifier;

                    liveStreaming.new GetStreamingURL().execute();

                }

            }


        }


    }

    @Override
    public void onPause() {


        // In picture-in-picture the activity is paused but still on screen, so playback is paused
        // only outside that mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInPictureInPictureMode()) {
                pausePlayer();
            }
        } else {
            pausePlayer();
        }
        super.onPause();

        if (castContext == null) {
            return;
        }

    }

    @Override
    public void onStop() {

        // Session changes while stopped should not switch players, so the listener is detached
        // until onStart.
        if (castPlayer != null) {
            castPlayer.setSessionAvailabilityListener(null);
        }

        if (castContext != null) {
            // Connected: only the local player is released and the Cast player keeps running.
            // Because exoPlayer becomes null, the next onStart rebuilds the players and the
            // preroll plays again locally.
            if (castContext.getCastState() == CastState.CONNECTED) {

                releaseExoplayerPlayer();
            }else{
                // Not connected: local and current players are released, but castPlayer is kept
                // for onStart to re-attach to.
                releaseExoplayerPlayer();

                releaseCurrentPlayer();
            }
        }else{
            releaseExoplayerPlayer();

            releaseCurrentPlayer();

            releaseCastPlayer();
        }

        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Same choice as onStop, except castPlayer is also released when no session is connected.
        if (castContext != null) {
            if (castContext.getCastState() == CastState.CONNECTED) {

                releaseExoplayerPlayer();
            }else{
                releaseExoplayerPlayer();

                releaseCurrentPlayer();

                releaseCastPlayer();
            }
        }else{
            releaseExoplayerPlayer();

            releaseCurrentPlayer();

            releaseCastPlayer();
        }

        super.onDestroy();

    }



    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Leaving the app (e.g. with Home) enters picture-in-picture automatically; unlike the
        // button, this path checks only the API level and Cast state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && castContext.getCastState() != CastState.CONNECTED && castContext.getCastState() != CastState.CONNECTING) {
            enterPictureInPictureMode();
        }
    }

    @Override
    public void onBackPressed() {

        // Mirrors the close button; finish() ends the activity instead of calling
        // super.onBackPressed().
        castPlayer.setSessionAvailabilityListener(null);

        if (liveStreaming != null){
            liveStreaming.unRegisterInterface(TAG);
        }

        if (castContext != null) {
            if (castContext.getCastState() == CastState.CONNECTED) {

                releaseExoplayerPlayer();

                if(currentPlayer != null && castPlayer != null){
                    if(currentPlayer != castPlayer){
                        releaseCurrentPlayer();
                    }
                }

                finish();
            }else{
                releaseExoplayerPlayer();

                releaseCurrentPlayer();

                releaseCastPlayer();

                finish();
            }
        }else{
            releaseExoplayerPlayer();

            releaseCurrentPlayer();

            releaseCastPlayer();

            finish();
        }

    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // In picture-in-picture, controls and the Cast and PiP buttons are hidden; on leaving it
        // they come back and the session listener, possibly removed in onStop, is attached again.
        if (isInPictureInPictureMode) {
            // Hide the full-screen UI (controls, etc.) while in Picture-in-Picture mode.
            mediaRouteButton.setVisibility(View.GONE);
            pipImageButton.setVisibility(View.GONE);
            styledPlayerControlView.setUseController(false);
        } else {
            // Restore the full-screen UI.
            mediaRouteButton.setVisibility(View.VISIBLE);
            pipImageButton.setVisibility(View.VISIBLE);
            styledPlayerControlView.setUseController(true);
            castPlayer.setSessionAvailabilityListener(this);
        }

        // The overload taking a Configuration exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode,newConfig);
        }

    }

    /**
     * Parses the URL and hands it on; all player construction happens in prepareMediaForPlaying.
     */
    private void initializePlayer(String playurl) {

        Uri playbackUri = Uri.parse(playurl);

        prepareMediaForPlaying(playbackUri);
    }

    /**
     * Builds a new ExoPlayer on each call, sets controller visibility for VOD or live, attaches UI
     * listeners to both players, queues preroll then stream, and finally picks Cast or local
     * playback through setCurrentPlayer.
     */
    private void prepareMediaForPlaying(Uri playbackUri) {

        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);

        // Buffers at least 60 s and at most 120 s, and starts or resumes playback once 2 s is
        // buffered, both initially and after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(60000, 120000, 2000, 2000)
                        .build();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultTrackSelector.Parameters trackSelectionParameters = trackSelector.getParameters();
        trackSelector.setParameters(trackSelectionParameters);

        // One HTTP data source factory serves both the HLS stream and the progressive preroll.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();

        // The mime type is forced to HLS, and the media id marks this item as the stream so the
        // transition listeners can tell it apart from the preroll.
        MediaItem mediaItem = new MediaItem.Builder()
                .setMediaId("notAssetsVideoUri")
                .setUri(playbackUri)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build();

        HlsMediaSource streamVideoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);

        // The "assetsVideoUri" id is what the transition listeners test to hide controls while the
        // preroll plays.
        MediaItem assetMediaItem = new MediaItem.Builder()
                .setMediaId("assetsVideoUri")
                .setUri("https://cdn.streamhost.example/preroll/preroll.mp4")
                .setMimeType(MimeTypes.APPLICATION_MP4)
                .build();

        ProgressiveMediaSource prerollVideoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(assetMediaItem);

        // The 10 s increments are what the rewind and fast-forward buttons step by.
        exoPlayer = playerBuilder.setLoadControl(loadControl).setSeekBackIncrementMs(10000).setSeekForwardIncrementMs(10000).build();

        exoPlayer.addListener(this);

        // With the preroll and the stream in one queue, hiding previous and next stops the viewer
        // jumping between them.
        styledPlayerControlView.setShowPreviousButton(false);
        styledPlayerControlView.setShowNextButton(false);
        // The library's own buffering spinner is off; progressBar is driven by the listeners
        // below.
        styledPlayerControlView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_NEVER);

        // These views exist only if the controller layout defines those ids, hence the null checks
        // before each use.
        DefaultTimeBar defaultTimeBar = styledPlayerControlView.findViewById(R.id.exo_progress);

        FrameLayout exo_bottom_bar = styledPlayerControlView.findViewById(R.id.exo_bottom_bar);

        LinearLayout exo_center_controls = styledPlayerControlView.findViewById(R.id.exo_center_controls);

        ImageButton exo_play_pause = styledPlayerControlView.findViewById(R.id.exo_play_pause);


        if (isVod){

            if (defaultTimeBar != null) {
                defaultTimeBar.setVisibility(View.VISIBLE);
            }

            if (exo_bottom_bar != null){
                exo_bottom_bar.setVisibility(View.VISIBLE);
            }

            if (exo_center_controls != null){
                exo_center_controls.setVisibility(View.VISIBLE);
            }

            if (exo_play_pause != null){
                exo_play_pause.setVisibility(View.VISIBLE);
            }

            styledPlayerControlView.setShowFastForwardButton(true);
            styledPlayerControlView.setShowRewindButton(true);

        }else {

            if (defaultTimeBar != null) {
                defaultTimeBar.setVisibility(View.GONE);
            }

            if (exo_bottom_bar != null){
                exo_bottom_bar.setVisibility(View.GONE);
            }

            if (exo_center_controls != null){
                exo_center_controls.setVisibility(View.GONE);
            }

            if (exo_play_pause != null){
                exo_play_pause.setVisibility(View.GONE);
            }

            styledPlayerControlView.setShowFastForwardButton(false);
            styledPlayerControlView.setShowRewindButton(false);
        }

        // While castPlayer is current the view stays on it; setCurrentPlayer below may then return
        // early without rebinding.
        if (currentPlayer != castPlayer) styledPlayerControlView.setPlayer(exoPlayer);

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The spinner is hidden on actual playback and shown again by
                // onPlaybackStateChanged whenever buffering starts.
                if (isPlaying){
                    hideProgressBar();
                }

                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Watch time follows playWhenReady, so buffering counts while paused time does
                // not; e.g. true at 10,000 ms and false at 25,000 ms adds 15,000 to playedMillis.
                countWatchedTime(playWhenReady);

                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_BUFFERING){
                    showProgressBar();
                }

                Player.Listener.super.onPlaybackStateChanged(state);
            }

            @Override
            public void onPlayerError(PlaybackException error) {

                Player.Listener.super.onPlayerError(error);

                hideProgressBar();

                if(error.getMessage() != null){
                    Toast.makeText(ExoplayerActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Drop the failing source and continue with the remaining one.
                if(concatenatingMediaSource.getSize() > 1){
                    // With both sources queued, the failing one is removed and the rest
                    // re-prepared: an error at index 0 drops the preroll and the stream plays
                    // alone. Once a single source remains, errors only show the toast.
                    int currentIndex = exoPlayer.getCurrentWindowIndex();
                    concatenatingMediaSource.removeMediaSource(currentIndex);
                    exoPlayer.setPlayWhenReady(false);
                    // playWhenReady is cleared around the re-prepare and set again afterwards so
                    // playback restarts on the shortened queue.
                    exoPlayer.prepare(concatenatingMediaSource);
                    exoPlayer.setPlayWhenReady(true);
                }


            }


            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                // Preroll hides seek and transport controls; the stream shows them for VOD, while
                // a live stream keeps the hidden state set earlier in this method.
                if (mediaItem != null && mediaItem.mediaId.equals("assetsVideoUri")) {

                    if (defaultTimeBar != null) {
                        defaultTimeBar.setVisibility(View.GONE);
                    }

                    if (exo_bottom_bar != null){
                        exo_bottom_bar.setVisibility(View.GONE);
                    }

                    if (exo_center_controls != null){
                        exo_center_controls.setVisibility(View.GONE);
                    }

                    if (exo_play_pause != null){
                        exo_play_pause.setVisibility(View.GONE);
                    }

                    styledPlayerControlView.setShowFastForwardButton(false);
                    styledPlayerControlView.setShowRewindButton(false);
                }else if(isVod){

                    if (defaultTimeBar != null) {
                        defaultTimeBar.setVisibility(View.VISIBLE);
                    }

                    if (exo_bottom_bar != null){
                        exo_bottom_bar.setVisibility(View.VISIBLE);
                    }

                    if (exo_center_controls != null){
                        exo_center_controls.setVisibility(View.VISIBLE);
                    }

                    if (exo_play_pause != null){
                        exo_play_pause.setVisibility(View.VISIBLE);
                    }

                    styledPlayerControlView.setShowFastForwardButton(true);
                    styledPlayerControlView.setShowRewindButton(true);
                }

                // During the preroll the whole controller and the Cast and PiP buttons are off;
                // for the stream they return unless the activity is in picture-in-picture.
                if (mediaItem != null && mediaItem.mediaId.equals("assetsVideoUri")) {

                    mediaRouteButton.setVisibility(View.GONE);
                    pipImageButton.setVisibility(View.GONE);
                    styledPlayerControlView.setUseController(false);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!isInPictureInPictureMode()) {

                        mediaRouteButton.setVisibility(View.VISIBLE);
                        pipImageButton.setVisibility(View.VISIBLE);
                        styledPlayerControlView.setUseController(true);
                    }
                }else{

                    mediaRouteButton.setVisibility(View.VISIBLE);
                    pipImageButton.setVisibility(View.VISIBLE);
                    styledPlayerControlView.setUseController(true);
                }

                Player.Listener.super.onMediaItemTransition(mediaItem, reason);

            }
        });

        // The preroll plays first, followed by the stream.
        concatenatingMediaSource = new ConcatenatingMediaSource();
        // Insertion order sets play order: the preroll at index 0 plays before the stream.
        concatenatingMediaSource.addMediaSource(prerollVideoSource);
        concatenatingMediaSource.addMediaSource(streamVideoSource);

        // The queue is only added here; preparation happens in setCurrentPlayer or
        // prepareWithoutCast.
        exoPlayer.addMediaSource(concatenatingMediaSource);

        // The Cast player's listener repeats the local UI logic but counts no watch time and
        // removes no sources on error.
        castPlayer.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying){
                    hideProgressBar();
                }

                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_BUFFERING){
                    showProgressBar();
                }

                Player.Listener.super.onPlaybackStateChanged(state);
            }

            @Override
            public void onPlayerError(PlaybackException error) {

                Player.Listener.super.onPlayerError(error);

                hideProgressBar();

                if(error.getMessage() != null){
                    Toast.makeText(ExoplayerActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                if (mediaItem != null && mediaItem.mediaId.equals("assetsVideoUri")) {

                    if (defaultTimeBar != null) {
                        defaultTimeBar.setVisibility(View.GONE);
                    }

                    if (exo_bottom_bar != null){
                        exo_bottom_bar.setVisibility(View.GONE);
                    }

                    if (exo_center_controls != null){
                        exo_center_controls.setVisibility(View.GONE);
                    }

                    if (exo_play_pause != null){
                        exo_play_pause.setVisibility(View.GONE);
                    }

                    styledPlayerControlView.setShowFastForwardButton(false);
                    styledPlayerControlView.setShowRewindButton(false);
                }else if(isVod){

                    if (defaultTimeBar != null) {
                        defaultTimeBar.setVisibility(View.VISIBLE);
                    }

                    if (exo_bottom_bar != null){
                        exo_bottom_bar.setVisibility(View.VISIBLE);
                    }

                    if (exo_center_controls != null){
                        exo_center_controls.setVisibility(View.VISIBLE);
                    }

                    if (exo_play_pause != null){
                        exo_play_pause.setVisibility(View.VISIBLE);
                    }

                    styledPlayerControlView.setShowFastForwardButton(true);
                    styledPlayerControlView.setShowRewindButton(true);
                }

                if (mediaItem != null && mediaItem.mediaId.equals("assetsVideoUri")) {

                    mediaRouteButton.setVisibility(View.GONE);
                    pipImageButton.setVisibility(View.GONE);
                    styledPlayerControlView.setUseController(false);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!isInPictureInPictureMode()) {
                        mediaRouteButton.setVisibility(View.VISIBLE);
                        pipImageButton.setVisibility(View.VISIBLE);
                        styledPlayerControlView.setUseController(true);
                    }
                }else{
                    mediaRouteButton.setVisibility(View.VISIBLE);
                    pipImageButton.setVisibility(View.VISIBLE);
                    styledPlayerControlView.setUseController(true);
                }

                Player.Listener.super.onMediaItemTransition(mediaItem, reason);

            }


        });

        // The first selection sends playback to Cast when a session is already available;
        // resetPosition false leaves exoPlayer's preroll-plus-stream queue in place.
        setCurrentPlayer(castPlayer.isCastSessionAvailable() ? castPlayer : exoPlayer, false);
    }

    /**
     * Starts local playback directly, for the case where there is no Cast context.
     */
    private void prepareWithoutCast() {

        exoPlayer.setPlayWhenReady(true);
        exoPlayer.prepare();
    }

    /**
     * Closes the current watch interval, adds the whole seconds to the "watchedSeconds" preference
     * and keeps the remainder: 12,345 ms adds 12 seconds and leaves 345 ms.
     */
    private void releaseExoplayerPlayer() {
        if (exoPlayer != null) {
            countWatchedTime(false);
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            mPrefs.edit().putInt("watchedSeconds", mPrefs.getInt("watchedSeconds", 0) + (int) (playedMillis / 1000)).apply();
            playedMillis %= 1000;
            exoPlayer.release();
            exoPlayer = null;
            // Detaches the view so it no longer refers to the released player.
            styledPlayerControlView.setPlayer(null);
        }
    }

    // Adds the wall-clock time since play was last started to playedMillis.
    private void countWatchedTime(boolean isPlaying) {
        long now = SystemClock.elapsedRealtime();
        if (playingSince > 0) {
            playedMillis += now - playingSince;
        }
        playingSince = isPlaying ? now : 0;
    }

    /**
     * May release either player, depending on what is current; nulling the field makes the next
     * setCurrentPlayer call treat any player as a change.
     */
    private void releaseCurrentPlayer() {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
            styledPlayerControlView.setPlayer(null);
        }
    }

    /**
     * The field keeps its reference after release, so later null checks still pass.
     */
    private void releaseCastPlayer() {
        if (castPlayer != null) {
            castPlayer.setSessionAvailabilityListener(null);
            castPlayer.release();
        }
    }

    /**
     * Clearing playWhenReady also stops watch-time counting through the local listener.
     */
    private void pausePlayer() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
    }

    private void startPlayer() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.getPlaybackState();
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sticky immersive mode lets a swipe show the bars briefly before they hide again.
     */
    public void hideHomeNavigationBarForFullScreen() {
        View homeNavigationBarView = getWindow().getDecorView();

        homeNavigationBarView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onCastSessionAvailable() {

        // resetPosition true moves the current media and position to the receiver; the PiP button
        // is hidden because PiP is not offered while casting.
        setCurrentPlayer(castPlayer, true);
        pipImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onCastSessionUnavailable() {

        // Returns to the local player if it still exists, else rebuilds from the URL, which ends
        // in setCurrentPlayer itself; with neither, nothing plays locally.
        if (exoPlayer != null) {
            setCurrentPlayer(exoPlayer, true);
        } else if (lowQuality != null) {
            initializePlayer(lowQuality);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // Show the Picture-in-Picture button.
            pipImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the requested player is already current, so repeated session callbacks are
     * harmless. Otherwise it rebinds the view, loads artwork, saves state from the old player,
     * stops and clears it, sets media on the new one and prepares it.
     */
    private void setCurrentPlayer(Player currentPlayer, boolean resetPosition) {
        if (this.currentPlayer == currentPlayer) {
            return;
        }

        // View management.
        styledPlayerControlView.setPlayer(currentPlayer);

        // The local controller hides on touch and after 5 s; for Cast a timeout of 0 keeps it
        // visible permanently.
        styledPlayerControlView.setControllerHideOnTouch(currentPlayer == exoPlayer);

        if (currentPlayer == castPlayer) {

            styledPlayerControlView.setControllerShowTimeoutMs(0);

            styledPlayerControlView.showController();

        }else {

            styledPlayerControlView.setControllerShowTimeoutMs(5000);
        }


        // The application context is not an AppCompatActivity, so isValidContextForGlide only
        // rejects null here.
        Context context = getApplication().getApplicationContext();

        if (isValidContextForGlide(context)) {

            if(thumbnailUrl != null && !thumbnailUrl.isEmpty()) {

                // The downloaded bitmap becomes the default artwork, shown when the media carries
                // no artwork of its own; placeholder and error both use the bundled drawable.
                Glide.with(context)
                        .asBitmap()
                        .placeholder(R.drawable.ps_mono_gram)
                        .error(R.drawable.ps_mono_gram)
                        .load(thumbnailUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), resource);
                        styledPlayerControlView.setDefaultArtwork(drawable);
                    }
                });
            }else{
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.ps_mono_gram)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), resource);
                                styledPlayerControlView.setDefaultArtwork(drawable);
                            }
                        });
            }
        }



        // Player state management.
        long playbackPositionMs = C.TIME_UNSET;
        boolean playWhenReady = true;

        Player previousPlayer = this.currentPlayer;
        if (previousPlayer != null) {
            // Save state from the previous player.
            int playbackState = previousPlayer.getPlaybackState();
            // A finished player's position is not carried over, so the next player starts from the
            // default position.
            if (playbackState != Player.STATE_ENDED) {
                playbackPositionMs = previousPlayer.getCurrentPosition();
                playWhenReady = previousPlayer.getPlayWhenReady();
            }



            // The old player is stopped and emptied so the two players never play at once.
            previousPlayer.stop();
            previousPlayer.clearMediaItems();
        }

        this.currentPlayer = currentPlayer;


        // Live on Cast: a live item targeting 10 s behind the live edge, without the saved
        // position.
        if (!isVod && currentPlayer == castPlayer) {

            MediaItem.LiveConfiguration liveConfiguration = new MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(10000).build();

            // Media queue management.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setMediaId("notAssetsVideoUri")
                    .setUri(lowQuality)
                    .setLiveConfiguration(liveConfiguration)
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build())
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build();

            currentPlayer.setMediaItem(mediaItem);

            Log.d("currentPlayer", "currentPlayer.setMediaItem(mediaItem);");

        } else if (resetPosition && isVod){

            // Media queue management.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setMediaId("notAssetsVideoUri")
                    .setUri(lowQuality)
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build())
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build();

            currentPlayer.setMediaItem(mediaItem, playbackPositionMs);

            Log.d("currentPlayer", " currentPlayer.setMediaItem(mediaItem, playbackPositionMs);");


        } else if (currentPlayer != castPlayer && resetPosition){

            // Media queue management.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setMediaId("notAssetsVideoUri")
                    .setUri(lowQuality)
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build())
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build();

            if(currentPlayer != null) {
                currentPlayer.setMediaItem(mediaItem);
            }

        Log.d("currentPlayer", " currentPlayer.setMediaItem(mediaItem);");

        }else if(currentPlayer == castPlayer && isVod && !resetPosition){

            // Media queue management.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setMediaId("notAssetsVideoUri")
                    .setUri(lowQuality)
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build())
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build();

            currentPlayer.setMediaItem(mediaItem);

            Log.d("currentPlayer", " currentPlayer.setMediaItem(mediaItem);");

        }


        // Carries over the previous player's play state and starts loading on the new one.
        currentPlayer.setPlayWhenReady(playWhenReady);
        currentPlayer.prepare();
    }

    /**
     * Only live streams get the consent parameter, read from preferences; it is joined with "&",
     * so streamURL must already have a query string. Any other stream type, null included, is
     * returned unchanged.
     */
    private static String appendAdsOnLiveStreamURL(Context context, String streamURL, String streamType) {

        String finalStreamURL = streamURL;

        if (Objects.equals(streamType, FileTypePlay.live.name())){

            String consentToken = SharedPrefsUtils.getSharedPreferenceString(context, Constants.KEY_TCF_TOKEN, "");

            finalStreamURL = streamURL + "&ads.sp_gdpr_consent=" + consentToken;

        }

        return finalStreamURL;
    }

    /**
     * Entry point once the lookup has delivered a URL; it repeats the onStart decision and does
     * nothing while lowQuality is still null.
     */
    @Override
    public void playVideo() {

        if (lowQuality != null) {

            if (Util.SDK_INT > 23) {

                if (exoPlayer != null && castContext.getCastState() != CastState.CONNECTED && castContext.getCastState() != CastState.CONNECTING) {
                    startPlayer();
                }else {

                    if (lowQuality != null) {

                        initializePlayer(lowQuality);
                        if (castContext == null) {
                            prepareWithoutCast();
                        }

                    }

                }
            } else{

                // On API 23 and below the players are always rebuilt here.
                initializePlayer(lowQuality);
                if (castContext == null) {
                    prepareWithoutCast();
                }

            }
        }
    }

    /**
     * Rejects a null context, and an AppCompatActivity that is destroyed or finishing; any other
     * context passes.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof AppCompatActivity) {
            final AppCompatActivity activity = (AppCompatActivity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the low-quality URL is kept; the medium and high URLs are not stored.
     */
    @Override
    public void setQuality(String lowUrl, String mediumUrl, String highUrl) {

        lowQuality = lowUrl;

    }
}
