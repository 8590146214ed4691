/*
 * Shows an image whose URL arrives in the "key.imgUrl" intent extra, loading it into artworkView
 * and closing the screen when the close button is tapped.
 */
package com.selrino.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import net.syrorio.universalradio.util.BitmapCallback;
import com.selrino.R;
import net.syrorio.universalradio.glide.ImageLoader;

public class ArtworkViewActivity extends BaseActivity{
    private Context context;
    ImageView artworkView;
    ImageView closeButton;
    private AppCompatActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artwork_view);
        activity = this;
        context = getApplicationContext();
        setStatusBarColor();
        setupToolbar();
        setToolbarTitle(getString(R.string.app_name));

        artworkView = findViewById(R.id.fImg);
        closeButton = findViewById(R.id.btnClose);
        // When the extra is absent, imgUrl is null, no load is started and artworkView keeps
        // whatever the layout gives it.
        String imgUrl = getIntent().getStringExtra("key.imgUrl");

        if (imgUrl != null){

                // R.drawable.logo is passed twice, as the two fallback drawables; the callback
                // sets the delivered bitmap on artworkView again.
                ImageLoader.loadImage(context, imgUrl, artworkView, R.drawable.logo,R.drawable.logo, new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        artworkView.setImageBitmap(bitmap);
                    }
                });

        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing ends only this activity, returning to whichever screen started it.
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the superclass behaviour.
        super.onResume();
    }

}
