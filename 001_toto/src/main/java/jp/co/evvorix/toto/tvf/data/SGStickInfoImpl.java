/*
 * Implements SGStickInfo as a value object with twelve public final String fields, each set once
 * by the constructor. Every interface method returns its matching field unchanged. serialNumber()
 * reads serialNo and bluetoothMac() reads btMac.
 */
package jp.co.evvorix.toto.tvf.data;

public class SGStickInfoImpl implements SGStickInfo {
    /**
     * The fields are public as well as final, so callers can read them directly instead of through
     * the methods. Null values are stored as given.
     */
    public final String  makerName;
    public final String  modelName;
    public final String  stickId;
    public final String  serialNo;
    public final String  wifiMac;
    public final String  btMac;
    public final String  shippingDate;
    public final String  partnerId;
    public final String  partnerName;
    public final String  serviceId;
    public final String  serviceName;
    public final String  firmwareVersion;

    /**
     * All twelve arguments are positional Strings, so the compiler cannot catch two swapped
     * values. The order matches the field declarations, with serialNo fourth and btMac sixth.
     */
    public SGStickInfoImpl( String makerName,
                            String modelName,
                            String stickId,
                            String serialNo,
                            String wifiMac,
                            String btMac,
                            String shippingDate,
                            String partnerId,
                            String partnerName,
                            String serviceId,
                            String serviceName,
                            String firmwareVersion ) {
        this.makerName = makerName;
        this.modelName = modelName;
        this.stickId = stickId;
        this.serialNo = serialNo;
        this.wifiMac = wifiMac;
        this.btMac = btMac;
        this.shippingDate = shippingDate;
        this.partnerId = partnerId;
        this.partnerName = partnerName;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public String makerName() {
        return makerName;
    }

    @Override
    public String modelName() {
        return modelName;
    }

    @Override
    public String stickId() {
        return stickId;
    }

    @Override
    public String serialNumber() {
        return serialNo;
    }

    @Override
    public String wifiMac() {
        return wifiMac;
    }

    @Override
    public String bluetoothMac() {
        return btMac;
    }

    /**
     * The shipping date is a plain string; no date format is parsed or checked.
     */
    @Override
    public String shippingDate() {
        return shippingDate;
    }

    @Override
    public String partnerId() {
        return partnerId;
    }

    @Override
    public String partnerName() {
        return partnerName;
    }

    @Override
    public String serviceId() {
        return serviceId;
    }

    @Override
    public String serviceName() {
        return serviceName;
    }

    @Override
    public String firmwareVersion() {
        return firmwareVersion;
    }
}
