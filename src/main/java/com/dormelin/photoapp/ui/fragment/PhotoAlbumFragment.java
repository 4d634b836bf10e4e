/*
 * Shows the selected photos as a page-curl album inside a wizard step. onCreate reads the album's
 * pixel size from its XML data and prepares the page color, font and gradient paints.
 * onViewCreated connects an AlbumView to MyPageProvider and starts a background task that loads
 * every selected photo into the image cache while a progress dialog is shown. Each time the view
 * asks for a page, a GetPageTask draws that page's front and back bitmaps off the main thread and
 * sets them on the page when it finishes. mPageTasks keeps the latest task per page so that
 * onDestroyView can cancel them all.
 */
package com.dormelin.photoapp.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormelin.photoapp.MainApplication;
import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.Album;
import com.dormelin.photoapp.util.BitmapUtils;
import com.dormelin.photoapp.util.ImageUtils;
import com.dormelin.photoapp.util.volley.VolleyRequestManager;
import com.dormelin.photoapp.wizard.WizardFragment;

import com.quavadex.hardcover.AlbumView;
import com.quavadex.hardcover.CurlPage;

import java.io.File;
import java.util.Hashtable;

public class PhotoAlbumFragment extends WizardFragment {
	public static final String TAG = PhotoAlbumFragment.class.getSimpleName();

	private static final String PAGE_INDEX_KEY = "album_fragment_album_page_index";

	public static final String ARG_PHOTO_ID_ARRAY = "album_fragment_photo_identifier_array";

	/**
	 * Created at most once per instance because onViewCreated checks for null, and
	 * setRetainInstance keeps the instance across view recreation, so a recreated view does not
	 * start a second preload.
	 */
	private EnsureSelectedImagesInCacheTask mEnsureSelectedImagesInCacheTask;

	private AlbumView mCurlView;

	private MyPageProvider mMyPageProvider;
	
	/**
	 * Holds the latest GetPageTask for each CurlPage; updatePage replaces the entry, and
	 * onDestroyView cancels every task and clears the table.
	 */
	private Hashtable<CurlPage, MyPageProvider.GetPageTask> mPageTasks = new Hashtable<CurlPage, MyPageProvider.GetPageTask>(5);

	/**
	 * Both come from the same dimension resource and bound photo decoding; the preload task and
	 * getImage pass these same bounds to the cache, so pages can find the bitmaps the preload
	 * stored.
	 */
	private int maxWidth, maxHeight;

	private Typeface mTypeface;

	private static final float CORNER_RADIOUS_PX = 8f;

	/**
	 * Album height in pixels, used as the full album extent when a real margin is turned into page
	 * pixels.
	 */
	private double albumDim;

	/**
	 * 70% of the album height; the space left around it sets the photo and title margins.
	 */
	private double realContainerMaxWidth;

	/**
	 * 70% of the album width, compared with a photo's largest dimension in getImage.
	 */
	private double realContainerMaxHeight;


	private int pageColor,albumBackGroundColor;

	public static PhotoAlbumFragment createNewInstance(String pageKey) {
		PhotoAlbumFragment fragment = new PhotoAlbumFragment();
		fragment.setArguments(WizardFragment.getWizardFragmentArgs(pageKey));
		return fragment;
	}
	
	
	private int index;
	
	Bitmap blackGradientBitmap;
	Bitmap whiteGradientBitmap;

	Paint blackGradientPaint;
	Paint whiteGradientPaint;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Album mAlbum = null;
		// If loading or parsing fails, the exception is printed and the three sizes stay 0.0. Page
		// rendering then computes width/0.0 as Infinity, multiplies it by a real margin of 0 to
		// get NaN, and the int cast gives 0, so pages are drawn with no margin.
		try {
			if(mAlbum == null){
				mAlbum = Album.getAlbumDataFromXMLFile(getActivity().getApplicationContext());
			}
			//in pixel
			this.albumDim = Double.parseDouble(mAlbum.getHeightPX());
			//in pixels -> 70% of the album size
			this.realContainerMaxWidth = Double.parseDouble(mAlbum.getHeightPX())*0.7;
			this.realContainerMaxHeight = Double.parseDouble(mAlbum.getWidthPX())*0.7;
		} catch (Exception e) {e.printStackTrace();}
		this.maxWidth = getResources().getDimensionPixelSize(R.dimen.photo_album_thumbnail_max_size);
		this.maxHeight = getResources().getDimensionPixelSize(R.dimen.photo_album_thumbnail_max_size);
		// Resolved once here as a color int; onSelectedPageColorResourceIdReseted replaces it
		// later and asks for the pages again.
		this.pageColor = getResources().getColor(mSelectedPhotoModel.getSelectedPageColorResourceId());
		this.albumBackGroundColor = getResources().getColor(R.color.pelo_de_rato);
		// Used for the cover title and for the text bitmap on the last page's back.
		this.mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/verdana.ttf");
		this.index = 0;
		// Loaded once and shared by every page task; drawBackground picks the white or black pair
		// to match the page color.
		this.whiteGradientBitmap = initBackgroundBitmap(MainApplication.getAppContext(), R.drawable.ori_white_left_page_gradient);
		this.blackGradientBitmap = initBackgroundBitmap(MainApplication.getAppContext(), R.drawable.ori_black_left_page_gradient);
		this.whiteGradientPaint = initBackgroundPaint(whiteGradientBitmap);
		this.blackGradientPaint = initBackgroundPaint(blackGradientBitmap);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photo_album, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCurlView = (AlbumView) view.findViewById(R.id.curl);
		mMyPageProvider = new MyPageProvider();
		
		mCurlView.setPageProvider(mMyPageProvider);
		mCurlView.setSizeChangedObserver(new MySizeChangedObserver());
		// In the shown code index is only ever set to 0, so every new view opens on the cover.
		mCurlView.setCurrentIndex(index);
		mCurlView.setBackgroundColor(albumBackGroundColor);
		mProgressDialog = new ProgressDialog(getActivity());
		// The dialog has to exist before the preload task runs, because that task's onPreExecute
		// shows it.
		initProgressDialog(mProgressDialog);
		//preload all selected photos into the image cache once
		if(mEnsureSelectedImagesInCacheTask == null){
			mEnsureSelectedImagesInCacheTask = new EnsureSelectedImagesInCacheTask(getActivity().getApplicationContext(), maxWidth, maxHeight);
			mEnsureSelectedImagesInCacheTask.execute();
		}
	}

	@Override
	public void onDestroyView() {
		// Once this is null, page tasks that still finish do not request a render.
		mCurlView = null;
		// A cancelled AsyncTask does not run onPostExecute, so no texture is set. Dropping page
		// here also makes the null check in onPostExecute skip the page.
		for(MyPageProvider.GetPageTask mGetPageTask : mPageTasks.values()) {
			mGetPageTask.cancel(true);
			mGetPageTask.page.recycle();
			mGetPageTask.page = null;
		}
		mPageTasks.clear();
		if(mEnsureSelectedImagesInCacheTask != null)
			mEnsureSelectedImagesInCacheTask.cancel(true);
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		mMyPageProvider = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads the page gradient bitmap from the given drawable resource.
	 * @param mContext
	 * @param gradientResource
	 * @return
	 */
	private Bitmap initBackgroundBitmap(Context mContext, int gradientResource) {
		// The cast requires the resource to be a bitmap drawable; any other drawable type throws
		// ClassCastException.
		return ((BitmapDrawable)mContext.getResources().getDrawable(gradientResource)).getBitmap();
	}
	
	private Paint initBackgroundPaint(Bitmap localBitmap) {
		Paint localPaint = new Paint();
		localPaint.setDither(true);
		// 191 of 255 is about 75% opacity, so the page color shows through the gradient. CLAMP
		// repeats the edge pixels past the bitmap's bounds.
		localPaint.setAlpha(191);
		localPaint.setFilterBitmap(true);
		localPaint.setShader(new BitmapShader(localBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		return localPaint;
	}
	
	/**
	 * The pager builds this page while the album-name page is still showing: ask for the pages
	 * again when it comes into view, so they show the current name and photos.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mCurlView != null) {
			mCurlView.setCurrentIndex(mCurlView.getCurrentIndex());
		}
	}

	@Override
	public void onPhotoAdded(String pathUri) {
	}

	@Override
	public void onPhotoRemoved(String pathUri) {
	}

	@Override
	public void onPhotoRearranged(int oldIndex, int newIndex) {
	}

	private class MyPageProvider implements AlbumView.PageProvider {
		int extraPages = 1;
		public int getPageCount() {
			// One page is added for the cover. For example, if the model reports 3 required pages,
			// the count is 4, with index 0 as the cover and index 3 as the last page.
			return PhotoAlbumFragment.this.mSelectedPhotoModel.getSelectedPhotosRequiredPages() + extraPages;// add cover
		}
		
		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			// The older task for the same page is cancelled so its result cannot overwrite the
			// newer request; the put below replaces its entry.
			GetPageTask asyncThumbTask = mPageTasks.get(page);
			if (asyncThumbTask != null) {
				asyncThumbTask.cancel(true);
			}
			GetPageTask mGetPageTask = new GetPageTask(page, index, getActivity().getApplicationContext(), width, height);
			mGetPageTask.execute();
			mPageTasks.put(page, mGetPageTask);
		}

		private Bitmap getCover(Context mContext, int coverResourceId, int width, int height, int side) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(albumBackGroundColor);
			Drawable coverResourceBitmap = mContext.getResources().getDrawable(coverResourceId);
			Canvas canvas = new Canvas(bitmap);
			// The back side is drawn flipped horizontally. After scale(-1,1) and translate(-width,0), x
			// maps to width - x, so with width 400 a point at x=10 lands at 390.
			if(side == CurlPage.SIDE_BACK){
				canvas.scale(-1, 1);
				canvas.translate(-width, 0);
			}
			coverResourceBitmap.setBounds(new Rect(0, 0, width, height));
			coverResourceBitmap.draw(canvas);
			return bitmap;
		}
		
		/**
		 * Draws the page gradient, white or black depending on the page color.
		 * @param mContext
		 * @param mCanvas
		 * @param rect
		 * @param side - front or back side of the page
		 * @param pageColor
		 */
		public void drawBackground(Context mContext, Canvas mCanvas, Rect rect, int side, int pageColor)
		{
			Bitmap localBitmap;
			Paint localPaint;
			// Compares resolved color ints, so only exact white gets the white gradient; every
			// other page color uses the black one.
			if(pageColor == mContext.getResources().getColor(R.color.white)){
				localBitmap = whiteGradientBitmap;
				localPaint = whiteGradientPaint;
			}else{
				localBitmap = blackGradientBitmap;
				localPaint = blackGradientPaint;
			}
			// save and restore keep the horizontal stretch local, so a mirror transform the caller
			// set on the canvas still applies afterwards.
			mCanvas.save(Canvas.MATRIX_SAVE_FLAG);//save the unchanged canvas
			if (rect.width() > localBitmap.getWidth())
			{
				// The stretch is horizontal only. With a 200 px bitmap and an 800 px rect, the x
				// scale is 4. Narrower rects draw the bitmap unscaled and let CLAMP fill the rest.
				mCanvas.scale((float)rect.width() / localBitmap.getWidth(), 1.0F);
			}
			// drawPaint fills the whole canvas clip with the shader, not just the rect.
			mCanvas.drawPaint(localPaint);
			mCanvas.restore();//restore to the unchanged canvas
		}
		
		public int getPageTextColor(Context mContext, int pageColor) {
			Resources mResources = mContext.getResources();
			// White pages get black text, and any other page color gets white text.
			return (pageColor == mResources.getColor(R.color.white) ? mResources.getColor(R.color.black) : mResources.getColor(R.color.white));
		}

		public class GetPageTask extends AsyncTask<Void, Void, PageTextures> {
			public CurlPage page;
			private Context mContext;
			private int width, height, index, origIndex;

			public GetPageTask(CurlPage page, int index, Context mContext, int width, int height) {
				this.page = page;
				this.index = index;
				this.origIndex = index;
				this.mContext = mContext;
				this.width = width;
				this.height = height;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected PageTextures doInBackground(Void... params) {
				PageTextures mPageTextures = new PageTextures();
				// The cover branch is tested first, so it wins even if the page count is 1 and
				// index 0 is also the last page.
				if (this.index == 0) {
					//cover: the album title framed inside the album margins
					double realMargin = (PhotoAlbumFragment.this.albumDim - PhotoAlbumFragment.this.realContainerMaxWidth)/2;
					
					// Example: albumDim 1000 and container 700 give a real margin of 150. On a 500
					// px wide page that is 500/1000*150 = 75 px, which the next step halves to 37.
					int margin = (int) ((width/PhotoAlbumFragment.this.albumDim)*realMargin);
					
					//the title is always centered on the cover, so half the margin is used
					margin = margin/2;
					Rect r = new Rect(margin, margin, width-margin, height-margin);
					Bitmap front = BitmapUtils.textAsBitmap(
							r.width(), 
							r.height(), 
							mSelectedPhotoModel.getSelectedAlbumName(), 
							mTypeface,
							mContext.getResources().getDimensionPixelSize(R.dimen.photo_album_title_text_size),
							mContext.getResources().getColor(R.color.transparent), 
							getPageTextColor(mContext, pageColor));
					Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					b.eraseColor(pageColor);
					Canvas c = new Canvas(b); 
					drawBackground(mContext, c, new Rect(0, 0, width, height), CurlPage.SIDE_FRONT, pageColor);
					Drawable d = new BitmapDrawable(mContext.getResources(), front);
					//range to place the image, coordinates are relative to the owner bitmap frame
					d.setBounds(r);
					d.draw(c);
					mPageTextures.bitmapFront = b;
					// The back of the cover shows photo 0, drawn mirrored by getImage.
					mPageTextures.bitmapBack = getImage(mContext, 
							PhotoAlbumFragment.this.mSelectedPhotoModel.getSelectedPhotoPathCopy(0), 
							CurlPage.SIDE_BACK,
							PhotoAlbumFragment.this.maxWidth,
							PhotoAlbumFragment.this.maxHeight,
							width, 
							height);
				} else if (this.index == MyPageProvider.this.getPageCount() - 1) {//last page
					mPageTextures.bitmapFront = getImage(mContext, 
							PhotoAlbumFragment.this.mSelectedPhotoModel.getSelectedPhotoPathCopy(PhotoAlbumFragment.this.mSelectedPhotoModel.getSelectedPhotosSize() - 1),
							CurlPage.SIDE_FRONT, 
							PhotoAlbumFragment.this.maxWidth, 
							PhotoAlbumFragment.this.maxHeight, 
							width, 
							height);
					Bitmap back = BitmapUtils.textAsBitmap(
							width, 
							height, 
							mContext.getResources().getString(R.string.empty), 
							mTypeface,
							mContext.getResources().getDimensionPixelSize(R.dimen.photo_album_title_text_size), 
							pageColor,
							getPageTextColor(mContext, pageColor)
							);
					Canvas c = new Canvas(back); 
					c.scale(-1, 1);
					c.translate(-width, 0);
					drawBackground(mContext, c, new Rect(0, 0, width, height), CurlPage.SIDE_BACK, pageColor);
					mPageTextures.bitmapBack = back;
				} else {
					//the back of the cover shows photo 0, so page n shows photos 2n-1 (front) and 2n (back)
					int compensatedIndex = index * 2 - 1;
					int otherSideCompensatedIndex = compensatedIndex + 1;
					mPageTextures.bitmapFront = getImage(
							mContext, 
							PhotoAlbumFragment.this.mSelectedPhotoModel.getSelectedPhotoPathCopy(compensatedIndex),
							CurlPage.SIDE_FRONT,
							PhotoAlbumFragment.this.maxWidth,
							PhotoAlbumFragment.this.maxHeight,
							width, 
							height);
					mPageTextures.bitmapBack = getImage(
							mContext, 
							PhotoAlbumFragment.this.mSelectedPhotoModel.getSelectedPhotoPathCopy(otherSideCompensatedIndex), 
							CurlPage.SIDE_BACK,
							PhotoAlbumFragment.this.maxWidth,
							PhotoAlbumFragment.this.maxHeight,
							width, 
							height);
				}
				return mPageTextures;
			}

			@Override
			protected void onPostExecute(PageTextures cachedPageTextures) {
				// Nothing is applied if the task was cancelled, produced nothing, or lost its page
				// in onDestroyView.
				if(!isCancelled() && cachedPageTextures != null && page != null){
					if (cachedPageTextures.bitmapFront != null) {
						this.page.setTexture(cachedPageTextures.bitmapFront, CurlPage.SIDE_FRONT);
					}
					if (cachedPageTextures.bitmapBack != null) {
						this.page.setTexture(cachedPageTextures.bitmapBack, CurlPage.SIDE_BACK);
					}
					// origIndex is kept separately from index and is what gets recorded on the
					// page.
					this.page.setIndex(origIndex);
					// mCurlView is null after onDestroyView, and a render is only requested while
					// the view exists.
					if(mCurlView != null)
						mCurlView.requestRender();
				}
			}
			
			/**
			 * Draws the photo centered inside the album margins on a page background;
			 * the back side is drawn mirrored.
			 */
			private Bitmap getImage(Context mContext, String imageUrl, int side, int maxImageWidth, int maxImageHeight, int recWidth, int recHeight) {
				Bitmap b;
				try {
					// Uses the same cache pattern as the preload task: it looks up by the file URI
					// string and the decode bounds, and on a miss it decodes with orientation
					// applied and stores the result.
					Bitmap mBitmap = VolleyRequestManager.getImageLoader().getCachedBitmap(Uri.fromFile(new File(imageUrl)).toString(), maxImageWidth, maxImageHeight);
					if (mBitmap == null) {
						mBitmap = ImageUtils.getOrientedBitmap(mContext, Uri.fromFile(new File(imageUrl)), Bitmap.Config.ARGB_8888, maxImageWidth, maxImageHeight);
						VolleyRequestManager.getImageLoader().setCachedBitmap(mBitmap, Uri.fromFile(new File(imageUrl)).toString(), maxImageWidth, maxImageHeight);
					}
					b = Bitmap.createBitmap(recWidth, recHeight, Bitmap.Config.ARGB_8888);
					b.eraseColor(pageColor);
					Canvas c = new Canvas(b); 
					if(side == CurlPage.SIDE_BACK){
						c.scale(-1, 1);
						c.translate(-recWidth, 0);
					}
					drawBackground(mContext, c, new Rect(0, 0, recWidth, recHeight), side, pageColor);	
					Drawable d = null;
					// A null or zero-sized decode falls back to the no_image drawable, which also
					// keeps the fit division below off a zero intrinsic width.
					if(mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0){
						d = mContext.getResources().getDrawable(R.drawable.no_image);
					}
					else{
						d = new BitmapDrawable(mContext.getResources(), BitmapUtils.getRoundedCornerBitmap(mBitmap, mContext.getResources().getDimensionPixelSize(R.dimen.photo_album_photo_corner_radius)));
					}
					//			getting margin only for the images
					double realMargin = (albumDim - realContainerMaxWidth)/2;
					//			in pixels
					int margin = (int) ((recWidth/(albumDim))*realMargin);
					// If the photo's largest dimension is below both container bounds, the margin
					// grows. Example: albumDim 1000 and container 700 give 150; a 500 px page
					// gives a 75 px margin; with realMaxDim 400 the new real margin is 300, so the
					// margin becomes 75*2 = 150.
					int realMaxDim = ImageUtils.getBitmapMaxDimension(mContext, Uri.fromFile(new File(imageUrl))) ;
					if(realMaxDim < realContainerMaxWidth && 
							realMaxDim < realContainerMaxHeight){//adjust margin by the scale oldMax/newMax
						double newRealMargin = (albumDim - realMaxDim)/2;
						margin = (int) (margin * (newRealMargin/realMargin));
					}
					//			range to place the image
					Rect r = new Rect(margin, margin, recWidth-margin, recHeight-margin);
					//fit the image inside the range keeping its aspect ratio
					int border = 0;
					int imageWidth = r.width() + 0;
					// The image first fills the rect width. Example: with a 400x300 rect, an
					// 800x400 drawable becomes 400x200. A 400x800 drawable would be 800 tall, so
					// the height is capped at 300 and the width becomes 150.
					int imageHeight = d.getIntrinsicHeight() * imageWidth / d.getIntrinsicWidth();
					if (imageHeight > r.height() + 0) {
						imageHeight = r.height() + 0;
						imageWidth = d.getIntrinsicWidth() * imageHeight / d.getIntrinsicHeight();
					}
					// This centers the fitted image. For 400x200 in 400x300, top moves down by 50.
					// For 150x300, left moves right by 125.
					r.left += (r.width() - imageWidth)/2 - border;
					r.right = r.left + imageWidth + border + border;
					r.top += (r.height() - imageHeight)/2 - border;
					r.bottom = r.top + imageHeight + border + border;
					// With border at 0 this block does not run. A positive border draws a grey
					// frame of that width and moves the image rect inside it.
					if (border > 0) {
						Paint p = new Paint();
						p.setColor(0xFFC0C0C0);
						c.drawRect(r, p);
						//the inner rect
						r.left += border;
						r.right -= border;
						r.top += border;
						r.bottom -= border;
					}
					//range to place the image, coordinates are relative to the owner bitmap frame
					d.setBounds(r);
					d.draw(c);
				} catch (Exception e) {
					e.printStackTrace();
					b = Bitmap.createBitmap(recWidth, recHeight, Bitmap.Config.ARGB_8888);
					b.eraseColor(pageColor);
					Canvas c = new Canvas(b); 
					if(side == CurlPage.SIDE_BACK){
						c.scale(-1, 1);
						c.translate(-recWidth, 0);
					}
					drawBackground(mContext, c, new Rect(0, 0, recWidth, recHeight), side, pageColor);	
				}
				return b;
			}
		}

		private class PageTextures {
			public Bitmap bitmapFront = null, bitmapBack = null;
		}
	}

	private class MySizeChangedObserver implements AlbumView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			// In landscape the album shows two pages with 1.5% margins; in portrait it shows one
			// page with 10% margins.
			if (w > h) {
				mCurlView.setViewMode(AlbumView.SHOW_TWO_PAGES);
				mCurlView.setMargins(.015f, .015f, .015f, .015f);
			} else {
				mCurlView.setViewMode(AlbumView.SHOW_ONE_PAGE);
				mCurlView.setMargins(.1f, .1f, .1f, .1f);

			}
		}
	}

	/////////////////////////////**IMAGE LOADER**/////////////////////////////
	protected void setProgressBarLayoutVisibility(boolean show) {
		// Showing checks for null. Cancelling instead relies on the catch, which also catches the
		// NullPointerException from a null dialog.
		if(show){
			if(mProgressDialog != null){
				mProgressDialog.show();
			}
		}else{
			try {
				mProgressDialog.cancel();	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads each selected photo once into the shared image cache, with the same bounds the page
	 * tasks use, so page rendering mostly hits the cache.
	 */
	private class EnsureSelectedImagesInCacheTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private int width, height;
		public EnsureSelectedImagesInCacheTask(Context mContext, int width, int height) {
			this.mContext = mContext;
			this.width = width;
			this.height = height;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarLayoutVisibility(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			for(String imageUrl : mSelectedPhotoModel.getSelectedPhotos()){
				// Cancellation is checked between photos, so a cancel stops the loop before the
				// next photo's lookup.
				if(this.isCancelled()){break;}
				Bitmap mBitmap = VolleyRequestManager.getImageLoader().getCachedBitmap(Uri.fromFile(new File(imageUrl)).toString(), this.width, this.height);
				if (mBitmap == null) {
					mBitmap = ImageUtils.getOrientedBitmap(mContext, Uri.fromFile(new File(imageUrl)), Bitmap.Config.ARGB_8888, this.width, this.height);
					VolleyRequestManager.getImageLoader().setCachedBitmap(mBitmap, Uri.fromFile(new File(imageUrl)).toString(), this.width, this.height);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			setProgressBarLayoutVisibility(false);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			// A cancelled task does not run onPostExecute, so the dialog is hidden here too.
			setProgressBarLayoutVisibility(false);
			super.onCancelled();
		}
	}
	
	protected ProgressDialog mProgressDialog;

	protected void initProgressDialog(ProgressDialog progressDialog) {
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(false);
		// The dialog cannot be cancelled by the user; only the preload task's callbacks close it.
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(null);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public void onSelectedPageColorResourceIdReseted(int selectedPageColorResourceId) {
		// Re-setting the current index makes the view ask for its pages again, so they are redrawn
		// with the new page color.
		this.pageColor = getActivity().getApplicationContext().getResources().getColor(selectedPageColorResourceId);
		mCurlView.setCurrentIndex(mCurlView.getCurrentIndex());
	}
}
