/*
 * Extends ListView with a pull-to-refresh header and a load-more footer. Both are inflated in the
 * constructor and hidden by a negative top padding equal to their measured height. Touch events
 * move the header through three states held in current_state (pull-down, release and refreshing),
 * and changeState updates the header's text and animated image for each. Lifting the finger in the
 * release state slides the header into view and calls the listener's onRefreshing;
 * refreshFinished(true) later hides it and returns to pull-down. Scrolling to the last row shows
 * the footer and calls onLoadingMore, and loadMoreFinished hides it again and clears isLoadMore.
 */
package com.landavia.suizhen.android.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.utils.EvaluateUtil;
import com.landavia.suizhen.android.utils.InfoUtils;

public class RefreshListView extends ListView {

    /**
     * These are the values of current_state; only REFRESHING_STATE stops onTouchEvent from pulling
     * the header.
     */
    private static final int PULLDOWN_STATE = 0;// 下拉刷新
    private static final int RELEASE_STATE = 1;// 松开刷新
    private static final int REFRESHING_STATE = 2;// 正在刷新

    /**
     * Holds the Y of the touch that started the drag, or -1 when none is recorded; the move and up
     * branches then use the current Y, so such a drag starts from the first event seen.
     */
    private int downY = -1;
    private int current_state = PULLDOWN_STATE ;//当前刷新状态(默认值)
    private View header;
    /**
     * This is the header's natural height: a top padding of -headerHeight hides it fully and 0
     * shows it fully.
     */
    private int headerHeight;
    private RotateAnimation up;
    private RotateAnimation down;
    /**
     * Bound from the header layout by ViewUtils.inject in initHeader, so it is set only after that
     * call.
     */
    @ViewInject(R.id.tv_refreshheader_state)
    private TextView tv_refreshheader_state;
    private View footer;
    /**
     * Used the same way as headerHeight: -footerHeight hides the footer and 0 shows it.
     */
    private int footerHeight;
    private OnRefreshingListener mListener;
    /**
     * True from the moment the footer is shown until loadMoreFinished, so the scroll listener asks
     * for at most one load at a time.
     */
    private boolean isLoadMore = false;
    /**
     * Bound from the header layout in initHeader; it is shown only while refreshing.
     */
    @ViewInject(R.id.iv_refreshheader)
    private GifView iv_refreshheader;
    /**
     * Bound from the footer layout in initFooter.
     */
    @ViewInject(R.id.iv_refreshfooter)
    private GifView iv_refreshfooter;

    /**
     * The header is added before the footer, and each init call binds its own injected views
     * before using them.
     */
    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
        initFooter();
        initAnimation();
    }

    private void initFooter() {
        // The footer is inflated without a parent, so its size is measured by hand below.
        footer = View.inflate(this.getContext(), R.layout.refresh_footer, null);
        ViewUtils.inject(this, footer);
        iv_refreshfooter.setGifImage(R.drawable.shuaxin_footer);
        // measure(0, 0) passes unspecified specs for both dimensions, so the height read next is
        // the layout's natural height.
        footer.measure(0, 0);
        footerHeight = footer.getMeasuredHeight();
        // A negative top padding of the full height hides the footer until the scroll listener
        // sets it to 0.
        footer.setPadding(0, -footerHeight, 0, 0);
        // 添加尾巴布局
        this.addFooterView(footer);
        // 设置监听listview的滚动事件
        this.setOnScrollListener(new MyOnScrollListener());
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        // Both rotations pivot on the view's centre: up turns from 0 to -180 degrees, and down
        // goes on from -180 to -360, each over 500 ms and held at its end.
        up = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        up.setDuration(500);
        up.setFillAfter(true);
        down = new RotateAnimation(-180f, -360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        down.setDuration(500);
        down.setFillAfter(true);
    }

    /**
     * 初始化头部布局
     */
    private void initHeader() {
        // The header is measured and hidden the same way as the footer, then added as the list's
        // first row.
        header = View.inflate(this.getContext(), R.layout.refresh_header, null);
        ViewUtils.inject(this, header);
        iv_refreshheader.setGifImage(R.drawable.shuaxin_header);
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        // 隐藏
        header.setPadding(0, -headerHeight, 0, 0);
        // The animated image starts hidden; changeState and refreshFinished switch it on and off.
        iv_refreshheader.setVisibility(View.GONE);
        this.addHeaderView(header);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        // The down event records the start Y, the move event drags the header, and the up event
        // settles it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:// 移动

                // The header can only be pulled while the first row, the header itself, is at the
                // top, and not again while it is refreshing.
                if (this.getFirstVisiblePosition() == 0 && current_state != REFRESHING_STATE) {

                    // Covers a drag whose down event was not recorded, so diffY starts at 0.
                    if (downY == -1) {
                        downY = (int) ev.getY();
                    }

                    int moveY = (int) ev.getY();
                    final int diffY = moveY - downY;

                    // Only downward drags move the header; upward ones fall through to ListView so
                    // the list scrolls normally.
                    if (diffY > 0) {
                        // The header follows a quarter of the drag. With headerHeight 100, a 600
                        // px drag gives padding 50 (release state), and a 60 px drag gives -85
                        // (pull-down state).
                        final int topPadding = diffY / 4 - headerHeight;

                        // The state changes only when topPadding crosses 0, so changeState runs
                        // once per crossing and not on every move event.
                        if (topPadding >= 0 && current_state != RELEASE_STATE) {
                            current_state = RELEASE_STATE;// 改为松开刷新
                            System.out.println("切换到松开刷新");
                            changeState(current_state);
                        } else if (topPadding < 0 && current_state != PULLDOWN_STATE) {
                            current_state = PULLDOWN_STATE;// 改为下拉刷新
                            System.out.println("切换到下拉刷新");
                            changeState(current_state);
                            header.setPadding(0, topPadding, 0, 0);

                        }

                        // Applied on every move, whether or not the state changed.
                        header.setPadding(0, topPadding, 0, 0);


                        // Consuming the event stops ListView from scrolling while the header is
                        // being pulled.
                        return true;

                    }
                }
                // A move with the first row off screen, a refresh running, or an upward drag
                // reaches ListView as usual.
                break;
            case MotionEvent.ACTION_UP:

                if (downY == -1) {
                    downY = (int) ev.getY();
                }

                int moveUpY = (int) ev.getY();
                int diffUpY = moveUpY - downY;

                // Uses the same quarter-drag mapping as the move branch, giving the padding the
                // header has at release. For example, a 600 px drag with headerHeight 100 gives
                // 50, and the refresh animation starts from there.
                final int topPadding = diffUpY / 4 - headerHeight;

                // If a refresh is already running, nothing is done here, and the header stays
                // until refreshFinished.
                if (current_state == PULLDOWN_STATE) {
                    // 下拉刷新状态,抬起手,隐藏
                    header.setPadding(0, -headerHeight, 0, 0);
                } else if (current_state == RELEASE_STATE) {
                    // 松开刷新状态
                    current_state = REFRESHING_STATE;//改为正在刷新
                    changeState(current_state);
                    System.out.println("切换到正在刷新");

                    // With a single value, the animated fraction runs from 0 to 1 over 1000 ms.
                    // Each frame passes it, with topPadding and 0, to EvaluateUtil.evaluateInt and
                    // applies the result as the header's top padding.
                    ValueAnimator animator = ValueAnimator.ofFloat(1.0f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percent = animation.getAnimatedFraction();
                            Integer   heightEvaluator = EvaluateUtil.evaluateInt(percent, topPadding, 0);
                            header.setPadding(0, heightEvaluator, 0, 0);
                        }
                    });
                    animator.setDuration(1000);
                    animator.start();
                    // The listener is called as soon as the animation starts, not when it ends.
                    if (mListener != null){
                        //回调接口进入正在刷新状态
                        mListener.onRefreshing();
                    }
                    // Resetting downY here means the next gesture takes its start point from its
                    // own first event.
                    downY = -1;
                }
                break;
            default:
                break;
        }

        // Down and up events, and moves not consumed above, still reach ListView, so clicks and
        // scrolling keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * @param currentState 改变刷新状态
     */
    private void changeState(int currentState) {
        // Only the header's text and animated image change here; padding is handled by the
        // callers.
        switch (currentState) {
            case PULLDOWN_STATE:// 下拉刷新
                iv_refreshheader.setVisibility(View.GONE);
                tv_refreshheader_state.setText("下拉刷新");
                break;
            case RELEASE_STATE:// 松开刷新
                iv_refreshheader.setVisibility(View.GONE);
                tv_refreshheader_state.setText("松开刷新");
                break;
            case REFRESHING_STATE:// 正在刷新
                // While refreshing, the text is cleared and the animated image takes its place.
                tv_refreshheader_state.setText("");
                iv_refreshheader.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 自定义OnRefreshingListener接口
    public interface OnRefreshingListener {
        /**
         * Called once when lifting the finger in the release state starts a refresh; the header
         * stays shown until refreshFinished(true).
         */
        public void onRefreshing();// 下拉刷新

        /**
         * Called when the list stops or flings at its last row while no load is running; the next
         * call waits for loadMoreFinished.
         */
        public void onLoadingMore();// 加载更多
    }

    /**
     * @param listener 暴露该方法供用户设置下拉刷新接口回调
     */
    public void setOnRefreshingListener(OnRefreshingListener listener) {
        // Only one listener is held, so a later call replaces it.
        this.mListener = listener;
    }

    /**
     * @param success true:正常回调,false:请求出错,提示检查网络
     *                刷新说完成,更新Ui界面
     */
    public void refreshFinished(boolean success) {
        // On false only a toast is shown, and the header and current_state are left as they are.
        if (success) {
            // 子线程中延迟1秒后在主线程更新头布局UI
            new Thread() {
                public void run() {
                    try {
                        sleep(1000);
                        // 刷新成功
                        InfoUtils.runOnUIThread(new Runnable() {
                            public void run() {
                                tv_refreshheader_state.setText("");
                                iv_refreshheader.setVisibility(View.VISIBLE);

                                // This animates the top padding over 1000 ms by passing the
                                // fraction, 0 and -headerHeight (the shown and hidden paddings) to
                                // EvaluateUtil.evaluateInt.
                                ValueAnimator animator = ValueAnimator.ofFloat(1.0f);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float percent = animation.getAnimatedFraction();
                                        Integer   heightEvaluator = EvaluateUtil.evaluateInt(percent, 0, -headerHeight);
                                        header.setPadding(0, heightEvaluator, 0, 0);
                                    }
                                });
                                animator.setDuration(1000);
                                animator.start();
                                // These lines run right after start() returns, not when the
                                // animation ends.
                                iv_refreshheader.setVisibility(View.GONE);
                                // Going back to pull-down lets onTouchEvent accept pulls again.
                                current_state = PULLDOWN_STATE;
                                tv_refreshheader_state.setText("");
                            }
                        });

                    } catch (InterruptedException e) {
                    }
                }
            }.start();
        } else {
            // 网络有问题,提示用户
            InfoUtils.showToast("请检查网络");
        }
    }

    /**
     * Hides the footer and clears isLoadMore; until this runs, onScrollStateChanged never calls
     * onLoadingMore again.
     */
    public void loadMoreFinished() {
        isLoadMore = false;
        footer.setPadding(0, -footerHeight, 0, 0);

    }

    /**
     * 滚动状态改变时回调
     */
    class MyOnScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the header and footer rows, so count - 1 is the footer's position.
            // For example, 10 rows plus header and footer give a count of 12, and the check needs
            // the last visible position to be 11.
            if ((SCROLL_STATE_FLING == scrollState || scrollState == SCROLL_STATE_IDLE)// 当快速滑动或者静止时
                    && RefreshListView.this.getLastVisiblePosition() == RefreshListView
                    .this.getCount() - 1// 当滑到了最后一个item
                    && !isLoadMore)// 不是正在加载
            {
                isLoadMore = true;// 改为正在加载
                footer.setPadding(0, 0, 0, 0);
                // Selecting the end of the list scrolls it down so the footer just revealed is in
                // view.
                RefreshListView.this.setSelection(RefreshListView.this.getCount());// 显示在最后
                if (mListener != null) {
                    mListener.onLoadingMore();
                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    }
}
