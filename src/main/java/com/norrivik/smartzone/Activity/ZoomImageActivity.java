/*
 * Shows a single image full-screen and zoomable, using a PhotoViewAttacher on one ImageView. The
 * image comes from a Bitmap passed in the intent or, when none is given, is loaded with Glide from
 * a path appended to GlobalData.FileURL. A tap outside the photo closes the screen, and the Glide
 * listener refreshes the attacher once the load ends so zooming matches the drawable on screen.
 */
package com.norrivik.smartzone.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.R;

public class ZoomImageActivity  extends ActivityBase {
    private ImageView img;
    /**
     * Created once in onCreate and reused by the Glide callbacks, which call update() when the
     * drawable changes.
     */
    PhotoViewAttacher mAttacher;
    String imgUrl = "";
    /**
     * A non-null bitmap from the intent takes priority over imgUrl in initData.
     */
    Bitmap imgBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_zoom);
        img = findViewById(R.id.img);

        Bundle bundle = getIntent().getExtras();
        // Read straight from the intent rather than the bundle, so it is null when the extra is
        // missing even if other extras exist.
        imgBitmap = getIntent().getParcelableExtra("key_image_data");
        if (bundle != null) {
            imgUrl = bundle.getString("key_image_url");
        }

        // The attacher must exist before initData runs, because the Glide listener calls it when
        // the load finishes.
        mAttacher = new PhotoViewAttacher(img);
        // Taps on the photo itself do nothing; only taps outside it close the screen.
        mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
            }
        });

        mAttacher.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {

            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                finish();
            }
        });

        initData();
    }

    /**
     * Chooses the passed bitmap when present; otherwise it loads imgUrl with Glide.
     */
    public void initData() {
        if (imgBitmap != null) {
            img.setImageBitmap(imgBitmap);
        } else {
            // The URL is appended to GlobalData.FileURL. SIZE_ORIGINAL loads full resolution, so
            // zooming in does not enlarge a downsampled bitmap. The placeholder shows until the
            // load ends.
            Glide.with(getActiviy()).asBitmap()
                    .load(GlobalData.FileURL + imgUrl)
                    .apply(new RequestOptions().fitCenter()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .placeholder(R.drawable.error_logo))
                    .listener(new RequestListener<Bitmap>() {
                        // On failure the placeholder stays, and update() recomputes the attacher's
                        // matrix for it. Returning false lets Glide go on with its normal failure
                        // handling.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            mAttacher.update();
                            return false;
                        }

                        // The bitmap is set directly and update() runs after it, so the zoom
                        // matrix is computed for the new image size. Returning false lets Glide
                        // also deliver the bitmap to its target.
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            img.setImageBitmap(resource);
                            mAttacher.update();
                            return false;
                        }
                    })
                    .into(img);
        }
    }
}
