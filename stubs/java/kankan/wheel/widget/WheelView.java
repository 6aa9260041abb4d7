// Stand-in for the wheel widget (kankan.wheel) WheelView: no spinning drum; a TextView showing its
// adapter's current item. setCurrentItem moves to another item and tells the scrolling listeners
// (started, then finished), as a user's scroll would; setting the item already shown, or one out
// of range, does nothing.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends TextView {

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        showCurrent();
    }

    /** Only the current item is shown, so this changes nothing. */
    public void setVisibleItems(int count) {
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>(scrollingListeners);
        for (OnWheelScrollListener l : listeners) {
            l.onScrollingStarted(this);
        }
        currentItem = index;
        showCurrent();
        for (OnWheelScrollListener l : listeners) {
            l.onScrollingFinished(this);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void showCurrent() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            setText("");
        } else {
            setText(adapter.getItemText(currentItem));
        }
    }
}
