package com.dormelin.photoapp.data.soapWS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.dormelin.photoapp.ShopServerSupport;
import com.dormelin.photoapp.data.model.Album;
import com.dormelin.photoapp.data.model.UploadMobileProjectFileOutput;
import com.dormelin.photoapp.shopserver.ShopServer;
import com.dormelin.photoapp.wizard.CustomerDataModel;

import org.simpleframework.xml.core.Persister;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdbTest {

    private final List<String> mEvents = new ArrayList<String>();
    private Object mData;
    private final IWsdl2CodeEvents mHandler = new IWsdl2CodeEvents() {
        @Override
        public void Wsdl2CodeStartedRequest() {
            mEvents.add("started");
        }

        @Override
        public void Wsdl2CodeFinished(String methodName, Object Data) {
            mEvents.add("finished " + methodName);
            mData = Data;
        }

        @Override
        public void Wsdl2CodeFinishedWithException(Exception ex) {
            mEvents.add("exception");
        }

        @Override
        public void Wsdl2CodeEndedRequest() {
            mEvents.add("ended");
        }
    };

    @Before
    public void setUp() {
        ShopServerSupport.start();
    }

    /** Waits for the task and delivers its callbacks; returns the Finished data. */
    private Object await(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return mData;
    }

    @Test
    public void loginChecksPasswordThenGivesCustomerDetails() throws Exception {
        VectorcustomerLoginData login = (VectorcustomerLoginData) await(new adb(mHandler)
                .customerLoginWithPartnerAsync("a", "b", "ana.silva@example.com", "album2024", "1"));
        assertEquals("[started, ended, finished customerLoginWithPartner]", mEvents.toString());
        assertEquals("OK", login.get(0).status);
        assertEquals("1001", login.get(0).customerID);
        CustomersVO customer = (CustomersVO) await(new adb(mHandler)
                .getCustomerDetailsByEmailWithPartnerAsync("a", "b", login.get(0).customerEmail, "1"));
        assertEquals("C1001", customer.codCliente);
        assertEquals(",", customer.currency.decimalSeparatorTo);
        assertEquals(111, customer.idProvince);
        login = (VectorcustomerLoginData) await(new adb(mHandler)
                .customerLoginWithPartnerAsync("a", "b", "ana.silva@example.com", "wrong", "1"));
        assertEquals("INVALID", login.get(0).status);
        CustomerDataModel.getInstance().setCodCliente(customer.codCliente);
        CustomerDataModel.logout();
        assertNull(CustomerDataModel.getInstance().getCodCliente());
    }

    @Test
    public void productFinishesAndQuantityDiscountsOfTheAlbum() throws Exception {
        String ref = Album.getAlbumDataFromXMLFile(RuntimeEnvironment.getApplication()).getRef();
        VectorCategoryProduct categories = (VectorCategoryProduct) await(new adb(mHandler)
                .GetCategoryProductsUser2Async("a", "b", "pt", "1", "1", "PT"));
        assertEquals("photobook", categories.get(0).Details.get(0).product_type);
        assertEquals(4, categories.get(0).IdCategory);
        assertEquals("PT", await(new adb(mHandler).getCountryAsync("a", "b")));
        Product product = (Product) await(new adb(mHandler).GetProductByReferenceByPartnerAsync("a", "b", ref, "PT", "pt", 1));
        assertEquals(ref, product.reference);
        assertEquals(20d, product.heigth, 0);
        assertEquals("AbookSquareCover", product.covers.get(0).reference);
        VectorTypeOfFinishVO finishes = (VectorTypeOfFinishVO) await(new adb(mHandler)
                .GetTypesOfFinishByPartnerAsync("a", "b", ref, "US", "USD", "en", 1));
        assertEquals(1, finishes.get(0).id_finish);
        assertEquals(24.90 * 1.10, finishes.get(0).extra_price, 0.005);
        finishes.remove(1);
        VectorItemDiscountVO discounts = (VectorItemDiscountVO) await(new adb(mHandler)
                .GetQuantityDiscountsAsync("a", "b", 1, ref, "PT", finishes));
        assertEquals(2, discounts.size());
        assertEquals(20, discounts.get(1).min_quantity);
        assertEquals(10d, discounts.get(1).discount_percent, 0);
        finishes.get(0).id_finish = 21;
        assertTrue(((VectorItemDiscountVO) await(new adb(mHandler)
                .GetQuantityDiscountsAsync("a", "b", 1, ref, "PT", finishes))).isEmpty());
        assertNull(await(new adb(mHandler).GetProductByReferenceByPartnerAsync("a", "b", "nothing", "PT", "pt", 1)));
    }

    @Test
    public void countriesStatesAndProvinces() throws Exception {
        VectorworldCountries countries = (VectorworldCountries) await(new adb(mHandler).getCountriesAsync("a", "b"));
        assertEquals("PT", countries.get(0).country_iso);
        VectorworldStates states = new adb().getStatesByCountryISO("a", "b", "PT");
        assertEquals("Lisboa", states.firstElement().state_name);
        VectorworldProvinces provinces = new adb().getProvincesByStateId("a", "b", Integer.parseInt(states.get(1).idState));
        assertEquals("131", provinces.firstElement().idProvince);
        provinces = (VectorworldProvinces) await(new adb(mHandler).getProvincesByStateIdAsync("a", "b", 11));
        assertEquals("Sintra", provinces.get(1).procince_name);
        assertTrue(((VectorworldStates) await(new adb(mHandler).getStatesByCountryISOAsync("a", "b", "XX"))).isEmpty());
    }

    private static VectorOrderProductVO albumLine(int quantity, double price) {
        OrderProductVO line = new OrderProductVO();
        line.product_reference = "AbookSquare20pages";
        line.idFinishProduct = 1;
        line.quantity = quantity;
        line.price = price;
        VectorOrderProductVO lines = new VectorOrderProductVO();
        lines.add(line);
        return lines;
    }

    @Test
    public void shipmentCategoriesAndCostFollowAddressAndSubTotal() throws Exception {
        ShipmentAddressVO address = new ShipmentAddressVO();
        address.iso = "ES";
        VectorShipmentCategoryVO categories = (VectorShipmentCategoryVO) await(new adb(mHandler)
                .GetShipmentCategoriesAsync("a", "b", albumLine(12, 24.9), address, "EUR", "es_ES"));
        assertEquals(2, categories.size()); // the store category serves Portugal only
        assertEquals(4.5 + 12 * 0.5 + 6, categories.get(0).price, 0.001);
        assertEquals(0, categories.get(1).enable); // the courier carries at most 10
        ReportShipmentResult report = (ReportShipmentResult) await(new adb(mHandler)
                .CalculateReportShipmentsAsync("a", "b", albumLine(1, 24.9), "EUR", 24.9, address, "post"));
        assertEquals(11d, report.portesTotal, 0.001);
        assertEquals(0d, report.discountTotal, 0);
        address.iso = "PT";
        report = (ReportShipmentResult) await(new adb(mHandler)
                .CalculateReportShipmentsAsync("a", "b", albumLine(5, 24.9), "EUR", 124.5, address, "post"));
        assertEquals(7d, report.discountTotal, 0.001);
        assertEquals("1", report.products.get(0).product_finish);
        assertEquals(7d, report.products.get(0).discount, 0.001);
        report = (ReportShipmentResult) await(new adb(mHandler)
                .CalculateReportShipmentsAsync("a", "b", albumLine(5, 24.9), "EUR", 124.5, address, "none"));
        assertEquals(0d, report.portesTotal, 0);
    }

    @Test
    public void partnerPaymentsStoresVouchersAndARefusedCall() throws Exception {
        ShopServerSupport.server().refuseOnce("GetPartner");
        assertNull(await(new adb(mHandler).GetPartnerAsync("a", "b", 1)));
        assertEquals("[started, exception, ended]", mEvents.toString());
        assertEquals(1, ((Partners) await(new adb(mHandler).GetPartnerAsync("a", "b", 1))).storePayment);
        assertEquals(23d, ((PaymentsConfigVO) await(new adb(mHandler).GetPaymentsAsync("a", "b", "PT"))).iva, 0);
        assertEquals(0d, ((PaymentsConfigVO) await(new adb(mHandler).GetPaymentsAsync("a", "b", "FR"))).iva, 0);
        VectorStoreCatVO stores = (VectorStoreCatVO) await(new adb(mHandler).GetStoresByCategoryAsync("a", "b", "store", "PT", 1));
        assertEquals(502, stores.get(1).shop_id);
        CouponVO coupon = (CouponVO) await(new adb(mHandler)
                .GetCouponByVoucherAsync("a", "b", "welcome5", "AbookSquare20pages", 1, 1));
        assertEquals(5d, coupon.discount_value, 0);
        mData = "not called";
        assertNull(await(new adb(mHandler).GetCouponByVoucherAsync("a", "b", "NOPE", "AbookSquare20pages", 1, 1)));
    }

    private projectFolder createProject() throws Exception {
        createProjectFolderArgs args = new createProjectFolderArgs();
        args.codCliente = "C1001";
        args.idCliente = "1001";
        args.nomeAlbum = "Holidays";
        return (projectFolder) await(new adb(mHandler).createProjectFolderAsync("a", "b", args));
    }

    @Test
    public void orderIsSavedCopiedCheckedAndReadBack() throws Exception {
        projectFolder folder = createProject();
        OrderDetailsVO order = new OrderDetailsVO();
        order.products = albumLine(20, 24.9);
        CouponVO unknown = new CouponVO();
        unknown.id_voucher = "BOGUS";
        order.products.get(0).coupons_applied = new VectorItemCouponVO();
        order.products.get(0).coupons_applied.add(unknown);
        order.products.get(0).discount_voucher = 5;
        StoreCatVO store = new StoreCatVO();
        store.shop_id = 501;
        order.store = store;
        order.total_shipment_price = 3;
        int id = ((OrderDetailsVO) await(new adb(mHandler).SaveOrderAsync("a", "b", order, 1001))).id_order;
        assertTrue(id > 0);
        copyProductsToBuyArgs copy = new copyProductsToBuyArgs();
        copy.codCliente = "C1001";
        copy.codProduct = folder.folderAlbum;
        VectorcopyProductsToBuyArgs copies = new VectorcopyProductsToBuyArgs();
        copies.add(copy);
        assertTrue(((String) await(new adb(mHandler).copyProductsToBuyAsync("a", "b", String.valueOf(id), copies)))
                .contains(String.valueOf(id)));
        assertEquals(folder.folderAlbum, ShopServerSupport.server().orderProjects(id).get(0).code);
        assertEquals(0, await(new adb(mHandler).SetUploadStatusAsync("a", "b", id))); // project not uploaded
        assertEquals(1, await(new adb(mHandler).UpdateDiscountsAsync("a", "b", id)));
        assertEquals(0, await(new adb(mHandler).UpdateDiscountsAsync("a", "b", id)));
        OrderDetailsVO saved = (OrderDetailsVO) await(new adb(mHandler).GetOrderAsync("a", "b", id));
        assertEquals(id, saved.id_order);
        assertEquals(501, saved.store.shop_id);
        assertEquals(49.8, saved.products.get(0).discount_quantity, 0.001); // 10% from 20 albums
        assertEquals(0d, saved.products.get(0).discount_voucher, 0);
        assertTrue(saved.products.get(0).coupons_applied.isEmpty());
        assertEquals(20 * 24.9 - 49.8 + 3, saved.total, 0.001);
    }

    private static String upload(ShopServer server, projectFolder folder, String type, String name, byte[] bytes,
            String checksum) throws Exception {
        String boundary = "XyZ", fields = "";
        String[][] values = {{"filetype", type}, {"clientCode", "C1001"}, {"projectCode", folder.folderAlbum},
                {"checksum", checksum}, {"filename", name}, {"storage", "files"}, {"idProject", folder.idProject}};
        for (String[] v : values) {
            fields += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + v[0] + "\"\r\n\r\n" + v[1] + "\r\n";
        }
        HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + ShopServer.UPLOAD_PATH).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = post.getOutputStream();
        out.write((fields + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return post.getResponseCode() == 200 ? new String(readAll(post), "UTF-8") : null;
    }

    private static byte[] readAll(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = connection.getInputStream().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    @Test
    public void projectUploadPublishStatusAndDelete() throws Exception {
        ShopServer server = ShopServerSupport.server();
        photoDomain domain = (photoDomain) await(new adb(mHandler).getPhotoDomainAsync("a", "b"));
        assertEquals(server.getBaseUrl() + "/files/", domain.url);
        projectFolder folder = createProject();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        UploadMobileProjectFileOutput uploaded = new Persister().read(UploadMobileProjectFileOutput.class,
                upload(server, folder, "image", "photo1.png", png.toByteArray(), "1"));
        assertEquals(300, uploaded.getWidth());
        HttpURLConnection get = (HttpURLConnection) new URL(domain.url + uploaded.getStorageFolder() + "/"
                + uploaded.getStorageFileName()).openConnection();
        assertEquals(png.size(), readAll(get).length);
        adb sync = new adb();
        assertTrue(sync.getProjectFileResult("a", "b", domain.storagePath, folder.folderAlbum, folder.idProject, 1,
                "photo1.png", uploaded.getStorageFileName(), "1", 9, 1).result.contains("PHOTO NOT EXIST"));
        String published = sync.publishProjectFile("a", "b", domain.storagePath, folder.folderAlbum, folder.idProject,
                1, "photo1.png", uploaded.getStorageFileName(), "abc", 9, 1).result;
        assertEquals("abc", new Persister().read(UploadMobileProjectFileOutput.class, published).getChecksum());
        assertEquals(published, sync.getProjectFileResult("a", "b", domain.storagePath, folder.folderAlbum,
                folder.idProject, 1, "photo1.png", uploaded.getStorageFileName(), "abc", 9, 1).result);
        assertTrue(((String) await(new adb(mHandler).updateProjectStatusAsync("a", "b", folder.idProject,
                folder.folderAlbum))).startsWith("ERROR")); // no album.xml and pages.xml yet
        Album album = new Album();
        album.setCodAlbum(folder.folderAlbum);
        byte[] albumXml = Files.readAllBytes(album.updateGetAlbumXMLFile(RuntimeEnvironment.getApplication()).toPath());
        assertNull(upload(server, folder, "xml", "album.xml", albumXml, "0")); // wrong checksum
        for (String name : new String[]{"album.xml", "pages.xml"}) {
            assertTrue(upload(server, folder, "xml", name, albumXml, ShopServer.adler32(albumXml)).contains(name));
        }
        assertTrue(new String(albumXml, "UTF-8").contains("<codAlbum>" + folder.folderAlbum + "</codAlbum>"));
        assertEquals("OK", await(new adb(mHandler).updateProjectStatusAsync("a", "b", folder.idProject, folder.folderAlbum)));
        assertEquals("uploaded", server.project(folder.folderAlbum).status);
        File stored = server.project(folder.folderAlbum).files.get("album.xml");
        assertEquals("OK", await(new adb(mHandler).delCustomerProjectAsync("a", "b", "C1001", folder.folderAlbum)));
        assertNull(server.project(folder.folderAlbum));
        assertTrue(!stored.exists());
    }
}
