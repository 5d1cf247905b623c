package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

public class AppUpdatePart extends Part {

    AppUpdatePart(ManagerServiceStandIn service) {
        super(service);
    }

    @Override
    IBinder binderFor(int handle) {
        return null;
    }
}
