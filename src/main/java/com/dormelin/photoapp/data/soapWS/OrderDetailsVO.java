package com.dormelin.photoapp.data.soapWS;

/** An order. */
public class OrderDetailsVO {
    public int id_partner, id_order, id_mask_order, invoice, invoice_id_state, invoice_id_province, invoice_id_sub_province, delivery_id_state, delivery_id_province, delivery_id_sub_province, delivery_type, code_payment_type, order_state, upload_status, payment_state, cin, pdf, code_version_type;
    public String order_number, invoice_name, invoice_address, invoice_address2, invoice_complement, invoice_bairro, invoice_number, invoice_postal_code, invoice_city, invoice_country, invoice_celphone, invoice_phone, invoice_nif, invoice_state_name, invoice_province_name, invoice_sub_province_name, countryOrder, delivery_person_name, delivery_adress, delivery_adress2, delivery_complement, delivery_bairro, delivery_number, delivery_postal_code, delivery_city, delivery_country, delivery_celphone, delivery_phone, delivery_fax, delivery_email, delivery_state_name, delivery_province_name, delivery_sub_province_name, date_order, date_order_noFormat, date_processing, date_payment, date_payment_noFormat, date_delivery, date_sent, currency, software_version, payment_date, observations, gateway_payment_id, gateway_payment_status, pdf_order_file, cancel_reason;
    public double total_shipment_price, total_discount_value, total_discount_shipment, total, price, subtotal, credit_value, tax_value, user_discount, iva, service_value, gateway_payment_amount;
    public StoreVO store;
    public VectorOrderProductVO products;
    public VectorServiceVO servicesToSave;
    public ShipmentCategoryVO shipment_category;
}
