package syromex.photovideo.musiceditor.animoto.android.views;

public interface OnRearrangeListener {
    /**
     * Called when a dragged child is dropped on another slot, before the children are reordered.
     */
    void onRearrange(int oldIndex, int newIndex);
}
