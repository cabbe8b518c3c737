package com.pelrimex.hizhua;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a square out of the image at the path given under KEY. The image is moved and pinched
 * under a fixed square frame; the cropped file's path goes back under "crop_image".
 */
public class ActClipImage extends BaseActivity implements View.OnTouchListener {

    private static final String KEY = "path";
    private static final String RESULT_KEY = "crop_image";
    /**
     * Longest side of the decoded image and side of the saved square, in px.
     */
    private static final int MAX_SIZE = 1024;
    private static final int CROP_SIZE = 480;

    @BindView(R.id.iv_clip)
    ImageView iv_clip;
    @BindView(R.id.view_clip_frame)
    View view_clip_frame;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private float lastX;
    private float lastY;
    private int frameSize;

    @Override
    protected void receiveMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_clip_image);
        init();
    }

    @Override
    protected void onDestroy() {
        iv_clip.setImageDrawable(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        super.onDestroy();
    }

    private void init() {
        ButterKnife.bind(this);
        initTopBar(R.string.t_clip_image);

        String path = getIntent().getStringExtra(KEY);
        mBitmap = StringUtils.isEmpty(path) ? null : decode(path);
        if (mBitmap == null) {
            showToast(R.string.error_app);
            finish();
            return;
        }
        // The frame is a square of the screen width less 40dp, centred over the image.
        frameSize = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(40.0F);
        ViewUtil.setSize(view_clip_frame, frameSize, frameSize);

        iv_clip.setScaleType(ImageView.ScaleType.MATRIX);
        iv_clip.setImageBitmap(mBitmap);
        iv_clip.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                iv_clip.setImageMatrix(mMatrix);
                return true;
            }
        });
        // The start position needs the laid-out view size.
        iv_clip.post(new Runnable() {
            @Override
            public void run() {
                fitFrame();
            }
        });
    }

    /**
     * Decodes with a power-of-two sample so the longer side stays within MAX_SIZE.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the image to cover the frame and centres it in the view.
     */
    private void fitFrame() {
        float scale = Math.max((float) frameSize / mBitmap.getWidth(), (float) frameSize / mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((iv_clip.getWidth() - mBitmap.getWidth() * scale) / 2,
                (iv_clip.getHeight() - mBitmap.getHeight() * scale) / 2);
        iv_clip.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger drags; a pinch is handled by the scale detector.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    iv_clip.setImageMatrix(mMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger goes on dragging from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        return true;
    }

    @OnClick(R.id.bt_operate)
    public void onClickClip() {
        String path = clip();
        if (StringUtils.isEmpty(path)) {
            showToast(R.string.error_app);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Draws the part of the image under the frame into a CROP_SIZE square and saves it as JPEG.
     * Returns the file's path, or null when it cannot be written.
     */
    private String clip() {
        // The frame is centred in the image view, which fills the same area.
        float left = (iv_clip.getWidth() - frameSize) / 2f;
        float top = (iv_clip.getHeight() - frameSize) / 2f;
        Matrix m = new Matrix(mMatrix);
        m.postTranslate(-left, -top);
        m.postScale((float) CROP_SIZE / frameSize, (float) CROP_SIZE / frameSize);

        Bitmap out = Bitmap.createBitmap(CROP_SIZE, CROP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mBitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));

        File file = new File(getCacheDir(), "head_crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            log("clip failed:" + e.getMessage());
            return null;
        } finally {
            out.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
