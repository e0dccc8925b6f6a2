/*
 * Runs a landscape drawing screen where a MyView canvas sits inside a LinearLayout and toolbar
 * icons switch pen colour or eraser, clear the canvas, save or leave. Saving asks MyView to write
 * the drawing under a name built from saveTime. The string it returns goes back to the calling
 * activity in the url_key extra with RESULT_OK. The back icon checks isSave and the static isDraw
 * flag, and asks before leaving when something was drawn but not saved. Write-storage permission
 * is requested on start, and the answer is only logged.
 */
package com.galvanor.wrongnote.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanor.wrongnote.R;
import com.galvanor.wrongnote.drawboard.MyView;
import com.galvanor.wrongnote.util.FunctionUtils;
import com.galvanor.wrongnote.util.LogUtils;
import com.galvanor.wrongnote.util.PermissionUtils;

public class DrawBoardActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    private ImageView eraser, pencolor_red, clearall, backto, pencolor_black;
    private TextView savetofile;
    private static final int PER_EXTERNAL_STORAGE = 1;
    MyView myView;
    LinearLayout linearLayout;
    private static final String STRING_SAVE = "Save";
    private static final String STRING_ACTION = "Action";
    private static final String STRING_SAVE_EXIT = "保存并退出";
    private static final String STRING_EXIT = "不存啦";
    private static final String STRING_WARNING = "尚未保存，是否退出？";
    /**
     * Set once per activity instance, so every save from this screen uses the same name. The cast
     * keeps only the low 32 bits of the clock, so the number can be negative.
     */
    private int saveTime = (int) System.currentTimeMillis();
    /**
     * Becomes true only on the two save paths, and together with isDraw it decides whether the
     * back icon asks before leaving.
     */
    private Boolean isSave = false;
    /**
     * This field is static, so its value outlives this activity. It is reset to false when the
     * drawing is saved and by the exit dialog's buttons.
     */
    public static Boolean isDraw = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, so this runs
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_draw_board);

        boolean isPermission = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogUtils.logDebug("RecordDialogActivity","- isPermission -"+isPermission);
        // Runtime permission requests exist only from Android M, so no request is made below that.
        // The request is not awaited and setup continues at once.
        if(!isPermission&&PermissionUtils.getSdkVersion()>=Build.VERSION_CODES.M){
            String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionUtils.requestPermission(this, strings, PER_EXTERNAL_STORAGE);
        }
        eraser = (ImageView) findViewById(R.id.iv_eraser);
        pencolor_red = (ImageView) findViewById(R.id.iv_pen_color_red);
        pencolor_black = (ImageView) findViewById(R.id.iv_pen_color_black);
        clearall = (ImageView) findViewById(R.id.iv_clear_all);
        backto = (ImageView) findViewById(R.id.iv_back);
        savetofile = (TextView) findViewById(R.id.tv_save_file);
        linearLayout = (LinearLayout) findViewById(R.id.ll_under);

        //扩大backto操作的边界
        FunctionUtils.expandClickArea(backto,25,25,35,35);

        eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myView.setDrawTool(MyView.TOOL_ERASER);  //设置使用"橡皮"
            }
        });

        clearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the old canvas and all its strokes by swapping in a fresh MyView. The
                // other listeners read the myView field when clicked, so from then on they act on
                // the new view.
                linearLayout.removeAllViews();
                myView = new MyView(getApplicationContext());
                linearLayout.addView(myView);

            }
        });

        savetofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save returns the string the caller receives under url_key. For example, a
                // saveTime of 12345 gives the name Save12345.
                String uri = myView.save(STRING_SAVE + saveTime,0);
                Intent intent = new Intent();
                intent.putExtra("url_key", uri);
                LogUtils.logDebug("handInput","ulr_key------"+uri);
                setResult(RESULT_OK, intent);
                isSave = true;
                isDraw = false;
                finish();
            }
        });

        pencolor_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myView.setDrawTool(MyView.TOOL_PEN);  //设置使用"笔"
                // 2 goes with the red icon and 0 with the black one. setDrawTool runs first, so
                // picking a colour also leaves eraser mode.
                myView.setColorTool(2);
            }
        });

        pencolor_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myView.setDrawTool(MyView.TOOL_PEN);  //设置使用"笔"
                myView.setColorTool(0);
            }
        });

        backto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog appears only when drawing happened and nothing was saved. Otherwise
                // the screen closes with no result set, which the caller sees as RESULT_CANCELED.
                if (!isSave && isDraw) {
                    final AlertDialog dialog = new AlertDialog.Builder(DrawBoardActivity.this).create();
                    dialog.setTitle(STRING_ACTION);
                    dialog.setMessage(STRING_WARNING);
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, STRING_SAVE_EXIT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Repeats the save button's save and result steps, so leaving this way
                            // returns the drawing just as saving does.
                            String uri = myView.save(STRING_SAVE + saveTime, 0);
                            Intent intent = new Intent();
                            intent.putExtra("url_key", uri);
                            setResult(RESULT_OK, intent);
                            isSave = true;
                            isDraw = false;
                            finish();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, STRING_EXIT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing the static flag here keeps it from carrying into the next
                            // time the screen opens. No result is set, so the caller gets
                            // RESULT_CANCELED.
                            isDraw = false;
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }
            }
        });


        // The canvas is created last. The listeners above read myView only when clicked, and by
        // then it is set.
        myView = new MyView(this);
        myView.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.removeAllViews();
        linearLayout.addView(myView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PER_EXTERNAL_STORAGE:
                // Only the single requested permission is checked, and either way the outcome is
                // just logged while the screen keeps working.
                if(grantResults.length>0&& grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    LogUtils.logDebug("- DrawBoardActivity -","success");
                }else{
                    LogUtils.logDebug("- DrawBoardActivity -","error");
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
