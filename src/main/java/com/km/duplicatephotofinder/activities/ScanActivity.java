/*
 * Plays a frame animation while a bound NotificationService scans for duplicates, then hands the
 * result to ResultActivity. onCreate loads the frames and binds the service. Once connected, a
 * start message carrying replyMessenger goes to the service so it can report back. IncomingHandler
 * shows each reply's text as a status line until the text "stop" arrives, then reads the service's
 * static group list and, if it is not empty, opens ResultActivity with it. The binding is released
 * on a result, on a confirmed stop and in onDestroy, with serviceBound making sure unbinding
 * happens once.
 */
package com.km.duplicatephotofinder.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.km.duplicatephotofinder.R;
import com.km.duplicatephotofinder.services.NotificationService;
import com.km.duplicatephotofinder.views.AnimatedView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends Activity {


    private AnimatedView animationView;//for using animation
    /**
     * The frames play in this array's order.
     */
    private int animFrames[] = {
            R.mipmap.anim_search_1,
            R.mipmap.anim_search_2,
            R.mipmap.anim_search_3,
            R.mipmap.anim_search_4,
            R.mipmap.anim_search_5,
            R.mipmap.anim_search_6
    };//list of many images to compose animation
    private Point screenSize;//screen size handed to the animation view
    TextView statusText;
    private TextView photoCountText;
    private boolean serviceBound;
    Messenger serviceMessenger;
    private boolean fullScan = false;//whether scanning completely or not

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        animationView = findViewById(R.id.imageViewAnimation);
        statusText = findViewById(R.id.textViewProgress);
        photoCountText = findViewById(R.id.textViewPhotoCount);
        AppCompatButton buttonBackgroundScan = findViewById(R.id.button_background_scan);

        buttonBackgroundScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToBackground();
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = getScreenSize(display);
        ArrayList<Bitmap> frameList = new ArrayList<>();
        // Each frame is decoded with scaling off, so at the resource's own pixel size, as RGB_565;
        // a frame that fails to decode is added as null.
        for (int i = 0; i < animFrames.length; i++) {
            frameList.add(loadBitmap(animFrames[i], false));
        }
        animationView.setFrames(frameList, screenSize);
        animationView.invalidate();

        //--------------------------------------------start scanning- command the service-----------------
        fullScan = true;//scan from starting
        bindScanService();

        if(AdClient.isAdReady(getApplication())) {
            AdClient.showAd();
        }

    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        // getSize needs a newer platform; on devices without it the NoSuchMethodError falls back
        // to the older width and height getters.
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError ignore) { // Older device
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceMessenger = new Messenger(binder);

            try {
                Message msg = Message.obtain(null, 1, 1, 1);
                // replyTo must be set before sending, since IncomingHandler receives the service's
                // replies only through it.
                msg.replyTo = replyMessenger;
                Bundle data = new Bundle();
                data.putString("rec", "start");
                // "complete" carries fullScan, which onCreate always sets to true before
                // binding.
                data.putBoolean("complete",fullScan);
                msg.setData(data);
                serviceMessenger.send(msg);//start scanning
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the connection is lost unexpectedly; serviceBound stays true, so
            // unbindScanService still unbinds later.
            serviceMessenger = null;
            Toast.makeText(ScanActivity.this, "Service Disconnected",Toast.LENGTH_SHORT).show();
        }
    };

    void bindScanService() {
        bindService(new Intent(this, NotificationService.class), serviceConnection,Context.BIND_AUTO_CREATE);
        // The flag is set whatever bindService returns.
        serviceBound = true;
    }

    void unbindScanService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindScanService();
    }

    //receiving handler which receives data from the scanning service
    Messenger replyMessenger = new Messenger(new IncomingHandler());

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            // Every reply needs a non-null obj; its text is either a status line or "stop".
            String statusTextMessage = msg.obj.toString();
            if(statusTextMessage.equalsIgnoreCase("stop")) {//finished scanning- finished groupings
                final List<List<String>> duplicateGroupList = NotificationService.duplicateGroups;//copying the result
                Log.e("duplicate", "*******************scanning stopped *********************");
                if(duplicateGroupList!=null && duplicateGroupList.size()>0){//found some similar groups of images
                    // The animation stops and the service is unbound before leaving, and finish
                    // means going back from the results does not return to this screen.
                    animationView.stop();
                    unbindScanService();
                    Intent intent = new Intent();
                    intent.setClass(ScanActivity.this,
                            ResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ARRAYLIST", (Serializable) duplicateGroupList);
                    intent.putExtra("BUNDLE", bundle);
                    startActivity(intent);
                    finish();
                    statusText.setText("Scanning Completed!!!!");
                }else{//there are no matched or similar groups
                    // With no groups the screen stays open and bound until the user goes back or
                    // the activity is destroyed.
                    statusText.setText("Scanning Completed!!!! No Duplicate image found");
                }

            }else{//status update will be received from the scanning service
                // The count is read from the service's static field on each status reply.
                photoCountText.setText(NotificationService.duplicateCount + " Duplicate Photo Found");
                statusText.setText(statusTextMessage);
            }
        }//end of handle message

    }


    //background the current app and return to the home
    public void sendToBackground() {
        // With true the whole task moves back even if this activity is not its root; the activity
        // is not finished, so the binding and the scan continue.
        moveTaskToBack(true);
    }

    private Bitmap loadBitmap(int resourcdId, boolean scale) {
        Bitmap backGround = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scale) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            backGround = BitmapFactory.decodeResource(getResources(),resourcdId, options);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
        }
        return backGround;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once.
        confirmStop();
    }
    //confirm stop dialog box
    private void confirmStop(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Stop Scan?")
                .setMessage("Are you sure you want to stop scanning.")
                .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // Unbinding here sets serviceBound to false, so the unbind in onDestroy
                        // then does nothing.
                        unbindScanService();
                        if(AdClient.isAdReady(getApplication())) {
                            AdClient.showAd();
                        }
                        ScanActivity.this.finish();
                    }
                })
                .setNegativeButton("No",null)
                .show();
    }
}
