/*
 * Runs the upload of a photo order as a chain of server steps. The steps are: fetch a photo
 * domain, create a project folder, let OrderUploadManager2 upload and publish the photos, upload
 * the Album and Pages XML files, then set the project status and open the order info screen. Each
 * step starts the next from its own success callback. SOAP calls go through adb, with an inner
 * IWsdl2CodeEvents handler for each call, and multipart file posts go through a Volley queue
 * tagged with TAG. A failing step records a MethodInvoked entry in mFailInvokedMethods and calls
 * stopUploadProgress, which cancels queued work and shows the Retry button; Retry replays the
 * first recorded entry. Cancel asks for confirmation, then asks the server to delete any created
 * project before returning to the entry menu.
 */
package com.dormelin.photoapp.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dormelin.photoapp.Config;
import com.dormelin.photoapp.MainApplication;
import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.Album;
import com.dormelin.photoapp.data.model.Pages;
import com.dormelin.photoapp.data.model.UploadMobileProjectFileOutput;
import com.dormelin.photoapp.data.soapWS.IWsdl2CodeEvents;
import com.dormelin.photoapp.data.soapWS.Product;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.data.soapWS.createProjectFolderArgs;
import com.dormelin.photoapp.data.soapWS.photoDomain;
import com.dormelin.photoapp.data.soapWS.projectFolder;
import com.dormelin.photoapp.data.soapWS.publishProjectFileResult;
import com.dormelin.photoapp.ui.EntryMenuActivity;
import com.dormelin.photoapp.ui.OrderInfoActivity;
import com.dormelin.photoapp.util.CheckSumUtils;
import com.dormelin.photoapp.util.ImageUtils;
import com.dormelin.photoapp.util.OrderUploadManager2;
import com.dormelin.photoapp.util.QuickLogger;
import com.dormelin.photoapp.util.Utils;
import com.dormelin.photoapp.util.volley.MultiPartHttpStack;
import com.dormelin.photoapp.util.volley.SimpleXMLMultiPartRequest;
import com.dormelin.photoapp.util.volley.StringMultiPartRequest;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.ProductDataModel;
import com.dormelin.photoapp.wizard.ProjectDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Main fragment responsible for file upload operations. Upload information UI is presented here,
 * as well as error management.
 *
 */
public class OrderUploadFragment extends UiFragment implements OrderUploadManager2.OrderUploadCallback {

    /**
     * Used both as the log tag and as the Volley request tag, so cancelAll(TAG) in
     * stopUploadProgress and onDestroy removes every multipart request this fragment queued.
     */
    public static final String TAG = OrderUploadFragment.class.getSimpleName();
    /**
     * Sent as the cover reference when a product is selected but has an empty covers list.
     */
    public static final String NONE = "none";

    // The page and title text colors
    private int titleColor;
    /**
     * Colours passed to Pages as plain RGB ints. They are set together in onCreate, so the page
     * and title colours are always opposite: one is 0xffffff and the other 0x000000.
     */
    private int pageColor;

    // WS data
    private Album mAlbum;
    /**
     * The model singletons are fetched once in onCreate and read throughout the chain. The server
     * responses write the project code, project id, storage path and URL back into them.
     */
    private CustomerDataModel mCustomerDataModel;
    private SelectedPhotoModel mSelectedPhotoModel;
    private ProjectDataModel mProjectDataModel;
    private ProductDataModel mProductDataModel;

    // The upload mobile project file map
    private Map<Integer, UploadMobileProjectFileOutput> mUploadMobileProjectFileOutputMap;

    // The multi upload queue
    private RequestQueue mVolleyMultipartQueue;
    /**
     * Resolved once, when the fragment object is built. Once every file has been sent its contents
     * are wiped, and resized images are written to this same external cache directory.
     */
    private final String cacheDir = MainApplication.getAppContext().getExternalCacheDir().getAbsolutePath();

    // The multipart upload endpoint
    private static final String UPLOAD_URL = Config.getServerUrl() + "/CScode/uploadMobileProjectFile.aspx";

    /**
     * With Volley's DefaultRetryPolicy each retry grows the timeout by timeout × multiplier.
     * Starting from the default 2500 ms, the three retries allowed below wait 7500, 22500 and
     * 67500 ms.
     */
    private static final float MULTIPART_BACKOFF_MULT   = 2.0f;
    private static final int   MULTIPART_MAX_RETRIES    = 3;

    /**
     * Uploads and publishes the photos itself and reports each step back through the
     * OrderUploadCallback methods this fragment implements (photoUpload, photoPublished,
     * allPhotosUploadAndPublished, onError).
     */
    private OrderUploadManager2 orderUploadManager2;

    // total number of progress operations
    private static final int PROGRESSBAR_NUMBER_OF_OPERATIONS = 45;

    /**
     * Its maximum is PROGRESSBAR_NUMBER_OF_OPERATIONS, and each call to updateUploadProgress
     * advances it by one operation.
     */
    private ProgressBar mFileUploadPB;
    private TextView mFileCounterTV;
    private Button mOrderUploadCancelButton;
    private Button mOrderUploadRetryButton;

    /**
     * Holds the steps that failed, in the order they failed. The exception handlers append to it
     * before they post to the main looper, so it is a synchronized list. The Retry button reads it
     * and then clears it.
     */
    private List<OrderUploadManager2.MethodInvoked> mFailInvokedMethods;

    /**
     * The arguments bundle stays empty, because every input for the upload comes from the model
     * singletons.
     */
    public static OrderUploadFragment createNewInstance() {
        OrderUploadFragment fragment = new OrderUploadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the queue, the models, the failure list and the manager before onViewCreated
        // starts the first web service call, which depends on all of them.
        super.onCreate(savedInstanceState);

        // Instantiate the RequestQueue.
        mVolleyMultipartQueue = Volley.newRequestQueue(getActivity().getApplicationContext(), new MultiPartHttpStack(false));

        // Supplies the customer codes, paths, session, language and currency. The photo-domain
        // response also stores the URL, id and storage path here.
        mCustomerDataModel = CustomerDataModel.getInstance();

        mSelectedPhotoModel = SelectedPhotoModel.getInstance();

        mProjectDataModel = ProjectDataModel.getInstance();
        // A new upload starts with no project, so Cancel never deletes an earlier order's project.
        mProjectDataModel.setProjectCode("");
        mProjectDataModel.setIdProject("");

        mProductDataModel = ProductDataModel.getInstance();

        // A TreeMap keyed by photo index, so values() hands the outputs to Pages in ascending
        // index order. allPhotosUploadAndPublished later replaces it with the manager's own map.
        mUploadMobileProjectFileOutputMap = new TreeMap<>();

        // The element type must match what the manager's onError callback delivers, so manager
        // failures and this fragment's own failures share one list.
        mFailInvokedMethods = Collections.synchronizedList(new ArrayList<OrderUploadManager2.MethodInvoked>());

        // The photo count also appears in the file counter and in the index switches below, where 0
        // to 19 are photos.
        orderUploadManager2 = new OrderUploadManager2(SelectedPhotoModel.NUMBER_OF_PHOTOS, getActivity());
        // Registered before any upload can start, so no progress or error event from the manager
        // is missed.
        orderUploadManager2.setOrderUploadCallback(this);

        // The page and title text colors
        if (getResources().getColor(mSelectedPhotoModel.getSelectedPageColorResourceId())
                == getResources().getColor(R.color.white)) {
            // Compares the resolved colour values, not the resource ids. A white page gives a
            // white page with a black title; any other selected colour gives a black page with a
            // white title.
            pageColor = 0xffffff;
            titleColor = 0x000000;
        } else {
            pageColor = 0x000000;
            titleColor = 0xffffff;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the progress bar, the counter and both buttons looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_order_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFileUploadPB = (ProgressBar) view.findViewById(R.id.order_upload_progressBar);
        mFileCounterTV = (TextView) view.findViewById(R.id.order_upload_file_counter);
        // With a maximum of 45, each step moves the bar by 1/45 of its length. Starting from 0
        // means a reused view never shows progress from an earlier attempt.
        mFileUploadPB.setMax(PROGRESSBAR_NUMBER_OF_OPERATIONS);
        mFileUploadPB.setProgress(0);
        // The counter starts at photo 1 of NUMBER_OF_PHOTOS. updateUploadProgress then moves it
        // every second progress step.
        mFileCounterTV.setText(getString(R.string.order_upload_file_counter, 1, SelectedPhotoModel.NUMBER_OF_PHOTOS));

        mOrderUploadCancelButton = (Button)  view.findViewById(R.id.order_upload_cancel_upload_button);
        // The listeners are instance field initializers, so they already exist when the views are
        // wired here.
        mOrderUploadCancelButton.setOnClickListener(mUploadCancelButtonOnCLickListener);

        mOrderUploadRetryButton = (Button)  view.findViewById(R.id.order_upload_retry_upload_button);
        // The Retry button stays hidden until stopUploadProgress shows it after a failure.
        mOrderUploadRetryButton.setOnClickListener(mUploadRetryButtonOnCLickListener);

        // Get the photo domain
        wSgetPhotoDomain();
        // The album read from the local XML file gives wScreateProjectFolder its default cover
        // reference. The read happens after the domain request has been started asynchronously,
        // and before its response handler asks for the folder.
        try {
            mAlbum = Album.getAlbumDataFromXMLFile(getActivity().getApplicationContext());
        } catch (Exception e) {
            // A failed read is only logged, and mAlbum keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown cancels the multipart queue and the manager. The SOAP task in mAsyncTask is not
        // touched here.
        super.onDestroy();

        if (mVolleyMultipartQueue != null){
            // Only requests tagged with TAG are cancelled, then the queue's threads stop; the
            // manager is cancelled separately.
            mVolleyMultipartQueue.cancelAll(TAG);
            mVolleyMultipartQueue.stop();
        }

        // The manager is cancelled whether or not the queue was ever created.
        orderUploadManager2.cancelAll();
    }

    /**
     * First step of the chain. Its handler stores the domain data in the customer model and then
     * calls wScreateProjectFolder.
     */
    private void wSgetPhotoDomain() {
        // Hides Retry, so a retried run starts with the button gone until it fails again.
        showRetryUpload(false);

        try {
            String key = "a", secretKey = "b";
            // The running task is kept in mAsyncTask, and its result arrives in
            // getPhotoDomainWSEventHandler.
            mAsyncTask = new adb(new getPhotoDomainWSEventHandler())
                    .getPhotoDomainAsync(key, secretKey);
        } catch (Exception e) {
            // Only a failure to start the call is recorded here. A bad or failed response is
            // recorded by the handler.
            mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.GetPhotoDomain());

            // Failed to start the Async task
            launchToast(getString(R.string.order_upload_file_generic_error));
            stopUploadProgress();
            e.printStackTrace();
        }
    }

    /**
     * Second step. It builds createProjectFolderArgs from the customer, product and selection
     * models, and on success its handler starts the photo upload.
     */
    private void wScreateProjectFolder() {
        try {
            String key = "a", secretKey = "b";
            // The cover reference comes from the first non-null of three sources. For example, a
            // product with covers [X, Y] sends X's reference, a product with no covers sends NONE,
            // and no product at all keeps mAlbum's cover reference.
            Product mProduct = mProductDataModel.getmProduct();
            String prodCoverReference = mAlbum.getRefCover();

            if (mProduct != null) {
                if (mProduct.covers.size() > 0) {
                    prodCoverReference = mProduct.covers.get(0).reference;
                } else {
                    prodCoverReference = OrderUploadFragment.NONE;
                }
            }

            // Input parameters are grouped in createProjectFolderArgs object
            createProjectFolderArgs mCreateProjectFolderArgs = new createProjectFolderArgs();
            mCreateProjectFolderArgs.pathUser = mCustomerDataModel.getPathCliente();
            mCreateProjectFolderArgs.codCliente = mCustomerDataModel.getCodCliente();
            // Passing false means a missing album name becomes today's date in the yyyy-MM-dd
            // pattern, so the folder always gets a non-empty name.
            mCreateProjectFolderArgs.nomeAlbum = getAlbumName(false, mSelectedPhotoModel);
            mCreateProjectFolderArgs.categoriaAlbum = mProductDataModel.getRef_category();
            mCreateProjectFolderArgs.idCliente = mCustomerDataModel.getCustomerID();
            mCreateProjectFolderArgs.idSession = mCustomerDataModel.getIdSession();
            // The version string sent is "Android" followed directly by the app's version name,
            // with no separator.
            mCreateProjectFolderArgs.version = "Android" + Utils.Android.getAppVersionName(getActivity());
            mCreateProjectFolderArgs.productReference = mProductDataModel.getReference();
            mCreateProjectFolderArgs.coveReference = prodCoverReference;
            mCreateProjectFolderArgs.extraStatus = "";
            // The category id is sent as text, for example 7 becomes "7".
            mCreateProjectFolderArgs.idCategory = String.valueOf(mProductDataModel.getIdCategory());

            // createProjectFolderWSEventHandler stores the returned folder code and project id in
            // mProjectDataModel; the XML uploads, the status update and Cancel read them there.
            mAsyncTask = new adb(new createProjectFolderWSEventHandler())
                    .createProjectFolderAsync(key, secretKey, mCreateProjectFolderArgs);
        } catch (Exception e) {
            mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.CreateProjectFolder());
            launchToast(getString(R.string.order_upload_file_generic_error));
            stopUploadProgress();
            e.printStackTrace();
        }
    }

    /**
     * Index-driven upload chain. Indexes 0 to 19 are photos, and each one is published after its
     * upload succeeds. Index 20 carries the Album XML, and its response uploads Pages as index 21.
     * The response for index 21 clears the cache and updates the project status. Each call sends
     * one file and schedules the next from its response listener.
     */
    private void wSuploadMobileProjectFile(final int selectedPhotoIndex, String wsEndPointUrl, String idProject, File mFile, String filetype, String clienteCode, String projectCode, String storage) {
        // Counts one progress step when the request is built, before the server replies.
        updateUploadProgress();

        Response.Listener<String> mResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Serializer serializer = new Persister();
                try {
                    // The plain-string response is parsed here with Simple XML; the XML variant of
                    // the request parses it inside the request instead.
                    UploadMobileProjectFileOutput mUploadFileOutput = serializer.read(UploadMobileProjectFileOutput.class, response);
                    // An upload counts as done only when the server returned a non-empty storage
                    // file name. Anything else stops the chain and shows a generic error.
                    if (mUploadFileOutput != null && !TextUtils.isEmpty(mUploadFileOutput.getStorageFileName())) {
                        // completed file upload proceed with next file or XML file
                        switch (selectedPhotoIndex) {
                            // Response for index 20, the Album XML. Pages is built from the
                            // outputs gathered so far and sent as index 21 to the customer's path,
                            // not to the image storage path.
                            case 20:
                                // prepare Pages.xml file to be uploaded
                                Pages mPages = new Pages("Android" + Utils.Android.getAppVersionName(getActivity())
                                        , projectCode
                                        , mCustomerDataModel.getCodCliente()
                                        , new ArrayList<>(mUploadMobileProjectFileOutputMap.values())
                                        , mSelectedPhotoModel.getSelectedPhotos()
                                        , getAlbumName(true, mSelectedPhotoModel)
                                        , titleColor
                                        , pageColor
                                );

                                // proceed with the next
                                wSuploadMobileProjectFile(selectedPhotoIndex + 1,
                                        wsEndPointUrl,
                                        idProject,
                                        mPages.updateGetPagesXMLFile(getActivity().getApplicationContext()),
                                        UploadMobileProjectFileFileTypes.XML,
                                        mCustomerDataModel.getCustomerCode(),
                                        projectCode,
                                        mCustomerDataModel.getPathCliente());
                                break;
                            // Response for index 21, the last file. The cache is cleared before
                            // the status call, so a status failure cannot be retried with the
                            // temporary files still present.
                            case 21:
                                // all files have been uploaded, delete all the temporary folder contents
                                Utils.FileUtils.deleteExternalStorageDirContents(cacheDir);

                                // update the ProductionState
                                wSUpdateProjectStatus();
                                break;
                            // Photo indexes publish the stored file under the name the server
                            // returned. The publish handler then continues with the next index.
                            default:
                                //publish the uploaded file
                                wSpublishProjectFile(selectedPhotoIndex,
                                        mUploadFileOutput.getStorageFileName(),
                                        mCustomerDataModel.getIdUrl(),
                                        projectCode,
                                        idProject);
                                break;
                        }
                    } else {
                        stopUploadProgress();
                        launchToast(getString(R.string.order_upload_file_generic_error));
                    }
                } catch (Exception e) {
                    stopUploadProgress();
                    e.printStackTrace();
                    launchToast(getString(R.string.order_upload_file_generic_error));
                }
            }
        };

        // A missing file ends the chain at once, with no request queued.
        if (mResponseListener == null || mFile == null) {
            stopUploadProgress();
            launchToast(getString(R.string.order_upload_file_generic_error));
        } else {

            File fileToUpload = mFile;

            try {

                // Volley calls the error listener only after the retry policy is used up. It stops
                // the upload but records nothing in mFailInvokedMethods.
                StringMultiPartRequest mMultiPartRequest = new StringMultiPartRequest(StringMultiPartRequest.Method.POST, wsEndPointUrl, mResponseListener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        launchToast(getString(R.string.network_error));
                        stopUploadProgress();
                    }
                });

                // Only images are resized, into a copy with the same name in the external cache
                // directory. XML files are sent as they are, and the checksum and filename below
                // describe whichever file is actually posted.
                if(filetype == UploadMobileProjectFileFileTypes.IMAGE){
                    fileToUpload = ImageUtils.resizeImageFile(getActivity().getApplicationContext(), fileToUpload, getActivity().getApplicationContext().getExternalCacheDir().getAbsolutePath(), fileToUpload.getName(), 1500);
                }

                mMultiPartRequest.addStringUpload("filetype", filetype);
                mMultiPartRequest.addStringUpload("clientCode", clienteCode);
                mMultiPartRequest.addStringUpload("projectCode", projectCode);
                // The Adler-32 checksum is sent as lowercase hex without leading zeros, so a
                // checksum of 0x00a1b2c3 travels as "a1b2c3".
                mMultiPartRequest.addStringUpload("checksum", Long.toHexString(CheckSumUtils.fileCheckSumAdler32(fileToUpload)));
                mMultiPartRequest.addStringUpload("filename", fileToUpload.getName());
                mMultiPartRequest.addStringUpload("storage", storage);
                mMultiPartRequest.addStringUpload("idProject", idProject);
                mMultiPartRequest.addFileUpload("file", fileToUpload);

                // Without the tag, stopUploadProgress and onDestroy could not cancel this request.
                mMultiPartRequest.setTag(TAG);
                // Each file post gets its own policy, built from the default timeout, three
                // retries and a ×2 backoff.
                mMultiPartRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, MULTIPART_MAX_RETRIES, MULTIPART_BACKOFF_MULT));
                mVolleyMultipartQueue.add(mMultiPartRequest);

            } catch (IOException e) {
                e.printStackTrace();
                stopUploadProgress();
                launchToast(getString(R.string.order_upload_file_generic_error));
            }
        }
    }

    /**
     * Publishes one uploaded photo. The checksum and byte length are taken from the photo copy at
     * selectedPhotoIndex. The project code and id come from mProjectDataModel, while the parameter
     * values travel in the handler to the next upload.
     */
    private void wSpublishProjectFile(int selectedPhotoIndex, String storageFileName, int IdUrl, String projectCode, String idProject) {
        updateUploadProgress();

        try {
            String key = "a", secretKey = "b";

            // The path comes from the selection model's copy for this index, not from the file
            // that was posted.
            File sentFile = new File(mSelectedPhotoModel.getSelectedPhotoPathCopy(selectedPhotoIndex));
            // The handler keeps the index and project identifiers so its success branch can
            // continue with index + 1.
            mAsyncTask = new adb(new publishProjectFileWSEventHandler(selectedPhotoIndex, projectCode, idProject))
                    .publishProjectFileAsync(key,
                            secretKey,
                            mCustomerDataModel.getStoragePath(),
                            mProjectDataModel.getProjectCode(),
                            mProjectDataModel.getIdProject(),
                            1,
                            sentFile.getName(),
                            storageFileName,
                            Long.toHexString(CheckSumUtils.fileCheckSumAdler32(sentFile)),
                            (int)sentFile.length(),
                            IdUrl);
        } catch (Exception e) {
            launchToast(getString(R.string.order_upload_file_generic_error));
            stopUploadProgress();
            e.printStackTrace();
        }
    }

    /**
     * Last server step. Its handler treats any response that contains "OK" as completion and opens
     * the order info screen.
     */
    private void wSUpdateProjectStatus() {
        try {
            String key = "a", secretKey = "b";
            mAsyncTask = new adb(new updateProjectStatusWSEventHandler())
                    .updateProjectStatusAsync(key,
                            secretKey,
                            mProjectDataModel.getIdProject(),
                            mProjectDataModel.getProjectCode());
        } catch (Exception e) {
            // Recorded so that Retry calls this method again.
            mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UpdateProjectStatus());
            launchToast(getString(R.string.order_upload_file_generic_error));
            stopUploadProgress();
            e.printStackTrace();
        }
    }

    /**
     * If the upload is cancelled, notify the WS to initiate a server side delete
     */
    private void wSDelCustomerProject() {
        // No project folder yet: nothing to delete on the server, only leave.
        if (TextUtils.isEmpty(mProjectDataModel.getProjectCode())) {
            // No project exists yet, so the user leaves at once. CLEAR_TOP with SINGLE_TOP reuses
            // an existing EntryMenuActivity and removes the activities above it.
            Intent intent = new Intent(getActivity(), EntryMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finishing takes this screen out of the back stack, so Back cannot return to a
            // cancelled upload.
            getActivity().finish();
            return;
        }
        try {
            String key = "a", secretKey = "b";
            // Not stored in mAsyncTask. The handler navigates to the entry menu on every finish or
            // exception path.
            new adb(new delCustomerProjectWSEventHandler())
                    .delCustomerProjectAsync(key,
                            secretKey,
                            mCustomerDataModel.getCodCliente(),
                            mProjectDataModel.getProjectCode());
        } catch (Exception e) {
            // If the delete call cannot start, the user stays on this screen and can cancel again.
            launchToast(getString(R.string.order_upload_file_generic_error));
            e.printStackTrace();
        }
    }

    /**
     * Uploads one order XML file through the shared multipart endpoint. A successful ALBUM upload
     * continues with PAGES, and a successful PAGES upload clears the cache and updates the status.
     * Every failure path records an UploadXMLFile entry whose flag tells Retry which file to
     * rebuild.
     */
    private void wSuploadXMLFile(final OrderXmlFile xmlFileType,  File mFile, String storage, String clienteCode) {
        // The project code and id are read once per call, from values set when the project folder
        // was created.
        String projectCode = mProjectDataModel.getProjectCode();
        String idProject = mProjectDataModel.getIdProject();

        Response.Listener<UploadMobileProjectFileOutput> mResponseListener = new Response.Listener<UploadMobileProjectFileOutput>() {
            @Override
            public void onResponse(UploadMobileProjectFileOutput mUploadFileOutput) {
                try {
                    // Success needs a non-empty storage file name in the parsed output, the same
                    // rule the string-based upload uses.
                    if (mUploadFileOutput != null && !TextUtils.isEmpty(mUploadFileOutput.getStorageFileName())) {
                        // Album goes first; Pages is built only after Album has been stored.
                        if (OrderXmlFile.ALBUM.equals(xmlFileType)) {
                            QuickLogger.d(TAG, "Album uploded.will upload pages.xml");
                            performXMLUpload(OrderXmlFile.PAGES);
                        } else if (OrderXmlFile.PAGES.equals(xmlFileType)) {
                            QuickLogger.d(TAG, "Pages uploded, will update project status");

                            // all files have been uploaded, delete all the temporary folder contents
                            Utils.FileUtils.deleteExternalStorageDirContents(cacheDir);

                            // update the ProductionState
                            wSUpdateProjectStatus();
                        }
                    } else {
                        // The boolean is true for ALBUM and false for PAGES, and the Retry
                        // listener turns it back into the matching enum value.
                        mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UploadXMLFile(OrderXmlFile.ALBUM.equals(xmlFileType)));
                        stopUploadProgress();
                        launchToast(getString(R.string.order_upload_file_generic_error));
                    }
                } catch (Exception e) {
                    mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UploadXMLFile(OrderXmlFile.ALBUM.equals(xmlFileType)));
                    stopUploadProgress();
                    e.printStackTrace();
                    launchToast(getString(R.string.order_upload_file_generic_error));
                }
            }
        };

        // A null file arrives here when performXMLUpload could not build the XML. This records a
        // failure and stops again.
        if (mResponseListener == null || mFile == null) {
            mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UploadXMLFile(OrderXmlFile.ALBUM.equals(xmlFileType)));
            stopUploadProgress();
            launchToast(getString(R.string.order_upload_file_generic_error));
        } else {

            File fileToUpload = mFile;

            try {

                // This request type deserializes the response into UploadMobileProjectFileOutput
                // itself, so the listener receives the object directly.
                SimpleXMLMultiPartRequest<UploadMobileProjectFileOutput> mMultiPartRequest = new SimpleXMLMultiPartRequest<>(SimpleXMLMultiPartRequest.Method.POST, UPLOAD_URL, UploadMobileProjectFileOutput.class, mResponseListener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UploadXMLFile(OrderXmlFile.ALBUM.equals(xmlFileType)));
                        launchToast(getString(R.string.network_error));
                        stopUploadProgress();
                    }
                });

                // The file type is always xml here, and no resizing step runs.
                mMultiPartRequest.addStringUpload("filetype", UploadMobileProjectFileFileTypes.XML);
                mMultiPartRequest.addStringUpload("clientCode", clienteCode);
                mMultiPartRequest.addStringUpload("projectCode", projectCode);
                mMultiPartRequest.addStringUpload("checksum", Long.toHexString(CheckSumUtils.fileCheckSumAdler32(fileToUpload)));
                mMultiPartRequest.addStringUpload("filename", fileToUpload.getName());
                mMultiPartRequest.addStringUpload("storage", storage);
                mMultiPartRequest.addStringUpload("idProject", idProject);
                mMultiPartRequest.addFileUpload("file", fileToUpload);

                mMultiPartRequest.setTag(TAG);
                // Uses the same timeout, three retries and ×2 backoff as the image uploads.
                mMultiPartRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, MULTIPART_MAX_RETRIES, MULTIPART_BACKOFF_MULT));
                mVolleyMultipartQueue.add(mMultiPartRequest);

            } catch (IOException e) {
                mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UploadXMLFile(OrderXmlFile.ALBUM.equals(xmlFileType)));
                e.printStackTrace();
                stopUploadProgress();
                launchToast(getString(R.string.order_upload_file_generic_error));
            }
        }
    }

    @Override
    protected String getTitle() {
        // Used for the container's title.
        return getString(R.string.order_upload_container_title);
    }

    /**
     * Shared failure exit. It shows Retry and cancels the tagged Volley requests and the manager's
     * work. Callers record the failure first where they want Retry to replay it.
     */
    private void stopUploadProgress() {
        showRetryUpload(true);

        if (mVolleyMultipartQueue != null){
            mVolleyMultipartQueue.cancelAll(TAG);
        }

        orderUploadManager2.cancelAll();
    }

    private void showRetryUpload(boolean show) {
        // GONE rather than INVISIBLE, so the hidden button takes up no layout space.
        int visibility = show ? View.VISIBLE : View.GONE;
        mOrderUploadRetryButton.setVisibility(visibility);
    }

    /**
     * Every completed operation adds one to the bar. The counter changes only on even progress
     * values and shows progress / 2, capped at NUMBER_OF_PHOTOS. For example, progress 8 shows 4,
     * progress 9 leaves the text unchanged, and a large value such as 44 shows 22 unless
     * NUMBER_OF_PHOTOS is smaller.
     */
    private void updateUploadProgress() {
        int progress = mFileUploadPB.getProgress() + 1;
        mFileUploadPB.setProgress(progress);

        int countInc = 2;
        if (progress % countInc == 0) {
            int actualCount = progress/countInc;

            if (actualCount < 1) {
                actualCount = 1;
            }

            if (actualCount > SelectedPhotoModel.NUMBER_OF_PHOTOS) {
                actualCount = SelectedPhotoModel.NUMBER_OF_PHOTOS;
            }

            mFileCounterTV.setText(getString(R.string.order_upload_file_counter, actualCount, SelectedPhotoModel.NUMBER_OF_PHOTOS));
        }

    }

    /**
     * Final success path. It marks the data as uploaded, hands the price and currency to
     * OrderInfoActivity, and closes this screen.
     */
    private void uploadCompletedSuccessfully() {
        // set the upload flag
        MainApplication.setDemoIsDataUploaded(true);

        // launch the next activity
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);

        // put the price in intent
        intent.putExtra("selected_album_price_key", getAlbumPrice());
        // OrderInfoActivity must read the extras under these same two string keys.
        intent.putExtra("selected_album_currency_key", getAlbumCurrency());

        // Finishing after the start keeps the upload screen out of the back stack.
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Get the user to confirm the cancel of upload process.
     */
    public void confirmCancelUpload() {
        // The positive button starts the server delete or leaves at once. The negative button has
        // no listener, so it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.order_upload_cancel_confirm_message)
                .setPositiveButton(R.string.order_upload_cancel_confirm_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                wSDelCustomerProject();
                            }
                        })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Returns the selected album name when it is non-empty. Otherwise it returns "" for page text,
     * or today's date in the yyyy-MM-dd pattern for an album or folder name. It is static, so it
     * reads only the model it is given.
     */
    public static String getAlbumName(boolean isPageText, SelectedPhotoModel mSelectedPhotoModel) {
        String albumName = "";

        if (!TextUtils.isEmpty(mSelectedPhotoModel.getSelectedAlbumName())) {
            albumName = mSelectedPhotoModel.getSelectedAlbumName();
        } else {
            // if the album name is not sent we are using it as a page name
            if (!isPageText) {
                albumName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            }
        }

        return albumName;
    }

    /**
     * The album price is just the price total.
     */
    private double getAlbumPrice() {
        return getPriceTotal();
    }

    /**
     * Used both for the intent extra and for the Album XML.
     */
    private String getAlbumCurrency() {
        return mCustomerDataModel.getCurrency().id_currency;
    }

    /**
     * Multiplying by 1.0 makes the result a double whatever numeric type the unit price has, so a
     * unit price of 5 becomes 5.0.
     */
    private double getPriceTotal() {
        return mSelectedPhotoModel.getSelectedDefaultPhotoUnitPrice() * 1.0;
    }

    /**
     * Values sent in the multipart "filetype" field to tell the endpoint what kind of file is
     * posted.
     */
    private interface UploadMobileProjectFileFileTypes {
        String IMAGE        = "image";
        String BIG_PREVIEW  = "bigPreview";
        String SMALL_PREVIEW  = "smallPreview";
        String XML          = "xml";
    }

    /**
     * Which order XML document an upload carries. ALBUM is sent before PAGES.
     */
    enum OrderXmlFile {
        PAGES, ALBUM
    }

    @Override
    public void photoUpload(int photoIndex) {
        updateUploadProgress();
    }

    @Override
    public void photoPublished(int photoIndex) {
        updateUploadProgress();
    }

    @Override
    public void removePhotoPublished(int photoIndex) {
        // do nothing
    }

    @Override
    public void allPhotosUploadAndPublished(Map<Integer, UploadMobileProjectFileOutput> photosUploadPublished) {
        mUploadMobileProjectFileOutputMap = photosUploadPublished;
        performXMLUpload(OrderXmlFile.ALBUM);
    }

    @Override
    public void onError(OrderUploadManager2.MethodInvoked error) {
        mFailInvokedMethods.add(error);
        stopUploadProgress();
    }

    /**
     * Cancel always asks for confirmation before anything is deleted.
     */
    View.OnClickListener mUploadCancelButtonOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmCancelUpload();
        }
    };

    /**
     * Replays the first failure recorded since the last retry, then lets that step's own chain run
     * on from there.
     */
    View.OnClickListener mUploadRetryButtonOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hide retry button
            showRetryUpload(false);

            // The loop reads a snapshot, so steps retried inside it can append new failures to the
            // live list without disturbing the iteration.
            List<OrderUploadManager2.MethodInvoked> auxMethodsFailed = new ArrayList<>(mFailInvokedMethods);

            Collections.sort(mFailInvokedMethods);

            // Clearing before the retry means that any failures recorded afterwards come only from
            // this attempt.
            mFailInvokedMethods.clear();

            for (OrderUploadManager2.MethodInvoked methodFailed : auxMethodsFailed) {
                // GET_PHOTO_DOMAIN (or a missing entry) falls back to retrying the photo domain call
                switch (methodFailed != null ? methodFailed.getType() : OrderUploadManager2.MethodInvoked.GET_PHOTO_DOMAIN) {
                    case OrderUploadManager2.MethodInvoked.CREATE_PROJ_FLDR:
                        wScreateProjectFolder();
                        QuickLogger.i(TAG, "Retrying wScreateProjectFolder");
                        break;
                    case OrderUploadManager2.MethodInvoked.UPLOAD_PROJ_FILE:
                    case OrderUploadManager2.MethodInvoked.PUBLISH_PROJ_FILE:
                        // Upload and publish failures both restart the manager, which repeats the
                        // photo stage.
                        orderUploadManager2.restart();
                        break;
                    case OrderUploadManager2.MethodInvoked.UPLOAD_XML_FILE:
                        // Assumes every entry of type UPLOAD_XML_FILE is an UploadXMLFile; any other
                        // class would throw here.
                        OrderUploadManager2.MethodInvoked.UploadXMLFile xmlMethod = (OrderUploadManager2.MethodInvoked.UploadXMLFile) methodFailed;
                        // Retrying ALBUM also sends PAGES afterwards, because a successful Album
                        // upload chains into Pages.
                        OrderXmlFile file = xmlMethod.isAlbumXML() ? OrderXmlFile.ALBUM : OrderXmlFile.PAGES;
                        performXMLUpload(file);
                        QuickLogger.i(TAG, "Retrying xmlUpload");
                        break;
                    case OrderUploadManager2.MethodInvoked.UPDATE_PROJ_STATUS:
                        wSUpdateProjectStatus();
                        QuickLogger.i(TAG, "Retrying wSgetPhotoDomain");

                        break;
                    default:
                        // Covers GET_PHOTO_DOMAIN and any unknown type. A successful domain
                        // response runs the whole chain again from the folder creation.
                        wSgetPhotoDomain();
                        QuickLogger.i(TAG, "Retrying wSgetPhotoDomain");
                        break;

                }
                // I just need the first element to handle the re-upload
                break;
            }
        }
    };

    /**
     * Initieaz upload-ul XML
     * @param xmlFile
     */
    private void performXMLUpload(OrderXmlFile xmlFile) {
        // Builds the requested XML file and passes it to wSuploadXMLFile. If building throws, the
        // file stays null and the null-file branch there records and stops as well. A null
        // argument does nothing.
        String projectCode = mProjectDataModel.getProjectCode();
        String clienteCode = mCustomerDataModel.getCustomerCode();

        if(xmlFile != null) {
            File lXMLFile = null;

            if (OrderXmlFile.ALBUM.equals(xmlFile)) {
                Album mAlbumToUpload = new Album();
                // The thumbnail reference is built from the customer URL, the customer code and
                // the project code, so it needs the project folder to exist.
                mAlbumToUpload.setThumb(Album.buildThumb(mCustomerDataModel.getUrlCliente(), clienteCode, projectCode));
                mAlbumToUpload.setName(getAlbumName(false, mSelectedPhotoModel));
                mAlbumToUpload.setLang(mCustomerDataModel.getLanguage());
                // The price is written with String.valueOf(double), so 12.5 becomes "12.5" and 12
                // becomes "12.0".
                mAlbumToUpload.setPrice(String.valueOf(getAlbumPrice()));
                mAlbumToUpload.setCurrency(mCustomerDataModel.getCurrency().id_currency);
                mAlbumToUpload.setCodAlbum(projectCode);
                mAlbumToUpload.setCodClient(clienteCode);
                // Cover text uses the page-text form of the name, which is empty when no album
                // name was chosen.
                mAlbumToUpload.setCoverText(getAlbumName(true, mSelectedPhotoModel));
                try {
                    lXMLFile =mAlbumToUpload.updateGetAlbumXMLFile(getActivity().getApplicationContext());
                } catch (Exception e) {
                    mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UploadXMLFile(OrderXmlFile.ALBUM.equals(xmlFile)));
                    stopUploadProgress();
                    launchToast(getString(R.string.order_upload_file_generic_error));

                }
            } else if (OrderXmlFile.PAGES.equals(xmlFile)) {
                // The outputs are passed in the map's iteration order. The TreeMap from onCreate
                // gives index order; the manager's map is used as it was delivered.
                Pages mPages = new Pages("Android" + Utils.Android.getAppVersionName(getActivity())
                        , projectCode
                        , mCustomerDataModel.getCodCliente()
                        , new ArrayList<>(mUploadMobileProjectFileOutputMap.values())
                        , mSelectedPhotoModel.getSelectedPhotos()
                        , getAlbumName(true, mSelectedPhotoModel)
                        , titleColor
                        , pageColor
                );

                try {
                    lXMLFile = mPages.updateGetPagesXMLFile(getActivity().getApplicationContext());
                } catch (Exception e) {
                    mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UploadXMLFile(OrderXmlFile.ALBUM.equals(xmlFile)));
                    stopUploadProgress();
                    launchToast(getString(R.string.order_upload_file_generic_error));

                }
            }
            // Called even when building failed, so the null-file branch reports the error.
            wSuploadXMLFile(xmlFile, lXMLFile, mCustomerDataModel.getPathCliente(), clienteCode);
        }
    }

    ///////////////////////////
    // Inner classes
    ///////////////////////////

    /**
     * This class handles the get photoDomain WS responses
     */
    private class getPhotoDomainWSEventHandler implements IWsdl2CodeEvents {

        @Override
        public void Wsdl2CodeStartedRequest() {
        }

        @Override
        public void Wsdl2CodeFinished(String methodName, Object Data) {
            // A null Data takes the error branch below.
            photoDomain mPhotoDomain = (photoDomain) Data;

            if (mPhotoDomain != null) {
                // Success needs a case-insensitive "OK" status plus a non-empty URL and storage
                // path. For example, "ok" with both values passes, and "OK" with an empty
                // storagePath fails.
                if (mPhotoDomain.status.compareToIgnoreCase("OK") == 0 && !TextUtils.isEmpty(mPhotoDomain.url) && !TextUtils.isEmpty(mPhotoDomain.storagePath)) {
                    try {
                        // A non-numeric idUrl is only logged. The customer model keeps its earlier
                        // id and the chain continues.
                        mCustomerDataModel.setIdUrl(Integer.parseInt(mPhotoDomain.idUrl));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    mCustomerDataModel.setUrl(mPhotoDomain.url);
                    mCustomerDataModel.setStoragePath(mPhotoDomain.storagePath);

                    updateUploadProgress();
                    // Folder creation starts only after the URL and storage path are stored,
                    // because later uploads read them from the customer model.
                    wScreateProjectFolder();
                } else {
                    mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.GetPhotoDomain());
                    launchToast(getString(R.string.order_upload_path_generic_error));
                    stopUploadProgress();
                }
            } else {
                mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.GetPhotoDomain());
                launchToast(getString(R.string.order_upload_path_generic_error));
                stopUploadProgress();
            }
        }

        @Override
        public void Wsdl2CodeFinishedWithException(Exception ex) {
            // The failure is recorded straight away on the callback's thread. The toast and the
            // cancellation are posted to the main looper.
            mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.GetPhotoDomain());
            QuickLogger.d(TAG, getPhotoDomainWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());

            // A Handler built on the application's main looper runs the Runnable on the UI thread,
            // where toasts and view changes belong.
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    launchToast(getString(R.string.network_error));
                    stopUploadProgress();
                }
            };

            mainHandler.post(myRunnable);
        }

        @Override
        public void Wsdl2CodeEndedRequest() {

        }
    }

    /**
     * This class handles the createProjectFolder responses
     */
    private class createProjectFolderWSEventHandler implements IWsdl2CodeEvents {

        @Override
        public void Wsdl2CodeStartedRequest() {
        }

        @Override
        public void Wsdl2CodeFinished(String methodName, Object Data) {
            projectFolder mProjectFolder = (projectFolder) Data;

            if (mProjectFolder != null) {
                // Both the folder code and the project id must be non-empty. Every later upload,
                // the status update and the server delete identify the project by them.
                if (!TextUtils.isEmpty(mProjectFolder.folderAlbum) && !TextUtils.isEmpty(mProjectFolder.idProject)) {
                    mProjectDataModel.setProjectCode(new String(mProjectFolder.folderAlbum));
                    mProjectDataModel.setIdProject(new String(mProjectFolder.idProject));
                    // start uploading images and xml file
                    updateUploadProgress();
                    // From here on the manager drives the photo stage and reports back through the
                    // callback methods.
                    orderUploadManager2.startImageUploadAndPublish();
                } else {
                    mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.CreateProjectFolder());
                    launchToast(getString(R.string.order_upload_path_generic_error));
                    stopUploadProgress();
                }
            } else {
                mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.CreateProjectFolder());
                launchToast(getString(R.string.order_upload_path_generic_error));
                stopUploadProgress();
            }
        }

        @Override
        public void Wsdl2CodeFinishedWithException(Exception ex) {
            // Recorded so that Retry calls wScreateProjectFolder again, with the domain data
            // already stored.
            mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.CreateProjectFolder());
            QuickLogger.d(TAG, createProjectFolderWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
            // UI work goes through the main looper, in the same way as the photo-domain handler.
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    launchToast(getString(R.string.network_error));
                    stopUploadProgress();
                }
            };

            mainHandler.post(myRunnable);
        }

        @Override
        public void Wsdl2CodeEndedRequest() {
        }
    }

    /**
     * This class handles the publishProjectFile WS responses
     */
    private class publishProjectFileWSEventHandler implements IWsdl2CodeEvents {
        /**
         * The client code is captured when the handler is built and is used for the Album
         * thumbnail and codClient.
         */
        private String clienteCode = mCustomerDataModel.getCodCliente();
        private int selectedPhotoIndex;
        private String projectCode;
        private String idProject;

        /**
         * Each instance belongs to one photo index. The project code and id it carries are passed
         * on to the next upload.
         */
        public publishProjectFileWSEventHandler(int selectedPhotoIndex, String projectCode, String idProject) {
            this.selectedPhotoIndex = selectedPhotoIndex;
            this.projectCode = projectCode;
            this.idProject = idProject;
        }

        @Override
        public void Wsdl2CodeStartedRequest() {}

        @Override
        public void Wsdl2CodeFinished(String methodName, Object Data) {
            publishProjectFileResult mpublishProjectFileResult = (publishProjectFileResult) Data;

            // The result field holds an XML string that is parsed into an upload output. A null or
            // empty result stops the chain.
            if (mpublishProjectFileResult != null && !TextUtils.isEmpty(mpublishProjectFileResult.result)) {
                org.simpleframework.xml.Serializer serializer = new Persister();
                try {
                    UploadMobileProjectFileOutput mUploadFileOutput = serializer.read(UploadMobileProjectFileOutput.class, mpublishProjectFileResult.result);


                    if (mUploadFileOutput != null) {
                        // The output is stored by photo index, and Pages later reads these values.
                        mUploadMobileProjectFileOutputMap.put(selectedPhotoIndex, mUploadFileOutput);

                        // completed image upload, proceed with the next image or the XML file
                        switch (selectedPhotoIndex) {
                            // Index 19 is the last photo. Its success builds Album.xml and sends
                            // it as index 20 to the customer path.
                            case 19:
                                // all photos have been uploaded,  prepare Album.xml file to be upoaded
                                Album mAlbumToUpload = new Album();
                                mAlbumToUpload.setThumb(Album.buildThumb(mCustomerDataModel.getUrlCliente(), clienteCode, projectCode));
                                mAlbumToUpload.setName(getAlbumName(false, mSelectedPhotoModel));
                                mAlbumToUpload.setLang(mCustomerDataModel.getLanguage());
                                mAlbumToUpload.setPrice(String.valueOf(getAlbumPrice()));
                                mAlbumToUpload.setCurrency(mCustomerDataModel.getCurrency().id_currency);
                                mAlbumToUpload.setCodAlbum(projectCode);
                                mAlbumToUpload.setCodClient(clienteCode);
                                mAlbumToUpload.setCoverText(getAlbumName(true, mSelectedPhotoModel));


                                wSuploadMobileProjectFile(selectedPhotoIndex + 1,
                                            UPLOAD_URL,
                                            idProject,
                                            mAlbumToUpload.updateGetAlbumXMLFile(getActivity().getApplicationContext()),
                                            UploadMobileProjectFileFileTypes.XML,
                                            mCustomerDataModel.getCustomerCode(),
                                            projectCode,
                                            mCustomerDataModel.getPathCliente());
                                break;
                            default:
                                // proceed with the next image
                                wSuploadMobileProjectFile(selectedPhotoIndex + 1,
                                        UPLOAD_URL,
                                        idProject,
                                        new File(mSelectedPhotoModel.getSelectedPhotoPathCopy(selectedPhotoIndex+1)),
                                        UploadMobileProjectFileFileTypes.IMAGE,
                                        mCustomerDataModel.getCustomerCode(),
                                        projectCode,
                                        mCustomerDataModel.getStoragePath());
                                break;
                        }
                    } else {
                        stopUploadProgress();
                        launchToast(getString(R.string.order_upload_publish_generic_error));
                    }
                } catch (Exception e) {
                    stopUploadProgress();
                    e.printStackTrace();
                    launchToast(getString(R.string.order_upload_publish_generic_error));
                }
            } else {
                stopUploadProgress();
                launchToast(getString(R.string.order_upload_publish_generic_error));
            }
        }

        @Override
        public void Wsdl2CodeFinishedWithException(Exception ex) {
            QuickLogger.d(TAG, publishProjectFileWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
            // Toast and cancellation run on the main looper through a posted Runnable.
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    launchToast(getString(R.string.network_error));
                    stopUploadProgress();
                }
            };

            mainHandler.post(myRunnable);
        }

        @Override
        public void Wsdl2CodeEndedRequest() {
        }
    }

    /**
     * This class handles the updateProjectStatus WS responses
     */
    private class updateProjectStatusWSEventHandler implements IWsdl2CodeEvents {

        @Override
        public void Wsdl2CodeStartedRequest() {
        }

        @Override
        public void Wsdl2CodeFinished(String methodName, Object Data) {
            // Data is expected to be a plain status string, and a null value takes the error
            // branch.
            String mUpdateProjectStatus = (String) Data;

            if (mUpdateProjectStatus != null) {
                // The check is a case-sensitive substring test. "STATUS OK" passes but "ok" fails,
                // unlike the case-insensitive exact match in the domain and delete handlers.
                if (!TextUtils.isEmpty(mUpdateProjectStatus) && mUpdateProjectStatus.contains("OK")) {
                    updateUploadProgress();
                    // The last progress step is counted before the screen changes.
                    uploadCompletedSuccessfully();
                } else {
                    mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UpdateProjectStatus());
                    launchToast(getString(R.string.order_upload_path_generic_error));
                    stopUploadProgress();
                }
            } else {
                mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UpdateProjectStatus());
                launchToast(getString(R.string.order_upload_path_generic_error));
                stopUploadProgress();
            }
        }

        @Override
        public void Wsdl2CodeFinishedWithException(Exception ex) {
            // Recorded so that Retry calls only the status update again, since all the files are
            // already on the server.
            mFailInvokedMethods.add(new OrderUploadManager2.MethodInvoked.UpdateProjectStatus());
            QuickLogger.d(TAG, updateProjectStatusWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());

            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    launchToast(getString(R.string.network_error));
                    stopUploadProgress();
                }
            };
            mainHandler.post(myRunnable);
        }

        @Override
        public void Wsdl2CodeEndedRequest() {
        }
    }

    /**
     * This class handles the order cancellation WS responses
     */
    private class delCustomerProjectWSEventHandler implements IWsdl2CodeEvents {

        @Override
        public void Wsdl2CodeStartedRequest() {
            // Shows the progress layout while the delete runs. Wsdl2CodeEndedRequest hides it
            // again.
            setProgressBarLayoutVisibility(true);
        }

        @Override
        public void Wsdl2CodeFinished(String methodName, Object Data) {
            String mDeleteProjectStatus = (String) Data;

            // Needs an exact case-insensitive "OK". Any other response only shows an error, and
            // the user leaves either way.
            if (!TextUtils.isEmpty(mDeleteProjectStatus) && mDeleteProjectStatus.compareToIgnoreCase("OK") == 0) {
                QuickLogger.d(TAG, "delete successful");
            } else {
                launchToast(getString(R.string.order_upload_cancellation_generic_error));
            }

            // Transfer control to EntryMenu activity
            Intent intent = new Intent(getActivity(), EntryMenuActivity.class);
            // The delete outcome does not change the navigation, and the flags reuse the existing
            // entry menu.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
        }

        @Override
        public void Wsdl2CodeFinishedWithException(Exception ex) {
            QuickLogger.d(TAG, delCustomerProjectWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
            // The exception path hides the progress layout itself before navigating away on the
            // main looper.
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    launchToast(getString(R.string.network_error));
                    setProgressBarLayoutVisibility(false);

                    // Transfer control to EntryMenu activity
                    Intent intent = new Intent(getActivity(), EntryMenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            };

            mainHandler.post(myRunnable);
        }

        @Override
        public void Wsdl2CodeEndedRequest() {
            // Hides the progress layout that Wsdl2CodeStartedRequest showed.
            setProgressBarLayoutVisibility(false);
        }
    }
}
