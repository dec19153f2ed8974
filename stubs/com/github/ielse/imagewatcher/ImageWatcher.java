package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for the ImageWatcher picture viewer (not served by any registry): an overlay that shows
 * the tapped picture large, asks its Loader for the full picture, hides on a tap and reports a
 * long press.
 */
public class ImageWatcher extends FrameLayout {
    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView pictureView, Uri pictureUri, int position);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);
    }

    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    private final ImageView picture;
    private Loader loader;
    private OnPictureLongPressListener longPressListener;
    int errorImageRes;
    private Uri shownUri;
    private int shownPosition;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        picture = new ImageView(context);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        picture.setOnClickListener(v -> setVisibility(GONE));
        picture.setOnLongClickListener(v -> {
            if (longPressListener != null) {
                longPressListener.onPictureLongPress(picture, shownUri, shownPosition);
            }
            return true;
        });
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void setOnPictureLongPressListener(OnPictureLongPressListener listener) {
        this.longPressListener = listener;
    }

    /**
     * Shows only the tapped picture, with no paging through the other pictures of imageGroup and
     * no zoom or drag, unlike the library's viewer, which pages through urlList.
     */
    public void show(ImageView imageView, SparseArray<ImageView> imageGroup, List<Uri> urlList) {
        shownPosition = imageGroup.keyAt(imageGroup.indexOfValue(imageView));
        shownUri = urlList.get(shownPosition);
        if (imageView.getDrawable() != null) {
            picture.setImageDrawable(imageView.getDrawable());
        } else {
            picture.setImageResource(errorImageRes);
        }
        setVisibility(VISIBLE);
        bringToFront();
        if (loader != null) {
            loader.load(getContext(), shownUri, picture::setImageDrawable);
        }
    }
}
