/*
 * Each public method names a web-service operation, its result type and its parameter name-value
 * pairs, and hands them to callAsync or call. call builds the envelope, posts it over
 * HttpURLConnection and passes the answer to parseResponse, which walks down to the result element
 * and hands it to read. write and read walk objects by reflection, so the VOs' public field names
 * are the XML element names and must match the service. The handler given to the constructor is
 * shared by every async call of the instance.
 */
package com.dormelin.photoapp.data.soapWS;

import android.os.AsyncTask;
import android.util.Xml;

import com.dormelin.photoapp.Config;
import com.dormelin.photoapp.util.QuickLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Client of the shop's SOAP web service: SOAP 1.1 envelopes posted to {@link #SERVICE_PATH} on
 * {@link Config#getServerUrl()}. Parameters and results are mapped to and from XML elements by the
 * VOs' public fields; a Vector's items are elements of its element type. The ...Async methods run
 * the call in an AsyncTask (see {@link IWsdl2CodeEvents}; a cancelled call reports nothing); the
 * others run it on the caller's thread.
 */
public class adb {

    /**
     * Used both as the namespace of the operation element and as the start of the SOAPAction
     * header, so it must match the service's namespace exactly.
     */
    private static final String NAMESPACE = "http://photoapp.dormelin.com/";
    /**
     * Appended directly to Config.getServerUrl(), which therefore must not end with a slash.
     */
    private static final String SERVICE_PATH = "/CScode/PhotoAppService.asmx";
    private static final String TAG = adb.class.getSimpleName();
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Thirty seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Null when the no-argument constructor is used; async calls then still run, but they report
     * nothing.
     */
    private final IWsdl2CodeEvents mHandler;

    public adb() {
        this(null);
    }

    public adb(IWsdl2CodeEvents handler) {
        mHandler = handler;
    }

    /**
     * Like every ...Async method, this starts the task at once and returns it; the result reaches
     * the handler's Wsdl2CodeFinished with the operation name as methodName.
     */
    public AsyncTask<Void, Void, Object> customerLoginWithPartnerAsync(String key, String businessCode, String email,
            String password, String idPartner) {
        return callAsync("customerLoginWithPartner", VectorcustomerLoginData.class, "key", key, "businessCode",
                businessCode, "email", email, "password", password, "idPartner", idPartner);
    }

    public AsyncTask<Void, Void, Object> getCustomerDetailsByEmailWithPartnerAsync(String key, String businessCode,
            String email, String idPartner) {
        return callAsync("getCustomerDetailsByEmailWithPartner", CustomersVO.class, "key", key, "businessCode",
                businessCode, "email", email, "idPartner", idPartner);
    }

    public AsyncTask<Void, Void, Object> GetCategoryProductsUser2Async(String key, String businessCode, String lang,
            String user_type, String idPartner, String countryIso) {
        return callAsync("GetCategoryProductsUser2", VectorCategoryProduct.class, "key", key, "businessCode",
                businessCode, "lang", lang, "user_type", user_type, "idPartner", idPartner, "countryIso", countryIso);
    }

    /**
     * idPartner is an int here but a String in the login calls; write turns both into the same
     * element text.
     */
    public AsyncTask<Void, Void, Object> GetProductByReferenceByPartnerAsync(String key, String secret,
            String productReference, String countryIso, String lang, int idPartner) {
        return callAsync("GetProductByReferenceByPartner", Product.class, "key", key, "secret", secret,
                "productReference", productReference, "countryIso", countryIso, "lang", lang, "idPartner", idPartner);
    }

    public AsyncTask<Void, Void, Object> getCountryAsync(String key, String secret) {
        // The result element is read as plain text, trimmed.
        return callAsync("getCountry", String.class, "key", key, "secret", secret);
    }

    public AsyncTask<Void, Void, Object> GetTypesOfFinishByPartnerAsync(String key, String secret,
            String product_reference, String countryId, String currencyId, String lang, int idPartner) {
        return callAsync("GetTypesOfFinishByPartner", VectorTypeOfFinishVO.class, "key", key, "secret", secret,
                "product_reference", product_reference, "countryId", countryId, "currencyId", currencyId, "lang", lang,
                "idPartner", idPartner);
    }

    public AsyncTask<Void, Void, Object> GetQuantityDiscountsAsync(String key, String secret, int idPartner,
            String product_reference, String countryId, VectorTypeOfFinishVO finishes) {
        // The finishes Vector is written as one child element per item, each named after the
        // item's class, here TypeOfFinishVO.
        return callAsync("GetQuantityDiscounts", VectorItemDiscountVO.class, "key", key, "secret", secret,
                "idPartner", idPartner, "product_reference", product_reference, "countryId", countryId,
                "finishes", finishes);
    }

    /** Answers the voucher's CouponVO, or null when the shop has no such voucher for the product. */
    public AsyncTask<Void, Void, Object> GetCouponByVoucherAsync(String key, String secret, String id_voucher,
            String product_reference, int id_finish, int idPartner) {
        return callAsync("GetCouponByVoucher", CouponVO.class, "key", key, "secret", secret, "id_voucher",
                id_voucher, "product_reference", product_reference, "id_finish", id_finish, "idPartner", idPartner);
    }

    public AsyncTask<Void, Void, Object> GetPartnerAsync(String key, String secret, int idPartner) {
        return callAsync("GetPartner", Partners.class, "key", key, "secret", secret, "idPartner", idPartner);
    }

    public AsyncTask<Void, Void, Object> GetShipmentCategoriesAsync(String key, String secret,
            VectorOrderProductVO products, ShipmentAddressVO shipAddress, String currencyId, String locale) {
        // Both nested VOs are written field by field; a null products or shipAddress is left out
        // of the request entirely.
        return callAsync("GetShipmentCategories", VectorShipmentCategoryVO.class, "key", key, "secret", secret,
                "products", products, "shipAddress", shipAddress, "currencyId", currencyId, "locale", locale);
    }

    /** Answers the stores where the delivery category ref_category can be picked up. */
    public AsyncTask<Void, Void, Object> GetStoresByCategoryAsync(String key, String secret, String ref_category,
            String countryIso, int idPartner) {
        return callAsync("GetStoresByCategory", VectorStoreCatVO.class, "key", key, "secret", secret,
                "ref_category", ref_category, "countryIso", countryIso, "idPartner", idPartner);
    }

    public AsyncTask<Void, Void, Object> CalculateReportShipmentsAsync(String key, String secret,
            VectorOrderProductVO products, String currencyId, double sub_total, ShipmentAddressVO shipAddress,
            String ref_category) {
        // sub_total is written with String.valueOf, so 12.5 goes out as 12.5, but 1.0E7 goes out
        // in exponent form.
        return callAsync("CalculateReportShipments", ReportShipmentResult.class, "key", key, "secret", secret,
                "products", products, "currencyId", currencyId, "sub_total", sub_total, "shipAddress", shipAddress,
                "ref_category", ref_category);
    }

    public AsyncTask<Void, Void, Object> GetPaymentsAsync(String key, String secret, String countryIso) {
        return callAsync("GetPayments", PaymentsConfigVO.class, "key", key, "secret", secret, "countryIso",
                countryIso);
    }

    public AsyncTask<Void, Void, Object> SaveOrderAsync(String key, String secret, OrderDetailsVO order,
            int customerId) {
        // The saved order comes back as a new OrderDetailsVO read from the answer, not as the
        // object passed in.
        return callAsync("SaveOrder", OrderDetailsVO.class, "key", key, "secret", secret, "order", order,
                "customerId", customerId);
    }

    public AsyncTask<Void, Void, Object> copyProductsToBuyAsync(String key, String secret, String order_id,
            VectorcopyProductsToBuyArgs args) {
        return callAsync("copyProductsToBuy", String.class, "key", key, "secret", secret, "order_id", order_id,
                "args", args);
    }

    public AsyncTask<Void, Void, Object> SetUploadStatusAsync(String key, String secret, int order_id) {
        // An empty result element gives null rather than 0, because parseSimple returns null for
        // empty text.
        return callAsync("SetUploadStatus", Integer.class, "key", key, "secret", secret, "order_id", order_id);
    }

    public AsyncTask<Void, Void, Object> UpdateDiscountsAsync(String key, String secret, int order_id) {
        return callAsync("UpdateDiscounts", Integer.class, "key", key, "secret", secret, "order_id", order_id);
    }

    public AsyncTask<Void, Void, Object> GetOrderAsync(String key, String secret, int order_id) {
        return callAsync("GetOrder", OrderDetailsVO.class, "key", key, "secret", secret, "order_id", order_id);
    }

    public AsyncTask<Void, Void, Object> getCountriesAsync(String key, String secret) {
        return callAsync("getCountries", VectorworldCountries.class, "key", key, "secret", secret);
    }

    public AsyncTask<Void, Void, Object> getStatesByCountryISOAsync(String key, String secret, String country_ISO) {
        return callAsync("getStatesByCountryISO", VectorworldStates.class, "key", key, "secret", secret,
                "country_ISO", country_ISO);
    }

    /**
     * Synchronous form of the async call: it runs on the caller's thread and throws IOException
     * instead of reporting to a handler, so Android does not allow it on the main thread.
     */
    public VectorworldStates getStatesByCountryISO(String key, String secret, String country_ISO) throws IOException {
        return (VectorworldStates) call("getStatesByCountryISO", VectorworldStates.class, "key", key, "secret",
                secret, "country_ISO", country_ISO);
    }

    public AsyncTask<Void, Void, Object> getProvincesByStateIdAsync(String key, String secret, int idState) {
        return callAsync("getProvincesByStateId", VectorworldProvinces.class, "key", key, "secret", secret,
                "idState", idState);
    }

    public VectorworldProvinces getProvincesByStateId(String key, String secret, int idState) throws IOException {
        return (VectorworldProvinces) call("getProvincesByStateId", VectorworldProvinces.class, "key", key,
                "secret", secret, "idState", idState);
    }

    public AsyncTask<Void, Void, Object> getPhotoDomainAsync(String key, String secret) {
        return callAsync("getPhotoDomain", photoDomain.class, "key", key, "secret", secret);
    }

    public AsyncTask<Void, Void, Object> createProjectFolderAsync(String key, String secret,
            createProjectFolderArgs args) {
        return callAsync("createProjectFolder", projectFolder.class, "key", key, "secret", secret, "args", args);
    }

    public AsyncTask<Void, Void, Object> publishProjectFileAsync(String key, String secret, String storagePath,
            String projectCode, String idProject, int fileType, String originalFileName, String storageFileName,
            String checksum, int fileLength, int idUrl) {
        // projectFileParams builds the same eleven parameters for publishProjectFile and
        // getProjectFileResult, so all three send them in the same order.
        return callAsync("publishProjectFile", publishProjectFileResult.class, projectFileParams(key, secret,
                storagePath, projectCode, idProject, fileType, originalFileName, storageFileName, checksum,
                fileLength, idUrl));
    }

    public publishProjectFileResult publishProjectFile(String key, String secret, String storagePath,
            String projectCode, String idProject, int fileType, String originalFileName, String storageFileName,
            String checksum, int fileLength, int idUrl) throws IOException {
        return (publishProjectFileResult) call("publishProjectFile", publishProjectFileResult.class,
                projectFileParams(key, secret, storagePath, projectCode, idProject, fileType, originalFileName,
                        storageFileName, checksum, fileLength, idUrl));
    }

    public getProjectFileResult getProjectFileResult(String key, String secret, String storagePath,
            String projectCode, String idProject, int fileType, String originalFileName, String storageFileName,
            String checksum, int fileLength, int idUrl) throws IOException {
        // Posts the getProjectFile operation synchronously.
        return (getProjectFileResult) call("getProjectFile", getProjectFileResult.class, projectFileParams(key,
                secret, storagePath, projectCode, idProject, fileType, originalFileName, storageFileName, checksum,
                fileLength, idUrl));
    }

    public AsyncTask<Void, Void, Object> updateProjectStatusAsync(String key, String secret, String idProject,
            String projectCode) {
        return callAsync("updateProjectStatus", String.class, "key", key, "secret", secret, "idProject", idProject,
                "projectCode", projectCode);
    }

    public AsyncTask<Void, Void, Object> delCustomerProjectAsync(String key, String secret, String codCliente,
            String projectCode) {
        return callAsync("delCustomerProject", String.class, "key", key, "secret", secret, "codCliente",
                codCliente, "projectCode", projectCode);
    }

    private static Object[] projectFileParams(String key, String secret, String storagePath, String projectCode,
            String idProject, int fileType, String originalFileName, String storageFileName, String checksum,
            int fileLength, int idUrl) {
        // Returns pairs laid out as call expects them: even indexes hold names and odd indexes
        // hold their values.
        return new Object[]{"key", key, "secret", secret, "storagePath", storagePath, "projectCode", projectCode,
                "idProject", idProject, "fileType", fileType, "originalFileName", originalFileName,
                "storageFileName", storageFileName, "checksum", checksum, "fileLength", fileLength, "idUrl", idUrl};
    }

    /**
     * execute() runs the task on AsyncTask's serial executor, so calls from this client and from
     * other tasks queue one behind another; the caller may cancel the returned task.
     */
    private AsyncTask<Void, Void, Object> callAsync(final String method, final Class<?> resultType,
            final Object... params) {
        return new AsyncTask<Void, Void, Object>() {
            // Set on the worker thread and read in onPostExecute, which AsyncTask runs afterwards;
            // a set error suppresses Wsdl2CodeFinished.
            private Exception mError;

            @Override
            protected void onPreExecute() {
                if (mHandler != null) {
                    mHandler.Wsdl2CodeStartedRequest();
                }
            }

            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return call(method, resultType, params);
                } catch (Exception e) {
                    // Every failure is logged with the operation name, even when no handler is
                    // set.
                    QuickLogger.e(TAG, method + ": " + e);
                    mError = e;
                    // Reported only when the task is not cancelled; a cancelled task skips
                    // onPostExecute, so it reports nothing at all.
                    if (mHandler != null && !isCancelled()) {
                        mHandler.Wsdl2CodeFinishedWithException(e);
                    }
                    // Returning null still leads to onPostExecute, where Ended fires but Finished
                    // is skipped because mError is set.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (mHandler != null) {
                    mHandler.Wsdl2CodeEndedRequest();
                    // A successful call whose answer has no result still reports Finished, with
                    // null.
                    if (mError == null) {
                        mHandler.Wsdl2CodeFinished(method, result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Posts one SOAP request; params are name, value pairs. Returns the mapped result, null when the
     * answer has none. A SOAP fault, an HTTP error or an unreadable answer throws IOException.
     */
    private Object call(String method, Class<?> resultType, Object... params) throws IOException {
        // The URL is built on every call, so a change to the server property takes effect on the
        // next request.
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.getServerUrl() + SERVICE_PATH)
                .openConnection();
        try {
            // The envelope is serialized first so that its exact byte length is known for
            // fixed-length streaming.
            byte[] body = envelope(method, params);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 expects the action in quotes: the namespace followed by the operation name.
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            // Statuses of 400 and above read the error stream, so a SOAP fault sent with HTTP 500
            // is still parsed and thrown with its faultstring.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The stream is null when the server sent no body; then only the status code is
            // reported.
            if (in == null) {
                throw new IOException(method + ": HTTP " + code);
            }
            try {
                return parseResponse(in, resultType);
            } finally {
                in.close();
            }
        } finally {
            // Disconnect runs in every case, also after an exception while writing or parsing.
            connection.disconnect();
        }
    }

    private static byte[] envelope(String method, Object[] params) throws IOException {
        StringWriter writer = new StringWriter();
        XmlSerializer s = Xml.newSerializer();
        s.setOutput(writer);
        s.startDocument("UTF-8", null);
        s.setPrefix("soap", SOAP_ENV);
        s.startTag(SOAP_ENV, "Envelope");
        s.startTag(SOAP_ENV, "Body");
        s.setPrefix("", NAMESPACE);
        s.startTag(NAMESPACE, method);
        // params must come in name-value pairs; with an odd count, params[i + 1] runs past the end
        // of the array.
        for (int i = 0; i < params.length; i += 2) {
            write(s, (String) params[i], params[i + 1]);
        }
        s.endTag(NAMESPACE, method);
        s.endTag(SOAP_ENV, "Body");
        s.endTag(SOAP_ENV, "Envelope");
        s.endDocument();
        // The UTF-8 bytes match the encoding declared in the XML header and in Content-Type.
        return writer.toString().getBytes("UTF-8");
    }

    /** Reads Envelope/Body/{method}Response/{method}Result, or throws the Fault's text. */
    private static Object parseResponse(InputStream in, Class<?> resultType) throws IOException {
        try {
            XmlPullParser p = Xml.newPullParser();
            // With namespace processing on, getName returns local names, so "Fault" matches
            // whatever prefix the server uses.
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser detect the encoding from the document.
            p.setInput(in, null);
            for (int event = p.next(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                // Depth 1 is Envelope, 2 is Body and 3 is the response element; an end tag at
                // depth 3 or less before any depth-4 start means there is no result, so an empty
                // response element gives null.
                if (event == XmlPullParser.END_TAG && p.getDepth() <= 3) {
                    return null; // the response element has no result
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Fault is checked at any depth and before the depth test, so a Fault inside Body
                // is thrown rather than read.
                if ("Fault".equals(p.getName())) {
                    throw new IOException("SOAP fault: " + readFaultString(p));
                }
                // Depth 4 is the result element; its children map onto resultType's fields.
                if (p.getDepth() == 4) {
                    return read(p, resultType);
                }
            }
            return null;
        } catch (IOException e) {
            // IOExceptions pass through unchanged so the fault text survives; parser, reflection
            // and number errors are wrapped instead.
            throw e;
        } catch (Exception e) {
            throw new IOException("Unreadable answer: " + e, e);
        }
    }

    private static String readFaultString(XmlPullParser p) throws Exception {
        int depth = p.getDepth();
        // Stops when the depth drops below the Fault's own depth; if no faultstring was found, the
        // text is empty.
        while (p.next() != XmlPullParser.END_DOCUMENT && p.getDepth() >= depth) {
            if (p.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
                return p.nextText();
            }
        }
        return "";
    }

    /** Writes value as element name: text for simple values, items for Vectors, fields for VOs. */
    static void write(XmlSerializer s, String name, Object value) throws IOException {
        // Null values, null Vector items included, produce no element at all, so the server sees
        // them as absent.
        if (value == null) {
            return;
        }
        s.startTag(null, name);
        if (isSimple(value.getClass())) {
            // Simple values are written with String.valueOf, for example true, 42 or 3.5.
            s.text(String.valueOf(value));
        } else if (value instanceof Vector) {
            for (Object item : (Vector<?>) value) {
                // Each item is named after its class's simple name, so a TypeOfFinishVO item
                // becomes a TypeOfFinishVO element.
                write(s, item == null ? "item" : item.getClass().getSimpleName(), item);
            }
        } else {
            try {
                // getFields includes inherited public fields, so a StoreCatVO also writes shop_id;
                // the language does not fix the order in which they are returned.
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        write(s, f.getName(), f.get(value));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
        }
        s.endTag(null, name);
    }

    /** Reads the element at the parser's START_TAG as type; leaves the parser at its END_TAG. */
    static Object read(XmlPullParser p, Class<?> type) throws Exception {
        // xsi:nil="true" maps to null, and nextText moves the parser to the element's end tag, as
        // read promises.
        if ("true".equals(p.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
            p.nextText();
            return null;
        }
        if (isSimple(type)) {
            // Text is trimmed before parsing, so " 12 " reads as 12; String results are trimmed
            // too.
            return parseSimple(p.nextText().trim(), type);
        }
        // Needs an accessible no-argument constructor; the VOs and Vector subclasses here have the
        // implicit one.
        Object value = type.newInstance();
        // The item type comes from the generic superclass, so this works only for classes declared
        // like VectorCover extends Vector<Cover>; a raw Vector has no type argument to read.
        Class<?> itemType = Vector.class.isAssignableFrom(type)
                ? (Class<?>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0] : null;
        // nextTag skips whitespace and returns END_TAG at the element's end, which ends the loop
        // with the parser where read promises.
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (itemType != null) {
                ((Vector<Object>) value).add(read(p, itemType));
                continue;
            }
            // Element names must equal public field names exactly, case included; unknown elements
            // are skipped whole.
            Field f = fieldOrNull(type, p.getName());
            if (f == null) {
                skip(p);
            } else {
                Object fieldValue = read(p, f.getType());
                // A null for a primitive field, from an empty or nil element, leaves the default 0
                // or false, because Field.set throws when given null for a primitive.
                if (fieldValue != null || !f.getType().isPrimitive()) {
                    f.set(value, fieldValue);
                }
            }
        }
        return value;
    }

    private static Field fieldOrNull(Class<?> type, String name) {
        try {
            Field f = type.getField(name);
            return Modifier.isStatic(f.getModifiers()) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static void skip(XmlPullParser p) throws Exception {
        // Starts at depth 1 for the current start tag and stops when its matching end tag brings
        // the depth to 0, so nested children are skipped too.
        for (int depth = 1; depth > 0; ) {
            int event = p.next();
            depth += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
        }
    }

    private static boolean isSimple(Class<?> type) {
        // Primitives, String, any Number subclass and Boolean are handled as text; everything else
        // is treated as a Vector or a VO.
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class;
    }

    private static Object parseSimple(String text, Class<?> type) {
        if (type == String.class) {
            return text;
        }
        // Empty text gives null for every type other than String, and read then leaves primitive
        // fields at their defaults.
        if (text.length() == 0) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // Integer.valueOf throws NumberFormatException on text such as 12.0; parseResponse
            // wraps that as an unreadable answer.
            return Integer.valueOf(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf never throws: anything other than "true", in any case, reads as
            // false, so "1" becomes false.
            return Boolean.valueOf(text);
        }
        // Reached for primitives such as float or char and for Number types such as BigDecimal,
        // all of which isSimple accepts.
        throw new IllegalArgumentException("Unsupported type " + type);
    }
}
