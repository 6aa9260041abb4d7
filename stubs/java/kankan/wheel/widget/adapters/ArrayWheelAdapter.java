// Stand-in for the wheel widget's (kankan.wheel) ArrayWheelAdapter: the items of a wheel, from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        // An out-of-range index throws here; kankan.wheel's adapter returns null for it.
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
