package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

public class FWUpdatePart extends Part {

    FWUpdatePart(ManagerServiceStandIn service) {
        super(service);
    }

    @Override
    IBinder binderFor(int handle) {
        return null;
    }
}
