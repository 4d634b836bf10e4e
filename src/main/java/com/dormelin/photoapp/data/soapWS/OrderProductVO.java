package com.dormelin.photoapp.data.soapWS;

/** A product line of an order. */
public class OrderProductVO {
    public String mask_entry_id, product_reference, categoryName, cover_reference, window_reference, window_name, colour_reference, colour_name, texture_reference, voucher, discount_quantity_ref, cod_product, cod_cliente, project_name, description, thumbnail, extraCode1, extraCode2, description_finish_product, description_finish_cover, path_cliente, url_cliente, obs_item;
    public int order_data_id, pages_album, pages_album_extra, quantity, process, download, upload_status, revision_product, revision_cover, revision_calendar, totalPages, idFinishProduct, idFinishCover, id_printer, encodeQuality;
    public double unitary_price, start_price, price, pricePartner, discount_quantity, discount_voucher, discount_shipments, subtotal, scaleCover, scaleProduct, scalePrice, extra_product, extra_product_page, extra_cover, page_price, group_discount;
    public boolean discount_on_payment, include_shipments, allow_with_quantity_discounts, available_to_group, clustered, havePrapaid;
    public FrameVO frameVO;
    public VectorItemDiscountVO discounts;
    public VectorItemCouponVO coupons_applied;
}
