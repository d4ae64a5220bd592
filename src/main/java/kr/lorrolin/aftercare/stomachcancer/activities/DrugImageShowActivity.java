/*
 * Shows one picture that fills the screen. It joins two intent extras into an address and queues a
 * Volley image request on the shared queue. The decoded bitmap then goes into an ImageView built
 * in code.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;

import app.ui.BaseActivity;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import logging.Logger;

/**
 * Shows one drug's picture, loaded from the image folder (extra "getImgPath") and file name
 * (extra "getImg") that DrugInfoActivity passes on.
 */
public class DrugImageShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView imageView = new ImageView(this);
        setContentView(imageView);

        // The two extras are joined with nothing between them, so the folder value must already
        // end where the file name begins.
        String url = getIntent().getStringExtra("getImgPath") + getIntent().getStringExtra("getImg");
        Logger.log("request url : " + url);
        // Width and height 0 ask Volley to decode at full size. On failure only the stack trace is
        // printed, and the view stays empty.
        ImageRequest request = new ImageRequest(url, bitmap -> imageView.setImageBitmap(bitmap),
                0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888,
                error -> error.printStackTrace());
        ValleyMgr.getInstant(getApplicationContext()).add(request);
    }
}
