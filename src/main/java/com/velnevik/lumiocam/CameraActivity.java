/*
 * Runs a watch-side remote viewfinder and control panel for a camera running on a paired phone,
 * talking to it only through Wearable messages. The phone is the first connected node found by
 * findPhoneNode, and sendToPhone sends command paths to it but does nothing while no node is
 * known. Each incoming path is split by a Scanner into a command word plus arguments, and the
 * listener updates the preview image, the on-screen indicators and the stored drive, flash and
 * background values. onResume sends start and schedules a once-a-second keep-alive plus a one-shot
 * check that resends start if no reply has come; onPause, onStop and onDestroy cancel both and
 * send stop. The three setting values are saved to shared preferences on pause and reloaded on
 * create and resume.
 */
package com.velnevik.lumiocam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Scanner;

public class CameraActivity extends WearableActivity{

    /**
     * Name of the shared-preferences file that SaveSettings and LoadSettings use for the three
     * wear*Settings values.
     */
    public static final String PREFS_NAME = "LumioCamWearSettings";
    /**
     * Target of every sendToPhone call; it stays null until findPhoneNode's callback finds a
     * connected node, and while it is null every send is dropped.
     */
    private Node mPhoneNode = null;
    /**
     * Drives keepAliveRunnable, which resends its messages every second once onResume has posted
     * it.
     */
    private Handler keepAliveHandler;
    private Runnable keepAliveRunnable;
    /**
     * Counts the frames that carry a timestamp, so the "show" handler can acknowledge one frame in
     * eight.
     */
    private int frameNumber = 0;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * True while the activity is resumed and the phone hasn't sent "stop". A "show" frame only
     * reveals the preview and controls again while it is true, and "manualModeDetected" is ignored
     * while it is false.
     */
    private boolean mPreviewRunning = true;

    // flag pour attendre la connection et se mettre en attente
    private boolean mConnectionEstablished = false;
    /**
     * Set while the manual-mode warning replaces the preview. While it is true, the recording
     * messages leave the resolution text and the recording indicators alone. It is cleared by
     * "stop" and by the next "show" frame.
     */
    private boolean isManualModeDetected = false;
    /**
     * Posted by onResume as a one-shot check: one second later it sends "start" again if no reply
     * has yet set mConnectionEstablished.
     */
    private Handler connectionHandler;
    private Runnable connectionRunnable;

    // activity views
    private ImageView mBackground;
    private ImageView mPreviewView;
    private ImageView mButtonPhoto;
    private ImageView mButtonVideo;
    private ImageView mOSDRecIcon;
    private ImageView mOSDDriveMode;
    private ImageView mOSDFlashMode;
    private FrameLayout mCameraShutter;
    private TextView mOSDResText;
    private TextView mOSDRecText;
    private TextView mOSDWarningText;

    /**
     * Current drive, flash and background choices as integer codes from the phone. onCreate maps
     * them to icons and onPause saves them. An unknown code is stored but leaves the icon as it
     * was.
     */
    private int wearDriveModeSettings = 0;
    private int wearFlashModeSettings = 0;
    private int wearBackgroundSettings = 0;

    /**
     * Tapping the drive icon only asks the phone to change the drive mode; the icon itself changes
     * when the phone answers with "driveModeChanged".
     */
    private View.OnClickListener mDriveButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            sendToPhone("pressDriveMode", null, null);
        }
    };

    /**
     * Like the drive icon, this forwards the tap and waits for "flashModeChanged" before the icon
     * changes.
     */
    private View.OnClickListener mFlashButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
                sendToPhone("pressFlashMode", null, null);
        }
    };

    /**
     * Per-button press state: a flag says the press is still live, and the coordinates record
     * where it began, so a drag can be measured against the touch-down point.
     */
    private boolean isOnClickPhoto;
    private boolean isOnClickVideo;
    private float mDownXVideo;
    private float mDownYVideo;
    private float mDownXPhoto;
    private float mDownYPhoto;
    /**
     * The video button reports only a completed press. Nothing is sent on touch-down, and release
     * sends "pressVideoButtonUP" only if the finger stayed within the tolerance. Any other action,
     * cancel included, changes no state.
     */
    private View.OnTouchListener mVideoButtonListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent m) {

            switch (m.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    mButtonVideo.setImageResource(R.mipmap.button_rec);

                    // Only a press that began on this button and was not ended by a drag counts as
                    // a release.
                    if (isOnClickVideo == true) {
                        sendToPhone("pressVideoButtonUP", null, null);
                    }
                    isOnClickVideo = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mButtonVideo.setImageResource(R.mipmap.button_rec_pressed);

                    mDownXVideo = m.getX();
                    mDownYVideo = m.getY();
                    isOnClickVideo = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isOnClickVideo == true) {
                        // The 20 is treated as dp and scaled up by density, so at 320 dpi it
                        // yields 40. That result is compared with raw pixel offsets from the
                        // touch-down point. Moving further cancels the press without sending
                        // anything to the phone.
                        if (Math.abs(mDownXVideo - m.getX()) > convertDpToPixel(20) || Math.abs(mDownYVideo - m.getY()) > convertDpToPixel(20)) {
                            mButtonVideo.setImageResource(R.mipmap.button_rec);
                            isOnClickVideo = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the gesture, so this listener keeps receiving the move and
            // up events that follow the down.
            return true;
        }
    };

    /**
     * Unlike the video button, the photo button streams the press to the phone. It sends
     * "pressPhotoButtonDOWN" on touch-down, then either "pressPhotoButtonUP" on release or
     * "pressPhotoButtonEXIT" once a drag leaves the tolerance, so each DOWN is followed by at most
     * one of the two.
     */
    private View.OnTouchListener mPhotoButtonListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent m) {

            switch (m.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    mButtonPhoto.setImageResource(R.mipmap.button_photo);

                    if (isOnClickPhoto == true) {
                        sendToPhone("pressPhotoButtonUP", null, null);
                    }
                    isOnClickPhoto = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mButtonPhoto.setImageResource(R.mipmap.button_photo_pressed);

                    mDownXPhoto = m.getX();
                    mDownYPhoto = m.getY();
                    isOnClickPhoto = true;
                    sendToPhone("pressPhotoButtonDOWN", null, null);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isOnClickPhoto == true) {
                        // Same dp-scaled tolerance as the video button. Because the phone already
                        // received DOWN, crossing the tolerance sends EXIT in place of the later
                        // UP.
                        if (Math.abs(mDownXPhoto - m.getX()) > convertDpToPixel(20) || Math.abs(mDownYPhoto - m.getY()) > convertDpToPixel(20)) {
                            mButtonPhoto.setImageResource(R.mipmap.button_photo);
                            sendToPhone("pressPhotoButtonEXIT", null, null);
                            isOnClickPhoto = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Size of the latest preview frame. It lets the resolution text's margin be recomputed only
     * when the frame height changes, and lets the shutter flash match the frame as shown.
     */
    private int lastBitmapHeight = 0;
    private int lastBitmapWidth = 0;

    /**
     * Dispatches on the first whitespace-separated token of the message path, and any remaining
     * tokens are read as arguments from the same Scanner. Every command except "stop",
     * "photoCaptured" and "manualModeDetected" marks the connection as established. Unknown
     * commands are ignored.
     */
    private MessageApi.MessageListener mMessageListener = new MessageApi.MessageListener() {
        @Override
        public void onMessageReceived(MessageEvent m) {

            Scanner s = new Scanner(m.getPath());
            String command = s.next();

            if (command.equals("stop"))
            {
                // "stop" hides the preview and the controls. They come back only when a later
                // "show" frame finds mPreviewRunning true, which first needs "start" or a resume.
                mPreviewRunning = false;

                isManualModeDetected = false;
                mOSDWarningText.setVisibility(View.INVISIBLE);

                mPreviewView.setVisibility(View.INVISIBLE);
                mButtonPhoto.setVisibility(View.INVISIBLE);
                mButtonVideo.setVisibility(View.INVISIBLE);
                mOSDResText.setVisibility(View.INVISIBLE);
                mOSDDriveMode.setVisibility(View.INVISIBLE);
                mOSDFlashMode.setVisibility(View.INVISIBLE);
            }
            else if (command.equals("start"))
            {
                mPreviewRunning = true;
                // "start" reveals nothing by itself; the views reappear with the next frame.
                mConnectionEstablished = true;
            }
            else if (command.equals("show"))
            {
                mConnectionEstablished = true;
                isManualModeDetected = false;
                mOSDWarningText.setVisibility(View.INVISIBLE);

                // The payload is an encoded image. setBitmap swaps it in on the UI thread and
                // recycles the previous frame's bitmap.
                byte[] data = m.getData();
                Bitmap bmpSmall = BitmapFactory.decodeByteArray(data, 0, data.length);
                setBitmap(bmpSmall);
                lastBitmapWidth = bmpSmall.getWidth();

                // compute layout margin for resolution text depending on bitmap height when resolution change
                if (lastBitmapHeight != bmpSmall.getHeight()) {
                    BoxInsetLayout.LayoutParams ResTextLayoutParams = new BoxInsetLayout.LayoutParams(BoxInsetLayout.LayoutParams.WRAP_CONTENT,BoxInsetLayout.LayoutParams.WRAP_CONTENT);
                    ResTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                    // Centres the text in the gap below the frame as it appears when scaled to the
                    // preview width. Example: a 320x320 preview and a 160x120 frame give a scale
                    // of 2, a shown height of 240 and a margin of (320 - 240) / 2 = 40.
                    ResTextLayoutParams.bottomMargin = (int)((mPreviewView.getHeight() - (bmpSmall.getHeight() * ((float)mPreviewView.getWidth() / bmpSmall.getWidth())))/2);
                    mOSDResText.setLayoutParams(ResTextLayoutParams);
                    mOSDResText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    lastBitmapHeight = bmpSmall.getHeight();
                }

                // An invisible preview here means "stop" or the manual-mode warning hid it. The
                // controls are restored, and the phone is asked to resend the background, drive
                // mode, flash mode, resolution and recording status.
                if (mPreviewRunning == true && mPreviewView.getVisibility() == View.INVISIBLE ) {
                    mPreviewView.setVisibility(View.VISIBLE);
                    mButtonPhoto.setVisibility(View.VISIBLE);
                    mButtonVideo.setVisibility(View.VISIBLE);
                    mOSDDriveMode.setVisibility(View.VISIBLE);
                    mOSDFlashMode.setVisibility(View.VISIBLE);
                    mOSDResText.setVisibility(View.VISIBLE);

                    // request settings at initialization
                    sendToPhone("getBackground",null,null);
                    sendToPhone("getWearDriveMode",null,null);
                    sendToPhone("getFlashMode",null,null);
                    sendToPhone("getResolution",null,null);
                    sendToPhone("getRecordingStatus",null,null);
                }

                    // acknowledge every 8th frame with its timestamp
                    if (mPhoneNode != null && s.hasNextLong()) {
                        // The timestamp follows the command word. With the post-increment, the
                        // frames counted 0, 8, 16 and so on are acknowledged, so the first
                        // timestamped frame is always answered. Frames without a timestamp, or
                        // frames that arrive while no phone node is known, don't advance the
                        // count.
                        long t = s.nextLong();
                        if (frameNumber++ % 8 == 0) {
                            sendToPhone(String.format("received %d", t), null, null);
                        }
                    }
            }

            else if (command.equals("driveModeChanged"))
            {
                mConnectionEstablished = true;
                if (s.hasNextInt()){
                    // Codes 0 to 3 each have an icon. Any other code is still stored, and saved on
                    // pause, but leaves the icon unchanged.
                    wearDriveModeSettings = s.nextInt();

                    switch (wearDriveModeSettings)
                    {
                        case 0:
                            mOSDDriveMode.setImageResource(R.mipmap.osd_big_drive_single);
                            break;
                        case 1:
                            mOSDDriveMode.setImageResource(R.mipmap.osd_big_drive_multi);
                            break;
                        case 2:
                            mOSDDriveMode.setImageResource(R.mipmap.osd_big_drive_timer5);
                            break;
                        case 3:
                            mOSDDriveMode.setImageResource(R.mipmap.osd_big_drive_timer10);
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (command.equals("flashModeChanged"))
            {
                mConnectionEstablished = true;
                if (s.hasNextInt()){
                    // Flash codes 0 to 4 each have an icon, and the value is kept even when no
                    // icon matches.
                    wearFlashModeSettings = s.nextInt();

                    switch (wearFlashModeSettings)
                    {
                        case 0:
                            mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_off);
                            break;
                        case 1:
                            mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_auto);
                            break;
                        case 2:
                            mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_on);
                            break;
                        case 3:
                            mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_torch);
                            break;
                        case 4:
                            mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_redeye);
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (command.equals("backgroundChanged"))
            {
                mConnectionEstablished = true;
                if (s.hasNextInt()){
                    // 0 and 1 select the two background images; 1 is also LoadSettings' default.
                    wearBackgroundSettings = s.nextInt();

                    switch (wearBackgroundSettings) {
                        case 0:
                            mBackground.setImageResource(R.mipmap.background_leather);
                            break;
                        case 1:
                            mBackground.setImageResource(R.mipmap.background);
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (command.equals("resolutionChanged"))
            {
                mConnectionEstablished = true;

                // resolution text, with the rest of the line appended when present
                if (s.hasNext() && s.hasNextLine()){
                    // nextLine returns the rest of the line including its leading space, so
                    // "resolutionChanged 1920x1080 30fps" shows "1920x1080 30fps". A lone token
                    // shows just that token.
                    mOSDResText.setText(s.next() + (s.hasNextLine() ? s.nextLine() : ""));
                }
                else if (s.hasNext()){
                    mOSDResText.setText(s.next());
                }
            }
            else if (command.equals("recordTimer"))
            {
                mConnectionEstablished = true;
                if (s.hasNextLong()){
                    // Divided by 1000 and truncated to whole seconds, so 125999 gives 125 s and
                    // shows "02:05". Minutes are not wrapped into hours, so 3600000 shows "60:00".
                    int duration = (int) (s.nextLong()/1000);
                    int minutes = duration / 60;
                    int seconds = duration % 60;
                    mOSDRecText.setText(String.format("%02d:%02d",minutes,seconds));
                }
                else if (s.hasNext()){
                    // A non-numeric argument is shown as resolution text instead, and that text is
                    // revealed unless the manual-mode warning is up.
                    mOSDResText.setText(s.next());
                    if(!isManualModeDetected) {
                        mOSDResText.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (command.equals("recordStarted"))
            {
                mConnectionEstablished = true;
                if(!isManualModeDetected) {
                    // Starting and stopping a recording swap the resolution text for the recording
                    // icon and timer; both swaps are skipped while the manual-mode warning is
                    // shown.
                    mOSDResText.setVisibility(View.INVISIBLE);
                    mOSDRecIcon.setVisibility(View.VISIBLE);
                    mOSDRecText.setVisibility(View.VISIBLE);
                }
            }
            else if (command.equals("recordStopped"))
            {
                mConnectionEstablished = true;
                if(!isManualModeDetected) {
                    mOSDResText.setVisibility(View.VISIBLE);
                    mOSDRecIcon.setVisibility(View.INVISIBLE);
                    mOSDRecText.setVisibility(View.INVISIBLE);
                }
            }
            else if (command.equals("result"))
            {
                mConnectionEstablished = true;
                // The data is a complete image, shown in the preview on the UI thread by
                // onMessageResult; the next "show" frame replaces it.
                onMessageResult(m.getData());
            }
            else if (command.equals("photoCaptured"))
            {
                // The shutter overlay is sized again each time to cover the frame as shown: the
                // full preview width and the scaled frame height. Example: a width of 320 with a
                // 160x120 last frame gives a height of 240.
                BoxInsetLayout.LayoutParams ShutterLayoutParams = new BoxInsetLayout.LayoutParams(BoxInsetLayout.LayoutParams.WRAP_CONTENT,BoxInsetLayout.LayoutParams.WRAP_CONTENT);
                ShutterLayoutParams.gravity = Gravity.CENTER;
                ShutterLayoutParams.width = mPreviewView.getWidth();
                // The height is that of the last frame received, scaled to the preview's width as
                // it is shown, and it is 0 until a frame has arrived.
                ShutterLayoutParams.height = (int)(lastBitmapHeight * ((float)mPreviewView.getWidth() / lastBitmapWidth));
                mCameraShutter.setLayoutParams(ShutterLayoutParams);

                // The overlay fades in over 40 ms, then the fade-in set's end listener starts the
                // fade-out. The fade-out's end hides the overlay again, giving an 80 ms flash.
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mCameraShutter, View.ALPHA, 0, 1);
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mCameraShutter, View.ALPHA, 1, 0);

                fadeIn.setDuration(40);
                fadeOut.setDuration(40);

                final AnimatorSet fadeInSet = new AnimatorSet();
                final AnimatorSet fadeOutSet = new AnimatorSet();

                fadeInSet.playTogether(fadeIn);
                fadeOutSet.playTogether(fadeOut);

                fadeOutSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mCameraShutter.setVisibility(View.INVISIBLE);
                    }
                });

                fadeInSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fadeOutSet.start();
                    }
                });

                // The overlay is made visible just before the fade-in starts from alpha 0, so it
                // only shows through the animation.
                mCameraShutter.setVisibility(View.VISIBLE);
                fadeInSet.start();
            }
            else if (command.equals("manualModeDetected"))
            {
                // si la preview est active, on la masque et on affiche l'avertissement
                if(mPreviewRunning) {
                    // The warning replaces the preview and every control until the next "show"
                    // frame or a "stop" clears the flag.
                    isManualModeDetected = true;
                    mPreviewView.setVisibility(View.INVISIBLE);
                    mButtonPhoto.setVisibility(View.INVISIBLE);
                    mButtonVideo.setVisibility(View.INVISIBLE);
                    mOSDResText.setVisibility(View.INVISIBLE);
                    mOSDDriveMode.setVisibility(View.INVISIBLE);
                    mOSDFlashMode.setVisibility(View.INVISIBLE);
                    mOSDWarningText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Binds the views and touch listeners, applies the stored settings to the icons, and starts
     * connecting the Wearable client. The two Handler runnables are only created here; onResume
     * posts them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        mBackground = findViewById(R.id.background);
        mPreviewView = findViewById(R.id.preview_view);

        mButtonPhoto = findViewById(R.id.button_photo);
        mButtonPhoto.setOnTouchListener(mPhotoButtonListener);
        mButtonVideo = findViewById(R.id.button_video);
        mButtonVideo.setOnTouchListener(mVideoButtonListener);

        mOSDRecIcon = findViewById(R.id.osd_rec_icon);
        mOSDDriveMode = findViewById(R.id.osd_drive_icon);
        mOSDDriveMode.setOnClickListener(mDriveButtonListener);
        mOSDFlashMode = findViewById(R.id.osd_flash_icon);
        mOSDFlashMode.setOnClickListener(mFlashButtonListener);

        mOSDResText = findViewById(R.id.osd_res_text);
        mOSDRecText = findViewById(R.id.osd_rec_text);
        mOSDWarningText = findViewById(R.id.osd_warning_text);
        mCameraShutter = findViewById(R.id.cameraShutter);

        // The stored values are applied straight away so the icons and background are right before
        // the phone answers. These switches mirror the ones in the message listener.
        LoadSettings();
        switch (wearBackgroundSettings) {
            case 0:
                mBackground.setImageResource(R.mipmap.background_leather);
                break;
            case 1:
                mBackground.setImageResource(R.mipmap.background);
                break;
            default:
                break;
        }
        switch (wearDriveModeSettings)
        {
            case 0:
                mOSDDriveMode.setImageResource(R.mipmap.osd_big_drive_single);
                break;
            case 1:
                mOSDDriveMode.setImageResource(R.mipmap.osd_big_drive_multi);
                break;
            case 2:
                mOSDDriveMode.setImageResource(R.mipmap.osd_big_drive_timer5);
                break;
            case 3:
                mOSDDriveMode.setImageResource(R.mipmap.osd_big_drive_timer10);
                break;
            default:
                break;
        }
        switch (wearFlashModeSettings)
        {
            case 0:
                mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_off);
                break;
            case 1:
                mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_auto);
                break;
            case 2:
                mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_on);
                break;
            case 3:
                mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_torch);
                break;
            case 4:
                mOSDFlashMode.setImageResource(R.mipmap.osd_big_flash_redeye);
                break;
            default:
                break;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    // The phone is looked up and the message listener added only after the client
                    // connects. Until findPhoneNode's callback runs, every send is dropped.
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        findPhoneNode();
                        Wearable.MessageApi.addListener(mGoogleApiClient, mMessageListener);
                    }

                    // Suspension and failure leave mPhoneNode and the listener as they are.
                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                    }
                })
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();

        keepAliveHandler = new Handler();
        keepAliveRunnable = new Runnable() {
            @Override
            public void run() {
                // Dropping any other pending copy before reposting keeps a single one-second
                // cycle, even if the runnable was posted more than once.
                keepAliveHandler.removeCallbacks(this);
                // Each tick sends both "running" and "startPreview".
                sendToPhone("running", null, null);
                sendToPhone("startPreview",null, null);
                keepAliveHandler.postDelayed(this, 1000);
            }
        };
        connectionHandler = new Handler();
        connectionRunnable = new Runnable() {
            @Override
            public void run() {
                // This runs once per onResume and is not reposted.
                connectionHandler.removeCallbacks(this);
                // on reset si pas de connection au bout de 1 seconde
                if(!mConnectionEstablished) {
                    // Repeats the start request that onResume sends. Nothing in this class sets
                    // mConnectionEstablished back to false, so after any reply this branch does
                    // not fire again for the activity's life.
                    sendToPhone("start", null, null);
                }
            }
        };
    }

    /**
     * Replaces the preference file's contents with exactly the three values; commit writes them
     * synchronously before onPause continues.
     */
    private void SaveSettings(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.putInt("wearDriveModeSettings", wearDriveModeSettings);
        editor.putInt("wearFlashModeSettings", wearFlashModeSettings);
        editor.putInt("wearBackgroundSettings", wearBackgroundSettings);
        editor.commit();
    }

    /**
     * When nothing is saved, the defaults are drive 0, flash 0 and background 1. Only the fields
     * are set; the icons follow them in onCreate or when the phone reports a change.
     */
    private void LoadSettings(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        wearDriveModeSettings = settings.getInt("wearDriveModeSettings",0);
        wearFlashModeSettings = settings.getInt("wearFlashModeSettings",0);
        wearBackgroundSettings = settings.getInt("wearBackgroundSettings",1);
    }

    /**
     * Asks for the connected nodes asynchronously and keeps the first one as the phone. With no
     * nodes it clears mPhoneNode, which makes sendToPhone do nothing until a later lookup
     * succeeds.
     */
    void findPhoneNode() {
        // wear side
        PendingResult<NodeApi.GetConnectedNodesResult> results =
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
        results.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                if (result.getNodes().size() > 0) {
                    mPhoneNode = result.getNodes().get(0);
                } else {

                    mPhoneNode = null;
                }
            }
        });
    }

    /**
     * Inverse of convertDpToPixel using the system display density, truncated: 30 px at 240 dpi
     * gives 20 dp.
     */
    public static int convertPixelsToDp(float px){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return (int)dp;
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero, so 20 dp at 240 dpi gives 30 px. It
     * reads the system-wide display metrics, not this activity's resources.
     */
    public static int convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int)px;
    }

    /**
     * Decodes and shows a full image from a "result" message; runOnUiThread lets the view be
     * updated whichever thread delivered the message.
     */
    private void onMessageResult(final byte [] data) {
        CameraActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                mPreviewView.setImageBitmap(bmp);
            }
        });
    }

    /**
     * Sends a path and an optional payload to the phone node. The caller's callback, if any,
     * receives the send result whether or not the send succeeded. With no known node nothing is
     * sent and the callback never runs.
     */
    private void sendToPhone(
            String path,
            byte[] data,
            final ResultCallback<MessageApi.SendMessageResult> callback) {
        if (mPhoneNode != null) {
            PendingResult<MessageApi.SendMessageResult> results =
                    Wearable.MessageApi.sendMessage(
                            mGoogleApiClient,
                            mPhoneNode.getId(),
                            path,
                            data);
            results.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Recycles the bitmap that the preview currently shows before setting the new one. After this,
     * the old bitmap must not be drawn or read anywhere else.
     */
    public void setBitmap(final Bitmap bmp) {
        CameraActivity.this.runOnUiThread(new Runnable() {
            public void run() {
        if (mPreviewView != null) {
        BitmapDrawable bD = (BitmapDrawable) mPreviewView.getDrawable();

            // With no drawable yet, getDrawable returns null, which fails instanceof, so nothing
            // is recycled.
            if (bD instanceof BitmapDrawable) {
                bD.getBitmap().recycle();
            }

            mPreviewView.setImageBitmap(bmp);
        }}});
    }

    /**
     * Stops both timers and tells the phone to stop, moving the task to the back once the send
     * completes. With no phone known it only retries the lookup.
     */
    @Override
    protected void onStop() {
        mPreviewRunning = false;

        keepAliveHandler.removeCallbacks(keepAliveRunnable);
        connectionHandler.removeCallbacks(connectionRunnable);
        if (mPhoneNode != null) {
            sendToPhone("stop",null, new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult result) {
                    moveTaskToBack(true);
                }
            });
        }
        else {
            findPhoneNode();
        }

        super.onStop();
    }

    /**
     * Runs the same stop sequence as onStop, then removes the message listener and disconnects the
     * client.
     */
    @Override
    protected void onDestroy() {
        mPreviewRunning = false;

        keepAliveHandler.removeCallbacks(keepAliveRunnable);
        connectionHandler.removeCallbacks(connectionRunnable);
        if (mPhoneNode != null) {
            sendToPhone("stop",null, new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult result) {
                    moveTaskToBack(true);
                }
            });
        }
        Wearable.MessageApi.removeListener(mGoogleApiClient, mMessageListener);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Ends the keep-alive and the connection check, tells the phone to stop, and saves the
     * settings so that onCreate and onResume can reload them.
     */
    @Override
    protected void onPause() {
        keepAliveHandler.removeCallbacks(keepAliveRunnable);
        connectionHandler.removeCallbacks(connectionRunnable);
        if (mPhoneNode != null) {
            sendToPhone("stop", null, null);
        }
        else {
            findPhoneNode();
        }
        mPreviewRunning = false;
        SaveSettings();
        super.onPause();
    }

    /**
     * Sends "start" if a phone is known and otherwise starts a lookup. Either way, the
     * keep-alive's first tick and the connection check both run one second later.
     */
    @Override
    protected void onResume() {
        if (mPhoneNode != null) {
            sendToPhone("start", null, null);
        }
        else {
            findPhoneNode();
        }
        mPreviewRunning = true;

        keepAliveHandler.postDelayed(keepAliveRunnable, 1000);
        connectionHandler.postDelayed(connectionRunnable, 1000);
        // Reloading only refreshes the fields; the icons are not redrawn here.
        LoadSettings();
        super.onResume();
    }

}
