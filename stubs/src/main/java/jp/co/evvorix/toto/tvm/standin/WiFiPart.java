package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

public class WiFiPart extends Part {

    WiFiPart(ManagerServiceStandIn service) {
        super(service);
    }

    @Override
    IBinder binderFor(int handle) {
        return null;
    }
}
