package com.quadavia.im.douyin;

/**
 * Page events of a {@link VideoLayoutManager}. Every method does nothing here; a listener
 * overrides the ones it needs.
 */
public abstract class VideoPageListener {

    /**
     * The first layout that shows a page has finished. Called once per layout manager.
     */
    public void onInitComplete() {
    }

    /**
     * A page has left the screen. isNext is true when the list was moving forward (towards higher
     * positions) at the time, so the released page lies before the one now shown.
     */
    public void onPageRelease(boolean isNext, int position) {
    }

    /**
     * Scrolling has come to rest on a page other than the one reported last. isBottom is true
     * when that page is the last item of the adapter.
     */
    public void onPageSelected(int position, boolean isBottom) {
    }

    /**
     * The page in view stops or starts being the settled page: false with its position when the
     * user starts dragging it, true with the position of the page the scroll comes to rest on.
     */
    public void onPageChanged(boolean isPlay, int position) {
    }
}
