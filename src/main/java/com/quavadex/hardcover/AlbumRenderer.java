/*
 * Renders a photo album with OpenGL ES 1.0: two cover surfaces, a spine and a list of curl meshes.
 * Everything is laid out in view units, where the height runs from 1 at the top to -1 at the
 * bottom and the width runs from -ratio to ratio. onSurfaceCreated clears all layout and surface
 * state. onSurfaceChanged then sets the view rectangle, and once per surface builds the cover,
 * spine and page rectangles and hands the cover textures to the surfaces. moveCover turns touch
 * points into cover angles and horizontal shifts that the draw helpers apply, and onDrawFrame
 * picks a draw order from the album's flip flags. Observer events are posted through a Handler to
 * the thread that built the renderer.
 */
package com.quavadex.hardcover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Message;

import com.dormelin.photoapp.R;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Actual renderer class.
 */
public class AlbumRenderer implements GLSurfaceView.Renderer
{
	/** Curl meshes used for static and dynamic rendering. */
	private final Vector< CurlMesh > mCurlMeshes;

	/** Observer observing this renderer */
	private final EventQueue mObserver;

	/** Background color. */
	private int mBackgroundColor;

	/**
	 * View mode and state sensitive values for left, top, right
	 * and bottom of various rectangles.
	 */

	private RectF     mActionbarRect;    /** Area reserved on top of the screen for action bar */
	/**
	 * These rectangles are final and are changed in place with set, so their references never
	 * change; getPageRect hands out copies. In view units top lies above bottom, so RectF.height()
	 * of these rectangles is negative.
	 */
	private final RectF mLeftPageRect,   /** Left page rectangle */
	                  mRightPageRect,    /** Right page rectangle */
					  mViewRect;         /** View rectangle */
	/**
	 * Each surface is reset in onSurfaceCreated and gets its bounds, UVs and bitmaps in
	 * updatePageRects.
	 */
	private final HardSurface mFirstCover,
		mSecondCover,
		mAlbumSpine;

	/** Viewport size. */
	private int        mViewportWidth;
	/**
	 * Both sizes stay 0 until the first onSurfaceChanged, and setActionBarRect refuses to run
	 * while both are 0.
	 */
	private int        mViewportHeight;

	/**
	 * onDrawFrame reads the album's flip flags to choose a draw order, and moveCover clears
	 * isSecondCoverFlipped.
	 */
	private AlbumView mAlbum;

	/**
	 * Makes updatePageRects run at most once per GL surface; onSurfaceCreated sets it back to
	 * false so a new context gets its layout and textures rebuilt.
	 */
	private boolean mInitialized = false;

	public boolean showActionBarOverlay = true;
	public Context mContext;
	/**
	 * Horizontal shifts in view units, written by moveCover and closeAlbum and applied by the draw
	 * helpers; both start at 0.
	 */
	private float txFromSecondCover = 0f;
	private float txFromFirstCover  = 0f;

	/**
	 * Constructor for the renderer class. Initializes the observer,
	 * rectangles, covers and spine to their defaults.
	 */
	public AlbumRenderer(final AlbumView album, Observer observer, Context context)
	{
		// Used only to read resources: strings, dimensions and drawables for the cover layout and
		// textures.
		mContext = context;

		mAlbum = album;
		// Object observing this renderer
		mObserver = new EventQueue(observer);
		// List of curl meshes to manage
		mCurlMeshes = new Vector<CurlMesh>();
		// Action bar initially unset
		mActionbarRect = null;
		// Left page rect
		mLeftPageRect  = new RectF();
		// Right page rect
		mRightPageRect = new RectF();
		// Whole view rect
		mViewRect = new RectF();

		// The first cover starts with an angle offset of 180 and the second keeps its default, the
		// same pairing that closeAlbum restores.
		mFirstCover  = new HardSurface();
		mFirstCover.setAngleOffset( 180 );

		mSecondCover = new HardSurface();
		mAlbumSpine  = new HardSurface();
	}

	private void drawFirstCover( final GL10 gl )
	{
		// Push and pop keep this translation from carrying into the surfaces drawn after it, since
		// the helpers share the model-view matrix set up in onDrawFrame.
		gl.glPushMatrix();
		gl.glTranslatef( this.txFromFirstCover, 0, 0);
		mFirstCover.draw(gl);
		gl.glPopMatrix();
	}

	/**
	 * Renders curl meshes into this renderer.
	 * @param gl GL context
	 */
	private synchronized void drawPhotos( final GL10 gl )
	{
		gl.glPushMatrix();
		// The meshes move by the average of the two cover shifts. For example, shifts of 0.2 and 0
		// move them by 0.1.
		gl.glTranslatef( (this.txFromFirstCover + this.txFromSecondCover)/2, 0, 0);
		for ( int i = 0; i < mCurlMeshes.size(); ++i )
			mCurlMeshes.get( i ).onDrawFrame( gl );
		gl.glPopMatrix();
	}

	private void drawSecondCover( final GL10 gl ) {
		gl.glPushMatrix();
		gl.glTranslatef( this.txFromSecondCover, 0, 0);
		mSecondCover.draw(gl);
		gl.glPopMatrix();
	}

	private void drawSpine( final GL10 gl ) {
		gl.glPushMatrix();
		// The spine moves 1.3 times the sum of both cover shifts and is drawn 10% wider on x. With
		// shifts of 0.2 and 0 it moves by 0.26.
		gl.glTranslatef( (this.txFromFirstCover + this.txFromSecondCover) * 1.3f, 0, 0);
		gl.glScalef(1.1f, 1f, 1f);
		mAlbumSpine.draw( gl );
		gl.glPopMatrix();
	}

	/**
	 * Sets up the cover, spine and page rectangles and the cover textures once the view size is known.
	 * @param gl GL context
	 */
	private void updatePageRects(GL10 gl)
	{
		// Have the width and height of the viewport.
		if ( mViewRect.width() == 0 || mViewRect.height() == 0 || mInitialized )
			return;

		// Works on a copy so mViewRect keeps the full -1..1 height for the pixel conversion
		// further down.
		RectF mPageRectF = new RectF(mViewRect);

		// Height is 98.3% of width. mViewRect spans -ratio..ratio, so coverWidth equals the
		// aspect ratio: at 1920x1080 it is 1.778, the height is 1.747, top is 0.874 and bottom is
		// -0.874.
		float v_ratio = 983.0f / 1000.0f;
		float coverWidth  = Math.abs(mPageRectF.width()) / 2;
		float coverHeight = coverWidth * v_ratio;
		// coverHeight - coverHeight/2 is half the cover height, so the cover is centered
		// vertically on y = 0.
		mPageRectF.top    = coverHeight - (coverHeight/2);
		mPageRectF.bottom =- (coverHeight - (coverHeight/2));
		float spineWidth = coverWidth * 0.05f;

		// The second cover spans x from 0 to coverWidth, and the first is the same rectangle moved
		// one width to the left, spanning -coverWidth to 0. The two meet at x = 0, where the spine
		// starts.
		RectF mCover2NoShadow  = new RectF(0, mPageRectF.top, coverWidth, mPageRectF.bottom);
		RectF mCover1NoShadow  = new RectF( mCover2NoShadow );
		mCover1NoShadow.offset(-mCover2NoShadow.width(), 0.f);

		// Float.parseFloat throws NumberFormatException if the resource string is not a number.
		float scale_uniform_factor = Float.parseFloat( mContext.getResources().getString( R.string.cover_scale_factor ) );

		// Grows the rectangle by the factor on every side. With a factor of 0.1 and a cover width
		// of 1.778, the width becomes 1.778 * 1.2 = 2.133. The y edges also move outward because
		// height() is negative here.
		RectF mCover1Shadow = new RectF(mCover1NoShadow);
		mCover1Shadow.left   -= (mCover1NoShadow.width() * scale_uniform_factor);
		mCover1Shadow.right  += (mCover1NoShadow.width() * scale_uniform_factor);
		mCover1Shadow.top    -= (mCover1NoShadow.height() * scale_uniform_factor);
		mCover1Shadow.bottom += (mCover1NoShadow.height() * scale_uniform_factor);

		RectF mCover2Shadow = new RectF(mCover2NoShadow);
		mCover2Shadow.left   -= (mCover2NoShadow.width() * scale_uniform_factor);
		mCover2Shadow.right  += (mCover2NoShadow.width() * scale_uniform_factor);
		mCover2Shadow.top    -= (mCover2NoShadow.height() * scale_uniform_factor);
		mCover2Shadow.bottom += (mCover2NoShadow.height() * scale_uniform_factor);

		// Set bounds
		mFirstCover.setBounds( mCover1Shadow );
		// Both the cover bounds and the shadow bounds use the enlarged rectangle, not the bare
		// cover rectangle.
		mFirstCover.setShadowsBounds( mCover1Shadow );

		mSecondCover.setBounds(mCover2Shadow  );
		mSecondCover.setShadowsBounds( mCover2Shadow );

		// Insets the page inside the second cover. Since height() is negative, adding to top moves
		// it down and subtracting from bottom moves it up. The result is 2.0% off the top, 2.3%
		// off the bottom and 2.3% off the right edge, with the left edge still at x = 0.
		mRightPageRect.set(mCover2NoShadow);
		mRightPageRect.top    += mRightPageRect.height() * 0.020f;
		mRightPageRect.bottom -= mRightPageRect.height() * 0.023f;
		mRightPageRect.right  -= mRightPageRect.width()  * 0.023f;

		// The left page is the right page mirrored across x = 0, with the same width and height,
		// ending where the right page begins.
		mLeftPageRect.set(mRightPageRect);
		mLeftPageRect.right = mRightPageRect.left;
		mLeftPageRect.left = mRightPageRect.left - mRightPageRect.width();

		RectF mAlbumSpineRect = new RectF();
		float mScaleBottom = Float.parseFloat( mContext.getResources().getString(R.string.spine_scale_bottom) );
		float mScaleTop    = Float.parseFloat( mContext.getResources().getString(R.string.spine_scale_top) );
		// The spine takes the vertical extent of the second cover's enlarged rectangle. Its width
		// is 5% of the cover width, from x = 0 to spineWidth.
		mAlbumSpineRect.set( mCover2Shadow );
		mAlbumSpineRect.left  = 0;
		mAlbumSpineRect.right = spineWidth;

		// The top and bottom are scaled by separate factors from string resources, so the spine
		// can reach higher or lower than the cover shadow. A factor of 1 leaves that edge
		// unchanged.
		mAlbumSpineRect.top 	*= mScaleTop;
		mAlbumSpineRect.bottom 	*= mScaleBottom;

		mAlbumSpine.setBounds( mAlbumSpineRect  );

		// Converts the right page size from view units to pixels; abs undoes the negative heights.
		// At 1920x1080 the view width is 3.556, so the page width is 1.778 * 0.977 = 1.737, giving
		// 1.737 * 540 = 937 px. The height is 1.748 * 0.957 = 1.672, giving 1.672 * 540 = 903 px.
		mObserver.onPageSizeChanged(
				(int)Math.abs( mRightPageRect.width()  * ( mViewportWidth  / mViewRect.width() ) ),
				( int )Math.abs( mRightPageRect.height() * ( mViewportHeight / mViewRect.height() ) )
		);

		// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
		// allocates no pixels. Those sizes are the divisors for the UV coordinates below.
		BitmapFactory.Options cover_front_shadow = new BitmapFactory.Options();
		cover_front_shadow.inJustDecodeBounds = true;
		BitmapFactory.Options cover_front_shadow_inside = new BitmapFactory.Options();
		cover_front_shadow_inside.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_front_shadow, cover_front_shadow );
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_front_inside_shadow, cover_front_shadow_inside );

		final int cover_front_shadow_offset_x = (int)mContext.getResources().getDimension(R.dimen.cover_front_shadow_offset_x);
		final int cover_front_shadow_offset_y = (int)mContext.getResources().getDimension(R.dimen.cover_front_shadow_offset_y);
		// The UV ranges divide a pixel offset and size by the full image size. For example, an
		// offset of 20 in a 512 px wide image gives u = 0.039. A decoded size of 0 would make
		// these values infinite or NaN.
		final float cover_shadow_start_u = (float) cover_front_shadow_offset_x / (float) cover_front_shadow.outWidth;
		final float cover_shadow_start_v = (float) cover_front_shadow_offset_y / (float) cover_front_shadow.outHeight;
		final float cover_shadow_end_u   = (float) ( cover_front_shadow_offset_x + (int)mContext.getResources().getDimension(R.dimen.cover_front_shadow_width) ) / (float) cover_front_shadow.outWidth;
		final float cover_shadow_end_v   = (float) ( cover_front_shadow_offset_y + (int)mContext.getResources().getDimension(R.dimen.cover_front_shadow_height) ) / (float) cover_front_shadow.outHeight;
		// Eight (u, v) pairs describe two quads of four corners each. The second four repeat the
		// first with the u start and end swapped.
		final float[] cover_front_shadow_new_uv = new float[]{
				cover_shadow_start_u, cover_shadow_end_v,
				cover_shadow_end_u,   cover_shadow_end_v,
				cover_shadow_start_u, cover_shadow_start_v,
				cover_shadow_end_u,   cover_shadow_start_v,
				cover_shadow_end_u,   cover_shadow_end_v,
				cover_shadow_start_u, cover_shadow_end_v,
				cover_shadow_end_u,   cover_shadow_start_v,
				cover_shadow_start_u, cover_shadow_start_v
		};
		final int cover_front_inside_shadow_offset_x = (int)mContext.getResources().getDimension(R.dimen.cover_front_inside_shadow_offset_x);
		final int cover_front_inside_shadow_offset_y = (int)mContext.getResources().getDimension(R.dimen.cover_front_inside_shadow_offset_y);
		final float start_inside_shadow_u = (float) cover_front_inside_shadow_offset_x / (float) cover_front_shadow_inside.outWidth;
		final float start_inside_shadow_v = (float) cover_front_inside_shadow_offset_y / (float) cover_front_shadow_inside.outHeight;
		final float end_inside_shadow_u   = (float) ( cover_front_inside_shadow_offset_x + (int)mContext.getResources().getDimension(R.dimen.cover_front_inside_shadow_width) ) / (float) cover_front_shadow_inside.outWidth;
		final float end_inside_shadow_v   = (float) ( cover_front_inside_shadow_offset_y + (int)mContext.getResources().getDimension(R.dimen.cover_front_inside_shadow_height) ) / (float) cover_front_shadow_inside.outHeight;
		final float[] cover_front_inside_shadow_uv = new float[]{
				start_inside_shadow_u, end_inside_shadow_v,
				end_inside_shadow_u,   end_inside_shadow_v,
				start_inside_shadow_u, start_inside_shadow_v,
				end_inside_shadow_u,   start_inside_shadow_v,
				end_inside_shadow_u,   end_inside_shadow_v,
				start_inside_shadow_u, end_inside_shadow_v,
				end_inside_shadow_u,   start_inside_shadow_v,
				start_inside_shadow_u, start_inside_shadow_v
		};
		// The inside shadow UVs come first and the outer shadow UVs second, in the same order as
		// the two bitmap providers passed next.
		mFirstCover.setShadowUVS(cover_front_inside_shadow_uv, cover_front_shadow_new_uv);
		// Bitmaps are passed as DeferredBitmap providers, so each drawable is fetched from
		// resources only when the surface calls get(). The cast to BitmapDrawable fails if the
		// resource is any other kind of drawable.
		mFirstCover.setShadowsBitmap( gl ,
				new DeferredBitmap() {
					@Override
					public Bitmap get() {
						return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.cover_front_inside_shadow)).getBitmap();
					}
				},
				new DeferredBitmap() {
					@Override
					public Bitmap get() { return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.cover_front_shadow)).getBitmap(); } });

		BitmapFactory.Options cover_front = new BitmapFactory.Options();
		cover_front.inJustDecodeBounds = true;
		BitmapFactory.Options cover_front_inside = new BitmapFactory.Options();
		cover_front_inside.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_front, cover_front );
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_front_inside, cover_front_inside );
		// The front cover's UV range takes its offset and size from the cover_front_shadow
		// dimensions and divides them by the cover_front image size.
		final int cover_front_offset_x = (int)mContext.getResources().getDimension(R.dimen.cover_front_shadow_offset_x);
		final int cover_front_offset_y = (int)mContext.getResources().getDimension(R.dimen.cover_front_shadow_offset_y);
		final float cover_start_u = (float) cover_front_offset_x / (float) cover_front.outWidth;
		final float cover_start_v = (float) cover_front_offset_y / (float) cover_front.outHeight;
		final float cover_end_u   = (float) ( cover_front_offset_x + (int)mContext.getResources().getDimension(R.dimen.cover_front_shadow_width) ) / (float) cover_front.outWidth;
		final float cover_end_v   = (float) ( cover_front_offset_y + (int)mContext.getResources().getDimension(R.dimen.cover_front_shadow_height) ) / (float) cover_front.outHeight;
		final float new_uv[] = new float[]{
				cover_start_u, cover_end_v,
				cover_end_u,   cover_end_v,
				cover_start_u, cover_start_v,
				cover_end_u,   cover_start_v,
				cover_end_u,   cover_end_v,
				cover_start_u, cover_end_v,
				cover_end_u,   cover_start_v,
				cover_start_u, cover_start_v
		};

		final int cover_front_inside_offset_x = (int)mContext.getResources().getDimension(R.dimen.cover_front_inside_shadow_offset_x);
		final int cover_front_inside_offset_y = (int)mContext.getResources().getDimension(R.dimen.cover_front_inside_shadow_offset_y);
		final float start_u = (float) cover_front_inside_offset_x / (float) cover_front_inside.outWidth;
		final float start_v = (float) cover_front_inside_offset_y / (float) cover_front_inside.outHeight;
		final float end_u   = (float) ( cover_front_inside_offset_x + (int)mContext.getResources().getDimension(R.dimen.cover_front_inside_shadow_width) ) / (float) cover_front_inside.outWidth;
		final float end_v   = (float) ( cover_front_inside_offset_y + (int)mContext.getResources().getDimension(R.dimen.cover_front_inside_shadow_height) ) / (float) cover_front_inside.outHeight;
		final float inside_new_uv[] = new float[]{
				start_u, end_v,
				end_u,   end_v,
				start_u, start_v,
				end_u,   start_v,
				end_u,   end_v,
				start_u, end_v,
				end_u,   start_v,
				start_u, start_v
		};

		// Inside UVs and bitmap come first and outer ones second, the same pairing as the shadow
		// calls above.
		mFirstCover.setUVS( inside_new_uv, new_uv );
		mFirstCover.setBitmaps(gl,
				new DeferredBitmap()
				{
					@Override
					public Bitmap get() {
						return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.cover_front_inside)).getBitmap();
					}
				},
				new DeferredBitmap() {
					@Override
					public Bitmap get() { return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.cover_front)).getBitmap(); }
				});

		// Second Cover
		BitmapFactory.Options cover_back = new BitmapFactory.Options();
		cover_back.inJustDecodeBounds = true;
		BitmapFactory.Options cover_back_inside = new BitmapFactory.Options();
		cover_back_inside.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_back, cover_back );
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_back_inside, cover_back_inside );

		final int cover_back_offset_x = (int)mContext.getResources().getDimension(R.dimen.cover_back_shadow_offset_x);
		final int cover_back_offset_y = (int)mContext.getResources().getDimension(R.dimen.cover_back_shadow_offset_y);
		final float start_back_u = (float) cover_back_offset_x / (float) cover_back.outWidth;
		final float start_back_v = (float) cover_back_offset_y / (float) cover_back.outHeight;
		final float end_back_u   = (float) ( cover_back_offset_x + (int)mContext.getResources().getDimension(R.dimen.cover_back_shadow_width) ) / (float) cover_back.outWidth;
		final float end_back_v   = (float) ( cover_back_offset_y + (int)mContext.getResources().getDimension(R.dimen.cover_back_shadow_height) ) / (float) cover_back.outHeight;

		final float new_back_uv[] = new float[]{
				start_back_u, end_back_v,
				end_back_u, end_back_v,
				start_back_u, start_back_v,
				end_back_u, start_back_v,
				end_back_u, end_back_v,
				start_back_u, end_back_v,
				end_back_u, start_back_v,
				start_back_u, start_back_v
		};
		// Unlike the other UV blocks, these use getDimensionPixelOffset, which truncates, and
		// getDimensionPixelSize, which rounds and gives at least 1 px for a nonzero value. The
		// others cast getDimension to int, which truncates.
		final int cover_back_inside_offset_x = mContext.getResources().getDimensionPixelOffset(R.dimen.cover_back_inside_shadow_offset_x);
		final int cover_back_inside_offset_y = mContext.getResources().getDimensionPixelOffset(R.dimen.cover_back_inside_shadow_offset_y);
		final int cover_back_inside_width    = mContext.getResources().getDimensionPixelSize(R.dimen.cover_back_inside_shadow_width);
		final int cover_back_inside_height   = mContext.getResources().getDimensionPixelSize(R.dimen.cover_back_inside_shadow_height);

		final float start_back_inside_u = (float) cover_back_inside_offset_x / (float) cover_back_inside.outWidth;
		final float start_back_inside_v = (float) cover_back_inside_offset_y / (float) cover_back_inside.outHeight;
		final float end_back_inside_u   = (float) ( cover_back_inside_offset_x + cover_back_inside_width ) / (float) cover_back_inside.outWidth;
		final float end_back_inside_v   = (float) ( cover_back_inside_offset_y + cover_back_inside_height ) / (float) cover_back_inside.outHeight;
		final float new_back_inside_uv[] = new float[]{
				start_back_inside_u, end_back_inside_v,
				end_back_inside_u,   end_back_inside_v,
				start_back_inside_u, start_back_inside_v,
				end_back_inside_u,   start_back_inside_v,
				end_back_inside_u,   end_back_inside_v,
				start_back_inside_u, end_back_inside_v,
				end_back_inside_u,   start_back_inside_v,
				start_back_inside_u, start_back_inside_v
		};

		// The back cover is configured like the front one: inside data first, outside data second.
		mSecondCover.setUVS( new_back_inside_uv, new_back_uv );
		mSecondCover.setBitmaps(gl,
				new DeferredBitmap()
				{
					@Override
					public Bitmap get() {
						return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.cover_back_inside)).getBitmap();
					}
				},
				new DeferredBitmap()
				{
					@Override
					public Bitmap get() {
						return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.cover_back)).getBitmap();
					}
				});

		BitmapFactory.Options cover_back_shadow = new BitmapFactory.Options();
		cover_back_shadow.inJustDecodeBounds = true;
		BitmapFactory.Options cover_back_inside_shadow = new BitmapFactory.Options();
		cover_back_inside_shadow.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_back_shadow, cover_back_shadow );
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_back_inside_shadow, cover_back_inside_shadow );

		final int cover_back_shadow_offset_x = (int)mContext.getResources().getDimension(R.dimen.cover_back_shadow_offset_x);
		final int cover_back_shadow_offset_y = (int)mContext.getResources().getDimension(R.dimen.cover_back_shadow_offset_y);
		final float start_back_shadow_u = (float) cover_back_shadow_offset_x / (float) cover_back_shadow.outWidth;
		final float start_back_shadow_v = (float) cover_back_shadow_offset_y / (float) cover_back_shadow.outHeight;
		final float end_back_shadow_u   = (float) ( cover_back_shadow_offset_x + (int)mContext.getResources().getDimension(R.dimen.cover_back_shadow_width) ) / (float) cover_back_shadow.outWidth;
		final float end_back_shadow_v   = (float) ( cover_back_shadow_offset_y + (int)mContext.getResources().getDimension(R.dimen.cover_back_shadow_height) ) / (float) cover_back_shadow.outHeight;

		final int cover_back_inside_shadow_offset_x = (int)mContext.getResources().getDimension(R.dimen.cover_back_inside_shadow_offset_x);
		final int cover_back_inside_shadow_offset_y = (int)mContext.getResources().getDimension(R.dimen.cover_back_inside_shadow_offset_y);
		final float start_back_inside_shadow_u = (float) cover_back_inside_shadow_offset_x / (float) cover_back_inside_shadow.outWidth;
		final float start_back_inside_shadow_v = (float) cover_back_inside_shadow_offset_y / (float) cover_back_inside_shadow.outHeight;
		final float end_back_inside_shadow_u   = (float) ( cover_back_inside_shadow_offset_x + (int)mContext.getResources().getDimension(R.dimen.cover_back_inside_shadow_width)) / (float) cover_back_inside_shadow.outWidth;
		final float end_back_inside_shadow_v   = (float) ( cover_back_inside_shadow_offset_y + (int)mContext.getResources().getDimension(R.dimen.cover_back_inside_shadow_height)) / (float) cover_back_inside_shadow.outHeight;
		final float back_inside_shadow_uv[] = new float[]{
				start_back_inside_shadow_u, end_back_inside_shadow_v,
				end_back_inside_shadow_u,   end_back_inside_shadow_v,
				start_back_inside_shadow_u, start_back_inside_shadow_v,
				end_back_inside_shadow_u,   start_back_inside_shadow_v,
				end_back_inside_shadow_u,   end_back_inside_shadow_v,
				start_back_inside_shadow_u, end_back_inside_shadow_v,
				end_back_inside_shadow_u,   start_back_inside_shadow_v,
				start_back_inside_shadow_u, start_back_inside_shadow_v
		};
		// The outer shadow UVs are built inline with the same eight-pair layout as the other UV
		// arrays.
		mSecondCover.setShadowUVS( back_inside_shadow_uv, new float[]{
				start_back_shadow_u, end_back_shadow_v,
				end_back_shadow_u,   end_back_shadow_v,
				start_back_shadow_u, start_back_shadow_v,
				end_back_shadow_u,   start_back_shadow_v,
				end_back_shadow_u,   end_back_shadow_v,
				start_back_shadow_u, end_back_shadow_v,
				end_back_shadow_u,   start_back_shadow_v,
				start_back_shadow_u, start_back_shadow_v
		}
		);
		mSecondCover.setShadowsBitmap( gl ,
				new DeferredBitmap() {
					@Override
					public Bitmap get() {
						return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.cover_back_inside_shadow)).getBitmap();
					} },
				new DeferredBitmap() {
					@Override
					public Bitmap get() { return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.cover_back_shadow)).getBitmap(); }
				});

		// The spine gets a single real bitmap, and its second provider returns null.
		mAlbumSpine.setBitmaps(
				gl,
				new DeferredBitmap()
				{
					@Override
					public Bitmap get() {
						return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.gl_binding)).getBitmap();
					}
				},
				new DeferredBitmap()
				{
					@Override
					public Bitmap get() {
						return null;
					}
				});

		// Set only after every surface is configured, so later onSurfaceChanged calls on the same
		// surface leave the layout and textures untouched.
		mInitialized = true;
	}

	/**
	 * Adds a curl mesh to this renderer.
	 * @param mesh Mesh to add
	 */
	public synchronized void addCurlMesh( CurlMesh mesh )
	{
		// Removing first keeps each mesh in the list at most once and moves a re-added mesh to the
		// end. drawPhotos draws in list order, so the mesh added last is drawn last.
		removeCurlMesh( mesh );
		mCurlMeshes.add( mesh );
	}

	/**
	 * Restores the angle offsets set at construction and clears both shifts, so the spine and
	 * meshes return to their unshifted positions.
	 */
	public synchronized void closeAlbum(){
		this.mFirstCover.setAngleOffset( 180 );
		this.mSecondCover.setAngleOffset( 0 );

		this.txFromFirstCover  = 0;
		this.txFromSecondCover= 0;
	}

	/**
	 * Returns the surface's bounds rectangle for FIRST or SECOND and null for any other value.
	 */
	public RectF getCoverRect(AlbumRendererEnums.Cover cover){
		RectF mCurrentCoverRect = null;
		switch (cover) {
			case FIRST:
				mCurrentCoverRect = mFirstCover.getBoundsRect();
				break;
			case SECOND:
				mCurrentCoverRect = mSecondCover.getBoundsRect();
				break;
		}
		return mCurrentCoverRect;
	}

	public float getOffset()
	{
		// Because setActionBarRect stores top = +h/2 and bottom = -h/2, height() is negative, so
		// the offset is negative. For example, a 168 px bar on a 1080 px viewport gives -0.156,
		// and onDrawFrame shifts the scene down by that much.
		return mActionbarRect == null ? 0 : mActionbarRect.height() / mViewportHeight;
	}

	/**
	 * Returns a new copy so callers can change it without moving the renderer's page rectangles.
	 * Any value other than LEFT or RIGHT returns null.
	 */
	public RectF getPageRect( AlbumRendererEnums.CurlState page )
	{
		RectF rect = null;

		switch (page)
		{
			case LEFT:
				rect = new RectF(mLeftPageRect );
				break;
			case RIGHT:
				rect = new RectF(mRightPageRect);
		}

		return rect;
	}

	/**
	 * Returns the angle the chosen cover reports for the touch point, or 0 if the cover value
	 * matches neither case. Both cases clear the album's isSecondCoverFlipped flag.
	 */
	public float moveCover( PointF touchPos, AlbumRendererEnums.Cover cover ) {
		float angle = 0;

		switch ( cover ) {
			case FIRST:
				this.mAlbum.isSecondCoverFlipped = false;
				angle = mFirstCover.moveCover( touchPos );
				// Shift proportional to the cover angle: at 180 degrees it equals
				// mAlbumSpine.getCoverShiftWidth(), and at -90 it is minus half of that. closeAlbum
				// resets it to 0.
				this.txFromFirstCover = angle * mAlbumSpine.getCoverShiftWidth() / 180f;
				// The shadow alpha grows with the distance from -90 degrees. An angle of -90 gives
				// 0, -45 gives 0.5, and 0 or -180 gives 1.
				mFirstCover.setShadowsAlpha( Math.abs(angle + 90f) / 90f );
			break;
			case SECOND:
				this.mAlbum.isSecondCoverFlipped = false;
				angle = mSecondCover.moveCover( touchPos );
				this.txFromSecondCover = angle * mAlbumSpine.getCoverShiftWidth() / 180f;
				mSecondCover.setShadowsAlpha( Math.abs(angle + 90f) / 90f );
			break;
		}
		return angle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onDrawFrame( final GL10 gl )
	{
		// Nothing is drawn, not even the clear, until setActionBarRect has succeeded.
		// onSurfaceCreated sets the rect back to null, so it must be called again after each new
		// surface.
		if ( mActionbarRect != null ) {
			mObserver.onDrawFrame();

			gl.glClearColor(
					Color.red(   mBackgroundColor ) / 255f,
					Color.green( mBackgroundColor ) / 255f,
					Color.blue(  mBackgroundColor ) / 255f,
					Color.alpha( mBackgroundColor ) / 255f );
			gl.glClear( GL10.GL_COLOR_BUFFER_BIT );

			gl.glMatrixMode( GL10.GL_PROJECTION );
			gl.glLoadIdentity();

			// The projection is rebuilt each frame with a 20-degree field of view, using the
			// current viewport aspect ratio.
			GLU.gluPerspective( gl, 20f, (float)mViewportWidth / mViewportHeight, .1f, 100f );

			gl.glMatrixMode( GL10.GL_MODELVIEW );
			gl.glLoadIdentity();
			// The camera sits 8 units back along z, shifted vertically by the action bar offset.
			gl.glTranslatef( 0f, getOffset() , -8.0f);

			// The spine is drawn first, under everything else, and only while the first cover is
			// flipped or flipping.
			if( mAlbum.isFirstCoverFlipped || mAlbum.isFirstCoverFlipping ) this.drawSpine( gl );

			// This branch runs only when the first cover is flipped and not currently flipping.
			// Depth testing is off, so whatever is drawn later covers what was drawn earlier.
			if ( !mAlbum.isFirstCoverFlipping && ( mAlbum.isFirstCoverFlipping || mAlbum.isFirstCoverFlipped ) ) {
				// While the second cover is neither flipped nor flipping, the meshes are drawn
				// over both covers. Otherwise the second cover is drawn last, over the meshes.
				if ( ( mAlbum.isSecondCoverFlipped == false ) && ( mAlbum.isSecondCoverFlipping == false ) ){
					this.drawFirstCover( gl );
					this.drawSecondCover( gl );
					this.drawPhotos( gl );
				}else{
					this.drawFirstCover( gl );
					this.drawPhotos( gl );
					this.drawSecondCover(gl);
				}
			}else{
				// While the first cover is closed or moving, it is drawn last and covers the
				// meshes and the second cover.
				this.drawSecondCover( gl );
				this.drawPhotos( gl );
				this.drawFirstCover( gl );
			}
		}
	}

	/**
	 * Translates screen coordinates into view coordinates.
	 */
	public void translate(PointF pt){
		// Maps pixels onto mViewRect and flips y, because screen y grows downward. At 1920x1080,
		// the touch (960, 540) maps to (0, 0) and (0, 0) maps to (-1.778, 1).
		pt.x =  mViewRect.left   + pt.x * (Math.abs(mViewRect.width () / mViewportWidth));
		pt.y =  mViewRect.bottom + (mViewportHeight - pt.y)  * Math.abs(mViewRect.height() / mViewportHeight);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onSurfaceChanged( final GL10 gl, final int width, final int height )
	{
		gl.glViewport( 0, 0, width, height );

		mViewportWidth  = width;
		mViewportHeight = height;

		// Setup viewport
		final float ratio = (float)width / height;

		// The view rectangle is 2 units high with its width equal to twice the aspect ratio. Its
		// height() is -2, since top is above bottom.
		mViewRect.top    =  1.0F;
		mViewRect.bottom = -1.0F;
		mViewRect.left   = -ratio;
		mViewRect.right  =  ratio;

		// updatePageRects needs both the view rectangle and the viewport size set above, so it
		// must run after them.
		updatePageRects(gl);

		// Sets the projection matrix to a 20-degree perspective with the new aspect ratio, then
		// leaves the model-view matrix as identity.
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();

		// Setup perspective projection, with aspect ratio matches viewport
		GLU.gluPerspective( gl, 20f, ratio, .1f, 100f );

		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void onSurfaceCreated( final GL10 gl, EGLConfig config )
	{
		// Clearing the flag and the rectangles forces the next onSurfaceChanged to rebuild the
		// layout and reload textures for the new GL context.
		mInitialized = false;

		mActionbarRect = null;
		mLeftPageRect.setEmpty();
		mRightPageRect.setEmpty();
		mViewRect.setEmpty();

		// Each surface is reset with the new GL context before any bitmaps are set again.
		mFirstCover.reset( gl );
		mSecondCover.reset( gl );
		mAlbumSpine.reset( gl );

		gl.glEnable( GL10.GL_LINE_SMOOTH );
		// With depth testing off, the draw order in onDrawFrame alone decides which surface
		// appears on top.
		gl.glDisable( GL10.GL_DEPTH_TEST );
		gl.glShadeModel( GL10.GL_SMOOTH );

		gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST );
		gl.glHint( GL10.GL_LINE_SMOOTH_HINT,            GL10.GL_NICEST );
		gl.glHint( GL10.GL_POLYGON_SMOOTH_HINT,         GL10.GL_NICEST );

		// The observer is told after GL state is set up; the EventQueue delivers this on its
		// Handler thread, not the GL thread.
		mObserver.onSurfaceCreated();
	}

	/**
	 * Removes curl mesh from this renderer.
	 * @param mesh Mesh to remove
	 */
	public synchronized void removeCurlMesh(CurlMesh mesh){
		while (mCurlMeshes.remove(mesh));
	}

	/**
	 * Set background color.
	 * @param color ARGB color
	 */
	public void setBackgroundColor( int color )
	{
		mBackgroundColor = color;
	}

	/**
	 * Updates the action bar rectangle.
	 */
	public boolean setActionBarRect( Rect rect )
	{
		// Returns false only when both viewport sizes are still 0, that is, before
		// onSurfaceChanged has run.
		if ( mViewportHeight == 0 && mViewportWidth == 0 )
			return false;
		else
		{
			mActionbarRect = new RectF(rect);
			// Only the size of the given rect is kept. The stored rectangle is centered on the
			// origin with top = +h/2 and bottom = -h/2, which is what getOffset relies on.
			mActionbarRect.set( -rect.width() / 2.0f ,   rect.height() / 2.0f ,  rect.width() / 2.0f , -rect.height() / 2.0f );
		}
		return true;
	}

	/**
	 * Page curl observer. Gets notified about asynchronous page curl events on bitmap provider
	 * thread.
	 */
	public static interface Observer
	{
		/**
		 * Page size changed, resize bitmap accordingly.
		 * @param width Width of the page in pixels.
		 * @param height Height of the page in pixels.
		 */
		public void onPageSizeChanged( int width, int height );

		/**
		 * The GL surface has been created.
		 */
		public void onSurfaceCreated();
		
		/**
		 * A frame is being drawn.
		 */
		public void onDrawFrame();		
	}

	/**
	 * Implementation of Observer interface which redirects messages to UI thread by using handler.
	 * Calling thread defines by Handler's creation, see Handler constructor.
	 */
	private static class EventQueue extends Handler implements Observer
	{

		/**
		 * Message codes sent by the GL-side callbacks and dispatched in handleMessage. The Handler
		 * is built with the no-argument constructor, so messages run on the Looper of the thread
		 * that creates the renderer.
		 */
		protected static final int FRAME = 0;
		protected static final int SIZE = 1;
		protected static final int CREATE = 2;
		/** Reference to actual page curl observer. */
		final Observer mObserver;

		/**
		 * Default constructor.
		 * @param observer Target observer.
		 */
		public EventQueue( Observer observer )
		{
			// Every message is passed on to this observer on the Handler's thread.
			mObserver = observer;
		}

		/**
		 * Message handler method.
		 * @param msg Message to process
		 */
		@Override
		public void handleMessage( Message msg )
		{
			// Any other message code is ignored by this switch.
			switch (msg.what)
			{
				case FRAME: mObserver.onDrawFrame(); break;
				case SIZE:  mObserver.onPageSizeChanged( msg.arg1, msg.arg2 ); break;
				case CREATE:mObserver.onSurfaceCreated(); break;
			}

			// Called after the observer callback, so it cannot skip it.
			super.handleMessage( msg );
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onDrawFrame()
		{
			// Posting instead of calling directly means the observer never runs on the GL thread
			// and the frame does not wait for it.
			sendMessage( obtainMessage(FRAME) );
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageSizeChanged( int width, int height )
		{
			// The page width and height travel in the message's arg1 and arg2 fields.
			sendMessage( obtainMessage(EventQueue.SIZE, width, height) );
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onSurfaceCreated()
		{
			sendMessage( obtainMessage(EventQueue.CREATE) );
		}
	}
}
