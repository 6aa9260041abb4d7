// Stand-in for the wheel widget's (kankan.wheel) scroll listener: told when a wheel starts and stops moving.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
