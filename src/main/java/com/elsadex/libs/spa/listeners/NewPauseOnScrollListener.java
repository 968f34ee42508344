/*
 * Pauses an ImageLoader while a RecyclerView is being dragged or flung, and resumes it when the
 * list comes to rest. The two flags choose which of the two moving states pauses the loader. The
 * idle state resumes it whatever the flags say. Every scroll callback is then passed on to an
 * optional delegate, which the public constructor leaves null.
 */
package com.elsadex.libs.spa.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NewPauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    /**
     * Only the private constructor can set this, and each callback checks it for null before
     * forwarding.
     */
    private final RecyclerView.OnScrollListener delegateListener;

    public NewPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this(imageLoader, pauseOnScroll, pauseOnFling, null);
    }

    private NewPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.delegateListener = customListener;
    }


    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resumes unconditionally, so a pause from either moving state is lifted once
                // scrolling stops.
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll)
                    imageLoader.pause();
                break;
            // SETTLING is the fling phase, after the finger has lifted.
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling)
                    imageLoader.pause();
                break;
            default:
                break;
        }
        // Forwarded after the loader has been paused or resumed.
        if (delegateListener != null) {
            delegateListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(delegateListener != null) {
            delegateListener.onScrolled(recyclerView, dx, dy);
        }
    }

}
