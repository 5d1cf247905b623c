/*
 * Read-only view of a stick's identity data (maker, model, IDs, serial number, both MAC addresses,
 * shipping date, partner, service and firmware version), each given as a string.
 */
package jp.co.evvorix.toto.tvf.data;

public interface SGStickInfo {
    public String makerName();
    public String modelName();
    public String stickId();
    public String serialNumber();
    public String wifiMac();
    public String bluetoothMac();
    public String shippingDate();
    public String partnerId();
    public String partnerName();
    public String serviceId();
    public String serviceName();
    public String firmwareVersion();
}
