package im.actor.sdk.view.adapters;

public interface OnItemClickedListener<T> {

    void onClicked(T item);

    /**
     * @return whether the long click was consumed
     */
    boolean onLongClicked(T item);
}
