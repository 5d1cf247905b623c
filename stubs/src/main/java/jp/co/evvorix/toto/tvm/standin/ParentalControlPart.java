package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

public class ParentalControlPart extends Part {

    ParentalControlPart(ManagerServiceStandIn service) {
        super(service);
    }

    @Override
    IBinder binderFor(int handle) {
        return null;
    }
}
