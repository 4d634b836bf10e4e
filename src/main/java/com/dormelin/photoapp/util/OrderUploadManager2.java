package com.dormelin.photoapp.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.dormelin.photoapp.Config;
import com.dormelin.photoapp.data.model.UploadMobileProjectFileOutput;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.data.soapWS.getProjectFileResult;
import com.dormelin.photoapp.data.soapWS.publishProjectFileResult;
import com.dormelin.photoapp.util.volley.MultiPartHttpStack;
import com.dormelin.photoapp.util.volley.SimpleXMLMultiPartRequest;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.ProjectDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class OrderUploadManager2 {
	private final static String UPLOAD_URL = Config.getServerUrl() + "/CScode/uploadMobileProjectFile.aspx";
	private static final String TAG = OrderUploadManager2.class.getSimpleName();
	private static final float MULTIPART_BACKOFF_MULT = 2;
	private static final int MULTIPART_MAX_RETRIES = 3;

	private Activity mCurrentActivity;

	private List<String> mUploadedPhotos;
	private Map<Integer, UploadMobileProjectFileOutput> mUploadMobileProjectFileOutputMap;

	/**
	 * Stores photo that were issued an error on next upload/publish try this
	 * var should be cleared
	 */
	private List<MethodInvoked> mFailInvokedMethods;

	private RequestQueue mVolleyMultipartQueue;
	private OrderUploadCallback mCallback;

	private CustomerDataModel mCustomerDataModel;
	private SelectedPhotoModel mSelectedPhotoModel;
	private ProjectDataModel mProjectDataModel;

	private int numberOfPhotosToProcess;

	/**
	 * List with all AsyncTasks of this operation, used to cancel them if
	 * requested by user
	 */
	private final List<AsyncTask<?,?,?>> mTasks;

	/**
	 * @param photosNumber
	 *            number of photos that will be processed
	 * @param currentActivty
	 *            activity used to get @ApplicationContext
	 */
	public OrderUploadManager2(int photosNumber, Activity currentActivty) {
		if (currentActivty == null)
			throw new NullPointerException("Current activity cannot be null");
		// The count must be positive because completion is detected when the published map reaches
		// exactly this size.
		if (photosNumber <= 0)
			throw new IllegalArgumentException("Number of photos must be >0");

		numberOfPhotosToProcess = photosNumber;
		mCurrentActivity = currentActivty;
		// The queue is built from the application context rather than the activity, and it uses
		// the multipart HTTP stack for the file upload requests.
		mVolleyMultipartQueue = Volley.newRequestQueue(mCurrentActivity
				.getApplicationContext(), new MultiPartHttpStack(false));
		// TreeMap keeps the published outputs in photo index order for
		// allPhotosUploadAndPublished.
		mUploadMobileProjectFileOutputMap = new TreeMap<Integer, UploadMobileProjectFileOutput>();
		mUploadedPhotos = Collections
				.synchronizedList(new ArrayList<String>());
		mCustomerDataModel = CustomerDataModel.getInstance();
		mSelectedPhotoModel = SelectedPhotoModel.getInstance();
		mProjectDataModel = ProjectDataModel.getInstance();
		mFailInvokedMethods = Collections
				.synchronizedList(new ArrayList<MethodInvoked>());
		mTasks = Collections.synchronizedList(new ArrayList<AsyncTask<?,?,?>>());
	}

	public void setOrderUploadCallback(OrderUploadCallback callback) {
		mCallback = callback;
	}

	/**
	 * Start image upload
	 */
	public void startImageUploadAndPublish() {
		scheduleNextImageUpload();
	}

	/**
	 * Schedule next upload task
	 */
	private void scheduleNextImageUpload() {
		// Uploads run one at a time: this starts only the first selected photo whose path is not
		// yet in mUploadedPhotos, and the next one is chained from a successful onPostExecute. A
		// failed upload stops the chain until restart is called. If every path is already
		// uploaded, nothing starts.
		synchronized (mUploadedPhotos) {
			for (int i = 0; i < mSelectedPhotoModel.getSelectedPhotosSize(); i++) {
				String photoPath = mSelectedPhotoModel
						.getSelectedPhotoPathCopy(i);
				if (!mUploadedPhotos.contains(photoPath)) {
					wSuploadMobileProjectFile(i, new File(photoPath), UploadMobileProjectFileFileTypes.IMAGE,
							mCustomerDataModel.getStoragePath());
					break;
				}
			}
		}
	}

	/**
	 * Order upload manager will attempt to fix errors.This method will continue
	 * to process the upload/publish tasks and attempt to fix detected errors
	 */
	public void restart() {
		// When every photo is already published, restart only repeats the completion callback with
		// the same map.
		if (mUploadMobileProjectFileOutputMap.size() == numberOfPhotosToProcess) {
			if (mCallback != null)
				mCallback.allPhotosUploadAndPublished(mUploadMobileProjectFileOutputMap);
		} else {
			// fail tasks re schedule task
			List<MethodInvoked> auxMethodsFailed = new ArrayList<MethodInvoked>(
					mFailInvokedMethods);
			Collections.sort(mFailInvokedMethods);
			mFailInvokedMethods.clear();
			for (MethodInvoked methodFailed : auxMethodsFailed) {
				// Only publish failures are re-issued here, with checkPublishFirst set so a file
				// the server already published is not published twice. Failed uploads are retried
				// by the call to startImageUploadAndPublish below, since their paths never entered
				// mUploadedPhotos.
				switch (methodFailed.getType()) {
				case MethodInvoked.PUBLISH_PROJ_FILE:
					MethodInvoked.PublishProjectFile publish = (MethodInvoked.PublishProjectFile) methodFailed;
					QuickLogger.d(TAG,
							"Retry publish for index:"
									+ publish.selectedPhotoIndex
									+ "\n\tFilename:"
									+ publish.storageFileName);
					wSpublishProjectFile(publish.selectedPhotoIndex,
							publish.storageFileName, true);
					break;
				}
			}
		}
		// Runs in both branches; when every photo is already uploaded the scan finds nothing and
		// starts no task. An upload still running chains the next one itself when it ends, and
		// starting the scan now would send its photo a second time.
		synchronized (mTasks) {
			for (AsyncTask<?,?,?> task : mTasks) {
				if (task instanceof UploadPhotosTask)
					return;
			}
		}
		startImageUploadAndPublish();
	}

	/**
	 * Cancels all photos uploading/publishing
	 */
	public void cancelAll() {
		// Cancelling a task runs its onCancelled, which records a failure, so a later restart can
		// retry it. Volley requests are cancelled by TAG, the tag set on each multipart request.
		synchronized (mTasks) {
			for (AsyncTask<?,?,?> task : mTasks) {
				task.cancel(true);
			}
			mTasks.clear();
			if (mVolleyMultipartQueue != null) {
				mVolleyMultipartQueue.cancelAll(TAG);
			}
		}
	}

	/**
	 * Add AsyncTask to erasable collection
	 * 
	 * @param task
	 */
	private void add(AsyncTask<?,?,?> task) {
		synchronized (mTasks) {
			mTasks.add(task);
		}
	}

	/**
	 * Remove AsyncTask from erasable list
	 * 
	 * @param task
	 */
	private void remove(AsyncTask<?,?,?> task) {
		synchronized (mTasks) {
			mTasks.remove(task);
		}
	}

	/**
	 * Use web services to publish previously uploaded project file
	 * 
	 * @param selectedPhotoIndex
	 *            index of photo in @SelectedPhotoModel
	 * @param storageFileName
	 *            name of uploaded file returned by upload web service
	 * @param checkPublishFirst
	 *            if true this method will first check if file was already
	 *            published and skip this method if it was.
	 */
	private void wSpublishProjectFile(int selectedPhotoIndex,
			String storageFileName, boolean checkPublishFirst) {
		add(new PublishProjectFileClass(selectedPhotoIndex, storageFileName,
				checkPublishFirst).execute(AsyncTaskWrapper.Mode.Parallel, new Void[] {}));
	}

	/**
	 * Use web services to upload given file
	 * 
	 * @param mFile
	 *            file to upload
	 * @param filetype
	 *            one of @filetypes
	 * @param storage
	 *            storage path
	 */
	private void wSuploadMobileProjectFile(int selectedPhotoIndex, File mFile,
			String filetype, String storage) {
		String clientCode = mCustomerDataModel.getCustomerCode();
		String projectCode = mProjectDataModel.getProjectCode();
		String idProject = mProjectDataModel.getIdProject();
		add(new UploadPhotosTask(filetype, clientCode, projectCode, mFile,
				storage, idProject, selectedPhotoIndex).execute(AsyncTaskWrapper.Mode.Parallel,
				new Void[] {}));
	}

	/**
	 * Async task for upload photos in the background
	 * 
	 */
	class UploadPhotosTask extends AsyncTaskWrapper<Void, Void, UploadMobileProjectFileOutput> {
		private String filetype;
		private String clienteCode;
		private String projectCode;
		private File fileToUpload;
		private String storage;
		private String idProject;
		private int selectedPhotoIndex;

		protected void onPreExecute() {
			QuickLogger.v(TAG, "UploadPhotosTask onPreExecute "
					+ selectedPhotoIndex + "#File:"
					+ fileToUpload.getAbsolutePath());
		};

		public UploadPhotosTask(String filetype, String clienteCode,
				String projectCode, File fileToUpload, String storage,
				String idProject, int selectedIndex) {
			this.filetype = filetype;
			this.clienteCode = clienteCode;
			this.projectCode = projectCode;
			this.fileToUpload = fileToUpload;
			this.storage = storage;
			this.idProject = idProject;
			this.selectedPhotoIndex = selectedIndex;
		}

		@Override
		protected UploadMobileProjectFileOutput doInBackground(Void... params) {
			QuickLogger.v(TAG, "UploadPhotosTask doInBackground"
					+ selectedPhotoIndex + "#File:" + fileToUpload.getName());
			RequestFuture<UploadMobileProjectFileOutput> future = RequestFuture
					.newFuture();
			SimpleXMLMultiPartRequest<UploadMobileProjectFileOutput> mMultiPartRequest = new SimpleXMLMultiPartRequest<UploadMobileProjectFileOutput>(
					Request.Method.POST,
					UPLOAD_URL, UploadMobileProjectFileOutput.class, future, future);
			System.gc();
			File file = fileToUpload;
			// Only the image type is resized, into the external cache directory; other file types
			// are sent as they are.
			if (filetype == UploadMobileProjectFileFileTypes.IMAGE ) {
				file = ImageUtils.resizeImageFile(mCurrentActivity
						.getApplicationContext(), file, mCurrentActivity
						.getApplicationContext().getExternalCacheDir()
						.getAbsolutePath(), file.getName(), 1500);
			}

			try {
				// set file type
				mMultiPartRequest.addStringUpload(
						"filetype", filetype);
				// set client code
				mMultiPartRequest.addStringUpload(
						"clientCode", clienteCode);
				// set project code
				mMultiPartRequest.addStringUpload(
						"projectCode", projectCode);
				// set checksum
				mMultiPartRequest.addStringUpload(
						"checksum", Long
								.toHexString(CheckSumUtils
										.fileCheckSumAdler32(fileToUpload)));
				// set filename
				mMultiPartRequest.addStringUpload(
						"filename", fileToUpload
								.getName());
				// set storage path
				mMultiPartRequest.addStringUpload(
						"storage", storage);
				// set project id
				mMultiPartRequest.addStringUpload(
						"idProject", idProject);
				// set bytes to send
				mMultiPartRequest.addFileUpload("file",
						file);
				mMultiPartRequest.setShouldCache(false);
				mMultiPartRequest.setTag(TAG);
				// Volley adds timeout times the multiplier after each retry, so with the default
				// 2500 ms timeout the four attempts wait 2500, 7500, 22500 and 67500 ms.
				mMultiPartRequest.setRetryPolicy(new DefaultRetryPolicy(
						DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
						MULTIPART_MAX_RETRIES, MULTIPART_BACKOFF_MULT));
						// The future is both listener and error listener, so get() blocks this
						// background thread until the response arrives or the retries run out; an
						// error surfaces as an exception, and the task then returns null.
						future.setRequest( mVolleyMultipartQueue.add(mMultiPartRequest));
				return future.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		};

		@Override
		protected void onCancelled(UploadMobileProjectFileOutput result) {
			// A cancelled upload is recorded like a failed one but fires no onError callback.
			MethodInvoked error = new MethodInvoked.UploadMobileProjectFile(
					selectedPhotoIndex, fileToUpload.getAbsolutePath(),
					filetype, storage);
			mFailInvokedMethods.add(error);
		}

		@Override
		protected void onPostExecute(UploadMobileProjectFileOutput result) {
			remove(this);
			QuickLogger.v(TAG, "UploadPhotosTask onPostExecute"
					+ selectedPhotoIndex + "#File:" + fileToUpload.getName());

			try {
				// A null result, from an exception or a failed request, or an empty storage file
				// name counts as an upload failure.
				if (result != null
						&& !TextUtils.isEmpty(result.getStorageFileName())) {
					// Result is okay
					synchronized (mUploadedPhotos) {
						// The path must be recorded before scheduleNextImageUpload runs, because
						// that scan skips only paths already in mUploadedPhotos; in the other
						// order it would pick this same photo again.
						mUploadedPhotos.add(mSelectedPhotoModel
								.getSelectedPhotoPathCopy(selectedPhotoIndex));
						if (mCallback != null)
							mCallback.photoUpload(selectedPhotoIndex);
					}
					synchronized (mUploadMobileProjectFileOutputMap) {
						// The bound is the published count, not the uploaded count, so uploads
						// keep being scheduled while publishes are still pending.
						if (mUploadMobileProjectFileOutputMap.size() < numberOfPhotosToProcess)
							scheduleNextImageUpload();
					}
					// Publishing runs in parallel with the next upload; checkPublishFirst is false
					// because the file was just uploaded.
					wSpublishProjectFile(selectedPhotoIndex,
							result.getStorageFileName(), false);
				} else {
					// error inform user
					MethodInvoked error = new MethodInvoked.UploadMobileProjectFile(
							selectedPhotoIndex, fileToUpload.getAbsolutePath(),
							filetype, storage);
					mFailInvokedMethods.add(error);
					if (mCallback != null)
						mCallback.onError(error);
				}
			} catch (Exception ex) {
				MethodInvoked error = new MethodInvoked.UploadMobileProjectFile(
						selectedPhotoIndex, fileToUpload.getAbsolutePath(),
						filetype, storage);
				mFailInvokedMethods.add(error);
				if (mCallback != null)
					mCallback.onError(error);
			}
		};
	}

	/**
	 * Publshs project file async task
	 */
	class PublishProjectFileClass extends AsyncTaskWrapper<Void, Integer, publishProjectFileResult> {
		/** Index of photo in @SelectedPhotoModel */
		private int selectedPhotoIndex;

		/**
		 * Name of uploaded file returned by @see UploadPhotoTask activated by @wSuploadMobileProjectFile
		 */
		private String storeFileName;

		/**
		 * If true this task will check if file was as uploaded or not <br>
		 * use this flag to avoid re publish of uploaded/published files <br>
		 */
		private boolean checkPublishFirst;

		/**
		 * @param selectedPhotoIndex
		 *            index of photo in @SelectedPhotoModel
		 * @param storageFilename
		 *            name of uploaded file returned by @UploadPhotoTask
		 *            activated by @wSuploadMobileProjectFile
		 * @param checkPublishFirst
		 *            if true this task will check if file was as uploaded or
		 *            not, use this flag to avoid re publish of uploaded/published files 
		 */
		PublishProjectFileClass(int selectedPhotoIndex, String storageFilename,
				boolean checkPublishFirst) {
			this.selectedPhotoIndex = selectedPhotoIndex;
			this.storeFileName = storageFilename;
			this.checkPublishFirst = checkPublishFirst;
		}

		@Override
		protected void onPreExecute() {
			QuickLogger.d(TAG,
					"PublishProjectFileClass onPreExecute.Index:"
							+ selectedPhotoIndex + "\n\tFileName:"
							+ storeFileName);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the photo index removed from the published set.
			if (mCallback!=null)
				mCallback.removePhotoPublished(values[0]);
		}
		
		private void notifyRemovePhotoFromPublished(int photoIndex){
			publishProgress(photoIndex);
		}

		protected publishProjectFileResult doInBackground(Void... params) {
			File sentFile = new File(mSelectedPhotoModel
					.getSelectedPhotoPathCopy(selectedPhotoIndex));
			int IdUrl = mCustomerDataModel.getIdUrl();
			
			String key = "a";
			String secret = "b";// TODO api secret and key

			publishProjectFileResult pubresult;
			try {
				if (checkPublishFirst) {
					QuickLogger.d(TAG,
							"PublishProjectFileClass doInBackground:checkPublishFirst.Index:"
									+ selectedPhotoIndex + "\n\tFileName:"
									+ storeFileName);
					// The lookup sends the same parameters as the publish call below, so the
					// server can match the stored file by name, checksum and length.
					getProjectFileResult getResult = new adb()
							.getProjectFileResult(
									key,
									secret,
									mCustomerDataModel.getStoragePath(),
									mProjectDataModel.getProjectCode(),
									mProjectDataModel.getIdProject(), 1,
									sentFile.getName(), storeFileName, Long
											.toHexString(CheckSumUtils
													.fileCheckSumAdler32(sentFile)),
									(int) sentFile.length(), IdUrl);

					if (getResult != null
							&& !TextUtils.isEmpty(getResult.result)) {
						// If the server's answer parses as an upload output, the file is treated
						// as already published, and that same XML is passed to onPostExecute as if
						// publish had returned it.
						Serializer serializer = new Persister();
						try {
							// first check if file was already published
							UploadMobileProjectFileOutput mUploadFileOutput = serializer
									.read(UploadMobileProjectFileOutput.class,
											getResult.result);
							// no exception was thrown file already published
							if (mUploadFileOutput != null) {
								QuickLogger
										.d(TAG,
												"File already published, passing content to publishprojecthandler");
								pubresult = new publishProjectFileResult();
								pubresult.result = getResult.result;
								return pubresult;
							}
						} catch (Exception internalEx) {
							// any other answer than a missing photo is a failure
							if (TextUtils.isEmpty(getResult.result)
									|| !getResult.result
											.contains("PHOTO NOT EXIST")) {
								return null;
							}
							// photo missing on server, remove photo from
							// published list and continue to publish
							synchronized (mUploadMobileProjectFileOutputMap) {
								mUploadMobileProjectFileOutputMap
										.remove(selectedPhotoIndex);
							}
							notifyRemovePhotoFromPublished(selectedPhotoIndex);
						}
					}
				}

				QuickLogger
						.d(TAG,
								"PublishProjectFileClass doInBackground:NormalPublish.Index:"
										+ selectedPhotoIndex + "\n\tFileName:"
										+ storeFileName);
				pubresult = new adb()
						.publishProjectFile(
								key,
								secret,
								mCustomerDataModel.getStoragePath(),
								mProjectDataModel.getProjectCode(),
								mProjectDataModel.getIdProject(), 1,
								sentFile.getName(),
								storeFileName,
								Long.toHexString(CheckSumUtils
										.fileCheckSumAdler32(sentFile)),
								(int) sentFile.length(), IdUrl);

			} catch (IOException e) {
				QuickLogger.e(TAG, e.getMessage());
				return null;
			}
			if (pubresult != null)
				return pubresult;
			else
				return null;
		}

		@Override
		protected void onCancelled(publishProjectFileResult result) {
			// A cancelled publish is recorded for restart without firing onError.
			MethodInvoked error = new MethodInvoked.PublishProjectFile(
					selectedPhotoIndex, storeFileName);
			mFailInvokedMethods.add(error);
		}

		@Override
		protected void onPostExecute(publishProjectFileResult result) {
			QuickLogger.d(TAG,
					"PublishProjectFileClass onPostExecute.Index:"
							+ selectedPhotoIndex + "\n\tFileName:"
							+ storeFileName);
			remove(this);
			boolean showError = true;
			
			if (result != null && result != null
					&& !TextUtils.isEmpty(result.result)) {
				Serializer serializer = new Persister();
				try {
					// Success is decided only by whether the answer parses as
					// UploadMobileProjectFileOutput; a parse exception is swallowed and leaves
					// showError true.
					UploadMobileProjectFileOutput mUploadFileOutput = serializer
							.read(UploadMobileProjectFileOutput.class,result.result);
					// no exception was thrown file published
					if (mUploadFileOutput != null) {
						showError = false;
						synchronized (mUploadMobileProjectFileOutputMap) {
							QuickLogger.d(TAG, "Publicado:"+selectedPhotoIndex);
							mUploadMobileProjectFileOutputMap.put(
									selectedPhotoIndex, mUploadFileOutput);
							if (mCallback != null)
								mCallback.photoPublished(selectedPhotoIndex);
							// The map is keyed by photo index, so publishing the same index again
							// replaces its entry instead of counting it twice; completion fires
							// once the map holds numberOfPhotosToProcess entries.
							if (mUploadMobileProjectFileOutputMap.size() == numberOfPhotosToProcess) {
								QuickLogger.d(TAG, "TUDO PROCESSADO");
								if (mCallback != null)
									mCallback
											.allPhotosUploadAndPublished(mUploadMobileProjectFileOutputMap);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			if (showError) {
				MethodInvoked error = new MethodInvoked.PublishProjectFile(
						selectedPhotoIndex, storeFileName);
				if (mCallback != null)
					mCallback.onError(error);
				mFailInvokedMethods.add(error);
			} else QuickLogger
						.d(TAG,
								"PublishProjectFileClass Final onPostExecute."
										+ "\n\tPublished:"
										+ selectedPhotoIndex + "|"
										+ storeFileName + "\n\tJobs Processed:"
										+ mUploadMobileProjectFileOutputMap
												.size());
		}
	}

	public interface OrderUploadCallback {
		/** 
		 * Called when all photos are uploaded and published
		 * @param uploadPublishedPhotos
		 */
		void allPhotosUploadAndPublished(
				Map<Integer, UploadMobileProjectFileOutput> uploadPublishedPhotos);

		/** 
		 * When a photo is uploaded to the server
		 * @param photoSelectedIndex
		 */
		void photoUpload(int photoSelectedIndex);

		/** 
		 * When a photo is published to a project
		 * @param photoSelectedIndex
		 */
		void photoPublished(int photoSelectedIndex);

		/** 
		 * Fires when a photo is removed from photos to be published<br>
		 * use this callback to update a UI that shows what photos will be published
		 * @param photoSelectedIndex
		 */
		void removePhotoPublished(int photoSelectedIndex);

		/** When a photo cannot be uploaded/published */
		void onError(MethodInvoked failedMethod);
	}

	public interface UploadMobileProjectFileFileTypes {
		String IMAGE = "image";
		String BIG_PREVIEW = "bigPreview";
		String SMALL_PREVIEW = "smallPreview";
		String XML = "xml";
	}

	/**
	 * Describes one failed call so restart can tell what to retry; getType returns one of the
	 * constants below.
	 */
	public static abstract class MethodInvoked implements Comparable<MethodInvoked>{
		public static final int GET_PHOTO_DOMAIN = 0;
		public static final int CREATE_PROJ_FLDR = 1;
		public static final int UPLOAD_PROJ_FILE = 2;
		public static final int PUBLISH_PROJ_FILE = 3;
		public static final int UPLOAD_XML_FILE = 4;
		public static final int UPDATE_PROJ_STATUS = 5;

		@Override
		public int compareTo(MethodInvoked another) {
			return another.priority() - priority();
		}
		
		public abstract int priority();
		
		public abstract int getType();

		public static class GetPhotoDomain extends MethodInvoked {
			
			
			@Override
			public int getType() {
				return GET_PHOTO_DOMAIN;
			}

			@Override
			public int priority() {
				return 6;
			}

		}

		public static class CreateProjectFolder extends MethodInvoked {
			
			@Override
			public int getType() {
				return CREATE_PROJ_FLDR;
			}
			@Override
			public int priority() {
				return 5;
			}

		}

		public static class UploadMobileProjectFile extends MethodInvoked {
			int selectedPhotoIndex;
			/** Path to file to upload */
			String fileName;
			/** File type error was detected from upload type of file */
			String fileType;
			/** Path where the file is stored in the server */
			String storagePath;

			public UploadMobileProjectFile(int selectedPhotoIndex,
					String fileName, String fileType, String storage) {
				this.selectedPhotoIndex = selectedPhotoIndex;
				this.fileName = fileName;
				this.fileType = fileType;
				this.storagePath = storage;
			}
			
			@Override
			public int getType() {
				return UPLOAD_PROJ_FILE;
			}

			@Override
			public int priority() {
				return 4;
			}

			
		}

		public static class PublishProjectFile extends MethodInvoked {

			int selectedPhotoIndex;
			/** Name where file is stores in server */
			String storageFileName;

			public PublishProjectFile(int selectedPhotoIndex,
					String storagename) {
				this.selectedPhotoIndex = selectedPhotoIndex;
				this.storageFileName = storagename;
			}
			
			@Override
			public int getType() {
				return PUBLISH_PROJ_FILE;
			}

			@Override
			public int priority() {
				return 3;
			}

			
		}

		public static class UploadXMLFile extends MethodInvoked {
			boolean isAlbumXML;

			public UploadXMLFile(boolean isAlbumXML) {
				this.isAlbumXML = isAlbumXML;
			}

			public boolean isAlbumXML() {
				return isAlbumXML;
			}
			
			@Override
			public int getType() {
				return UPLOAD_XML_FILE;
			}

			@Override
			public int priority() {
				return 2;
			}

			
		}

		public static class UpdateProjectStatus extends MethodInvoked {
			
			@Override
			public int getType() {
				return UPDATE_PROJ_STATUS;
			}
			
			@Override
			public int priority() {
				return 1;
			}
		}

	}
}
