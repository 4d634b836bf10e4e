/*
 * Stand-in for the shop's server, which can't be had here. It answers what the app sends:
 * the SOAP 1.1 web service of com.dormelin.photoapp.data.soapWS.adb (POST SERVICE_PATH), the
 * multipart upload of project files (POST UPLOAD_PATH) and the stored files (GET FILES_PATH...).
 * Plain Java (JDK HttpServer and DOM), loopback only. Catalogue, customers, geography, shipping and
 * payments come from the seed file shop-seed.xml beside it; projects, uploaded files and orders are
 * kept as they arrive, and answers are computed from the request and that state, with two
 * exceptions: getCountry answers the seed's callerCountry (a loopback caller cannot be located),
 * and GetCategoryProductsUser2 lists every seed category whatever the language, user type,
 * partner or country asked for.
 * Start it alone with: java -cp target/test-classes com.dormelin.photoapp.shopserver.ShopServer [port]
 */
package com.dormelin.photoapp.shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Adler32;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class ShopServer {

    public static final String SERVICE_PATH = "/CScode/PhotoAppService.asmx";
    public static final String UPLOAD_PATH = "/CScode/uploadMobileProjectFile.aspx";
    public static final String FILES_PATH = "/files/";
    /** Name of the upload for {@link #refuseOnce(String)}; SOAP operations go by their own name. */
    public static final String UPLOAD = "upload";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS = "http://photoapp.dormelin.com/";
    private static final String[] SIZES = {"XL", "L", "M", "S", "XS", "XXS"};
    private static final int[] SIZE_EDGES = {2048, 1024, 512, 256, 128, 64};

    /** A customer's project: its files by storage name, the publish answers, and its status. */
    public static class Project {
        public String code, idProject, codCliente, name, productReference, status = "created";
        public final Map<String, File> files = new LinkedHashMap<>();
        public final Map<String, String> published = new LinkedHashMap<>();
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Element mSeed;
    private final Document mStore;
    private final File mStorage;
    private final Map<String, Project> mProjects = new LinkedHashMap<>();
    private final Map<Integer, Element> mOrders = new LinkedHashMap<>();
    private final Map<Integer, List<Project>> mOrderProjects = new HashMap<>();
    private final Set<String> mRefusals = new HashSet<>();
    private int mNextId = 1;

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public ShopServer(int port) throws Exception {
        try (InputStream in = ShopServer.class.getResourceAsStream("shop-seed.xml")) {
            mSeed = parse(in).getDocumentElement();
        }
        mStore = parse(new ByteArrayInputStream("<store/>".getBytes(StandardCharsets.UTF_8)));
        mStorage = Files.createTempDirectory("shop-storage").toFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Shop server stand-in at " + server.getBaseUrl() + " (press Enter to stop)");
        System.in.read();
        server.stop();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The next request of the operation (a SOAP operation's name, or UPLOAD) fails. */
    public synchronized void refuseOnce(String operation) {
        mRefusals.add(operation);
    }

    public synchronized Project project(String projectCode) {
        return mProjects.get(projectCode);
    }

    /** The saved order (an OrderDetailsVO element), or null. */
    public synchronized Element order(int idOrder) {
        return mOrders.get(idOrder);
    }

    // ---- HTTP ----

    private void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        boolean post = "POST".equals(exchange.getRequestMethod());
        int status = 200;
        String type = "text/xml; charset=utf-8";
        byte[] body;
        try {
            byte[] request = readAll(exchange.getRequestBody());
            if (post && SERVICE_PATH.equals(path)) {
                try {
                    body = soap(request, base);
                } catch (Exception e) {
                    status = 500;
                    body = fault(String.valueOf(e.getMessage()));
                }
            } else if (post && UPLOAD_PATH.equals(path)) {
                body = upload(exchange.getRequestHeaders().getFirst("Content-Type"), request)
                        .getBytes(StandardCharsets.UTF_8);
            } else if (!post && path.startsWith(FILES_PATH)
                    && new File(mStorage, path.substring(FILES_PATH.length())).isFile()) {
                body = Files.readAllBytes(new File(mStorage, path.substring(FILES_PATH.length())).toPath());
                type = URLConnection.guessContentTypeFromName(path) != null
                        ? URLConnection.guessContentTypeFromName(path) : "application/octet-stream";
            } else {
                status = 404;
                type = "text/plain";
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain";
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized void refused(String operation) {
        if (mRefusals.remove(operation)) {
            throw new IllegalStateException("Refused: " + operation);
        }
    }

    // ---- SOAP ----

    private byte[] soap(byte[] request, String base) throws Exception {
        Element envelope = parse(new ByteArrayInputStream(request)).getDocumentElement();
        Element call = kids(kids(envelope, "Body").get(0), null).get(0);
        String op = name(call);
        refused(op);
        Document out = parse(new ByteArrayInputStream(("<e:Envelope xmlns:e=\"" + SOAP_ENV
                + "\"><e:Body/></e:Envelope>").getBytes(StandardCharsets.UTF_8)));
        Object answer;
        synchronized (this) {
            answer = answer(op, call, out, base);
        }
        Element response = out.createElementNS(NS, op + "Response");
        kids(out.getDocumentElement(), "Body").get(0).appendChild(response);
        if (answer != null) {
            Element result = (Element) response.appendChild(out.createElementNS(NS, op + "Result"));
            if (answer instanceof Element) {
                while (((Element) answer).getFirstChild() != null) {
                    result.appendChild(((Element) answer).getFirstChild());
                }
            } else if (answer instanceof List) {
                for (Object item : (List<?>) answer) {
                    result.appendChild((Element) item);
                }
            } else {
                result.setTextContent(String.valueOf(answer));
            }
        }
        return serialize(out);
    }

    private static byte[] fault(String message) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                + message.replace("&", "&amp;").replace("<", "&lt;")
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The answer of one operation: an Element (a VO's fields), a List of Elements (a Vector's items),
     * a String or Integer, or null (no result).
     */
    private Object answer(String op, Element p, Document out, String base) throws Exception {
        switch (op) {
            case "customerLoginWithPartner": {
                Element c = customer(t(p, "email"));
                boolean ok = c != null && t(c, "password").equals(t(p, "password")) && "0".equals(t(c, "deleted"));
                return list(node(out, "customerLoginData", "status", ok ? "OK" : "INVALID",
                        "customerID", ok ? t(c, "customerID") : "", "customerCode", ok ? t(c, "customerCode") : "",
                        "customerEmail", ok ? t(c, "email") : ""));
            }
            case "getCustomerDetailsByEmailWithPartner": {
                Element c = customer(t(p, "email"));
                if (c == null) {
                    return null;
                }
                Element vo = copy(out, c, "CustomersVO", "password", "customerID", "customerCode");
                vo.appendChild(node(out, "urlCliente", null, base + FILES_PATH));
                return vo;
            }
            case "GetCategoryProductsUser2":
                return copies(out, kids(mSeed, "category"), "CategoryProduct");
            case "GetProductByReferenceByPartner": {
                Element product = product(t(p, "productReference"));
                return product == null ? null : copy(out, product, "Product", "finish", "discount");
            }
            case "getCountry":
                return t(mSeed, "callerCountry");
            case "GetTypesOfFinishByPartner": {
                List<Element> finishes = new ArrayList<>();
                Element product = product(t(p, "product_reference"));
                double rate = rate(t(p, "currencyId"));
                for (Element f : product == null ? new ArrayList<Element>() : kids(product, "finish")) {
                    finishes.add(node(out, "TypeOfFinishVO", "id_finish", t(f, "id_finish"), "description",
                            t(f, "description"), "extra_price", round(d(f, "extra_price") * rate)));
                }
                return finishes;
            }
            case "GetQuantityDiscounts": {
                Set<String> finishIds = new HashSet<>();
                for (Element f : kids(kids(p, "finishes").isEmpty() ? p : kids(p, "finishes").get(0), null)) {
                    finishIds.add(t(f, "id_finish"));
                }
                List<Element> discounts = new ArrayList<>();
                Element product = product(t(p, "product_reference"));
                for (Element dsc : product == null ? new ArrayList<Element>() : kids(product, "discount")) {
                    if (finishIds.contains(t(dsc, "id_finish"))) {
                        discounts.add(copy(out, dsc, "ItemDiscountVO", "id_finish"));
                    }
                }
                return discounts;
            }
            case "GetCouponByVoucher": {
                Element coupon = coupon(t(p, "id_voucher"), t(p, "product_reference"));
                return coupon == null ? null : copy(out, coupon, "CouponVO", "product_reference");
            }
            case "GetPartner":
                for (Element partner : kids(mSeed, "partner")) {
                    if (t(partner, "id").equals(t(p, "idPartner"))) {
                        return copy(out, partner, "Partners", "id");
                    }
                }
                return null;
            case "getCountries": {
                List<Element> countries = new ArrayList<>();
                for (Element c : kids(mSeed, "country")) {
                    countries.add(copy(out, c, "worldCountries", "state"));
                }
                return countries;
            }
            case "getStatesByCountryISO": {
                List<Element> states = new ArrayList<>();
                for (Element c : kids(mSeed, "country")) {
                    if (t(c, "country_iso").equalsIgnoreCase(t(p, "country_ISO"))) {
                        for (Element s : kids(c, "state")) {
                            states.add(copy(out, s, "worldStates", "province"));
                        }
                    }
                }
                return states;
            }
            case "getProvincesByStateId": {
                List<Element> provinces = new ArrayList<>();
                for (Element c : kids(mSeed, "country")) {
                    for (Element s : kids(c, "state")) {
                        if (t(s, "idState").equals(t(p, "idState"))) {
                            provinces.addAll(copies(out, kids(s, "province"), "worldProvinces"));
                        }
                    }
                }
                return provinces;
            }
            case "GetShipmentCategories":
                return shipmentCategories(p, out);
            case "CalculateReportShipments":
                return reportShipments(p, out);
            case "GetStoresByCategory": {
                List<Element> stores = new ArrayList<>();
                for (Element s : kids(mSeed, "store")) {
                    if (s.getAttribute("category").equals(t(p, "ref_category")) && (t(p, "countryIso").isEmpty()
                            || t(s, "country").equalsIgnoreCase(t(p, "countryIso")))) {
                        stores.add(copy(out, s, "StoreCatVO"));
                    }
                }
                return stores;
            }
            case "GetPayments": {
                Element payments = null;
                for (Element e : kids(mSeed, "payments")) {
                    if (e.getAttribute("country").equalsIgnoreCase(t(p, "countryIso"))
                            || (payments == null && "*".equals(e.getAttribute("country")))) {
                        payments = e;
                    }
                }
                return copy(out, payments, "PaymentsConfigVO");
            }
            case "SaveOrder": {
                if (customerById(t(p, "customerId")) == null || kids(p, "order").isEmpty()) {
                    throw new IllegalArgumentException("Unknown customer or no order");
                }
                int id = mNextId++;
                Element order = (Element) mStore.importNode(kids(p, "order").get(0), true);
                set(order, "id_order", String.valueOf(id));
                set(order, "order_number", "W" + id);
                set(order, "order_state", "1");
                mOrders.put(id, order);
                mOrderProjects.put(id, new ArrayList<Project>());
                return copy(out, order, "OrderDetailsVO");
            }
            case "copyProductsToBuy": {
                int id = Integer.parseInt(t(p, "order_id"));
                if (!mOrders.containsKey(id)) {
                    return "ERROR: unknown order";
                }
                List<Project> copied = new ArrayList<>();
                for (Element arg : kids(kids(p, "args").get(0), null)) {
                    Project project = mProjects.get(t(arg, "codProduct"));
                    if (project == null || !project.codCliente.equals(t(arg, "codCliente"))) {
                        return "ERROR: unknown project";
                    }
                    copied.add(project);
                }
                mOrderProjects.get(id).addAll(copied);
                return "OK: " + copied.size() + " products copied to order " + id;
            }
            case "SetUploadStatus": {
                Element order = existingOrder(p);
                int uploaded = mOrderProjects.get(Integer.valueOf(t(order, "id_order"))).isEmpty() ? 0 : 1;
                for (Project project : mOrderProjects.get(Integer.valueOf(t(order, "id_order")))) {
                    uploaded = "uploaded".equals(project.status) ? uploaded : 0;
                }
                set(order, "upload_status", String.valueOf(uploaded));
                return uploaded;
            }
            case "UpdateDiscounts":
                return updateDiscounts(existingOrder(p));
            case "GetOrder": {
                Element order = mOrders.get(Integer.valueOf(t(p, "order_id")));
                return order == null ? null : copy(out, order, "OrderDetailsVO");
            }
            case "getPhotoDomain": {
                Element domain = kids(mSeed, "photoDomain").get(0);
                return node(out, "photoDomain", "status", "OK", "url", base + FILES_PATH, "storagePath",
                        t(domain, "storagePath"), "idUrl", t(domain, "idUrl"));
            }
            case "createProjectFolder": {
                Element args = kids(p, "args").get(0);
                Element c = customerById(t(args, "idCliente"));
                if (c == null || !t(c, "codCliente").equals(t(args, "codCliente"))) {
                    throw new IllegalArgumentException("Unknown customer");
                }
                Project project = new Project();
                project.idProject = String.valueOf(mNextId++);
                project.code = t(args, "codCliente") + "_P" + project.idProject;
                project.codCliente = t(args, "codCliente");
                project.name = t(args, "nomeAlbum");
                project.productReference = t(args, "productReference");
                mProjects.put(project.code, project);
                return node(out, "projectFolder", "folderAlbum", project.code, "idProject", project.idProject);
            }
            case "publishProjectFile":
            case "getProjectFile": {
                Project project = mProjects.get(t(p, "projectCode"));
                String fileName = t(p, "storageFileName");
                if (project == null || !project.idProject.equals(t(p, "idProject"))) {
                    throw new IllegalArgumentException("Unknown project");
                }
                if (op.equals("getProjectFile")) {
                    String published = project.published.get(fileName);
                    return node(out, "r", "result", published != null ? published : "PHOTO NOT EXIST");
                }
                if (!project.files.containsKey(fileName)) {
                    throw new IllegalArgumentException("File not uploaded: " + fileName);
                }
                String output = output(project, fileName, t(p, "checksum"), t(p, "idUrl"));
                project.published.put(fileName, output);
                return node(out, "r", "result", output);
            }
            case "updateProjectStatus": {
                Project project = mProjects.get(t(p, "projectCode"));
                if (project == null || !project.idProject.equals(t(p, "idProject"))) {
                    return "ERROR: unknown project";
                }
                if (!project.files.containsKey("album.xml") || !project.files.containsKey("pages.xml")) {
                    return "ERROR: album.xml and pages.xml are not both uploaded";
                }
                project.status = "uploaded";
                return "OK";
            }
            case "delCustomerProject": {
                Project project = mProjects.get(t(p, "projectCode"));
                if (project == null || !project.codCliente.equals(t(p, "codCliente"))) {
                    return "NOT FOUND";
                }
                mProjects.remove(project.code);
                for (File file : project.files.values()) {
                    file.delete();
                }
                project.status = "deleted";
                return "OK";
            }
            default:
                throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    private Element existingOrder(Element p) {
        Element order = mOrders.get(Integer.valueOf(t(p, "order_id")));
        if (order == null) {
            throw new IllegalArgumentException("Unknown order");
        }
        return order;
    }

    // ---- shipping ----

    /** The categories serving the address's country, enabled when they can carry the quantity. */
    private List<Element> shipmentCategories(Element p, Document out) {
        Element address = kids(p, "shipAddress").isEmpty() ? p : kids(p, "shipAddress").get(0);
        double rate = rate(t(p, "currencyId"));
        List<Element> categories = new ArrayList<>();
        for (Element c : kids(mSeed, "shipmentCategory")) {
            String countries = "," + t(c, "countries") + ",";
            if (countries.contains(",*,") || countries.contains("," + t(address, "iso").toUpperCase(Locale.US) + ",")) {
                int quantity = quantity(p);
                categories.add(node(out, "ShipmentCategoryVO", "ref_category", t(c, "ref_category"), "name",
                        t(c, "name"), "enable", quantity <= d(c, "max_quantity") ? "1" : "0", "deliveryType",
                        t(c, "deliveryType"), "price", round(cost(c, quantity, t(address, "iso")) * rate)));
            }
        }
        return categories;
    }

    /**
     * Cost of the category for the products and address; free (all of it discounted) from the
     * category's free_from sub-total. The discount is shared by the lines as their prices are.
     */
    private Element reportShipments(Element p, Document out) {
        Element address = kids(p, "shipAddress").isEmpty() ? p : kids(p, "shipAddress").get(0);
        double rate = rate(t(p, "currencyId"));
        Element category = null;
        for (Element c : kids(mSeed, "shipmentCategory")) {
            category = t(c, "ref_category").equals(t(p, "ref_category")) ? c : category;
        }
        double cost = category == null ? 0 : round(cost(category, quantity(p), t(address, "iso")) * rate);
        double discount = category != null && d(p, "sub_total") >= d(category, "free_from") * rate ? cost : 0;
        List<Element> lines = kids(p, "products").isEmpty() ? new ArrayList<Element>()
                : kids(kids(p, "products").get(0), null);
        double linesTotal = 0;
        for (Element line : lines) {
            linesTotal += d(line, "quantity") * d(line, "price");
        }
        Element products = out.createElement("products");
        for (Element line : lines) {
            double share = linesTotal > 0 ? discount * d(line, "quantity") * d(line, "price") / linesTotal : 0;
            products.appendChild(node(out, "ShipmentProduct", "product_reference", t(line, "product_reference"),
                    "product_finish", t(line, "idFinishProduct"), "discount", round(share)));
        }
        Element result = node(out, "ReportShipmentResult", "portesTotal", cost, "discountTotal", discount);
        result.appendChild(products);
        return result;
    }

    private static int quantity(Element p) {
        int quantity = 0;
        for (Element line : kids(p, "products").isEmpty() ? new ArrayList<Element>()
                : kids(kids(p, "products").get(0), null)) {
            quantity += (int) d(line, "quantity");
        }
        return quantity;
    }

    private static double cost(Element category, int quantity, String iso) {
        return d(category, "base_price") + d(category, "item_price") * quantity
                + (t(category, "home").equalsIgnoreCase(iso) ? 0 : d(category, "abroad_price"));
    }

    // ---- orders ----

    /**
     * Recomputes each line's quantity discount from the seed's rules and drops the vouchers the seed
     * doesn't have; when a line changes, its sub-total and the order's totals follow. Answers 1 when
     * the order changed, else 0.
     */
    private int updateDiscounts(Element order) {
        boolean changed = false;
        double discounts = 0;
        double linesTotal = 0;
        Element products = kids(order, "products").isEmpty() ? order : kids(order, "products").get(0);
        for (Element line : kids(products, "OrderProductVO")) {
            double subTotal = d(line, "quantity") * d(line, "price");
            boolean voucherValid = false;
            boolean quantityAllowed = true;
            Element coupons = kids(line, "coupons_applied").isEmpty() ? null : kids(line, "coupons_applied").get(0);
            for (Element applied : coupons == null ? new ArrayList<Element>() : kids(coupons, null)) {
                Element coupon = coupon(t(applied, "id_voucher"), t(line, "product_reference"));
                if (coupon == null) {
                    coupons.removeChild(applied);
                } else {
                    voucherValid = true;
                    quantityAllowed = "1".equals(t(coupon, "allow_with_quantity_discount"));
                }
            }
            double quantityDiscount = 0;
            Element product = product(t(line, "product_reference"));
            for (Element rule : product == null ? new ArrayList<Element>() : kids(product, "discount")) {
                int quantity = (int) d(line, "quantity");
                if (quantityAllowed && t(rule, "id_finish").equals(t(line, "idFinishProduct"))
                        && quantity >= d(rule, "min_quantity")
                        && (d(rule, "max_quantity") == 0 || quantity <= d(rule, "max_quantity"))) {
                    quantityDiscount = round(subTotal * d(rule, "discount_percent") / 100d);
                    break;
                }
            }
            double voucher = voucherValid ? d(line, "discount_voucher") : 0;
            if (Math.abs(quantityDiscount - d(line, "discount_quantity")) > 0.005
                    || voucher != d(line, "discount_voucher")) {
                changed = true;
                set(line, "discount_quantity", String.valueOf(quantityDiscount));
                set(line, "discount_voucher", String.valueOf(voucher));
                set(line, "subtotal", String.valueOf(round(Math.max(0, subTotal - quantityDiscount - voucher))));
            }
            discounts += quantityDiscount + voucher;
            linesTotal += subTotal;
        }
        if (changed) {
            set(order, "total_discount_value", String.valueOf(round(discounts)));
            set(order, "total", String.valueOf(round(Math.max(0, linesTotal - discounts)
                    + d(order, "total_shipment_price") - d(order, "total_discount_shipment"))));
        }
        return changed ? 1 : 0;
    }

    // ---- upload ----

    /** Stores the multipart's file in the project and answers its UploadMobileProjectFileOutput. */
    private String upload(String contentType, byte[] body) throws Exception {
        refused(UPLOAD);
        Map<String, byte[]> fields = multipart(contentType, body);
        synchronized (this) {
            Project project = mProjects.get(field(fields, "projectCode"));
            if (project == null || !project.idProject.equals(field(fields, "idProject"))
                    || !project.codCliente.equals(field(fields, "clientCode")) || !fields.containsKey("file")) {
                throw new IllegalArgumentException("Unknown project or no file");
            }
            byte[] bytes = fields.get("file");
            boolean xml = "xml".equals(field(fields, "filetype"));
            if (xml && !adler32(bytes).equalsIgnoreCase(field(fields, "checksum"))) {
                throw new IllegalArgumentException("Checksum mismatch");
            }
            String fileName = new File(field(fields, "filename")).getName();
            String storageName = xml ? fileName : "img" + (mNextId++) + "_" + fileName;
            File folder = new File(mStorage, project.codCliente + "/" + project.code);
            folder.mkdirs();
            File file = new File(folder, storageName);
            Files.write(file.toPath(), bytes);
            project.files.put(storageName, file);
            return output(project, storageName, adler32(bytes), t(kids(mSeed, "photoDomain").get(0), "idUrl"));
        }
    }

    private String output(Project project, String storageName, String checksum, String idUrl) throws IOException {
        File file = project.files.get(storageName);
        BufferedImage image = ImageIO.read(file);
        int width = image != null ? image.getWidth() : 0;
        int height = image != null ? image.getHeight() : 0;
        StringBuilder xml = new StringBuilder("<UploadMobileProjectFileOutput>")
                .append("<storageFileName>").append(storageName).append("</storageFileName>")
                .append("<storageFolder>").append(project.codCliente).append('/').append(project.code)
                .append("</storageFolder><checksum>").append(checksum).append("</checksum><size>")
                .append(file.length()).append("</size><width>").append(width).append("</width><height>")
                .append(height).append("</height>");
        for (int i = 0; i < SIZES.length; i++) {
            double factor = width > 0 ? Math.min(1d, SIZE_EDGES[i] / (double) Math.max(width, height)) : 0;
            xml.append('<').append(SIZES[i]).append('>').append(Math.round(factor * 10000) / 10000d)
                    .append("</").append(SIZES[i]).append('>');
        }
        return xml.append("<idPhoto>").append(mNextId++).append("</idPhoto><idUrl>").append(idUrl)
                .append("</idUrl></UploadMobileProjectFileOutput>").toString();
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            throw new IllegalArgumentException("Not a multipart request");
        }
        String boundaryText = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] boundary = ("--" + boundaryText.split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                fields.put(name, value);
            }
            start = next;
        }
        return fields;
    }

    private static String field(Map<String, byte[]> fields, String name) {
        return fields.containsKey(name) ? new String(fields.get(name), StandardCharsets.UTF_8).trim() : "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static String adler32(byte[] bytes) {
        Adler32 adler = new Adler32();
        adler.update(bytes);
        return Long.toHexString(adler.getValue());
    }

    // ---- seed look-ups ----

    private Element customer(String email) {
        for (Element c : kids(mSeed, "customer")) {
            if (t(c, "email").equalsIgnoreCase(email)) {
                return c;
            }
        }
        return null;
    }

    private Element customerById(String customerId) {
        for (Element c : kids(mSeed, "customer")) {
            if (t(c, "customerID").equals(customerId)) {
                return c;
            }
        }
        return null;
    }

    private Element product(String reference) {
        for (Element product : kids(mSeed, "product")) {
            if (t(product, "reference").equals(reference)) {
                return product;
            }
        }
        return null;
    }

    private Element coupon(String idVoucher, String productReference) {
        for (Element coupon : kids(mSeed, "coupon")) {
            if (t(coupon, "id_voucher").equalsIgnoreCase(idVoucher)
                    && t(coupon, "product_reference").equals(productReference)) {
                return coupon;
            }
        }
        return null;
    }

    private double rate(String currency) {
        for (Element rate : kids(mSeed, "rate")) {
            if (rate.getAttribute("currency").equalsIgnoreCase(currency)) {
                return Double.parseDouble(rate.getTextContent().trim());
            }
        }
        return 1d;
    }

    // ---- DOM helpers ----

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    private static byte[] serialize(Document document) throws Exception {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String name(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /** The child elements of e named name (all when name is null). */
    private static List<Element> kids(Element e, String name) {
        List<Element> kids = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(name(n)))) {
                kids.add((Element) n);
            }
        }
        return kids;
    }

    /** Text of e's child element name, "" when it has none. */
    public static String t(Element e, String name) {
        List<Element> kids = kids(e, name);
        return kids.isEmpty() ? "" : kids.get(0).getTextContent().trim();
    }

    private static double d(Element e, String name) {
        String text = t(e, name);
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static void set(Element e, String name, String value) {
        List<Element> kids = kids(e, name);
        Element child = kids.isEmpty() ? (Element) e.appendChild(e.getOwnerDocument().createElement(name)) : kids.get(0);
        child.setTextContent(value);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100d;
    }

    /** An element with text children from name, value pairs, or with text when one value follows null. */
    private static Element node(Document out, String name, Object... pairs) {
        Element e = out.createElement(name);
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] == null) {
                e.setTextContent(String.valueOf(pairs[i + 1]));
            } else {
                e.appendChild(out.createElement((String) pairs[i])).setTextContent(String.valueOf(pairs[i + 1]));
            }
        }
        return e;
    }

    /** A copy of src's child elements, less the skipped ones, under a new element name. */
    private static Element copy(Document out, Element src, String name, String... skip) {
        Element e = out.createElement(name);
        Set<String> skipped = new HashSet<>(Arrays.asList(skip));
        for (Element child : kids(src, null)) {
            if (!skipped.contains(name(child))) {
                e.appendChild(out.importNode(child, true));
            }
        }
        return e;
    }

    private static List<Element> copies(Document out, List<Element> sources, String name) {
        List<Element> copies = new ArrayList<>();
        for (Element src : sources) {
            copies.add(copy(out, src, name));
        }
        return copies;
    }

    private static List<Element> list(Element item) {
        List<Element> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
