/*
 * Callback that receives an item's position; IconAdapter uses it to report taps.
 */
package app.collection;

public interface ItemClickListener {
    void onItemClick(int position);
}
