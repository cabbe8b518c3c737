package com.pelrimex.pullrefresh;

/**
 * 加载试图
 */
public interface ILoadingLayout {
    /**
     * States a loading view moves through while pulling to refresh. LOADING is deprecated;
     * NO_MORE_DATA marks the end of the data.
     */
    public enum State {
        NONE, //正常状态下
        RESET,            //复位的时候
        PULL_TO_REFRESH,  //下拉到刷新
        RELEASE_TO_REFRESH,//松开可以刷新
        REFRESHING,        //正在刷新
        @Deprecated
        LOADING,
        NO_MORE_DATA //没有多的数据
    }

    /**
     * 得到当前的状态
     *
     * @return the state
     */
    public State getState();

    /**
     * 响应的大小
     *
     * @return size
     */
    public int getContentSize();

    /**
     * 移动的距离
     *
     * @param scaleOfLayout
     */
    public void onPull(float scaleOfLayout);

    /**
     * 设置当前加载驶入的状态值
     *
     * @param state
     */
    public void setState(State state);

}
