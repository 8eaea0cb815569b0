/*
 * Draws a five-position gear selector. A zero gear is centered at the top, with gears 1 and 2 on
 * its left and 3 and SOS on its right, all placed by onLayout on an arc below the zero position. A
 * sticky view marks the selected gear and moves when a button is tapped, when a drag that started
 * on it is released nearer another gear, or when applyGear is called. Every change animates the
 * old and new labels' scales, and tap and drag changes report the new index to the
 * GearChangeListener. onFinishInflate must bind the children before layout or touch.
 */
package com.daltarel.flashlight.ui.flashlight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.AppContext;
import com.ox.component.utils.ScreenUtils;
import com.daltarel.flashlight.R;

public class FlashlightSlideView extends RelativeLayout {

    /**
     * Index of the current gear, 0 to 4, where 4 is the SOS position. gearIndices is static, so it
     * is already initialized when this instance field reads it.
     */
    private int selectedGear = gearIndices[0];

    //region Title views
    @Bind(R.id.zero)
    TextView mZeroTv;
    @Bind(R.id.one)
    TextView mFirstTv;
    @Bind(R.id.two)
    TextView mSecondTv;
    @Bind(R.id.three)
    TextView mThirdTv;
    @Bind(R.id.sos)
    TextView mSosTv;

    @Bind(R.id.zero_btn)
    TextView mZeroTvBtn;
    @Bind(R.id.one_btn)
    TextView mFirstTvBtn;
    @Bind(R.id.two_btn)
    TextView mSecondTvBtn;
    @Bind(R.id.three_btn)
    TextView mThirdTvBtn;
    @Bind(R.id.sos_btn)
    TextView mSosTvBtn;
    @Bind(R.id.sticky_view)
    DragStickyView mStickView;


    /**
     * Resting scale of each label while its gear is unselected. These are set in onFinishInflate
     * and are the targets of animateGearChange, while a selected label returns to 1.
     */
    private float zeroScale;
    private float firstScale;
    private float secondScale;
    private float thirdScale;
    private float sosScale;
    private static String[] gearLabels = new String[]{
            "0", "1", "2", "3", "SOS"
    };
    /**
     * Maps applyGear's argument to a gear index. The mapping is the identity, so applyGear(2, ...)
     * selects gear 2, and an argument outside 0..4 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] gearIndices = new int[]{0, 1, 2, 3, 4};

    /**
     * Where the sticky view sits for each gear, in this view's coordinates. They are recomputed on
     * every onLayout and are empty until the first one.
     */
    private Rect zeroRect = new Rect();
    private Rect firstRect = new Rect();
    private Rect secondRect = new Rect();
    private Rect thirdRect = new Rect();
    private Rect sosRect = new Rect();
    /**
     * Scratch rect reused on every touch event for the enlarged hit area around the selected gear.
     */
    private Rect touchArea = new Rect();

    /**
     * Every call in this class passes fromUser as true; applyGear changes the gear without calling
     * it.
     */
    public interface GearChangeListener {
        public void onGearChanged(int newGear, boolean fromUser);
    }

    /**
     * Replaced on each animateGearChange call, so only the most recent set can be cancelled in
     * onDetachedFromWindow.
     */
    private AnimatorSet gearAnimatorSet;
    private GearChangeListener gearChangeListener;

    public void setGearChangeListener(GearChangeListener gearChangeListener) {
        this.gearChangeListener = gearChangeListener;
    }

    public int getSelectedGear() {
        return selectedGear;
    }

    public FlashlightSlideView(Context context) {
        super(context);
        initPadding(context);
    }

    public FlashlightSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPadding(context);
    }

    public FlashlightSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPadding(context);
    }


    /**
     * RelativeLayout places the children first; the code then moves them onto a circle of radius
     * 130dp whose top point is the zero gear. Gear 1 and SOS sit 35 degrees either side of the
     * top, and gears 2 and 3 sit at 70 degrees. With 130dp = 390px, 35 degrees gives offset 223
     * and yOffset 390 - 319 = 71, and 70 degrees gives offset 366 and yOffset 390 - 133 = 257.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


        int titleHalfWidth = mStickView.getWidth() / 2;

        // The zero rect is a square as wide as the sticky view, centered horizontally and touching
        // the top edge.
        zeroRect.set(getWidth() / 2 - titleHalfWidth, 0, getWidth() / 2 + titleHalfWidth, titleHalfWidth << 1);


        int offset, yOffset, disToZero;
        disToZero = ScreenUtils.dpToPx(getContext(), 130f);


        //1档
        offset = (int) (disToZero * Math.sin(35 * Math.PI / 180));
        yOffset = disToZero - (int) (disToZero * Math.cos(35 * Math.PI / 180));
        // Labels 1 to 3 are placed relative to the zero label. The buttons and the SOS label are
        // instead shifted from the positions super.onLayout just gave them.
        mFirstTv.layout(mZeroTv.getLeft() - offset, mZeroTv.getTop() + yOffset, mZeroTv.getLeft() - offset + mZeroTv.getWidth(),
                mZeroTv.getTop() + yOffset + mZeroTv.getHeight());

        mFirstTvBtn.layout(mFirstTvBtn.getLeft() - offset, mFirstTvBtn.getTop() + yOffset, mFirstTvBtn.getLeft() - offset + mFirstTvBtn.getWidth(),
                mFirstTvBtn.getTop() + yOffset + mFirstTvBtn.getHeight());

        firstRect.set(zeroRect.left - offset, zeroRect.top + yOffset, zeroRect.left - offset + zeroRect.width(), zeroRect.top + yOffset + zeroRect.height());

        //2档
        offset = (int) (disToZero * Math.sin(70 * Math.PI / 180));
        yOffset = disToZero - (int) (disToZero * Math.cos(70 * Math.PI / 180));
        mSecondTv.layout(mZeroTv.getLeft() - offset, mZeroTv.getTop() + yOffset, mZeroTv.getLeft() - offset + mZeroTv.getWidth(),
                mZeroTv.getTop() + yOffset + mZeroTv.getHeight());

        mSecondTvBtn.layout(mSecondTvBtn.getLeft() - offset, mSecondTvBtn.getTop() + yOffset, mSecondTvBtn.getLeft() - offset + mSecondTvBtn.getWidth(),
                mSecondTvBtn.getTop() + yOffset + mSecondTvBtn.getHeight());


        secondRect.set(zeroRect.left - offset, zeroRect.top + yOffset, zeroRect.left - offset + zeroRect.width(), zeroRect.top + yOffset + zeroRect.height());


        //SOS
        offset = (int) (disToZero * Math.sin(35 * Math.PI / 180));
        yOffset = disToZero - (int) (disToZero * Math.cos(35 * Math.PI / 180));
        mSosTv.layout(mSosTv.getLeft() + offset, mSosTv.getTop() + yOffset, mSosTv.getLeft() + offset + mSosTv.getWidth(),
                mSosTv.getTop() + yOffset + mSosTv.getHeight());


        mSosTvBtn.layout(mSosTvBtn.getLeft() + offset, mSosTvBtn.getTop() + yOffset, mSosTvBtn.getLeft() + offset + mSosTvBtn.getWidth(),
                mSosTvBtn.getTop() + yOffset + mSosTvBtn.getHeight());

        sosRect.set(zeroRect.left + offset, zeroRect.top + yOffset, zeroRect.left + offset + zeroRect.width(), zeroRect.top + yOffset + zeroRect.height());

        //3档
        offset = (int) (disToZero * Math.sin(70 * Math.PI / 180));
        yOffset = disToZero - (int) (disToZero * Math.cos(70 * Math.PI / 180));
        mThirdTv.layout(mZeroTv.getLeft() + offset, mZeroTv.getTop() + yOffset, mZeroTv.getLeft() + offset + mZeroTv.getWidth(),
                mZeroTv.getTop() + yOffset + mZeroTv.getHeight());


        mThirdTvBtn.layout(mThirdTvBtn.getLeft() + offset, mThirdTvBtn.getTop() + yOffset, mThirdTvBtn.getLeft() + offset + mThirdTvBtn.getWidth(),
                mThirdTvBtn.getTop() + yOffset + mThirdTvBtn.getHeight());

        thirdRect.set(zeroRect.left + offset, zeroRect.top + yOffset, zeroRect.left + offset + zeroRect.width(), zeroRect.top + yOffset + zeroRect.height());

        // super.onLayout put the sticky view at its layout position, so it is moved back onto the
        // selected gear's rect.
        Rect stickViewDestRect = rectForGear(selectedGear);
        mStickView.layout(stickViewDestRect.left, stickViewDestRect.top, stickViewDestRect.right, stickViewDestRect.bottom);
    }


    /**
     * Tapping the gear that is already selected does nothing. Otherwise the listener is called
     * first, so gearChangeListener must be set before the first tap. The other four handlers
     * follow the same steps with their own index and rect.
     */
    @OnClick(R.id.zero_btn)
    void zeroTvClicked() {
        if (selectedGear != 0) {
            gearChangeListener.onGearChanged(0, true);
            // animateGearChange needs the old index, so it runs before selectedGear is
            // overwritten.
            animateGearChange(0, selectedGear);
            selectedGear = 0;
            mStickView.layout(zeroRect.left, zeroRect.top, zeroRect.right, zeroRect.bottom);
        }
    }

    @OnClick(R.id.one_btn)
    void firstTvClicked() {
        if (selectedGear != 1) {
            gearChangeListener.onGearChanged(1, true);
            animateGearChange(1, selectedGear);
            selectedGear = 1;
            mStickView.layout(firstRect.left, firstRect.top, firstRect.right, firstRect.bottom);
        }
    }

    @OnClick(R.id.two_btn)
    void secondTvClicked() {
        if (selectedGear != 2) {
            gearChangeListener.onGearChanged(2, true);
            animateGearChange(2, selectedGear);
            selectedGear = 2;
            mStickView.layout(secondRect.left, secondRect.top, secondRect.right, secondRect.bottom);
        }
    }

    @OnClick(R.id.three_btn)
    void thirdTvClicked() {
        if (selectedGear != 3) {
            gearChangeListener.onGearChanged(3, true);
            animateGearChange(3, selectedGear);
            selectedGear = 3;
            mStickView.layout(thirdRect.left, thirdRect.top, thirdRect.right, thirdRect.bottom);
        }
    }

    @OnClick(R.id.sos_btn)
    void sosTvClicked() {
        if (selectedGear != 4) {
            gearChangeListener.onGearChanged(4, true);
            animateGearChange(4, selectedGear);
            selectedGear = 4;
            mStickView.layout(sosRect.left, sosRect.top, sosRect.right, sosRect.bottom);
        }
    }

    /**
     * A drag is only possible after a press lands inside the hit area; dragging starts once that
     * press has moved past touchSlop.
     */
    private boolean dragging = false;
    private boolean pressInside = false;

    private int horizontalPadding;
    private int verticalPadding;


    private int touchSlop = ViewConfiguration.get(AppContext.getContext()).getScaledTouchSlop();
    private int downX;
    private int downY;
    private int downCenterX;
    private int downCenterY;

    /**
     * Intercepts drags that begin on the selected gear and passes everything else to the children.
     * It always returns true, so this view keeps receiving every gesture that reaches it, whether
     * or not a child or the drag used it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean stopDispatch = false;

        Rect gearRect = rectForGear(selectedGear);

        // The hit area is the selected gear's rect grown by horizontalPadding on the left, top and
        // right, and by verticalPadding at the bottom.
        touchArea.set(gearRect.left - horizontalPadding, gearRect.top - horizontalPadding,
                gearRect.right + horizontalPadding, gearRect.bottom + verticalPadding);

        boolean contains = touchArea.contains((int) ev.getX(), (int) ev.getY());
        // getAction is compared without masking, so secondary-pointer actions match no case and
        // are simply dispatched to the children.
        switch (ev.getAction()) {
            // The sticky drag is later started from the gear's center rather than from the touch
            // point, so both are stored here.
            case MotionEvent.ACTION_DOWN: {
                if (contains) {
                    pressInside = true;
                    downCenterX = gearRect.centerX();
                    downCenterY = gearRect.centerY();
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (pressInside) {
                    if (!dragging) {
                        // A drag only begins once the finger moves touchSlop along either axis, so
                        // a short tap still reaches the button underneath.
                        if (Math.abs(downX - (int) ev.getX()) >= touchSlop ||
                                Math.abs(downY - (int) ev.getY()) >= touchSlop) {
                            mStickView.onStickyTouch(MotionEvent.ACTION_DOWN, downCenterX, downCenterY);

                            dragging = true;

                            // Disabling the buttons keeps the finger's release from also counting
                            // as a tap on one of them.
                            mZeroTvBtn.setClickable(false);
                            mFirstTvBtn.setClickable(false);
                            mSecondTvBtn.setClickable(false);
                            mThirdTvBtn.setClickable(false);
                            mSosTvBtn.setClickable(false);

                        }
                    }

                    if (dragging) {

                        int x = (int) ev.getX();
                        // x is clamped so it stays an eighth of the sticky view's width away from
                        // either edge.
                        x = Math.min(Math.max(x, mStickView.getWidth() / 8), getWidth() - mStickView.getWidth() / 8);
                        int offset = 0;
                        if (x > getWidth() / 2) {
                            offset = x - getWidth() / 2;
                        } else {
                            offset = getWidth() / 2 - x;
                        }
                        // y follows the same 130dp circle as onLayout, plus half the sticky width
                        // to reach a center point. With 130dp = 390px and x 223px from the middle,
                        // sqrt(390² - 223²) is 319, giving 71 plus that half width: the center
                        // height of gear 1's rect.
                        int disToZero = ScreenUtils.dpToPx(getContext(), 130f);

                        // keep the dragged view on the arc through the gear positions
                        int y = disToZero - (int) Math.sqrt(disToZero * disToZero - offset * offset) + mStickView.getWidth() / 2;


                        mStickView.onStickyTouch(MotionEvent.ACTION_MOVE, x, y);
                        // Consumed moves are not passed on, so the button under the finger never
                        // sees them.
                        stopDispatch = true;

                    }
                }
            }
            break;
            // Cancel is handled like a release, so an interrupted drag still settles on a gear.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                pressInside = false;
                if (dragging) {
                    int nearestGear = nearestGear((int) ev.getX());
                    // Released over the current gear, the sticky view handles the release itself
                    // at the finger's position. Otherwise selectGear snaps it to the new rect and
                    // it is reset before the listener is told.
                    if (nearestGear == selectedGear) {
                        mStickView.onStickyTouch(ev.getAction(), (int) ev.getX(), (int) ev.getY());
                    } else {
                        selectGear(nearestGear);
                        mStickView.reset();
                        gearChangeListener.onGearChanged(nearestGear, true);
                    }

                    stopDispatch = true;
                }

                // The buttons are re-enabled on every release, even when no drag started.
                mZeroTvBtn.setClickable(true);
                mFirstTvBtn.setClickable(true);
                mSecondTvBtn.setClickable(true);
                mThirdTvBtn.setClickable(true);
                mSosTvBtn.setClickable(true);
                dragging = false;
            }
            break;
        }
        if (!stopDispatch) {
            super.dispatchTouchEvent(ev);
        }

        return true;
    }

    /**
     * Compares x only with each gear rect's horizontal center, checking gears 0 to 4 in order with
     * <=, so a tie goes to the later gear. Example: with the zero center at 540 and gear 1's at
     * 317, x = 430 is 110 from zero and 113 from gear 1, so gear 0 wins.
     */
    private int nearestGear(int x) {
        int minDistance = Integer.MAX_VALUE;
        int result = 0;
        int temp = Math.abs(zeroRect.centerX() - x);
        if (temp <= minDistance) {
            minDistance = temp;
            result = 0;
        }
        temp = Math.abs(firstRect.centerX() - x);
        if (temp <= minDistance) {
            minDistance = temp;
            result = 1;
        }
        temp = Math.abs(secondRect.centerX() - x);
        if (temp <= minDistance) {
            minDistance = temp;
            result = 2;
        }
        temp = Math.abs(thirdRect.centerX() - x);
        if (temp <= minDistance) {
            minDistance = temp;
            result = 3;
        }
        temp = Math.abs(sosRect.centerX() - x);
        if (temp <= minDistance) {
            minDistance = temp;
            result = 4;
        }


        return result;

    }

    /**
     * Over 150ms the new label grows from its resting scale past 1.15 and back to 1, while the old
     * label shrinks from 1 to its resting scale. All four animators play together. Both indices
     * are expected in 0..4; outside that range viewForGear returns null.
     */
    private void animateGearChange(int newGear, int oldGear) {


        View newView = viewForGear(newGear);
        View oldView = viewForGear(oldGear);

        float newGearScale = scaleForGear(newGear);


        ObjectAnimator newScaleXAnim = ObjectAnimator.ofFloat(newView, "scaleX", newGearScale, 1.15f, 1f);
        newScaleXAnim.setDuration(150);


        ObjectAnimator newScaleYAnim = ObjectAnimator.ofFloat(newView, "scaleY", newGearScale, 1.15f, 1f);
        newScaleYAnim.setDuration(150);

        float oldGearScale = scaleForGear(oldGear);

        ObjectAnimator oldScaleXAnim = ObjectAnimator.ofFloat(oldView, "scaleX", 1.0f, oldGearScale);
        oldScaleXAnim.setDuration(150);

        ObjectAnimator oldScaleYAnim = ObjectAnimator.ofFloat(oldView, "scaleY", 1.0f, oldGearScale);
        oldScaleYAnim.setDuration(150);

        gearAnimatorSet = new AnimatorSet();
        gearAnimatorSet.playTogether(newScaleXAnim, newScaleYAnim, oldScaleXAnim, oldScaleYAnim);
        gearAnimatorSet.start();

    }

    /**
     * An index outside 0..4 falls back to zeroScale.
     */
    private float scaleForGear(int gear) {
        float result = zeroScale;
        switch (gear) {
            case 0:
                result = zeroScale;
                break;
            case 1:
                result = firstScale;
                break;
            case 2:
                result = secondScale;
                break;
            case 3:
                result = thirdScale;
                break;
            case 4:
                result = sosScale;
                break;
        }
        return result;
    }

    /**
     * Returns the label, not the button, for a gear; null outside 0..4.
     */
    private View viewForGear(int gear) {
        View result = null;
        switch (gear) {
            case 0:
                result = mZeroTv;
                break;
            case 1:
                result = mFirstTv;
                break;
            case 2:
                result = mSecondTv;
                break;
            case 3:
                result = mThirdTv;
                break;
            case 4:
                result = mSosTv;
                break;
        }
        return result;
    }

    /**
     * Returns the field itself rather than a copy, so callers see the values from the latest
     * onLayout; null outside 0..4.
     */
    private Rect rectForGear(int gear) {
        Rect rect = null;
        switch (gear) {
            case 0:
                rect = zeroRect;
                break;
            case 1:
                rect = firstRect;
                break;
            case 2:
                rect = secondRect;
                break;
            case 3:
                rect = thirdRect;
                break;
            case 4:
                rect = sosRect;
                break;

        }
        return rect;
    }

    /**
     * Binding must come first, because every scale below is applied to a bound view. The zero
     * label keeps scale 1 because gear 0 starts selected. The others start at their resting
     * scales: 4/6 ≈ 0.67, 0.6, 0.6 and 17/22 ≈ 0.77.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // initial scales of the gear labels
        zeroScale = 4f / 6f;
        firstScale = 4f / 6f;
        mFirstTv.setScaleX(firstScale);
        mFirstTv.setScaleY(firstScale);
        secondScale = 0.6f;
        mSecondTv.setScaleX(secondScale);
        mSecondTv.setScaleY(secondScale);
        thirdScale = 0.6f;
        mThirdTv.setScaleX(thirdScale);
        mThirdTv.setScaleY(thirdScale);
        sosScale = 17f / 22f;
        mSosTv.setScaleX(sosScale);
        mSosTv.setScaleY(sosScale);
        // Buttons 1 to 3 are enlarged by 1.2. Touch dispatch accounts for a child's scale, so
        // their tap areas grow with them.
        mFirstTvBtn.setScaleX(1.2f);
        mFirstTvBtn.setScaleY(1.2f);
        mSecondTvBtn.setScaleX(1.2f);
        mSecondTvBtn.setScaleY(1.2f);
        mThirdTvBtn.setScaleX(1.2f);
        mThirdTvBtn.setScaleY(1.2f);


    }

    /**
     * Cancels the latest scale animation so it stops driving the labels once the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gearAnimatorSet != null) {
            gearAnimatorSet.cancel();
        }
    }

    /**
     * The touch-area paddings are converted from dp once, at construction, and are read on every
     * touch event.
     */
    private void initPadding(Context context) {
        horizontalPadding = ScreenUtils.dpToPx(context, 18f);
        verticalPadding = ScreenUtils.dpToPx(context, 20f);
    }

    /**
     * Selects a gear without notifying the listener; asking for the current gear does nothing.
     */
    public void applyGear(int gear, boolean fromUser) {
        if (selectedGear != gearIndices[gear]) {
            selectGear(gearIndices[gear]);
        }
    }

    /**
     * Shared by applyGear and drag release. It animates away from the old gear, records the new
     * one and moves the sticky view onto its rect at once, without calling the listener.
     */
    private void selectGear(int gear) {
        if (selectedGear != gear) {
            animateGearChange(gear, selectedGear);

            selectedGear = gear;

            Rect rect = rectForGear(selectedGear);
            mStickView.layout(rect.left, rect.top, rect.right, rect.bottom);

        }
    }
}
