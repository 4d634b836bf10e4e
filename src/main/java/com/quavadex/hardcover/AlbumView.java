/*
 * Shows a page album in OpenGL and animates its covers and pages from touch input. onTouch maps
 * each pointer position into renderer coordinates. From there it either turns the front or back
 * cover through the renderer's moveCover angle, or curls a page built from three CurlMesh objects:
 * left, right and curling. On release or cancel it sets up a timed animation. Each later call to
 * onDrawFrame moves the pointer toward the target and, once the time is up, swaps meshes, adjusts
 * mCurrentIndex and settles the cover flags. Page textures come from a PageProvider by index, and
 * updatePages rebuilds all three meshes from mCurrentIndex and mCurlState.
 */
package com.quavadex.hardcover;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;

/**
 * OpenGL view showing an album with flippable covers and curling pages.
 */
public class AlbumView extends GLSurfaceView implements View.OnTouchListener,AlbumRenderer.Observer {

    /**
     * Values for mAnimationTargetEvent. When a page animation finishes, onDrawFrame reads this
     * value to decide whether the curled page settles on the left or the right side.
     */
    private static final int SET_CURL_TO_LEFT = 1;
    private static final int SET_CURL_TO_RIGHT = 2;

    /** View modes: one page hides the left page, two pages show the whole spread. */
    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    /**
     * Obtained on the first ACTION_DOWN and cleared on later ones. last_velocity_x holds the x
     * velocity in pixels per second from the latest move, because computeCurrentVelocity is given
     * 1000. ACTION_UP reads it to tell a flick (faster than 500 either way) from a slow release.
     */
    private VelocityTracker mVelocityTracker = null;
    private float last_velocity_x = 0;

    /**
     * When true, mCurrentIndex may reach the page count, so the last page can be turned and the
     * right side left empty. When false, setCurrentIndex caps the index at count - 1, and
     * ACTION_DOWN refuses to curl the right page from the last page.
     */
    private boolean mAllowLastPageCurl = true;
    /**
     * True while an animation runs; onTouch ignores all input until onDrawFrame clears it.
     */
    private boolean mAnimate = false;
    /**
     * In milliseconds: 300 for slow releases, 125 for taps and flicks.
     */
    private long mAnimationDurationTime = 300;
    /**
     * Source, target and start time are set together on ACTION_UP or ACTION_CANCEL, and
     * onDrawFrame interpolates between the two points.
     */
    private final PointF mAnimationSource = new PointF();
    private long mAnimationStartTime;
    private final PointF mAnimationTarget = new PointF();
    private int mAnimationTargetEvent;
    private Animation.AnimationListener mAnimationListener;
    /**
     * Scratch vectors rewritten by updateCurlPos on every call and then clamped in place by
     * setCurlPos.
     */
    private final PointF mCurlDir = new PointF();
    private final PointF mCurlPos = new PointF();
    /**
     * Which page is curling; NONE when no page is being dragged or animated.
     */
    private AlbumRendererEnums.CurlState mCurlState = AlbumRendererEnums.CurlState.NONE;

    /**
     * Index of the page shown on the right; updatePages shows mCurrentIndex - 1 on the left.
     */
    private int mCurrentIndex = 0;
    /**
     * Pointer position at ACTION_DOWN, in renderer coordinates, with x snapped to the outer edge
     * of the page being curled. The curl direction and drag distance are measured from this point.
     */
    private final PointF mDragStartPos = new PointF();
    private PageProvider mPageProvider;
    /**
     * Stays at -1 until onPageSizeChanged reports a size; updatePages and requestRender do nothing
     * while either value is not positive.
     */
    private int mPageBitmapHeight = -1;
    private int mPageBitmapWidth = -1;
    /**
     * The three mesh references trade roles in startCurl and at animation end, so a page's texture
     * travels with its mesh instead of being reloaded.
     */
    private CurlMesh mPageCurl;
    private CurlMesh mPageLeft;
    private CurlMesh mPageRight;
    private AlbumRenderer mRenderer;
    private SizeChangedObserver mSizeChangedObserver;
    /**
     * Latest pointer position in renderer coordinates: set from touch events, and overwritten by
     * interpolation while animating.
     */
    private final PointF mPointerPos = new PointF();

    /**
     * Raw screen position of ACTION_DOWN. The value (0,0) marks that no gesture is in progress, so
     * ACTION_UP and ACTION_CANCEL reset it.
     */
    private final PointF mFirstEventPos = new PointF();

    /**
     * Set by setViewMode; when false the left page mesh is kept out of the renderer.
     */
    private boolean mRenderLeftPage = true;
    /**
     * Last angle returned by the renderer's moveCover. It is compared with 0 and 180 to detect a
     * cover that has closed or opened.
     */
    private float mAngle = 0;
    /**
     * Cover moved most recently, read when a cover animation ends to decide which pair of flags to
     * settle.
     */
    private AlbumRendererEnums.Cover mCurrCover = AlbumRendererEnums.Cover.FIRST;
    /**
     * Flipped means the cover last settled at 180 degrees; Flipping means a cover drag or
     * animation is running. Pages can only curl while the front cover is flipped and the back
     * cover is not.
     */
    protected boolean isFirstCoverFlipped = false;
    protected boolean isFirstCoverFlipping = false;
    public boolean isSecondCoverFlipped = false;
    public boolean isSecondCoverFlipping = false;
    /**
     * Last action bar rect, handed to the renderer again in onSurfaceCreated.
     */
    Rect mActionbar = new Rect();

    /**
     * True from ACTION_DOWN until the pointer has moved more than 0.05 inch, so ACTION_UP can
     * treat the gesture as a tap.
     */
    private boolean mPossibleTapGesture = true;

    public AlbumView(Context ctx)
    {
        super(ctx);
        init(ctx);
        setWillNotDraw(false);
    }

    public AlbumView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        init(ctx);
    }

    public AlbumView(Context ctx, AttributeSet attrs, int defStyle)
    {
        // defStyle is not passed on; setup goes through the two-argument constructor.
        this(ctx, attrs);
    }

    /**
     * Posts onAnimationEnd to the UI thread, through runOnUiThread when the context is an Activity
     * and through View.post otherwise. The listener therefore runs on the UI thread whichever
     * thread calls this. The Animation argument is always null.
     */
    private void dispatchAnimationEnd()
    {
        if (mAnimationListener != null) {
            Runnable runnable = new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    mAnimationListener.onAnimationEnd(null);
                }
            };
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(runnable);
            }
            else {
                post(runnable);
            }
        }
    }

    /**
     * Same thread handoff as dispatchAnimationEnd, for onAnimationStart; the Animation argument is
     * null here too.
     */
    private void dispatchAnimationStart()
    {
        if (mAnimationListener != null) {
            Runnable runnable = new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    mAnimationListener.onAnimationStart(null);
                }
            };
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(runnable);
            }
            else {
                post(runnable);
            }
        }
    }

    private void init(Context ctx)
    {
        // RGBA 8888 config on a translucent surface for a see-through background
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        // Places the surface above the window so the translucent format shows what lies beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mRenderer = new AlbumRenderer(this,this, ctx);
        setRenderer(mRenderer);
        // Frames are drawn only on request. Animations keep running because each animated step in
        // onDrawFrame ends in moveCover or setCurlPos, and both call requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setOnTouchListener(this);

        // Even though left and right pages are static we have to allocate room
        // for curl on them too as we are switching meshes. Another way would be
        // to swap texture ids only.
        mPageLeft = new CurlMesh(10);
        mPageRight = new CurlMesh(10);
        mPageCurl = new CurlMesh(10);
    }

    /**
     * Asks the renderer to move the cover toward mPointerPos and gets back its new angle. A
     * listener event fires only on the call where the angle newly reaches 0 or 180, because the
     * updateAngle != mAngle test stops repeats. Example: going from 170 to 180 fires
     * onFrontCoverOpened once, and the next 180 fires nothing. Reaching 180 means opened for the
     * front cover but closed for the back cover, and reaching 0 the reverse. The 0 cases also
     * require the cover to be flipping.
     */
    private void moveCover(AlbumRendererEnums.Cover cover) {
        mCurrCover = cover;
        float updateAngle = mRenderer.moveCover(mPointerPos, cover);
        if (albumActivityListener != null) {  
            if (cover == AlbumRendererEnums.Cover.FIRST && Math.abs(updateAngle) == 180
                    && updateAngle != mAngle) {
                albumActivityListener.onFrontCoverOpened();
            } else if (cover == AlbumRendererEnums.Cover.FIRST && Math.abs(updateAngle) == 0
                    && updateAngle != mAngle && isFirstCoverFlipping) {
                albumActivityListener.onFrontCoverClosed();
            } else if (cover == AlbumRendererEnums.Cover.SECOND && Math.abs(updateAngle) == 180
                    && updateAngle != mAngle ) {
                albumActivityListener.onBackCoverClosed();
            } else if (cover == AlbumRendererEnums.Cover.SECOND && Math.abs(updateAngle) == 0
                    && updateAngle != mAngle && isSecondCoverFlipping) {
                albumActivityListener.onBackCoverOpened();
            }
        }
        mAngle = updateAngle;
        requestRender();
    }
    /*
     *  (non-Javadoc)
     * @see android.view.View#setBackgroundColor(int)
     */
    @Override
    public void setBackgroundColor(int color)
    {
        mRenderer.setBackgroundColor(color);
        requestRender();
    }

    /**
     * Clamps the curl so it stays attached at the spine, normalizes the direction and curls
     * mPageCurl; a page that is curled back past its own edge is drawn flat.
     */
    private void setCurlPos(PointF curlPos, PointF curlDir, double radius)
    {
        // First reposition curl so that page doesn't 'rip off' from book
        if (mCurlState == AlbumRendererEnums.CurlState.RIGHT) {
            RectF pageRect = mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT);
            if (curlPos.x >= pageRect.right) {
                mPageCurl.reset();
                requestRender();
                return;
            }

            if (curlPos.x < pageRect.left) {
                curlPos.x = pageRect.left;
            }

            // The curl line runs through curlPos perpendicular to curlDir; leftY is where that
            // line meets x = pageRect.left. When dir.y is 0 the line is vertical and never meets
            // that edge, so the check is skipped.
            if (curlDir.y != 0) {
                float diffX = curlPos.x - pageRect.left;
                // Check for lower page corners
                float leftY = curlPos.y + curlDir.x * diffX / curlDir.y;
                if (curlDir.y < 0 && leftY < pageRect.top) {
                    // The new direction is the vector from curlPos to the spine corner (left,
                    // top), rotated by 90 degrees, so the curl line passes exactly through that
                    // corner.
                    curlDir.x = curlPos.y - pageRect.top;
                    curlDir.y = pageRect.left - curlPos.x;
                }
                else if (curlDir.y > 0 && leftY > pageRect.bottom) {
                    // Same correction for the (left, bottom) corner, using a rotation the other
                    // way.
                    curlDir.x = pageRect.bottom - curlPos.y;
                    curlDir.y = curlPos.x - pageRect.left;
                }
            }
        }
        else if (mCurlState == AlbumRendererEnums.CurlState.LEFT) {
            RectF pageRect = mRenderer.getPageRect(AlbumRendererEnums.CurlState.LEFT);
            // Mirror of the right-page case: here the spine is pageRect.right and the page is
            // flattened once the curl passes its left edge.
            if (curlPos.x <= pageRect.left) {
                mPageCurl.reset();
                requestRender();
                return;
            }

            if (curlPos.x > pageRect.right) {
                curlPos.x = pageRect.right;
            }

            if (curlDir.y != 0) {
                float diffX = curlPos.x - pageRect.right;
                float rightY = curlPos.y + curlDir.x * diffX / curlDir.y;
                if (curlDir.y < 0 && rightY < pageRect.top) {
                    // Rotated vector to the (right, top) spine corner, so the curl line meets the
                    // spine at that corner.
                    curlDir.x = pageRect.top - curlPos.y;
                    curlDir.y = curlPos.x - pageRect.right;
                }
                else if (curlDir.y > 0 && rightY > pageRect.bottom) {
                    curlDir.x = curlPos.y - pageRect.bottom;
                    curlDir.y = pageRect.right - curlPos.x;
                }
            }
        }

        // Normalizes curlDir; for example (3,4) has length 5 and becomes (0.6,0.8). A zero vector
        // gives no direction, so the page is drawn flat instead.
        double dist = Math.sqrt(curlDir.x * curlDir.x + curlDir.y * curlDir.y);
        if (dist != 0) {
            curlDir.x /= dist;
            curlDir.y /= dist;
            mPageCurl.curl(curlPos, curlDir, radius);
        }
        else {
            mPageCurl.reset();
        }
        requestRender();
    }

    /**
     * Sets up the meshes for a new curl. The page that starts moving keeps its texture by swapping
     * its mesh into the curl role, and only the newly revealed page is loaded from the provider.
     * The listener is told onPageTurned or onLastPageTurned here, when the curl begins.
     */
    private void startCurl(AlbumRendererEnums.CurlState page)
    {
        switch (page) {

            // Once right side page is curled, copy its content to left side
            // page
            // which is then curled.
            case RIGHT:
            {
                // Remove meshes from renderer
                mRenderer.removeCurlMesh(mPageLeft);
                // All three meshes are removed first, so the additions below leave the renderer
                // with only the meshes that have pages.
                mRenderer.removeCurlMesh(mPageRight);
                mRenderer.removeCurlMesh(mPageCurl);

                // Swap curl<->right meshes
                CurlMesh curlTemp = mPageRight;
                // The current right page becomes the curling mesh, and the old curl mesh is reused
                // as the right page beneath it.
                mPageRight = mPageCurl;
                mPageCurl = curlTemp;

                mPageRight.isMeshFlipped = false;
                mPageCurl.isMeshFlipped = false;

                // Setup curlPage and right page
                if (mCurrentIndex > 0) {

                    mPageLeft.isMeshFlipped = true;
                    mPageLeft.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.LEFT));
                    mPageLeft.reset();
                    if(mRenderLeftPage)
                    {
                        mRenderer.addCurlMesh(mPageLeft);
                    }

                }

                // Loads page mCurrentIndex + 1 beneath the curl. Example with 10 pages at index 9:
                // no page is loaded, the right side stays empty and onLastPageTurned fires.
                if (mCurrentIndex < mPageProvider.getPageCount() - 1) {

                    updatePage(mPageRight.getTexturePage(), mCurrentIndex + 1);
                    mPageRight.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT));
                    mPageRight.reset();
                    mRenderer.addCurlMesh(mPageRight);
                    if (albumActivityListener != null) {
                        albumActivityListener.onPageTurned();
                    }
                }
                else if (mCurrentIndex == mPageProvider.getPageCount() - 1) {
                    if (albumActivityListener != null) {
                        albumActivityListener.onLastPageTurned();
                    }
                }
                mPageCurl.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT));
                mPageCurl.reset();
                mRenderer.addCurlMesh(mPageCurl);

                // We are now curling right page
                mCurlState = AlbumRendererEnums.CurlState.RIGHT;
                break;
            }

            // Move current left page to curl and show right behind it.
            case LEFT:
            {
                // Remove meshes from renderer
                mRenderer.removeCurlMesh(mPageLeft);
                mRenderer.removeCurlMesh(mPageRight);
                mRenderer.removeCurlMesh(mPageCurl);

                // Swap curl<->left meshes
                CurlMesh curlTemp = mPageLeft;
                // The current left page becomes the curling mesh; the old curl mesh is reused as
                // the new left page.
                mPageLeft = mPageCurl;
                mPageCurl = curlTemp;

                mPageLeft.isMeshFlipped = true;
                mPageCurl.isMeshFlipped = true;

                // Setup curlPage and right page
                if (mCurrentIndex > 1) {

                    // The page two back (mCurrentIndex - 2) goes beneath the curl on the left.
                    // With index 1 there is none, so the left side stays empty.
                    updatePage(mPageLeft.getTexturePage(), mCurrentIndex - 2);
                    mPageLeft.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.LEFT));
                    mPageLeft.reset();
                    if(mRenderLeftPage)
                    {
                        mRenderer.addCurlMesh(mPageLeft);
                    }
                }

                // The right mesh keeps its texture and is shown again. When mCurrentIndex equals
                // the page count there is no right page to show, and onLastPageTurned fires
                // instead.
                if (mCurrentIndex < mPageProvider.getPageCount()) {

                    mPageRight.isMeshFlipped = false;
                    mPageRight.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT));
                    mPageRight.reset();
                    mRenderer.addCurlMesh(mPageRight);
                    if (albumActivityListener != null) {
                        albumActivityListener.onPageTurned();
                    }
                }
                else if (mCurrentIndex == mPageProvider.getPageCount()) {
                    if (albumActivityListener != null) {
                        albumActivityListener.onLastPageTurned();
                    }
                }

                // mCurlState still holds the previous state here.
                if (mCurlState == AlbumRendererEnums.CurlState.LEFT) {
                    mPageCurl.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT));
                }
                else {
                    mPageCurl.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.LEFT));
                }
                mPageCurl.reset();
                mRenderer.addCurlMesh(mPageCurl);

                // We are now curling left page
                mCurlState = AlbumRendererEnums.CurlState.LEFT;
                break;
            }

            default:
                break;
        }
    }

    /**
     * Calculates the curl for the pointer: the curl direction runs from
     * mDragStartPos to pointerPos, and the curl line lies at pointerPos,
     * moved along that direction by an amount that depends on the drag
     * distance. The radius shrinks to 0 as the distance nears 2 * page width.
     * 
     * @param pointerPos the position of finger in viewport
     */
    private void updateCurlPos(PointF pointerPos)
    {
        // Default curl radius.
        double radius = mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT).width() * 0.0667;

        // The curl runs from the drag start toward the pointer
        mCurlPos.set(pointerPos);
        mCurlDir.x = mCurlPos.x - mDragStartPos.x;
        mCurlDir.y = mCurlPos.y - mDragStartPos.y;

        float dist = (float)Math.sqrt(mCurlDir.x * mCurlDir.x + mCurlDir.y * mCurlDir.y);
        float pageWidth = mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT).width();

        // Shrink the curl radius when the curl gets close to twice the page width.
        double curlLen = Math.PI * radius;
        // Near the limit the half circumference shrinks to whatever length is left. Example with
        // width 1: dist 1.9 gives curlLen 0.1 and radius about 0.032; dist 2.1 gives curlLen 0 and
        // radius 0.
        if (dist > pageWidth * 2 - curlLen) {
            curlLen = Math.max(pageWidth * 2 - dist, 0);
            radius = curlLen / Math.PI;
        }

        // For longer drags the curl line is moved back toward the drag start by half of the drag
        // length not taken up by the curl. Example with width 1 and dist 1.0: translate = (1.0 -
        // 0.2095) / 2, about 0.395.
        if (dist >= curlLen) {
            double translate = (dist - curlLen) / 2;
            mCurlPos.x -= mCurlDir.x * translate / dist;
            mCurlPos.y -= mCurlDir.y * translate / dist;
        }
        else {
            // For short drags the curl line is pushed forward by radius * sin(angle), and angle
            // rises from 0 toward PI as dist approaches curlLen, so the page lifts smoothly from
            // its edge.
            double angle = Math.PI * Math.sqrt(dist / curlLen);
            double translate = radius * Math.sin(angle);
            mCurlPos.x += mCurlDir.x * translate / dist;
            mCurlPos.y += mCurlDir.y * translate / dist;
        }

        setCurlPos(mCurlPos, mCurlDir, radius);
    }

    /**
     * Clears the page and asks the provider to fill it for the given index at the current page
     * bitmap size.
     */
    private void updatePage(CurlPage page, int index)
    {
        // First reset page to initial state
        page.reset();
        mPageProvider.updatePage(page, mPageBitmapWidth, mPageBitmapHeight, index);
    }

    private void updatePages()
    {
        // Without a provider or a known bitmap size there is nothing to load, and the meshes stay
        // as they are.
        if (mPageProvider != null && mPageBitmapWidth > 0 && mPageBitmapHeight > 0) {
            // Remove meshes from renderer
            mRenderer.removeCurlMesh(mPageLeft);
            mRenderer.removeCurlMesh(mPageRight);
            mRenderer.removeCurlMesh(mPageCurl);

            // Example at index 3: at rest right = 3 and left = 2; curling right gives curl = 3,
            // right = 4, left = 2; curling left gives curl = 2, left = 1, right = 3.
            int leftIdx = mCurrentIndex - 1;
            int rightIdx = mCurrentIndex;
            int curlIdx = -1;

            if (mCurlState == AlbumRendererEnums.CurlState.LEFT) {
                curlIdx = leftIdx;
                leftIdx--;
            }
            else if (mCurlState == AlbumRendererEnums.CurlState.RIGHT) {
                curlIdx = rightIdx;
                rightIdx++;
            }

            // An index outside 0..count-1 leaves that mesh out of the renderer. For example, index
            // 0 shows no left page and index == count shows no right page.
            if (rightIdx >= 0 && rightIdx < mPageProvider.getPageCount()) {

                updatePage(mPageRight.getTexturePage(), rightIdx);
                mPageRight.isMeshFlipped = false;
                mPageRight.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT));
                mPageRight.reset();
                mRenderer.addCurlMesh(mPageRight);
            }

            if (leftIdx >= 0 && leftIdx < mPageProvider.getPageCount()) {

                updatePage(mPageLeft.getTexturePage(), leftIdx);
                mPageLeft.isMeshFlipped = true;
                mPageLeft.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.LEFT));
                mPageLeft.reset();
                if (mRenderLeftPage) {
                    mRenderer.addCurlMesh(mPageLeft);
                }
            }

            if (curlIdx >= 0 && curlIdx < mPageProvider.getPageCount()) {

                updatePage(mPageCurl.getTexturePage(), curlIdx);
                if (mCurlState == AlbumRendererEnums.CurlState.RIGHT) {
                    mPageCurl.isMeshFlipped = false;
                    mPageCurl.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT));
                }
                else {
                    mPageCurl.isMeshFlipped = true;
                    mPageCurl.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.LEFT));
                }
                mPageCurl.reset();
                mRenderer.addCurlMesh(mPageCurl);
            }
        }
    }

    /**
     * Front cover can start moving when it is closed and the pointer lies on the renderer's SECOND
     * cover rect. It can also start when it is open, the pointer lies on the FIRST cover rect and
     * the album is at index 0.
     */
    public boolean canFlipFirstCover() {
        return (false == isFirstCoverFlipped && isOnRect(mRenderer
                        .getCoverRect(AlbumRendererEnums.Cover.SECOND), mPointerPos))
                || (isFirstCoverFlipped && (isOnRect(mRenderer.getCoverRect(AlbumRendererEnums.Cover.FIRST),
                mPointerPos)) && 0 == mCurrentIndex);
    }

    /**
     * Back cover can start moving when it is not flipped, a provider is set, the index equals the
     * page count and the pointer is on the SECOND cover rect. It can also start when both covers
     * are flipped and the pointer is on the FIRST cover rect. Because && binds tighter than ||,
     * the second case is its own group.
     */
    public boolean canFlipSecondCover() {
        return ((false == isSecondCoverFlipped) && null != mPageProvider
                && mCurrentIndex == mPageProvider.getPageCount() && isOnRect(mRenderer
                .getCoverRect(AlbumRendererEnums.Cover.SECOND), mPointerPos))
                || isFirstCoverFlipped
                && isSecondCoverFlipped
                && isOnRect(mRenderer.getCoverRect(AlbumRendererEnums.Cover.FIRST), mPointerPos);
    }

    /**
     * Treats top as the upper y limit and bottom as the lower one (top > bottom), so it suits the
     * renderer's rects where RectF.contains would not. The left edge is exclusive and the right
     * edge inclusive. Example: with left 0, right 1, top 1 and bottom -1, the point (0.5,0) is
     * inside and (0,0) is not.
     */
    public boolean isOnRect(RectF rect, PointF point) {
        return point.x > rect.left && point.x <= rect.right && point.y <= rect.top
                && point.y > rect.bottom;
    }
    
    /**
     * Advances any running animation one step. It moves the pointer from source toward target
     * along an eased curve, then hands the pointer to the cover or curl logic.
     */
    public void onDrawFrame() {
        if (mAnimate) {
            long currentTime = System.currentTimeMillis();
            mPointerPos.set(mAnimationSource);

            float factor = currentTime - mAnimationStartTime;  
            if (factor < 0)
                factor = 0;
            // Eased progress. Example with a 300 ms duration and 150 ms elapsed: factor becomes 1
            // - 0.5 = 0.5, then 1 - 0.5^3 * (3 - 1) = 0.75, so the pointer has moved 75% of the
            // way. At 0 ms the factor is 0, and at 300 ms it is 1.
            factor = 1 - factor / mAnimationDurationTime;
            factor = 1 - factor * factor * factor * (3 - 2 * factor);
            mPointerPos.x += (mAnimationTarget.x - mAnimationSource.x) * factor;
            mPointerPos.y += (mAnimationTarget.y - mAnimationSource.y) * factor;

            if (isFirstCoverFlipping) {
                moveCover(AlbumRendererEnums.Cover.FIRST);
            }
            else if (isSecondCoverFlipping) {
                moveCover(AlbumRendererEnums.Cover.SECOND);
            }
            else {
                updateCurlPos(mPointerPos); 
            }
            // At the end a page animation settles its meshes and index, while a cover animation
            // settles its flags.
            if (currentTime >= mAnimationStartTime + mAnimationDurationTime) {
                if (!isFirstCoverFlipping && !isSecondCoverFlipping) {
                    if (mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
                        // Switch curled page to right and reset curl mesh
                        // from right to curled
                        mPageCurl.isMeshFlipped = false;
                        // The curled mesh becomes the right page and the old right mesh becomes
                        // the spare curl mesh. A left curl that lands on the right means the
                        // reader turned back, so the index drops by one. A right curl landing here
                        // is a cancelled turn and keeps the index.
                        CurlMesh right = mPageCurl;
                        CurlMesh curl = mPageRight;
                        right.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT));
                        right.reset();
                        mRenderer.removeCurlMesh(curl);
                        mPageCurl = curl;
                        mPageRight = right;
                        if (mCurlState == AlbumRendererEnums.CurlState.LEFT) {
                            mCurrentIndex--;
                        }

                    }
                    else if (mAnimationTargetEvent == SET_CURL_TO_LEFT) {
                        // Switch curled page to left and reset curl mesh
                        // from left to curled
                        mPageCurl.isMeshFlipped = true;
                        // The curled mesh becomes the left page. A right curl landing on the left
                        // completes a forward turn, so the index rises by one. In one-page mode
                        // the new left mesh is removed as well so it stays hidden.
                        CurlMesh left = mPageCurl;
                        CurlMesh curl = mPageLeft;
                        left.setRect(mRenderer.getPageRect(AlbumRendererEnums.CurlState.LEFT));
                        left.reset();
                        mRenderer.removeCurlMesh(curl);
                        if (false == mRenderLeftPage)
                            mRenderer.removeCurlMesh(left);
                        mPageCurl = curl;
                        mPageLeft = left;

                        if (mCurlState == AlbumRendererEnums.CurlState.RIGHT) {
                            mCurrentIndex++;
                        }
                    }
                    mCurlState = AlbumRendererEnums.CurlState.NONE;
                    mAnimate = false;
                    dispatchAnimationEnd();
                    requestRender();
                }
                // isFirstCoverFlipping OR isSecondCoverFlipping
                // in order to avoid mixtures of states of animations
                else if (isFirstCoverFlipping || isSecondCoverFlipping) {
                    // An angle of 0 settles the moving cover as closed, and 180 settles it as
                    // open; both clear its flipping flag.
                    if ((0 == Math.abs(mAngle))) {
                        if (AlbumRendererEnums.Cover.FIRST == mCurrCover) {
                            isFirstCoverFlipped = false;
                            isFirstCoverFlipping = false;
                        }
                        else {
                            isSecondCoverFlipped = false;
                            isSecondCoverFlipping = false;
                        }
                    }
                    else if ((180 == Math.abs(mAngle))) {
                        if (AlbumRendererEnums.Cover.FIRST == mCurrCover) {
                            isFirstCoverFlipped = true;
                            isFirstCoverFlipping = false;
                        }
                        else {
                            isSecondCoverFlipped = true;
                            isSecondCoverFlipping = false;
                        }
                    }
                    mAnimate = false;
                    dispatchAnimationEnd();
                }

            }
        }
        
    }

    @Override
    public void onPageSizeChanged(int width, int height) {
        mPageBitmapWidth = width;
        mPageBitmapHeight = height;
        updatePages();
        requestRender();
        if (mSizeChangedObserver != null) {
            mSizeChangedObserver.onSizeChanged(width, height);
        }
    }
    
    @Override
    public void onSizeChanged(int w, int h, int ow, int oh)
    {
        super.onSizeChanged(w, h, ow, oh);
        // The view was resized, so pages are reloaded and the observer receives the view's own
        // size.
        updatePages();
        requestRender();
        if (mSizeChangedObserver != null) {
            mSizeChangedObserver.onSizeChanged(w, h);
        }
    }

    @Override
    public void onSurfaceCreated() {
        // init textutes if necessary
        mPageLeft.resetTexture();
        mPageRight.resetTexture();
        mPageCurl.resetTexture();
        // The action bar rect is handed again to the renderer of the new surface.
        setActionBarSize(mActionbar);
    }

    @Override
    public boolean onTouch(View view, MotionEvent me)
    {
        // no touch events during animation
        if (mAnimate || mPageProvider == null) {
            return false;
        }

        // Events from any pointer other than the first are ignored.
        if (me.getActionIndex() > 0) { // support Single-touch touch screen
            return false;
        }
        //listen touch events
        if (mAnimate || isFirstCoverFlipping || isSecondCoverFlipping || mCurlState != AlbumRendererEnums.CurlState.NONE) {
            dispatchAnimationStart();
        }
        else {
            dispatchAnimationEnd();
        }

        // Map touch position relative to page dimensions
        RectF leftRect = mRenderer.getPageRect(AlbumRendererEnums.CurlState.LEFT);
        RectF rightRect = mRenderer.getPageRect(AlbumRendererEnums.CurlState.RIGHT);
        // adjust for actionBar, adjust rect for hit detection
        float offset = mRenderer.getOffset();
        leftRect.top = leftRect.top + offset;
        leftRect.bottom = leftRect.bottom + offset;
        rightRect.top = rightRect.top + offset;
        rightRect.bottom = rightRect.bottom + offset;

        RectF hitRect = new RectF();
        // min and max give an ordinary RectF (top < bottom) spanning both pages, so contains works
        // whichever edge of each page rect holds the larger value.
        hitRect.left = Math.min(Math.min(rightRect.left, rightRect.right), Math.min(
                leftRect.left, leftRect.right));
        hitRect.right = Math.max(Math.max(rightRect.left, rightRect.right), Math.max(
                leftRect.left, leftRect.right));
        hitRect.top = Math.min(Math.min(rightRect.top, rightRect.bottom), Math.min(
                leftRect.top, leftRect.bottom));
        hitRect.bottom = Math.max(Math.max(rightRect.top, rightRect.bottom), Math.max(
                leftRect.top, leftRect.bottom));

        // also map event coordinates to itself
        // needed to track mPointerPos regardless of hitRect
        mPointerPos.set(me.getX(), me.getY());
        // Maps the screen point into renderer space, where it can be compared with the page and
        // cover rects.
        mRenderer.translate(mPointerPos);

        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            //start flipping only if mPointerPos is on book's rect
            case MotionEvent.ACTION_DOWN:
                // A touch that starts outside the book is not consumed.
                if(!hitRect.contains(mPointerPos.x, mPointerPos.y))
                {
                    return false;
                }
                //record the first event position to tell taps from drags
                mFirstEventPos.set(me.getX(),me.getY());
                mPossibleTapGesture = true;

                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }

                mVelocityTracker.addMovement(me);
                mDragStartPos.set(mPointerPos);

                // Cover gestures take priority over page curls. Pages curl only while the front
                // cover is open and the back cover is closed, and any other touch resets the curl
                // state.
                if(canFlipFirstCover())
                {
                    isFirstCoverFlipped = false;
                    isFirstCoverFlipping = true;
                    moveCover(AlbumRendererEnums.Cover.FIRST);
                    return true;
                }
                else if (canFlipSecondCover()) {
                    isSecondCoverFlipped = false;
                    isSecondCoverFlipping = true;
                    moveCover(AlbumRendererEnums.Cover.SECOND);
                    return true;
                }
                else if(isFirstCoverFlipped && !isSecondCoverFlipped)
                {
                    // A touch on the left of the spine curls the left page if one exists. The drag
                    // start moves to the page's outer edge, so the drag distance is measured from
                    // there.
                    if (mDragStartPos.x < rightRect.left && mCurrentIndex > 0) {

                        // Curl left page
                        mDragStartPos.x = leftRect.left;
                        startCurl(AlbumRendererEnums.CurlState.LEFT);
                    }
                    else if (mDragStartPos.x >= rightRect.left
                            && mCurrentIndex < mPageProvider.getPageCount()) {

                        // Curl right page
                        mDragStartPos.x = rightRect.right;

                        // When curling the last page is not allowed, returning here happens before
                        // startCurl, so no meshes are swapped.
                        if (!mAllowLastPageCurl && mCurrentIndex >= mPageProvider.getPageCount() - 1)
                        return false;
                        startCurl(AlbumRendererEnums.CurlState.RIGHT);
                    }
                    //if none of the above
                    if (mCurlState == AlbumRendererEnums.CurlState.NONE)
                        return false;

                    updateCurlPos(mPointerPos);
                    //curl started, so handle
                }
                else
                {
                    mCurlState = AlbumRendererEnums.CurlState.NONE;
                    mAnimate = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The (0,0) marker means there was no accepted ACTION_DOWN, which is also what
                // guarantees mVelocityTracker was obtained.
                if (mFirstEventPos.x == 0 && mFirstEventPos.y == 0) {
                    //no drag event coming before a down event
                    return false;
                }
                //distance moved since the down event, in inches
                float dx = mFirstEventPos.x - me.getX();
                float dy = mFirstEventPos.y - me.getY();
                // Pixels divided by density * 160 give inches. Example: at density 2 there are 320
                // pixels per inch, so the 0.05 inch tap limit is 16 pixels.
                double distanceInInches = Math.sqrt(dx * dx + dy * dy) / (getResources().getDisplayMetrics().density * (double) DisplayMetrics.DENSITY_DEFAULT);

                if (distanceInInches > .05) {
                    //a drag, so can't be a tap gesture
                    mPossibleTapGesture = false;
                }
                mVelocityTracker.addMovement(me);
                mVelocityTracker.computeCurrentVelocity(1000);
                last_velocity_x = mVelocityTracker.getXVelocity();
                //send to move according to cover flipped state
                if (!isFirstCoverFlipped && isFirstCoverFlipping) {
                    moveCover(AlbumRendererEnums.Cover.FIRST);
                }
                else if (!isSecondCoverFlipped && isSecondCoverFlipping) {
                    moveCover(AlbumRendererEnums.Cover.SECOND);
                }
                else if(isFirstCoverFlipped && !isSecondCoverFlipped)
                {
                    updateCurlPos(mPointerPos);
                }
                break;
            case MotionEvent.ACTION_UP:


                mFirstEventPos.set(0, 0);

                // A tap animates straight to a target instead of following the drag. Tapping the
                // right page during a curl sends it left, and tapping the left page sends it
                // right, each over 125 ms.
                if (mPossibleTapGesture) {
                    //user has tapped the view, just flip, no drags yet
                    //send close cover animation
                    mAnimationSource.set(mPointerPos);
                    mAnimationStartTime = System.currentTimeMillis();
                    mAnimate = true;

                    if (isFirstCoverFlipping || isSecondCoverFlipping) {
                        if (isOnRect(rightRect, mPointerPos)) {
                            // then flip to close front cover
                            mAnimationTarget.x = mRenderer.getCoverRect(AlbumRendererEnums.Cover.FIRST).left - 0.05f;
                        }
                        else if (isOnRect(leftRect, mPointerPos)) {
                            // then flip to close back cover
                            mAnimationTarget.x = mRenderer.getCoverRect(AlbumRendererEnums.Cover.SECOND).right + 0.05f;
                        }
                    }else if(mCurlState == AlbumRendererEnums.CurlState.LEFT
                            || mCurlState == AlbumRendererEnums.CurlState.RIGHT)
                    {
                            //record for other speeds
                            if(isOnRect(rightRect,mPointerPos))
                            {
                                mAnimationTarget.x = leftRect.left;
                                mAnimationTargetEvent = SET_CURL_TO_LEFT;
                                mAnimationDurationTime = 125;
                            }
                            else if(isOnRect(leftRect,mPointerPos))
                            {
                                mAnimationTarget.x = rightRect.right;
                                mAnimationTargetEvent = SET_CURL_TO_RIGHT;
                                mAnimationDurationTime = 125;
                            }
                    }
                    requestRender();
                    return true;

                }

                if (isFirstCoverFlipping || isSecondCoverFlipping) {
                    //send close cover animation
                    mAnimationSource.set(mPointerPos);
                    mAnimationStartTime = System.currentTimeMillis();
                    mAnimate = true;

                    if (mPointerPos.x < rightRect.left) {
                        // then flip to close front cover
                        mAnimationTarget.x = mRenderer.getCoverRect(AlbumRendererEnums.Cover.FIRST).left - 0.05f;
                    }
                    else {
                        // then flip to close back cover
                        mAnimationTarget.x = mRenderer.getCoverRect(AlbumRendererEnums.Cover.SECOND).right + 0.05f;
                    }

                    requestRender();
                    return true;
                }
                else if (mCurlState == AlbumRendererEnums.CurlState.LEFT
                        || mCurlState == AlbumRendererEnums.CurlState.RIGHT) {
                    mAnimationSource.set(mPointerPos);
                    mAnimationStartTime = System.currentTimeMillis();
                    mAnimate = true;

                    // A flick faster than 500 pixels per second decides the side by its sign.
                    // Example: -800 sends the page left over 125 ms. Slower releases decide by
                    // whether the pointer is past the right page's left edge and take 300 ms.
                    if (last_velocity_x < -500 || last_velocity_x > 500) {
                        // Fast movement, so switch..
                        mAnimationTarget.set(mDragStartPos);
                        if (last_velocity_x < 0) {// check for direction
                            mAnimationTarget.x = leftRect.left;
                            mAnimationTargetEvent = SET_CURL_TO_LEFT;
                            mAnimationDurationTime = 125;
                        } else {
                            mAnimationTarget.x = rightRect.right;
                            mAnimationTargetEvent = SET_CURL_TO_RIGHT;
                            mAnimationDurationTime = 125;
                        }
                    } else {
                        // Only for slow movements
                        if (mPointerPos.x > rightRect.left) {
                            // Flip to right
                            mAnimationTarget.set(mDragStartPos);
                            mAnimationTarget.x = rightRect.right;
                            mAnimationTargetEvent = SET_CURL_TO_RIGHT;
                            mAnimationDurationTime = 300;

                        }//end Flip to right
                        else {
                            // Flip to left
                            mAnimationTarget.set(mDragStartPos);
                            mAnimationTarget.x = leftRect.left;
                            mAnimationTargetEvent = SET_CURL_TO_LEFT;
                            mAnimationDurationTime = 300;

                        }//end Flip to left
                    }

                    requestRender();
                }
                break;
            //reset flipping
            case MotionEvent.ACTION_CANCEL:
            {
                // Clears the tap flag and the gesture marker, then animates from the last pointer
                // position toward the front-cover target.
                mPossibleTapGesture = false;
                mFirstEventPos.set(0, 0);

                mAnimationSource.set(mPointerPos);
                mAnimationStartTime = System.currentTimeMillis();
                mAnimate = true;


                // then flip to close front cover
                mAnimationTarget.x = mRenderer.getCoverRect(AlbumRendererEnums.Cover.FIRST).left - 0.05f;

                requestRender();
                return true;
            }
            default:
                break;
        }


        return true;
    }

    /**
     * Reloads every visible page from the provider, for example after its content changes.
     */
    public void refresh()
    {
        updatePages();
        requestRender();
    }

    @Override
    public void requestRender()
    {
        // Drawing waits until a provider and a page bitmap size exist, so frames are never drawn
        // with unloaded pages.
        if (mPageProvider != null && mPageBitmapWidth > 0 && mPageBitmapHeight > 0) {
            super.requestRender();
        }
    }

    /**
     * The rect is stored for onSurfaceCreated and passed to the renderer on the GL thread through
     * queueEvent.
     */
    public void setActionBarSize(Rect rect)
    {
        mActionbar = rect;
        queueEvent(new ActionBarRectSetter(rect));
    }

    private AlbumActivityListener albumActivityListener;

    public void setAlbumActivityListener(AlbumActivityListener albumActivityListener) {
        this.albumActivityListener = albumActivityListener;
    }

    public void setAnimationListener(Animation.AnimationListener animationListener)
    {
        mAnimationListener = animationListener;
    }

    public void setViewMode(int viewMode)
    {
        // Any value other than SHOW_TWO_PAGES hides the left page. The flag only applies the next
        // time meshes are added, in updatePages, startCurl or at animation end.
        mRenderLeftPage = viewMode == SHOW_TWO_PAGES;
    }

    /** The album's page rects follow from its covers, so margins are not applied. */
    public void setMargins(float left, float top, float right, float bottom)
    {
    }

    public void setCurrentIndex(int index)
    {
        setCurrentIndex(index, false);
    }

    /**
     * Clamps the index to the page range. Example with 10 pages: 12 becomes 10 when the last page
     * may curl, and 9 otherwise. A negative index, or no provider, gives 0. With close set, the
     * renderer closes the album and all cover flags are cleared before the pages are reloaded.
     */
    public void setCurrentIndex(int index,boolean close)
    {
        if (mPageProvider == null || index < 0) {
            mCurrentIndex = 0;
        }
        else if (mAllowLastPageCurl) {
            mCurrentIndex = Math.min(index, mPageProvider.getPageCount());
        }
        else {
            mCurrentIndex = Math.min(index, mPageProvider.getPageCount() - 1);
        }
        if (close) {
            mRenderer.closeAlbum();
            isFirstCoverFlipped = false;
            isFirstCoverFlipping = false;
            isSecondCoverFlipped = false;
            isSecondCoverFlipping = false;
        }
        updatePages();
        requestRender();
    }

    public int getCurrentIndex()
    {
        return mCurrentIndex;
    }

    public void setPageProvider(PageProvider pageProvider)
    {
        // A new provider always starts at index 0, so an index from an earlier provider cannot go
        // out of range.
        mPageProvider = pageProvider;
        mCurrentIndex = 0;
        updatePages();
        requestRender();
    }

    /** Set observer for size changes. */
    public void setSizeChangedObserver(SizeChangedObserver observer)
    {
        mSizeChangedObserver = observer;
    }

    /**
     * Runs on the GL thread through queueEvent, so the renderer's action bar rect changes on the
     * thread that draws with it.
     */
    class ActionBarRectSetter implements Runnable
    {
        final Rect rect;

        ActionBarRectSetter(Rect rect)
        {
            this.rect = rect;
        }

        @Override
        public void run()
        {
            mRenderer.setActionBarRect(rect);
            requestRender();
        }
    }

    /**
     * Provider for feeding 'book' with bitmaps which are used for rendering
     * pages.
     */
    public interface PageProvider
    {
        /**
         * @return Count of pages
         */
        int getPageCount();

        /**
         * Called once new bitmap is needed Width and height are in pixels
         * telling the size how big the bitmap should be and index is the
         * zero-based index of page. Function gets width, height and index as
         * parameters and must fill the page with proper bitmaps.
         * 
         * @param page containing curl page data.
         * @param width of bitmap
         * @param height of bitmap
         * @param index of page
         */
        void updatePage(CurlPage page, int width, int height, int index);
    }

    /** Observer for observing size changes in view. */
    public interface SizeChangedObserver
    {
        /** Called once size changed. */
        void onSizeChanged(int width, int height);
    }
}
