package com.bravovel.freshstore.cview;

/**
 * 一个拥有开关功能的控件
 */
public interface Switchable {

    /**
     * 返回是否开启状态。
     *
     * @return 是否是开启状态。
     */
    boolean isOpen();

    /**
     * 设置开关改变监听器。
     *
     * @param l 开关改变监听器，传入null将清除已经设置的监听器。
     */
    void setOnToggleListener(OnToggleListener l);

    /**
     * 设置为开启或者关闭。
     *
     * @param isOpen 是否开启
     */
    void setOpen(boolean isOpen);

    /**
     * 切换开关状态
     */
    void toggle();

    /**
     * ToggleButton invokes this from toggle(), including user taps, but never from setOpen().
     */
    interface OnToggleListener {
        /**
         * 开关状态切换后，会马上回调该方法。
         *
         * @param isOpen 是否开启。
         */
        void onToggle(boolean isOpen);
    }


}
