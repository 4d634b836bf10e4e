package com.quavadex.hardcover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * CurlPage defines a page that is used as content to be curled. A page provides separate textures for front and back
 * side of the page.
 * 
 */
public class CurlPage
{
	public static final int SIDE_FRONT = 1;

	public static final int SIDE_BACK = 2;

	private RectF mFrontSize, mBackSize;
	private DeferredBitmap mTextureFront, mTextureBack;
	private boolean mTexturesChanged;
	private int mIndex;

	public CurlPage()
	{
		reset();
	}

	public static
	RectF[] getCoverPageRects(int albumWidth, int albumHeight)
	{
		// Fixed layout of 13 rectangles sized from the album, e.g. 1000 wide: left width 147.5 and
		// margin 65.5, so row 0 ends at 4 * 213 + 147.5 = 999.5.
		RectF[] pages = new RectF[13];
		// the average page lengths as percentages of the corresponding album length
		// a margin is a space between the pages
		float ar_marginH = 6.55f;
		float ar_marginV = 6.66f;
		float ar_left = 14.75f;
		float ar_top = 25f;
		float ar_bottom = 46.66f;
		float ar_spine = 36.06f;
		float ar_spine_height = 15f;

		// Only the sizes of these four rects matter; each copy below starts at the origin and is
		// then moved by offset.
		RectF margin = new RectF(0, 0, albumWidth * ar_marginH / 100, albumHeight * ar_marginV / 100);
		RectF left = new RectF(0, 0, albumWidth * ar_left / 100, albumHeight * ar_top / 100);
		RectF right = new RectF(0, 0, albumWidth * ar_left / 100, albumHeight * ar_bottom / 100);
		RectF spine = new RectF(0, 0, albumWidth * ar_spine / 100, albumHeight * ar_spine_height / 100);


		// pages
		for (int i = 0; i < 13; i++)
		{
			float xx_offset = 0;
			float yy_offset = 0;

			// Row 0 has five columns. The rows below are placed by stacking left, right and spine
			// heights plus margins.
			if (0 <= i && i <= 4)
			{
				xx_offset = i * (left.width() + margin.width());
				yy_offset = 0;
			}
			else if (5 <= i && i <= 6)
			{
				xx_offset = i == 5 ? 0 : (right.width() + spine.width() + margin.width() * 2);
				yy_offset = left.height() + margin.height();
			}
			else if (7 <= i && i <= 9)
			{
				xx_offset =
				i == 9 ? (right.width() * 2 + spine.width() + margin.width() * 3) : (i == 7 ? 0 : (right.width() + margin
					.width()));
				yy_offset = right.height() + margin.height();
			}
			else
			{
				xx_offset = (right.width() + margin.width()) * (i - 9);
				yy_offset = i == 12 ? (right.height() + left.height() + margin.height() * 2) : (spine.height() + right.height() + margin
					.height() * 2);
			}

			// Every index 0..12 has a case, so pages[i] is never null when offset is called.
			switch (i)
			{
				case 0:
				case 1:
				case 3:
				case 9:
				case 10:
				case 11:
					pages[i] = new RectF(left);
					break;
				case 2:
				case 4:
				case 6:
				case 7:
					pages[i] = new RectF(right);
					break;
				case 5:
				case 8:
				case 12:
					pages[i] = new RectF(spine);
					break;
			}


			pages[i].offset(xx_offset, yy_offset);
		}

		return pages;

	}

	private void updateRect(RectF used, Bitmap texture, RectF r)
	{
		// If we have padding in the texture, use only the part that has
		// content.
		r.set(0, 0, used.width() / texture.getWidth(), used.height() / texture.getHeight());
	}

	/**
	 * Returns the texture bitmap for front or back side of the page and fills the given rectangle with its
	 * texture mapping.
	 * 
	 * @param texureRect the texure rect
	 * @param side the side
	 * @return the texture
	 */
	public Bitmap getTexture(RectF texureRect, int side)
	{
		// Any side value other than SIDE_BACK reads the front side.
		RectF used = mFrontSize;
		DeferredBitmap textureSource = mTextureFront;
		if (side == SIDE_BACK)
		{
			used = mBackSize;
			textureSource = mTextureBack;
		}

		// Must be non-null for updateRect. After reset both placeholders return null, so
		// setTexture must run for that side first.
		Bitmap texture = textureSource.get();

		updateRect(used, texture, texureRect);

		return texture;
	}

	/**
	 * Tells whether textures have been changed by setTexture.
	 * 
	 * @return True if textures has been changed.
	 */
	public boolean getTexturesChanged()
	{
		return mTexturesChanged;
	}

	/**
	 * Resets the curl page to its initial empty state.
	 */
	public void reset()
	{
		// Placeholders keep the fields non-null while get() returns null. The size rects are left
		// unchanged.
		mTextureFront = new DeferredBitmap() {
			@Override
			public Bitmap get()
			{
				return null;
			}
		};
		mTextureBack = new DeferredBitmap() {
			@Override
			public Bitmap get()
			{
				return null;
			}
		};
		mTexturesChanged = false;
	}


	/**
	 * Recycles the curled page.
	 */
	public void recycle()
	{
		reset();
		mTexturesChanged = false;
	}

	/**
	 * Sets the texture for the given side of the page from a bitmap of any size. GL ES 1.x needs
	 * power-of-two textures, so the bitmap is copied to the top left of one when it is not.
	 */
	public void setTexture(Bitmap bitmap, int side)
	{
		Bitmap texture = bitmap;
		int width = Utils.nextPowerOf2(bitmap.getWidth());
		int height = Utils.nextPowerOf2(bitmap.getHeight());
		if (width != bitmap.getWidth() || height != bitmap.getHeight())
		{
			texture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(texture).drawBitmap(bitmap, 0, 0, null);
		}
		setTexture(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Utils.DeferredBitmapImp(texture), side);
	}

	/** Index of the page whose textures were last set. */
	public void setIndex(int index)
	{
		mIndex = index;
	}

	/**
	 * Sets the texture for the given side of the page.
	 * 
	 * @param texture the texture
	 */
	public void setTexture(RectF used, DeferredBitmap texture, int side)
	{

		// A side other than SIDE_FRONT or SIDE_BACK stores nothing but still sets the changed
		// flag.
		switch (side)
		{
			case SIDE_BACK:
				mTextureBack = texture;
				mBackSize = used;
				break;
			case SIDE_FRONT:
				mTextureFront = texture;
				mFrontSize = used;
				break;
		}
		mTexturesChanged = true;
	}

}
